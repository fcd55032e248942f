/*
 * Draws a vertical gradient from tangerine at the bottom to sun yellow at the top, then tiles the
 * texture region over it at a fixed alpha.
 */
package app.drawable;

import br.com.fennenex.apalhetaperdida.Backend.Palette;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.utils.TiledDrawable;
import com.badlogic.gdx.utils.viewport.Viewport;

public class ScrollingBackground extends TiledDrawable
{
    private ShapeRenderer   shapeRenderer;
    private Viewport        viewport;
    private float           alpha;

    public ScrollingBackground( TextureRegion region , final float alpha , final Viewport viewport )
    {
        super( region );
        setup( alpha, viewport );
    }

    private void setup(float alpha, final Viewport viewport){
        shapeRenderer = new ShapeRenderer();
        this.viewport = viewport;
        this.alpha = alpha;
    }

    @Override
    public void draw( Batch batch , float x , float y , float width , float height )
    {
        shapeRenderer.setProjectionMatrix( batch.getProjectionMatrix() );
        batch.end();
        float renderedWidth     = width;
        float renderedHeight    = height;
        // Where the viewport world is wider or taller than the given box, the gradient grows by
        // half the difference on that axis, extending right and up from x and y: a width of 1280
        // in a world 1920 wide gives 1600.
        renderedWidth   = ( viewport.getWorldWidth() > width ) ? ( renderedWidth + ( viewport.getWorldWidth() - renderedWidth ) / 2 ) : renderedWidth;
        renderedHeight  = ( viewport.getWorldHeight() > height ) ? ( renderedHeight + ( viewport.getWorldHeight() - renderedHeight ) / 2 ) : renderedHeight;
        shapeRenderer.begin( ShapeRenderer.ShapeType.Filled );
        // The four colours go to the corners in the order bottom-left, bottom-right, top-right,
        // top-left, which makes the gradient vertical.
        shapeRenderer.rect(
                x , y , renderedWidth , renderedHeight ,
                Palette.tangerine , Palette.tangerine , Palette.sunYellow , Palette.sunYellow
        );
        shapeRenderer.end();
        batch.begin();
        // The tiles are drawn at this alpha over the gradient, and the batch keeps the colour
        // afterwards.
        batch.setColor( 1.0f , 1.0f , 1.0f , alpha );
        super.draw( batch , x , y , width , height );
    }
}
