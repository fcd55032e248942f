/*
 * Draws a texture region cropped from its centre to at most the screen size, and optionally a
 * second region along the top.
 */
package app.drawable;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.utils.BaseDrawable;

public class BackgroundDrawable extends BaseDrawable
{
    private TextureRegion croppedRegion;
    private TextureRegion reflectionRegion;

    public BackgroundDrawable( TextureRegion region, TextureRegion reflectionRegion )
    {
        // Each axis keeps the smaller of screen and region size, centred. A 2048x1024 region on a
        // 1280x720 screen gives origin (384, 152) and a 1280x720 crop; a screen larger than the
        // region keeps the whole region at origin 0.
        int newWidth        = Gdx.graphics.getWidth();
        int newHeight       = Gdx.graphics.getHeight();
        int regionWidth     = region.getRegionWidth();
        int regionHeight    = region.getRegionHeight();

        newWidth    = newWidth  >= regionWidth  ? regionWidth   : newWidth;
        newHeight   = newHeight >= regionHeight ? regionHeight  : newHeight;

        int originX = (region.getRegionWidth()  - newWidth)      / 2;
        int originY = (region.getRegionHeight() - newHeight)     / 2;

        croppedRegion           = new TextureRegion( region, originX, originY, newWidth, newHeight );
        this.reflectionRegion   = reflectionRegion;
    }

    @Override
    public void draw( Batch batch, float x, float y, float width, float height )
    {
        super.draw( batch, x, y, width, height );
        if ( croppedRegion != null )
        {
            batch.draw( croppedRegion, x, y, width, height );
        }
        if ( reflectionRegion != null )
        {
            // The reflection is stretched to full width at its own height, with its top edge at
            // height; that uses height as an absolute y, so it lines up with the top only when y
            // is 0.
            batch.draw(
                    reflectionRegion,
                    x, height - reflectionRegion.getRegionHeight(),
                    width, reflectionRegion.getRegionHeight()
            );
        }
    }
}
