/*
 * Runs one chord-string level in two phases: a walkthrough where the player pages through the
 * level's chords with arrow buttons or horizontal flings while an animated hand marks each chord's
 * strings and plays it, and a scored phase where the player marks which strings each chord uses
 * and presses play. show() builds everything once through uponShow, which either starts the
 * walkthrough or goes straight to startPlay when resuming a saved attempt or when there are no
 * chords. In the walkthrough, index tracks the chord shown. In play, gameNum and score track
 * progress and are saved after each answer. canInteract is cleared while slide animations run and
 * set again when they finish, so button presses and flings made in between are ignored. After the
 * last chord, onFinishedPress compares the success rate with a threshold and either opens the
 * level-completed screen or shows the hint overlay.
 */
package app.game.identify;

import br.com.fennenex.apalhetaperdida.Backend.ActorBundle;
import br.com.fennenex.apalhetaperdida.Backend.Chord;
import br.com.fennenex.apalhetaperdida.Backend.FontCache;
import br.com.fennenex.apalhetaperdida.Backend.GameSession;
import br.com.fennenex.apalhetaperdida.Backend.GameContext;
import br.com.fennenex.apalhetaperdida.Backend.LevelSession;
import br.com.fennenex.apalhetaperdida.Backend.MusicPlayer;
import br.com.fennenex.apalhetaperdida.Backend.Palette;
import br.com.fennenex.apalhetaperdida.Backend.SoundCache;
import br.com.fennenex.apalhetaperdida.Backend.SoundManager;
import br.com.fennenex.apalhetaperdida.Enums.AdUnit;
import br.com.fennenex.apalhetaperdida.Enums.AnimationPhase;
import br.com.fennenex.apalhetaperdida.Enums.FontSize;
import br.com.fennenex.apalhetaperdida.Enums.GameMode;
import br.com.fennenex.apalhetaperdida.Enums.GameType;
import br.com.fennenex.apalhetaperdida.Enums.Reward;
import br.com.fennenex.apalhetaperdida.GameScreen;
import br.com.fennenex.apalhetaperdida.MainGame;
import app.core.FadeSequence;
import app.core.LevelCompletedScreen;
import app.hud.GuitarDiagram;
import app.hud.SpinningTriangles;
import app.button.AnimatedButton;
import app.button.MenuButton;
import app.drawable.ButtonDrawables;
import app.drawable.ColorBackground;
import dialogs.BalloonDialog;
import dialogs.GameOverScreen;
import app.config.ChordQuestion;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.utils.Timer;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself as the diagram's change callback, so every string toggle on the fretboard
 * reaches onChanged, which turns the play button on or off during play.
 */
public class ChordSelectScreen extends GameScreen implements GuitarDiagram.ChangeCallback {

    // UI Components
    private Stage                   stage       = super.getStage2();
    private NinePatchDrawable       buttonNormalBack;
    private SpinningTriangles       sparkles;
    private ButtonDrawables         buttonNormal;
    private Image                   dialogImage;
    private GuitarDiagram           fretboard;
    /**
     * Makes sure showControls runs at most once, on the first startPlay of a resumed attempt.
     */
    private boolean                 controlsReady;
    private MenuButton              playButton;
    private Label.LabelStyle        labelStyle;
    private Container<GuitarDiagram> tableContainer;
    private Vector2                 screenSize;
    /**
     * String index the hand indicator is on. computeHandPos sets it to the first non-muted string,
     * and each animation step toggles that string and then moves it one string along, up for
     * right-handed players and down for left-handed ones.
     */
    private int                     i;
    private ActorBundle             controls;

    // Resources / lifecycle
    private TextureAtlas            atlas;
    /**
     * Lets show() build the screen only the first time. dispose clears it so a later show() builds
     * the screen again.
     */
    private boolean                 initialized;
    /**
     * Gate for button presses and flings. Each transition clears it before its animations start
     * and sets it again when they end, so a second input during a slide cannot change index or
     * gameNum twice.
     */
    private boolean                 canInteract = true;
    /**
     * False while the walkthrough is running and true once play starts (or right away when the
     * walkthrough is skipped). Flings are ignored and onChanged leaves the play button alone while
     * it is false.
     */
    private boolean                 freePlay    = false;
    private AnimatedButton.AnimatedButtonStyle altPlayStyle;
    private AnimatedButton.AnimatedButtonStyle playStyle;
    private MainGame                mainGame    = MainGame.getInstance();
    private AssetManager            assets      = mainGame.getAssets();

    // Localization / data
    private I18NBundle              bundle;
    /**
     * Chords paged through in the walkthrough and indexed by index. The hand animation also reads
     * the chord to play from this list.
     */
    private List<ChordQuestion>     chordList;
    /**
     * Question list for the scored phase, indexed by gameNum. uponShow replaces it with a shuffled
     * copy and startPlay replaces it with the saved attempt's list when resuming.
     */
    private List<ChordQuestion>     allChords;
    /**
     * Size of the chord list passed to the constructor. It is the denominator of the success rate
     * in onFinishedPress.
     */
    private int                     chordCount;
    private SoundCache              soundCache;
    private boolean                 hardMode;
    private int                     currentLevel;
    private int                     currentWord;
    /**
     * Width passed to the superclass, computed again here for LevelSession. In hard mode it
     * shrinks by 1.5 per chord: width 60 with 4 chords gives 60 - 6 = 54.
     */
    private float                   expectedWidth;
    private MenuButton              next;
    private MenuButton              playWorld;
    private MenuButton              previous;
    /**
     * Correct answers so far. It is restored from a saved attempt and passed to onFinishedPress as
     * the result.
     */
    private int                     score;
    /**
     * Position in allChords of the chord being answered. buttonListener increments it after each
     * answer, so it equals allChords.size() once the round is done, and the play button listener
     * then ignores further presses.
     */
    private int                     gameNum;
    /**
     * Walkthrough position in chordList. nextChord and prevChord keep it within 0 to size-1.
     */
    private int                     index;
    private String                  dialogMessage;
    private String                  dialogButtonLabel;
    private NinePatchDrawable       buttonDrawable;
    private Label.LabelStyle        largeTitle;
    private Label                   chordName2;
    private Label                   instruction;
    private Container<Image>        hand;
    /**
     * Fret-top points returned by computeHandPos. layoutScreen places the hand on the first one.
     */
    private List<Vector2>           touches2;
    /**
     * Allows fling navigation. switchChord clears it, and the end of the incoming slide in
     * transferBtnFling sets it again.
     */
    private boolean                 showArrows  = true;
    private InputProcessor          stageListener;
    /**
     * How many strings the hand steps across, taken from the span between the chord's first and
     * last non-muted strings in computeHandPos.
     */
    private int                     repeat;
    private ButtonDrawables         altStyle;
    private ButtonDrawables         skipDrawables;
    private MenuButton              skipButton;
    private AnimatedButton.AnimatedButtonStyle skipStyle;

    public ChordSelectScreen(GameMode gameMode, List<ChordQuestion> chords, List<ChordQuestion> chordList,
                             float width, int currentLevel, int currentWord, boolean hardMode,
                             GameSession gameSession) {

        // Hard mode gets a smaller value, 1.5 less per chord: width 40 with 6 chords becomes 31.
        super(gameMode, hardMode ? width - 1.5f * chords.size() : width);

        this.allChords = chords;
        this.chordList = chordList;
        chordCount     = chords.size();

        soundCache     = SoundCache.getInstance();
        // A session that is present decides hard mode. The plain hardMode parameter is used only
        // when there is no session, but the width computations above and below still use the
        // parameter.
        this.hardMode  = gameSession != null ? gameSession.isHardMode() : hardMode;
        this.currentLevel  = currentLevel;
        this.currentWord   = currentWord;
        expectedWidth      = hardMode ? width - 1.5f * chords.size() : width;
        initialized        = false;
        // A non-null attempt means a saved game is being resumed. uponShow then skips the
        // walkthrough and startPlay restores score, gameNum and the chord list from it.
        super.attempt     = gameSession;

        // Requests each walkthrough chord's sound from the cache up front and discards the result.
        for (ChordQuestion e : chordList) {
            soundCache.getChordSound(e.getChord());
        }
    }

    /**
     * Ask the player to play a specific chord by replacing the string diagram.
     */
    private void setChord(final Chord chord) {
        // largeTitle's font has markup enabled, so "[]" is read as a libGDX color tag rather than
        // printed, and the question mark follows the chord name directly.
        chordName2.setText(withLocalizedSuffix(chord.getName()) + "[]?");

        // The play button starts 0.1 s before the diagram, so the two leave to the left staggered.
        // Both are off screen after 0.4 s at most.
        playButton.addAction(Actions.sequence(Actions.delay(0.1f), Actions.moveTo(-screenSize.x, playButton.getY(), 0.2f)));
        tableContainer.addAction(Actions.sequence(Actions.delay(0.2f), Actions.moveTo(-screenSize.x, tableContainer.getY(), 0.2f)));

        // The 0.5 s delay is longer than the 0.4 s slide-out, so the diagram is changed only while
        // it is off screen.
        Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
                // The run action swaps the fingering first, then the container jumps to twice the
                // screen width and slides back to the centre in 0.2 s, so the new chord comes in
                // from the right.
                tableContainer.addAction(Actions.sequence(Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        tableContainer.getActor().uncheckButtons();
                        tableContainer.getActor().setFingering(chord);
                        // The play button stays off until onChanged sees at least one checked
                        // string on the new chord.
                        setPlayEnabled(false);
                    }
                }), Actions.moveTo(screenSize.x * 2, tableContainer.getY()), Actions.moveTo(screenSize.x / 2, tableContainer.getY(), 0.2f)));

                playButton.addAction(Actions.sequence(Actions.delay(0.1f), Actions.moveTo(screenSize.x * 2, playButton.getY()), Actions.moveTo(screenSize.x / 2, playButton.getY(), 0.2f)));
                // buttonListener cleared canInteract before calling setChord. Setting it here lets
                // the next answer through once the new chord is in place.
                canInteract = true;
            }
        }, 0.5f);
    }

    /**
     * Walkthrough slide between chords. right=true (moving forward) sends the old diagram out to
     * -1x screen width and brings the new one in from 2x, and right=false does the reverse. It
     * also replays the hand demo and shows the arrow or playWorld button that fits the new index.
     */
    private void transferBtnFling(final Chord chord, final boolean right) {
        int finalRight, finalRight2;
        // The multipliers are x positions in screen widths: -1 is just off the left edge and 2 is
        // well off the right.
        if(right) {
            finalRight = -1;
            finalRight2 = 2;
        } else {
            finalRight = 2;
            finalRight2 = -1;
        }


        //Fade out what was;
        hand.clearActions();
        // The hand animation scales by -0.1, +0.2 and -0.1, which nets to 0. Stopping it partway
        // can leave it smaller or larger, so the scale is reset to 1 before the next run.
        hand.setScale(1f);
        hand.addAction(Actions.fadeOut(0.1f));
        instruction.addAction(Actions.fadeOut(0.1f));
        chordName2.addAction(Actions.fadeOut(0.1f));
        tableContainer.addAction(Actions.sequence(Actions.delay(0.1f), Actions.moveTo(finalRight * screenSize.x, tableContainer.getY(), 0.1f)));

        // Copied to a final local so the anonymous task below can read it.
        final int finalRight3 = finalRight2;

        // The 0.3 s delay runs past the 0.1 s fades and the 0.2 s slide-out, so the label text and
        // fingering change while they are hidden.
        Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
                //Set up new
                instruction.setText(bundle.format("stringsPlayed"));
                instruction.pack();
                instruction.addAction(Actions.fadeIn(0.1f));
                chordName2.setText(withLocalizedSuffix(chord.getName()));
                chordName2.pack();
                chordName2.addAction(Actions.fadeIn(0.1f));
                layoutLabels();

                // The fingering is swapped first, then after 0.1 s the container jumps off screen
                // on the side opposite its exit and slides to the centre in 0.2 s.
                tableContainer.addAction(Actions.sequence(Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        tableContainer.getActor().uncheckButtons();
                        tableContainer.getActor().setFingering(chord);
                    }
                }), Actions.delay(0.1f), Actions.moveTo(finalRight3 * screenSize.x, tableContainer.getY()), Actions.moveTo(screenSize.x / 2, tableContainer.getY(), 0.2f), Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        // Navigation and input come back only after the new diagram has reached
                        // the centre.
                        showArrows = true;

                        canInteract = true;
                        // Resets i and repeat for the new chord before the hand sequence below
                        // reads them.
                        computeHandPos();
                        // Runs the same hand demo as uponShow. The parallel's run places the hand
                        // at once while it is still invisible, and the fade-in starts after 0.6 s.
                        // The hand then shrinks for a press, steps `repeat` times toggling strings
                        // and moving 70 units each step, pulses back to its starting scale, plays
                        // the chord and fades out.
                        hand.addAction(Actions.sequence(Actions.fadeOut(0f),Actions.parallel(Actions.delay(0.6f), Actions.run(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        Vector2 pos = fretboard.getFretTop(3, i);
                                        hand.setPosition(pos.x, pos.y);
                                    }
                                }
                        )), Actions.fadeIn(0.6f), Actions.sequence(Actions.scaleBy(-0.1f, -0.1f, 0.3f, Interpolation.smoother), Actions.delay(0.075f)), Actions.repeat(repeat, Actions.sequence(Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                // A negative fret marks a muted string. Those are stepped over
                                // without being toggled, the same rule checkStringsCorrectness
                                // uses.
                                if (fretboard.getFrets()[i] >= 0) {
                                    fretboard.toggleString(i);
                                }

                                if(!GameContext.getInstance().getPlayerData().isLeftHanded()) {
                                    i++;
                                } else {
                                    i--;
                                }
                            }
                        }), Actions.moveBy(!GameContext.getInstance().getPlayerData().isLeftHanded() ? 70f : -70f, 0f, 0.3f))), Actions.scaleBy(0.2f, 0.2f, 0.3f, Interpolation.smoother), Actions.scaleBy(-0.1f, -0.1f, 0.3f, Interpolation.exp10), Actions.parallel(Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // An IllegalArgumentException from the sound sequence is
                                    // printed and swallowed, so the hand still fades out after it.
                                    new FadeSequence(chordList.get(index).getChord(), soundCache).scheduleFadeIn();
                                } catch (IllegalArgumentException ignored) {
                                    ignored.printStackTrace();
                                }
                            }
                        }), Actions.fadeOut(0.15f))));
                    }
                })));

                // Swaps the forward button. At the last chord, next shrinks away and playWorld
                // grows in its place. Moving back to the second-to-last chord swaps them back.
                // With 3 chords, index 2 shows playWorld and going back to index 1 shows next
                // again.
                if(index == chordList.size()-1) {
                    next.setDisabled(true);
                    next.addAction(Actions.sequence(Actions.parallel(Actions.scaleTo(0f, 0f, 0.2f),Actions.fadeOut(0.2f)), Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            next.setVisible(false);
                            // playWorld is set to scale 0 before it is made visible, so it grows
                            // from nothing instead of flashing in at full size.
                            playWorld.addAction(Actions.sequence(Actions.scaleTo(0f, 0f), Actions.run(new Runnable() {
                                @Override
                                public void run() {
                                    playWorld.setVisible(true);
                                }
                            }), Actions.parallel(Actions.scaleTo(1f, 1f, 0.2f),Actions.fadeIn(0.2f)), Actions.run(new Runnable() {
                                @Override
                                public void run() {
                                    // playWorld is enabled only after it has fully grown in, so a
                                    // press during the grow animation does nothing.
                                    playWorld.setDisabled(false);
                                }
                            })));
                        }
                    })));
                } else if(index == chordList.size()-2 && !right) {
                    playWorld.setDisabled(true);
                    playWorld.addAction(Actions.sequence(Actions.parallel(Actions.scaleTo(0f, 0f, 0.2f),Actions.fadeOut(0.2f)), Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            playWorld.setVisible(false);
                            next.setDisabled(false);
                            next.setVisible(true);
                            next.addAction(Actions.sequence(Actions.parallel(Actions.scaleTo(1f, 1f, 0.2f),Actions.fadeIn(0.2f))));
                        }
                    })));
                } else {
                    next.setDisabled(false);
                    next.setVisible(true);
                    next.addAction(Actions.sequence(Actions.parallel(Actions.scaleTo(1f, 1f, 0.2f),Actions.fadeIn(0.2f))));
                }

                // The back button is hidden at the first chord and grows back in, 0.2 s later, for
                // any other index.
                if(index == 0) {
                    previous.setDisabled(true);
                    previous.addAction(Actions.sequence(Actions.parallel(Actions.scaleTo(0f, 0f, 0.2f),Actions.fadeOut(0.2f)), Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            previous.setVisible(false);
                        }
                    })));
                } else {
                    previous.setDisabled(false);
                    previous.setVisible(true);
                    previous.addAction(Actions.sequence(Actions.delay(0.2f), Actions.parallel(Actions.scaleTo(1f, 1f, 0.2f),Actions.fadeIn(0.2f))));
                }
            }}, 0.3f);
    }

    /**
     * Does nothing when the play button has not been created yet, which is the case before
     * startPlay runs.
     */
    private void setPlayEnabled(boolean enabled) {
        if (playButton != null) {
            playButton.setDisabled(!enabled);
            if (enabled) {
                // The orange play style marks an active button and the grey altPlayStyle marks a
                // disabled one, so the button's look follows its state.
                playButton.applyStyle(playStyle);
            } else {
                playButton.applyStyle(altPlayStyle);
            }
        }
    }

    /**
     * Ends the round: moves to the level-completed screen when the success rate is reached,
     * otherwise shows the pause menu and lets the player continue.
     */
    private void onFinishedPress(final int result) {
        // Marks time as over, which makes buttonListener ignore any further presses.
        super.setTimeOver(true);

        // Pass marks are 50% in normal mode and 80% in hard mode, computed in floating point so
        // that 5/10 is 0.5 and not 0. With 10 chords, 5 correct passes normal mode but hard mode
        // needs 8. If chordCount were 0, the ratio would be NaN or infinite, and NaN fails both
        // comparisons.
        if ((!hardMode && ((float) result / (float) chordCount >= 0.5f))
                || (hardMode && ((float) result / (float) chordCount >= 0.8f))) {
            // Waits 1 s after the last answer before logging the result and switching to the
            // level-completed screen.
            Timer.schedule(new Timer.Task() {
                @Override
                public void run() {
                    mainGame.getAnalyticsTracker().logAdEvent("game4-select", "Word-" + currentWord + "-level", String.valueOf(currentLevel), ((float) result / (float) chordCount), 1);

                    animate(AnimationPhase.EXIT_ANIMATION);
                    mainGame.switchScreen(new LevelCompletedScreen(gameplay.getElapsedTotal(), result, chordCount,
                            toChords(chordList), GameType.SELECT_STRINGS, hardMode));
                }
            }, 1f);
        } else {
            // A failed round opens the hint overlay, whose revive, restart and quit handlers are
            // defined in uponShow.
            hintOverlay.show();
            canInteract = true;
        }
    }

    /**
     * Builds the whole screen from scratch: data, overlays, fretboard, styles and either the
     * walkthrough actors or an immediate startPlay. It runs from show() and again from onRestart,
     * which is why it begins by clearing the stage.
     */
    private void uponShow(final List<ChordQuestion> chords, final List<ChordQuestion> chordList) {
        stage.clear();
        initialized = true;

        atlas = assets.get("images/pauseScreen_textures.atlas", TextureAtlas.class);


        screenSize = new Vector2(stage.getViewport().getWorldWidth(), stage.getViewport().getWorldHeight());

        mainGame.refreshInstructorAssets(null);

        // Records the level's parameters, including expectedWidth, in the shared LevelSession
        // before play begins.
        LevelSession.getInstance().startLevel(GameType.SELECT_STRINGS, chords, chordList, expectedWidth, currentLevel, currentWord, hardMode);

        // allChords becomes a shuffled copy of the given chords and becomes the question order for
        // play.
        allChords = filterChords(chords);
        this.chordList = chordList;
        index = 0;

        // A resumed attempt or an empty chord list has no walkthrough. The HUD is hidden and
        // freePlay is set, which sends control to startPlay(true) at the end of this method.
        if(chordList == null || chordList.size() <= 0 || super.isAttemptRunning(super.attempt)) {
            //If the player is resuming the game or if no chords can be played.
            setHudVisible(false);
            freePlay = true;
        } else {
            setHudVisible(true);
            freePlay = false;
        }

        //Choose background
        this.selectBackground(hardMode, currentWord);

        // hintOverlay is the failure dialog. revive and restart clear the saved attempt first, so
        // the next startPlay starts over with score and gameNum at 0.
        hintOverlay = mainGame.createFullscreenDialog(stage, new GameOverScreen.ResultListener(){

            @Override
            public void revive() {
                attempt = null;

                MainGame.getInstance().getAnalyticsTracker().logEvent("lose", "rewardedVideo", "rewardedVideo", null);
                mainGame.showRewardVideo(AdUnit.REWARDED_VIDEO_DEFAULT, Reward.REWARD_RETRY);
            }

            @Override
            public void restart() {
                attempt = null;
                Gdx.app.log("GameScreen", "RESTART");
                restartAction.run();
            }

            @Override
            public void quit() {
                quitAction.run();
            }

        });

        //================================Pre-game Stuff

        TextureAtlas instructorAtlas = assets.get(GameContext.getInstance().getInstructorSelected().getInstructor().getAsset(), TextureAtlas.class);

        TextureRegion table = new TextureRegion(instructorAtlas.findRegion("diagram_table"));
        TextureRegion finger = new TextureRegion(instructorAtlas.findRegion("finger_token"));
        TextureRegion dontPlay = new TextureRegion(atlas.findRegion("token_string_dont_play"));
        TextureRegion toggle = new TextureRegion(atlas.findRegion("token_string_play"));
        TextureRegion strongest = new TextureRegion(atlas.findRegion("token_string_strongest"));
        NinePatchDrawable fingerBack = new NinePatchDrawable(instructorAtlas.createPatch("finger"));
        // The last few textures come from the shared pause-screen atlas, and the table, finger and
        // finger patch come from the selected instructor's atlas.
        fretboard = new GuitarDiagram(GameType.SELECT_STRINGS, table, finger, dontPlay, toggle, strongest, fingerBack, stage, 0f);
        fretboard.fadeIn(0.3f);
        // After this call, every string toggle reaches onChanged.
        fretboard.setChangeCallback(this);

        tableContainer = new Container<>(fretboard);

        bundle = mainGame.getLocaleBundle();

        labelStyle = new Label.LabelStyle(FontCache.getInstance().getLuckFont(), Color.WHITE);
        BitmapFont markupFont = FontCache.getInstance().getLuckFont();
        // markupEnabled is set on the BitmapFont object itself, so every label style using that
        // same object parses color tags such as the "[]" in the chord title.
        markupFont.getData().markupEnabled = true;
        largeTitle = new Label.LabelStyle(markupFont, Color.WHITE);

        dialogImage = new Image(new ColorBackground(Palette.smokeBlack));
        dialogImage.setWidth(MainGame.getBaseWidth());

        dialogMessage = bundle.format("balloonTextGameFour");
        dialogButtonLabel = bundle.format("balloonButtonText");

        // Closing the balloon dialog starts the scored phase with the pause menu allowed.
        overlayMenu = new BalloonDialog(atlas, stage, false, dialogMessage, dialogButtonLabel, new BalloonDialog.CloseListener() {
            @Override
            public void onClosed() {
                startPlay(true);
            }
        });


        buttonNormalBack = new NinePatchDrawable(atlas.createPatch("ui_back_button_full"));
        buttonDrawable = new NinePatchDrawable(atlas.createPatch("ui_button_full"));

        //A very orange button.
        buttonNormal = new ButtonDrawables(buttonNormalBack.tint(Palette.burntOrange), buttonDrawable.tint(Palette.orange));
        // Grey-beige variant used as altPlayStyle, the look of a disabled play button.
        altStyle = new ButtonDrawables(buttonNormalBack.tint(Palette.greyBeige), buttonDrawable.tint(Palette.paleCream));
        altPlayStyle = new AnimatedButton.AnimatedButtonStyle(altStyle, Palette.greyBeige, 0f, FontCache.getInstance().getButtonFont(), 280f, FontSize.FONT_TITLE);
        playStyle = new AnimatedButton.AnimatedButtonStyle(buttonNormal, Palette.burntOrange, 6f, FontCache.getInstance().getLuckFont(), 280f, FontSize.FONT_GAME_BUTTON);

        AnimatedButton.AnimatedButtonStyle smallButtonStyle = new AnimatedButton.AnimatedButtonStyle(buttonNormal, Palette.burntOrange, 6f, FontCache.getInstance().getLuckFont(),  FontSize.FONT_GAME_BUTTON);
        smallButtonStyle.setPrefHeight(112f);

        AnimatedButton.AnimatedButtonStyle arrowStyle = new AnimatedButton.AnimatedButtonStyle(buttonNormal, Palette.burntOrange, 6f, FontCache.getInstance().getLuckFont(), 160f, FontSize.FONT_GAME_BUTTON);
        arrowStyle.setPrefHeight(112f);

        skipDrawables = new ButtonDrawables(buttonNormalBack.tint(Palette.woodBrown), buttonDrawable.tint(Palette.sand));
        skipStyle = new AnimatedButton.AnimatedButtonStyle(skipDrawables, Palette.woodBrown, 6f, FontCache.getInstance().getLuckFont(), FontSize.FONT_GAME_BUTTON);
        skipButton = new MenuButton(bundle.format("skip"), skipStyle, false, SoundManager.getInstance().getButtonSound());

        // The walkthrough is built only when the HUD is visible. Otherwise uponShow goes straight
        // to play.
        if(isHudVisible()) {
            //Handle Fling
            stage.addCaptureListener(new ActorGestureListener() {
                @Override
                public void fling(InputEvent event, float vX, float vY, int b) {
                    super.fling(event, vX, vY, b);
                    if (b == 0 && showArrows && !freePlay) {
                        if (vX < -1000) {
                            nextChord();
                        } else if (vX > 1000) {
                            prevChord();
                        }
                    }
                }
            });

            playWorld = (new MenuButton(bundle.format("playWorld"), smallButtonStyle, false, null));
            playWorld.setTransform(true);

            // Pressing playWorld ends the walkthrough. It locks all three navigation buttons and
            // opens the balloon dialog, whose close starts play.
            playWorld.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent changeEvent, Actor actor) {
                    if (canInteract) {
                        next.setDisabled(true);
                        playWorld.setDisabled(true);
                        previous.setDisabled(true);
                        canInteract = false;

                        overlayMenu.show();
                        // The fretboard was made untouchable for the walkthrough and is opened to
                        // the player here.
                        fretboard.setTouchable(Touchable.enabled);
                    }
                }
            });

            next = (new MenuButton(new Image(atlas.findRegion("arrow_right")), arrowStyle, false, null));
            next.setTransform(true);
            next.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    nextChord();
                }
            });

            // With one chord there is nothing to page to, so playWorld shows from the start and
            // next is hidden. Otherwise next shows first and playWorld waits for the last chord.
            if (chordList.size() > 1) {
                playWorld.setDisabled(true);
                playWorld.setVisible(false);
            } else {
                next.setDisabled(true);
                next.setVisible(false);
            }

            previous = (new MenuButton(new Image(atlas.findRegion("arrow_left")), arrowStyle, false, null));
            previous.setTransform(true);
            previous.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    prevChord();
                }
            });
            // previous starts hidden at scale 0 so that transferBtnFling's scaleTo(1) can grow it
            // in later.
            previous.setVisible(false);
            previous.addAction(Actions.scaleTo(0f, 0f));

            hand = new Container<>(new Image(atlas.findRegion("hand_indicator")));
            hand.setTransform(true);
            hand.setSize(138, 162);

            // Sets i and repeat for the first chord before the hand sequence below reads them.
            touches2 = computeHandPos();
            // Same hand demo as in transferBtnFling: place the hand invisibly, wait 0.6 s, fade
            // in, press, step across the strings toggling the ones not muted, pulse back to the
            // starting scale, play the chord and fade out.
            hand.addAction(Actions.sequence(Actions.fadeOut(0f),Actions.parallel(Actions.delay(0.6f), Actions.run(
                    new Runnable() {
                        @Override
                        public void run() {
                            Vector2 pos = fretboard.getFretTop(3, i);
                            hand.setPosition(pos.x, pos.y);
                        }
                    }
            )), Actions.fadeIn(0.6f), Actions.sequence(Actions.scaleBy(-0.1f, -0.1f, 0.3f, Interpolation.smoother), Actions.delay(0.075f)), Actions.repeat(repeat, Actions.sequence(Actions.run(new Runnable() {
                @Override
                public void run() {
                    if (fretboard.getFrets()[i] >= 0) {
                        fretboard.toggleString(i);
                    }

                    if(!GameContext.getInstance().getPlayerData().isLeftHanded()) {
                        i++;
                    } else {
                        i--;
                    }
                }
            }),  Actions.moveBy(!GameContext.getInstance().getPlayerData().isLeftHanded() ? 70f : -70f, 0f, 0.3f))), Actions.scaleBy(0.2f, 0.2f, 0.3f, Interpolation.smoother), Actions.scaleBy(-0.1f, -0.1f, 0.3f, Interpolation.exp10), Actions.parallel(Actions.run(new Runnable() {
                @Override
                public void run() {
                    try {
                        new FadeSequence(chordList.get(index).getChord(), soundCache).scheduleFadeIn();
                    } catch (IllegalArgumentException ignored) {
                        ignored.printStackTrace();
                    }
                }
            }), Actions.fadeOut(0.15f))));


            skipButton.setVisible(false);
            // The skip button appears with a fade after 3 s.
            skipButton.addAction(Actions.sequence(Actions.delay(3f), Actions.run(new Runnable() {
                @Override
                public void run() {
                    skipButton.addAction(Actions.sequence(Actions.fadeOut(0f), Actions.delay(0.1f), Actions.fadeIn(0.3f)));
                    skipButton.setVisible(true);
                }
            })));
            // Skipping locks navigation, stops the hand demo and starts play without the pause
            // menu, giving the player the fretboard.
            skipButton.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    playWorld.setDisabled(true);
                    next.setDisabled(true);
                    previous.setDisabled(true);
                    canInteract = false;

                    hand.clearActions();

                    startPlay(false);
                    fretboard.setTouchable(Touchable.enabled);
                }
            });

            sparkles = new SpinningTriangles(MainGame.getBaseWidth() / 2, MainGame.getBaseHeight() / 2, Palette.faintCream);

            instruction = new Label(bundle.format("stringsPlayed"), labelStyle);
            instruction.setFontScale(FontSize.FONT_SMALL.getScale());
            instruction.setAlignment(Align.center);
            instruction.pack();

            chordName2 = new Label(withLocalizedSuffix(chordList.get(0).getChordName()), largeTitle);
            chordName2.setFontScale(FontSize.FONT_NORMAL.getScale());
            chordName2.setAlignment(Align.center);
            chordName2.pack();

            dialogImage.setHeight(instruction.getHeight() + 60);

            // Actors are drawn in the order they are added: sparkles behind the diagram, the dark
            // band behind the labels, and the hand on top of everything.
            stage.addActor(sparkles);
            stage.addActor(tableContainer);

            stage.addActor(dialogImage);
            stage.addActor(instruction);
            stage.addActor(chordName2);
            stage.addActor(previous);
            stage.addActor(playWorld);
            stage.addActor(next);
            stage.addActor(skipButton);
            stage.addActor(hand);

            layoutLabels();

            // Shows the first chord's fingering with every string unchecked.
            fretboard.setFingering(chordList.get(0).getChord());
            fretboard.uncheckButtons();

            // In the walkthrough, only the hand demo changes strings. The fretboard becomes
            // touchable again through playWorld, skip or onPauseEntered.
            fretboard.setTouchable(Touchable.disabled);
        } else {
            startPlay(true);
        }
    }

    /**
     * A string must be selected exactly when the chord plays it (fret >= 0). With frets
     * {-1,3,2,0,1,0}, string 0 must be left unselected and strings 1 to 5 selected. Selection
     * state 0 means unselected and above 0 means selected. The loop always checks all 6 strings.
     */
    private boolean checkStringsCorrectness(int i) {
        int[] chord1 = allChords.get(i).getChord().getFrets();
        int[] selected2 = fretboard.getStringStates();
        boolean correct = true;

        for (int j = 0; j < 6; j++) {
            if (((chord1[j] >= 0) && (selected2[j] == 0)) ||
                    ((chord1[j] < 0) && (selected2[j] > 0))) {
                correct = false;
            }
        }
        return correct;
    }

    /**
     * Does nothing at the last chord or while a transition is running. Otherwise it locks the
     * three buttons until transferBtnFling's animations unlock them.
     */
    private void nextChord() {
        if (index < chordList.size() - 1 && canInteract) {
            next.animatePress();
            index++;

            next.setDisabled(true);
            playWorld.setDisabled(true);
            previous.setDisabled(true);
            canInteract = false;

            switchChord(true);
        }
    }

    /**
     * Blocks flings and presses until the slide to the chord at the updated index finishes.
     */
    private void switchChord(boolean forward) {
        showArrows = false;
        canInteract = false;
        transferBtnFling(chordList.get(index).getChord(), forward);
    }

    /**
     * Mirror of nextChord: does nothing at index 0 or during a transition, otherwise moves back
     * one chord.
     */
    private void prevChord() {
        if (index > 0 && canInteract) {
            previous.animatePress();
            index--;

            next.setDisabled(true);
            playWorld.setDisabled(true);
            previous.setDisabled(true);
            canInteract = false;
            switchChord(false);
        }
    }

    /**
     * Triggers when the play button is pressed. Checks the selected strings against the current chord,
     * moves on to the next chord and finishes the round after the last one.
     */
    private void buttonListener() {

        // Once onFinishedPress has set time over, presses are ignored.
        if (!super.isTimeOver()) {

            // Green and dark-grey drawables give correct and wrong feedback on the play button.
            ButtonDrawables buttonEnabled = new ButtonDrawables(buttonNormalBack.tint(Palette.forestGreen), buttonDrawable.tint(Palette.limeGreen));
            ButtonDrawables buttonPressed = new ButtonDrawables(buttonNormalBack.tint(Palette.charcoal), buttonDrawable.tint(Palette.darkGray));

            // Handles every question except the last: score the answer, save progress, then slide
            // in the next chord. The last question falls to the branch below, which ends the
            // round.
            if (gameNum < allChords.size() - 1) {

                if (checkStringsCorrectness(gameNum)) {

                    playButton.applyStyle(new AnimatedButton.AnimatedButtonStyle(buttonEnabled, Palette.forestGreen, 0f, FontCache.getInstance().getGreenButtonFont(), 280f, FontSize.FONT_GAME_BUTTON_GREEN));
                    try {
                        new FadeSequence(allChords.get(gameNum).getChord(), soundCache).scheduleFadeIn();
                    } catch (IllegalArgumentException ignored) {
                        ignored.printStackTrace();
                    }

                    // Only a correct answer raises score, which is the result passed to
                    // onFinishedPress.
                    score++;
                    mainGame.getVideoAds().prepareServices();
                } else {
                    playButton.applyStyle(new AnimatedButton.AnimatedButtonStyle(buttonPressed, Palette.charcoal, 0f, FontCache.getInstance().getGrayButtonFont(), 280f, FontSize.FONT_GAME_BUTTON_GRAY));
                    MusicPlayer.getInstance().playSoundAt(SoundManager.getInstance().getWrongAnswerSound(), 1.0f);
                    mainGame.getVideoAds().refreshServices();
                }
                // gameNum moves ahead before saving, so a resumed attempt continues at the next
                // unanswered chord with the updated score.
                gameNum++;
                super.saveAttempt(true, currentWord, currentLevel, gameNum, allChords, score, hardMode);
                setChord(allChords.get(gameNum).getChord());

                // Blocks presses until setChord's timer sets canInteract again.
                canInteract = false;

            } else if (gameNum == allChords.size() - 1) {

                if (checkStringsCorrectness(gameNum)) {

                    playButton.applyStyle(new AnimatedButton.AnimatedButtonStyle(buttonEnabled, Palette.forestGreen, 0f, FontCache.getInstance().getGreenButtonFont(), 280f, FontSize.FONT_GAME_BUTTON_GREEN));
                    try {
                        new FadeSequence(allChords.get(gameNum).getChord(), soundCache).scheduleFadeIn();
                    } catch (IllegalArgumentException ignored) {
                        ignored.printStackTrace();
                    }

                    score++;
                    mainGame.getVideoAds().prepareServices();
                } else {
                    playButton.applyStyle(new AnimatedButton.AnimatedButtonStyle(buttonPressed, Palette.charcoal, 0f, FontCache.getInstance().getGrayButtonFont(), 280f, FontSize.FONT_GAME_BUTTON_GRAY));
                    MusicPlayer.getInstance().playSoundAt(SoundManager.getInstance().getWrongAnswerSound(), 1.0f);
                    mainGame.getVideoAds().refreshServices();
                }

                // After this, gameNum equals the list size, so the play button listener ignores
                // every further press.
                gameNum++;

                onFinishedPress(score);

                canInteract = false;
            }
        }
    }

    // Finds the first string the hand indicator starts on and how many strings it moves across.
    private List<Vector2> computeHandPos() {
        List<Vector2> points = new ArrayList<>();

        // Guards against an index beyond the list, for example when the list is empty.
        if (chordList.size() > index) {
            int init = 0;
            int[] chord = chordList.get(index).getChord().getFrets();
            boolean first = true;
            for (int i = 0; i < 6; i++) {
                if ((chord[i] >= 0) && first) {
                    if(!GameContext.getInstance().getPlayerData().isLeftHanded()) {
                        this.i = i;
                        points.add(fretboard.getFretTop(3, i));
                    } else {
                        this.i = 6 - i - 1;
                        points.add(fretboard.getFretTop(3, this.i));
                    }
                    first = false;
                } else if(chord[i] >= 0) {
                    if(!GameContext.getInstance().getPlayerData().isLeftHanded()) {
                        init = i + 1;
                        repeat = init - this.i;
                        points.add(fretboard.getFretTop(3, i));
                    } else {
                        repeat = this.i - (6 - i) + 2;
                        points.add(fretboard.getFretTop(3, (6 - i) - 1));
                    }
                }
            }
        }

        return points;
    }

    /**
     * Walkthrough label layout measured from the vertical centre. The dark band shares
     * chordName2's y so it sits behind the labels.
     */
    private void layoutLabels() {

        instruction.setWidth(screenSize.x);
        instruction.setPosition(0, screenSize.y / 2 + -410 + -10);

        chordName2.setWidth(screenSize.x);
        chordName2.setPosition(0, screenSize.y / 2 + -410 + -60);

        dialogImage.setWidth(screenSize.x);
        dialogImage.setPosition(0, screenSize.y / 2 + -410 + -60);
    }

    /**
     * Places actors for the current screenSize, called after startPlay and on every resize. In
     * play, the controls bundle and the labels are placed. In the walkthrough, the navigation
     * buttons go 545 units below the centre, skip goes 545 above (minus -545), and the hand goes
     * back to the first string of the current chord.
     */
    private void layoutScreen() {

        tableContainer.setPosition(screenSize.x / 2, screenSize.y / 2 + 70);

        if (freePlay) {

            controls.updatePosition(screenSize);

            instruction.setWidth(screenSize.x);
            instruction.setPosition(0, screenSize.y / 2 + -410 + -20);

            dialogImage.setWidth(screenSize.x);
            dialogImage.setPosition(0, screenSize.y / 2 + -410 + -60);

            chordName2.setWidth(screenSize.x);
            chordName2.setPosition(0, screenSize.y / 2 + -410 + -70);
        } else {

            playWorld.setPosition(screenSize.x / 2 + 200, screenSize.y / 2 + -545);
            next.setPosition(screenSize.x / 2 + 200, screenSize.y / 2 + -545);
            previous.setPosition(screenSize.x / 2 - 200, screenSize.y / 2 + -545);
            skipButton.setPosition(screenSize.x / 2 + 200, screenSize.y / 2 - -545);

            layoutLabels();

            // Recomputing resets i and repeat as well as the hand's start point, because fret
            // positions shift when the screen size changes.
            touches2 = computeHandPos();
            if(touches2.size() > 0) {
                hand.setPosition(touches2.get(0).x, touches2.get(0).y);
            }

            sparkles.setOffset(screenSize.x / 2, screenSize.y / 2);

        }
    }

    private List<ChordQuestion> filterChords(List<ChordQuestion> allChords) {
        return LevelSession.shuffleChordsNoRepeat(allChords);
    }

    /**
     * Starts the scored phase on a cleared stage, keeping the existing fretboard. A resumed
     * attempt restores score, gameNum and chords. A new one starts at 0, opens the pause menu and
     * saves an initial attempt.
     */
    private void startPlay(boolean canPause) {
        stage.clear();

        freePlay = true;

        // Sparkles exist only if the walkthrough was built, and stage.clear has already taken them
        // off the stage.
        if (sparkles != null) {
            sparkles.disposeRenderer();
        }

        if (super.attempt != null) {
            score = (super.attempt.getScore());
            gameNum = (super.attempt.getGameNum());
            allChords = (super.attempt.getChordList());

        } else {
            gameNum = 0;
            score = 0;
        }

        playButton = new MenuButton(bundle.format("play"), playStyle, false, null);
        // The guard stops presses after the last question and during the transition animations.
        playButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent changeEvent, Actor actor) {
                if (gameNum < allChords.size() && canInteract) {
                    buttonListener();
                }
            }
        });
        // Play stays disabled until onChanged sees a checked string.
        setPlayEnabled(false);

        instruction = new Label(bundle.format("whatStrings"), labelStyle);
        instruction.setFontScale(FontSize.FONT_SMALL.getScale());
        instruction.setAlignment(Align.center);

        chordName2 = new Label(withLocalizedSuffix(allChords.get(gameNum).getChordName()) + "" +
                "[]?", largeTitle);
        chordName2.setFontScale(FontSize.FONT_NORMAL.getScale());
        chordName2.setAlignment(Align.center);
        fretboard.setFingering(allChords.get(gameNum).getChord());
        fretboard.uncheckButtons();

        dialogImage.setHeight(instruction.getHeight() + 30);

        //Choose background
        selectBackground(hardMode, currentWord);

        initGameplay(stage);

        stage.addActor(tableContainer);

        stage.addActor(dialogImage);
        stage.addActor(instruction);
        stage.addActor(chordName2);
        // Groups the play button into a control bundle placed 545 units below the centre.
        controls = new ActorBundle(playButton, screenSize, 0f, -545f);

        controls.addToStage(stage);

        layoutScreen();

        canInteract = true;

        //If there's no saveData running it means that the attempt just started
        if (super.attempt == null) {
            openPauseMenu(canPause);

            super.saveAttempt(true, currentWord, currentLevel, 0, allChords, score, hardMode);
        }  else if (!controlsReady) {
            controlsReady = true;
            showControls();
        }
    }

    @Override
    public void onTimeTrialEnd() {
        onFinishedPress(score);
    }

    @Override
    public InputProcessor getExtraInputProcessor() {
        return stageListener;
    }

    @Override
    public boolean isHudVisible() {
        return super.isHudVisible();
    }

    /**
     * controls exists only after startPlay, hence the null check.
     */
    @Override
    public void clearGameplay() {
        if(controls != null) {
            controls.setAllVisible(false);
        }
        fretboard.hideFretboard();
        hintOverlay.hide();
    }

    /**
     * Resets to a new attempt with an empty fretboard. The rebuild is posted to the rendering
     * thread, so uponShow and layoutScreen run on the next frame.
     */
    @Override
    public void onRestart() {

        if (hintOverlay != null) {
            hintOverlay.hide();
        }
        fretboard.showFretboard();
        fretboard.reset();

        super.attempt = null;

        //Executa a tarefa em thread OpenGL futuramente, assim recarregando o jogo
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                // A newly filtered chord list feeds uponShow, so the walkthrough or play starts
                // over with a new shuffle.
                uponShow(allChords, (MainGame.getInstance().filterChords(allChords, GameType.SELECT_STRINGS)));
                layoutScreen();
            }
        });
    }

    @Override
    public void dispose() {
        super.dispose();

        // Clearing this makes a later show() build the screen again.
        initialized = false;

        // The asset manager owns the atlas, so only the reference is dropped here.
        if (atlas != null) {
            atlas = null;
        }
    }

    @Override
    public void onPauseEntered() {
        fretboard.enableInteraction();
    }

    @Override
    public void setHudVisible(boolean visible) {
        super.setHudVisible(visible);
    }

    /**
     * Enables the play button while any string is checked. The check always runs, but the button
     * is changed only in play mode.
     */
    @Override
    public void onChanged() {
        boolean hasSelected = false;

        for (Button b : fretboard.getStringButtons()) {
            if (b.isChecked()) {
                hasSelected = true;
                break;
            }
        }

        if (freePlay) {
            setPlayEnabled(hasSelected);
        }
    }

    @Override
    public void onPauseMenuShown() {
        fretboard.showFretboard();
        if(controls != null) {
            controls.setAllVisible(true);
        }
    }

    /**
     * The stage acts and draws first, then the superclass renders.
     */
    @Override
    public void render(float delta) {

        if (stage != null) {
            stage.act(delta);
            stage.draw();
        }
        super.render(delta);
    }

    @Override
    public void resize(int width, int height) {
        // The viewport is updated with camera centring, and screenSize is taken from the new world
        // size so all later layout uses it.
        super.resize(width, height);

        stage.getViewport().update(width, height, true);
        screenSize = new Vector2(stage.getViewport().getWorldWidth(), stage.getViewport().getWorldHeight());

        // overlayMenu and hintOverlay are created in uponShow, so this expects show() to have run
        // before any resize.
        overlayMenu.onResize(screenSize);
        hintOverlay.resize(screenSize);

        layoutScreen();
    }

    @Override
    public void show() {
        super.show();
        // Builds the screen only on the first show after construction or dispose, then logs the
        // level start under a key that depends on hard mode and starts the entry animation.
        if(!initialized) {
            uponShow(allChords, chordList);

            if (hardMode) {
                mainGame.getAnalyticsTracker().logPurchase("hard-game4-select", "Word-" + currentWord + "-level", String.valueOf(currentLevel));
            } else {
                mainGame.getAnalyticsTracker().logPurchase("game4-select", "Word-" + currentWord + "-level", String.valueOf(currentLevel));
            }

            animate(AnimationPhase.ENTER_ANIMATION);
        }

    }

    /**
     * Always reports true, whatever state the screen is in.
     */
    @Override
    public boolean isAnimating() {
        return true;
    }



}
