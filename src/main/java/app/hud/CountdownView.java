/*
 * Shows a numbered countdown from a small set of atlas frames and runs a callback when it reaches
 * zero. startCountdown sets the count and schedules a repeating timer task, and each run of that
 * task calls tick to step one frame down. Every frame change also restarts a shrink animation, and
 * cancelCountdown stops the timer and hides the view.
 */
package app.hud;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Timer;

public class CountdownView extends Table {
    /**
     * The array index is the number shown minus one, so frames[0] shows 1 and frames[2] shows 3.
     */
    TextureRegionDrawable[] frames;
    private Image image;
    private int remaining;
    private Timer timer;
    private Timer.Task tickTask;
    private Runnable onFinish;

    public CountdownView(TextureAtlas atlas, Runnable onFinish) {
        this.onFinish = onFinish;

        frames = new TextureRegionDrawable[3];
        frames[0] = new TextureRegionDrawable(atlas.findRegion("countdown-1"));
        frames[1] = new TextureRegionDrawable(atlas.findRegion("countdown-2"));
        frames[2] = new TextureRegionDrawable(atlas.findRegion("countdown-3"));

        image = new Image(frames[2]);
        image.setAlign(Align.center);
        image.setOrigin(Align.center);

        Container<Image> container = new Container<Image>(image);
        container.align(Align.center);

        add(container);
    }

    /**
     * Decrements the count, then shows the matching frame; once the count reaches zero it hides
     * the view and runs onFinish, if one was given.
     */
    private void tick() {
        --remaining;

        if (remaining > 0)
            image.setDrawable(frames[remaining - 1]);
        else {
            setVisible(false);

            if (onFinish != null)
                onFinish.run();
        }
    }

    public void cancelCountdown() {
        if (tickTask != null)
            tickTask.cancel();
        if (tickTask != null)
            timer.clear();

        setVisible(false);
    }

    /**
     * numberOfFrames must be between 1 and 3, since it indexes frames. For 3, frame 3 shows at
     * once, the task runs 3 times at 0.4, 0.8 and 1.2 seconds, and the last run hides the view and
     * finishes.
     */
    public void startCountdown(int numberOfFrames) {
        remaining = numberOfFrames;

        image.setDrawable(frames[numberOfFrames - 1]);
        image.setScale(1.0f);
        // Each frame starts at full size and shrinks to a tenth over about 0.24 seconds, inside
        // the 0.4-second interval.
        image.addAction(Actions.scaleTo(0.1f, 0.1f, 0.24000001f, Interpolation.linear));

        tickTask = new Timer.Task() {
            @Override
            public void run() {
                Gdx.app.log("COUNTDOWN", "counter: " + String.valueOf(remaining));
                tick();

                image.setScale(1.0f);
                image.addAction(Actions.scaleTo(0.1f, 0.1f, 0.24000001f, Interpolation.linear));
            }
        };

        timer = new Timer();
        // The delay is 0.4 seconds, the interval is 0.4 seconds, and there are numberOfFrames - 1
        // repeats, so the task runs numberOfFrames times, once for each decrement down to zero.
        timer.scheduleTask(tickTask, 0.40f, 0.40f, numberOfFrames - 1);
    }
}
