/*
 * Runs the barre strum when the hand indicator's chain reaches it. It schedules a StrumStep after
 * 0.1 s that checks the barre fret one string per tick, repeating 6 - (startString + 1) more times
 * every 0.9 / (6 - getLowestFretIndex()) seconds. Meanwhile the indicator glides for 0.9 s to
 * startString's fret and bounces.
 */
package app.game.identify;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Timer;

class StrumAnimation implements Runnable {
    final BuildChordScreen screen;
    final Vector2 startPosition;
    final int startString;

    StrumAnimation(BuildChordScreen screen, Vector2 startPosition, int startString) {
        this.screen = screen;
        this.startPosition = startPosition;
        this.startString = startString;
    }

    @Override
    public void run() {
        Timer.schedule(new StrumStep(this), 0.1f, 0.90000004f / (6 - screen.fretboard.getLowestFretIndex()), 6 - (startString + 1));
        Vector2 vi = screen.fretboard.getFretCenterStage((int) startPosition.x, startString);
        screen.handIndicator.addAction(Actions.sequence(
                Actions.moveTo(vi.x, vi.y, 0.90000004f, Interpolation.fade),
                Actions.scaleBy(0.2f, 0.2f, 0.3f, Interpolation.smoother),
                Actions.scaleBy(-0.1f, -0.1f, 0.3f, Interpolation.exp10)
        ));
    }
}
