package app.game.identify;

import com.badlogic.gdx.utils.Timer;

// Checks the barre fret one string per tick, moving down from the start string.
class StrumStep extends Timer.Task {
    final StrumAnimation animation;
    private int stringIndex;
    private int fretIndex;

    StrumStep(StrumAnimation animation) {
        this.animation = animation;
        // Starts at the barre string and counts down to 0, so extra timer ticks do nothing once it
        // goes negative.
        stringIndex = (int) animation.startPosition.y;
        fretIndex = (int) animation.startPosition.x;
    }

    @Override
    public void run() {
        if (stringIndex >= 0) {
            animation.screen.fretboard.checkFret(fretIndex, stringIndex--);
        }
    }
}
