/*
 * Runs after the listener's delay and selects the instructor at the listener's index.
 */
package br.com.fennenex.apalhetaperdida;

import com.badlogic.gdx.utils.Timer;

/**
 * Delayed step for cards rebuilt by setUnselectedCard; opens the unlock panel when
 * trySelectInstructor asks for it.
 */
class CardSelectTask extends Timer.Task {

    final CardSelectListener listener;

    CardSelectTask(CardSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        // Screen and index both come from the listener, so the tapped card is the one selected; a
        // false result shows nothing.
        if(this.listener.screen.trySelectInstructor(this.listener.index)) {
            this.listener.screen.showUnlockTransition();
        }

    }
}
