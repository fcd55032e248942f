/*
 * Timer task that LoadGameYesHandler schedules 0.3 s after closing the load-game dialog; it shows
 * the load confirmation, or signs out of game services when cloudAhead is set.
 */
package dialogs;

import com.badlogic.gdx.utils.Timer;

class LoadGameDelayedAction extends Timer.Task{

    final LoadGameYesHandler handler;

    LoadGameDelayedAction(LoadGameYesHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        LoadGameYesHandler yes = handler;
        if (!yes.cloudAhead) {
            yes.screen.showLoadConfirm();
        } else {
            yes.screen.game.getGameServices().signOut();
        }
    }
}
