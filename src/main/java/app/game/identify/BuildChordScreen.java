/*
 * Runs the build-chord level in two phases on one stage. A practice phase steps through
 * practiceChords with the arrow buttons or horizontal flings. In it, a hand indicator animates
 * each fingering onto a locked GuitarDiagram and then plays the chord. The skip button, or the
 * balloon dialog opened by play-world, calls setupPlayView, which clears the stage for the test
 * phase. There the player presses frets, onChanged enables play once any fret is held, and
 * onPlayPressed grades the shape against chords[gameNum], saves the attempt, and either slides in
 * the next chord or calls finishLevel. canInteract and canSwipe gate input while slides and timer
 * tasks run, and show builds everything once per load through initializeScreen.
 */
package app.game.identify;

import br.com.fennenex.apalhetaperdida.GameScreen;
import br.com.fennenex.apalhetaperdida.MainGame;
import br.com.fennenex.apalhetaperdida.Backend.ActorBundle;
import br.com.fennenex.apalhetaperdida.Backend.Chord;
import br.com.fennenex.apalhetaperdida.Backend.FontCache;
import br.com.fennenex.apalhetaperdida.Backend.GameSession;
import br.com.fennenex.apalhetaperdida.Backend.GameContext;
import br.com.fennenex.apalhetaperdida.Backend.LevelSession;
import br.com.fennenex.apalhetaperdida.Backend.Palette;
import br.com.fennenex.apalhetaperdida.Backend.SoundCache;
import br.com.fennenex.apalhetaperdida.Backend.SoundManager;
import br.com.fennenex.apalhetaperdida.Backend.MusicPlayer;
import br.com.fennenex.apalhetaperdida.Enums.AdUnit;
import br.com.fennenex.apalhetaperdida.Enums.AnimationPhase;
import br.com.fennenex.apalhetaperdida.Enums.FontSize;
import br.com.fennenex.apalhetaperdida.Enums.GameMode;
import br.com.fennenex.apalhetaperdida.Enums.GameType;
import br.com.fennenex.apalhetaperdida.Enums.Reward;

import app.button.AnimatedButton.AnimatedButtonStyle;
import app.button.MenuButton;
import app.core.FadeSequence;
import app.core.LevelCompletedScreen;
import app.drawable.ButtonDrawables;
import app.drawable.ColorBackground;
import app.hud.GuitarDiagram;
import app.hud.SpinningTriangles;
import app.config.ChordQuestion;
import dialogs.BalloonDialog;
import dialogs.GameOverScreen;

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
import com.badlogic.gdx.scenes.scene2d.actions.ParallelAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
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
 * Implements GuitarDiagram.ChangeCallback so the diagram calls onChanged after the player edits
 * it. Most view fields below are created by initializeScreen and setupPlayView rather than by the
 * constructor, so they are null until show has run.
 */
public class BuildChordScreen extends GameScreen implements GuitarDiagram.ChangeCallback {
    private ButtonDrawables selectedButtonStyle;
    private ButtonDrawables skipButtonStyle;
    /**
     * Gate for the arrow, play-world and play handlers. A slide or grading sets it false, and the
     * animation step or timer task that ends that transition sets it true again, so presses made
     * mid-animation are dropped.
     */
    private boolean canInteract;
    private List<ChordQuestion> chords;
    private List<ChordQuestion> practiceChords;
    private AnimatedButtonStyle playButtonStyle;
    private AnimatedButtonStyle playDisabledStyle;
    private AnimatedButtonStyle skipButtonStyle2;
    private MenuButton playButton;
    private MenuButton skipButton;
    private Label titleLabel;
    private Label chordNameLabel;
    private Container<GuitarDiagram> fretboardContainer;
    private Image balloonImage;
    /**
     * True once the test view is active, or when the level has no practice phase. layoutElements
     * picks its branch from this flag, and the fling handler ignores swipes while it is set.
     */
    private boolean noChordsMode;
    private ActorBundle chordHint;
    GuitarDiagram fretboard;
    private MenuButton prevButton;
    private MenuButton nextButton;
    private MenuButton playWorldButton;
    /**
     * Lets setupPlayView show the controls only on the first entry of a resumed attempt; it is
     * cleared just before showControls.
     */
    private boolean showTutorial;
    private Vector2 screenSize;
    private int tokenIndex;
    /**
     * Fret targets for the hand indicator as (fret, string) pairs, with the string already
     * mirrored for left-handed players. The runnables built in playChordAnimation read this list
     * when they fire, so whatever list is in place at that moment is the one used.
     */
    private List<Vector2> chordPositions;
    private List<Vector2> fingerPositions;
    private Vector2 lastTarget;
    /**
     * Index into practiceChords during practice; gameNum plays the same role for chords in the
     * test phase.
     */
    private int chordIndex;
    private boolean canSwipe;
    private ActorGestureListener swipeListener;
    private SoundCache chordRecorder;
    /**
     * Denominator for finishLevel's accuracy. It is taken once from the size of the constructor's
     * chords list.
     */
    private int chordCount;
    private Stage stage;
    private TextureAtlas pauseAtlas;
    private ButtonDrawables grayButtonStyle;

    private I18NBundle bundle;
    private Label.LabelStyle labelStyle;
    private Label.LabelStyle chordLabelStyle;
    private String balloonText;
    private String balloonButtonText;
    private NinePatchDrawable backDrawable;
    private NinePatchDrawable buttonDrawable;
    Container<Image> handIndicator;
    private int wordNumber;
    private int gameNum;
    private int level;
    private int score;
    private MainGame game2;
    private boolean hardMode;

    private InputProcessor inputProcessor;

    private AssetManager assets;
    private boolean isLoaded;
    /**
     * Fret string given to new Chord to blank the diagram before the first test question and
     * between questions.
     */
    private String NONE = "X X X X X X";
    private float panelWidth;
    private SpinningTriangles highlightEffect;

    public BuildChordScreen(GameMode gameMode, List<ChordQuestion> chords, List<ChordQuestion> practiceChords, float panelWidth, int level, int wordNumber, boolean hardMode, GameSession game) {
        // In hard mode the value passed to GameScreen shrinks by two per test chord, e.g. 60 with
        // 10 chords becomes 40. The panelWidth field below stores the same value, and
        // initializeScreen hands it to LevelSession.
        super(gameMode, hardMode ? panelWidth - chords.size() * 2 : panelWidth);
        canInteract = true;
        noChordsMode = false;
        showTutorial = true;
        canSwipe = true;
        stage = this.getStage2();

        this.attempt = game;
        game2 = MainGame.getInstance();
        assets = game2.getAssets();
        this.chords = chords;
        this.practiceChords = practiceChords;
        chordCount = chords.size();
        chordRecorder = SoundCache.getInstance();
        // For this field, a resumed GameSession's own hard-mode flag takes precedence over the
        // parameter.
        this.hardMode = game != null ? game.isHardMode() : hardMode;
        this.panelWidth = hardMode ? panelWidth - chords.size() * 2 : panelWidth;
        this.level = level;
        this.wordNumber = wordNumber;

        // Asks the SoundCache singleton for each practice chord's sound before any demo plays it;
        // the returned values are not kept.
        for (ChordQuestion chord : practiceChords) {
            chordRecorder.getChordSound(chord.getChord());
        }

        // Views are built lazily: show calls initializeScreen while this is false, and dispose
        // resets it.
        isLoaded = false;
    }

    /**
     * Lists the frets the indicator presses one by one after a barre: every string with a positive
     * fret other than the fret getMinFret reports. For left-handed players string i becomes 5 - i.
     * E.g. frets {-1,3,5,5,4,3} with min 3 give (5,2),(5,3),(4,4), or (5,3),(5,2),(4,1) when
     * left-handed.
     */
    private List<Vector2> getFingerTargets() {
        int[] f = practiceChords.get(chordIndex).getChord().getFrets();

        List<Vector2> v = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            if (f[i] > 0 && f[i] != fretboard.getMinFret()) {
                if(!GameContext.getInstance().getPlayerData().isLeftHanded())
                    v.add(new Vector2(f[i], i));
                else
                    v.add(new Vector2(f[i], 6 - i - 1));
            }
        }
        return v;

    }

    /**
     * When the timed trial expires, the level is judged on the score so far. Unanswered questions
     * count as wrong because chordCount stays the full size.
     */
    @Override
    public void onTimeTrialEnd() {
        finishLevel(score);
    }

    /**
     * Steps back one practice chord. It is ignored at index 0 or while another transition holds
     * canInteract false. All three navigation buttons are disabled until animateChordChange
     * re-enables the right ones.
     */
    private void moveToPreviousChord() {
        if (chordIndex > 0 && canInteract) {
            prevButton.animatePress();
            chordIndex--;

            nextButton.setDisabled(true);
            playWorldButton.setDisabled(true);
            prevButton.setDisabled(true);

            canInteract = false;

            animateSlide(false);
        }
    }

    @Override
    public InputProcessor getExtraInputProcessor() {
        return inputProcessor;
    }

    /**
     * Pins the full-width labels and their backing strip to fixed offsets below screen centre:
     * title 430 under, strip 470 under, chord name 480 under.
     */
    private void layoutLabels() {
        titleLabel.setWidth(screenSize.x);
        titleLabel.setPosition(0, screenSize.y / 2 + -410 + -20);
        chordNameLabel.setWidth(screenSize.x);
        chordNameLabel.setPosition(0, screenSize.y / 2 + -410 + -70);
        balloonImage.setWidth(screenSize.x);
        balloonImage.setPosition(0, screenSize.y / 2 + -410 + -60);
    }

    /**
     * Repositions everything for the current screenSize; it is called from resize and after a
     * restart. The diagram container sits 70 above centre in both phases.
     */
    private void layoutElements() {
        fretboardContainer.setPosition(screenSize.x / 2, screenSize.y / 2 + 70);


        if (noChordsMode) {
            chordHint.updatePosition(screenSize);
            titleLabel.setWidth(screenSize.x);
            titleLabel.setPosition(0, screenSize.y / 2 + -410 + -20);
            balloonImage.setWidth(screenSize.x);
            balloonImage.setPosition(0, screenSize.y / 2 + -410 + -60);
            chordNameLabel.setWidth(screenSize.x);
            chordNameLabel.setPosition(0, screenSize.y / 2 + -410 + -70);
        } else {
            // Play-world and next share one spot, 200 right of centre and 545 below it; only one
            // of them is visible at a time. skipButton goes 545 above centre.
            playWorldButton.setPosition(screenSize.x / 2 + 200, screenSize.y / 2 + -545);
            nextButton.setPosition(screenSize.x / 2 + 200, screenSize.y / 2 + -545);
            prevButton.setPosition(screenSize.x / 2 - 200, screenSize.y / 2 + -545);
            skipButton.setPosition(screenSize.x / 2 + 200, screenSize.y / 2 - -545);

            layoutLabels();

            // Parks the hand indicator on the current practice chord's first fretted string. A
            // null result means no string is fretted, and the indicator keeps its position.
            Vector2 vi = getFirstFretPosition();
            if (vi != null) {
                handIndicator.setPosition(vi.x, vi.y);
            }

            highlightEffect.setOffset(screenSize.x / 2, screenSize.y / 2);
        }
    }

    /**
     * Delegates to LevelSession.shuffleChordsNoRepeat; the list it returns becomes the test
     * question order.
     */
    private List<ChordQuestion> filterChords(List<ChordQuestion> chords) {

        return LevelSession.shuffleChordsNoRepeat(chords);
    }

    /**
     * Switches to the test phase by clearing and rebuilding the stage. The diagram's cells are
     * scaled to zero and play-on-build is set. Progress is taken from attempt when one exists, so
     * a resumed session continues at its saved gameNum, score and chord list; otherwise both
     * counters start at zero.
     */
    private void setupPlayView(boolean showPauseMenu) {
        // The spinning effect exists only if the practice view was built, so it is still null when
        // the level goes straight to this view.
        if(highlightEffect != null) {
            highlightEffect.disposeRenderer();
        }
        stage.clear();
        noChordsMode = true;

        fretboard.setCellScale(0);

        if (attempt != null) {
            score = attempt.getScore();
            gameNum = attempt.getGameNum();
            this.chords = attempt.getChordList();
        } else {
            gameNum = 0;
            score = 0;
        }

        fretboard.setPlayOnBuild(true);

        playButton = new MenuButton(bundle.format("play"), playButtonStyle, false, null);

        playButton.addListener(new ChangeListener() {
            public void changed(ChangeEvent event, Actor actor) {
                // The size check drops presses after the last question has been graded, when
                // gameNum equals chords.size().
                if (gameNum < chords.size() && canInteract) {
                    onPlayPressed();
                }
            }
        });


        titleLabel = new Label(bundle.format("buildChord"), labelStyle);
        titleLabel.setFontScale(FontSize.FONT_SMALL.getScale());
        titleLabel.setAlignment(Align.center);

        // Names the first unanswered test chord, e.g. chords.get(3) for an attempt resumed at
        // gameNum 3.
        chordNameLabel = new Label(withLocalizedSuffix(chords.get(gameNum).getChord().getName()), chordLabelStyle);
        chordNameLabel.setFontScale(FontSize.FONT_NORMAL.getScale());
        chordNameLabel.setAlignment(Align.center);

        balloonImage.setHeight(133);

        // Starts with an empty diagram and a greyed play button, so nothing can be submitted until
        // onChanged sees a pressed fret.
        fretboard.setFingering(new Chord(NONE, null));
        setPlayEnabled(false);

        selectBackground(hardMode,wordNumber);
        initGameplay(stage);
        stage.addActor(fretboardContainer);
        stage.addActor(balloonImage);
        stage.addActor(titleLabel);
        stage.addActor(chordNameLabel);

        chordHint = new ActorBundle(playButton, screenSize, 0, -545);
        chordHint.addToStage(stage);

        layoutElements();

        canInteract = true;

        // A fresh run saves an attempt at question 0 right away, after calling openPauseMenu with
        // the caller's flag (true from the balloon dialog, false from skip). A resumed run shows
        // the controls on its first entry only.
        if (attempt == null) {
            openPauseMenu(showPauseMenu);

            super.saveAttempt(true, wordNumber, level, 0, chords, score, hardMode);
        } else if (showTutorial) {
            showTutorial = false;
            showControls();
        }
    }

    /**
     * Moves to the next test question. The name label updates at once, and the play button and
     * diagram slide off to the left. After 0.5 s the diagram is blanked, play is greyed, and both
     * jump to twice the screen width and slide back to centre. canInteract returns to true when
     * that timer task runs, not when the slide ends.
     */
    private void advanceToChord(final Chord chord) {
        chordNameLabel.setText(withLocalizedSuffix(chord.getName()));
        playButton.addAction(Actions.sequence(
                Actions.delay(0.1f),
                Actions.moveTo(-screenSize.x, playButton.getY(), 0.2f)
        ));

        fretboardContainer.addAction(Actions.sequence(
                Actions.delay(0.2f),
                Actions.moveTo(-screenSize.x, fretboardContainer.getY(), 0.2f)
        ));

        Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
                fretboardContainer.addAction(Actions.sequence(
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                fretboardContainer.getActor().setFingering(new Chord(NONE, null));

                                setPlayEnabled(false);
                            }
                        }),
                        Actions.moveTo(screenSize.x * 2, fretboardContainer.getY()),
                        Actions.moveTo(screenSize.x / 2, fretboardContainer.getY(), 0.2f)
                ));
                playButton.addAction(Actions.sequence(
                        Actions.delay(0.1f),
                        Actions.moveTo(screenSize.x * 2, playButton.getY()),
                        Actions.moveTo(screenSize.x / 2, playButton.getY(), 0.2f)
                ));
                canInteract = true;
            }
        }, 0.5f);
    }

    private void animateChordChange(final Chord chord, boolean forward) {
        // Slide targets in screen widths: going forward, the diagram leaves to -1 (left) and
        // re-enters from 2 (right); going back, the sides swap.
        final int xBefore = forward ? -1 : 2;
        final int xAfter = forward ? 2 : -1;

        // Cancels the running demo and restores scale 1, since cutting a press short can leave a
        // partial scaleBy applied.
        handIndicator.clearActions();
        handIndicator.setScale(1f);
        handIndicator.addAction(Actions.fadeOut(0.1f));

        fretboardContainer.addAction(Actions.sequence(
                Actions.delay(0.1f),
                Actions.moveTo(xBefore * screenSize.x, fretboardContainer.getY(), 0.1f),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        // The selection is cleared only once the diagram is off screen, so the old
                        // chord stays visible while it slides out.
                        fretboard.clearSelection();
                        fretboard.uncheckButtons();
                    }
                })
        ));

        titleLabel.addAction(Actions.fadeOut(0.1f));
        chordNameLabel.addAction(Actions.fadeOut(0.1f));

        // Fires 0.3 s later, after the 0.1 s label fades and the diagram's 0.1 s delay plus 0.1 s
        // exit have finished.
        Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
                titleLabel.setText(bundle.format("chordIs"));
                titleLabel.addAction(Actions.fadeIn(0.1f));
                chordNameLabel.setText(withLocalizedSuffix(chord.getName()));
                chordNameLabel.addAction(Actions.fadeIn(0.1f));

                layoutLabels();

                fretboardContainer.addAction(Actions.sequence(
                        Actions.delay(0.1f),
                        Actions.moveTo(xAfter * screenSize.x, fretboardContainer.getY()),
                        Actions.moveTo(screenSize.x / 2, fretboardContainer.getY(), 0.2f)
                        ,
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                // The new chord is drawn only after the diagram is back at centre,
                                // and then the demo replays it. canSwipe and canInteract reopen
                                // here, ending the transition started by moveToNextChord or
                                // moveToPreviousChord.
                                fretboard.setFingering(chord);
                                playChordAnimation(3.0f);

                                canSwipe = true;
                                canInteract = true;
                            }
                        })
                ));

                // Recomputed for the new chordIndex before the sequence above reaches
                // playChordAnimation, which reads this list.
                chordPositions = getChordFretPositions();


                // Button swap at the ends of the list, e.g. with 3 practice chords. Reaching index
                // 2 shrinks next away and grows play-world in its place. Going back to index 1
                // reverses that, and any other index just re-shows next. Play-world is enabled
                // only after its grow-in finishes.
                if (chordIndex == practiceChords.size() - 1) {
                    nextButton.setDisabled(true);

                    nextButton.addAction(Actions.sequence(
                            Actions.parallel(
                                    Actions.scaleTo(0.0f, 0.0f, 0.2f),
                                    Actions.fadeOut(0.2f)
                            ),
                            Actions.run(new Runnable() {
                                @Override
                                public void run() {
                                    nextButton.setVisible(false);
                                    playWorldButton.addAction(Actions.sequence(
                                            Actions.scaleTo(0.0f, 0.0f),
                                            Actions.run(new Runnable() {
                                                @Override
                                                public void run() {
                                                    playWorldButton.setVisible(true);
                                                }
                                            }),
                                            Actions.parallel(
                                                    Actions.scaleTo(1.0f, 1.0f, 0.2f),
                                                    Actions.fadeIn(0.2f)
                                            ),
                                            Actions.run(new Runnable() {
                                                @Override
                                                public void run() {
                                                    playWorldButton.setDisabled(false);
                                                }
                                            })
                                    ));
                                }
                            })
                    ));
                } else if (chordIndex == practiceChords.size() - 2 && !forward) {
                    playWorldButton.setDisabled(true);
                    playWorldButton.addAction(Actions.sequence(
                            Actions.parallel(
                                    Actions.scaleTo(0.0f, 0.0f, 0.2f),
                                    Actions.fadeOut(0.2f)
                            ),
                            Actions.run(new Runnable() {
                                @Override
                                public void run() {
                                    playWorldButton.setVisible(false);
                                    nextButton.setDisabled(false);
                                    nextButton.setVisible(true);
                                    nextButton.addAction(Actions.sequence(
                                            Actions.parallel(
                                                    Actions.scaleTo(1.0f, 1.0f, 0.2f),
                                                    Actions.fadeIn(0.2f)
                                            )
                                    ));
                                }
                            })
                    ));
                } else {
                    nextButton.setDisabled(false);
                    nextButton.setVisible(true);
                    nextButton.addAction(Actions.sequence(
                            Actions.parallel(
                                    Actions.scaleTo(1.0f, 1.0f, 0.2f),
                                    Actions.fadeIn(0.2f)
                            )
                    ));
                }
                // The previous arrow shrinks away at index 0 and otherwise grows back after a 0.2
                // s delay. It starts at scale 0 from initializeScreen, so its first appearance
                // also grows in.
                if (chordIndex == 0) {
                    prevButton.setDisabled(true);
                    prevButton.addAction(Actions.sequence(
                            Actions.parallel(
                                    Actions.scaleTo(0.0f, 0.0f, 0.2f),
                                    Actions.fadeOut(0.2f)
                            ),
                            Actions.run(new Runnable() {
                                @Override
                                public void run() {
                                    prevButton.setVisible(false);
                                }
                            })
                    ));

                } else {
                    prevButton.setDisabled(false);
                    prevButton.setVisible(true);
                    prevButton.addAction(Actions.sequence(
                            Actions.delay(0.2f),
                            Actions.parallel(
                                    Actions.scaleTo(1.0f, 1.0f, 0.2f),
                                    Actions.fadeIn(0.2f)
                            )
                    ));
                }
            }
        }, 0.3f);
    }

    /**
     * Keeps the play button's disabled flag and its look in step: orange style when enabled, grey
     * style when not.
     */
    private void setPlayEnabled(boolean enabled) {
        playButton.setDisabled(!enabled);
        if (enabled) {
            playButton.applyStyle(playButtonStyle);
        } else {
            playButton.applyStyle(playDisabledStyle);
        }
    }

    @Override
    public boolean isAnimating() {
        return true;
    }

    /**
     * The pass mark is 80% correct in hard mode and 50% otherwise, computed in float. E.g. 7 of 10
     * is 0.7, which passes normally but fails in hard mode. A pass waits 1 s, logs the ratio,
     * plays the exit animation and opens LevelCompletedScreen. A fail shows the game-over dialog
     * and reopens input.
     */
    private void finishLevel(final int correct) {
        // Marks time as over first, so onPlayPressed ignores further presses while the result is
        // shown.
        setTimeOver(true);
        boolean success = false;

        if (hardMode) {
            // With chordCount 0 and correct 0 the ratio is NaN, and both comparisons fail.
            if ((float) correct / chordCount >= 0.8f) {
                success = true;
            }
        } else {
            if ((float) correct / chordCount >= 0.5f) {
                success = true;
            }
        }


        if (success) {


            Timer.schedule(new Timer.Task() {
                @Override
                public void run() {
                    // Reports the accuracy of this level (from 0 to 1).
                    game2.getAnalyticsTracker().logAdEvent("game3-build", "Word-" + wordNumber + "-level",
                            String.valueOf(level), (float) correct / chordCount, 1);

                    animate(AnimationPhase.EXIT_ANIMATION);
                    game2.switchScreen(new LevelCompletedScreen(gameplay.getElapsedTotal(), correct, chordCount,
                            toChords(practiceChords), GameType.BUILD_CHORD, hardMode));
                }
            }, 1.0f);
        } else {
            // The dialog's listener, set up in initializeScreen, offers revive, restart and quit
            // from here.
            hintOverlay.show();
            canInteract = true;
        }
    }


    /**
     * Returns the stage-space centre of the lowest-indexed string with a positive fret in the
     * current practice chord, mirrored for left-handed players. Returns null when chordIndex is
     * past the list or no string is fretted.
     */
    private Vector2 getFirstFretPosition() {
        if (practiceChords.size() > chordIndex) {
            int[] f = practiceChords.get(chordIndex).getChord().getFrets();
            for (int i = 0; i < 6; i++) {
                if (f[i] > 0) {
                    if(!GameContext.getInstance().getPlayerData().isLeftHanded())
                        return fretboard.getFretCenterStage(f[i], i);
                    else
                        return fretboard.getFretCenterStage(f[i], 6 - i - 1);
                }
            }
        }
        return null;
    }

    /**
     * Builds the whole screen for one run and decides the phase once. It uses the practice phase
     * when practice chords exist and no saved attempt is running; otherwise it hands straight to
     * setupPlayView. The pieces both phases use (atlases, diagram, dialogs, button styles) are
     * created first.
     */
    private void initializeScreen(List<ChordQuestion> chords, List<ChordQuestion> practiceChords) {
        stage.clear();

        isLoaded = true;

        pauseAtlas = assets.get("images/pauseScreen_textures.atlas", TextureAtlas.class);

        screenSize = new Vector2(stage.getViewport().getWorldWidth(),
                stage.getViewport().getWorldHeight());


        game2.refreshInstructorAssets(null);

        // this.chords receives the shuffled question order, while the LevelSession call below
        // receives the unshuffled parameter list.
        this.chords = filterChords(chords);
        this.practiceChords = practiceChords;

        chordPositions = new ArrayList<>();
        lastTarget = new Vector2();

        LevelSession.getInstance().startLevel(GameType.BUILD_CHORD, chords, practiceChords,
                panelWidth, level, wordNumber, hardMode);

        chordIndex = 0;
        // A running saved attempt skips practice entirely, so a resumed game lands back in the
        // test view.
        if (practiceChords != null && practiceChords.size() > 0 && !isAttemptRunning(attempt)) {
            setHudVisible(true);
            noChordsMode = false;
        } else {
            setHudVisible(false);
            noChordsMode = true;
        }

        selectBackground(hardMode,wordNumber);

        TextureAtlas guitarAtlas = assets.get(GameContext.getInstance().
                getInstructorSelected().getInstructor().getAsset(), TextureAtlas.class);


        TextureRegion tableRight = new TextureRegion(guitarAtlas.findRegion("diagram_table"));
        TextureRegion whiteCircle = new TextureRegion(guitarAtlas.findRegion("finger_token"));
        TextureRegion strDontPlay = new TextureRegion(pauseAtlas.findRegion("token_string_dont_play"));
        TextureRegion strPlay = new TextureRegion(pauseAtlas.findRegion("token_string_play"));
        TextureRegion strStrongest = new TextureRegion(pauseAtlas.findRegion("token_string_strongest"));


        NinePatchDrawable drawableWhiteButton = new NinePatchDrawable(guitarAtlas.createPatch("finger"));
        // The diagram's table and finger art come from the selected instructor's atlas and its
        // string markers from the pause atlas. Registering this screen as the change callback lets
        // onChanged track pressed frets.
        fretboard = new GuitarDiagram(GameType.BUILD_CHORD, tableRight, whiteCircle, strDontPlay,
                strPlay, strStrongest, drawableWhiteButton, stage, 0f);

        fretboard.fadeIn(0.3f);
        fretboard.setChangeCallback(this);

        fretboardContainer = new Container<GuitarDiagram>(fretboard);


        // Game-over dialog shown when a level is failed. Revive and restart both clear attempt
        // before acting; revive then requests a rewarded video, and restart runs restartAction.
        hintOverlay = game2.createFullscreenDialog(stage, new GameOverScreen.ResultListener() {

            @Override
            public void revive() {
                attempt = null;
                MainGame.getInstance().getAnalyticsTracker().logEvent("lose", "rewardedVideo", "rewardedVideo", null);
                game2.showRewardVideo(AdUnit.REWARDED_VIDEO_DEFAULT, Reward.REWARD_RETRY);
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

        bundle = game2.getLocaleBundle();
        labelStyle = new Label.LabelStyle(FontCache.getInstance().getLuckFont(), Color.WHITE);
        BitmapFont gameFont = FontCache.getInstance().getLuckFont();
        // Turns on colour markup for the font used in chordLabelStyle.
        gameFont.getData().markupEnabled = true;
        chordLabelStyle = new Label.LabelStyle(gameFont, Color.WHITE);
        balloonImage = new Image(new ColorBackground(Palette.smokeBlack));
        balloonImage.setWidth(MainGame.getBaseWidth());
        balloonText = bundle.format("balloonTextGameThree");
        balloonButtonText = bundle.format("balloonButtonText");
        // The balloon opened by play-world. Closing it starts the test view with the pause-menu
        // flag set.
        overlayMenu = new BalloonDialog(pauseAtlas, stage, false, balloonText, balloonButtonText, new BalloonDialog.CloseListener() {
            @Override
            public void onClosed() {
                setupPlayView(true);
            }
        });

        backDrawable = new NinePatchDrawable(pauseAtlas.createPatch("ui_back_button_full"));
        buttonDrawable = new NinePatchDrawable(pauseAtlas.createPatch("ui_button_full"));


        selectedButtonStyle = new ButtonDrawables(backDrawable.tint(Palette.burntOrange),
                buttonDrawable.tint(Palette.orange));

        skipButtonStyle = new ButtonDrawables(backDrawable.tint(Palette.woodBrown),
                buttonDrawable.tint(Palette.sand));

        grayButtonStyle = new ButtonDrawables(backDrawable.tint(Palette.greyBeige),
                buttonDrawable.tint(Palette.paleCream));


        skipButtonStyle2 = new AnimatedButtonStyle(skipButtonStyle, Palette.woodBrown,
                6f, FontCache.getInstance().getLuckFont(), FontSize.FONT_GAME_BUTTON);
        playButtonStyle = new AnimatedButtonStyle(selectedButtonStyle, Palette.burntOrange,
                6f, FontCache.getInstance().getLuckFont(), 280f, FontSize.FONT_GAME_BUTTON);
        playDisabledStyle = new AnimatedButtonStyle(grayButtonStyle, Palette.greyBeige,
                0f, FontCache.getInstance().getButtonFont(), 280f, FontSize.FONT_GAME_BUTTON);
        AnimatedButtonStyle smallPlayButtonStyle = new AnimatedButtonStyle(selectedButtonStyle, Palette.burntOrange,
                6f, FontCache.getInstance().getLuckFont(), 160f, FontSize.FONT_GAME_BUTTON);
        smallPlayButtonStyle.setPrefHeight(112);

        AnimatedButtonStyle playWorldButtonStyle = new AnimatedButtonStyle(selectedButtonStyle, Palette.burntOrange,
                6f, FontCache.getInstance().getLuckFont(), FontSize.FONT_GAME_BUTTON);
        playWorldButtonStyle.setPrefHeight(112);

        playButton = new MenuButton(bundle.format("play"), playButtonStyle, false, null);
        skipButton = new MenuButton(bundle.format("skip"), skipButtonStyle2, false, SoundManager.getInstance().getButtonSound());

        // Stays false while demos set fingerings during practice; setupPlayView sets it true.
        fretboard.setPlayOnBuild(false);

        if (isHudVisible()) {
            // Horizontal flings faster than 1000 in either direction step through practice chords:
            // negative velocity (leftward) goes to the next chord, positive to the previous. Only
            // button 0 counts, and canSwipe blocks flings during a slide.
            swipeListener = new ActorGestureListener() {
                @Override
                public void fling(InputEvent event, float velocityX, float velocityY, int button) {
                    super.fling(event, velocityX, velocityY, button);

                    if (button == 0 && canSwipe && !noChordsMode) {
                        if (velocityX < -1000) {
                            moveToNextChord();
                        } else if (velocityX > 1000) {
                            moveToPreviousChord();
                        }
                    }
                }
            };
            // Registered as a capture listener on the stage, so flings are seen wherever they
            // start, including over the diagram and the buttons.
            stage.addCaptureListener(swipeListener);

            playWorldButton = new MenuButton(bundle.format("playWorld"), playWorldButtonStyle, false, null);
            playWorldButton.setTransform(true);
            playWorldButton.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    // Leaving practice freezes navigation and stops the demo, then opens the
                    // balloon, whose close listener starts the test view. The diagram becomes
                    // touchable for the test phase.
                    if (canInteract) {
                        nextButton.setDisabled(true);
                        playWorldButton.setDisabled(true);
                        prevButton.setDisabled(true);

                        handIndicator.clearActions();
                        canInteract = false;
                        overlayMenu.show();

                        fretboard.setTouchable(Touchable.enabled);
                    }
                }
            });
            nextButton = new MenuButton(new Image(pauseAtlas.findRegion("arrow_right")), smallPlayButtonStyle, false, null);
            nextButton.setTransform(true);
            nextButton.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    moveToNextChord();
                }
            });
            // With a single practice chord there is nothing to step to, so play-world is the only
            // forward button from the start.
            if (practiceChords.size() > 1) {
                playWorldButton.setDisabled(true);
                playWorldButton.setVisible(false);
            } else {
                nextButton.setDisabled(true);
                nextButton.setVisible(false);
            }
            prevButton = new MenuButton(new Image(pauseAtlas.findRegion("arrow_left")), smallPlayButtonStyle, false, null);

            prevButton.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    moveToPreviousChord();
                }
            });

            prevButton.setTransform(true);
            prevButton.setVisible(false);
            prevButton.addAction(Actions.scaleTo(0, 0));

            handIndicator = new Container<>(new Image(pauseAtlas.findRegion("hand_indicator")));
            handIndicator.setSize(138, 162);
            handIndicator.setTransform(true);

            highlightEffect = new SpinningTriangles(MainGame.getBaseWidth() / 2,
                    MainGame.getBaseHeight() / 2, Palette.faintCream);

            // First demo: the indicator is hidden, and after 0.1 s the first practice chord is
            // drawn and animated.
            handIndicator.addAction(Actions.sequence(
                    Actions.fadeOut(0f),
                    Actions.delay(0.1f),
                    Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            fretboard.setFingering(practiceChords.get(0).getChord());
                            chordPositions = getChordFretPositions();
                            playChordAnimation(1.5f);
                        }
                    })
            ));

            // Skipping practice freezes navigation, stops the demo, and starts the test view
            // without the pause menu.
            skipButton.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    playWorldButton.setDisabled(true);
                    nextButton.setDisabled(true);
                    prevButton.setDisabled(true);
                    handIndicator.clearActions();
                    setupPlayView(false);

                    fretboard.setTouchable(Touchable.enabled);
                }
            });

            skipButton.setVisible(false);
            // The skip button appears only after 3 s, fading in over 0.3 s.
            skipButton.addAction(Actions.sequence(
                    Actions.delay(3f),
                    Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            skipButton.addAction(Actions.sequence(
                                    Actions.fadeOut(0f),
                                    Actions.delay(0.1f),
                                    Actions.fadeIn(0.3f)
                            ));

                            skipButton.setVisible(true);
                        }
                    })
            ));

            titleLabel = new Label(bundle.format("chordIs"), labelStyle);
            titleLabel.setFontScale(FontSize.FONT_SMALL.getScale());
            titleLabel.setAlignment(Align.center);

            chordNameLabel = new Label(withLocalizedSuffix(practiceChords.get(0).getChord().getName()), chordLabelStyle);
            chordNameLabel.setFontScale(FontSize.FONT_NORMAL.getScale());
            chordNameLabel.setAlignment(Align.center);

            balloonImage.setHeight(133);

            stage.addActor(highlightEffect);
            stage.addActor(prevButton);
            stage.addActor(playWorldButton);
            stage.addActor(nextButton);
            stage.addActor(fretboardContainer);
            stage.addActor(balloonImage);
            stage.addActor(titleLabel);
            stage.addActor(chordNameLabel);
            stage.addActor(handIndicator);
            stage.addActor(skipButton);


            layoutLabels();

            // During practice the diagram only displays demos; input stays off until play-world or
            // skip enables it.
            fretboard.setTouchable(Touchable.disabled);
            fretboard.setCellScale(1.0f);

        } else {
            fretboard.setFingering(new Chord(NONE, null));
            setupPlayView(true);
        }
    }

    /**
     * Compares the player's frets with the test chord string by string. A positive target fret
     * must match exactly, and a target of 0 or -1 accepts any non-positive player value; other
     * target values are not checked. E.g. target {-1,3,2,0,1,0} accepts {0,3,2,0,1,0} but rejects
     * it once the first string holds fret 1.
     */
    private boolean isChordCorrect(int chordIndex) {
        int[] imposed = chords.get(chordIndex).getChord().getFrets();
        int[] playerFrets = fretboard.getFrets();

        for (int i = 0; i < 6; i++) {
            if ((imposed[i] > 0 && imposed[i] != playerFrets[i]) ||
                    ((imposed[i] == 0 || imposed[i] == -1) && playerFrets[i] > 0)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Builds one action chain for the hand indicator that walks over the current practice chord.
     * The chain is a SequenceAction typed as its parent ParallelAction, so each step runs after
     * the previous one. A barre chord first gets a barre press and a StrumAnimation, then only the
     * remaining fingers; other chords visit every fretted string. The chain ends by playing the
     * chord and fading the indicator out.
     */
    private void playChordAnimation(float duration) {
        ParallelAction parallelAction = new SequenceAction();

        if (fretboard.isBarre()) {
            fingerPositions = getFingerTargets();
            // Barre start: the getMinFret fret on string 5, or on string 0 for left-handed
            // players. StrumStep counts strings down from this y value.
            final Vector2 barre = new Vector2(fretboard.getMinFret(), GameContext.getInstance().getPlayerData().isLeftHanded() ? 0 : 5);
            // Read from the first fretted position before chordPositions is swapped for the finger
            // list below; StrumAnimation moves the hand to this string.
            final int StrumStartIndex = (int) chordPositions.get(0).y;
            parallelAction.addAction(Actions.sequence(
                    Actions.fadeOut(0.0f),
                    Actions.parallel(Actions.delay(0.3f), Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            tokenIndex = 0;
                            final Vector2 vi = fretboard.getFretCenterStage((int) barre.x, (int) barre.y);
                            handIndicator.setPosition(vi.x, vi.y);
                        }

                    }))
            ));

            // After the fade-in and press, the strum runs, and the chain waits 1.8 s before
            // gliding to the first finger.
            parallelAction.addAction(Actions.sequence(
                    Actions.fadeIn(0.3f),
                    Actions.sequence(
                            Actions.scaleBy(-0.1f, -0.1f, 0.3f, Interpolation.smoother),
                            Actions.delay(0.075f),
                            Actions.run(new StrumAnimation(this, barre, StrumStartIndex)),
                            Actions.delay(1.8000001f)
                    )
            ));

            parallelAction.addAction(Actions.sequence(
                    Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            lastTarget = fretboard.getFretCenterStage((int) fingerPositions.get(0).x, (int) fingerPositions.get(0).y);
                            handIndicator.addAction(Actions.moveTo(lastTarget.x, lastTarget.y, 0.6f, Interpolation.fade));
                        }
                    }),
                    Actions.delay(0.3f)
            ));

            // Swapped at build time, so the per-finger loop below and the runnables it creates use
            // only the non-barre frets.
            chordPositions = getFingerTargets();
        } else {
            parallelAction.addAction(Actions.sequence(
                    Actions.fadeOut(0.0f),
                    Actions.parallel(Actions.delay(0.3f), Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            Vector2 vi = fretboard.getFretCenterStage((int) chordPositions.get(0).x, (int) chordPositions.get(0).y);
                            handIndicator.setPosition(vi.x, vi.y);
                        }

                    }))
            ));

        }

        // For each finger: fade in, press down (scale -0.1), check the fret on the diagram, then
        // bounce (+0.2, -0.1), which leaves the net scale unchanged; then glide to the next
        // finger.
        for (int i = 0, len = chordPositions.size(); i < len; i++) {
            final int j = i;

            parallelAction.addAction(Actions.sequence(
                    Actions.fadeIn(0.3f),
                    Actions.sequence(Actions.scaleBy(-0.1f, -0.1f, 0.3f, Interpolation.smoother), Actions.delay(0.075f)),
                    Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            fretboard.checkFret((int) chordPositions.get(j).x, (int) chordPositions.get(j).y);
                        }
                    }),
                    Actions.scaleBy(0.2f, 0.2f, 0.3f, Interpolation.smoother),
                    Actions.scaleBy(-0.1f, -0.1f, 0.3f, Interpolation.exp10)
            ));

            // Positions are sampled while the chain is being built, not when it runs.
            Vector2 vi = fretboard.getFretCenterStage((int) chordPositions.get(i).x, (int) chordPositions.get(i).y);


            if (i < chordPositions.size() - 1) {
                lastTarget = fretboard.getFretCenterStage((int) chordPositions.get(i + 1).x, (int) chordPositions.get(i + 1).y);
                float distance = vi.dst(lastTarget);

                // Glide time grows with distance at 0.003 s per stage unit, e.g. two frets 200
                // units apart take 0.6 s.
                parallelAction.addAction(Actions.moveTo(lastTarget.x, lastTarget.y,
                        (float) distance * 0.003f, Interpolation.fade));
            }

            parallelAction.addAction(Actions.delay(0.3f));

        }

        // Last step: the chord plays while the indicator fades out. An IllegalArgumentException
        // from FadeSequence is printed, and the demo still ends.
        parallelAction.addAction(Actions.parallel(Actions.run(new Runnable() {
            @Override
            public void run() {
                try {
                    new FadeSequence(practiceChords.get(chordIndex).getChord(), chordRecorder).scheduleFadeIn();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
        }), Actions.fadeOut(0.3f)));

        handIndicator.addAction(parallelAction);


        // Runs immediately, before any step above, so the diagram starts empty and the demo's
        // checkFret calls fill it in.
        fretboard.clearSelection();
        fretboard.uncheckButtons();

    }

    /**
     * Mirror of moveToPreviousChord. It is ignored at the last practice chord or while canInteract
     * is false.
     */
    private void moveToNextChord() {
        if (chordIndex < practiceChords.size() - 1 && canInteract) {
            nextButton.animatePress();
            chordIndex++;

            nextButton.setDisabled(true);
            playWorldButton.setDisabled(true);
            prevButton.setDisabled(true);

            canInteract = false;

            animateSlide(true);
        }
    }

    /**
     * canSwipe stays closed for the whole slide and is reopened by the final runnable in
     * animateChordChange.
     */
    private void animateSlide(boolean forward) {
        canSwipe = false;

        animateChordChange(practiceChords.get(chordIndex).getChord(), forward);
    }

    /**
     * Grades the current test question unless time is over. A match turns play green, plays the
     * chord, adds to score and calls prepareServices. A miss turns play grey, plays the
     * wrong-answer sound and calls refreshServices. The two branches grade the same way and differ
     * only in what follows.
     */
    private void onPlayPressed() {
        if (!isTimeOver()) {
            ButtonDrawables selectedButtonStyle = new ButtonDrawables(backDrawable.tint(Palette.forestGreen),
                    buttonDrawable.tint(Palette.limeGreen));

            ButtonDrawables grayButtonStyle = new ButtonDrawables(backDrawable.tint(Palette.charcoal),
                    buttonDrawable.tint(Palette.darkGray));

            if (gameNum < chords.size() - 1) {
                if (isChordCorrect(gameNum)) {
                    playButton.applyStyle(new AnimatedButtonStyle(selectedButtonStyle,
                            Palette.forestGreen, 0f,
                            FontCache.getInstance().getGreenButtonFont(), 280f,
                            FontSize.FONT_GAME_BUTTON_GREEN));

                    try {
                        new FadeSequence(chords.get(gameNum).getChord(), chordRecorder).scheduleFadeIn();
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }

                    score++;

                    game2.getVideoAds().prepareServices();
                } else {
                    playButton.applyStyle(new AnimatedButtonStyle(grayButtonStyle,
                            Palette.charcoal, 0f,
                            FontCache.getInstance().getGrayButtonFont(), 280f,
                            FontSize.FONT_GAME_BUTTON_GRAY));
                    MusicPlayer.getInstance().playSoundAt(SoundManager.getInstance().getWrongAnswerSound(), 1);
                    game2.getVideoAds().refreshServices();
                }

                // The pre-increment saves the index of the next question, e.g. after question 2 of
                // 5 the attempt resumes at 3, which is also the chord advanceToChord shows.
                saveAttempt(true, wordNumber, level, ++gameNum, chords, score, hardMode);

                advanceToChord(chords.get(gameNum).getChord());
                // Set after scheduling yet still effective, because the timer task in
                // advanceToChord that reopens input runs 0.5 s later.
                canInteract = false;

            } else if (gameNum == chords.size() - 1) {
                if (isChordCorrect(gameNum)) {
                    playButton.applyStyle(new AnimatedButtonStyle(selectedButtonStyle,
                            Palette.forestGreen, 0f,
                            FontCache.getInstance().getGreenButtonFont(), 280f,
                            FontSize.FONT_GAME_BUTTON_GREEN));


                    try {
                        new FadeSequence(chords.get(gameNum).getChord(), chordRecorder).scheduleFadeIn();
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                    score++;

                    game2.getVideoAds().prepareServices();
                } else {
                    playButton.applyStyle(new AnimatedButtonStyle(grayButtonStyle,
                            Palette.charcoal, 0f,
                            FontCache.getInstance().getGrayButtonFont(), 280f,
                            FontSize.FONT_GAME_BUTTON_GRAY));
                    MusicPlayer.getInstance().playSoundAt(SoundManager.getInstance().getWrongAnswerSound(), 1);
                    game2.getVideoAds().refreshServices();
                }

                // gameNum now equals chords.size(), which the play listener's guard uses to ignore
                // further presses.
                gameNum++;
                canInteract = false;

                finishLevel(score);
            }
        }

    }

    /**
     * Like getFingerTargets but keeps the barre frets: every string with a positive fret, as
     * (fret, string), mirrored for left-handed players.
     */
    private List<Vector2> getChordFretPositions() {
        int[] f = practiceChords.get(chordIndex).getChord().getFrets();

        List<Vector2> v = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            if (f[i] > 0) {
                if(!GameContext.getInstance().getPlayerData().isLeftHanded())
                    v.add(new Vector2(f[i], i));
                else
                    v.add(new Vector2(f[i], 6 - i - 1));

            }
        }
        return v;
    }


    /**
     * Hides the play-button group (when the test view has built it), the diagram and the game-over
     * dialog.
     */
    @Override
    public void clearGameplay() {


        if (chordHint != null) {
            chordHint.setAllVisible(false);
        }

        fretboard.hideFretboard();
        hintOverlay.hide();
    }

    /**
     * Resets the diagram and drops the saved attempt, so the rebuild is not treated as resuming.
     * The rebuild is posted to the app thread rather than run inside this call, and its practice
     * chords are re-derived through MainGame.filterChords.
     */
    @Override
    public void onRestart() {
        hintOverlay.hide();
        fretboard.showFretboard();
        fretboard.reset();
        this.attempt = null;
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                initializeScreen(chords, MainGame.getInstance().filterChords(chords, GameType.BUILD_CHORD));
                layoutElements();
            }
        });

    }

    /**
     * Clearing isLoaded makes a later show rebuild the screen.
     */
    @Override
    public void dispose() {
        super.dispose();

        isLoaded = false;

        if (pauseAtlas != null) {
            pauseAtlas = null;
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

    @Override
    public boolean isHudVisible() {
        return super.isHudVisible();
    }

    /**
     * Called by GuitarDiagram after each edit. Play becomes active as soon as any string holds a
     * positive fret; all strings at 0 or -1 keep it grey.
     */
    @Override
    public void onChanged() {
        int[] playerFrets = fretboard.getFrets();
        boolean anyFrets = false;
        for (int i = 0; i < 6; i++) {
            if (playerFrets[i] > 0) {
                anyFrets = true;
                break;
            }
        }
        setPlayEnabled(anyFrets);
    }

    @Override
    public void onPauseMenuShown() {
        fretboard.showFretboard();
        if (chordHint != null)
            chordHint.setAllVisible(true);
    }

    /**
     * This screen's stage is stepped and drawn first, then GameScreen's own render runs.
     */
    @Override
    public void render(float delta) {
        if (stage != null) {
            stage.act(delta);
            stage.draw();
        }

        super.render(delta);
    }

    /**
     * Updates the viewport with camera centring, then recomputes screenSize from the world size so
     * the dialogs and layoutElements use the new dimensions.
     */
    @Override
    public void resize(int width, int height) {
        super.resize(width, height);
        stage.getViewport().update(width, height, true);

        screenSize = new Vector2(stage.getViewport().getWorldWidth(),
                stage.getViewport().getWorldHeight());
        overlayMenu.onResize(screenSize);
        hintOverlay.resize(screenSize);
        layoutElements();
    }

    /**
     * Builds the screen only on the first show after construction or dispose. It logs the level
     * start through logPurchase under a hard or normal label, then plays the enter animation.
     */
    @Override
    public void show() {
        super.show();
        if (!isLoaded) {
            initializeScreen(chords, practiceChords);

            if (!hardMode) {
                game2.getAnalyticsTracker().logPurchase("game3-build", "Word-" + wordNumber + "-level", String.valueOf(level));
            } else {
                game2.getAnalyticsTracker().logPurchase("hard-game3-build", "Word-" + wordNumber + "-level", String.valueOf(level));
            }
            animate(AnimationPhase.ENTER_ANIMATION);
        }
    }
}
