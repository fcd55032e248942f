/*
 * Starts the level picked through a LevelButtonListener by switching to a new game screen for that
 * screen's world, the listener's index and the hard-mode flag.
 */
package br.com.fennenex.apalhetaperdida;

class LevelStartRunnable implements Runnable {
    final LevelButtonListener listener;

    LevelStartRunnable(LevelButtonListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.screen.game.switchScreen(listener.screen.game.createGameScreen(
                listener.screen.world, listener.index, null, listener.screen.hardMode));
    }
}
