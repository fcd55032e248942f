/*
 * Reads the listener's screen and index only when the timer fires, so it acts on their values at
 * that moment. showUnlockTransition runs only after trySelectInstructor returns true.
 */
package br.com.fennenex.apalhetaperdida;

import com.badlogic.gdx.utils.Timer;

/**
 * Delayed step of a store card tap; opens the unlock panel when trySelectInstructor asks for it.
 */
class StoreCardTask extends Timer.Task {

    final StoreCardListener listener;

    StoreCardTask(StoreCardListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        if(this.listener.screen.trySelectInstructor(this.listener.index)) {
            this.listener.screen.showUnlockTransition();
        }

    }
}
