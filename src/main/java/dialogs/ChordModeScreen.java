/*
 * Shows a popup that lets the player pick one of four chord practice modes, either by tapping a
 * mode button or by pressing a random button that spins a highlight around the buttons and lands
 * on one. Tapping and the random spin both end by selecting a button and calling its toggle, which
 * runs that button's Runnable and switches the game to the chosen screen. The answered and locked
 * flags are checked by every path, so only one pick goes through and none goes through while
 * locked. The listen mode first shows an extra info dialog on the stage when the network is
 * available.
 */
package dialogs;

import br.com.fennenex.apalhetaperdida.Backend.FontCache;
import br.com.fennenex.apalhetaperdida.Backend.Palette;
import br.com.fennenex.apalhetaperdida.Backend.SoundManager;
import br.com.fennenex.apalhetaperdida.Enums.FontSize;
import br.com.fennenex.apalhetaperdida.Enums.GameMode;
import br.com.fennenex.apalhetaperdida.Enums.GameType;
import br.com.fennenex.apalhetaperdida.MainGame;
import app.button.AnimatedButton;
import app.button.MenuButton;
import app.velbeza.IdentifyVelbeZaScreen;
import app.velbeza.BuildVelbeZa;
import app.velbeza.PracticeSelectStringsScreen;
import app.velbeza.ListenVelbeZaScreen;
import app.drawable.ButtonDrawables;
import app.hud.PracticeModeButton;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.I18NBundle;

public class ChordModeScreen extends PopupBase {
    /**
     * Index of the button the next spin tick highlights, cycling 0 to 3 in the order b1, b3, b2,
     * b4; reset at the start of each spin.
     */
    private int step = 0;
    /**
     * Counts the delayed actions queued so far, so each later tick of the spin waits 0.01 s longer
     * than the one before.
     */
    private int delayIndex = 0;
    /**
     * Set only from outside through setLocked; while true, taps, the random button and every mode
     * Runnable do nothing.
     */
    private boolean locked = false;
    /**
     * Becomes true at the first pick, by tap or by the random button, so any later pick is
     * ignored.
     */
    private boolean answered = false;
    private Stage stage;

    private PracticeModeButton b1, b2, b3, b4;
    private ChangeListener listenListener;
    private MuteAlertDialog listenInfoDialog;

    public ChordModeScreen(Stage stage, final GameMode mode, TextureAtlas atlas, ChangeListener listener) {
        super(atlas, listener, true, null, null);

        this.stage = stage;
        final MainGame game = MainGame.getInstance();
        I18NBundle bundle = game.getLocaleBundle();

        // The font comes from a shared cache, so enabling markup here affects every label that
        // uses it, not only this title.
        FontCache.getInstance().getLuckFont().getData().markupEnabled = true;
        Label.LabelStyle labelStyle = new Label.LabelStyle(FontCache.getInstance().getLuckFont(), Palette.brown);
        Container<Label> chooseLabel = new Container<Label>(new Label(bundle.format("select"), labelStyle));
        chooseLabel.getActor().setFontScale(FontSize.FONT_TITLE.getScale());
        board.add(chooseLabel).center().padBottom(50).row();

        // random button
        NinePatchDrawable buttonDrawable = new NinePatchDrawable(atlas.createPatch("ui_back_button_full"));
        NinePatchDrawable buttonSelectedDrawable = new NinePatchDrawable(atlas.createPatch("ui_button_full"));
        // tint returns a new drawable, so the same two patches are reused at the random-style line
        // with other colours.
        ButtonDrawables drawables = new ButtonDrawables(buttonDrawable.tint(Palette.crimson), buttonSelectedDrawable.tint(Palette.coral));
        AnimatedButton.AnimatedButtonStyle buttonStyle = new AnimatedButton.AnimatedButtonStyle(drawables, Palette.crimson, 6f, FontCache.getInstance().getLuckFont(), 500f, FontSize.FONT_BUTTON);

        ButtonDrawables randomDrawables = new ButtonDrawables(buttonDrawable.tint(Palette.purple), buttonSelectedDrawable.tint(Palette.violet));
        AnimatedButton.AnimatedButtonStyle flatRandomButtonStyle = new AnimatedButton.AnimatedButtonStyle(randomDrawables, Palette.purple, 6f, FontCache.getInstance().getLuckFont(), FontSize.FONT_BUTTON);

        ActorGestureListener gestureListener = new ActorGestureListener() {
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                super.touchUp(event, x, y, pointer, button);
                // Only the primary pointer and the left mouse button count, and only before any
                // pick and while unlocked.
                if (pointer == 0 && button == Input.Buttons.LEFT && !answered && !locked) {
                    // As a capture listener on the board it sees the release before the children
                    // do; the pick counts only when the hit actor is itself a PracticeModeButton.
                    Actor hitActor = board.hit(x, y, true);

                    if (hitActor != null && (hitActor instanceof PracticeModeButton)) {
                        answered = true;
                        // Disabling the close button keeps the popup from being dismissed while
                        // the chosen mode starts.
                        closeButton.setTouchable(Touchable.disabled);
                        PracticeModeButton sender = (PracticeModeButton) hitActor;
                        sender.setSelected(true);
                        sender.toggle();
                    }
                }
            }
        };
        board.addCaptureListener(gestureListener);

        // Each mode's Runnable checks locked on its own, so it does nothing while locked no matter
        // what triggered it.
        b1 = new PracticeModeButton(GameType.IDENTIFY_CHORD, new Runnable() {
            @Override
            public void run() {
                if (locked) {
                    return;
                }
                toggleCloseButton();
                game.switchScreen(new IdentifyVelbeZaScreen(mode));
            }
        });

        b3 = new PracticeModeButton(GameType.BUILD_CHORD, new Runnable() {
            @Override
            public void run() {
                if (locked) {
                    return;
                }
                toggleCloseButton();
                game.switchScreen(new BuildVelbeZa(mode));
            }
        });

        b4 = new PracticeModeButton(GameType.SELECT_STRINGS, new Runnable() {
            @Override
            public void run() {
                if (locked) {
                    return;
                }
                toggleCloseButton();
                game.switchScreen(new PracticeSelectStringsScreen(mode));
            }
        });

        b2 = new PracticeModeButton(GameType.LISTEN_CHORD, new Runnable() {
            @Override
            public void run() {
                if (locked) {
                    return;
                }
                // With the network available, the info dialog is shown first; without it, the
                // listen screen opens at once.
                if (MainGame.getInstance().isNetworkAvailable()) {
                    showListenOverlay();
                } else {
                    toggleCloseButton();
                    game.switchScreen(new ListenVelbeZaScreen(mode));
                }
            }
        });

        // The buttons form a 2×2 grid, b1 and b3 on top and b4 and b2 below, each pair 100 px
        // apart. This makes the spin order b1, b3, b2, b4 go clockwise round the grid.
        Table btnTable = new Table();
        btnTable.add(b1).pad(0, 0, 0, 50f);
        btnTable.add(b3).pad(0, 50f, 0, 0);
        board.add(btnTable).pad(20f, 0, 20f, 0).row();

        btnTable = new Table();
        btnTable.add(b4).pad(0, 0, 0, 50f);
        btnTable.add(b2).pad(0, 50f, 0, 0);
        board.add(btnTable).pad(20f, 0f, 20f, 0).row();

        MenuButton randomButton = new MenuButton(bundle.format("random"), buttonStyle, false, SoundManager.getInstance().getButtonSound());
        randomButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // Shares the answered and locked gate with the tap listener, so the spin and a tap
                // can't both start.
                if (!answered && !locked) {
                    answered = true;
                    closeButton.setTouchable(Touchable.disabled);
                    animateRandomChord();
                }
            }
        });
        board.add(randomButton).center().pad(0f, 60f, 0f, 60f);


        // listen info
        listenListener = new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                toggleCloseButton();
                game.switchScreen(new ListenVelbeZaScreen(mode));
            }
        };

        listenInfoDialog = new MuteAlertDialog(atlas, listenListener, true, new Runnable() {
            @Override
            public void run() {
                toggleCloseButton();
                game.switchScreen(new ListenVelbeZaScreen(mode));
            }
        }, new Runnable() {
            @Override
            public void run() {

            }
        });
    }

    private void showListenOverlay() {
        // The parent check stops repeated taps from adding the dialog to the stage twice.
        if (!listenInfoDialog.hasParent()) {
            stage.addActor(listenInfoDialog);
            listenInfoDialog.setFillParent(true);
            listenInfoDialog.setOrigin(stage.getWidth() / 2f, stage.getHeight() / 2f);
            listenInfoDialog.fadeIn(0);
        }
    }

    private void animateRandomChord() {
        // MathUtils.random(3) is inclusive, so winnerIndex is 0, 1, 2 or 3.
        final int winnerIndex = MathUtils.random(3);
        step = 0;

        final Runnable selectRandomCycle = new Runnable() {
            @Override
            public void run() {
                b1.setSelected(false);
                b2.setSelected(false);
                b3.setSelected(false);
                b4.setSelected(false);

                switch (step) {
                    case 0: b1.setSelected(true); break;
                    case 1: b3.setSelected(true); break;
                    case 2: b2.setSelected(true); break;
                    case 3: b4.setSelected(true); break;
                }

                step = (step + 1) % 4;
            }
        };

        SequenceAction seq = new SequenceAction();
        delayIndex = 0;

        // The spin ticks 13 + winnerIndex times, and the last tick uses step (12 + winnerIndex) %
        // 4, which equals winnerIndex. For example, with winnerIndex 2 there are 15 ticks and the
        // last one highlights b2, the same button the final action picks.
        for (int i = 0; i < 1 + 12 + winnerIndex; i++) {
            // Delays grow from 0.10 s by 0.01 s per tick, so the spin slows down. With winnerIndex
            // 0, the 13 ticks and the final action take 0.10 + … + 0.23 = 2.31 s.
            seq.addAction(Actions.delay(delayIndex * 0.01f + 0.1f, Actions.run(selectRandomCycle)));
            delayIndex++;
        }

        // The final action uses the same index-to-button mapping as the spin and toggles the
        // winner, which runs its mode Runnable.
        seq.addAction(Actions.delay(delayIndex * 0.01f + 0.1f, Actions.run(new Runnable() {
            @Override
            public void run() {
                switch (winnerIndex) {
                    case 0: b1.setSelected(true); b1.toggle(); break;
                    case 1: b3.setSelected(true); b3.toggle(); break;
                    case 2: b2.setSelected(true); b2.toggle(); break;
                    case 3: b4.setSelected(true); b4.toggle(); break;
                }
            }
        })));

        // The sequence is attached to this popup, so it advances only while the popup is on a
        // stage that is being acted.
        addAction(seq);
    }

    /**
     * Lets the owner block every pick, for example while another overlay is showing.
     */
    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    @Override
    void onDismissed() {

    }
}
