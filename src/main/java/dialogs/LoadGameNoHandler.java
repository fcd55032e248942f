/*
 * Runnable that setCloudAhead installs as the load-game dialog's confirm action: it removes that
 * dialog, re-enables the options buttons, then hands the follow-up to LoadGameNoDelayedAction
 * after 0.3 seconds.
 */
package dialogs;

import com.badlogic.gdx.utils.Timer;

class LoadGameNoHandler implements Runnable{

    final OptionsScreen screen;
    final boolean cloudAhead;

    LoadGameNoHandler(OptionsScreen screen, boolean cloudAhead) {
        this.screen = screen;
        this.cloudAhead = cloudAhead;
    }

    @Override
    public void run() {
        screen.loadGameDialog.clearActions();
        screen.loadGameDialog.remove();
        screen.enableClose();

        if (screen.loadGameDialog != null) {
            LoadGameNoDelayedAction action = new LoadGameNoDelayedAction(this);
            Timer.schedule(action, 0.3F);
        }
    }

}
