/*
 * Handles a tap on one level board of LevelSelectScreen by reading that screen's package-visible
 * fields: world, hard mode, stage, game and header bar. If the player's energy covers the world's
 * level cost and the board's index exists in that world's level list, the board is disabled, the
 * cost is spent and the level is started. Otherwise the energy gift dialog or the help popup
 * opens.
 */
package br.com.fennenex.apalhetaperdida;

import br.com.fennenex.apalhetaperdida.Backend.GameContext;
import br.com.fennenex.apalhetaperdida.Backend.InstructorPopupManager;
import br.com.fennenex.apalhetaperdida.Backend.MusicPlayer;
import br.com.fennenex.apalhetaperdida.Enums.LevelCost;

import app.button.LevelBoard;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;

class LevelButtonListener extends ChangeListener {
    final LevelSelectScreen screen;
    final int index;
    final LevelBoard board;

    LevelButtonListener(LevelSelectScreen screen, int index, LevelBoard board) {
        this.screen = screen;
        this.index = index;
        this.board = board;
    }

    @Override
    public void changed(ChangeEvent event, Actor actor) {
        if (GameContext.getInstance().getEnergy() >= LevelCost.fromWorld(screen.world).getEnergy()) {
            if (screen.game.getWorldData().getLevels(screen.world).size() > index) {
                // Disabled to stop repeated taps while the level starts; LevelSelectScreen.show
                // re-enables every board on a later entry.
                board.setDisabled(true);
                GameContext.getInstance().spendEnergy(LevelCost.fromWorld(screen.world).getEnergy());

                InstructorPopupManager.getInstance().closeInstructorDialog(true);

                // With infinite energy the game screen opens at once; otherwise a floating cost
                // label is shown, handed a LevelStartRunnable that opens the game screen, and the
                // header's energy counter pulses.
                if(GameContext.getInstance().getPlayerData().getInfiniteEnergy().isInfiniteEnergyActive()) {
                    screen.game.switchScreen(screen.game.createGameScreen(screen.world, index, null, screen.hardMode));
                } else {
                    screen.game.showFloatingLabel(screen.atlas, screen.stage, new LevelStartRunnable(this),
                            LevelCost.fromWorld(screen.world).getEnergy(), screen.controlBar.getWidth() / 2,
                            screen.size.y - screen.controlBar.getHeight());
                    screen.controlBar.pulseEnergy();
                }

                MusicPlayer.getInstance().playMusicAt(screen.music, 0.2f);
            }
        }
        else
        {
            if(screen.showEnergyGift) {
                screen.showEnergyGiftDialog(null);
            } else {
                screen.helpPopup.openOnStage(screen.stage, true, screen.inputMultiplexer);
            }
        }
    }
}
