/*
 * Practice menu screen: it lists time-trial and survival panels, a progress bar that opens a
 * reward panel, and a navigation bar whose back action leaves the screen. The constructor builds
 * the stage and an input multiplexer. show loads the practice assets and builds the UI once, then
 * starts ENTER_ANIMATION. changeAnimation drives the flow: entering turns input off, fades the
 * stage and background in over 0.3 seconds, then switches to STEADY_FRONT, which hands input to
 * the multiplexer. render advances the manual background fade and the stage each frame.
 */
package br.com.fennenex.apalhetaperdida;

import br.com.fennenex.apalhetaperdida.Backend.FontCache;
import br.com.fennenex.apalhetaperdida.Backend.Palette;
import br.com.fennenex.apalhetaperdida.Backend.ChordManager;
import br.com.fennenex.apalhetaperdida.Enums.AnimationPhase;
import br.com.fennenex.apalhetaperdida.Enums.FontSize;
import br.com.fennenex.apalhetaperdida.Enums.GameMode;
import br.com.fennenex.apalhetaperdida.Enums.TextureAsset;

import app.button.AnimatedButton;
import app.drawable.ButtonDrawables;
import app.drawable.FadeDrawable;
import app.hud.PracticeNavigation;
import app.hud.PracticeProgressBar;
import app.hud.PracticeStartPanel;

import dialogs.ChordModeScreen;
import dialogs.PracticeRewardPanel;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.utils.viewport.ExtendViewport;
import com.badlogic.gdx.utils.viewport.Viewport;

public class PracticeScreen extends BaseScreen {
    private PracticeRewardPanel game;
    /**
     * One-shot request to open the reward panel the first time the screen reaches STEADY_FRONT; it
     * is cleared once used.
     */
    private boolean startGameOnShow;
    private PracticeProgressBar playButton;
    private boolean initialized = false;
    /**
     * fadingIn and fadingOut select the background fade direction in updateFade. transitioning
     * blocks a second mode popup until the current popup's change listener clears it.
     */
    private boolean fadingOut = false, fadingIn = false, transitioning = false;
    private TextureAtlas atlas;
    private PracticeNavigation pauseMenu;
    private MainGame app;
    private Runnable onExit;
    /**
     * Seconds into the current background fade, clamped to 0.3.
     */
    private float elapsed;
    private FadeDrawable fadeDrawable;
    private Table table;
    private ChordModeScreen popup;
    private InputMultiplexer inputMultiplexer;


    public PracticeScreen(Runnable onExit, boolean startGameOnShow){
        setMode(TextureAsset.PRACTICE);
        app = MainGame.getInstance();

        this.onExit = onExit;
        final OrthographicCamera camera = new OrthographicCamera();
        // The world stays at least 768 by 1280 units, and the extend viewport widens one side to
        // fit other aspect ratios.
        Viewport screenViewport = new ExtendViewport(768f, 1280f, camera);
        stage = new Stage();
        table = new Table();
        table.setFillParent(true);
        stage.addActor(table);
        stage.setViewport(screenViewport);

        this.startGameOnShow = startGameOnShow;

        // Runs before the stage in the multiplexer; returning true consumes the event, so the
        // stage never sees it. Only the first pointer with the primary button passes through, so
        // extra fingers or other mouse buttons cannot press the UI.
        final InputAdapter inputAdapter = new InputAdapter() {
            @Override
            public boolean touchDown(int x, int y, int pointer, int button) {
                return (pointer != 0 || button != 0);
            }

            @Override
            public boolean touchDragged(int screenX, int screenY, int pointer) {
                return (pointer != 0);
            }

            @Override
            public boolean touchUp(int screenX, int screenY, int pointer, int button) {
                return (pointer != 0 || button != 0);
            }

            @Override
            public boolean keyUp(int keycode) {
                // Back closes an open mode popup first. Only when no popup is on the stage does it
                // toggle the navigation menu.
                if (keycode == Input.Keys.BACK) {
                    if (popup != null && popup.hasParent()) {
                        popup.toggleCloseButton();
                    } else {
                        pauseMenu.toggleSelection();
                    }
                    return true;
                }
                return false;
            }
        };

        inputMultiplexer = new InputMultiplexer(inputAdapter, stage);
    }


    private void openMode(GameMode mode) {
        // The listener fires when the popup reports a change. It frees transitioning so another
        // mode can be opened, and it locks the popup.
        popup = new ChordModeScreen(stage, mode, atlas, new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                transitioning = false;
                popup.setLocked(true);
            }
        });
        stage.addActor(popup);
        popup.setFillParent(true);
        // The origin sits at the world centre, so any scale or rotation of the popup happens
        // around the middle of the screen.
        popup.setOrigin(stage.getViewport().getWorldWidth()/2, stage.getViewport().getWorldHeight()/2);
        popup.setLocked(false);
        popup.fadeIn(0);
    }


    private void updateFade(float delta){

        //Fade
        if(fadingIn) {
            elapsed = elapsed + delta;
            // Elapsed is clamped at 0.3 and the flag cleared, so the last frame lands on exactly
            // full alpha. Example: deltas of 0.16 and 0.16 give elapsed 0.16 (alpha about 0.53),
            // then 0.32 clamped to 0.3 (alpha 1).
            if(elapsed > 0.3f){
                elapsed = 0.3f;
                fadingIn = false;
            }
            fadeDrawable.setAlpha((elapsed / 0.3f));
        }else if(fadingOut) {
            elapsed = elapsed + delta;
            if(elapsed > 0.3f){
                elapsed = 0.3f;
                fadingOut = false;
            }
            // Mirror of the fade-in: alpha falls from 1 to 0 over 0.3 seconds, so elapsed 0.15
            // gives 0.5.
            fadeDrawable.setAlpha(1 - (elapsed / 0.3f));
        }
        // The stage is null after dispose, so acting on it is skipped.
        if(stage != null){
            stage.act(delta);
        }
    }



    public void onRewardVideo(int level){
        if(game != null) game.hide();
        app.getAnalyticsTracker().logEvent("practice", "reward", "video", 0L);
    }

    public PracticeRewardPanel getGame(){
        return game;
    }

    public void setGamePaused(boolean b){
        if(game != null) game.setBusy(b);
    }



    @Override
    public void dispose(){
        // Fields are nulled after disposal so render and updateFade skip the stage. The screen's
        // textures are released through the app's asset unloading for PRACTICE.
        game = null;
        app.unloadScreenAssets(TextureAsset.PRACTICE);
        if(stage != null) {
            stage.dispose();
            stage = null;
        }
        if(atlas != null){
            atlas.dispose();
            atlas = null;
        }
    }



    @Override
    public void hide() {}

    @Override
    public boolean isAnimating() {
        // True while the layout table still has scene2d actions queued.
        return table != null ? table.hasActions() : false;
    }

    @Override
    public void pause() {}

    @Override
    public void render(float v) {
        updateFade(v);
        if(stage != null) stage.draw();
    }

    @Override
    public void resize(int i, int i1) {
        stage.getViewport().update(i, i1, true);
    }

    @Override
    public void resume() {
        // Resuming goes straight to STEADY_FRONT, restoring the input processor without replaying
        // the enter fade.
        animate(AnimationPhase.STEADY_FRONT);
    }

    @Override
    public void show() {
        // Input stays off while the screen sets up and animates in; STEADY_FRONT turns it back on.
        Gdx.input.setInputProcessor(null);

        // The UI is built only on the first show. Later shows reuse it and only replay the enter
        // animation.
        if(!initialized){

            app.loadScreenAssets(TextureAsset.PRACTICE);
            final I18NBundle lang = app.getLocaleBundle();
            final AssetManager assets = app.getAssets();
            // The atlas is fetched after loadScreenAssets for the same TextureAsset;
            // AssetManager.get throws if the atlas is not loaded.
            atlas = assets.get(TextureAsset.PRACTICE.getAssetAtlas(), TextureAtlas.class);

            // This background drawable's alpha is driven by updateFade, not by scene2d actions.
            fadeDrawable = new FadeDrawable(new TextureRegion(assets.get("backgrounds/background_assets.png", Texture.class)),
                    0.3f, Palette.silverWhite);
            table.setBackground(fadeDrawable);

            // Passed to the navigation bar; it starts EXIT_ANIMATION, which runs onExit and fades
            // the background out.
            final Runnable back = new Runnable() {
                @Override
                public void run() {
                    changeAnimation(AnimationPhase.EXIT_ANIMATION, new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }
            };

            playButton = new PracticeProgressBar(atlas, new Runnable() {
                @Override
                public void run() {
                    // Each press creates a new reward panel, and its close callback only hides it.
                    game = new PracticeRewardPanel(atlas, stage, false, new PracticeRewardPanel.GameScreenListener() {
                        @Override
                        public void onClose() {
                            game.hide();
                        }
                    });
                    // Shown with the screen's multiplexer, the same processor that STEADY_FRONT
                    // installs.
                    game.show(inputMultiplexer);
                }
            });
            stage.addActor(playButton);

            pauseMenu = new PracticeNavigation(atlas, back);
            stage.addActor(pauseMenu);

            ButtonDrawables buttonDrawables = new ButtonDrawables(
                    new NinePatchDrawable(atlas.createPatch("button_border_small")).tint(Palette.crimson),
                    new NinePatchDrawable(atlas.createPatch("button_inside_small")).tint(Palette.coral));
            AnimatedButton.AnimatedButtonStyle subsStyle = new AnimatedButton.AnimatedButtonStyle(buttonDrawables,
                    Palette.crimson, 3f, FontCache.getInstance().getLuckFont(), null, 10f, FontSize.FONT_BUTTON_SMALL);

            TextureRegionDrawable tag = new TextureRegionDrawable(new TextureRegionDrawable(atlas.findRegion("text_tag")));
            TextureRegionDrawable timeTrialIcon = new TextureRegionDrawable(new TextureRegionDrawable(atlas.findRegion("time_trivia_icon")));
            TextureRegionDrawable survivalIcon = new TextureRegionDrawable(new TextureRegionDrawable(atlas.findRegion("survival_mode_icon")));

            PracticeStartPanel timeTrial = new PracticeStartPanel(lang.format("timeTrialTitle"), lang.format("timeTrialDescription"),
                    timeTrialIcon, tag, subsStyle,
                    new Runnable() {
                        @Override
                        public void run() {
                            // Ignores taps while a mode popup is being opened, so a double tap
                            // cannot stack two popups.
                            if (transitioning) return;
                            transitioning = true;
                            openMode(GameMode.TIME_TRIAL);
                            app.getAnalyticsTracker().logScreen("time_trial");
                        }
                    });

            table.add(timeTrial).row();

            PracticeStartPanel survival = new PracticeStartPanel(lang.format("survivalTitle"), lang.format("survivalDescription"),
                    survivalIcon, tag, subsStyle,
                    new Runnable() {
                        @Override
                        public void run() {
                            if (transitioning) return;
                            transitioning = true;
                            openMode(GameMode.SURVIVAL);
                            app.getAnalyticsTracker().logScreen("survival");
                        }
                    });

            // 50 units of space separate the two panels.
            table.add(survival).padTop(50).row();

            initialized = true;
            // Both practice achievements are unlocked the first time this menu is shown.
            ChordManager.getInstance().unlockPracticeAchievement(GameMode.SURVIVAL);
            ChordManager.getInstance().unlockPracticeAchievement(GameMode.TIME_TRIAL);
            app.getAnalyticsTracker().logScreen("practiceSelect");
        }

        // Runs on every show, so returning to the screen replays the fade-in.
        animate(AnimationPhase.ENTER_ANIMATION);
    }


    @Override
    public void changeAnimation(AnimationPhase newAnimation, final Runnable onFinish){
        super.changeAnimation(newAnimation, onFinish);

        // Before show has built the UI, only the phase is recorded, for example on a resume before
        // the first show.
        if(initialized){
            switch(newAnimation){
                case STEADY_FRONT:
                    Gdx.input.setInputProcessor(inputMultiplexer);

                    // The flag is consumed here, so only the first arrival at STEADY_FRONT opens
                    // the reward panel automatically.
                    if(startGameOnShow){
                        startGameOnShow = false;
                        game = new PracticeRewardPanel(atlas, stage, false, new PracticeRewardPanel.GameScreenListener() {
                            @Override
                            public void onClose() {
                                game.hide();
                            }
                        });
                        game.show(inputMultiplexer);
                    }

                    break;

                case STEADY_BACK:
                    // Fades the whole stage out over 0.3 seconds and leaves input as it was.
                    stage.addAction(Actions.fadeOut(0.3f));
                    break;

                case ENTER_ANIMATION:
                    Gdx.input.setInputProcessor(null);

                    // Stage alpha is reset to 0 instantly, raised to 1 over 0.3 seconds, and then
                    // STEADY_FRONT is entered. This matches the 0.3 second background fade started
                    // below.
                    Action action = Actions.sequence(Actions.fadeOut(0), Actions.fadeIn(0.3f), Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            animate(AnimationPhase.STEADY_FRONT);
                        }
                    }));
                    stage.addAction(action);

                    elapsed = 0;
                    fadingIn = true;

                    break;

                case EXIT_ANIMATION:
                    Gdx.input.setInputProcessor(null);

                    // onExit runs at once, before the 0.3 second fade-out has played.
                    onExit.run();

                    elapsed = 0;
                    fadingOut = true;

                    break;
            }
        }
    }
}
