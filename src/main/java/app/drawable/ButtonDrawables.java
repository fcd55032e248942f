/*
 * Draws a button as a background with a glow on top, the glow enlarged by glowPadding and centred
 * on the same box. The three-argument constructor turns on a fade-in: each draw raises the glow
 * alpha by 0.05 and tints the batch with the cream palette colour at that alpha, until the alpha
 * passes 1.
 */
package app.drawable;

import br.com.fennenex.apalhetaperdida.Backend.Palette;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.utils.BaseDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;

public class ButtonDrawables extends BaseDrawable
{
    protected BaseDrawable  background;
    protected BaseDrawable  glow;
    protected Vector2       glowPadding;
    protected boolean       animated = false;
    protected float         glowAlpha;
    private   float         fadeStep = 0.05f;

    public ButtonDrawables( NinePatchDrawable glow , NinePatchDrawable background )
    {
        // The BaseDrawable copy constructor takes the glow's padding and minimum size as this
        // drawable's own.
        super( glow );
        this.glow = glow;
        this.background = background;
        glowPadding = new Vector2( 0.0f , 0.0f );
    }

    @Override
    public void draw( final Batch batch , float x , float y , float width , float height ){

        background.draw( batch , x , y , width , height );

        // From 0 in steps of 0.05 the alpha passes 1 after about 20 draws. After that, the else
        // branch draws the glow with whatever colour the batch was last given.
        if( animated && ( glowAlpha <= 1.0f ) ) {
            batch.end();
            // Sets alpha on a copy of the shared Palette colour, so other users of that colour
            // keep their opacity.
            Color color = new Color( Palette.nearlyOpaqueCream );
            color.a = glowAlpha;
            batch.setColor( color );
            batch.begin();
            // Padding is split evenly on both sides: padding (20, 10) draws the glow at x-10, y-5,
            // 20 wider and 10 taller.
            glow.draw( batch ,
                    x - glowPadding.x/2.0f ,  y - glowPadding.y/2.0f,
                    width+glowPadding.x , height+glowPadding.y
            );
            glowAlpha += fadeStep;
        }else{
            glow.draw( batch ,
                    x - glowPadding.x/2.0f ,  y - glowPadding.y/2.0f,
                    width+glowPadding.x , height+glowPadding.y
            );
        }
    }

    public ButtonDrawables( BaseDrawable glow , BaseDrawable background , Vector2 glowPadding ) {
        super( glow );
        this.glow = glow;
        this.background = background;
        this.glowPadding = glowPadding;
        animated = true;
        glowAlpha = 0.0f;
    }
}
