/*
 * Draws a solid rectangle by stretching one shared 1x1 white texture over the bounds and tinting
 * it with the given colour. draw leaves the batch colour as it found it.
 */
package app.drawable;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.PixmapTextureData;
import com.badlogic.gdx.scenes.scene2d.utils.BaseDrawable;

/**
 * Fills its bounds with one colour, times the alpha the batch is drawing with.
 */
public class ColorBackground extends BaseDrawable
{
    // One 1x1 white texture shared by every instance, stretched and tinted on draw.
    private static Texture  whiteTexture;
    /**
     * The application the shared texture was made under. When Gdx.app is a different object, the
     * constructor makes a fresh texture.
     */
    private static Application textureApp;

    private final Color     color;
    private final Color     drawColor   = new Color();

    public ColorBackground( Color color )
    {
        this.color = color;

        if( whiteTexture == null || textureApp != Gdx.app )
        {
            Pixmap pixmap = new Pixmap( 1 , 1 , Pixmap.Format.RGBA8888 );
            pixmap.setColor( Color.WHITE );
            pixmap.fill();
            // The last argument makes the texture managed, so it is restored if the GL context is
            // lost.
            whiteTexture = new Texture( new PixmapTextureData( pixmap , null , false , false , true ) );
            textureApp = Gdx.app;
        }
    }

    @Override
    public void draw( Batch batch , float x , float y , float width , float height )
    {
        Color batchColor = batch.getColor();
        // Copied to floats because the batch may return its own Color object, which the setColor
        // below would overwrite.
        float r = batchColor.r, g = batchColor.g, b = batchColor.b, a = batchColor.a;
        // Only alpha is multiplied: a colour with alpha 0.5 drawn under batch alpha 0.4 ends at
        // 0.2, and its RGB stays unchanged.
        drawColor.set( color ).a *= a;
        batch.setColor( drawColor );
        batch.draw( whiteTexture , x , y , width , height );
        batch.setColor( r , g , b , a );
    }
}
