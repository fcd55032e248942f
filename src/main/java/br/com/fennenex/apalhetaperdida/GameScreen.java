/*
 * Runs the shared pause, resume, restart and quit flow for gameplay screens, built on two stages
 * that share one 768x1280 extend viewport. stage2 holds the background and the subclass's own
 * actors, and gameStage holds the HUD overlay: a dark button table, the pause menu and two
 * countdown panels. The first show() builds that overlay once and routes input through a
 * multiplexer that starts with a BACK/touch filter. The boolean flags timeOver, transitioning,
 * paused and resumable are shared by the key handler, the lifecycle callbacks and the countdown
 * callbacks, and together they decide whether the pause controls or a countdown appear. Subclasses
 * supply the gameplay hooks and must call initGameplay after show() so the timer HUD gets the
 * loaded atlas.
 */
package br.com.fennenex.apalhetaperdida;

import br.com.fennenex.apalhetaperdida.Backend.Chord;
import br.com.fennenex.apalhetaperdida.Backend.GameSession;
import br.com.fennenex.apalhetaperdida.Backend.GameContext;
import br.com.fennenex.apalhetaperdida.Backend.LevelSession;
import br.com.fennenex.apalhetaperdida.Backend.MusicPlayer;
import br.com.fennenex.apalhetaperdida.Backend.Palette;
import br.com.fennenex.apalhetaperdida.Backend.SoundCache;
import br.com.fennenex.apalhetaperdida.Backend.SoundManager;
import br.com.fennenex.apalhetaperdida.Backend.TimeManager;
import br.com.fennenex.apalhetaperdida.Enums.AnimationPhase;
import br.com.fennenex.apalhetaperdida.Enums.GameMode;
import br.com.fennenex.apalhetaperdida.Enums.LevelCost;
import br.com.fennenex.apalhetaperdida.Enums.TextureAsset;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.utils.viewport.ExtendViewport;

import app.config.ChordQuestion;
import app.drawable.BackgroundDrawable;
import app.drawable.ColorBackground;
import app.hud.CountdownView;
import app.hud.GameTimerHud;
import app.hud.PauseMenu;
import services.EnergyListener;
import dialogs.AudioButton;
import dialogs.BalloonDialog;
import dialogs.EnergyBalloon;
import dialogs.GameOverScreen;
import dialogs.TimePopup;

import java.util.ArrayList;
import java.util.List;
import java.util.MissingResourceException;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.alpha;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.delay;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.run;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

/**
 * Superclass for game screens that implement a HUD, input processing, and rewards.
 */
public abstract class GameScreen extends BaseScreen implements EnergyListener {
    /**
     * Game-controls stage: it holds the background table at index 0 and is the only stage faded by
     * changeAnimation; it is not drawn by render().
     */
    private Stage stage2;
    /**
     * HUD stage: render() acts and draws only this stage, and the overlay actors are added to it
     * in the order they are stacked.
     */
    private Stage gameStage;
    private AssetManager assets;
    private TextureAtlas atlas;

    /**
     * Built on every show(). It is null until the first show, so showControls checks it before
     * installing it.
     */
    private InputMultiplexer inputMux;

    protected int stateIndex;
    /**
     * When true, resumeGame hides the dark button table, and when false it leaves that table
     * showing.
     */
    private boolean hudVisible = true;

    /**
     * Guards the one-time creation of the overlay in show(), and changeAnimation ignores every
     * phase until it is set.
     */
    private boolean initialized = false;  //Initialized?
    /**
     * Set while the pause controls are open or the app is pausing; it decides which BACK branch
     * runs and whether openPauseMenu refreshes the energy and disables the on-screen pause button.
     */
    private boolean transitioning = false;
    /**
     * Set by openPauseMenu for the length of the countdown and cleared when the countdown ends or
     * the app resumes; BACK does nothing while it is set.
     */
    private boolean paused = false;
    /**
     * True once the timer has run out or the player gave up; while set, the pause button, BACK and
     * app pause do not open the controls.
     */
    private boolean timeOver;
    /**
     * True after tryPause or pauseGame, false after resumeGame; BACK and app pause only open the
     * controls while it is set.
     */
    private boolean resumable;

    protected Runnable restartAction;
    protected Runnable restartInputAction;
    protected Runnable quitAction;

    private PauseMenu pauseMenu;
    protected AudioButton pauseDialog;
    protected GameOverScreen hintOverlay;
    protected BalloonDialog overlayMenu;
    private Table buttonTable;
    protected GameTimerHud gameplay;
    private CountdownView resumePanel;
    private CountdownView exitPanel;
    private TimePopup popup;
    private EnergyBalloon fader;

    /**
     * Seconds passed to the timer HUD at creation and again by every resumeGame reset.
     */
    private float timeLimit;
    protected GameMode mode2;
    /**
     * Last saved session; initGameplay copies its time into a new timer, and saveAttempt
     * overwrites it in place instead of creating another.
     */
    protected GameSession attempt;
    /**
     * Set only by selectBackground, and unloaded when the player quits or gives up.
     */
    private String backgroundPath;

    private MainGame game;

    /**
     * Both stages are created here but none of their overlay actors are; show() adds those, so
     * methods that touch pauseMenu, buttonTable or the panels need show() to have run first.
     */
    public GameScreen(GameMode mode, float limit) {
        super.setMode(TextureAsset.PAUSESCREEN);
        OrthographicCamera camera = new OrthographicCamera();
        // One viewport instance goes to both stages, so the single update in resize() rescales
        // both.
        ExtendViewport viewport = new ExtendViewport(768.0f, 1280.0f, camera);

        mode2 = mode;
        game = MainGame.getInstance();
        game.loadScreenAssets(TextureAsset.PAUSESCREEN);

        assets = game.getAssets();

        //GAME CONTROLS STAGE
        stage2 = new Stage();
        stage2.setViewport(viewport);

        //HUD STAGE
        gameStage = new Stage();
        gameStage.setViewport(viewport);

        //GAME DATA
        timeOver = false;
        timeLimit = limit;
        resumable = false;
        // Time-over popup on stage2: retry clears timeOver and restarts the timer through
        // resumeGame, while give up keeps timeOver set, plays the exit fade and returns to level
        // select.
        popup = game.getTutorialDialog(stage2,
                new TimePopup.Listener() {
                    @Override
                    public void onRestart() {
                        game.getAnalyticsTracker().logEvent("timeOverPopup", "retry", "retry", null);
                        timeOver = false;
                        resumeGame();
                    }

                    @Override
                    public void onGiveUp() {
                        game.getAnalyticsTracker().logEvent("timeOverPopup", "quit", "quit", null);
                        timeOver = true;
                        GameContext.getInstance().getAudioManager().markGameNotPlaying();
                        animate(AnimationPhase.EXIT_ANIMATION);
                        game.resumeLevelSelect(false, LevelSession.getInstance().isPracticeMode());
                        // The background unload comes after the exit fade is started and the level
                        // select is requested, the same order quitAction uses.
                        game.unloadAsset(backgroundPath);
                    }
                },
                new Runnable() {
                    @Override
                    public void run() {
                        game.reopenScreen();
                    }
                }
        );
        // Reward dialog on the HUD stage; restartAction replaces this instance when a normal-mode
        // restart lacks energy.
        fader = game.getRewardDialog(gameStage, new Runnable() {
            @Override
            public void run() {
                game.reopenScreen();
            }
        }, null);

        //We can be listeners to the energy increments.
        GameContext.getInstance().getEnergyManager().addListener(this);

        //Reload the chord sounds
        SoundCache.getInstance().reloadChordSounds();

        //Set initial time for resuming rules
        if (game.getRemainingSeconds() == 0)
            game.setRemainingSeconds(TimeManager.getInstance().getGameTime().getSeconds());

    }

    //callbacks

    public abstract void onPauseMenuShown();
    public abstract void onPauseEntered();
    public abstract void onRestart();
    /**
     * Empty by default; the timer end listener calls it in survival mode without setting timeOver,
     * so a subclass decides what ending means there.
     */
    public void onSurvivalEnd(){

    }

    //protected functions

    protected boolean isAttemptRunning(GameSession att){
        // False for a null session as well as for one that has stopped playing.
        return att!=null && att.isPlaying();
    }

    /**
     * Nothing is recorded for practice runs or while all levels are enabled. A single GameSession is
     * reused and overwritten for later saves, so gameplay must exist to give the remaining time.
     */
    protected void saveAttempt(boolean surpassed, int maxCombo, int chordsChecked, int finalCorrect, List<ChordQuestion> currentToLearn, int listLimit, boolean isPracticeMode){
        if(game.isAllLevelsEnabled()) return;
        if(isPracticeMode) return;
        if(attempt==null) {
            // gameplay is read for the remaining time on both branches, so initGameplay must have
            // run before any save.
            attempt = new GameSession(surpassed, maxCombo, chordsChecked, finalCorrect, currentToLearn, gameplay.getRemaining(), listLimit, isPracticeMode);
        } else attempt.setData(surpassed, maxCombo, chordsChecked, finalCorrect, currentToLearn, gameplay.getRemaining(), listLimit, isPracticeMode);
        // The same session object goes to the audio manager on every save, so the stored state
        // always reflects the latest call.
        GameContext.getInstance().getAudioManager().saveGameState(attempt);
    }

    protected String withLocalizedSuffix(String st) {
        try {
            // Appends the bundle's translation of the key in brackets; with st "Am" and a bundle
            // value "A minor" the result is "Am (A minor)", and a missing key returns st
            // unchanged.
            return st + " (" + game.getLocaleBundle().format(st)+")";
        } catch (MissingResourceException e){ return st; }
    }

    public Stage getStage2() {
        return stage2;
    }

    /**
     * Transforms a questions list to a chord list.
     */
    protected List<Chord> toChords(List<ChordQuestion> list){
        // Keeps the question order; an empty list gives an empty chord list.
        List<Chord> listChords = new ArrayList<Chord>();
        for(int i=0; i< list.size(); i++)
            listChords.add(list.get(i).getChord());
        return listChords;
    }

    public boolean isHudVisible() {
        return hudVisible;
    }

    protected boolean isTimeOver(){
        return timeOver;
    }

    public abstract InputProcessor getExtraInputProcessor();

    protected void showControls(){

        // Brings back input, since pause and the startup animation may have set the processor to
        // null.
        if (inputMux != null)
            Gdx.input.setInputProcessor(inputMux);
        // The && binds first, so this branch runs when time remains or in survival mode; it
        // differs from the else branch only by disabling the on-screen pause button.
        if (gameplay != null && gameplay.getRemaining() > 0 || mode2 == GameMode.SURVIVAL) {
            transitioning = true;
            pauseMenu.setEnergy(GameContext.getInstance().getEnergy());
            gameplay.disablePause();
            buttonTable.setVisible(true);
            pauseMenu.setVisible(true);
            clearGameplay();
        } else {
            transitioning = true;
            pauseMenu.setEnergy(GameContext.getInstance().getEnergy());
            buttonTable.setVisible(true);
            pauseMenu.setVisible(true);
            clearGameplay();
        }
    }

    public abstract void clearGameplay();

    /**
     * Asset unloading comes before onEnter(), which disposes and nulls both stages.
     */
    @Override
    public void dispose() {
        game.unloadScreenAssets(TextureAsset.PAUSESCREEN);
        onEnter();
    }

    private void updateStage(float delta) {
        if (gameStage != null) {
            gameStage.act(delta);
        }
    }

    /**
     * Callback executed after a time trial has ended.
     */
    public abstract void onTimeTrialEnd();

    /**
     * Shows the background image at the given path behind the gameplay.
     * @param path String : Asset path of the background image;
     */
    private void showBackground(String path) {
        // The texture is requested through the game before it is read from the asset manager by
        // the same path.
        game.loadTexture(path);
        Table backgroundTable = new Table();
        BackgroundDrawable background;
        background = new BackgroundDrawable(new TextureRegion(game.getAssets().get(path, Texture.class)), null);
        backgroundTable.setBackground(background);
        backgroundTable.setFillParent(true);
        stage2.addActor(backgroundTable);
        // Moves the background to index 0 of stage2, which makes it the actor that carries the end
        // callback in changeAnimation.
        backgroundTable.toBack();
    }

    protected void selectBackground(boolean hard, int rank) {
        // rank 0 to 5 picks world image w1 to w6, and hard picks the inverse variant; for example
        // rank 2 with hard true gives "backgrounds/w3-inverse.jpg".
        switch(rank) {
            case 0:
                if (!hard) {
                    backgroundPath = "backgrounds/w1-normal.jpg";
                    showBackground("backgrounds/w1-normal.jpg");
                } else{
                    backgroundPath = "backgrounds/w1-inverse.jpg";
                    showBackground("backgrounds/w1-inverse.jpg");
                }
                break;
            case 1:
                if (!hard) {
                    backgroundPath = "backgrounds/w2-normal.jpg";
                    showBackground("backgrounds/w2-normal.jpg");
                } else{
                    backgroundPath = "backgrounds/w2-inverse.jpg";
                    showBackground("backgrounds/w2-inverse.jpg");
                }
                break;
            case 2:
                if (!hard) {
                    backgroundPath = "backgrounds/w3-normal.jpg";
                    showBackground("backgrounds/w3-normal.jpg");
                } else{
                    backgroundPath = "backgrounds/w3-inverse.jpg";
                    showBackground("backgrounds/w3-inverse.jpg");
                }
                break;

            case 3:
                if (!hard) {
                    backgroundPath = "backgrounds/w4-normal.jpg";
                    showBackground("backgrounds/w4-normal.jpg");
                } else{
                    backgroundPath = "backgrounds/w4-inverse.jpg";
                    showBackground("backgrounds/w4-inverse.jpg");
                }
                break;
            case 4:
                if (!hard) {
                    backgroundPath = "backgrounds/w5-normal.jpg";
                    showBackground("backgrounds/w5-normal.jpg");
                } else{
                    backgroundPath = "backgrounds/w5-inverse.jpg";
                    showBackground("backgrounds/w5-inverse.jpg");
                }
                break;
            case 5:
                if (!hard) {
                    backgroundPath = "backgrounds/w6-normal.jpg";
                    showBackground("backgrounds/w6-normal.jpg");
                } else{
                    backgroundPath = "backgrounds/w6-inverse.jpg";
                    showBackground("backgrounds/w6-inverse.jpg");
                }
                break;
            // Any other rank shows nothing and leaves backgroundPath as it was.
            default:
                break;
        }
    }

    @Override
    public void render(float delta) {
        // Null checks cover the time after onEnter() has disposed the stages.
        updateStage(delta);
        if (gameStage != null)
            gameStage.draw();
    }

    /**
     * Restarts the round instead of continuing it: the timer goes back to timeLimit, the pause
     * menu closes, and the subclass hears onRestart followed by onPauseMenuShown.
     */
    private void resumeGame() {
        resumable = false;
        // The dark table stays up only when the HUD is hidden.
        buttonTable.setVisible(!hudVisible);
        if (gameplay != null) {
            //reset timer to initial (it will be bigger that zero)
            gameplay.reset(timeLimit);
            //resume ticking
            gameplay.restart();
            // Called after restart() so the timer is ticking when the controls close.
            gameplay.resume();
        }

        pauseMenu.setVisible(false);
        onRestart();
        onPauseMenuShown();
        // Cleared last so BACK handling sees the controls as still opening until the restart is
        // done.
        transitioning = false;
    }

    /**
     * Runs when the countdown after Continue finishes: it hides the dark table, lets the subclass
     * resume play, and marks the round resumable so BACK or app pause can open the controls again.
     */
    private void pauseGame() {
        resumable = true;
        transitioning = false;
        buttonTable.setVisible(false);
        onPauseEntered();
        if (gameplay!=null) gameplay.resume();

    }

    public void continueGame(int value){
        //SHOW A COUNTDOWN BEFORE STARTING
        gameplay.addBonus(5);
        timeOver = false;
        if (popup.isShown()){
            popup.hide();
        }
        showControls();
        // Sets the multiplexer again, even though showControls already did so once it was built.
        Gdx.input.setInputProcessor(inputMux);
    }

    @Override
    public void resize(int width, int height) {
        // The true argument recentres the camera; stage2 shares this viewport, so it follows too.
        gameStage.getViewport().update(width, height, true);
        Vector2 size;
        size = new Vector2(gameStage.getViewport().getWorldWidth(), gameStage.getViewport().getWorldHeight());
        // The popup and reward dialog get the world size, not the pixel size.
        popup.resize(size);
        fader.setStageSize(size);
    }

    /**
     * Every change, true or false, also disables the on-screen pause button.
     */
    protected void setTimeOver(boolean state) {
        this.timeOver = state;
        if (gameplay != null) gameplay.disablePause();
    }

    /**
     * Energy may have changed while the app was in the background, so the menu is refreshed before
     * play can continue.
     */
    @Override
    public void resume() {
        pauseMenu.setEnergy(GameContext.getInstance().getEnergy());
        paused = false;
    }

    @Override
    public void show() {

        // First processor in the multiplexer; it consumes BACK and any non-primary pointer or
        // button so later processors never see them.
        InputAdapter simple = new InputAdapter() {
            @Override
            public boolean keyUp(int keycode) {
                if (pauseMenu != null) {
                    // Locks on the pause menu's monitor so the flag checks and the chosen action
                    // run as one step against other code that holds the same lock.
                    synchronized (pauseMenu.lock) {
                        if (keycode == Input.Keys.BACK) {
                            if (pauseDialog != null && pauseDialog.isDisplayed()) {
                                pauseDialog.dismiss();
                            } else if (overlayMenu != null && overlayMenu.isOpen()) {
                                overlayMenu.toggleButton();
                            } else if (!timeOver && !transitioning && !paused && resumable) {
                                showControls();
                            } else if (!timeOver && !paused && !paused && resumable){
                                openPauseMenu(true);
                            }
                            // BACK is consumed even when no branch ran, so it never reaches the
                            // stages.
                            return true;
                        }
                    }
                }
                return false;
            }

            @Override
            public boolean touchDown(int screenX, int screenY, int pointer, int button) {
                // Only pointer 0 with the primary button falls through to the stages; a second
                // finger or another mouse button is swallowed.
                if (pointer == 0 && button == 0)
                    return false;
                return true;
            }

            @Override
            public boolean touchUp(int screenX, int screenY, int pointer, int button) {
                if (pointer == 0 && button == 0)
                    return false;
                return true;
            }

            @Override
            public boolean touchDragged(int screenX, int screenY, int pointer) {
                // Drags pass on only for the first finger.
                if (pointer == 0)
                    return false;
                return true;
            }
        };

        // A subclass processor replaces stage2 in the chain, so stage2 gets no input directly when
        // one is supplied.
        if (getExtraInputProcessor() != null)
            inputMux = new InputMultiplexer(simple, gameStage, getExtraInputProcessor());
        else
            inputMux = new InputMultiplexer(simple, gameStage, stage2);

        //Disable while showing startup
        Gdx.input.setInputProcessor(null);
        // The overlay is built only on the first show; later shows go straight to showControls, so
        // coming back to the screen opens the pause controls.
        if (!initialized) {
            game.loadScreenAssets(TextureAsset.PAUSESCREEN);
            // Kept in a field because the countdown panels and initGameplay also use this atlas.
            atlas = assets.get(TextureAsset.PAUSESCREEN.getAssetAtlas(), TextureAtlas.class);
            buttonTable = new Table();
            buttonTable.setFillParent(true);
            // Full-screen touchable backdrop placed under the pause menu and countdowns on the HUD
            // stage, so it can take touches meant for the actors behind it.
            buttonTable.setBackground(new ColorBackground(Palette.inkBlack));
            buttonTable.setVisible(false);
            buttonTable.setTouchable(Touchable.enabled);

            // Continue does not resume at once: it starts the 3-step countdown on exitPanel, which
            // then calls pauseGame.
            Runnable resumeAction = new Runnable() {   //this is the resumeAction, when you press the continue option
                @Override
                public void run() {
                    Gdx.app.log("GameScreen", "RESUME");
                    openPauseMenu(true);
                }
            };

            // Normal mode returns to level select and passes the first-help flag only when energy
            // is below the cost of the current world; other modes go to the main menu.
            quitAction = new Runnable() {
                @Override
                public void run() {
                    Gdx.app.log("GameScreen", "QUIT");
                    clearGameplay();

                    GameContext.getInstance().getAudioManager().markGameNotPlaying();
                    animate(AnimationPhase.EXIT_ANIMATION);

                    if (mode2 == GameMode.NORMAL) {
                        if (GameContext.getInstance().getEnergy() < LevelCost.fromWorld(LevelSession.getInstance().getScore()).getEnergy()) {
                            game.showLevelSelect(LevelSession.getInstance().getScore(), GameContext.getInstance().isFirstHelp(), LevelSession.getInstance().isPracticeMode());
                        } else {
                            game.showLevelSelect(LevelSession.getInstance().getScore(), false, LevelSession.getInstance().isPracticeMode());
                        }
                    } else {
                        game.showMainMenu(true, false);
                    }
                    // Unloaded after the exit fade has been queued.
                    game.unloadAsset(backgroundPath);
                }
            };

            // Only normal mode charges energy for a restart; other modes restart for free.
            if (mode2 == GameMode.NORMAL) {
                restartAction = new Runnable() {
                    @Override
                    public void run() {
                        Gdx.app.log("GameScreen", "RESTART");
                        // Energy must be at least the world cost; for example with a cost of 5, an
                        // energy of 5 pays and restarts, leaving 0.
                        if (GameContext.getInstance().getEnergy() >= LevelCost.fromWorld(LevelSession.getInstance().getScore()).getEnergy()) {
                            GameContext.getInstance().spendEnergy(LevelCost.fromWorld(LevelSession.getInstance().getScore()).getEnergy());
                            setTimeOver(false);
                            resumeGame();
                        } else {
                            // Without enough energy a new reward dialog replaces fader, and both
                            // its close callbacks turn the hint overlay's buttons back on if it is
                            // showing.
                            fader = game.getRewardDialog(gameStage, new Runnable() {
                                @Override
                                public void run() {
                                    game.reopenScreen();
                                    if(hintOverlay!=null && hintOverlay.isShowing()) hintOverlay.setButtonsDisabled(false);
                                }
                            }, new Runnable() {
                                @Override
                                public void run() {
                                    if(hintOverlay!=null && hintOverlay.isShowing()) hintOverlay.setButtonsDisabled(false);
                                }
                            });
                            // The multiplexer is passed to the dialog when it opens on the HUD
                            // stage.
                            fader.openOnStage(gameStage, true, inputMux);
                        }
                    }
                };

            } else {
                // Other modes restart the round without checking energy.
                restartAction = new Runnable() {
                    @Override
                    public void run() {
                        resumeGame();
                    }
                };
            }

            // Restart variant that also reinstalls input and clears timeOver and transitioning
            // before the restart, for callers whose input was switched off.
            restartInputAction = new Runnable() {
                @Override
                public void run() {
                    Gdx.app.log("GameScreen", "RESTART");
                    Gdx.input.setInputProcessor(inputMux);
                    setTimeOver(false);
                    transitioning = false;
                    resumeGame();

                }
            };

            I18NBundle bundle = game.getLocaleBundle();
            // The menu is given the current energy and the cost of the current world so it can
            // show whether a restart is affordable.
            pauseMenu = new PauseMenu(mode2, atlas, bundle, resumeAction, quitAction, restartAction, GameContext.getInstance().getEnergy(), LevelCost.fromWorld(LevelSession.getInstance().getScore()).getEnergy());
            pauseMenu.setFillParent(true);

            // Order of addition sets stacking: pauseMenu and both countdown panels sit above the
            // dark table.
            gameStage.addActor(buttonTable);
            gameStage.addActor(pauseMenu);
            pauseMenu.setVisible(false);

            // Countdown that restarts the round when it ends; pause() cancels it.
            resumePanel = new CountdownView(atlas, new Runnable() {
                @Override
                public void run() {
                    resumeGame();
                    paused = false;

                    transitioning = false;
                }
            });
            resumePanel.setFillParent(true);
            gameStage.addActor(resumePanel);
            resumePanel.setVisible(false);

            // Countdown started by openPauseMenu(true); when it ends play continues through
            // pauseGame and all three flags are cleared.
            exitPanel = new CountdownView(atlas, new Runnable() {
                @Override
                public void run() {
                    pauseGame();
                    onPauseMenuShown();
                    paused = false;
                    transitioning = false;
                }
            });
            exitPanel.setFillParent(true);
            gameStage.addActor(exitPanel);
            exitPanel.setVisible(false);

            initialized = true;
            // Music starts only on the first show, at full volume.
            MusicPlayer.getInstance().playMusicAt(SoundManager.getInstance().getNoiseMusic(), 1f);
        } else showControls();

    }

    public void setHudVisible(boolean aux) {
        this.hudVisible = aux;
    }

    @Override
    public void hide() {
        // Only the pause menu is hidden; the timer and the flags stay as they are.
        pauseMenu.setVisible(false);
    }

    /**
     * Uses atlas, which is assigned in the first show(), and the given stage receives the timer; a
     * saved attempt's time replaces the full limit.
     */
    public void initGameplay(final Stage stage) {
        gameplay = new GameTimerHud(mode2, atlas, timeLimit,
                new Runnable() { // pause listener (onScreenButton)
                    @Override
                    public void run() {
                        // The on-screen pause button does nothing once time is over.
                        if (!timeOver) showControls();
                    }
                },
                new Runnable() { // end listener
                    @Override
                    public void run() {
                        // The !timeOver check keeps the end handling from running a second time
                        // after time is over.
                        if (!timeOver) {
                            if (mode2 == GameMode.TIME_TRIAL) {
                                timeOver = true;
                                onTimeTrialEnd();
                            } else if (mode2 == GameMode.SURVIVAL) {
                                onSurvivalEnd();
                            } else {
                                // Normal mode flags time over and shows the retry or give-up popup
                                // on the stage that holds the timer.
                                timeOver = true;
                                popup.show(stage);
                            }
                        }
                    }
                }
        );
        stage.addActor(gameplay);

        // Restores the remaining time of the saved attempt.
        if (attempt!=null)
            gameplay.setRemaining(attempt.getTime());
    }

    public void openPauseMenu(boolean showPause) {

        // While transitioning the controls are already open, so energy and the pause button were
        // handled by showControls.
        if (!transitioning) {
            pauseMenu.setEnergy(GameContext.getInstance().getEnergy());
            gameplay.disablePause();
        }

        // Set before either path so BACK is ignored during the countdown.
        paused = true;
        pauseMenu.setVisible(false);
        // With showPause the dark table and a 3-step countdown appear first; without it the same
        // end steps as the countdown callback run at once.
        if (showPause) {
            buttonTable.setVisible(true);
            exitPanel.setVisible(true);
            exitPanel.startCountdown(3);
        } else {
            exitPanel.setVisible(false);
            pauseGame();
            onPauseMenuShown();
            paused = false;
            transitioning = false;
        }
    }

    /**
     * Freezes the timer and marks the round resumable so BACK or app pause can open the controls;
     * it returns false when no timer exists yet.
     */
    public boolean tryPause() {
        if (gameplay != null) {
            gameplay.pause();
            resumable = true;
            return true;
        }
        return false;
    }

    /**
     * Disposes and nulls both stages; render skips work afterwards, and dispose() reaches this
     * after unloading assets.
     */
    @Override
    public void onEnter() {
        if (stage2 != null) {
            stage2.dispose();
            stage2 = null;
        }
        if (gameStage != null) {
            gameStage.dispose();
            gameStage = null;
        }
    }

    @Override
    public void pause() {
        // A running countdown is dropped, so returning to the app never finishes a resume or
        // continue on its own.
        resumePanel.cancelCountdown();
        exitPanel.cancelCountdown();

        // With the dialog open, transitioning is left as it was and no controls are shown.
        if (pauseDialog != null && pauseDialog.isDisplayed()) return;
        transitioning = true;

        // The controls open when the round is resumable and time remains, or when a countdown was
        // in progress.
        if ((resumable && !timeOver) || paused)
            showControls();
    }

    /**
     * Fades the actors of the game controls stage for the given animation phase.
     * @param animate Phase of the animation:
     * EXIT_ANIMATION executed when the screen is going out,
     * ENTER_ANIMATION executed when the screen is being raised,
     * STEADY_FRONT executed when the screen is visible and interactable.
     * @param animationEnd Code to be executed when the animation finish.
     */
    @Override
    public void changeAnimation(final AnimationPhase animate, final Runnable animationEnd) {
        // The base class runs first; the stage work below starts only once show() has built the
        // overlay.
        super.changeAnimation(animate, animationEnd);

        if ( initialized ) {
            switch (animate) {
                case STEADY_FRONT:
                    // Input returns only in the steady front phase, which the enter fade reaches
                    // at its end.
                    Gdx.input.setInputProcessor(inputMux);
                    break;
                case EXIT_ANIMATION:
                    // Input is off for the whole fade, and each stage2 actor fades to 0 over 0.3
                    // seconds.
                    Gdx.input.setInputProcessor(null);
                    Array<Actor> arrayOut = stage2.getActors();
                    for(Actor act:arrayOut) {
                        // Only the actor at index 0, the background after selectBackground,
                        // carries the end callback; if stage2 has no actors, animationEnd is not
                        // run.
                        if (arrayOut.get(0).equals(act)) {
                            act.addAction(sequence(alpha(0, 0.3f), Actions.run(new Runnable() {
                                @Override
                                public void run() { //animationEnd
                                    // STEADY_BACK comes before the caller's callback on exit.
                                    animate(AnimationPhase.STEADY_BACK);

                                    if (animationEnd != null)
                                        animationEnd.run();
                                }
                            })));
                        } else act.addAction(sequence(alpha(0, 0.3f)));
                    }

                    break;
                case ENTER_ANIMATION:
                    // Each actor is set to alpha 0 and fades in over 0.3 seconds.
                    Gdx.input.setInputProcessor(null);

                    Array<Actor> arrayIn = stage2.getActors();
                    for(Actor act:arrayIn){
                        if (arrayIn.get(0).equals(act)){
                            act.addAction(sequence(alpha(0), alpha(1, 0.3f), Actions.run(new Runnable() {
                                @Override
                                public void run() {
                                    // On entry the caller's callback runs before STEADY_FRONT
                                    // turns input back on.
                                    if(animationEnd!=null) animationEnd.run();
                                    animate(AnimationPhase.STEADY_FRONT);
                                }
                            })));
                        } else act.addAction(sequence(alpha(0), alpha(1, 0.3f)));
                    }

                    stage2.addAction(delay(0.3f, run(new Runnable() {
                        @Override
                        public void run() {
                        }
                    })));

                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Executed when energy changes.
     * Updates the pause menu (if created).
     *
     * @param currentEnergy Current energy levels.
     */
    @Override
    public void onEnergyChanged(int currentEnergy, long timeLeft) {
        // The menu exists only after the first show(), so energy events that come before then are
        // ignored.
        if (pauseMenu != null) {
            pauseMenu.setEnergy(currentEnergy);
        }
    }
}
