/*
 * Runnable that setCloudAhead installs as the load-game dialog's cancel action: it removes that
 * dialog, re-enables the options buttons and, once the load confirmation exists, defers to
 * LoadGameDelayedAction.
 */
package dialogs;

import com.badlogic.gdx.utils.Timer;

class LoadGameYesHandler implements Runnable {

    final OptionsScreen screen;
    final boolean cloudAhead;

    LoadGameYesHandler(OptionsScreen screen, boolean cloudAhead) {
        this.screen = screen;
        this.cloudAhead = cloudAhead;
    }

    @Override
    public void run() {
        screen.loadGameDialog.clearActions();
        screen.loadGameDialog.remove();
        screen.enableClose();

        if (screen.loadConfirmDialog != null) {
            LoadGameDelayedAction action = new LoadGameDelayedAction(this);
            Timer.schedule(action, 0.3F);
        }
    }

}
