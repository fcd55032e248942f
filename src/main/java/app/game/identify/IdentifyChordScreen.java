/*
 * A libGDX screen for a chord-identification game that runs in two phases. In the browse phase the
 * player pages through chord diagrams with arrow buttons or fast flings and hears each chord. In
 * the quiz phase the player answers one question at a time with three buttons. show() builds the
 * scene once; the play button opens a balloon dialog whose close listener starts the quiz, and the
 * skip button starts it directly. onAnswer scores each tap, saves progress through saveAttempt,
 * slides in the next question, and hands the final count to finishGame, which checks a score
 * ratio. The flags answerEnabled and navigationEnabled block input while animations and timers are
 * running.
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

import app.button.AnimatedButton;
import app.button.MenuButton;
import app.core.FadeSequence;
import app.core.LevelCompletedScreen;
import app.drawable.ButtonDrawables;
import app.drawable.ColorBackground;
import app.hud.GuitarDiagram;
import app.hud.SpinningTriangles;
import dialogs.BalloonDialog;
import dialogs.GameOverScreen;
import app.config.ChordQuestion;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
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
 * Relies on members inherited from GameScreen, such as attempt, hintOverlay, overlayMenu,
 * gameplay, restartAction and quitAction, which are assigned or used here but declared in the
 * parent.
 */
public class IdentifyChordScreen extends GameScreen
{
    private MenuButton skipButton;
    private TextureAtlas pauseAtlas;
    /**
     * Count of correct answers so far. buildQuestion restores it from the saved session when
     * resuming, and finishGame receives it.
     */
    private int correctCount;
    /**
     * Index into questions of the question on screen. onAnswer advances it before sliding in the
     * next question, so after the last answer it equals questions.size().
     */
    private int questionNumber;
    /**
     * Index into chords for the browse phase, kept within 0..chords.size()-1 by goNext and
     * goPrevious.
     */
    private int chordIndex;
    private String balloonText;
    private String balloonButtonText;
    private Container<GuitarDiagram> chordContainer;
    private GuitarDiagram chordView;
    private MenuButton firstAnswerButton;
    private MenuButton secondAnswerButton;
    private MenuButton thirdAnswerButton;
    private MenuButton nextButton;
    private MenuButton previousButton;
    private MenuButton playButton;
    private SpinningTriangles mascot;
    private AnimatedButton.AnimatedButtonStyle answerButtonStyle;
    private AnimatedButton.AnimatedButtonStyle skipButtonStyle;
    private ButtonDrawables skipButtonDrawable;
    private Label questionLabel;
    private Image labelBackground;
    private Vector2 screenSize;
    private I18NBundle bundle;
    private Label.LabelStyle labelStyle;
    private NinePatchDrawable backButtonDrawable;
    private NinePatchDrawable buttonDrawable;
    private ActorBundle answerGroup;
    /**
     * True once the quiz has been built, or when the browse phase is skipped. It blocks fling
     * navigation and selects the quiz branch in layoutElements.
     */
    private boolean answersHidden = false;
    /**
     * Input gate. Every accepted tap sets it false, and the finishing timer or action sets it true
     * again, so a second tap during an animation is ignored.
     */
    private boolean answerEnabled = true;
    /**
     * Ensures showControls runs only on the first quiz build of a resumed session.
     */
    private boolean firstShow = true;
    /**
     * Cleared by changeChord and set again only when the chord slide-in finishes, so flings cannot
     * stack chord changes.
     */
    private boolean navigationEnabled = true;
    private Stage stage = super.getStage2();
    private MainGame app = MainGame.getInstance();
    private AssetManager assets = app.getAssets();
    /**
     * Quiz questions. buildScene shuffles them, and a resumed session replaces them in
     * buildQuestion.
     */
    private List<ChordQuestion> questions;
    private List<ChordQuestion> chords;
    /**
     * Fixed in the constructor from the original question count. finishGame uses it as the
     * denominator of the score ratio.
     */
    private int chordTotal;
    private SoundCache chordSet;
    private boolean hardMode;
    private InputProcessor inputProcessor;
    private int levelNumber;
    private int wordNumber;
    private float availableHeight;
    /**
     * Lets show() build the scene only once per lifetime. dispose() clears it.
     */
    private boolean initialized;

    /**
     * Hard mode shrinks the height by 2 per question: with 10 questions and an available height of
     * 100, the value 80 is passed to super and stored. A resumed session's hard-mode flag
     * overrides the argument for scoring.
     */
    public IdentifyChordScreen(GameMode gameMode, List<ChordQuestion> questions, List<ChordQuestion> chordList, float availableHeight, int levelNumber, int wordNumber, boolean hardMode, GameSession attempt)
    {
        super(gameMode, (hardMode) ? availableHeight - (questions.size() * 2f) : availableHeight);
        this.questions = questions;
        this.chords = chordList;
        this.chordTotal = questions.size();
        this.chordSet = SoundCache.getInstance();
        this.hardMode = (attempt != null) ? attempt.isHardMode() : hardMode;
        // Returns true for every pointer above 0, which consumes secondary touches before the
        // stage sees them. The first pointer falls through to InputAdapter, which returns false,
        // so the stage still receives it.
        final InputProcessor primaryInputProcessor = new InputAdapter(){
            @Override
            public boolean touchDown(int screenX, int screenY, int pointer, int button) {
                if(pointer > 0) {
                    // ignore every pointer but the first
                    return true;
                }
                return super.touchDown(screenX, screenY, pointer, button);
            }

            @Override
            public boolean touchUp(int screenX, int screenY, int pointer, int button) {
                if(pointer > 0) {
                    // ignore every pointer but the first
                    return true;
                }
                return super.touchUp(screenX, screenY, pointer, button);
            }
        };
        // Order matters: the filter must come before the stage for the consumed secondary touches
        // to be blocked.
        this.inputProcessor = new InputMultiplexer(primaryInputProcessor, stage);
        this.levelNumber = levelNumber;
        this.wordNumber = wordNumber;
        this.availableHeight = (hardMode) ? availableHeight - (questions.size() * 2f) : availableHeight;
        initialized = false;

        this.attempt = attempt;
        // Requests each chord's sound from the shared SoundCache before the screen is shown. The
        // returned values are not kept.
        for (ChordQuestion q : chordList) {
            chordSet.getChordSound(q.getChord());
        }
    }

    /**
     * slides the answers out and brings them back with the next question
     */
    private void slideAnswersOut(final ChordQuestion question, final MenuButton answerButton) {
        // hide answers
        firstAnswerButton.addAction(Actions.sequence(Actions.delay(0.1f), Actions.moveTo(-screenSize.x, firstAnswerButton.getY(), 0.2f)));
        // Delays of 0.1, 0.2 and 0.3 s stagger the buttons, each sliding off to the left over 0.2
        // s. The last one finishes at 0.5 s, the same moment the timer below fires.
        secondAnswerButton.addAction(Actions.sequence(Actions.delay(0.2f), Actions.moveTo(-screenSize.x, secondAnswerButton.getY(), 0.2f)));
        thirdAnswerButton.addAction(Actions.sequence(Actions.delay(0.3f), Actions.moveTo(-screenSize.x, thirdAnswerButton.getY(), 0.2f), Actions.delay(0.2f)));
        chordContainer.addAction(Actions.sequence(Actions.delay(0.2f), Actions.moveTo(-screenSize.x, chordContainer.getY(), 0.2f)));
        // Runs once everything is off screen. Each actor first swaps its content while hidden,
        // then jumps to twice the screen width, then slides back to the centre x.
        Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
                // show new question
                answerButton.applyStyle(answerButtonStyle);
                chordContainer.addAction(Actions.sequence(Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        // The diagram gets the fingering of the question passed in, which is the
                        // already advanced questionNumber.
                        chordContainer.getActor().setFingering(question.getChord());
                    }
                }), Actions.moveTo(screenSize.x*2f, chordContainer.getY()), Actions.moveTo(screenSize.x/2f, chordContainer.getY(), 0.2f)));
                firstAnswerButton.addAction(Actions.sequence(Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        // possibleAnswers must hold at least three entries, indices 0 to 2.
                        firstAnswerButton.setText(question.getPossibleAnswers().get(0));
                    }
                }), Actions.delay(0.1f), Actions.moveTo(screenSize.x*2f, firstAnswerButton.getY()),
                        Actions.moveTo(screenSize.x / 2f, firstAnswerButton.getY(), 0.2f)));
                secondAnswerButton.addAction(Actions.sequence(Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        secondAnswerButton.setText(question.getPossibleAnswers().get(1));
                    }
                }),Actions.delay(0.2f), Actions.moveTo(screenSize.x*2f, secondAnswerButton.getY()),
                        Actions.moveTo(screenSize.x/2f, secondAnswerButton.getY(), 0.2f)));
                thirdAnswerButton.addAction(Actions.sequence(Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        thirdAnswerButton.setText(question.getPossibleAnswers().get(2));
                    }
                }), Actions.delay(0.3f), Actions.moveTo(screenSize.x*2f, thirdAnswerButton.getY()),
                        Actions.moveTo(screenSize.x/2f, thirdAnswerButton.getY(), 0.2f)));
                // Answers are re-enabled as soon as the slide-in actions are queued, not when they
                // finish.
                answerEnabled = true;
            }
        }, 0.5f);
    }

    /**
     * movingLeft true (next chord) sends the container to -width and brings it back in from
     * 2×width. Previous does the reverse. Example with width 720: next moves to -720, then
     * re-enters from 1440 and slides to 360.
     */
    private void animateChordChange(final Chord candidate, final boolean movingLeft){
        final int direction = (movingLeft) ? -1 : 2;
        final int oppositeDirection = (movingLeft) ? 2 : -1;
        chordContainer.addAction(Actions.sequence(Actions.delay(0.1f),Actions.moveTo(direction*screenSize.x, chordContainer.getY(), 0.1f)));
        questionLabel.addAction(Actions.fadeOut(0.1f));
        // Fires at 0.3 s, after the 0.1 s delay plus 0.1 s exit move and the label fade have
        // finished, so the text and fingering change while hidden.
        Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
                // show new chord
                questionLabel.setText(withLocalizedSuffix(candidate.getName()));
                // pack() sizes the label to its text, then height is forced back to 90 so the
                // balloon strip keeps a constant height for every chord name.
                questionLabel.pack();
                questionLabel.setHeight(90f);
                labelBackground.setHeight(90f);
                questionLabel.setWidth(screenSize.x);
                layoutBalloon();
                questionLabel.addAction(Actions.fadeIn(0.1f));
                chordContainer.addAction(Actions.sequence(Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        chordContainer.getActor().setFingering(candidate);
                    }
                }), Actions.moveTo(oppositeDirection*screenSize.x, chordContainer.getY()), Actions.moveTo(screenSize.x/2f, chordContainer.getY(), 0.2f), Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        // Reads chords.get(chordIndex) when the action runs, not the candidate
                        // captured earlier. Both point to the same chord unless the index changed
                        // in between.
                        try {
                            new FadeSequence(chords.get(chordIndex).getChord(), chordSet).scheduleFadeIn();
                        } catch (IllegalArgumentException e) {
                            // The exception is only printed, so the flags below are still reset
                            // and navigation does not stay locked.
                            e.printStackTrace();
                        }
                        // Navigation and answers come back only after the slide-in completes,
                        // which ends the lock set by goNext or goPrevious.
                        navigationEnabled = true;
                        answerEnabled = true;
                    }
                })));
                // On the last chord the next arrow shrinks away and the play button grows in at
                // the same spot, since both share one position in layoutElements.
                if (chordIndex == chords.size()-1) {
                    nextButton.setDisabled(true);
                    nextButton.addAction(Actions.sequence(Actions.parallel(Actions.scaleTo(0f,0f, 0.2f), Actions.fadeOut(0.2f)), Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            nextButton.setVisible(false);

                            playButton.addAction(Actions.sequence(Actions.scaleTo(0f, 0),Actions.run(new Runnable() {
                                @Override
                                public void run() {
                                    playButton.setVisible(true);
                                }
                            }),Actions.parallel(Actions.scaleTo(1f,1f, 0.2f), Actions.fadeIn(0.2f)), Actions.run(new Runnable() {
                                @Override
                                public void run() {
                                    playButton.setDisabled(false);
                                }
                            })));
                        }
                    })));
                }else if(chordIndex == chords.size() -2 && !movingLeft){
                    playButton.setDisabled(true);
                    playButton.addAction(Actions.sequence(Actions.parallel(Actions.scaleTo(0f,0f, 0.2f), Actions.fadeOut(0.2f)), Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            playButton.setVisible(false);
                            nextButton.setDisabled(false);
                            nextButton.setVisible(true);
                            nextButton.addAction(Actions.sequence(Actions.parallel(Actions.scaleTo(1f,1f, 0.2f), Actions.fadeIn(0.2f))));
                        }
                    })));
                }else{
                    // Any other chord keeps the next arrow visible at full scale.
                    nextButton.setDisabled(false);
                    nextButton.setVisible(true);
                    nextButton.addAction(Actions.sequence(Actions.parallel(Actions.scaleTo(1f,1f, 0.2f), Actions.fadeIn(0.2f))));
                }

                // No previous arrow on the first chord. Elsewhere it reappears after a 0.2 s
                // delay.
                if (chordIndex == 0) {
                    previousButton.setDisabled(true);
                    previousButton.addAction(Actions.sequence(Actions.parallel(Actions.scaleTo(0f,0f, 0.2f), Actions.fadeOut(0.2f)), Actions.run(new Runnable() {
                        @Override
                        public void run() {

                            previousButton.setVisible(false);
                        }
                    })));
                }else{
                    previousButton.setDisabled(false);
                    previousButton.setVisible(true);
                    previousButton.addAction(Actions.sequence(Actions.delay(0.2f), Actions.parallel(Actions.scaleTo(1f,1f, 0.2f), Actions.fadeIn(0.2f))));
                }

            }
        }, 0.3f);
    }

    /**
     * setTimeOver(true) makes onAnswer ignore further taps. Hard mode needs at least 80% correct
     * and easy mode at least 50%. Example: with 10 questions and 7 correct, hard fails at 0.7
     * while easy passes. If chordTotal is 0, 0/0 is NaN, both comparisons are false, and the
     * game-over path is taken.
     */
    private void finishGame(final int score){
    	setTimeOver(true);
        boolean hardGame = hardMode && ((float)score/(float)chordTotal) >= 0.8f;
        boolean easyGame = !hardMode && ((float) score / (float) chordTotal) >= 0.5f;
        if(hardGame||easyGame){
            // On a pass, one second later the result is logged, the exit animation starts and the
            // level-completed screen is shown with the elapsed time, score and chords.
            Timer.schedule(new Timer.Task()
            {
                @Override
                public void run()
                {
                    app.getAnalyticsTracker().logAdEvent("game1-identify", "Word-" + wordNumber + "-level", String.valueOf(levelNumber), (float) score / chordTotal, 1);
                    animate(AnimationPhase.EXIT_ANIMATION);
                    app.switchScreen(new LevelCompletedScreen(gameplay.getElapsedTotal(),score, chordTotal, toChords(chords), GameType.IDENTIFY_CHORD, hardMode));
                }
            }, 1);
        }else{
            // On a fail the dialog built in buildScene is shown and answers are unlocked for its
            // use.
            hintOverlay.show();
            answerEnabled = true;
        }
    }

    /**
     * Rebuilds the whole stage from scratch. It runs from show() and again from onRestart, which
     * is why it starts by clearing the stage.
     */
    private void buildScene(final List<ChordQuestion> questions, final List<ChordQuestion> chords)
    {
        stage.clear();
        initialized = true;
            pauseAtlas = assets.get("images/pauseScreen_textures.atlas", TextureAtlas.class);
            app.refreshInstructorAssets(null);
            screenSize = new Vector2(stage.getViewport().getWorldWidth(), stage.getViewport().getWorldHeight());
            // Shuffles each question's answers and the question order, then registers the level
            // with LevelSession using the shuffled list.
            this.questions = shuffleChords(questions);
            this.chords = chords;
            LevelSession.getInstance().startLevel(GameType.IDENTIFY_CHORD, this.questions, chords, availableHeight, levelNumber, wordNumber, hardMode);
            chordIndex = 0;
            // The browse phase is offered only when there are chords to show and no saved session
            // is being resumed. Otherwise the HUD is hidden and the quiz starts immediately.
            if ((chords != null && chords.size() > 0) && !isAttemptRunning(attempt)) {
            setHudVisible(true);
            answersHidden = false;
        } else {
            setHudVisible(false);
            answersHidden = true;
        }
            selectBackground(hardMode, wordNumber);
            // Revive and restart both drop the saved session, so the next buildQuestion starts
            // from question 0 rather than resuming.
            hintOverlay = app.createFullscreenDialog(stage, new GameOverScreen.ResultListener() {
                @Override
                public void revive() {
                    attempt = null;
                    MainGame.getInstance().getAnalyticsTracker().logEvent("lose", "rewardedVideo", "rewardedVideo", null);
                    app.showRewardVideo(AdUnit.REWARDED_VIDEO_DEFAULT, Reward.REWARD_RETRY);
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

            // The diagram textures come from the selected instructor's atlas, and the string
            // tokens from the pause-screen atlas.
            TextureAtlas atlas = assets.get(GameContext.getInstance().getInstructorSelected().getInstructor().getAsset(), TextureAtlas.class);

            TextureRegion diagramIllustration = new TextureRegion(atlas.findRegion("diagram_table"));
            TextureRegion fingerToken = new TextureRegion(atlas.findRegion("finger_token"));
            TextureRegion dontPlayToken = new TextureRegion(pauseAtlas.findRegion("token_string_dont_play"));
            TextureRegion playToken = new TextureRegion(pauseAtlas.findRegion("token_string_play"));
            TextureRegion strongestChoice = new TextureRegion(pauseAtlas.findRegion("token_string_strongest"));
            final NinePatchDrawable fingerToken2 = new NinePatchDrawable(atlas.createPatch("finger"));
            chordView = new GuitarDiagram(GameType.IDENTIFY_CHORD, diagramIllustration, fingerToken, dontPlayToken, playToken, strongestChoice, fingerToken2, stage, 0f);
            chordView.fadeIn(0.3f);
            chordContainer = new Container<>(chordView);

            bundle = app.getLocaleBundle();
            labelStyle = new Label.LabelStyle(FontCache.getInstance().getLuckFont(), Color.WHITE);

            labelBackground = new Image(new ColorBackground(Palette.smokeBlack));
            labelBackground.setWidth(MainGame.getBaseWidth());

            balloonText = bundle.format("balloonTextGameOne");
            balloonButtonText = bundle.format("balloonButtonText");
            // Closing the balloon starts the quiz with the timer prepared.
            overlayMenu = new BalloonDialog(pauseAtlas, stage, false, balloonText, balloonButtonText, new BalloonDialog.CloseListener() {
                @Override
                public void onClosed() {
                    buildQuestion(true);
                }
            });

            // answer drawables
            backButtonDrawable = new NinePatchDrawable(pauseAtlas.createPatch("ui_back_button_full"));
            buttonDrawable = new NinePatchDrawable(pauseAtlas.createPatch("ui_button_full"));

            // One drawable pair serves the answer, arrow and play buttons. The play style omits
            // the 160 width argument that the answer style passes.
            ButtonDrawables answerButtonBackDrawable = new ButtonDrawables(backButtonDrawable.tint(Palette.ivory),buttonDrawable.tint(Palette.orange));
            answerButtonStyle = new AnimatedButton.AnimatedButtonStyle(answerButtonBackDrawable,Palette.ivory,6f,FontCache.getInstance().getLuckFont(),160f, FontSize.FONT_GAME_BUTTON);
            answerButtonStyle.setPrefHeight(112f);
            AnimatedButton.AnimatedButtonStyle playButtonStyle = new AnimatedButton.AnimatedButtonStyle(answerButtonBackDrawable,Palette.ivory,6f,FontCache.getInstance().getLuckFont(), FontSize.FONT_GAME_BUTTON);
            playButtonStyle.setPrefHeight(112f);

            skipButtonDrawable = new ButtonDrawables(backButtonDrawable.tint(Palette.woodBrown),buttonDrawable.tint(Palette.sand));
            skipButtonStyle = new AnimatedButton.AnimatedButtonStyle(skipButtonDrawable,Palette.woodBrown,6f,FontCache.getInstance().getLuckFont(), FontSize.FONT_GAME_BUTTON);
            skipButton = new MenuButton(bundle.format("skip"), skipButtonStyle, false, SoundManager.getInstance().getButtonSound());

            if(isHudVisible()){
                // Registered as a capture listener on the stage, so flings are seen even when they
                // start over a child actor.
                stage.addCaptureListener(new ActorGestureListener()
                {
                    @Override
                    public void fling(InputEvent event, float velocityX, float velocityY, int button)
                    {
                        super.fling(event, velocityX, velocityY, button);
                        // primary button only
                        if(button == 0) {
                            if(navigationEnabled && !answersHidden) {
                                // only fast flings navigate
                                if (velocityX < -1000) {
                                    goNext();
                                } else if (velocityX > 1000) {
                                    goPrevious();
                                }
                            }
                        }
                    }
                });

                playButton = new MenuButton(bundle.format("playWorld"), playButtonStyle, false, null);
                playButton.setTransform(true);
                playButton.addListener(new ChangeListener()
                {
                    @Override
                    public void changed(ChangeEvent event, Actor actor)
                    {
                        // Locks all navigation and answers before showing the balloon. The quiz
                        // starts when it is closed.
                        if (answerEnabled) {
                            nextButton.setDisabled(true);
                            playButton.setDisabled(true);
                            previousButton.setDisabled(true);
                            answerEnabled = false;
                            overlayMenu.show();
                        }
                    }
                });

                nextButton = new MenuButton(new Image(pauseAtlas.findRegion("arrow_right")), answerButtonStyle, false, null);
                nextButton.setTransform(true);
                nextButton.addListener(new ChangeListener()
                {
                    @Override
                    public void changed(ChangeEvent event, Actor actor) {
                        goNext();
                    }
                });

            // With several chords the play button stays hidden until the last chord is reached.
            // With a single chord there is nothing to page through, so the next arrow is hidden
            // and play is available at once.
            if (chords.size() > 1) {
                playButton.setDisabled(true);
                playButton.setVisible(false);
            }else{
                nextButton.setDisabled(true);
                nextButton.setVisible(false);
            }

                previousButton = new MenuButton(new Image(pauseAtlas.findRegion("arrow_left")), answerButtonStyle, false, null);
                previousButton.addListener(new ChangeListener()
                {
                    @Override
                    public void changed(ChangeEvent event, Actor actor) {
                        goPrevious();
                    }
                });

                // The previous arrow starts hidden at scale 0 because chordIndex starts at 0.
                // animateChordChange scales it back in.
                previousButton.setTransform(true);
                previousButton.setVisible(false);
                previousButton.addAction(Actions.scaleTo(0f, 0f));

                skipButton.setVisible(false);
                // The skip button appears after 3 s with a short fade-in.
                skipButton.addAction(Actions.sequence(Actions.delay(3),Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        skipButton.addAction(Actions.sequence(Actions.fadeOut(0f), Actions.delay(0.1f),Actions.fadeIn(0.3f)));
                        skipButton.setVisible(true);
                    }
                })));

                // Skipping goes straight to the quiz without preparing the timer, unlike closing
                // the balloon.
                skipButton.addListener(new ChangeListener() {
                    @Override
                    public void changed(ChangeEvent event, Actor actor) {
                        answerEnabled = false;
                        playButton.setDisabled(true);
                        nextButton.setDisabled(true);
                        previousButton.setDisabled(true);
                        buildQuestion(false);
                        chordView.setTouchable(Touchable.enabled);
                    }
                });

                mascot = new SpinningTriangles(MainGame.getBaseWidth() /2, MainGame.getBaseHeight()/2 , Palette.faintCream);
                questionLabel = new Label(withLocalizedSuffix(chords.get(0).getChordName()), labelStyle);
                questionLabel.setFontScale(FontSize.FONT_NORMAL.getScale());
                questionLabel.setAlignment(Align.center);
                questionLabel.setWrap(true);
                questionLabel.pack();
                questionLabel.setHeight(90f);
                questionLabel.setWidth(screenSize.x);
                labelBackground.setHeight(90f);


                // Add order is draw order: the label is drawn over its background strip, which is
                // drawn over the chord diagram.
                stage.addActor(mascot);
                stage.addActor(previousButton);

                stage.addActor(playButton);
                stage.addActor(nextButton);

                stage.addActor(chordContainer);
                stage.addActor(labelBackground);
                stage.addActor(questionLabel);

                stage.addActor(skipButton);

                layoutBalloon();

                chordView.setFingering(chords.get(0).getChord());
                // Answers stay locked for 0.3 s. The first chord's sound then plays and input
                // opens.
                answerEnabled = false;
                Timer.schedule(new Timer.Task() {
                    @Override
                    public void run() {
                        try {
                            new FadeSequence(chords.get(chordIndex).getChord(), chordSet).scheduleFadeIn();
                        } catch(IllegalArgumentException e) {
                            e.printStackTrace();
                        }
                        answerEnabled = true;
                    }
                }, 0.3f);
            }else{
                // The browse phase is skipped, so the quiz is built right away from the shuffled
                // list.
                chordView.setFingering(this.questions.get(0).getChord());
                buildQuestion(true);
            }
    }

    /**
     * Both conditions are required: a next chord must exist and no animation may be running. The
     * index is incremented before changeChord reads it.
     */
    private void goNext(){
        if (chordIndex < chords.size()-1) {
            if (answerEnabled) {
                nextButton.animatePress();
                chordIndex++;
                nextButton.setDisabled(true);
                playButton.setDisabled(true);
                previousButton.setDisabled(true);
                answerEnabled = false;
                changeChord(true);
            }
        }
    }

    /**
     * Sets the navigation lock, then animates toward chords[chordIndex]. The arrow direction is
     * given by the caller.
     */
    private void changeChord(boolean directionToLeft){
        navigationEnabled = false;
        Chord candidate = chords.get(chordIndex).getChord();
        animateChordChange(candidate, directionToLeft);
    }

    private void onAnswer(String answerString, final MenuButton button){
        // Ignored once finishGame or the time trial has marked time over.
        if(!isTimeOver()){
            final ButtonDrawables winButtonStyle = new ButtonDrawables(backButtonDrawable.tint(Palette.forestGreen), buttonDrawable.tint(Palette.limeGreen));
            ButtonDrawables loseButtonStyle = new ButtonDrawables(backButtonDrawable.tint(Palette.charcoal), buttonDrawable.tint(Palette.darkGray));
            // Non-final question: tint the tapped button, play the chord if correct or the
            // wrong-answer sound if not, save progress, then slide in the next question.
            if(questionNumber < questions.size() - 1) {
                if(isCorrectAnswer(questionNumber, answerString)) {
                    button.applyStyle(new AnimatedButton.AnimatedButtonStyle(winButtonStyle, Palette.forestGreen, 0f, FontCache.getInstance().getGreenButtonFont(), 160f, FontSize.FONT_GAME_BUTTON_GREEN));
                    try {
                        new FadeSequence(questions.get(questionNumber).getChord(), chordSet)
                                .scheduleFadeIn();
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                    correctCount++;
                    app.getVideoAds().prepareServices();
                    Gdx.app.log("Winner", "");
                } else {
                    button.applyStyle(new AnimatedButton.AnimatedButtonStyle(loseButtonStyle, Palette.charcoal, 0f, FontCache.getInstance().getGrayButtonFont(), 160f, FontSize.FONT_GAME_BUTTON_GRAY));
                    MusicPlayer.getInstance().playSoundAt(SoundManager.getInstance().getWrongAnswerSound(), 1);
                    app.getVideoAds().refreshServices();
                    Gdx.app.log("Loser", "");
                }
                // The pre-increment runs inside the call, so the saved game number is the next
                // question's index and slideAnswersOut below uses that new index. Example: with 5
                // questions, answering index 3 saves 4 and shows question 4.
                saveAttempt(true, wordNumber, levelNumber, ++questionNumber, questions, correctCount, hardMode);

                slideAnswersOut(questions.get(questionNumber), button);

            } else if(questionNumber == questions.size() - 1) {
                if(isCorrectAnswer(questionNumber, answerString)) {
                    button.applyStyle(new AnimatedButton.AnimatedButtonStyle(winButtonStyle, Palette.forestGreen, 0f, FontCache.getInstance().getGreenButtonFont(), 160f, FontSize.FONT_GAME_BUTTON_GREEN));
                    try {
                        new FadeSequence(questions.get(questionNumber).getChord(), chordSet)
                                .scheduleFadeIn();
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                    correctCount++;
                    app.getVideoAds().prepareServices();
                } else {
                    button.applyStyle(new AnimatedButton.AnimatedButtonStyle(loseButtonStyle, Palette.charcoal, 0f, FontCache.getInstance().getGrayButtonFont(), 160f, FontSize.FONT_GAME_BUTTON_GRAY));
                    MusicPlayer.getInstance().playSoundAt(SoundManager.getInstance().getWrongAnswerSound(), 1);
                    app.getVideoAds().refreshServices();
                }
                questionNumber++;
                finishGame(correctCount);
            }
        }
    }

    /**
     * Mirror of goNext: decrements only above 0 and only while input is open. changeChord(false)
     * makes the chord enter from the left.
     */
    private void goPrevious(){
        if (chordIndex > 0) {
            if (answerEnabled) {
                previousButton.animatePress();
                chordIndex--;
                nextButton.setDisabled(true);
                playButton.setDisabled(true);
                previousButton.setDisabled(true);
                answerEnabled = false;
                changeChord(false);
            }
        }
    }

    /**
     * Puts the label and its background at the same y, half the world height minus 450. Example:
     * height 1280 gives y 190.
     */
    private void layoutBalloon() {
        questionLabel.setWidth(screenSize.x);
        questionLabel.setPosition(0, screenSize.y/2f + -450f);
        labelBackground.setWidth(screenSize.x);
        labelBackground.setPosition(0, screenSize.y/2f + -450f);
    }

    /**
     * Called from buildQuestion and resize. answersHidden picks between the quiz layout, where the
     * answer bundle is positioned and the label raised by half its preferred height, and the
     * browse layout.
     */
    private void layoutElements()
    {
        chordContainer.setPosition(screenSize.x/2f, screenSize.y/2f + 60f);
        if(answersHidden){
            answerGroup.updatePosition(screenSize);
            questionLabel.setWidth(screenSize.x);
            questionLabel.setPosition(0, screenSize.y/2f + -450f + questionLabel.getPrefHeight()/2f);
            labelBackground.setWidth(screenSize.x);
            labelBackground.setPosition(0, screenSize.y/2f + -450f + questionLabel.getPrefHeight()/2f);
        }else{
            // Play and next share one position because only one of them is visible at a time.
            playButton.setPosition(screenSize.x/2f + 200f, screenSize.y/2f + -520f);
            nextButton.setPosition(screenSize.x/2f + 200f, screenSize.y/2f + -520f);
            previousButton.setPosition(screenSize.x/2f - 200f, screenSize.y/2f + -520f);
            // The double minus places the skip button 540 above the centre, at the top of the
            // screen.
            skipButton.setPosition(screenSize.x/2f + 200f, screenSize.y/2f - -540f);
            layoutBalloon();
            mascot.setOffset(screenSize.x / 2, screenSize.y / 2);
        }
    }

    /**
     * Mutates each question's answer order in place, then returns the question list as reordered
     * by LevelSession.
     */
    private List<ChordQuestion> shuffleChords(List<ChordQuestion> chordQuestions) {
        for(ChordQuestion q : chordQuestions) {
            q.shuffleAnswers();
        }
        return LevelSession.shuffleChordsNoRepeat(chordQuestions);
    }

    private void buildQuestion(boolean prepareTimer)
    {
        // Replaces the browse scene entirely. The mascot's renderer is disposed because the mascot
        // is no longer on the stage.
        stage.clear();
        answersHidden = true;
        if (mascot != null) {
            mascot.disposeRenderer();
        }

        // A saved session supplies the score, the question index and its own question list, so a
        // resume continues where it stopped. Otherwise the quiz starts at 0.
        if (attempt != null) {
            correctCount = attempt.getScore();
            questionNumber = attempt.getGameNum();
            questions = attempt.getChordList();
        } else {
            questionNumber = 0;
            correctCount = 0;
        }

        firstAnswerButton = new MenuButton(questions.get(questionNumber).getPossibleAnswers().get(0), answerButtonStyle, false, null);
        // Each listener reads questionNumber when clicked rather than when created, so the same
        // three buttons serve every question. slideAnswersOut only changes their text.
        firstAnswerButton.addListener(new ChangeListener()
        {
            @Override
            public void changed(ChangeEvent event, Actor actor)
            {
                if(questionNumber < questions.size() && answerEnabled) {
                    answerEnabled = false;
                    onAnswer(questions.get(questionNumber).getPossibleAnswers().get(0), firstAnswerButton);
                }
            }
        });
        secondAnswerButton = new MenuButton(questions.get(questionNumber).getPossibleAnswers().get(1), answerButtonStyle, false, null);
        secondAnswerButton.addListener(new ChangeListener()
        {
            @Override
            public void changed(ChangeEvent event, Actor actor)
            {
                if (questionNumber < questions.size() && answerEnabled) {
                    answerEnabled = false;
                    onAnswer(questions.get(questionNumber).getPossibleAnswers().get(1), secondAnswerButton);
                }
            }
        });

        thirdAnswerButton = new MenuButton(questions.get(questionNumber).getPossibleAnswers().get(2), answerButtonStyle, false, null);
        thirdAnswerButton.addListener(new ChangeListener()
        {
            @Override
            public void changed(ChangeEvent event, Actor actor)
            {
                if (questionNumber < questions.size() && answerEnabled) {
                    answerEnabled = false;
                    onAnswer(questions.get(questionNumber).getPossibleAnswers().get(2), thirdAnswerButton);
                }
            }
        });
        // The outer buttons get opposite padding, spreading the three buttons across the row.
        firstAnswerButton.padRight(400f);
        thirdAnswerButton.padLeft(400f);


        questionLabel = new Label(bundle.format("whatChord"), labelStyle);
        questionLabel.setAlignment(Align.center);
        questionLabel.setFontScale(FontSize.FONT_NORMAL.getScale());
        questionLabel.setHeight(53);

        labelBackground.setHeight(53);
        chordView.setFingering(questions.get(questionNumber).getChord());
        selectBackground(hardMode, wordNumber);
        // Starts the inherited gameplay state on this stage, which is later read for the elapsed
        // time in finishGame.
        initGameplay(stage);

        stage.addActor(chordContainer);
        stage.addActor(labelBackground);
        stage.addActor(questionLabel);

        List<Actor> actors = new ArrayList<>();
        actors.add(firstAnswerButton);
        actors.add(secondAnswerButton);
        actors.add(thirdAnswerButton);
        // Groups the three answer buttons, placed 520 below the centre, so layout and visibility
        // can be changed together.
        answerGroup = new ActorBundle(actors, screenSize, 0, -520f);
        answerGroup.addToStage(stage);

        layoutElements();
        answerEnabled = true;
        // A new game opens the pause menu first and saves a session at question 0. A resumed game
        // instead shows the controls once.
        if(attempt == null) {
            openPauseMenu(prepareTimer);
            saveAttempt(true, wordNumber, levelNumber, 0, questions, correctCount, hardMode);
        } else {
            if (firstShow) {
                firstShow = false;
                showControls();
            }
        }
    }

    private boolean isCorrectAnswer(int questionNumber, String answer)
    {
        // Exact, case-sensitive string match against the question's chord name.
        return answer.equals(questions.get(questionNumber).getChordName());
    }

    /**
     * When the time trial runs out, the game is scored with the answers given so far.
     */
    @Override
    public void onTimeTrialEnd() {
        finishGame(correctCount);
    }

    /**
     * Returns the multiplexer, which applies the single-pointer filter before the stage.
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
     * Hides the answers, locks input and hides the diagram and game-over dialog.
     */
    @Override
    public void clearGameplay() {
        if (answerGroup != null)answerGroup.setAllVisible(false);
        answerEnabled = false;
        chordView.hideFretboard();
        hintOverlay.hide();
    }

    @Override
    public void onRestart() {
        hintOverlay.hide();
        chordView.showFretboard();
        chordView.reset();
        attempt = null;
        // The rebuild is posted to run later on the application thread. The browse chords are
        // filtered again from the current question list.
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                buildScene(questions, MainGame.getInstance().filterChords(questions, GameType.IDENTIFY_CHORD));
                layoutElements();
            }
        });
    }

    /**
     * Only the atlas reference is dropped. It was obtained from the AssetManager and is not
     * disposed here.
     */
    @Override
    public void dispose() {
        super.dispose();
        initialized = false;
        if (pauseAtlas != null) {
            pauseAtlas = null;
        }
    }

    @Override
    public void onPauseEntered() {
        // Pausing re-enables interaction on the diagram.
        chordView.enableInteraction();
    }

    @Override
    public void setHudVisible(boolean hudVisible) {
        super.setHudVisible(hudVisible);
    }

    /**
     * Shows the fretboard again, unlocks answers and makes the answer buttons visible.
     */
    @Override
    public void onPauseMenuShown() {
        chordView.showFretboard();
        answerEnabled = true;
        if (answerGroup != null) answerGroup.setAllVisible(true);
    }

    @Override
    public void render(float delta)
    {
        if(stage != null) {
            stage.act(delta);
            stage.draw();
        }
        super.render(delta);
    }

    @Override
    public void resize(int width, int height)
    {
        // The viewport is updated with the camera centred, and screenSize is recomputed from the
        // world size before the dialogs and elements are laid out again.
        super.resize(width, height);
        stage.getViewport().update(width, height, true);
        screenSize =  new Vector2 (stage.getViewport().getWorldWidth(), stage.getViewport().getWorldHeight());
        overlayMenu.onResize(screenSize);
        hintOverlay.resize(screenSize);
        layoutElements();
    }

    @Override
    public boolean isAnimating() {
        // Always reports true, whatever the actual animation state.
        return true;
    }

    @Override
    public void show()
    {
        super.show();
        // Builds the scene and logs an analytics event only on the first show, with separate event
        // names for hard and easy mode. It then starts the enter animation.
        if (!initialized) {
            buildScene(questions, chords);
            if (hardMode) {
                app.getAnalyticsTracker().logPurchase("hard-game1-identify", "Word-" + wordNumber + "-level", String.valueOf(levelNumber));
            }
            else {
                app.getAnalyticsTracker().logPurchase("game1-identify", "Word-" + wordNumber + "-level", String.valueOf(levelNumber));
            }
            super.animate(AnimationPhase.ENTER_ANIMATION);
        }
    }
}
