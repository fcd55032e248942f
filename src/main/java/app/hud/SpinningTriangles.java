/*
 * Fills eight triangles with a ShapeRenderer: four fixed shapes drawn at the actor's current
 * rotation, and the same four turned a further 180 degrees about the same offset point. act turns
 * the actor steadily each frame. draw suspends the scene batch around the shape pass. fadeIn and
 * fadeOut change the alpha of the actor's colour through repeating Timer tasks. After
 * disposeRenderer, draw still ends and restarts the batch but draws no shapes.
 */
package app.hud;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Timer;

public class SpinningTriangles extends Actor {
    private ShapeRenderer renderer;
    private Vector2 offset;
    private float targetAlpha;
    private Color color;

    /**
     * Static, so every instance turns at the same rate. At 36 degrees per second, and with the
     * pattern doubled at 180 degrees, it looks the same again every 5 seconds.
     */
    private static float rotationSpeed = 36f; // degrees per second

    private Array<float[]> triangles; // [x1,y1,x2,y2,x3,y3]

    public SpinningTriangles (float offsetX, float offsetY, Color color) {
        // Copied so fades change this actor's colour without touching the caller's Color. The
        // starting alpha becomes targetAlpha for fadeIn.
        this.color = new Color(color);
        this.offset = new Vector2(offsetX, offsetY);
        this.targetAlpha = color.a;
        renderer = new ShapeRenderer();

        triangles = new Array<float[]>();
        triangles.add(new float[] { 11,-4,1262,111,1243,-277 });
        triangles.add(new float[] {11,-21,969,-835,679,-1092 });
        triangles.add(new float[] {-12,-31,210,-1274,-178,-1278 });
        triangles.add(new float[] {-23,-19,-755,-1046,-1029,-772 });
    }

    @Override
    public void act (float delta) {
        super.act(delta);
        // A negative angle makes the turn clockwise.
        rotateBy(-rotationSpeed*delta);
    }

    @Override
    public void draw (Batch batch, float alpha) {
        super.draw(batch, alpha);
        // The batch is ended before the ShapeRenderer begins, since only one may draw at a time,
        // and restarted at the end so later actors can draw.
        batch.end();

        if (renderer != null) {
            renderer.setProjectionMatrix(batch.getProjectionMatrix());
            GL20 gl = Gdx.graphics.getGL20();
            // Blending is switched on so the colour's alpha, which the fades change, shows as
            // translucency; it is turned off again after the shapes.
            gl.glEnable(GL20.GL_BLEND);
            gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
            renderer.begin(ShapeRenderer.ShapeType.Filled);
            renderer.setColor(color);

            // The transform is reset each frame, then moved to the offset and turned by the
            // actor's rotation, so the triangle coordinates, shifted by the actor's position, spin
            // about the offset point.
            renderer.identity();
            // draw all triangles in the group
            renderer.translate(offset.x, offset.y, 0);
            renderer.rotate(0f, 0f, 1f, getRotation());
            for (int i=0; i<triangles.size; ++i) {
                float[] t = triangles.get(i);
                renderer.triangle(getX()+t[0], getY()+t[1], getX()+t[2], getY()+t[3], getX()+t[4], getY()+t[5]);
            }

            // This translate back and the next translate forward cancel, so the second pass adds
            // only the 180-degree turn on top of the current rotation.
            renderer.translate(-offset.x, -offset.y, 0);

            // draw them again, turned by 180 degrees
            renderer.translate(offset.x, offset.y, 0);
            renderer.rotate(0f, 0f, 1f, 180f);
            for (int i=0; i<triangles.size; ++i) {
                float[] t = triangles.get(i);
                renderer.triangle(getX()+t[0], getY()+t[1], getX()+t[2], getY()+t[3], getX()+t[4], getY()+t[5]);
            }

            renderer.translate(-offset.x, -offset.y, 0);

            renderer.end();
            gl.glDisable(GL20.GL_BLEND);
        }

        batch.begin();
    }

    public void disposeRenderer () {
        if (renderer != null)
            renderer.dispose();
        renderer = null;
    }

    public void fadeIn (float duration) {
        // Counts tenths of alpha between the current and target values; when there are none, as
        // when the colour already sits at its target, nothing is scheduled. Example: a target of
        // 0.5 from 0 gives 5 steps and an interval of duration / 50, and 50 ticks of 0.01 reach
        // 0.5 over about that duration.
        final int maxSteps = (int)((targetAlpha - color.a) * 10f);
        if (maxSteps > 0) {
            Timer.schedule(new Timer.Task() {
                // The task's own counter starts at 0, not at the colour's current alpha.
                float alpha = 0f;
                public void run () {
                    alpha += 0.01f;
                    if (alpha <= targetAlpha)
                        color.set(color.r, color.g, color.b, alpha);
                    else {
                        color.set(color.r, color.g, color.b, targetAlpha);
                        cancel();
                    }
                }
            }, 0, duration / (maxSteps*10) );
        }
    }

    public void fadeOut (float duration) {
        // The step count comes from the renderer's colour, which draw last set from color.
        // Example: an alpha of 0.8 gives 8, so 80 ticks spaced duration / 80 apart each lower
        // alpha by 0.01 to zero.
        final int maxSteps =  (int)(renderer.getColor().a * 10f);
        if (duration > 0) {
            Timer.schedule(new Timer.Task() {
                float alpha = color.a;
                public void run () {
                    alpha -= 0.01f;
                    if (alpha >= 0)
                        color.set(color.r, color.g, color.b, alpha);
                    else {
                        color.set(color.r, color.g, color.b, 0f);
                        cancel();
                    }
                }
            }, 0, duration / (maxSteps*10) );
        } else {
            // A zero or negative duration clears the alpha at once, with no timer.
            color.set(color.r, color.g, color.b, 0f);
        }
    }

    public void setOffset (float x, float y) {
        // Takes effect on the next draw call.
        this.offset = new Vector2(x, y);
    }
}
