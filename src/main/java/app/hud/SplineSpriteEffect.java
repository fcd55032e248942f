/*
 * Draws copies of one sprite that travel one after another along a fixed curve, each turned to
 * face its direction of travel. buildPath turns scaled control points, offset by the actor's
 * position, into a Catmull-Rom spline and a table of 60 sampled points. Once started, act
 * periodically works out each sprite's fraction along the curve and places the sprite by
 * interpolating between samples; draw renders only the sprites flagged visible. A libGDX Timer
 * starts the run after a random delay of up to two seconds and restarts it two seconds after the
 * last placed sprite leaves the curve.
 */
package app.hud;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.CatmullRomSpline;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Timer;

public class SplineSpriteEffect extends Actor {

    private Timer timer;

    // Constante que regula o tempo de cada ciclo.
    private float period = 4f;

    // Variável utilizada para armazenar o tempo total transcorrido desde a primeira passada.
    private float elapsed = 0f;

    // Variável que controla o intervalo entre as atualizações.
    private float interval = 1f / 5f;

    // Variável que controla comparação com o intervalo.
    private float timeSinceUpdate = 0f;

    private boolean running = false;

    private Vector2[] controlPoints;

    private float scale = 75f;

    private Vector2[] pathPoints;

    CatmullRomSpline<Vector2> spline;

    /**
     * act sets positions and flags only for indices 0 to 5; draw checks the flag of each entry
     * before drawing it.
     */
    private Sprite[] sprites = new Sprite[12];
    private boolean[] visible = new boolean[12];

    public SplineSpriteEffect(Sprite sprite) {

        for(int i = 0; i < 12; i++){
            sprites[i] = new Sprite(sprite);
            visible[i] = false;
        }

        //noinspection Duplicates
        timer = new Timer();
        timer.scheduleTask(new Timer.Task() {
            @Override
            public void run() {
                start();
            }
        }, MathUtils.random() * 2f);

        buildPath();
    }

    private void buildPath() {
        controlPoints = new Vector2[15];
        // The first and last points are duplicated because a non-continuous Catmull-Rom spline
        // uses its end points only to shape the curve, so the repeats make it run through the real
        // start and end. Coordinates are in units of scale, so 2f becomes 150.
        controlPoints[0] = new Vector2(0, 0.05f).scl(scale);
        controlPoints[1] = new Vector2(0, 0.05f).scl(scale);
        controlPoints[2] = new Vector2(0.3f, 0f).scl(scale);
        controlPoints[3] = new Vector2(1f, 0.15f).scl(scale);
        controlPoints[4] = new Vector2(1.5f, 0.5f).scl(scale);
        controlPoints[5] = new Vector2(1.6f, 1f).scl(scale);
        controlPoints[6] = new Vector2(1.35f, 1.35f).scl(scale);
        controlPoints[7] = new Vector2(1f, 1.5f).scl(scale);
        controlPoints[8] = new Vector2(0.65f, 1.35f).scl(scale);
        controlPoints[9] = new Vector2(0.4f, 1f).scl(scale);
        controlPoints[10] = new Vector2(0.5f, 0.5f).scl(scale);
        controlPoints[11] = new Vector2(1f, 0.15f).scl(scale);
        controlPoints[12] = new Vector2(1.7f, 0f).scl(scale);
        controlPoints[13] = new Vector2(2f, 0.05f).scl(scale);
        controlPoints[14] = new Vector2(2f, 0.05f).scl(scale);

        // Reads the actor's current position, which is 0,0 when called from the constructor;
        // setPosition calls this again to move the curve.
        Vector2 pos = new Vector2(this.getX(), this.getY());

        for (int i = 0; i < controlPoints.length; i++) {
            controlPoints[i].add(pos);
        }

        pathPoints = new Vector2[60];

        spline = new CatmullRomSpline<Vector2>(controlPoints, false);

        for (int i = 0; i < pathPoints.length; i++) {
            pathPoints[i] = new Vector2();
            // Samples at t = i / 59, so index 0 is the start of the curve and index 59 is its end.
            spline.valueAt(pathPoints[i], (float) (i) / (pathPoints.length - 1));
        }
    }

    @Override
    public void act(float delta) {
        float offset = 1f / period;

        if (running) {
            // Time comes from the global frame delta rather than from the delta argument.
            elapsed += Gdx.graphics.getDeltaTime();
            timeSinceUpdate += Gdx.graphics.getDeltaTime();

            // Positions are recomputed only after more than interval (0.2 s) has passed, so the
            // sprites move in steps about five times a second.
            if (timeSinceUpdate > interval) {
                timeSinceUpdate = 0f;

                Vector2 derivative = new Vector2();

                float[] displacement = new float[]{
                        0f, 0f, 0f, 0f, 0f, 0f
                };

                for (int i = 0; i < 6; i++) {
                    spline.derivativeAt(derivative, displacement[i]);

                    // Each displacement starts at 0, so the result is sprite i's fraction along
                    // the curve. Its delay is i × offset (0.25 s), and the time is scaled by
                    // period and divided by the curve speed at the start. For example, with
                    // elapsed at 1 s, sprite 2 gets (1 − 0.5) × 4 / speed.
                    displacement[i] += (elapsed - (i * (offset))) * period / derivative.len();

                    if (displacement[i] < 0 || displacement[i] > 1) {
                        visible[i] = false;

                        // The run stops and a restart is scheduled only when the last placed
                        // sprite, index 5, passes the end of the curve.
                        if (i + 1 == 6 && displacement[i] > 1) {
                            running = false;

                            //noinspection Duplicates
                            timer.scheduleTask(new Timer.Task() {
                                @Override
                                public void run() {
                                    start();
                                }
                            }, 2f);
                        }
                    } else {
                        visible[i] = true;

                        // Splits the fraction into a sample index and a remainder. For 0.51 the
                        // value is 30.6, so the sprite sits 60% of the way from pathPoints[30] to
                        // pathPoints[31].
                        float value = displacement[i] * 60f;

                        int index = (int) value;
                        Vector2 p1 = pathPoints[index];

                        // O último ponto do caminho não tem sucessor para interpolar.
                        if (index + 1 < 60) {
                            Vector2 p2 = pathPoints[index + 1];

                            spline.derivativeAt(derivative, displacement[i]);

                            float perc = (value - index);

                            sprites[i].setPosition(p1.x + ((p2.x - p1.x) * perc), p1.y + ((p2.y - p1.y) * perc));
                            // The tangent at this fraction gives the facing angle in degrees.
                            sprites[i].setRotation(derivative.angle());
                        } else {
                            visible[i] = false;
                        }
                    }
                }
            }
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        for(int i = 0; i < 12; i++) {
            if(visible[i]) {
                sprites[i].draw(batch);
            }
        }
    }

    public void start() {
        running = true;
        // Resetting elapsed restarts every sprite from its own delay; timeSinceUpdate keeps its
        // current value.
        elapsed = 0f;
    }

    @Override
    public void setPosition(float x, float y) {
        // Rebuilding here keeps the curve attached to the actor; the path follows the actor only
        // when it is positioned through this method.
        super.setPosition(x, y);
        buildPath();
    }
}
