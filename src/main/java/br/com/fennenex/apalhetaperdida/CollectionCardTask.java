/*
 * Timer task that tries to select the tapped collection card's instructor on the screen.
 */
package br.com.fennenex.apalhetaperdida;

import com.badlogic.gdx.utils.Timer;

/**
 * Delayed step of a collection card tap; opens the unlock panel when trySelectInstructor asks for
 * it.
 */
class CollectionCardTask extends Timer.Task {

    final CollectionCardListener listener;

    CollectionCardTask(CollectionCardListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        // The screen and the index both come from the listener that scheduled this task.
        if(this.listener.screen.trySelectInstructor(this.listener.index)) {
            this.listener.screen.showUnlockTransition();
        }

    }
}
