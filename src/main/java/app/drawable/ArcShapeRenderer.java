/*
 * Overrides ShapeRenderer's five-argument arc to emit only the curved edge: two vertices per
 * segment along the curve and none at the centre, with the segment count taken from radius and
 * sweep.
 */
package app.drawable;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.glutils.ImmediateModeRenderer;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.MathUtils;

public class ArcShapeRenderer extends ShapeRenderer
{
    private final Color color;
    private final ImmediateModeRenderer renderer;

    public ArcShapeRenderer()
    {
        super();
        color       = new Color( 1.0f, 1.0f, 1.0f, 1.0f );
        renderer    = super.getRenderer();
    }

    @Override
    public void arc( float x, float y, float radius , float start, float degrees )
    {
        // Segments grow with the cube root of the radius and the share of a full turn: radius 64
        // gives 6*4 = 24 for 360 degrees and 6 for 90. Small arcs truncate to zero and are
        // rejected; radius 1 over 30 degrees gives 0.5, then 0.
        int segments = ( int ) ( 6 * ( float ) Math.cbrt( radius ) * ( degrees / 360.0f ) );
        if ( segments <= 0 )
        {
            throw new IllegalArgumentException( "segments must be > 0." );
        }

        // Colour comes from this class's own white field, not from setColor.
        float colorBits     = color.toFloatBits();
        float theta         = 2 * MathUtils.PI * ( degrees / 360.0f ) / segments;
        float cos           = MathUtils.cos( theta );
        float sin           = MathUtils.sin( theta );
        float cx            = radius * MathUtils.cos( start * MathUtils.degreesToRadians );
        float cy            = radius * MathUtils.sin( start * MathUtils.degreesToRadians );

        // Each pass emits the current point, rotates it by theta with the 2D rotation formula,
        // then emits the new point, so each pair is one chord of the arc.
        for ( int i = 0; i < segments; i++ )
        {
            renderer.color( colorBits );
            renderer.vertex( x + cx, y + cy, 0 );
            float temp  = cx;
            cx          = cos * cx - sin * cy;
            cy          = sin * temp + cos * cy;
            renderer.color( colorBits );
            renderer.vertex( x + cx, y + cy, 0 );
        }
    }
}
