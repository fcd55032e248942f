/*
 * Draws a fixed polygon as filled triangles in a cream tint whose alpha pulses at random. The
 * constructor splits the vertices into triangles with ear clipping. act() sometimes starts a
 * one-second fade-in followed by a one-second fade-out between the two palette alphas. draw()
 * pauses the batch to render with its own ShapeRenderer.
 */
package app.hud;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.EarClippingTriangulator;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.ShortArray;
import br.com.fennenex.apalhetaperdida.Backend.Palette;

public class FadingPolygon extends Actor {
    private ShapeRenderer shapes;
    private float[] vertices;
    private ShortArray triangles;

    private float targetAlpha;
    private float baseAlpha;
    private Color tint;

    private Interpolation interpolation;

    private float fadeOutTime;
    private float fadeInTime;

    public FadingPolygon(float[] vertices) {
        this.tint = new Color(Palette.faintCream);
        this.baseAlpha = tint.a;
        this.targetAlpha = Palette.softCream.a;

        shapes = new ShapeRenderer();
        this.vertices = vertices;

        triangles = new ShortArray();
        EarClippingTriangulator triangulator = new EarClippingTriangulator();
        triangles = triangulator.computeTriangles(this.vertices);

        this.fadeInTime = 1f;
        // Both timers start at 1, so the polygon is idle at baseAlpha until the first random
        // restart.
        this.fadeOutTime = 1f;
        this.interpolation = new Interpolation.Pow(3);
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        // While scene2d actions are attached, the random pulsing is skipped so those actions alone
        // drive the tint.
        if(this.hasActions()) return;

        // A 3% chance per frame, which is about twice a second at 60 fps; restartFade ignores it
        // while a fade is running.
        if(MathUtils.randomBoolean(0.03f)) {
            this.restartFade();
        }

        // Fade-in runs first. Fade-out starts only once fadeInTime reaches 1, since restartFade
        // sets both timers to 0.
        if(this.fadeInTime < 1f) {
            this.fadeInTime += delta;
            float newAlpha = MathUtils.lerp(baseAlpha, targetAlpha,
                    interpolation.apply(this.fadeInTime));
            tint.set(tint.r, tint.g, tint.b, newAlpha);
        } else if(this.fadeOutTime < 1f) {
            this.fadeOutTime += delta;
            float newAlpha = MathUtils.lerp(targetAlpha, baseAlpha,
                    interpolation.apply(this.fadeOutTime));
            tint.set(tint.r, tint.g, tint.b, newAlpha);
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        // The batch must end before the ShapeRenderer begins, and it is restarted at the end so
        // later actors still draw.
        batch.end();

        shapes.setProjectionMatrix(batch.getProjectionMatrix());

        Gdx.graphics.getGL20().glEnable(GL20.GL_BLEND);
        Gdx.graphics.getGL20().glBlendFunc(GL20.GL_SRC_ALPHA,GL20.GL_ONE_MINUS_SRC_ALPHA);

        shapes.begin(ShapeRenderer.ShapeType.Filled);
        shapes.setColor(tint);

        // The vertex array stores x,y pairs, so each triangle index is doubled. For example, index
        // 3 reads vertices[6] and vertices[7]. The points are drawn as given, without the actor's
        // position.
        for (int i = 0; i < triangles.size; i += 3) {
            int p1 = triangles.get(i) * 2;
            int p2 = triangles.get(i+1) * 2;
            int p3 = triangles.get(i+2) * 2;

            shapes.triangle(
                    vertices[p1], vertices[p1+1],
                    vertices[p2], vertices[p2+1],
                    vertices[p3], vertices[p3+1]
            );
        }

        shapes.end();

        Gdx.graphics.getGL20().glDisable(GL20.GL_BLEND);

        batch.begin();
    }

    @Override
    public Color getColor() {
        return tint;
    }

    public void disposeShapes() {
        if(shapes != null) {
            shapes.dispose();
            shapes = null;
        }
    }

    public void restartFade() {
        // Only restarts when the fade-out has finished, so a running pulse is never cut short.
        if(this.fadeOutTime >= 1f) {
            this.fadeInTime = 0f;
            this.fadeOutTime = 0f;
        }
    }
}
