/*
 * Builds a libGDX scene2d game-over screen and plays its intro animation. The constructor creates
 * every actor once, picks either the revive-by-video and pay-energy restart buttons or a single
 * free restart button from the player's infinite-energy state, and gathers them into an
 * ActorBundle. show() adds the overlay and bundle to the stage and chains timed actions: the pick
 * drops in, a short flash, a shatter animation, and then the buttons slide up. Each button tap is
 * gated by the shared enabled flag, disables all buttons, and then calls one ResultListener
 * method. hide() fades everything out and finally clears stage, which is what isShowing reports.
 */
package dialogs;

import br.com.fennenex.apalhetaperdida.MainGame;
import br.com.fennenex.apalhetaperdida.Backend.ActorBundle;
import br.com.fennenex.apalhetaperdida.Backend.FontCache;
import br.com.fennenex.apalhetaperdida.Backend.LabelFactory;
import br.com.fennenex.apalhetaperdida.Backend.LevelSession;
import br.com.fennenex.apalhetaperdida.Backend.LoadingSpinner;
import br.com.fennenex.apalhetaperdida.Backend.Palette;
import br.com.fennenex.apalhetaperdida.Backend.SoundManager;
import br.com.fennenex.apalhetaperdida.Backend.GameContext;
import br.com.fennenex.apalhetaperdida.Enums.FontSize;
import br.com.fennenex.apalhetaperdida.Enums.LevelCost;

import app.button.AnimatedButton;
import app.button.MenuButton;
import app.drawable.AnimatedIcon;
import app.drawable.ButtonDrawables;
import app.drawable.ColorBackground;
import app.hud.LabeledIconButton;
import app.hud.StaminaWidget;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.I18NBundle;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple dialog for ending the level.
 */
public class GameOverScreen {

    /**
     * Full-screen touch-catching backdrop for the loading spinner; built on the first
     * showConfirmDialog call and made visible again on later calls.
     */
    private Table blocker;
    /**
     * Rebuilt on every show(); hide() does nothing while it is still null, that is, before the
     * first show().
     */
    private Table overlay;
    /**
     * Dimmed backdrop for the connection-error dialog, built together with pausePanel on the first
     * offline revive tap.
     */
    private Table panelOverlay;
    /**
     * Only one button set exists per instance: restartVideoButton and restartEnergyButton when
     * infinite energy is inactive at construction, otherwise restartFreeButton. The null checks
     * below rely on this.
     */
    private LabeledIconButton restartEnergyButton;
    private LabeledIconButton restartVideoButton;
    private MenuButton restartFreeButton;
    private MenuButton quitButton;
    /**
     * Always built and always animated in show(), but it joins the bundle only when the infinite
     * energy is not forever.
     */
    private StaminaWidget lapCounter;
    private Container<Image> pickContainer;
    private Container<Image> animContainer;
    private Container<Stack> titleContainer;
    /**
     * Shatter animation played in animContainer after the static pick image is faded out.
     */
    private AnimatedIcon pickAnimation;
    private Label reasonLabel;
    /**
     * Positions the grouped actors against worldSize and adds, animates and removes them as one
     * unit.
     */
    private ActorBundle layout;
    /**
     * World width and height of the viewport. resize() replaces it, and showConfirmDialog centers
     * the spinner with it.
     */
    private Vector2 worldSize;

    // Support
    private MainGame game = MainGame.getInstance();
    private LoadingSpinner confirmDialog;
    private ConnectionErrorDialog pausePanel;
    /**
     * Set in the constructor and nulled only at the end of the hide() fade, so isShowing is true
     * from construction until that fade ends.
     */
    private Stage stage;
    private ResultListener listener;
    /**
     * Checked by every button listener before acting; setButtonsDisabled keeps it in step with the
     * buttons' disabled state.
     */
    private boolean enabled = true;

    public GameOverScreen(Stage stage, ResultListener listener) {

        // Prepare tools
        worldSize = new Vector2(stage.getViewport().getWorldWidth(), stage.getViewport().getWorldHeight());
        this.stage = stage;
        TextureAtlas atlas = game.getAssets().get("images/pauseScreen_textures.atlas", TextureAtlas.class);
        I18NBundle languages = game.getLocaleBundle();
        this.listener = listener;

        // Build actors
        // Title
        Label.LabelStyle titleStyle = new Label.LabelStyle(FontCache.getInstance().getLuckFont(), Palette.ivory);
        Stack titleLabel = LabelFactory.shadowedLabel(languages.get("youLose"), titleStyle, 6f, Palette.olive, FontSize.FONT_TITLE.getScale());
        titleContainer = new Container<Stack>(titleLabel);
        // The large paddings here and below are fixed world units that place each actor within the
        // ActorBundle layout; they are not scaled by worldSize.
        titleContainer.padBottom(950f);

        // Why you lose label
        Label.LabelStyle reasonStyle = new Label.LabelStyle(FontCache.getInstance().getLuckFont(), Palette.ivory);
        reasonLabel = new Label(languages.get("whyYouLose"), reasonStyle);
        reasonLabel.setFontScale(FontSize.FONT_NORMAL.getScale());
        reasonLabel.setAlignment(Align.center);
        reasonLabel.setWrap(true);
        Table reasonTable = new Table();
        reasonTable.add(reasonLabel).padTop(500f).width(700f);

        // The Pick
        Image pickIcon = new Image(atlas.findRegion("redpick"));
        pickContainer = new Container<Image>(pickIcon);
        // Uses the region's untrimmed original size, so the container keeps the full sprite size
        // even if the atlas trimmed transparent edges.
        pickContainer.size(atlas.findRegion("redpick").originalWidth, atlas.findRegion("redpick").originalHeight);
        pickContainer.padBottom(100f);
        // scene2d groups apply scale only when transform is enabled, so without this the scaleBy
        // squash in show() would have no visible effect.
        pickContainer.setTransform(true);
        pickAnimation = new AnimatedIcon("shatter_pick_v2", "animations");
        animContainer = new Container<Image>(new Image(pickAnimation));
        // Kept hidden until the flash in show(); it is added to the stage separately, above the
        // bundle, not through it.
        animContainer.setVisible(false);

        // Styles
        NinePatch backPatch  = atlas.createPatch("ui_back_button_full");
        NinePatch upPatch    = atlas.createPatch("ui_button_full");
        // The crimson-tinted back patch and the coral-tinted front patch form one ButtonDrawables
        // set shared by every button on this screen.
        NinePatchDrawable backgroundUp = ((new NinePatchDrawable(backPatch)).tint(Palette.crimson));
        NinePatchDrawable background = (new NinePatchDrawable(upPatch)).tint(Palette.coral);
        ButtonDrawables buttonDrawables = new ButtonDrawables(backgroundUp, background);
        final AnimatedButton.AnimatedButtonStyle buttonStyle = new AnimatedButton.AnimatedButtonStyle(buttonDrawables, Palette.crimson, 6F, FontCache.getInstance().getLuckFont(), 400f, FontSize.FONT_BUTTON);

        TextureRegionDrawable video = new TextureRegionDrawable(atlas.findRegion("pause_video_lap"));

        // Stamina widget
        TextureAtlas.AtlasRegion staminaIcon = atlas.findRegion("pause_stamina_lap");
        TextureRegionDrawable staminaDrawable = new TextureRegionDrawable(staminaIcon);
        // Minimum size taken from the untrimmed region so the stamina icon is not shrunk by atlas
        // trimming.
        staminaDrawable.setMinHeight((atlas.findRegion("pause_stamina_lap").originalHeight));
        staminaDrawable.setMinWidth((atlas.findRegion("pause_stamina_lap").originalWidth));

        // Buttons
        if (!GameContext.getInstance().getPlayerData().getInfiniteEnergy().isInfiniteEnergyActive()) {
            restartVideoButton = new LabeledIconButton(languages.get("restart"), buttonStyle, languages.get("video"), video, FontSize.FONT_BUTTON_ULTRA_SMALL, 0f, false);
            restartVideoButton.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    if (enabled) {
                        // With a connection, the buttons are locked, the blocking spinner is
                        // shown, and revive is requested. Otherwise a panel tells that there is no
                        // connection.
                        if (game.getGameServices().isNetworkAvailable()) {
                            setButtonsDisabled(true);
                            showConfirmDialog();
                            GameOverScreen.this.listener.revive();
                        } else {
                            // The error dialog and its backdrop are created once and reused on
                            // later offline taps.
                            if (pausePanel == null) {
                                panelOverlay = new Table();
                                panelOverlay.setFillParent(true);
                                panelOverlay.setBackground(new ColorBackground(Palette.inkBlack));
                                panelOverlay.setTouchable(Touchable.enabled);
                                pausePanel = new ConnectionErrorDialog(atlas, panelOverlay);
                                pausePanel.setFillParent(true);
                                pausePanel.setOrigin(GameOverScreen.this.stage.getViewport().getWorldWidth() / 2f, GameOverScreen.this.stage.getViewport().getWorldHeight()/2f);
                            }
                            // Added again on each offline tap; scene2d's addActor detaches an
                            // actor from its old parent first, so this also brings both actors
                            // back to the top.
                            GameOverScreen.this.stage.addActor(panelOverlay);
                            GameOverScreen.this.stage.addActor(pausePanel);

                            panelOverlay.setVisible(true);
                            // The backdrop snaps to transparent and then fades to 80% opacity over
                            // 0.2 s.
                            panelOverlay.addAction(Actions.sequence(Actions.alpha(0f), Actions.alpha(0.8f, 0.2f)));
                            pausePanel.fadeIn(0f);
                        }
                    }
                }
            });

            // The energy cost shown is computed once, from LevelCost.fromWorld applied to the
            // session score at construction time.
            restartEnergyButton = new LabeledIconButton(languages.get("restart"), buttonStyle,
                    String.valueOf(LevelCost.fromWorld(LevelSession.getInstance().getScore()).getEnergy()), staminaDrawable, FontSize.FONT_BUTTON, 50f, false);
            restartEnergyButton.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    if (enabled) {
                        // Buttons are locked before the listener runs, so further taps during the
                        // restart are ignored.
                        setButtonsDisabled(true);
                        GameOverScreen.this.listener.restart();
                    }
                }
            });
        } else {
            restartFreeButton = new MenuButton(languages.get("restart"), buttonStyle, false, SoundManager.getInstance().getButtonSound());
            restartFreeButton.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    if (enabled) {
                        setButtonsDisabled(true);
                        GameOverScreen.this.listener.restart();
                    }
                }
            });
        }
        // Quit button
        quitButton = new MenuButton(languages.get("quit"), buttonStyle, false, SoundManager.getInstance().getButtonSound());
        quitButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                if (enabled) {
                    setButtonsDisabled(true);
                    GameOverScreen.this.listener.quit();
                }
            }
        });

        // Lap counter
        lapCounter = new StaminaWidget(atlas, 30, GameContext.getInstance().getEnergy(), Palette.brown);

        // Add to actor bundle
        ArrayList<Actor> actors = new ArrayList<Actor>();
        actors.add(titleContainer);
        actors.add(reasonTable);
        actors.add(pickContainer);
        // Paddings differ by branch because the infinite-energy layout has one restart button
        // instead of two.
        if (!GameContext.getInstance().getPlayerData().getInfiniteEnergy().isInfiniteEnergyActive()) {

            lapCounter.padTop(900f);
            restartVideoButton.padBottom(300f);
            restartEnergyButton.padTop(200f);
            quitButton.padTop(600f);
            actors.add(restartVideoButton);
            actors.add(restartEnergyButton);
        } else {

            restartFreeButton.padBottom(300f);
            quitButton.padTop(25f);
            lapCounter.padTop(300f);
            actors.add(restartFreeButton);
        }
        actors.add(quitButton);
        // When the infinite energy is forever, the counter is left out of the bundle and is
        // therefore never placed or added to the stage by it.
        if (!GameContext.getInstance().getPlayerData().getInfiniteEnergy().isForever()) {

            actors.add(lapCounter);
        }
        // The bundle is given the world size captured above and zero offsets; resize() and show()
        // reposition it later.
        layout = new ActorBundle(actors, worldSize, 0f, 0f);
    }

    /**
     * Updates the value shown by the lap counter.
     */
    public void setLaps(int laps) {

        // Passes the value straight to the stamina widget, which redraws its current count.
        lapCounter.setCurrent(laps);
    }

    /**
     * Resize
     */
    public void resize(Vector2 newSize) {

        worldSize = newSize;
        // Only the bundle is repositioned. The spinner is centered from worldSize the next time
        // showConfirmDialog runs.
        layout.updatePosition(newSize);
    }

    /**
     * Shows the confirmation dialog over a blocking overlay
     */
    public void showConfirmDialog() {

        if (blocker == null) {
            blocker = new Table();
            blocker.setFillParent(true);
            blocker.setBackground(new ColorBackground(Palette.inkBlack));
            blocker.setVisible(true);
            blocker.setTouchable(Touchable.enabled);
        } else {
            blocker.setVisible(true);
        }
        if (confirmDialog == null) {
            // The spinner is built once, and its callback hides this whole screen, not just the
            // spinner.
            confirmDialog = new LoadingSpinner(blocker, new Runnable() {
                @Override
                public void run() {
                    GameOverScreen.this.hide();
                }
            });
        }
        // After hide() has nulled stage, the spinner is not shown, though it is still positioned.
        if (stage != null) {
            confirmDialog.showOn(stage);
        }
        // Centers the spinner in world space. For example, with a 1080×1920 world and a 200×200
        // preferred size, it is placed at (440, 860).
        confirmDialog.setPosition(worldSize.x / 2f - confirmDialog.getPrefWidth() / 2f,
                worldSize.y / 2f - confirmDialog.getPrefHeight() / 2f);
    }

    /**
     * Shows the game over screen
     */
    public void show() {

        GameContext.getInstance().getAudioManager().markGameNotPlaying();
        // Earlier actions are cleared and positions reset first, so the relative moveBy offsets
        // below always start from the layout positions rather than from a half-finished earlier
        // run.
        layout.updatePosition(worldSize);
        layout.clearAllActions();
        overlay = new Table();
        overlay.setFillParent(true);
        overlay.setBackground(new ColorBackground(Palette.espresso));
        overlay.setVisible(true);
        overlay.setTouchable(Touchable.enabled);
        // The backdrop grows from scale 0 to 1 while fading in over 0.4 s.
        overlay.addAction(new SequenceAction(Actions.scaleTo(0f, 0f),
                Actions.parallel(Actions.fadeIn(0.4f), Actions.scaleTo(1f, 1f, 0.4f, Interpolation.exp10Out))));
        // Buttons and counter jump one stage height down at once, off screen, so the later
        // runnable can slide them back up by the same amount.
        if(restartVideoButton != null) {
            restartVideoButton.addAction(Actions.moveBy(0f, -stage.getHeight()));
        }
        if(restartEnergyButton != null) {
            restartEnergyButton.addAction(Actions.moveBy(0f, -stage.getHeight()));
        }
        quitButton.addAction(Actions.moveBy(0f, -stage.getHeight()));
        lapCounter.addAction(Actions.moveBy(0f, -stage.getHeight()));
        if(restartFreeButton != null) {
            restartFreeButton.addAction(Actions.moveBy(0f, -stage.getHeight()));
        }

        // Starting at scale 1, the pick drops off screen, waits 0.1 s, rises back over 0.4 s, then
        // squashes to 0.8 over 0.3 s and returns to 1.0 over 0.3 s.
        pickContainer.addAction(Actions.sequence(Actions.moveBy(0, -stage.getHeight()), Actions.delay(0.1f),
                Actions.moveBy(0f, stage.getHeight(), 0.4f, Interpolation.smoother),
                Actions.scaleBy(-0.2f, -0.2f, 0.3f, Interpolation.pow5In),
                Actions.scaleBy(0.2f, 0.2f, 0.3f, Interpolation.pow5)));
        // The title starts one stage height above its place and, after 0.4 s, drops back over 0.2
        // s.
        titleContainer.addAction(Actions.sequence(Actions.moveBy(0, stage.getHeight()), Actions.delay(0.4f), Actions.moveBy(0f, -stage.getHeight(), 0.2f, Interpolation.exp10)));
        // Hidden at once and faded in over 1 s, beginning at the 1 s mark.
        reasonLabel.addAction(Actions.sequence(Actions.fadeOut(0), Actions.delay(1f), Actions.fadeIn(1f, Interpolation.exp10)));
        final Table fadeTable = new Table();
        fadeTable.setFillParent(true);
        fadeTable.setBackground(new ColorBackground(Palette.nearlyOpaqueCream));
        fadeTable.setVisible(true);
        // Flash timeline: the cream layer is hidden, appears at 1 s, and 0.02 s later hides again
        // while the shatter runnable fires.
        fadeTable.addAction(Actions.sequence(Actions.fadeOut(0f), Actions.delay(1f), Actions.fadeIn(0f),
                Actions.delay(0.02f), Actions.parallel(Actions.fadeOut(0f), Actions.run(new Runnable() {
            @Override
            public void run() {

                // Start pick animation
                ((Image) pickContainer.getActor()).addAction(Actions.fadeOut(0));
                pickAnimation.setPosition(new Vector2(pickContainer.getX(), pickContainer.getY() + 100f));
                animContainer.setVisible(true);
                pickAnimation.playAnimation("animtion0", 1, true);
                // The reason text, shown since about 1 s, fades out 2 s after the shatter starts.
                reasonLabel.addAction(Actions.sequence(Actions.delay(2), Actions.fadeOut(0.5f)));
                // About 3 s into show(), the shatter fades, the flash layer is removed, and the
                // buttons slide back up over 1 s, each starting 0.15 s after the one before.
                animContainer.addAction(Actions.sequence(Actions.delay(2), Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        pickAnimation.fadeOut(0.5f);
                        fadeTable.remove();
                        if (!GameContext.getInstance().getPlayerData().getInfiniteEnergy().isInfiniteEnergyActive()) {
                            restartVideoButton.addAction(Actions.moveBy(0f, stage.getHeight(), 1f, Interpolation.exp10));
                            restartEnergyButton.addAction(Actions.sequence(Actions.delay(0.15f), Actions.moveBy(0f, stage.getHeight(), 1f, Interpolation.exp10)));
                            quitButton.addAction(Actions.sequence(Actions.delay(0.3f), Actions.moveBy(0f, stage.getHeight(), 1f, Interpolation.exp10)));
                            lapCounter.addAction(Actions.sequence(Actions.delay(0.45f), Actions.moveBy(0f, stage.getHeight(), 1f, Interpolation.exp10)));
                        } else {
                            if(restartFreeButton != null) {
                                restartFreeButton.addAction(Actions.moveBy(0f, stage.getHeight(), 1f, Interpolation.exp10));
                            }
                            quitButton.addAction(Actions.sequence(Actions.delay(0.15f), Actions.moveBy(0f, stage.getHeight(), 1f, Interpolation.exp10)));
                            lapCounter.addAction(Actions.sequence(Actions.delay(0.3f), Actions.moveBy(0f, stage.getHeight(), 1f, Interpolation.exp10)));
                        }
                    }
                })));
            }
        }))));

        // Order sets the draw order: backdrop at the bottom, then the bundle, then the flash, and
        // the shatter animation on top.
        stage.addActor(overlay);
        layout.addToStage(stage);
        stage.addActor(fadeTable);
        stage.addActor(animContainer);
        // Re-enables the buttons in case an earlier tap left them locked.
        setButtonsDisabled(false);
    }

    /**
     * Returns whether or not the menu is visible
     * @return
     *          Returns true while the menu is visible
     */
    public boolean isShowing() { return stage != null; }

    /**
     * Hides the game over screen
     */
    public void hide() {

        // One plain 0.4 s fade is built per bundle actor and handed to the bundle, so the actors
        // fade alongside the shrinking backdrop.
        if (overlay != null) {
            List<Action> actions = new ArrayList<Action>();
            for (int i = 0; i < layout.getActors().size(); ++i) {
                actions.add(new SequenceAction(Actions.parallel(Actions.fadeOut(0.4f))));
            }
            overlay.addAction(new SequenceAction(
                    Actions.parallel(Actions.fadeOut(0.4f), Actions.scaleTo(0f, 0f, 0.4f, Interpolation.exp10Out)),
                    Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            // Runs after the 0.4 s fade. It detaches the backdrop, animation and
                            // bundle, then nulls stage so isShowing turns false. The flash layer
                            // was already removed during show().
                            if (overlay != null) {
                                overlay.remove();
                                animContainer.remove();
                                layout.removeFromStage();
                                stage = null;
                            }
                        }
                    })));
            layout.addActions(actions);
        }
    }

    /**
     * Removes the confirmation dialog from the panel
     */
    public void removeConfirmDialog() {

        // Does nothing if the spinner was never created.
        if (confirmDialog != null) {
            confirmDialog.remove();
        }
    }

    /**
     * Disables/Enables the buttons
     * @param disable
     *          Whether or not to disable the buttons
     */
    public void setButtonsDisabled(boolean disable) {
        // The flag and the widgets' disabled state change together. quitButton needs no null check
        // because it is created in both branches.
        enabled = !disable;
        if (restartVideoButton != null) {
            restartVideoButton.setDisabled(disable);
        }
        if (restartEnergyButton != null) {
            restartEnergyButton.setDisabled(disable);
        }
        if (restartFreeButton != null) {
            restartFreeButton.setDisabled(disable);
        }
        quitButton.setDisabled(disable);
    }

    /**
     * Callbacks for the three outcomes. Each one is called only after all buttons have been
     * disabled, so a tap yields at most one call until show() or setButtonsDisabled(false)
     * re-enables them.
     */
    public interface ResultListener {

        void revive();
        void restart();
        void quit();
    }
}
