/*
 * Runs a chord ear-training practice in two phases on one scene2d stage. The browse phase, built
 * by setUp, shows the learned chords one at a time on a card that plays them, with arrow buttons
 * and horizontal flings moving between them. The quiz phase, built by resetQuestions from the skip
 * or play-world button, plays a random chord and offers three names; handleAnswer scores the
 * answer and slideInQuestion animates the next question in. finishPractice ends the run on
 * time-trial end or when the survival count hits zero. Buttons, flings, card taps and answers all
 * share the inputEnabled gate, which each transition turns off and a delayed task turns back on.
 */
package app.velbeza;

import br.com.fennenex.apalhetaperdida.GameScreen;
import br.com.fennenex.apalhetaperdida.MainGame;
import br.com.fennenex.apalhetaperdida.Backend.ActorBundle;
import br.com.fennenex.apalhetaperdida.Backend.ChordManager;
import br.com.fennenex.apalhetaperdida.Backend.Chord;
import br.com.fennenex.apalhetaperdida.Backend.FontCache;
import br.com.fennenex.apalhetaperdida.Backend.GameContext;
import br.com.fennenex.apalhetaperdida.Backend.LearnedChord;
import br.com.fennenex.apalhetaperdida.Backend.MusicPlayer;
import br.com.fennenex.apalhetaperdida.Backend.Palette;
import br.com.fennenex.apalhetaperdida.Backend.SoundManager;
import br.com.fennenex.apalhetaperdida.Enums.AnimationPhase;
import br.com.fennenex.apalhetaperdida.Enums.FontSize;
import br.com.fennenex.apalhetaperdida.Enums.GameMode;
import br.com.fennenex.apalhetaperdida.Enums.GameType;
import app.button.AnimatedButton;
import app.button.MenuButton;
import app.core.PracticeCompletedScreen;
import app.drawable.AnimatedIcon;
import app.drawable.ButtonDrawables;
import app.drawable.ColorBackground;
import app.hud.SongBox;
import app.hud.SpinningTriangles;
import app.config.ChordQuestion;
import dialogs.BalloonDialog;
import dialogs.MuteAlertDialog;

import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.Timer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Shows learned chords for listening and then quizzes the player on them by ear, handing off to
 * PracticeCompletedScreen or a failure dialog when the run ends.
 */
public class ListenVelbeZaScreen extends GameScreen {

    /**
     * Set by setUp and cleared by dispose, so show() rebuilds the screen only on first display or
     * after disposal.
     */
    private boolean initialized;
    private Stage screenStage;
    private InputProcessor inputProcessor;

    private I18NBundle bundle;
    private MainGame game;
    private AssetManager assets;
    private TextureAtlas atlas;

    private Vector2 screenSize;

    /**
     * Built once in the constructor from the learned chords whose shape is learned. The browse
     * phase needs at least one entry, and quiz questions need at least three.
     */
    private List<Chord> chords;
    /**
     * Position of the chord on the card in the browse phase, from 0 to chords.size() - 1. The two
     * navigation methods bound it, and slideToChord reads it to choose which arrow or play-world
     * button to show.
     */
    private int chordIndex;
    private int correctCount;
    private int wrongCount;
    /**
     * Chooses between the answerLayout positioning and the fixed arrow positions in layoutWidgets,
     * and blocks flings while true. setUp resets it to false.
     */
    private boolean narrowLayout;
    /**
     * Shared gate for card taps, navigation, play-world and answer buttons. Every transition
     * clears it and a delayed task or animation end sets it again.
     */
    private boolean inputEnabled;
    /**
     * Gates only the fling navigation. moveChordCard clears it and the card's arrival in
     * slideToChord restores it.
     */
    private boolean swipeEnabled;
    private boolean introShown;

    private Label instructionLabel;
    private String failureMessage;
    private String okText;

    private ActorBundle answerLayout;
    private MenuButton skipButton;
    private MenuButton playWorldButton;
    private MenuButton nextButton;
    private MenuButton previousButton;
    private MenuButton answerButtonA;
    private MenuButton answerButtonB;
    private MenuButton answerButtonC;

    private NinePatchDrawable backButtonDrawable;
    private NinePatchDrawable buttonDrawable;

    private AnimatedButton.AnimatedButtonStyle arrowStyle;
    private AnimatedButton.AnimatedButtonStyle answerStyle;
    private AnimatedButton.AnimatedButtonStyle skipButtonStyle;
    private ButtonDrawables skipDrawable;

    /**
     * The question on screen. Answer buttons read their text from its answer list at click time,
     * so they stay correct after slideInQuestion swaps texts.
     */
    private ChordQuestion currentQuestion;
    /**
     * Chord behind the current question. pickNextQuestion excludes it from the next draw so the
     * same chord is not asked twice in a row.
     */
    private Chord currentChord;

    private Image backgroundImage;
    private Label.LabelStyle labelStyle;

    private MuteAlertDialog muteAlertDialog;
    /**
     * Set by onRestart so the next resetQuestions plays the chord at once instead of after the 1.3
     * s intro delay; resetQuestions clears it again.
     */
    private boolean retry;
    /**
     * While true, updateStage slides the training icon in and out over 1.6 s using animTime as the
     * clock.
     */
    private boolean celebrating;
    private float animTime;
    /**
     * Result of recording the practice session at the tenth correct answer, passed on to the
     * completion screen.
     */
    private boolean unlockFlag;

    private SongBox chordCard;
    private AnimatedIcon trainingIcon;
    private Container<Image> iconContainer;
    private SpinningTriangles sparkle;

    public ListenVelbeZaScreen(GameMode mode) {
        // Passes 60 to the superclass for TIME_TRIAL and 8 for every other mode.
        super(mode, mode == GameMode.TIME_TRIAL ? 60.0f : 8.0f);

        this.narrowLayout = false;
        this.inputEnabled = true;
        this.swipeEnabled = true;
        this.introShown = false;
        this.retry = false;
        this.celebrating = false;
        this.animTime = 0.0f;
        this.unlockFlag = false;
        this.screenStage = super.getStage2();

        this.game = MainGame.getInstance();
        this.assets = this.game.getAssets();
        this.bundle = this.game.getLocaleBundle();
        this.chords = new ArrayList();

        // Keeps only chords whose shape is learned, in list order. That order is the browse order
        // and the pool for quiz questions.
        for (LearnedChord learnedChord : GameContext.getInstance().getLearnedChordList().getChordList()) {
            if (learnedChord.isLearnedShape()) {
                this.chords.add(learnedChord.getChord());
            }
        }

        // Swallows touches from every pointer except the first one
        InputAdapter singleTouchInput = new InputAdapter() {
            @Override
            public boolean touchDown(int screenX, int screenY, int pointer, int button) {
                return pointer > 0 || super.touchDown(screenX, screenY, pointer, button);
            }

            @Override
            public boolean touchUp(int screenX, int screenY, int pointer, int button) {
                return pointer > 0 || super.touchUp(screenX, screenY, pointer, button);
            }
        };
        // InputMultiplexer stops at the first processor that returns true, so the adapter must
        // come before the stage. Touches from pointer 0 fall through to the stage because
        // InputAdapter returns false, and any later finger is consumed before the stage sees it.
        this.inputProcessor = new InputMultiplexer(new InputProcessor[]{singleTouchInput, this.screenStage});
    }

    /**
     * Animates from one answered question to the next. The old buttons leave to the left with
     * staggered 0.1, 0.2 and 0.3 s delays and 0.2 s moves, so button C is gone at about 0.5 s. The
     * card also leaves, and gameplay.unlock() runs once it is off screen.
     */
    private void slideInQuestion(final ChordQuestion question) {
        this.answerButtonA.addAction(Actions.sequence(Actions.delay(0.1F), Actions.moveTo(-this.screenSize.x, this.answerButtonA.getY(), 0.2F)));
        this.answerButtonB.addAction(Actions.sequence(Actions.delay(0.2F), Actions.moveTo(-this.screenSize.x, this.answerButtonB.getY(), 0.2F)));
        this.answerButtonC.addAction(Actions.sequence(Actions.delay(0.3F), Actions.moveTo(-this.screenSize.x, this.answerButtonC.getY(), 0.2F), Actions.delay(0.2F)));
        this.chordCard.addAction(Actions.sequence(Actions.delay(0.2F), Actions.moveTo(-this.screenSize.x, this.chordCard.getY(), 0.2F), Actions.run(new Runnable() {
            @Override
            public void run() {
                ListenVelbeZaScreen.this.gameplay.unlock();
            }
        })));
        // Fires at 0.5 s, when all exits have ended. It restores the neutral answer style, which
        // undoes the green or gray from handleAnswer, and then brings each piece in from twice the
        // screen width.
        Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
                ListenVelbeZaScreen.this.answerButtonA.applyStyle(ListenVelbeZaScreen.this.answerStyle);
                ListenVelbeZaScreen.this.answerButtonB.applyStyle(ListenVelbeZaScreen.this.answerStyle);
                ListenVelbeZaScreen.this.answerButtonC.applyStyle(ListenVelbeZaScreen.this.answerStyle);
                // Jumps the card off the right edge with no duration, then slides it to the
                // horizontal centre in 0.2 s.
                ListenVelbeZaScreen.this.chordCard.addAction(Actions.sequence(
                        Actions.moveTo(ListenVelbeZaScreen.this.screenSize.x * 2.0F, ListenVelbeZaScreen.this.chordCard.getY()),
                        Actions.moveTo(ListenVelbeZaScreen.this.screenSize.x / 2.0F - ListenVelbeZaScreen.this.chordCard.getWidth() / 2.0F,
                                ListenVelbeZaScreen.this.chordCard.getY(), 0.2F)));

                // Changes the text while the button is still off screen left, before the jump to
                // the right edge. The player never sees the new text on the old position. Buttons
                // B and C below repeat this with answers 1 and 2 and longer delays.
                ListenVelbeZaScreen.this.answerButtonA.addAction(Actions.sequence(Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        ListenVelbeZaScreen.this.answerButtonA.setText((String) question.getPossibleAnswers().get(0));
                    }
                }), Actions.delay(0.1F), Actions.moveTo(ListenVelbeZaScreen.this.screenSize.x * 2.0F, ListenVelbeZaScreen.this.answerButtonA.getY()), Actions.moveTo(ListenVelbeZaScreen.this.screenSize.x / 2.0F, ListenVelbeZaScreen.this.answerButtonA.getY(), 0.2F)));

                ListenVelbeZaScreen.this.answerButtonB.addAction(Actions.sequence(Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        ListenVelbeZaScreen.this.answerButtonB.setText((String) question.getPossibleAnswers().get(1));
                    }
                }), Actions.delay(0.2F), Actions.moveTo(ListenVelbeZaScreen.this.screenSize.x * 2.0F, ListenVelbeZaScreen.this.answerButtonB.getY()), Actions.moveTo(ListenVelbeZaScreen.this.screenSize.x / 2.0F, ListenVelbeZaScreen.this.answerButtonB.getY(), 0.2F)));

                ListenVelbeZaScreen.this.answerButtonC.addAction(Actions.sequence(Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        ListenVelbeZaScreen.this.answerButtonC.setText((String) question.getPossibleAnswers().get(2));
                    }
                }), Actions.delay(0.3F), Actions.moveTo(ListenVelbeZaScreen.this.screenSize.x * 2.0F, ListenVelbeZaScreen.this.answerButtonC.getY()), Actions.moveTo(ListenVelbeZaScreen.this.screenSize.x / 2.0F, ListenVelbeZaScreen.this.answerButtonC.getY(), 0.2F)));
            }
        }, 0.5F);
    }

    /**
     * Moves the card to chords[chordIndex] after chordIndex has already changed. With forward true
     * the card exits to -1 × width and re-enters from 2 × width, so it travels right to left;
     * going back reverses both. It also updates the chord-name label and the next, play-world and
     * previous buttons to suit the new position.
     */
    private void slideToChord(final Chord chord, final boolean forward) {
        final int enterX = forward ? 2 : -1;
        int exitX = forward ? -1 : 2;
        // The exit ends after 0.2 s (0.1 delay plus 0.1 move), before the 0.3 s task below
        // replaces the label and brings the card back.
        this.chordCard.addAction(Actions.sequence(Actions.delay(0.1F), Actions.moveTo(exitX * this.screenSize.x, this.chordCard.getY(), 0.1F)));
        this.instructionLabel.addAction(Actions.fadeOut(0.1F));
        Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
                // The label is re-packed and then forced back to a 103-unit height and full width,
                // matching the values setUp gives it, so layoutInstructions places it in the same
                // spot.
                ListenVelbeZaScreen.this.instructionLabel.setText(ListenVelbeZaScreen.super.withLocalizedSuffix(chord.getName()));
                ListenVelbeZaScreen.this.instructionLabel.pack();
                ListenVelbeZaScreen.this.instructionLabel.setHeight(103.0F);
                ListenVelbeZaScreen.this.instructionLabel.setWidth(ListenVelbeZaScreen.this.screenSize.x);
                ListenVelbeZaScreen.this.layoutInstructions();
                ListenVelbeZaScreen.this.instructionLabel.addAction(Actions.fadeIn(0.1F));
                ListenVelbeZaScreen.this.chordCard.addAction(Actions.sequence(Actions.delay(0.1F),
                        Actions.moveTo(((float) enterX) * ListenVelbeZaScreen.this.screenSize.x, ListenVelbeZaScreen.this.chordCard.getY()),
                        Actions.moveTo(ListenVelbeZaScreen.this.screenSize.x / 2.0F - ListenVelbeZaScreen.this.chordCard.getWidth() / 2.0F,
                                ListenVelbeZaScreen.this.chordCard.getY(), 0.2F),
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                // chordIndex is read when the card arrives, not when the task was
                                // scheduled. The bounds check keeps play() from indexing past the
                                // list.
                                if (ListenVelbeZaScreen.this.chordIndex < ListenVelbeZaScreen.this.chords.size()) {
                                    ListenVelbeZaScreen.this.chordCard.play((Chord) ListenVelbeZaScreen.this.chords.get(ListenVelbeZaScreen.this.chordIndex));
                                }

                                // The only point in the browse phase where a navigation step
                                // reopens input and swipes, after the card has finished arriving.
                                ListenVelbeZaScreen.this.inputEnabled = true;
                                ListenVelbeZaScreen.this.swipeEnabled = true;
                            }
                        })));

                // On the last chord the next arrow shrinks away and the play-world button grows in
                // at the same spot; layoutWidgets gives both the same position. Example: 3 chords,
                // index 2, so next hides and play-world appears and is enabled after its 0.2 s
                // grow.
                if (ListenVelbeZaScreen.this.chordIndex == ListenVelbeZaScreen.this.chords.size() - 1) {
                    ListenVelbeZaScreen.this.nextButton.setDisabled(true);
                    ListenVelbeZaScreen.this.nextButton.addAction(Actions.sequence(Actions.parallel(Actions.scaleTo(0.0F, 0.0F, 0.2F),
                            Actions.fadeOut(0.2F)), Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            ListenVelbeZaScreen.this.nextButton.setVisible(false);
                            ListenVelbeZaScreen.this.playWorldButton.addAction(Actions.sequence(Actions.scaleTo(0.0F, 0.0F),
                                    Actions.run(new Runnable() {
                                        @Override
                                        public void run() {
                                            ListenVelbeZaScreen.this.playWorldButton.setVisible(true);
                                        }
                                    }), Actions.parallel(Actions.scaleTo(1.0F, 1.0F, 0.2F),
                                    Actions.fadeIn(0.2F)), Actions.run(new Runnable() {
                                        @Override
                                        public void run() {
                                            ListenVelbeZaScreen.this.playWorldButton.setDisabled(false);
                                        }
                                    })));
                        }
                    })));
                } else if (ListenVelbeZaScreen.this.chordIndex == ListenVelbeZaScreen.this.chords.size() - 2 && !forward) {
                    ListenVelbeZaScreen.this.playWorldButton.setDisabled(true);
                    ListenVelbeZaScreen.this.playWorldButton.addAction(Actions.sequence(Actions.parallel(Actions.scaleTo(0.0F, 0.0F, 0.2F),
                            Actions.fadeOut(0.2F)), Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            ListenVelbeZaScreen.this.playWorldButton.setVisible(false);
                            ListenVelbeZaScreen.this.nextButton.setDisabled(false);
                            ListenVelbeZaScreen.this.nextButton.setVisible(true);
                            ListenVelbeZaScreen.this.nextButton.addAction(Actions.sequence(Actions.parallel(Actions.scaleTo(1.0F, 1.0F, 0.2F),
                                    Actions.fadeIn(0.2F))));
                        }
                    })));
                } else {
                    ListenVelbeZaScreen.this.nextButton.setDisabled(false);
                    ListenVelbeZaScreen.this.nextButton.setVisible(true);
                    ListenVelbeZaScreen.this.nextButton.addAction(Actions.sequence(Actions.parallel(Actions.scaleTo(1.0F, 1.0F, 0.2F),
                            Actions.fadeIn(0.2F))));
                }

                // At index 0 the previous arrow shrinks and hides. Elsewhere it reappears after a
                // 0.2 s delay with a 0.2 s grow and fade.
                if (ListenVelbeZaScreen.this.chordIndex == 0) {
                    ListenVelbeZaScreen.this.previousButton.setDisabled(true);
                    ListenVelbeZaScreen.this.previousButton.addAction(Actions.sequence(Actions.parallel(Actions.scaleTo(0.0F, 0.0F, 0.2F),
                            Actions.fadeOut(0.2F)), Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            ListenVelbeZaScreen.this.previousButton.setVisible(false);
                        }
                    })));
                } else {
                    ListenVelbeZaScreen.this.previousButton.setDisabled(false);
                    ListenVelbeZaScreen.this.previousButton.setVisible(true);
                    ListenVelbeZaScreen.this.previousButton.addAction(Actions.sequence(Actions.delay(0.2F),
                            Actions.parallel(Actions.scaleTo(1.0F, 1.0F, 0.2F),
                                    Actions.fadeIn(0.2F))));
                }

            }
        }, 0.3F);
    }

    /**
     * Marks time over first, so handleAnswer ignores further taps during the 1 s wait. At 10 or
     * more correct answers it moves to the completion screen with elapsed time, counts, mode and
     * unlock flag. Otherwise it shows the failure dialog that setUp built. The parameter shadows
     * the field of the same name.
     */
    private void finishPractice(final int correctCount) {
        super.setTimeOver(true);
        Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
                if (correctCount >= 10) {
                    ListenVelbeZaScreen.this.animate(AnimationPhase.EXIT_ANIMATION);
                    ListenVelbeZaScreen.this.game.switchScreen(new PracticeCompletedScreen(ListenVelbeZaScreen.this.gameplay.getElapsedTotal(), correctCount, ListenVelbeZaScreen.this.wrongCount, ListenVelbeZaScreen.this.mode2, ListenVelbeZaScreen.this.unlockFlag));
                } else {
                    ListenVelbeZaScreen.this.overlayMenu.show();
                }

            }
        }, 1.0F);
    }

    /**
     * Position of the right name in the shuffled answer list, 0 to 2, matching buttons A to C. It
     * is -1 if the name is missing.
     */
    private int correctAnswerIndex() {
        return this.currentQuestion.getPossibleAnswers().indexOf(this.currentQuestion.getChordName());
    }

    /**
     * Draws the answer from all chords except the previous answer, then two distractors without
     * replacement from all chords except the new answer. The index is floor(random × size) with
     * random in [0, 1): with 5 chords and random 0.73, 3.65 gives 3. At least three chords are
     * needed; with two, the second distractor draw removes from an empty list and throws
     * IndexOutOfBoundsException.
     */
    private ChordQuestion pickNextQuestion() {
        List<Chord> poolWithoutCurrent = new ArrayList(this.chords);
        if (this.currentChord != null) {
            poolWithoutCurrent.remove(this.currentChord);
        }
        this.currentChord = (Chord) poolWithoutCurrent.get((int) Math.floor((double) (MathUtils.random() * (float) poolWithoutCurrent.size())));
        ArrayList<String> names = new ArrayList();
        names.add(this.currentChord.getName());
        List<Chord> remainingPool = new ArrayList(this.chords);
        if (this.currentChord != null) {
            remainingPool.remove(this.currentChord);
        }
        names.add(((Chord) remainingPool.remove((int) Math.floor((double) (MathUtils.random() * (float) remainingPool.size())))).getName());
        names.add(((Chord) remainingPool.remove((int) Math.floor((double) (MathUtils.random() * (float) remainingPool.size())))).getName());
        // Shuffling puts the right name in a random button slot; correctAnswerIndex finds it
        // again.
        Collections.shuffle(names);
        return new ChordQuestion(this.currentChord.getName(), names, this.currentChord.getFrets());
    }

    /**
     * Builds the screen from scratch, clearing the stage first so a restart does not stack actors.
     * When the HUD reports visible it builds the browse phase; otherwise it goes straight to the
     * quiz. AssetManager.get throws if the pause-screen atlas or the instructor atlas is not
     * loaded yet.
     */
    private void setUp() {
        this.screenStage.clear();
        this.initialized = true;
        this.atlas = (TextureAtlas) this.assets.get("images/pauseScreen_textures.atlas", TextureAtlas.class);
        this.screenSize = new Vector2(this.screenStage.getViewport().getWorldWidth(), this.screenStage.getViewport().getWorldHeight());
        this.game.refreshInstructorAssets(null);
        this.chordIndex = 0;
        this.setHudVisible(true);
        this.narrowLayout = false;
        this.chordCard = new SongBox((TextureAtlas) this.assets.get(GameContext.getInstance().getInstructorSelected().getInstructor().getAsset(), TextureAtlas.class), this.chords, null);
        // Tapping the card replays its chord, but only while input is open, so a tap during a
        // slide does not start playback early.
        this.chordCard.addListener(new ClickListener() {
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                super.touchUp(event, x, y, pointer, button);
                if (ListenVelbeZaScreen.this.inputEnabled) {
                    ListenVelbeZaScreen.this.chordCard.playCurrent();
                }

            }
        });
        this.failureMessage = this.bundle.format("instructor_practice_failure", new Object[]{10});
        this.okText = "OK";
        // Failure dialog shown by finishPractice below 10 correct answers and by the play-world
        // button. Closing it plays the exit animation and returns to the main menu.
        this.overlayMenu = new BalloonDialog(this.atlas, this.screenStage, true, this.failureMessage, "OK", new BalloonDialog.CloseListener() {
            @Override
            public void onClosed() {
                ListenVelbeZaScreen.this.animate(AnimationPhase.EXIT_ANIMATION);
                ListenVelbeZaScreen.this.game.showMainMenu(true, false);
            }
        });
        this.muteAlertDialog = new MuteAlertDialog(this.atlas, null, true, null, null);
        this.bundle = this.game.getLocaleBundle();
        this.labelStyle = new Label.LabelStyle(FontCache.getInstance().getLuckFont(), Color.WHITE);
        this.backgroundImage = new Image(new ColorBackground(Palette.smokeBlack));
        this.backgroundImage.setWidth(MainGame.getBaseWidth());
        this.backButtonDrawable = new NinePatchDrawable(this.atlas.createPatch("ui_back_button_full"));
        this.buttonDrawable = new NinePatchDrawable(this.atlas.createPatch("ui_button_full"));
        ButtonDrawables arrowButtonDrawables = new ButtonDrawables(this.backButtonDrawable.tint(Palette.burntOrange), this.buttonDrawable.tint(Palette.orange));
        this.answerStyle = new AnimatedButton.AnimatedButtonStyle(arrowButtonDrawables, Palette.burntOrange, 6.0F, FontCache.getInstance().getLuckFont(), 160.0F, FontSize.FONT_GAME_BUTTON);
        // Same values as answerStyle except for the 112-unit preferred height set next, which only
        // the arrow buttons use.
        this.arrowStyle = new AnimatedButton.AnimatedButtonStyle(arrowButtonDrawables, Palette.burntOrange, 6.0F, FontCache.getInstance().getLuckFont(), 160.0F, FontSize.FONT_GAME_BUTTON);
        this.arrowStyle.setPrefHeight(112.0F);
        ButtonDrawables previousButtonDrawables = new ButtonDrawables(this.backButtonDrawable.tint(Palette.plumShade), this.buttonDrawable.tint(Palette.darkGray));
        new AnimatedButton.AnimatedButtonStyle(previousButtonDrawables, Palette.plumShade, 6.0F, FontCache.getInstance().getGrayButtonFont(), 160.0F, FontSize.FONT_GAME_BUTTON_GRAY);
        this.skipDrawable = new ButtonDrawables(this.backButtonDrawable.tint(Palette.woodBrown), this.buttonDrawable.tint(Palette.sand));
        this.skipButtonStyle = new AnimatedButton.AnimatedButtonStyle(this.skipDrawable, Palette.woodBrown, 6.0F, FontCache.getInstance().getLuckFont(), FontSize.FONT_GAME_BUTTON);
        this.skipButton = new MenuButton(this.bundle.format("skip"), this.skipButtonStyle, false, SoundManager.getInstance().getButtonSound());
        if (this.isHudVisible()) {
            // Registered as a capture listener on the stage, so flings are seen even when they
            // start on a button or the card. A leftward fling faster than 1000 units per second
            // goes to the next chord and a rightward one goes back; slower flings and extra
            // pointers are ignored.
            this.screenStage.addCaptureListener(new ActorGestureListener() {
                @Override
                public void fling(InputEvent event, float velocityX, float velocityY, int pointer) {
                    super.fling(event, velocityX, velocityY, pointer);
                    if (pointer == 0 && ListenVelbeZaScreen.this.swipeEnabled && !ListenVelbeZaScreen.this.narrowLayout) {
                        if (velocityX < -1000.0F) {
                            ListenVelbeZaScreen.this.goToNextChord();
                        } else if (velocityX > 1000.0F) {
                            ListenVelbeZaScreen.this.goToPreviousChord();
                        }
                    }

                }
            });
            this.playWorldButton = new MenuButton(this.bundle.format("playWorld"), this.answerStyle, false, null);
            this.playWorldButton.setTransform(true);
            // Ends browsing: stops the card, locks the browse buttons, shows the overlay dialog
            // and builds the quiz through resetQuestions.
            this.playWorldButton.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    if (ListenVelbeZaScreen.this.inputEnabled) {
                        ListenVelbeZaScreen.this.chordCard.stopPlayback(true);
                        ListenVelbeZaScreen.this.nextButton.setDisabled(true);
                        ListenVelbeZaScreen.this.playWorldButton.setDisabled(true);
                        ListenVelbeZaScreen.this.previousButton.setDisabled(true);
                        ListenVelbeZaScreen.this.inputEnabled = false;
                        ListenVelbeZaScreen.this.overlayMenu.show();
                        ListenVelbeZaScreen.this.resetQuestions();
                    }

                }
            });
            this.nextButton = new MenuButton(new Image(this.atlas.findRegion("arrow_right")), this.arrowStyle, false, null);
            this.nextButton.setTransform(true);
            this.nextButton.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    ListenVelbeZaScreen.this.goToNextChord();
                }
            });
            // Next and play-world share one spot, so only one is shown. With a single chord the
            // play-world button is offered at once and the next arrow is hidden.
            if (this.chords.size() > 1) {
                this.playWorldButton.setDisabled(true);
                this.playWorldButton.setVisible(false);
            } else {
                this.nextButton.setDisabled(true);
                this.nextButton.setVisible(false);
            }

            this.previousButton = new MenuButton(new Image(this.atlas.findRegion("arrow_left")), this.arrowStyle, false, null);
            this.previousButton.setTransform(true);
            this.previousButton.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    ListenVelbeZaScreen.this.goToPreviousChord();
                }
            });
            // Scaled to zero so slideToChord's scaleTo(1) grow animation has something to grow
            // from the first time the arrow appears.
            this.previousButton.setVisible(false);
            this.previousButton.addAction(Actions.scaleTo(0.0F, 0.0F));
            this.skipButton.setVisible(false);
            // Keeps the skip button hidden for 0.1 s, then sets alpha to 0, makes it visible and
            // fades it in over 0.3 s after another 0.1 s.
            this.skipButton.addAction(Actions.sequence(Actions.delay(0.1F), Actions.run(new Runnable() {
                @Override
                public void run() {
                    ListenVelbeZaScreen.this.skipButton.addAction(Actions.sequence(Actions.fadeOut(0.0F), Actions.delay(0.1F),
                            Actions.fadeIn(0.3F)));
                    ListenVelbeZaScreen.this.skipButton.setVisible(true);
                }
            })));
            // Skip goes to the quiz without the overlay dialog that play-world shows. It disables
            // the browse controls the same way play-world does.
            this.skipButton.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    ListenVelbeZaScreen.this.chordCard.stopPlayback(true);
                    ListenVelbeZaScreen.this.playWorldButton.setDisabled(true);
                    ListenVelbeZaScreen.this.nextButton.setDisabled(true);
                    ListenVelbeZaScreen.this.previousButton.setDisabled(true);
                    ListenVelbeZaScreen.this.inputEnabled = false;
                    ListenVelbeZaScreen.this.resetQuestions();
                }
            });
            this.sparkle = new SpinningTriangles(MainGame.getBaseWidth() / 2, MainGame.getBaseHeight() / 2, Palette.brightYellow);
            // Reads chords.get(0), so the browse phase needs at least one learned chord.
            this.instructionLabel = new Label(super.withLocalizedSuffix(((Chord) this.chords.get(0)).getName()), this.labelStyle);
            this.instructionLabel.setFontScale(FontSize.FONT_NORMAL.getScale());
            this.instructionLabel.setAlignment(1);
            this.instructionLabel.setWrap(true);
            this.instructionLabel.pack();
            this.instructionLabel.setHeight(103.0F);
            this.instructionLabel.setWidth(this.screenSize.x);
            this.backgroundImage.setHeight(103.0F);
            // Stage order is draw order. The background strip goes after the card so the label
            // strip covers it, and the skip button is added last so it draws on top.
            this.screenStage.addActor(this.sparkle);
            this.screenStage.addActor(this.previousButton);
            this.screenStage.addActor(this.playWorldButton);
            this.screenStage.addActor(this.nextButton);
            this.screenStage.addActor(this.chordCard);
            this.screenStage.addActor(this.backgroundImage);
            this.screenStage.addActor(this.instructionLabel);
            this.screenStage.addActor(this.skipButton);
            this.layoutInstructions();
            this.chordCard.setCurrentSong((Chord) this.chords.get(0));
            // Input stays closed until the intro task plays the first chord 1.3 s later.
            this.inputEnabled = false;
            if (!this.introShown) {
                Timer.schedule(new Timer.Task() {
                    @Override
                    public void run() {
                        ListenVelbeZaScreen.this.chordCard.playCurrent();
                        ListenVelbeZaScreen.this.inputEnabled = true;
                        MusicPlayer.getInstance().updateDimmed();
                    }
                }, 1.3F);
            }

            if (this.game.isNetworkAvailable()) {
                this.setupMuteDialog();
            }
        } else {
            this.resetQuestions();
        }

        super.selectBackground(false, 0);
    }

    private void setupMuteDialog() {
        // hasParent guards against adding the dialog to the stage a second time.
        if (!this.muteAlertDialog.hasParent()) {
            this.screenStage.addActor(this.muteAlertDialog);
            this.muteAlertDialog.setFillParent(true);
            this.muteAlertDialog.setOrigin(this.screenStage.getWidth() / 2.0F, this.screenStage.getHeight() / 2.0F);
            this.muteAlertDialog.fadeIn(0.0F);
        }

    }

    /**
     * Index guard and input gate together reject presses and flings at the last chord or during a
     * transition. Example: 4 chords at index 2 moves to 3, and slideToChord then swaps the next
     * arrow for play-world.
     */
    private void goToNextChord() {
        if (this.chordIndex < this.chords.size() - 1 && this.inputEnabled) {
            this.nextButton.animatePress();
            ++this.chordIndex;
            this.nextButton.setDisabled(true);
            this.playWorldButton.setDisabled(true);
            this.previousButton.setDisabled(true);
            this.inputEnabled = false;
            this.moveChordCard(true);
        }

    }

    /**
     * Closes both gates and stops the current chord before the slide. slideToChord reopens them
     * when the card arrives.
     */
    private void moveChordCard(boolean forward) {
        this.swipeEnabled = false;
        this.inputEnabled = false;
        this.chordCard.stopPlayback(true);
        this.slideToChord((Chord) this.chords.get(this.chordIndex), forward);
    }

    /**
     * Scores one answer unless time is over. In either case it picks the next question, puts it on
     * the card, slides it in and plays it after 1 s, which also reopens input. In survival mode
     * each new question relocks and resets the gameplay timer, and every time stateIndex reaches a
     * multiple of 3 the duration shrinks.
     */
    private void handleAnswer(String answer, final MenuButton button) {
        if (!super.isTimeOver()) {
            this.inputEnabled = false;
            // Both status styles are built on each call and tint the same nine-patches the other
            // styles use.
            ButtonDrawables statusDrawables = new ButtonDrawables(this.backButtonDrawable.tint(Palette.forestGreen), this.buttonDrawable.tint(Palette.limeGreen));
            ButtonDrawables statusWrongDrawables = new ButtonDrawables(this.backButtonDrawable.tint(Palette.plumShade), this.buttonDrawable.tint(Palette.darkGray));
            if (this.isCorrectAnswer(answer)) {
                button.applyStyle(new AnimatedButton.AnimatedButtonStyle(statusDrawables, Palette.forestGreen, 0.0F, FontCache.getInstance().getGreenButtonFont(), 160.0F, FontSize.FONT_GAME_BUTTON_GREEN));
                MusicPlayer.getInstance().playSound(SoundManager.getInstance().getButtonSound());
                ++this.correctCount;
                this.game.getVideoAds().prepareServices();
                // Uses == so the celebration, session record and mode mark happen once per run, at
                // exactly the tenth correct answer.
                if (this.correctCount == 10) {
                    this.celebrating = true;
                    this.trainingIcon.playAnimation("check_pop", 1, true);
                    this.unlockFlag = ChordManager.getInstance().recordPracticeSession();
                    ChordManager.getInstance().markModePlayed(this.mode2, GameType.LISTEN_CHORD);
                }

                this.gameplay.setScore(this.correctCount);
                if (this.mode2 == GameMode.SURVIVAL) {
                    this.gameplay.lock();
                    this.gameplay.resetElapsed();
                }

                this.currentQuestion = this.pickNextQuestion();
                this.chordCard.stopPlayback(true);
                this.chordCard.setCurrentSong(this.currentQuestion.getChord());
                // stateIndex counts questions shown. resetQuestions starts it at 1, so the first
                // shrink comes at the question after two answers, when it reaches 3.
                ++this.stateIndex;
                this.slideInQuestion(this.currentQuestion);
                Timer.schedule(new Timer.Task() {
                    @Override
                    public void run() {
                        ListenVelbeZaScreen.this.chordCard.play(ListenVelbeZaScreen.this.currentQuestion.getChord());
                        ListenVelbeZaScreen.this.inputEnabled = true;
                    }
                }, 1.0F);
            } else {
                // A wrong answer gets the gray style; the right button is not highlighted here,
                // unlike onSurvivalEnd.
                button.applyStyle(new AnimatedButton.AnimatedButtonStyle(statusWrongDrawables, Palette.plumShade, 0.0F, FontCache.getInstance().getGrayButtonFont(), 160.0F, FontSize.FONT_GAME_BUTTON_GRAY));
                MusicPlayer.getInstance().playSound(SoundManager.getInstance().getWrongAnswerSound());
                ++this.wrongCount;
                this.game.getVideoAds().refreshServices();
                this.gameplay.setReward(this.wrongCount);
                // The & evaluates both operands, so getCount() is called in every mode, but only
                // survival mode with a zero count ends the run.
                if (this.mode2 == GameMode.SURVIVAL & this.gameplay.getCount() == 0) {
                    this.finishPractice(this.correctCount);
                } else {
                    if (this.mode2 == GameMode.SURVIVAL) {
                        this.gameplay.lock();
                        this.gameplay.resetElapsed();
                    }

                    // Time-trial runs skip the lock and reset, so the shared clock keeps running
                    // across questions.
                    this.currentQuestion = this.pickNextQuestion();
                    this.chordCard.stopPlayback(true);
                    this.chordCard.setCurrentSong(this.currentQuestion.getChord());
                    ++this.stateIndex;
                    this.slideInQuestion(this.currentQuestion);
                    Timer.schedule(new Timer.Task() {
                        @Override
                        public void run() {
                            ListenVelbeZaScreen.this.chordCard.play(ListenVelbeZaScreen.this.currentQuestion.getChord());
                            ListenVelbeZaScreen.this.inputEnabled = true;
                        }
                    }, 1.0F);
                }
            }

            // Evaluated after either branch, including the one that just ended a survival run.
            if (this.stateIndex % 3 == 0 && this.mode2 == GameMode.SURVIVAL) {
                this.gameplay.shrinkDuration();
            }

        }
    }

    /**
     * Mirror of goToNextChord: refuses at index 0 or while input is closed, then steps back and
     * slides with forward false.
     */
    private void goToPreviousChord() {
        if (this.chordIndex > 0 && this.inputEnabled) {
            this.previousButton.animatePress();
            --this.chordIndex;
            this.nextButton.setDisabled(true);
            this.playWorldButton.setDisabled(true);
            this.previousButton.setDisabled(true);
            this.inputEnabled = false;
            this.moveChordCard(false);
        }

    }

    /**
     * Puts the label and its dark background strip at full width, 410 units below the vertical
     * centre. Example: a 1920-unit-tall world puts both at y = 550.
     */
    private void layoutInstructions() {
        this.instructionLabel.setWidth(this.screenSize.x);
        this.instructionLabel.setPosition(0.0F, this.screenSize.y / 2.0F + -410.0F);
        this.backgroundImage.setWidth(this.screenSize.x);
        this.backgroundImage.setPosition(0.0F, this.screenSize.y / 2.0F + -410.0F);
    }

    /**
     * The card is centred and raised 60 units. In the wide layout the arrows and play-world sit
     * 200 units either side of centre at 520 below it, and the skip button 540 above it ("- -540"
     * adds). Example: 1080 × 1920 puts previous at (340, 440), next at (740, 440) and skip at
     * (740, 1500).
     */
    private void layoutWidgets() {
        this.chordCard.setPosition(this.screenSize.x / 2.0F - this.chordCard.getWidth() / 2.0F, this.screenSize.y / 2.0F - this.chordCard.getHeight() / 2.0F + 60.0F);
        if (this.narrowLayout) {
            this.answerLayout.updatePosition(this.screenSize);
            this.instructionLabel.setWidth(this.screenSize.x);
            this.instructionLabel.setPosition(0.0F, this.screenSize.y / 2.0F + -410.0F);
            this.backgroundImage.setWidth(this.screenSize.x);
            this.backgroundImage.setPosition(0.0F, this.screenSize.y / 2.0F + -410.0F);
        } else {
            this.playWorldButton.setPosition(this.screenSize.x / 2.0F + 200.0F, this.screenSize.y / 2.0F + -520.0F);
            this.nextButton.setPosition(this.screenSize.x / 2.0F + 200.0F, this.screenSize.y / 2.0F + -520.0F);
            this.previousButton.setPosition(this.screenSize.x / 2.0F - 200.0F, this.screenSize.y / 2.0F + -520.0F);
            this.skipButton.setPosition(this.screenSize.x / 2.0F + 200.0F, this.screenSize.y / 2.0F - -540.0F);
            this.layoutInstructions();
            this.sparkle.setOffset(this.screenSize.x / 2.0F, this.screenSize.y / 2.0F);
        }

    }

    /**
     * Clears the browse actors and starts a fresh quiz with zeroed counts. It rebuilds the answer
     * buttons, label, gameplay HUD and training icon, then hands over to the pause flow;
     * onPauseMenuShown later reopens input and shows the buttons. onRestart reaches it again
     * through setUp.
     */
    private void resetQuestions() {
        this.screenStage.clear();
        super.selectBackground(false, 0);
        this.correctCount = 0;
        this.wrongCount = 0;
        this.stateIndex = 1;
        this.currentQuestion = this.pickNextQuestion();
        this.inputEnabled = false;
        // Playback is stopped before the new chord is loaded so the browse chord does not carry
        // into the quiz.
        this.chordCard.stopPlayback(false);
        this.chordCard.setCurrentSong(this.currentQuestion.getChord());
        this.answerButtonA = new MenuButton((String) this.currentQuestion.getPossibleAnswers().get(0), this.answerStyle, false, null);
        this.answerButtonA.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // Each answer listener closes input before scoring, so a second tap during the
                // transition is dropped. Buttons B and C repeat this for answers 1 and 2.
                if (ListenVelbeZaScreen.this.inputEnabled) {
                    ListenVelbeZaScreen.this.inputEnabled = false;
                    ListenVelbeZaScreen.this.handleAnswer((String) ListenVelbeZaScreen.this.currentQuestion.getPossibleAnswers().get(0), ListenVelbeZaScreen.this.answerButtonA);
                }

            }
        });
        this.answerButtonB = new MenuButton((String) this.currentQuestion.getPossibleAnswers().get(1), this.answerStyle, false, null);
        this.answerButtonB.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                if (ListenVelbeZaScreen.this.inputEnabled) {
                    ListenVelbeZaScreen.this.inputEnabled = false;
                    ListenVelbeZaScreen.this.handleAnswer((String) ListenVelbeZaScreen.this.currentQuestion.getPossibleAnswers().get(1), ListenVelbeZaScreen.this.answerButtonB);
                }

            }
        });
        this.answerButtonC = new MenuButton((String) this.currentQuestion.getPossibleAnswers().get(2), this.answerStyle, false, null);
        this.answerButtonC.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                if (ListenVelbeZaScreen.this.inputEnabled) {
                    ListenVelbeZaScreen.this.inputEnabled = false;
                    ListenVelbeZaScreen.this.handleAnswer((String) ListenVelbeZaScreen.this.currentQuestion.getPossibleAnswers().get(2), ListenVelbeZaScreen.this.answerButtonC);
                }

            }
        });
        // Padding of 400 on the outer side of A and C only, leaving B unpadded.
        this.answerButtonA.padRight(400.0F);
        this.answerButtonC.padLeft(400.0F);
        this.instructionLabel = new Label(this.bundle.format("whatChordListened"), this.labelStyle);
        this.instructionLabel.setFontScale(FontSize.FONT_NORMAL.getScale());
        this.instructionLabel.setAlignment(1);
        this.backgroundImage.setHeight(this.instructionLabel.getHeight());
        // Gameplay setup gets the stage before the background, label, card and buttons are added,
        // so those actors are added after it.
        this.initGameplay(this.screenStage);
        this.screenStage.addActor(this.backgroundImage);
        this.screenStage.addActor(this.instructionLabel);
        this.screenStage.addActor(this.chordCard);
        List<Actor> buttons = new ArrayList();
        buttons.add(this.answerButtonA);
        buttons.add(this.answerButtonB);
        buttons.add(this.answerButtonC);
        // Groups the three buttons with the screen size and a vertical offset of -520, the same
        // offset the browse arrows use.
        this.answerLayout = new ActorBundle(buttons, this.screenSize, 0.0F, -520.0F);
        this.answerLayout.addToStage(this.screenStage);
        this.layoutWidgets();
        // A restart plays at once. A first start waits 1.3 s, matching the browse intro delay.
        if (!this.retry) {
            Timer.schedule(new Timer.Task() {
                @Override
                public void run() {
                    ListenVelbeZaScreen.this.chordCard.playCurrent();
                    ListenVelbeZaScreen.this.inputEnabled = true;
                }
            }, 1.3F);
        } else {
            this.retry = false;
            this.chordCard.playCurrent();
            this.inputEnabled = true;
        }

        // Parked off screen left at (-150, 1050) until updateStage moves it during a celebration.
        this.trainingIcon = new AnimatedIcon("Icone_Treino", "animations");
        Image iconImg = new Image(this.trainingIcon, Scaling.none);
        this.trainingIcon.setPosition(new Vector2(-150.0F, 1050.0F));
        this.iconContainer = new Container(iconImg);
        Table container = new Table();
        container.setFillParent(true);
        container.add(this.iconContainer);
        this.screenStage.addActor(container);
        // Runs in this order: pause attempt, controls, then pause menu.
        this.tryPause();
        this.showControls();
        this.openPauseMenu(true);
    }

    /**
     * Compares with equals against the question's name; the answer strings come from the same
     * list, so an exact match picks the right button.
     */
    private boolean isCorrectAnswer(String answer) {
        return answer.equals(this.currentQuestion.getChordName());
    }

    /**
     * Advances stage actions before the manual icon animation. Times below 0.3 s slide the icon
     * from width + 150 to 0.9 × width, times up to 1.3 s hold it, and 1.3 to 1.6 s slide it back.
     * Example: width 1080 at 0.15 s gives halfway from 1230 to 972, which is 1101.
     */
    private void updateStage(float deltaTime) {
        if (this.screenStage != null) {
            this.screenStage.act(deltaTime);
        }

        // Slides the training icon in, holds it, then slides it back out
        if (this.celebrating) {
            this.animTime += deltaTime;
            // Past 1.6 s the clock and flag reset so the next tenth-correct celebration starts
            // from zero.
            if (this.animTime > 1.6F) {
                this.animTime = 0.0F;
                this.celebrating = false;
            } else {
                float iconX;
                if (this.animTime < 0.3F) {
                    iconX = Interpolation.linear.apply((float) (this.screenStage.getWidth() + 150), -(this.screenStage.getWidth() * 0.1F) + this.screenStage.getWidth(), this.animTime / 0.3F);
                    this.trainingIcon.setPosition(new Vector2(iconX, 1050.0F));
                } else if (this.animTime > 1.3F) {
                    iconX = Interpolation.linear.apply(-(this.screenStage.getWidth() * 0.1F) + this.screenStage.getWidth(), (float) (this.screenStage.getWidth() + 150), (this.animTime - 1.3F) / 0.3F);
                    this.trainingIcon.setPosition(new Vector2(iconX, 1050.0F));
                }
            }
        }

    }

    @Override
    public void onTimeTrialEnd() {
        this.finishPractice(this.correctCount);
    }

    @Override
    public InputProcessor getExtraInputProcessor() {
        return this.inputProcessor;
    }

    @Override
    public boolean isHudVisible() {
        boolean superVisible = super.isHudVisible();
        return superVisible;
    }

    @Override
    public void clearGameplay() {
        this.inputEnabled = false;
        this.chordCard.stopPlayback(true);
        if (this.answerLayout != null) {
            this.answerLayout.setAllVisible(false);
        }

    }

    @Override
    public void onSurvivalEnd() {
        super.onSurvivalEnd();
        if (!super.isTimeOver() && this.mode2 == GameMode.SURVIVAL) {
            ButtonDrawables correctDrawables = new ButtonDrawables(this.backButtonDrawable.tint(Palette.forestGreen), this.buttonDrawable.tint(Palette.limeGreen));
            ButtonDrawables wrongDrawables = new ButtonDrawables(this.backButtonDrawable.tint(Palette.plumShade), this.buttonDrawable.tint(Palette.darkGray));
            this.answerButtonA.applyStyle(new AnimatedButton.AnimatedButtonStyle(wrongDrawables, Palette.plumShade, 0.0F, FontCache.getInstance().getGrayButtonFont(), 160.0F, FontSize.FONT_GAME_BUTTON_GRAY));
            this.answerButtonB.applyStyle(new AnimatedButton.AnimatedButtonStyle(wrongDrawables, Palette.plumShade, 0.0F, FontCache.getInstance().getGrayButtonFont(), 160.0F, FontSize.FONT_GAME_BUTTON_GRAY));
            this.answerButtonC.applyStyle(new AnimatedButton.AnimatedButtonStyle(wrongDrawables, Palette.plumShade, 0.0F, FontCache.getInstance().getGrayButtonFont(), 160.0F, FontSize.FONT_GAME_BUTTON_GRAY));
            int correctIndex = this.correctAnswerIndex();
            // With a -1 index no case matches and every button stays gray.
            switch (correctIndex) {
                case 0:
                    this.answerButtonA.applyStyle(new AnimatedButton.AnimatedButtonStyle(correctDrawables, Palette.forestGreen, 0.0F, FontCache.getInstance().getGreenButtonFont(), 160.0F, FontSize.FONT_GAME_BUTTON_GREEN));
                    break;
                case 1:
                    this.answerButtonB.applyStyle(new AnimatedButton.AnimatedButtonStyle(correctDrawables, Palette.forestGreen, 0.0F, FontCache.getInstance().getGreenButtonFont(), 160.0F, FontSize.FONT_GAME_BUTTON_GREEN));
                    break;
                case 2:
                    this.answerButtonC.applyStyle(new AnimatedButton.AnimatedButtonStyle(correctDrawables, Palette.forestGreen, 0.0F, FontCache.getInstance().getGreenButtonFont(), 160.0F, FontSize.FONT_GAME_BUTTON_GREEN));
            }

            MusicPlayer.getInstance().playSoundAt(SoundManager.getInstance().getWrongAnswerSound(), 1.0F);
            if (this.gameplay.getCount() == 0) {
                this.finishPractice(this.correctCount);
            } else {
                this.gameplay.lock();
                this.gameplay.resetElapsed();
                this.currentQuestion = this.pickNextQuestion();
                this.chordCard.stopPlayback(true);
                this.chordCard.setCurrentSong(this.currentQuestion.getChord());
                ++this.stateIndex;
                this.slideInQuestion(this.currentQuestion);
                Timer.schedule(new Timer.Task() {
                    @Override
                    public void run() {
                        ListenVelbeZaScreen.this.chordCard.play(ListenVelbeZaScreen.this.currentQuestion.getChord());
                        ListenVelbeZaScreen.this.inputEnabled = true;
                    }
                }, 1.0F);
            }

            // Same every-third-question shrink rule as handleAnswer, here already limited to
            // survival by the enclosing check.
            if (this.stateIndex % 3 == 0) {
                this.gameplay.shrinkDuration();
            }

            this.game.getVideoAds().refreshServices();
        }

    }

    @Override
    public void onRestart() {
        this.retry = true;
        this.setUp();
        this.layoutWidgets();
        this.tryPause();
    }

    @Override
    public void dispose() {
        // initialized returns to false so a later show() runs setUp again.
        super.dispose();
        this.initialized = false;
        this.atlas = null;
    }

    @Override
    public void setHudVisible(boolean hudVisible) {
        super.setHudVisible(hudVisible);
    }

    @Override
    public void onPauseMenuShown() {
        // Reopens input and shows the answer buttons hidden by clearGameplay; before the quiz
        // starts answerLayout is null and only the gate changes.
        this.inputEnabled = true;
        if (this.answerLayout != null) {
            this.answerLayout.setAllVisible(true);
        }

    }

    @Override
    public void onPauseEntered() {
    }

    @Override
    public void render(float delta) {
        this.updateStage(delta);
        if (this.screenStage != null) {
            this.screenStage.draw();
        }

        super.render(delta);
    }

    @Override
    public void resize(int width, int height) {
        super.resize(width, height);
        this.screenStage.getViewport().update(width, height, true);
        this.screenSize = new Vector2(this.screenStage.getViewport().getWorldWidth(), this.screenStage.getViewport().getWorldHeight());
        this.layoutWidgets();
        this.overlayMenu.onResize(this.screenSize);
    }

    @Override
    public void show() {
        super.show();
        if (!this.initialized) {
            this.setUp();
            this.game.getAnalyticsTracker().logEvent("practice-listen", "Start ListenVelbeZa", "", null);
            this.animate(AnimationPhase.ENTER_ANIMATION);
        }

    }

    @Override
    public boolean isAnimating() {
        return true;
    }
}
