/*
 * Runs a chord-recognition drill on a libGDX stage in two phases. setupScreen builds a browsing
 * view: arrow buttons or horizontal flings step through the learned chords, each one drawn on a
 * GuitarDiagram and played aloud. The Play or Skip button calls startQuestions, which clears the
 * stage and builds a three-button quiz; createQuestion and transitionToQuestion then feed new
 * questions until a timer, time-trial or survival callback calls finishSession. The shared flags
 * canAnswer and canSwipe block input while Actions and Timer tasks animate. questionIndex,
 * currentQuestion and the counters are read again inside those delayed callbacks.
 */
package app.velbeza;

import br.com.fennenex.apalhetaperdida.Backend.ActorBundle;
import br.com.fennenex.apalhetaperdida.Backend.ChordManager;
import br.com.fennenex.apalhetaperdida.Backend.Chord;
import br.com.fennenex.apalhetaperdida.Backend.FontCache;
import br.com.fennenex.apalhetaperdida.Backend.GameContext;
import br.com.fennenex.apalhetaperdida.Backend.LearnedChord;
import br.com.fennenex.apalhetaperdida.Backend.MusicPlayer;
import br.com.fennenex.apalhetaperdida.Backend.Palette;
import br.com.fennenex.apalhetaperdida.Backend.SoundCache;
import br.com.fennenex.apalhetaperdida.Backend.SoundManager;
import br.com.fennenex.apalhetaperdida.Enums.FontSize;
import br.com.fennenex.apalhetaperdida.Enums.GameMode;
import br.com.fennenex.apalhetaperdida.Enums.AnimationPhase;
import br.com.fennenex.apalhetaperdida.Enums.GameType;
import br.com.fennenex.apalhetaperdida.GameScreen;
import br.com.fennenex.apalhetaperdida.MainGame;

import app.button.AnimatedButton;
import app.button.MenuButton;
import app.core.FadeSequence;
import app.core.PracticeCompletedScreen;
import app.drawable.AnimatedIcon;
import app.drawable.ButtonDrawables;
import app.drawable.ColorBackground;
import app.hud.GuitarDiagram;
import app.hud.SpinningTriangles;
import dialogs.BalloonDialog;
import app.config.ChordQuestion;

import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.Timer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Practice mode: "Identify the chord".
 *
 * A chord diagram is shown and the player must choose the correct chord name
 * from three possible answers. There are two phases:
 *
 *   1. Browsing: the player can swipe left/right or use the arrow buttons to
 *      go through all learned chords, hearing each one.
 *   2. Quiz: each question shows a chord diagram and three answer buttons,
 *      one with the right name and two with names of other learned chords.
 *
 * With 10 or more correct answers the player is shown
 * {@link PracticeCompletedScreen}; with fewer a failure dialog is shown.
 */
public class IdentifyVelbeZaScreen extends GameScreen {

    /**
     * Set by setupScreen and cleared by dispose; show() builds the screen only while this is
     * false, so returning to a live screen does not rebuild it.
     */
    private boolean initialized;

    /**
     * Created only in startQuestions, so it stays null through the whole browsing phase;
     * clearGameplay and onPauseMenuShown check for null for that reason.
     */
    private ActorBundle answerGroup;
    private Container<Image> iconContainer;

    /**
     * Built in setupScreen before the HUD check, so it exists even when the browsing view is
     * skipped.
     */
    private MenuButton skipButton;

    /**
     * Loaded from the AssetManager in setupScreen and set to null in dispose; every arrow, button
     * patch and dialog image comes from it.
     */
    private TextureAtlas pauseAtlas;

    // viewport dimensions
    private Vector2 viewportSize;

    // localisation bundle
    private I18NBundle bundle;

    // hint / prompt widgets
    private SpinningTriangles fingerHint;
    /**
     * Holds the current chord name while browsing; startQuestions replaces it with a new label
     * that shows the quiz prompt.
     */
    private Label promptLabel;

    // backdrop behind the prompt label
    private Image dialogBackground;

    // input processor the screen delegates input to
    private InputProcessor inputProcessor;

    // answer state
    private boolean canAnswer = true;
    /**
     * Cleared by changeChord and set again only when the diagram has finished sliding back in, so
     * a fling cannot start a second slide before the first one ends.
     */
    private boolean canSwipe;
    /**
     * Reset to 0 by startQuestions; reaching exactly 10 triggers the reward icon and session
     * recording, and finishSession treats 10 or more as a pass.
     */
    private int correctCount;
    /**
     * The chord of the previous question; createQuestion leaves it out of the next draw so two
     * questions in a row never ask for the same chord.
     */
    private Chord lastChord;

    /**
     * Counts wrong taps; it is passed to gameplay.setReward after each miss and to
     * PracticeCompletedScreen at the end.
     */
    private int wrongCount;
    /**
     * Browsing position in chords, kept between 0 and chords.size() - 1 by goToNextChord and
     * goToPreviousChord; animateChordChange reads it inside delayed callbacks, so those callbacks
     * see the value current when they run.
     */
    private int questionIndex;

    private MenuButton answerOne;
    private MenuButton answerThree;
    private MenuButton answerTwo;
    private MenuButton previousButton;
    // all learned chords
    private List<Chord> chords = new ArrayList<>();

    // browsing buttons
    private MenuButton nextButton;
    /**
     * Starts the quiz; it is visible only on the last chord, or from the start when only one chord
     * is learned.
     */
    private MenuButton playButton;

    /**
     * Seconds elapsed in the 1.6-second slide-in, hold and slide-out of the reward icon; advanced
     * only in updateStage while iconAnimating is true.
     */
    private float iconAnimTime;
    /**
     * Every slide animation moves this wrapper; the GuitarDiagram inside it is the same object as
     * chordView.
     */
    private Container<GuitarDiagram> chordContainer;

    private AnimatedIcon iconAnimation;

    // animation flags
    private boolean iconAnimating;
    /**
     * Chooses the branch of layoutWidgets and makes the fling listener ignore gestures once the
     * quiz is running.
     */
    private boolean questionMode;
    /**
     * Built in setupScreen; closing it plays the exit animation and returns to the main menu.
     */
    private BalloonDialog failureDialog;
    private AnimatedButton.AnimatedButtonStyle arrowStyle;
    private NinePatchDrawable buttonDrawable;
    private NinePatchDrawable backButtonDrawable;

    private Label.LabelStyle labelStyle;

    /**
     * Formatted with the pass threshold of 10, the same number finishSession and checkAnswer test
     * against.
     */
    private String failureMessage;
    private String okLabel;

    private GuitarDiagram chordView;
    private AnimatedButton.AnimatedButtonStyle answerStyle;
    private ButtonDrawables skipDrawableSet;

    private AnimatedButton.AnimatedButtonStyle skipStyle;
    /**
     * Result of ChordManager.recordPracticeSession when the tenth correct answer lands; passed on
     * to PracticeCompletedScreen.
     */
    private boolean unlockedReward;
    /**
     * The question on screen; all three answer listeners read it when tapped, so replacing it
     * changes what every button checks.
     */
    private ChordQuestion currentQuestion;
    // shared services
    private Stage screenStage;
    private MainGame mainGame;
    private AssetManager assets;
    private SoundCache soundCache;

    /**
     * Constructs the screen and keeps only the chords whose shapes have been
     * learned (per {@link LearnedChord#isLearnedShape()}).
     *
     * @param mode the game mode.
     */
    public IdentifyVelbeZaScreen(GameMode mode) {
        // Time trial passes 60.0f to GameScreen as its second argument; every other mode passes
        // 4.0f.
        super(mode, mode == GameMode.TIME_TRIAL ? 60.0f : 4.0f);

        questionMode = false;
        canAnswer = true;
        canSwipe = true;

        screenStage = super.getStage2();
        mainGame = MainGame.getInstance();
        assets = mainGame.getAssets();
        soundCache = SoundCache.getInstance();
        iconAnimating = false;
        iconAnimTime = 0.0f;
        unlockedReward = false;

        // Keeps only chords whose shape is learned; setupScreen reads chords.get(0), and
        // createQuestion needs at least three chords to draw one answer and two distinct wrong
        // choices.
        for (LearnedChord lc : GameContext.getInstance().getLearnedChordList().getChordList())
            if (lc.isLearnedShape()) chords.add(lc.getChord());

        // The first processor swallows touches from any finger except the first by returning true,
        // which stops the multiplexer; first-finger touches fall through InputAdapter's default
        // false return to the stage.
        inputProcessor = new InputMultiplexer(new InputAdapter() {

            @Override
            public boolean touchDown(int screenX, int screenY, int pointer, int button) {
                if (pointer > 0) return true;
                return super.touchDown(screenX, screenY, pointer, button);
            }

            @Override
            public boolean touchUp(int screenX, int screenY, int pointer, int button) {
                if (pointer > 0) return true;
                return super.touchUp(screenX, screenY, pointer, button);
            }
        }, screenStage);
    }

    /**
     * Slides the three answer buttons and the chord diagram out of view, then
     * brings them back in with the given question and the default button style.
     */
    private void transitionToQuestion(final ChordQuestion question) {
        // Staggered exit: the three buttons start leaving after 0.1, 0.2 and 0.3 seconds and each
        // takes 0.2 seconds to slide off to the left, so all are gone by 0.5 seconds.
        answerOne.addAction(Actions.sequence(
                Actions.delay(0.1f),
                Actions.moveTo(-viewportSize.x, answerOne.getY(), 0.2f)
        ));
        answerTwo.addAction(Actions.sequence(
                Actions.delay(0.2f),
                Actions.moveTo(-viewportSize.x, answerTwo.getY(), 0.2f)
        ));
        answerThree.addAction(Actions.sequence(
                Actions.delay(0.3f),
                Actions.moveTo(-viewportSize.x, answerThree.getY(), 0.2f),
                Actions.delay(0.2f)
        ));
        // The diagram is off screen after 0.4 seconds; unlocking gameplay at that point restarts
        // the survival clock that checkAnswer locked.
        chordContainer.addAction(Actions.sequence(
                Actions.delay(0.2f),
                Actions.moveTo(-viewportSize.x, chordContainer.getY(), 0.2f),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        gameplay.unlock();
                    }
                })
        ));
        // Runs at 0.5 seconds, when everything is off screen: the shared answerStyle clears the
        // green or grey of the last tap, and the new text and fingering are set while hidden.
        Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
                answerOne.applyStyle(answerStyle);
                answerTwo.applyStyle(answerStyle);
                answerThree.applyStyle(answerStyle);
                // Each widget is placed at twice the viewport width, off the right edge, and
                // slides to half the width in 0.2 seconds; for example, at width 1080 it jumps to
                // 2160 and ends at 540.
                chordContainer.addAction(Actions.sequence(Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        ((GuitarDiagram) chordContainer.getActor()).setFingering(question.getChord());
                    }
                }), Actions.moveTo(viewportSize.x * 2.0f, chordContainer.getY()), Actions.moveTo(viewportSize.x / 2.0f, chordContainer.getY(), 0.2f)));
                answerOne.addAction(Actions.sequence(Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        answerOne.setText(question.getPossibleAnswers().get(0));
                    }
                }), Actions.delay(0.1f), Actions.moveTo(viewportSize.x * 2.0f, answerOne.getY()), Actions.moveTo(viewportSize.x / 2.0f, answerOne.getY(), 0.2f)));
                answerTwo.addAction(Actions.sequence(Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        answerTwo.setText(question.getPossibleAnswers().get(1));
                    }
                }), Actions.delay(0.2f), Actions.moveTo(viewportSize.x * 2.0f, answerTwo.getY()), Actions.moveTo(viewportSize.x / 2.0f, answerTwo.getY(), 0.2f)));
                answerThree.addAction(Actions.sequence(Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        answerThree.setText(question.getPossibleAnswers().get(2));
                    }
                }), Actions.delay(0.3f), Actions.moveTo(viewportSize.x * 2.0f, answerThree.getY()), Actions.moveTo(viewportSize.x / 2.0f, answerThree.getY(), 0.2f)));
                // Answering is allowed again as soon as the slide-in starts, while the buttons are
                // still moving.
                canAnswer = true;
            }
        }, 0.5f);
    }

    /**
     * Fades out the chord name, slides the diagram out and back in with the
     * new chord, then plays it.
     *
     * There are three cases:
     *
     *   1. Last chord in the list -- the "Next" button hides and the
     *      "Play" button appears.
     *   2. Second-to-last chord reached going backwards -- the "Play"
     *      button hides and the "Next" button re-enters.
     *   3. Any other position -- the "Next" button is shown.
     */
    private void animateChordChange(final Chord c, final boolean fwd) {
        // dir is -1 going forward and 2 going back, and opp is the reverse; forward, the diagram
        // leaves to -width and comes back in from 2×width, so it moves in the direction of a
        // leftward swipe.
        final int dir = fwd ? -2 + 1 : -2 + 4;
        final int opp = fwd ? -2 + 4 : -2 + 1;

        // The diagram leaves during 0.1–0.2 seconds and the label fades in 0.1 seconds, so both
        // are hidden when the 0.3-second task swaps their content.
        chordContainer.addAction(Actions.sequence(Actions.delay(0.1f), Actions.moveTo(dir * viewportSize.x, chordContainer.getY(), 0.1f)));
        promptLabel.addAction(Actions.fadeOut(0.1f));

        Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
                promptLabel.setText(IdentifyVelbeZaScreen.super.withLocalizedSuffix(c.getName()));
                promptLabel.pack();
                // The label's height is fixed at 90 so the backdrop behind it, also set to 90,
                // covers it exactly.
                promptLabel.setHeight(90.0f);
                dialogBackground.setHeight(90.0f);
                promptLabel.setWidth(viewportSize.x);
                layoutPromptLabel();
                promptLabel.addAction(Actions.fadeIn(0.1f));

                chordContainer.addAction(Actions.sequence(
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                ((GuitarDiagram) chordContainer.getActor()).setFingering(c);
                            }
                        }),
                        Actions.moveTo(opp * viewportSize.x, chordContainer.getY()),
                        Actions.moveTo(viewportSize.x / 2.0f, chordContainer.getY(), 0.2f),
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                // Plays the chord at questionIndex as read at this moment; an
                                // IllegalArgumentException from FadeSequence is only logged, and
                                // the input flags below are still restored.
                                try {
                                    new FadeSequence(chords.get(questionIndex), soundCache).scheduleFadeIn();
                                } catch (IllegalArgumentException e) {
                                    e.printStackTrace();
                                }
                                // These two flags close the lock opened by goToNextChord or
                                // goToPreviousChord; until this point all arrows and flings are
                                // ignored.
                                canSwipe = true;
                                canAnswer = true;
                            }
                        })
                ));

                // Case 1: arrived at last chord -- hide "Next", show "Play"
                if (questionIndex == chords.size() - 1) {
                    nextButton.setDisabled(true);
                    nextButton.addAction(Actions.sequence(
                            Actions.parallel(Actions.scaleTo(0.0f, 0.0f, 0.2f), Actions.fadeOut(0.2f)),
                            Actions.run(new Runnable() {
                                @Override
                                public void run() {
                                    nextButton.setVisible(false);

                                    // Play is scaled to zero before it becomes visible so that it
                                    // grows in from nothing, and it is enabled only after it
                                    // finishes growing.
                                    playButton.addAction(Actions.sequence(
                                            Actions.scaleTo(0.0f, 0.0f),
                                            Actions.run(new Runnable() {
                                                @Override
                                                public void run() {
                                                    playButton.setVisible(true);
                                                }
                                            }),
                                            Actions.parallel(Actions.scaleTo(1.0f, 1.0f, 0.2f), Actions.fadeIn(0.2f)),
                                            Actions.run(new Runnable() {
                                                @Override
                                                public void run() {
                                                    playButton.setDisabled(false);
                                                }
                                            })
                                    ));
                                }
                            })
                    ));
                }
                // Case 2: now second-to-last after going back -- hide "Play", show "Next"
                else if (questionIndex == chords.size() - 2 && !fwd) {
                    playButton.setDisabled(true);
                    playButton.addAction(Actions.sequence(
                            Actions.parallel(Actions.scaleTo(0.0f, 0.0f, 0.2f), Actions.fadeOut(0.2f)),
                            Actions.run(new Runnable() {
                                @Override
                                public void run() {
                                    playButton.setVisible(false);
                                    // Next becomes usable again only once Play has disappeared, so
                                    // the two buttons, which share one position, are never
                                    // clickable together.
                                    nextButton.setDisabled(false);
                                    nextButton.setVisible(true);
                                    nextButton.addAction(Actions.sequence(
                                            Actions.parallel(Actions.scaleTo(1.0f, 1.0f, 0.2f), Actions.fadeIn(0.2f))
                                    ));
                                }
                            })
                    ));
                }
                // Case 3: "Next" stays visible for all other chords
                else {
                    nextButton.setDisabled(false);
                    nextButton.setVisible(true);
                    nextButton.addAction(Actions.sequence(
                            Actions.parallel(Actions.scaleTo(1.0f, 1.0f, 0.2f), Actions.fadeIn(0.2f))
                    ));
                }

                // "Back" button is only shown when not at the first chord.
                if (questionIndex == 0) {
                    previousButton.setDisabled(true);
                    previousButton.addAction(Actions.sequence(
                            Actions.parallel(Actions.scaleTo(0.0f, 0.0f, 0.2f), Actions.fadeOut(0.2f)),
                            Actions.run(new Runnable() {
                                @Override
                                public void run() {
                                    previousButton.setVisible(false);
                                }
                            })
                    ));
                } else {
                    previousButton.setDisabled(false);
                    previousButton.setVisible(true);
                    previousButton.addAction(Actions.sequence(
                            Actions.delay(0.2f),
                            Actions.parallel(Actions.scaleTo(1.0f, 1.0f, 0.2f), Actions.fadeIn(0.2f))
                    ));
                }
            }
        }, 0.3f);
    }

    /** Ends the session: with 10 or more correct answers shows
     *  {@link PracticeCompletedScreen}, otherwise the failure dialog. */
    private void finishSession(final int correct) {
        // Marks time as over first, so checkAnswer and onSurvivalEnd, which return early once time
        // is over, ignore taps during the one-second wait.
        super.setTimeOver(true);
        Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
                // 10 or more correct switches to PracticeCompletedScreen with the elapsed time,
                // both counts, the mode and the reward flag; any lower score shows failureDialog
                // instead.
                if (correct >= 10) {
                    animate(AnimationPhase.EXIT_ANIMATION);
                    mainGame.switchScreen(new PracticeCompletedScreen(
                            gameplay.getElapsedTotal(), correct, wrongCount, mode2, unlockedReward
                    ));
                } else {
                    failureDialog.show();
                }
            }
        }, 1.0f);
    }

    /**
     * Gives the position, 0 to 2, of the correct name in the shuffled list, or -1 if indexOf finds
     * no match; onSurvivalEnd uses it to pick which button turns green.
     */
    private int getCorrectAnswerIndex() {
        return currentQuestion.getPossibleAnswers().indexOf(currentQuestion.getChordName());
    }

    /** Picks a chord not used in the previous question, builds a question
     *  with three shuffled answer choices. */
    private ChordQuestion createQuestion() {
        // Works on a copy so chords itself is never changed; removing lastChord forces the target
        // to differ from the previous question.
        List<Chord> pool = new ArrayList<>(chords);
        if (lastChord != null) pool.remove(lastChord);

        // MathUtils.random() is in [0, 1), so this is a uniform index from 0 to size-1; for
        // example, 4 entries and 0.73 give floor(2.92) = 2.
        int idx = (int) Math.floor(MathUtils.random() * pool.size());
        lastChord = pool.get(idx);

        ArrayList<String> answers = new ArrayList<>();
        answers.add(lastChord.getName());

        // A fresh pool without the new target; each distractor is removed as it is drawn, so the
        // three names come from three different chords.
        pool = new ArrayList<>(chords);
        if (lastChord != null) pool.remove(lastChord);

        idx = (int) Math.floor(MathUtils.random() * pool.size());
        answers.add(pool.remove(idx).getName());

        idx = (int) Math.floor(MathUtils.random() * pool.size());
        answers.add(pool.remove(idx).getName());

        // Shuffling moves the correct name to a random button; the question keeps the correct name
        // separately for isCorrectAnswer.
        Collections.shuffle(answers);

        return new ChordQuestion(lastChord.getName(), answers, lastChord.getFrets());
    }

    /**
     * Builds the browsing view -- the chord diagram, chord name label,
     * arrow, "Play" and "Skip" buttons. Goes straight to the quiz when the
     * HUD is not visible.
     */
    private void setupScreen() {
        // Clearing the stage lets onRestart call this again without stacking old actors;
        // questionIndex and questionMode are also reset below for the same reason.
        screenStage.clear();
        initialized = true;

        pauseAtlas = assets.get("images/pauseScreen_textures.atlas", TextureAtlas.class);
        // Every layout method positions widgets from this world size; resize recomputes it.
        viewportSize = new Vector2(screenStage.getViewport().getWorldWidth(), screenStage.getViewport().getWorldHeight());

        // Passing null here is required by refreshInstructorAssets as it is called; the instructor
        // atlas is then loaded just below.
        mainGame.refreshInstructorAssets(null);

        questionIndex = 0;
        setHudVisible(true);
        questionMode = false;

        TextureAtlas instructorAtlas = assets.get(
                GameContext.getInstance().getInstructorSelected().getInstructor().getAsset(),
                TextureAtlas.class
        );

        TextureRegion fretboard = new TextureRegion(instructorAtlas.findRegion("diagram_table"));
        TextureRegion buttonImage = new TextureRegion(instructorAtlas.findRegion("finger_token"));
        TextureRegion redString = new TextureRegion(pauseAtlas.findRegion("token_string_dont_play"));
        TextureRegion greenString = new TextureRegion(pauseAtlas.findRegion("token_string_play"));
        TextureRegion yellowString = new TextureRegion(pauseAtlas.findRegion("token_string_strongest"));
        NinePatchDrawable patch = new NinePatchDrawable(instructorAtlas.createPatch("finger"));

        chordView = new GuitarDiagram(GameType.IDENTIFY_CHORD, fretboard, buttonImage, redString, greenString, yellowString, patch, screenStage, 0.0f);
        chordView.fadeIn(0.3f);

        chordContainer = new Container<>(chordView);

        bundle = mainGame.getLocaleBundle();
        labelStyle = new Label.LabelStyle(FontCache.getInstance().getLuckFont(), Color.WHITE);
        dialogBackground = new Image(new ColorBackground(Palette.smokeBlack));
        dialogBackground.setWidth(MainGame.getBaseWidth());

        // The dialog is built even when the browsing phase is skipped, because finishSession and
        // resize use it in either phase.
        failureMessage = bundle.format("instructor_practice_failure", 10);
        okLabel = "OK";
        failureDialog = new BalloonDialog(pauseAtlas, screenStage, true, failureMessage, okLabel, new BalloonDialog.CloseListener() {
            @Override
            public void onClosed() {
                animate(AnimationPhase.EXIT_ANIMATION);
                mainGame.showMainMenu(true, false);
            }
        });

        backButtonDrawable = new NinePatchDrawable(pauseAtlas.createPatch("ui_back_button_full"));
        buttonDrawable = new NinePatchDrawable(pauseAtlas.createPatch("ui_button_full"));

        // arrowStyle and answerStyle share these tinted drawables but are separate style objects;
        // answerStyle is the one applyStyle restores after a green or grey answer.
        ButtonDrawables buttonDrawables = new ButtonDrawables(backButtonDrawable.tint(Palette.burntOrange), buttonDrawable.tint(Palette.orange));
        arrowStyle = new AnimatedButton.AnimatedButtonStyle(buttonDrawables, Palette.burntOrange, 6.0f, FontCache.getInstance().getLuckFont(), Float.valueOf(160.0f), FontSize.FONT_GAME_BUTTON);
        arrowStyle.setPrefHeight(112.0f);

        answerStyle = new AnimatedButton.AnimatedButtonStyle(buttonDrawables, Palette.burntOrange, 6.0f, FontCache.getInstance().getLuckFont(), Float.valueOf(160.0f), FontSize.FONT_GAME_BUTTON);

        skipDrawableSet = new ButtonDrawables(backButtonDrawable.tint(Palette.woodBrown), buttonDrawable.tint(Palette.sand));
        skipStyle = new AnimatedButton.AnimatedButtonStyle(skipDrawableSet, Palette.woodBrown, 6.0f, FontCache.getInstance().getLuckFont(), FontSize.FONT_GAME_BUTTON);
        skipButton = new MenuButton(bundle.format("skip"), skipStyle, false, SoundManager.getInstance().getButtonSound());

        super.selectBackground(false, 0);

        // When the HUD is hidden the quiz starts at once, and the gesture listener, arrows, Play
        // button and browsing label are never created.
        if (!isHudVisible()) {
            startQuestions();
            return;
        }

        // A capture listener sees flings before any child actor does; a flick faster than 1000
        // units per second to the left goes to the next chord and one to the right goes to the
        // previous chord.
        screenStage.addCaptureListener(new ActorGestureListener() {
            @Override
            public void fling(InputEvent event, float velocityX, float velocityY, int pointer) {
                super.fling(event, velocityX, velocityY, pointer);
                if (pointer != 0 || !canSwipe || questionMode) return;
                if (velocityX < -1000.0f) {
                    goToNextChord();
                } else if (velocityX > 1000.0f) {
                    goToPreviousChord();
                }
            }
        });

        // Does nothing while a chord change or the opening sound is pending; otherwise it disables
        // all three browsing buttons before starting the quiz.
        playButton = new MenuButton(bundle.format("playWorld"), answerStyle, false, null);
        playButton.setTransform(true);
        playButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                if (!canAnswer) return;
                nextButton.setDisabled(true);
                playButton.setDisabled(true);
                previousButton.setDisabled(true);
                canAnswer = false;

                startQuestions();
            }
        });

        nextButton = new MenuButton(new Image(pauseAtlas.findRegion("arrow_right")), arrowStyle, false, null);
        nextButton.setTransform(true);
        nextButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                goToNextChord();
            }
        });

        // With several chords Play waits for the last one; with a single chord there is nowhere to
        // step, so Next is hidden and Play is available at once.
        if (chords.size() > 1) {
            playButton.setDisabled(true);
            playButton.setVisible(false);
        } else {
            nextButton.setDisabled(true);
            nextButton.setVisible(false);
        }

        previousButton = new MenuButton(new Image(pauseAtlas.findRegion("arrow_left")), arrowStyle, false, null);
        previousButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                goToPreviousChord();
            }
        });
        previousButton.setTransform(true);
        previousButton.setVisible(false);
        // Back starts hidden at scale zero, so its first appearance in animateChordChange grows
        // from 0 to 1.
        previousButton.addAction(Actions.scaleTo(0.0f, 0.0f));

        skipButton.setVisible(false);
        // The inner fade is queued before setVisible(true), so the button turns visible already
        // transparent and then fades in over 0.3 seconds.
        skipButton.addAction(Actions.sequence(
                Actions.delay(0.1f),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        skipButton.addAction(Actions.sequence(
                                Actions.fadeOut(0.0f),
                                Actions.delay(0.1f),
                                Actions.fadeIn(0.3f)
                        ));
                        skipButton.setVisible(true);
                    }
                })
        ));
        // Unlike Play, Skip does not check canAnswer; startQuestions sets canAnswer back to true
        // at its end, overriding the false set here.
        skipButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                canAnswer = false;
                playButton.setDisabled(true);
                nextButton.setDisabled(true);
                previousButton.setDisabled(true);
                startQuestions();
                chordView.setTouchable(Touchable.enabled);
            }
        });

        fingerHint = new SpinningTriangles(MainGame.getBaseWidth() / 2, MainGame.getBaseHeight() / 2, Palette.faintCream);

        promptLabel = new Label(super.withLocalizedSuffix(chords.get(0).getName()), labelStyle);
        promptLabel.setFontScale(FontSize.FONT_NORMAL.getScale());
        // An alignment of 1 is libGDX's Align.center, so the chord name is centred across the full
        // viewport width.
        promptLabel.setAlignment(1);
        promptLabel.setWrap(true);
        promptLabel.pack();
        promptLabel.setHeight(90.0f);
        promptLabel.setWidth(viewportSize.x);

        dialogBackground.setHeight(90.0f);

        // Actors are drawn in the order they are added, so the dark backdrop sits behind the label
        // and Skip is drawn on top of everything.
        screenStage.addActor(fingerHint);

        screenStage.addActor(previousButton);
        screenStage.addActor(playButton);
        screenStage.addActor(nextButton);
        screenStage.addActor(chordContainer);

        screenStage.addActor(dialogBackground);
        screenStage.addActor(promptLabel);

        screenStage.addActor(skipButton);
        layoutPromptLabel();

        chordView.setFingering(chords.get(0));
        // Arrows and flings are blocked until the 0.3-second task below has scheduled the first
        // chord's sound.
        canAnswer = false;

        Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
                try {
                    new FadeSequence(chords.get(questionIndex), soundCache).scheduleFadeIn();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
                canAnswer = true;
            }
        }, 0.3f);
    }

    /**
     * Both the right arrow and a leftward fling come here; the index is advanced before
     * changeChord, so the animation and the case choice see the new position.
     */
    private void goToNextChord() {
        if (questionIndex >= chords.size() - 1) return;
        if (!canAnswer) return;
        nextButton.animatePress();
        questionIndex++;
        nextButton.setDisabled(true);
        playButton.setDisabled(true);
        previousButton.setDisabled(true);
        canAnswer = false;
        changeChord(true);
    }

    /**
     * Locks flings for the whole slide; animateChordChange's final callback releases the lock.
     */
    private void changeChord(boolean forward) {
        canSwipe = false;
        animateChordChange(chords.get(questionIndex), forward);
    }

    /**
     * Colours the tapped button green (correct) or grey (wrong), then moves
     * to the next question. In survival mode a wrong answer ends the session
     * when no lives remain.
     */
    private void checkAnswer(String tappedAnswer, MenuButton tappedButton) {
        // Once finishSession has run, further taps are discarded.
        if (super.isTimeOver()) return;

        ButtonDrawables greenDrawables = new ButtonDrawables(backButtonDrawable.tint(Palette.forestGreen), buttonDrawable.tint(Palette.limeGreen));
        ButtonDrawables grayDrawables = new ButtonDrawables(backButtonDrawable.tint(Palette.charcoal), buttonDrawable.tint(Palette.darkGray));

        // A correct tap turns the button green and plays the chord; in survival mode the clock is
        // locked and reset so the next question starts with a full timer.
        if (isCorrectAnswer(tappedAnswer)) {
            tappedButton.applyStyle(new AnimatedButton.AnimatedButtonStyle(greenDrawables, Palette.forestGreen, Float.valueOf(0.0f), FontCache.getInstance().getGreenButtonFont(), Float.valueOf(160.0f), FontSize.FONT_GAME_BUTTON_GREEN));

            try {
                new FadeSequence(currentQuestion.getChord(), soundCache).scheduleFadeIn();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            correctCount++;
            mainGame.getVideoAds().prepareServices();

            // The test is for exactly 10, so the icon, the session record and the mode mark happen
            // once per quiz even if more answers follow.
            if (correctCount == 10) {
                iconAnimating = true;
                iconAnimation.playAnimation("check_pop", 1, true);
                unlockedReward = ChordManager.getInstance().recordPracticeSession();
                ChordManager.getInstance().markModePlayed(mode2, GameType.IDENTIFY_CHORD);
            }

            gameplay.setScore(correctCount);

            if (mode2 == GameMode.SURVIVAL) {
                gameplay.lock();
                gameplay.resetElapsed();
            }

            currentQuestion = createQuestion();
            stateIndex++;
            transitionToQuestion(currentQuestion);
        } else {
            tappedButton.applyStyle(new AnimatedButton.AnimatedButtonStyle(grayDrawables, Palette.charcoal, Float.valueOf(0.0f), FontCache.getInstance().getGrayButtonFont(), Float.valueOf(160.0f), FontSize.FONT_GAME_BUTTON_GRAY));

            MusicPlayer.getInstance().playSoundAt(SoundManager.getInstance().getWrongAnswerSound(), 1.0f);
            wrongCount++;
            mainGame.getVideoAds().refreshServices();
            gameplay.setReward(wrongCount);

            if (mode2 == GameMode.SURVIVAL && gameplay.getCount() == 0) {
                finishSession(correctCount);
            } else {
                if (mode2 == GameMode.SURVIVAL) {
                    gameplay.lock();
                    gameplay.resetElapsed();
                }
                currentQuestion = createQuestion();
                stateIndex++;
                transitionToQuestion(currentQuestion);
            }
        }
        // stateIndex starts at 1 and rises once per question, so in survival mode the duration
        // shrinks after the 2nd, 5th, 8th and later answers, when it reaches 3, 6, 9 and so on.
        if (stateIndex % 3 == 0 && mode2 == GameMode.SURVIVAL) {
            gameplay.shrinkDuration();
        }
    }

    /**
     * Mirror of goToNextChord for the left arrow and rightward flings; the index is never allowed
     * below 0.
     */
    private void goToPreviousChord() {
        if (questionIndex <= 0) return;
        if (!canAnswer) return;
        previousButton.animatePress();
        questionIndex--;
        nextButton.setDisabled(true);
        playButton.setDisabled(true);
        previousButton.setDisabled(true);
        canAnswer = false;
        changeChord(false);
    }

    /**
     * Label and backdrop share one y, 460 below the vertical centre; for example, height 1920
     * gives y = 500.
     */
    private void layoutPromptLabel() {
        promptLabel.setWidth(viewportSize.x);
        promptLabel.setPosition(0.0f, viewportSize.y / 2.0f + -460.0f);
        dialogBackground.setWidth(viewportSize.x);
        dialogBackground.setPosition(0.0f, viewportSize.y / 2.0f + -460.0f);
    }

    private void layoutWidgets() {
        // The diagram sits centred horizontally, 60 above the vertical middle, in both phases.
        chordContainer.setPosition(viewportSize.x / 2.0f, viewportSize.y / 2.0f + 60.0f);
        if (questionMode) {
            answerGroup.updatePosition(viewportSize);
            promptLabel.setWidth(viewportSize.x);
            promptLabel.setPosition(0.0f, viewportSize.y / 2.0f + -460.0f);
            dialogBackground.setWidth(viewportSize.x);
            // In the quiz the backdrop is raised by half of the prompt's preferred height, unlike
            // the browsing layout, which puts it at the label's own y.
            dialogBackground.setPosition(0.0f, (viewportSize.y / 2.0f + -460.0f) + (promptLabel.getPrefHeight() / 2.0f));
        } else {
            // Play and Next share one spot because only one of them is visible at a time; at
            // 1080×1920 they sit at (740, 440), Back at (340, 440) and Skip at (740, 1500).
            playButton.setPosition(viewportSize.x / 2.0f + 200.0f, (viewportSize.y / 2.0f) + -520.0f);
            nextButton.setPosition(viewportSize.x / 2.0f + 200.0f, (viewportSize.y / 2.0f) + -520.0f);
            previousButton.setPosition(viewportSize.x / 2.0f + -200.0f, (viewportSize.y / 2.0f) + -520.0f);
            skipButton.setPosition(viewportSize.x / 2.0f + 200.0f, (viewportSize.y / 2.0f) - -540.0f);
            layoutPromptLabel();
            fingerHint.setOffset(viewportSize.x / 2.0f, viewportSize.y / 2.0f);
        }
    }

    /**
     * Switches to the quiz: clears the stage, resets the counters and builds
     * the first question with its three answer buttons, prompt and chord diagram.
     */
    private void startQuestions() {
        // Clearing the stage drops every browsing widget; the quiz keeps only chordContainer,
        // dialogBackground and the objects rebuilt below.
        screenStage.clear();
        questionMode = true;
        super.selectBackground(false, 0);
        correctCount = 0;
        wrongCount = 0;
        stateIndex = 1;

        currentQuestion = createQuestion();

        // Each listener reads currentQuestion when tapped, so these three buttons serve every
        // later question; clearing canAnswer first blocks a second tap until
        // transitionToQuestion's timer re-enables it.
        answerOne = new MenuButton(currentQuestion.getPossibleAnswers().get(0), answerStyle, false, null);
        answerOne.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                if (canAnswer) {
                    canAnswer = false;
                    checkAnswer(currentQuestion.getPossibleAnswers().get(0), answerOne);
                }
            }
        });
        answerTwo = new MenuButton(currentQuestion.getPossibleAnswers().get(1), answerStyle, false, null);
        answerTwo.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                if (canAnswer) {
                    canAnswer = false;
                    checkAnswer(currentQuestion.getPossibleAnswers().get(1), answerTwo);
                }
            }
        });
        answerThree = new MenuButton(currentQuestion.getPossibleAnswers().get(2), answerStyle, false, null);
        answerThree.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                if (canAnswer) {
                    canAnswer = false;
                    checkAnswer(currentQuestion.getPossibleAnswers().get(2), answerThree);
                }
            }
        });
        answerOne.padRight(400.0f);
        answerThree.padLeft(400.0f);

        promptLabel = new Label(bundle.format("whatChord"), labelStyle);
        promptLabel.setAlignment(1);
        promptLabel.setFontScale(FontSize.FONT_NORMAL.getScale());
        // The backdrop height follows the prompt's preferred height here, instead of the fixed 90
        // used while browsing.
        dialogBackground.setHeight(promptLabel.getPrefHeight());

        chordView.setFingering(currentQuestion.getChord());
        initGameplay(screenStage);
        screenStage.addActor(chordContainer);
        screenStage.addActor(dialogBackground);
        screenStage.addActor(promptLabel);

        ArrayList<Actor> actors = new ArrayList<>();
        actors.add(answerOne);
        actors.add(answerTwo);
        actors.add(answerThree);
        // The bundle keeps the three buttons as a group offset 520 below centre; layoutWidgets
        // repositions them through updatePosition on every resize.
        answerGroup = new ActorBundle(actors, viewportSize, 0.0f, -520.0f);
        answerGroup.addToStage(screenStage);
        layoutWidgets();

        canAnswer = true;

        iconAnimation = new AnimatedIcon("Icone_Treino", "animations");
        Image iconImage = new Image(iconAnimation, Scaling.none);
        // The reward icon starts off the left edge at x = -150; it comes into view only once
        // updateStage runs its slide.
        iconAnimation.setPosition(new Vector2(-150.0f, 1050.0f));
        iconContainer = new Container<>(iconImage);

        // A full-screen table centres the icon's container without any manual layout.
        Table overlay = new Table();
        overlay.setFillParent(true);
        overlay.add(iconContainer);

        screenStage.addActor(overlay);

        tryPause();
        showControls();
        openPauseMenu(true);
    }

    /**
     * Compares by name only, so any button whose text equals the target's name counts as correct.
     */
    private boolean isCorrectAnswer(String tappedAnswer) {
        return tappedAnswer.equals(currentQuestion.getChordName());
    }

    /**
     * The stage acts before the icon's position is updated, and render draws only after both
     * steps.
     */
    private void updateStage(float delta) {
        if (screenStage != null) {
            screenStage.act(delta);
        }
        if (iconAnimating) {
            iconAnimTime += delta;
            // Timeline: 0 to 0.3 seconds slides in from width+150 to 0.9×width, 0.3 to 1.3 seconds
            // holds still, 1.3 to 1.6 seconds slides back out, and past 1.6 seconds everything
            // resets; at width 1080 and t = 0.15 the icon is at x = 1101.
            if (iconAnimTime > 1.6f) {
                iconAnimTime = 0.0f;
                iconAnimating = false;
            } else if (iconAnimTime < 0.3f) {
                float t = iconAnimTime / 0.3f;
                float x = Interpolation.linear.apply(screenStage.getWidth() + 150.0f, -(screenStage.getWidth() * 0.1f) + screenStage.getWidth(), t);
                iconAnimation.setPosition(new Vector2(x, 1050.0f));
            } else if (iconAnimTime > 1.3f) {
                float t = (iconAnimTime - 1.3f) / 0.3f;
                float x = Interpolation.linear.apply(-(screenStage.getWidth() * 0.1f) + screenStage.getWidth(), screenStage.getWidth() + 150.0f, t);
                iconAnimation.setPosition(new Vector2(x, 1050.0f));
            }
        }
    }

    /**
     * When the time-trial clock runs out, the result depends only on how many answers were
     * correct.
     */
    @Override
    public void onTimeTrialEnd() {
        finishSession(correctCount);
    }

    /**
     * Supplies the multiplexer built in the constructor, so extra-finger touches are filtered
     * before they reach the stage.
     */
    @Override
    public InputProcessor getExtraInputProcessor() {
        return inputProcessor;
    }

    @Override
    public boolean isHudVisible() {
        return super.isHudVisible();
    }

    /**
     * Hides the answers and the fretboard; onPauseMenuShown shows them again.
     */
    @Override
    public void clearGameplay() {
        if (answerGroup != null) {
            answerGroup.setAllVisible(false);
        }
        chordView.hideFretboard();
    }

    /**
     * In survival mode, greys out all three answer buttons, highlights the
     * correct one and plays the wrong-answer sound. Ends the session when no
     * lives remain.
     */
    @Override
    public void onSurvivalEnd() {
        // The base class runs first; this method then does nothing if the session is already over
        // or the mode is not survival.
        super.onSurvivalEnd();
        if (super.isTimeOver() || mode2 != GameMode.SURVIVAL) return;

        ButtonDrawables greenDrawables = new ButtonDrawables(backButtonDrawable.tint(Palette.forestGreen), buttonDrawable.tint(Palette.limeGreen));
        ButtonDrawables grayDrawables = new ButtonDrawables(backButtonDrawable.tint(Palette.charcoal), buttonDrawable.tint(Palette.darkGray));

        // All three buttons turn grey, then the correct one is turned green, so the player sees
        // the answer they missed.
        answerOne.applyStyle(new AnimatedButton.AnimatedButtonStyle(grayDrawables, Palette.charcoal, Float.valueOf(0.0f), FontCache.getInstance().getGrayButtonFont(), Float.valueOf(160.0f), FontSize.FONT_GAME_BUTTON_GRAY));
        answerTwo.applyStyle(new AnimatedButton.AnimatedButtonStyle(grayDrawables, Palette.charcoal, Float.valueOf(0.0f), FontCache.getInstance().getGrayButtonFont(), Float.valueOf(160.0f), FontSize.FONT_GAME_BUTTON_GRAY));
        answerThree.applyStyle(new AnimatedButton.AnimatedButtonStyle(grayDrawables, Palette.charcoal, Float.valueOf(0.0f), FontCache.getInstance().getGrayButtonFont(), Float.valueOf(160.0f), FontSize.FONT_GAME_BUTTON_GRAY));

        switch (getCorrectAnswerIndex()) {
            case 0:
                answerOne.applyStyle(new AnimatedButton.AnimatedButtonStyle(greenDrawables, Palette.forestGreen, Float.valueOf(0.0f), FontCache.getInstance().getGreenButtonFont(), Float.valueOf(160.0f), FontSize.FONT_GAME_BUTTON_GREEN));
                break;
            case 1:
                answerTwo.applyStyle(new AnimatedButton.AnimatedButtonStyle(greenDrawables, Palette.forestGreen, Float.valueOf(0.0f), FontCache.getInstance().getGreenButtonFont(), Float.valueOf(160.0f), FontSize.FONT_GAME_BUTTON_GREEN));
                break;
            case 2:
                answerThree.applyStyle(new AnimatedButton.AnimatedButtonStyle(greenDrawables, Palette.forestGreen, Float.valueOf(0.0f), FontCache.getInstance().getGreenButtonFont(), Float.valueOf(160.0f), FontSize.FONT_GAME_BUTTON_GREEN));
                break;
        }
        MusicPlayer.getInstance().playSoundAt(SoundManager.getInstance().getWrongAnswerSound(), 1.0f);

        // With no lives left the session ends; otherwise the clock is locked and reset and a fresh
        // question slides in, as in checkAnswer.
        if (gameplay.getCount() == 0) {
            finishSession(correctCount);
        } else {
            gameplay.lock();
            gameplay.resetElapsed();
            currentQuestion = createQuestion();
            stateIndex++;
            transitionToQuestion(currentQuestion);
        }

        // The same every-third-question shrink as in checkAnswer, tested against the stateIndex
        // just updated.
        if (stateIndex % 3 == 0) {
            gameplay.shrinkDuration();
        }
        mainGame.getVideoAds().refreshServices();
    }

    @Override
    public void onRestart() {
        // The fretboard is restored before setupScreen clears and rebuilds the browsing phase from
        // index 0; layoutWidgets then places the new widgets.
        chordView.showFretboard();
        chordView.reset();
        setupScreen();
        layoutWidgets();
        tryPause();
    }

    @Override
    public void dispose() {
        // Clearing initialized makes the next show() build everything again, including reloading
        // pauseAtlas.
        super.dispose();
        initialized = false;
        pauseAtlas = null;
    }

    @Override
    public void onPauseEntered() {
        chordView.enableInteraction();
    }

    @Override
    public void setHudVisible(boolean visible) {
        super.setHudVisible(visible);
    }

    @Override
    public void onPauseMenuShown() {
        chordView.showFretboard();
        if (answerGroup != null) {
            answerGroup.setAllVisible(true);
        }
    }

    /**
     * The stage acts and draws before super.render, so anything the base class draws appears on
     * top of it.
     */
    @Override
    public void render(float delta) {
        updateStage(delta);
        if (screenStage != null) {
            screenStage.draw();
        }
        super.render(delta);
    }

    @Override
    public void resize(int width, int height) {
        super.resize(width, height);
        // Passing true centres the camera; viewportSize is then refreshed before the dialog and
        // widgets are laid out again from it.
        screenStage.getViewport().update(width, height, true);
        viewportSize = new Vector2(screenStage.getViewport().getWorldWidth(), screenStage.getViewport().getWorldHeight());
        failureDialog.onResize(viewportSize);
        layoutWidgets();
    }

    @Override
    public void show() {
        super.show();
        // Setup, the analytics start event and the enter animation happen only on the first show
        // after construction or dispose.
        if (!initialized) {
            setupScreen();
            mainGame.getAnalyticsTracker().logEvent("practice-identifyChord", "Start IdentifyVelbeZa", "", null);
            animate(AnimationPhase.ENTER_ANIMATION);
        }
    }

    /**
     * Always returns true, whatever state the screen is in.
     */
    @Override
    public boolean isAnimating() {
        return true;
    }
}
