/*
 * Timer task that LoadGameNoHandler schedules 0.3 s after closing the load-game dialog; it runs
 * the screen's loadGameCallback, or shows the save panel when cloudAhead is set.
 */
package dialogs;

import com.badlogic.gdx.utils.Timer;

class LoadGameNoDelayedAction extends Timer.Task {

    final LoadGameNoHandler handler;

    LoadGameNoDelayedAction(LoadGameNoHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        LoadGameNoHandler no = handler;
        if (!no.cloudAhead) {
            no.screen.loadGameCallback.run();
        } else {
            no.screen.showSavePanel();
        }
    }
}
