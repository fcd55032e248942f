/*
 * Runs a chord ear-training round in two phases. In the browsing phase the player swipes or taps
 * arrows through chordsToListen and hears each chord from a SongBox. In the answer phase each
 * question's chord plays and the player picks one of three answer buttons. show() calls startRound
 * once, guarded by initialized, and onRestart calls it again; it either builds the browsing stage
 * or goes straight to buildAnswerScreen when there is nothing to browse or a saved attempt is
 * running. The shared flags inputEnabled, canSwipe and roundOver gate input while timer tasks and
 * actor actions run. The last answer, or the end of the time trial, reaches endRound, which either
 * opens LevelCompletedScreen or shows hintOverlay.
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
import br.com.fennenex.apalhetaperdida.Backend.MusicPlayer;
import br.com.fennenex.apalhetaperdida.Backend.Palette;
import br.com.fennenex.apalhetaperdida.Backend.SoundManager;
import br.com.fennenex.apalhetaperdida.Enums.AdUnit;
import br.com.fennenex.apalhetaperdida.Enums.AnimationPhase;
import br.com.fennenex.apalhetaperdida.Enums.FontSize;
import br.com.fennenex.apalhetaperdida.Enums.GameMode;
import br.com.fennenex.apalhetaperdida.Enums.GameType;
import br.com.fennenex.apalhetaperdida.Enums.Reward;

import app.button.AnimatedButton.AnimatedButtonStyle;
import app.button.MenuButton;
import app.core.LevelCompletedScreen;
import app.drawable.ButtonDrawables;
import app.drawable.ColorBackground;
import app.config.ChordQuestion;
import app.hud.SongBox;
import app.hud.SongBox.SongBoxCallback;
import app.hud.SpinningTriangles;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.utils.Timer;

import dialogs.AudioButton;
import dialogs.AudioButton.AudioCallback;
import dialogs.BalloonDialog;
import dialogs.GameOverScreen.ResultListener;
import dialogs.MuteAlertDialog;

import java.util.ArrayList;
import java.util.List;

public class ListenChordScreen extends GameScreen {

    private MenuButton skipButton;
    private ButtonDrawables skipButtonSkin;
    private AnimatedButtonStyle skipButtonStyle;
    private MuteAlertDialog overlay;

    private TextureAtlas pauseAtlas;
    private SpinningTriangles effect;
    /**
     * Correct answers in the answer phase. buildAnswerScreen resets it to 0 or restores it from
     * the saved attempt, onAnswerChosen increments it, and endRound receives it.
     */
    private int score;
    /**
     * Position in questions during the answer phase. After the final answer it sits one past the
     * end, and the answer listeners' questionIndex < questions.size() check then rejects further
     * taps.
     */
    private int questionIndex;
    /**
     * Position in chordsToListen during browsing; the bounds checks in nextChord and previousChord
     * keep it between 0 and size - 1.
     */
    private int chordIndex;

    private String balloonText;
    private String balloonButtonText;
    private MenuButton
            answerButton0, answerButton1, answerButton2, nextButton, previousButton,
            playWorldButton;

    /**
     * answerStyle is the normal look of answer and arrow buttons, and slideInAnswers puts it back
     * on the pressed button; loserStyle marks a wrong pick.
     */
    private AnimatedButtonStyle answerStyle, loserStyle;

    private Label chordLabel;
    private Image balloonImage;
    private Vector2 screenSize;

    private I18NBundle bundle;
    private Label.LabelStyle labelStyle;
    private NinePatchDrawable backDrawable;
    private NinePatchDrawable buttonDrawable;
    private SongBox chordView;

    /**
     * Groups the three answer buttons so layoutWidgets can place them and the pause callbacks can
     * show or hide them together; it stays null until buildAnswerScreen runs.
     */
    private ActorBundle answerPanel;
    /**
     * roundOver is true once browsing is finished or skipped. inputEnabled is cleared before every
     * animation or playback step and set again in the timer or action that ends it. canSwipe only
     * gates flings. introPending asks resize to show the audio dialog once. firstRun limits
     * showControls to the first resumed build.
     */
    private boolean roundOver, inputEnabled, firstRun, introPending, canSwipe;
    private Stage stage;
    private MainGame app;

    private AssetManager assetManager;
    /**
     * questions drive the answer phase and are reshuffled by startRound; chordsToListen drive the
     * browsing phase.
     */
    private List<ChordQuestion> questions, chordsToListen;
    /**
     * Fixed from questions.size() at construction and used as the denominator of the pass ratio in
     * endRound.
     */
    private int chordCount;
    private boolean hardMode;

    private InputProcessor inputMultiplexer;
    private int level, wordNumber;
    /**
     * Holds the same adjusted time value that the constructor passes to super; startRound hands it
     * to LevelSession.startLevel.
     */
    private float availableWidth;
    /**
     * Set by startRound and cleared by dispose, so show() only builds the round when it has not
     * been built yet.
     */
    private boolean initialized;

    public ListenChordScreen(final GameMode gameMode, final List<ChordQuestion> questions,
                             final List<ChordQuestion> chordsToListen, float timeAvailable,
                             int level, int wordNumber, final boolean hardMode,
                             GameSession attempt) {
        // Hard mode removes 1.5 s per question from the time limit. For example, 60 s with 10
        // questions gives 60 - 15 = 45 s.
        super(gameMode, hardMode ? timeAvailable - ((float) questions.size() * 1.5f) : timeAvailable);

        this.roundOver          = false;
        this.inputEnabled       = true;
        this.firstRun           = true;
        this.introPending       = false;
        this.canSwipe           = true;
        this.stage              = super.getStage2();
        this.app                = MainGame.getInstance();
        this.assetManager       = app.getAssets();
        this.questions          = questions;
        this.chordsToListen     = chordsToListen;
        this.chordCount         = questions.size();
        // A saved attempt overrides the hardMode argument, so a resumed round keeps the difficulty
        // it was saved with.
        this.hardMode           = attempt != null ? attempt.isHardMode() : hardMode;
        // Secondary touch pointers are swallowed so only the first finger reaches the stage
        this.inputMultiplexer   = new InputMultiplexer(new InputAdapter() {
            @Override
            public boolean touchDown(int screenX, int screenY, int pointer, int button) {
                // Returning true marks non-primary pointers as handled, so the multiplexer never
                // passes them on to the stage. Pointer 0 falls through to InputAdapter, which
                // returns false and lets the stage receive the event.
                if (pointer > 0)
                    return true;
                return super.touchDown(screenX, screenY, pointer, button);
            }

            @Override
            public boolean touchUp(int screenX, int screenY, int pointer, int button) {
                if (pointer > 0)
                    return true;
                return super.touchUp(screenX, screenY, pointer, button);
            }
        }, stage);
        this.level              = level;
        this.wordNumber         = wordNumber;
        this.availableWidth     = hardMode ? timeAvailable - ((float) questions.size() * 1.5f) : timeAvailable;
        this.initialized      = false;
        this.attempt            = attempt;
        // roundOver is still false here, so with no running attempt the audio dialog is requested
        // exactly when music is audible; resize consumes this flag.
        if (!isAttemptRunning(attempt))
            this.introPending = !roundOver && MusicPlayer.getInstance().isAudible();
    }

    /**
     * Staggers the three answer buttons and the chord view off to the left, then refills and
     * slides them back in for the next question. Button 2 starts at 0.3 s and moves for 0.2 s, so
     * every slide-out is done by 0.5 s, the delay of the timer below.
     */
    private void slideInAnswers(final ChordQuestion question, final MenuButton correctAnswer) {
        answerButton0.addAction(Actions.sequence(Actions.delay(0.1f),Actions.moveTo(-screenSize.x, answerButton0.getY(), 0.2f)));
        answerButton1.addAction(Actions.sequence(Actions.delay(0.2f), Actions.moveTo(-screenSize.x, answerButton1.getY(), 0.2f)));
        answerButton2.addAction(Actions.sequence(Actions.delay(0.3f), Actions.moveTo(-screenSize.x, answerButton2.getY(), 0.2f), Actions.delay(0.2f)));
        chordView.addAction(Actions.sequence(Actions.delay(0.2f), Actions.moveTo(-screenSize.x, chordView.getY(), 0.2f)));
        Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
                // correctAnswer is the button that was just pressed; onAnswerChosen tinted it
                // green or gray, and this puts answerStyle back before it returns.
                correctAnswer.applyStyle(answerStyle);
                // Each actor first jumps instantly to twice the screen width, off the right edge,
                // and then slides in over 0.2 s. The chord view ends centred horizontally, and the
                // buttons end at x = screenSize.x / 2.
                chordView.addAction(Actions.sequence(Actions.moveTo(screenSize.x * 2, chordView.getY()), Actions.moveTo(screenSize.x / 2f - chordView.getWidth() / 2f, chordView.getY(), 0.2f)));
                answerButton0.addAction(Actions.sequence(Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        // The label changes as the first step of the sequence, while the button is
                        // still off screen to the left, so the new answer is never seen on the old
                        // position.
                        answerButton0.setText(question.getPossibleAnswers().get(0));
                    }
                }), Actions.delay(0.1f), Actions.moveTo(screenSize.x * 2, answerButton0.getY()), Actions.moveTo(screenSize.x / 2f, answerButton0.getY(), 0.2f)));
                answerButton1.addAction(Actions.sequence(Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        answerButton1.setText(question.getPossibleAnswers().get(1));
                    }
                }),Actions.delay(0.2f), Actions.moveTo(screenSize.x * 2, answerButton1.getY()), Actions.moveTo(screenSize.x / 2f, answerButton1.getY(), 0.2f)));

                answerButton2.addAction(Actions.sequence(Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        answerButton2.setText(question.getPossibleAnswers().get(2));
                    }
                }),Actions.delay(0.3f), Actions.moveTo(screenSize.x * 2, answerButton2.getY()),Actions.moveTo(screenSize.x / 2f, answerButton2.getY(), 0.2f)));
            }
        }, 0.5f);
    }

    private void advanceChord(final Chord chord, final boolean moveLeftToRight) {
        // These are multipliers of screen width. Going forward (true), the view leaves to x =
        // -width and comes back from x = 2 * width; going backward it leaves to the right and
        // comes back from the left.
        final int out = moveLeftToRight ? -1 : 2, in = moveLeftToRight ? 2 : -1;
        chordView.addAction(Actions.sequence(Actions.delay(0.1f), Actions.moveTo(out  * screenSize.x, chordView.getY(), 0.1f)));
        chordLabel.addAction(Actions.fadeOut(0.1f));
        // Runs after the 0.1 s delay plus the 0.1 s exit, with a margin, so the label and the view
        // change while the view is off screen.
        Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
                // pack() sizes the label to its new text. Height and width are then forced back to
                // 103 and the full screen width so the text stays centred in the balloon.
                chordLabel.setText(withLocalizedSuffix(chord.getName()));
                chordLabel.pack();
                chordLabel.setHeight(103f);
                chordLabel.setWidth(screenSize.x);
                positionBalloon();
                chordLabel.addAction(Actions.fadeIn(0.1f));
                // The chord only plays, and input and swipes only come back, once the view is
                // centred again. This is the single point where a browse step re-enables input.
                chordView.addAction(Actions.sequence(Actions.delay(0.1f), Actions.moveTo(in * screenSize.x, chordView.getY()), Actions.moveTo(screenSize.x / 2f - chordView.getWidth() / 2f, chordView.getY(), 0.2f), Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        // Guards the lookup in case chordIndex has moved past the list by the time
                        // the action runs.
                        if (chordIndex < chordsToListen.size())
                            chordView.play(chordsToListen.get(chordIndex).getChord());
                        inputEnabled = true;
                        canSwipe = true;
                    }
                })));
                // On the last chord the next arrow shrinks away and playWorld grows in the same
                // spot. It is enabled only after its 0.2 s grow finishes, so it cannot be tapped
                // half-drawn.
                if (chordIndex == chordsToListen.size() - 1) {
                    nextButton.setDisabled(true);
                    nextButton.addAction(Actions.sequence(Actions.parallel(Actions.scaleTo(0, 0, 0.2f), Actions.fadeOut(0.2f)), Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            nextButton.setVisible(false);
                            playWorldButton.addAction(Actions.sequence(Actions.scaleTo(0, 0), Actions.run(new Runnable() {
                                @Override
                                public void run() {
                                    playWorldButton.setVisible(true);
                                }
                            }), Actions.parallel(Actions.scaleTo(1, 1, 0.2f), Actions.fadeIn(0.2f)), Actions.run(new Runnable() {
                                @Override
                                public void run() {
                                    playWorldButton.setDisabled(false);
                                }
                            })));
                        }
                    })));
                } else if (chordIndex == chordsToListen.size() - 2 && !moveLeftToRight) {
                    // Stepping back from the last chord to the second-to-last swaps playWorld back
                    // for the next arrow. For example, with 4 chords, arriving at index 3 shows
                    // playWorld and going back to index 2 restores next.
                    playWorldButton.setDisabled(true);
                    playWorldButton.addAction(Actions.sequence(Actions.parallel(Actions.scaleTo(0, 0, 0.2f), Actions.fadeOut(0.2f)), Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            playWorldButton.setVisible(false);
                            nextButton.setDisabled(false);
                            nextButton.setVisible(true);
                            nextButton.addAction(Actions.sequence(Actions.parallel(Actions.scaleTo(1, 1, 0.2f), Actions.fadeIn(0.2f))));
                        }
                    })));
                } else {
                    // Every other position shows next, re-enabling it after nextChord or
                    // previousChord disabled it.
                    nextButton.setDisabled(false);
                    nextButton.setVisible(true);
                    nextButton.addAction(Actions.sequence(Actions.parallel(Actions.scaleTo(1, 1, 0.2f), Actions.fadeIn(0.2f))));
                }
                // Index 0 hides the previous arrow. Elsewhere it reappears with a 0.2 s delay so
                // it grows after the label fades back in.
                if (chordIndex == 0) {
                    previousButton.setDisabled(true);
                    previousButton.addAction(Actions.sequence(Actions.parallel(Actions.scaleTo(0, 0, 0.2f), Actions.fadeOut(0.2f)), Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            previousButton.setVisible(false);
                        }
                    })));
                } else {
                    previousButton.setDisabled(false);
                    previousButton.setVisible(true);
                    previousButton.addAction(Actions.sequence(Actions.delay(0.2f), Actions.parallel(Actions.scaleTo(1, 1, 0.2f), Actions.fadeIn(0.2f))));
                }
            }
        }, 0.3f);
    }

    /**
     * revealed shows the name of the chord at chordIndex. Otherwise it shows the localized
     * "clickToListen" prompt. The callers use it only while roundOver is false.
     */
    private void updateChordLabel (boolean revealed) {
        if (revealed) {
            chordLabel.setText(withLocalizedSuffix(chordsToListen.get(chordIndex).getChordName()));
        } else {
            chordLabel.setText(bundle.format("clickToListen"));
        }
    }

    @Override
    public void onTimeTrialEnd() {
        // The score reached when time runs out decides the result, with the same thresholds as a
        // finished round.
        endRound(score);
    }

    /**
     * Passing needs at least 50 % correct, or 80 % in hard mode. && binds tighter than ||, so each
     * threshold pairs with its mode. For example, 5 of 10 passes normal mode, but hard mode needs
     * 8. With chordCount 0 and 0 hits, 0f / 0f is NaN, both comparisons are false and the fail
     * branch runs.
     */
    private void endRound(final int hits) {
        // Marking time over first makes onAnswerChosen ignore any answers that arrive after the
        // round has been decided.
        super.setTimeOver(true);
        if (!hardMode && (float) hits / (float) chordCount >= 0.5f ||
                (hardMode && (float) hits / (float) chordCount >= 0.8f)) {
            // The 1 s delay lets the last button's green or gray style show before the exit
            // animation and the switch to LevelCompletedScreen.
            Timer.schedule(new Timer.Task() {
                @Override
                public void run() {
                    app.getAnalyticsTracker().logAdEvent("game2-listen", "Word-" + wordNumber + "-level", String.valueOf(level), (float) hits / (float) chordCount, 1);
                    animate(AnimationPhase.EXIT_ANIMATION);
                    app.switchScreen(new LevelCompletedScreen(
                            gameplay.getElapsedTotal(), hits, chordCount,
                            toChords(chordsToListen), GameType.LISTEN_CHORD, hardMode));
                }
            }, 1f);
        } else {
            // On a fail the result overlay offers revive, restart or quit. Input is turned back
            // on, which onAnswerChosen set off before calling here.
            hintOverlay.show();
            inputEnabled = true;
        }
    }

    /**
     * Rebuilds the whole screen from scratch, so it can serve both the first show() and onRestart.
     * Clearing the stage drops any actors left from a previous round.
     */
    private void startRound(List<ChordQuestion> q, List<ChordQuestion> chordsToListen) {
        stage.clear();
        initialized = true;
        pauseAtlas          = assetManager.get("images/pauseScreen_textures.atlas", TextureAtlas.class);
        screenSize      = new Vector2(stage.getViewport().getWorldWidth(), stage.getViewport().getWorldHeight());
        app.refreshInstructorAssets(null);
        // The shuffled list replaces this.questions. The SongBox below is still built from the
        // chords of the q argument as passed.
        this.questions  = shuffleQuestions(q);
        this.chordsToListen  = chordsToListen;
        // Registers the level with the shuffled questions, the chords to browse, the adjusted time
        // and the level and word numbers.
        LevelSession.getInstance().startLevel(GameType.LISTEN_CHORD, this.questions, chordsToListen, availableWidth, level, wordNumber, hardMode);

        chordIndex     = 0;
        // With nothing to browse, or a saved attempt still running, the HUD is hidden and the
        // browsing phase is marked done. The isHudVisible() branch further down then goes straight
        // to the answer screen.
        if (chordsToListen == null || chordsToListen.size() <= 0 || isAttemptRunning(attempt)) {
            setHudVisible(false);
            roundOver = true;
        } else {
            setHudVisible(true);
            roundOver = false;
        }
        selectBackground(hardMode, wordNumber);

        // revive and restart both clear attempt so that the next buildAnswerScreen starts from
        // question 0 instead of restoring saved progress.
        hintOverlay      = app.createFullscreenDialog(stage, new ResultListener() {
            @Override
            public void revive() {
                attempt = null;
                MainGame.getInstance().getAnalyticsTracker().logEvent("lose", "rewardedVideo", "rewardedVideo",null);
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

        // Collects the chord of every question so the SongBox can play any of them.
        List<Chord> chordList = new ArrayList<>();
        for (int i = 0; i < q.size(); i++) {
            chordList.add(q.get(i).getChord());
        }

        // The SongBox uses the atlas of the currently selected instructor. When a chord finishes
        // playing, its callback hides the chord name again during browsing.
        chordView = new SongBox(
                assetManager.get(GameContext.getInstance().getInstructorSelected().getInstructor().getAsset(), TextureAtlas.class),
                chordList, new SongBoxCallback() {
                    @Override
                    public void onComplete() {
                        if (!roundOver) updateChordLabel(false);
                    }
                });

        // Tapping the chord view replays the current chord and reveals its name. While
        // inputEnabled is false, during slides or delays, the tap is ignored.
        chordView.addListener(new ClickListener() {
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                super.touchUp(event, x, y, pointer, button);
                if (inputEnabled) {
                    chordView.playCurrent();
                    if (!roundOver) updateChordLabel(true);
                }
            }
        });

        bundle          = app.getLocaleBundle();
        labelStyle      = new Label.LabelStyle(FontCache.getInstance().getLuckFont(), Color.WHITE);
        balloonImage    = new Image(new ColorBackground(Palette.smokeBlack));
        balloonImage.setWidth(MainGame.getBaseWidth());
        balloonText     = bundle.format("balloonTextGameTwo");
        balloonButtonText = bundle.format("balloonButtonText");
        overlayMenu = new BalloonDialog(pauseAtlas, stage, false, balloonText, balloonButtonText,
            new BalloonDialog.CloseListener() {
                @Override
                public void onClosed() {
                    buildAnswerScreen(true);
                }
        });

        // Plays the first chord when the player confirms the audio dialog. This replaces the 0.5 s
        // autoplay that startRound skips while introPending is true.
        pauseDialog = new AudioButton(pauseAtlas, stage, bundle.format("balloonAudio"), new AudioCallback() {
            @Override
            public void onConfirm() {
                Timer.schedule(new Timer.Task() {
                    @Override
                    public void run() {
                        chordView.playCurrent();
                        inputEnabled = true;
                        MusicPlayer.getInstance().updateDimmed();
                    }
                }, 0.5f);
            }
        }, false, introPending);

        // Shown later by showOverlay when the network is available.
        overlay = new MuteAlertDialog(pauseAtlas,null,true, null, null);

        backDrawable    = new NinePatchDrawable(pauseAtlas.createPatch("ui_back_button_full"));
        buttonDrawable  = new NinePatchDrawable(pauseAtlas.createPatch("ui_button_full"));
        // Orange nine-patches, built by tinting the shared back and face patches from the pause
        // atlas. The gray, wood-brown and green skins below are made the same way.
        ButtonDrawables answerSkin = new ButtonDrawables(backDrawable.tint(Palette.burntOrange), buttonDrawable.tint(Palette.orange));
        answerStyle = new AnimatedButtonStyle(answerSkin, Palette.burntOrange, 6f, FontCache.getInstance().getLuckFont(), 2.0f*80f, FontSize.FONT_GAME_BUTTON);
        answerStyle.setPrefHeight(112f);

        AnimatedButtonStyle playWorldStyle = new AnimatedButtonStyle(answerSkin, Palette.burntOrange, 6f, FontCache.getInstance().getLuckFont(), FontSize.FONT_GAME_BUTTON);
        playWorldStyle.setPrefHeight(112f);

        ButtonDrawables skin = new ButtonDrawables(backDrawable.tint(Palette.charcoal), buttonDrawable.tint(Palette.darkGray));
        loserStyle  = new AnimatedButtonStyle(skin, Palette.charcoal, 6f, FontCache.getInstance().getGrayButtonFont(), 2.0f*80f, FontSize.FONT_GAME_BUTTON_GRAY);

        skipButtonSkin = new ButtonDrawables(backDrawable.tint(Palette.woodBrown), buttonDrawable.tint(Palette.sand));
        skipButtonStyle  = new AnimatedButtonStyle(skipButtonSkin, Palette.woodBrown, 6f, FontCache.getInstance().getLuckFont(), FontSize.FONT_GAME_BUTTON);
        // Lets the player jump from browsing straight to the answers.
        skipButton  = new MenuButton(bundle.format("skip"), skipButtonStyle, false, SoundManager.getInstance().getButtonSound());

        // Browsing widgets are built only when the HUD is visible. Otherwise the answer phase
        // starts at once.
        if (isHudVisible()) {
            // Horizontal swipes browse through the chords
            stage.addCaptureListener(new ActorGestureListener() {
                @Override
                public void fling(InputEvent event, float velocityX, float velocityY, int button) {
                    super.fling(event, velocityX, velocityY, button);
                    // Only flings faster than 1000 units per second count. A negative velocity, a
                    // leftward swipe, goes to the next chord and a positive one goes back. The
                    // capture listener sees the event before any actor does.
                    if (button == Input.Buttons.LEFT && canSwipe && !roundOver) {
                        if (velocityX < -1000) {
                            nextChord();
                        } else if (velocityX > 1000) {
                            previousChord();
                        }
                    }
                }
            });

            playWorldButton = new MenuButton (bundle.format("playWorld"), playWorldStyle, false,  null);
            playWorldButton.setTransform(true);
            playWorldButton.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    // Ends browsing by disabling every navigation control and showing the balloon
                    // dialog. Closing that dialog builds the answer screen.
                    if (inputEnabled) {
                        chordView.stopPlayback(true);
                        nextButton.setDisabled(true);
                        playWorldButton.setDisabled(true);
                        previousButton.setDisabled(true);
                        inputEnabled = false;
                        overlayMenu.show();
                    }
                }
            });

            nextButton = new MenuButton(new Image(pauseAtlas.findRegion("arrow_right")), answerStyle, false,  null);
            nextButton.setTransform(true);
            nextButton.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    nextChord();
                }
            });
            // With several chords the round starts on the next arrow. With a single chord
            // playWorld is offered at once, since there is nothing to step to.
            if (chordsToListen.size() > 1) {
                playWorldButton.setDisabled(true);
                playWorldButton.setVisible(false);
            } else {
                nextButton.setDisabled(true);
                nextButton.setVisible(false);
            }

            previousButton = new MenuButton(new Image(pauseAtlas.findRegion("arrow_left")), answerStyle, false,  null);
            previousButton.setTransform(true);
            previousButton.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    previousChord();
                }
            });
            // Index 0 is the start, so the previous arrow begins hidden and scaled to zero.
            // advanceChord later grows it to full size.
            previousButton.setVisible(false);
            previousButton.addAction(Actions.scaleTo(0, 0));

            skipButton.setVisible(false);
            // The skip button appears 3 s after the round starts. The instant fadeOut(0) before
            // setVisible(true) makes the 0.3 s fade-in start from transparent.
            skipButton.addAction(Actions.sequence(Actions.delay(3), Actions.run(new Runnable() {
                @Override
                public void run() {
                    skipButton.addAction(Actions.sequence(Actions.fadeOut(0), Actions.delay(0.1f), Actions.fadeIn(0.3f)));
                    skipButton.setVisible(true);
                }
            })));

            skipButton.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    // Works like playWorld but calls buildAnswerScreen(false), which skips the
                    // balloon dialog and starts the first question after 0.5 s instead of 1.5 s.
                    chordView.stopPlayback(true);
                    playWorldButton.setDisabled(true);
                    nextButton.setDisabled(true);
                    previousButton.setDisabled(true);
                    inputEnabled = false;
                    buildAnswerScreen(false);
                }
            });

            effect      = new SpinningTriangles(MainGame.getBaseWidth() / 2, MainGame.getBaseHeight() / 2,
                    Palette.faintCream);
            chordLabel  = new Label(withLocalizedSuffix(chordsToListen.get(0).getChordName()), labelStyle);
            chordLabel.setFontScale(FontSize.FONT_NORMAL.getScale());
            chordLabel.setAlignment(Align.center);
            chordLabel.setWrap(true);
            chordLabel.pack();
            chordLabel.setHeight(103f);
            chordLabel.setWidth(screenSize.x);
            balloonImage.setHeight(103f);

            stage.addActor (effect);
            stage.addActor(previousButton);
            stage.addActor(playWorldButton);
            stage.addActor(nextButton);
            stage.addActor(chordView);
            stage.addActor(balloonImage);
            stage.addActor(chordLabel);
            stage.addActor(skipButton);
            positionBalloon();
            chordView.setCurrentSong(chordsToListen.get(0).getChord());
            // Input stays off until the first chord has played, either from the timer below or
            // from the audio dialog's confirm.
            inputEnabled = false;
            if (!introPending) {

                Timer.schedule (new Timer.Task () {
                    @Override
                    public void run() {
                        chordView.playCurrent();
                        inputEnabled = true;
                        MusicPlayer.getInstance().updateDimmed();
                    }
                }, 0.5f);
            }

            // showOverlay adds the mute alert only once, even if startRound runs again.
            if (app.isNetworkAvailable()) {
                showOverlay();
            }
        } else {
            buildAnswerScreen(true);
        }
    }

    /**
     * hasParent() prevents adding the overlay a second time. fadeIn(0f) makes it appear at once,
     * filling the stage around its centre.
     */
    private void showOverlay() {
        if (!overlay.hasParent()) {
            stage.addActor(overlay);
            overlay.setFillParent(true);
            overlay.setOrigin(stage.getWidth() / 2, stage.getHeight() / 2);
            overlay.fadeIn(0f);
        }
    }

    private void nextChord() {
        // The check stops at the last chord and ignores taps or swipes while a previous move is
        // still animating. For example, with 3 chords, index 2 is a no-op.
        if (chordIndex < chordsToListen.size() - 1 && inputEnabled) {
            nextButton.animatePress();
            chordIndex++;
            nextButton.setDisabled(true);
            playWorldButton.setDisabled(true);
            previousButton.setDisabled(true);
            inputEnabled = false;
            moveChord(true);
        }
    }

    /**
     * Locks swipes and input and stops the current sound. advanceChord then slides in the chord at
     * the already updated chordIndex and unlocks both when it lands.
     */
    private void moveChord(boolean moveLeftToRight) {
        canSwipe = false;
        inputEnabled = false;
        chordView.stopPlayback(true);
        advanceChord(chordsToListen.get(chordIndex).getChord(), moveLeftToRight);
    }

    /**
     * Grades one answer. correctAnswer is the pressed button and answer is its text. Answers are
     * ignored once time is over.
     */
    private void onAnswerChosen(final String answer, final MenuButton correctAnswer) {
        if (!super.isTimeOver()) {
            inputEnabled = false;
            ButtonDrawables skin = new ButtonDrawables(backDrawable.tint(Palette.limeGreen),
                    buttonDrawable.tint(Palette.forestGreen));
            String toastMessage;
            // Every question except the last follows this branch. For example, with 5 questions,
            // indices 0 to 3 come here and index 4 goes to the final branch below.
            if (questionIndex < questions.size() - 1) {
                if (isCorrectAnswer(questionIndex, answer)) {
                    correctAnswer.applyStyle(new AnimatedButtonStyle(skin, Palette.limeGreen, 0.0F,
                            FontCache.getInstance().getGreenButtonFont(), 160.0f, FontSize.FONT_GAME_BUTTON_GREEN));
                    MusicPlayer.getInstance().playSound(SoundManager.getInstance().getButtonSound());
                    score++;
                    app.getVideoAds().prepareServices();
                    toastMessage = "Winner";
                } else {
                    correctAnswer.applyStyle(loserStyle);
                    MusicPlayer.getInstance().playSound(SoundManager.getInstance().getWrongAnswerSound());
                    app.getVideoAds().refreshServices();
                    toastMessage = "Loser";
                }
                Gdx.app.log(toastMessage, "");
                // The index is advanced before saveAttempt, so a resumed attempt starts at the
                // next unanswered question with the current score.
                questionIndex++;
                chordView.stopPlayback(true);
                super.saveAttempt(true, wordNumber, level, questionIndex, questions, score,
                        hardMode);
                chordView.setCurrentSong(questions.get(questionIndex).getChord());
                // The SongBox is pointed at the new chord first. slideInAnswers then swaps in the
                // new labels, and the timer below plays the chord after 1 s, once the buttons are
                // back.
                slideInAnswers(questions.get(questionIndex), correctAnswer);

                Timer.schedule (new Timer.Task () {
                    @Override
                    public void run() {
                        // questionIndex is read when the timer fires. No further answer can change
                        // it in between, because inputEnabled stays false until this line.
                        chordView.play(questions.get(questionIndex).getChord());
                        inputEnabled = true;
                    }
                }, 1f);
            } else if (questionIndex == questions.size() - 1) {
                // The final answer stops playback, grades and scores as above, and hands the total
                // to endRound. questionIndex ends equal to questions.size().
                chordView.stopPlayback(true);
                if (isCorrectAnswer(questionIndex, answer)) {
                    correctAnswer.applyStyle(new AnimatedButtonStyle(skin, Palette.limeGreen, 0f,
                            FontCache.getInstance().getGreenButtonFont(), 160.0f, FontSize.FONT_GAME_BUTTON_GREEN));
                    MusicPlayer.getInstance().playSound(SoundManager.getInstance().getButtonSound());
                    score++;
                    app.getVideoAds().prepareServices();
                } else {
                    correctAnswer.applyStyle(loserStyle);
                    app.getVideoAds().refreshServices();
                }
                questionIndex++;
                endRound(score);
            }
        }
    }

    private void previousChord() {
        // Mirror of nextChord: it stops at index 0 and ignores input while a move is animating.
        if ( chordIndex > 0 && inputEnabled) {
            previousButton.animatePress();
            chordIndex--;
            nextButton.setDisabled(true);
            playWorldButton.setDisabled(true);
            previousButton.setDisabled(true);
            inputEnabled = false;
            moveChord(false);
        }
    }

    /**
     * The label and its dark backing image share one full-width position, 410 units below the
     * vertical centre. For example, a world height of 1920 puts both at y = 550.
     */
    private void positionBalloon() {
        chordLabel.setWidth(screenSize.x);
        chordLabel.setPosition(0, screenSize.y / 2 - 410f);
        balloonImage.setWidth(screenSize.x);
        balloonImage.setPosition(0, screenSize.y / 2 - 410f);
    }

    private void layoutWidgets() {
        // The chord view is centred horizontally and raised 60 units above the vertical centre.
        chordView.setPosition(screenSize.x / 2f - chordView.getWidth() / 2f, screenSize.y / 2f - chordView.getHeight() / 2f + 60f);
        // After browsing only the answer panel, balloon and chord view exist on the stage. Before
        // that, the navigation buttons and the effect are placed instead.
        if (roundOver) {
            answerPanel.updatePosition(screenSize);
            positionBalloon();
        } else {
            // playWorld and next share one spot to the right, 520 below centre, because
            // advanceChord only ever shows one of them. Previous sits 200 left of centre, and skip
            // sits 540 above centre.
            playWorldButton.setPosition(screenSize.x / 2 + 200f, screenSize.y / 2 - 520f);
            nextButton.setPosition(screenSize.x / 2 + 200f, screenSize.y / 2 - 520f);
            previousButton.setPosition(screenSize.x / 2 - 200f, screenSize.y / 2 - 520f);
            skipButton.setPosition(screenSize.x / 2 + 200f, screenSize.y / 2 + 540f);
            positionBalloon();
            effect.setOffset(screenSize.x / 2f, screenSize.y / 2f);
        }
    }

    /**
     * Shuffles each question's answer order in place, then returns the question order produced by
     * LevelSession.shuffleChordsNoRepeat.
     */
    private List<ChordQuestion> shuffleQuestions(List<ChordQuestion> q) {
        for (ChordQuestion c : q) {
            c.shuffleAnswers();
        }
        return LevelSession.shuffleChordsNoRepeat(q);
    }

    /**
     * Replaces the stage contents with the question screen. overlayVisible is true when the
     * balloon dialog led here, which adds a longer delay before the first chord.
     */
    private void buildAnswerScreen(boolean overlayVisible) {
        stage.clear();
        roundOver = true;
        if (effect != null) effect.disposeRenderer();
        // A saved attempt restores score, position and question list. Without one, the round
        // starts at question 0 with score 0.
        if (this.attempt != null) {
            score = this.attempt.getScore();
            questionIndex = this.attempt.getGameNum();
            questions = this.attempt.getChordList();
        } else {
            questionIndex = 0;
            score = 0;
        }
        inputEnabled = false;
        // The same chordView instance survives stage.clear() and is added back to the new stage
        // below.
        chordView.stopPlayback(false);
        chordView.setCurrentSong(questions.get(questionIndex).getChord());
        answerButton0 = new MenuButton(questions.get(questionIndex).getPossibleAnswers().get(0), answerStyle, false, null);
        answerButton0.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // Each listener clears inputEnabled before grading, so a second tap during the
                // slide animation is ignored. The size check rejects taps after the last question.
                if (questionIndex < questions.size() && inputEnabled) {
                    inputEnabled = false;
                    onAnswerChosen(questions.get(questionIndex).getPossibleAnswers().get(0), answerButton0);
                }
            }
        });
        answerButton1 = new MenuButton(questions.get(questionIndex).getPossibleAnswers().get(1), answerStyle, false, null);
        answerButton1.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                if (questionIndex < questions.size() && inputEnabled) {
                    inputEnabled = false;
                    onAnswerChosen(questions.get(questionIndex).getPossibleAnswers().get(1), answerButton1);
                }
            }
        });

        answerButton2 = new MenuButton(questions.get(questionIndex).getPossibleAnswers().get(2), answerStyle, false, null);
        answerButton2.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                if (questionIndex < questions.size() && inputEnabled) {
                    inputEnabled = false;
                    onAnswerChosen(questions.get(questionIndex).getPossibleAnswers().get(2), answerButton2);
                }
            }
        });

        // The outer buttons are padded on opposite sides by 400 units.
        answerButton0.padRight(400f);
        answerButton2.padLeft(400f);

        chordLabel = new Label(bundle.format("whatChordListened"), labelStyle);
        chordLabel.setFontScale(FontSize.FONT_NORMAL.getScale());
        chordLabel.setAlignment(Align.center);
        balloonImage.setHeight(chordLabel.getHeight());

        selectBackground(hardMode, wordNumber);
        initGameplay(stage);
        stage.addActor(balloonImage);
        stage.addActor(chordLabel);
        stage.addActor(chordView);

        List<Actor> children = new ArrayList<>();
        children.add(answerButton0);
        children.add(answerButton1);
        children.add(answerButton2);

        // The answer buttons are grouped with an offset of 0, -520 from the screen centre.
        answerPanel = new ActorBundle(children, screenSize, 0f, -520f);
        answerPanel.addToStage(stage);

        layoutWidgets();

        // A fresh round saves an attempt at index 0 before the first chord plays. It then waits
        // 1.5 s when the pause menu is shown with the overlay, or 0.5 s otherwise.
        if (this.attempt == null) {
            openPauseMenu(overlayVisible);
            super.saveAttempt(true, wordNumber, level, 0, questions, score, hardMode);
            Timer.schedule (new Timer.Task () {
                @Override
                public void run() {
                    chordView.play(questions.get(questionIndex).getChord());
                    inputEnabled = true;
                }
            }, overlayVisible ? 1.5f : 0.5f);
        } else {
            // A resumed attempt schedules no playback here. It shows the controls only the first
            // time this screen is built.
            if (firstRun){
                firstRun = false;
                showControls();
            }
        }
    }

    @Override
    public void onPauseEntered() {

    }

    /**
     * Stops sound and input and hides the answer buttons. onPauseMenuShown shows them again.
     */
    @Override
    public void clearGameplay() {
        inputEnabled = false;
        chordView.stopPlayback(true);
        if (answerPanel != null) answerPanel.setAllVisible(false);
    }


    @Override
    public void onPauseMenuShown() {
        // Hides the fail overlay and re-enables answering with the buttons visible.
        hintOverlay.hide();
        inputEnabled = true;
        if (answerPanel != null) answerPanel.setAllVisible(true);
    }

    @Override
    public boolean isAnimating() {
        // Always reports animating, whatever phase the round is in.
        return true;
    }

    private boolean isCorrectAnswer(int questionIndex, String chosenAnswer) {
        // An answer is correct when its text equals the chord name of the question at that index.
        return chosenAnswer.equals(questions.get(questionIndex).getChordName());
    }

    @Override
    public void render(float delta) {
        // The screen's own stage is updated and drawn before super.render.
        if(stage != null) {
            stage.act(delta);
            stage.draw();
        }
        super.render(delta);
    }

    @Override
    public void resize(int width, int height) {
        super.resize(width, height);
        stage.getViewport().update(width, height, true);
        // The size is read back from the viewport after update, so every later layout uses world
        // units rather than pixels.
        screenSize = new Vector2(stage.getViewport().getWorldWidth(), stage.getViewport().getWorldHeight());
        if (overlayMenu != null ) overlayMenu.onResize(screenSize);
        // Clearing introPending before showing the dialog makes it appear only on the first resize
        // after construction.
        if (pauseDialog != null && introPending) {
            introPending = false;
            pauseDialog.showAt(screenSize);
        }
        hintOverlay.resize(screenSize);
        layoutWidgets();
    }

    @Override
    public void show() {
        super.show();
        // initialized stops a second show() from rebuilding the round. dispose() resets it.
        if (!initialized) {
            startRound(questions, chordsToListen);
            // Logs the level start with a separate label for hard mode, along with the word and
            // level numbers.
            if (hardMode) app.getAnalyticsTracker().logPurchase("hard-game2-listen", "Word-" + wordNumber + "-level", String.valueOf(level));
            else app.getAnalyticsTracker().logPurchase("game2-listen", "Word-" + wordNumber + "-level", String.valueOf(level));
            animate(AnimationPhase.ENTER_ANIMATION);
        }
    }

    @Override
    public void onRestart() {
        // Clearing attempt makes the rebuild start at question 0. Clearing introPending keeps the
        // audio dialog from returning.
        hintOverlay.hide();
        attempt = null;
        introPending = false;
        // The rebuild is deferred to the next frame through postRunnable instead of running inside
        // the restart callback.
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                chordView.stopPlayback(false);
                // chordsToListen is worked out again from the current questions through
                // filterChords. layoutWidgets then places the new actors.
                startRound(questions, MainGame.getInstance().filterChords(questions, GameType.LISTEN_CHORD));
                layoutWidgets();
            }
        });
    }

    @Override
    public void dispose() {
        super.dispose();
        initialized = false;
        // The asset manager owns the atlas, so only the reference is dropped here.
        if (pauseAtlas != null) {
            pauseAtlas = null;
        }
    }

    @Override
    public InputProcessor getExtraInputProcessor() {
        // The pointer-filtering multiplexer built in the constructor, which forwards primary
        // touches to the stage.
        return inputMultiplexer;
    }

    @Override
    public void setHudVisible(boolean visible) {
        // Both HUD accessors only delegate to the superclass.
        super.setHudVisible(visible);
    }

    @Override
    public boolean isHudVisible() {
        return super.isHudVisible();
    }
}
