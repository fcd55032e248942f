/*
 * Draws a filled marigold pie slice centred at the drawable's position plus a fixed offset, with a
 * fixed radius and a sweep in whole degrees that setDegrees can change between frames.
 */
package app.drawable;

import br.com.fennenex.apalhetaperdida.Backend.Palette;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.utils.BaseDrawable;

public class ArcDrawable extends BaseDrawable
{
    private int             radius;
    private int             degrees;
    private float           offsetX;
    private float           offsetY;
    private ArcShapeRenderer   arcRenderer;

    public ArcDrawable( int radius , int degrees , float offsetX , float offsetY )
    {
        this.radius     = radius;
        this.degrees    = degrees;
        this.offsetX    = offsetX;
        this.offsetY    = offsetY;


        arcRenderer     = new ArcShapeRenderer();
    }


    public void setDegrees( int degrees )
    {
        this.degrees = degrees;
    }

    @Override
    public void draw( Batch batch , float x , float y , float width , float height )
    {
        super.draw( batch , x + offsetX , y + offsetY , width , height );
        // The batch is ended before the shape renderer begins and restarted after it, since both
        // can't draw at once. The arc starts at 90 degrees, straight up, and uses the base
        // six-argument arc with 40 segments.
        batch.end();
        arcRenderer.setProjectionMatrix( batch.getProjectionMatrix() );
        arcRenderer.setColor( Palette.marigold );
        arcRenderer.begin( ShapeRenderer.ShapeType.Filled );
        arcRenderer.arc( x + offsetX , y + offsetY , radius , 90 , degrees , 40 );
        arcRenderer.end();
        batch.begin();
    }


}
