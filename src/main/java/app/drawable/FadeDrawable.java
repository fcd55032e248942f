/*
 * Fills its area with a tint and then draws the cropped background texture over it, both faded by
 * one alpha set through setAlpha. The overlay uses tint.a times alpha and the texture baseAlpha
 * times alpha: tint.a 0.8, baseAlpha 0.6 and alpha 0.5 give 0.4 and 0.3.
 */
package app.drawable;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

public class FadeDrawable extends BackgroundDrawable
{
    private float           alpha;
    private float           baseAlpha;
    private Color           tint;
    private ShapeRenderer   overlayRenderer;

    public FadeDrawable( TextureRegion region , float baseAlpha , Color tint )
    {
        // No reflection region is passed, so only the cropped region is drawn.
        super( region , null );
        alpha = 1.0f;
        this.baseAlpha = baseAlpha;
        this.tint = tint;
        overlayRenderer = new ShapeRenderer();
    }

    public void setAlpha( float alpha )
    {
        this.alpha = alpha;
    }

    @Override
    public void draw( Batch batch , float x , float y , float width , float height )
    {
        overlayRenderer.setProjectionMatrix( batch.getProjectionMatrix() );
        batch.end();
        GL20 gl = Gdx.graphics.getGL20();
        // ShapeRenderer doesn't turn on blending itself; without these calls the overlay's alpha
        // would be ignored and it would draw opaque.
        gl.glEnable( GL20.GL_BLEND );
        gl.glBlendFunc( GL20.GL_SRC_ALPHA , GL20.GL_ONE_MINUS_SRC_ALPHA );
        overlayRenderer.begin( ShapeRenderer.ShapeType.Filled );
        overlayRenderer.setColor( new Color( tint.r , tint.g , tint.b , tint.a * alpha ) );
        overlayRenderer.rect( x , y , width , height );
        overlayRenderer.end();
        batch.begin();
        // This batch colour stays on the batch after the draw returns.
        batch.setColor( 1.0f , 1.0f , 1.0f , baseAlpha * alpha );
        super.draw( batch , x , y , width , height );
    }
}
