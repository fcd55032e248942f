/*
 * Runs the time-out popup of the game screen; its actors are built once in the constructor and
 * then shown, dismissed or hidden many times. They sit in two ActorBundles: coinActors holds the
 * instructor balloon, the paid and video continues, give-up, the wallet and stamina, and
 * energyActors holds restart plus its energy cost. show() calls reopen(), which rebuilds the
 * per-showing actors, slides both bundles in from a corner set by direction and installs an input
 * multiplexer. dismiss() slides them out, calls the Listener afterwards and restores the input
 * processor saved by reopen(). setInputLocked gates the buttons while a rewarded video is
 * requested.
 */
package dialogs;

import br.com.fennenex.apalhetaperdida.GameScreen;
import br.com.fennenex.apalhetaperdida.MainGame;
import br.com.fennenex.apalhetaperdida.Backend.ActorBundle;
import br.com.fennenex.apalhetaperdida.Backend.FontCache;
import br.com.fennenex.apalhetaperdida.Backend.LabelFactory;
import br.com.fennenex.apalhetaperdida.Backend.LevelSession;
import br.com.fennenex.apalhetaperdida.Backend.LoadingSpinner;
import br.com.fennenex.apalhetaperdida.Backend.Palette;
import br.com.fennenex.apalhetaperdida.Backend.SoundManager;
import br.com.fennenex.apalhetaperdida.Backend.GameContext;
import br.com.fennenex.apalhetaperdida.Enums.AdUnit;
import br.com.fennenex.apalhetaperdida.Enums.FontSize;
import br.com.fennenex.apalhetaperdida.Enums.LevelCost;
import br.com.fennenex.apalhetaperdida.Enums.Reward;
import br.com.fennenex.apalhetaperdida.Enums.TextureAsset;

import app.button.AnimatedButton;
import app.button.MenuButton;
import app.drawable.ButtonDrawables;
import app.drawable.ColorBackground;
import services.EnergyListener;
import app.hud.StaminaWidget;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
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
import com.badlogic.gdx.utils.Scaling;

import java.util.ArrayList;
import java.util.List;

/**
 * The constructor registers it as an EnergyListener with the energy manager, so the stamina label
 * follows energy changes while the popup exists.
 */
public class TimePopup implements EnergyListener {
    /**
     * Callbacks for the two ways dismiss() ends the popup. One is called after the slide-out
     * animation: onGiveUp for dismiss(true) and onRestart for dismiss(false).
     */
    public interface Listener {
        void onRestart();

        void onGiveUp();
    }

    /**
     * Stage the popup draws on; show() replaces it with its argument before each reopen.
     */
    private Stage stage;
    /**
     * Set from show() until hide() or the dismiss callback; show() does nothing while it is set.
     */
    private boolean shown;
    private Listener listener;
    /**
     * Handed to the secondary dialog opened when a paid continue is tapped without enough gold.
     */
    private Runnable onClose;
    private ActorBundle energyActors;
    private ActorBundle coinActors;
    /**
     * Input processor active when the popup last opened; hide() and dismiss() put it back.
     */
    private InputProcessor previousInputProcessor;
    private Vector2 screenSize;
    /**
     * Guards the dismiss callback so its body runs once per close.
     */
    private boolean closing;
    /**
     * Connection error panel, built on the first video tap without network and reused afterwards
     * together with overlay.
     */
    private ConnectionErrorDialog hintPanel;
    private Table dimmer;
    private Table overlay;
    private InputMultiplexer inputMultiplexer;
    /**
     * While set, the coin, video and restart listeners ignore changes; it changes only through
     * setInputLocked.
     */
    private boolean inputLocked = false;
    /**
     * Full-screen touchable backdrop behind the loading spinner, created on first use by
     * showDialog.
     */
    private Table blockerTable;
    private LoadingSpinner dialog;
    /**
     * Horizontal sign of the slide animations: 1 when flipped, -1 otherwise. With -1 the bundles
     * start one screen right and one screen up; with 1 they start one screen left and up.
     */
    private int direction;

    private Container balloon;
    private MenuButton coinButton;
    private MenuButton videoButton;
    private MenuButton giveUpButton;
    private MenuButton restartButton;
    private Container<Label> energyLabel;
    private Stack energyCost;
    private Label coinLabel;
    private Container<Stack> coinGroup;
    private Label staminaLabel;
    private StaminaWidget staminaBar;
    private Container<StaminaWidget> staminaGroup;
    /**
     * Instructor alert bubble, recreated on each reopen; it slides in from the opposite corner to
     * the bundles.
     */
    private Container alertSpeech;

    private TextureAtlas atlas;

    /**
     * Records whether energyCost was left out of energyActors; reopen compares it with the current
     * status to add or remove the cost display.
     */
    private boolean infiniteEnergy;

    /**
     * flipped selects the slide direction and mirrors the balloon region, and listener and onClose
     * can be replaced later through their setters. The constructor only builds actors; nothing
     * goes on the stage until show().
     */
    public TimePopup(Stage stage, boolean flipped, Listener listener, Runnable onClose) {
        final MainGame game = MainGame.getInstance();
        game.loadScreenAssets(TextureAsset.TIMEPOPUP);
        // The viewport's world size serves as the slide distance and as the reference the bundles
        // are positioned against.
        screenSize = new Vector2(stage.getViewport().getWorldWidth(), stage.getViewport().getWorldHeight());

        I18NBundle localeLabels = game.getLocaleBundle();

        this.stage = stage;
        // Popup textures, available because loadScreenAssets ran just above.
        atlas = game.getAssets().get("images/timePopup_textures.atlas", TextureAtlas.class);
        this.listener = listener;
        this.onClose = onClose;
        this.shown = false;

        // Instructor assets are refreshed before the instructor atlas is looked up, so the balloon
        // comes from the current instructor.
        game.refreshInstructorAssets(null);
        final TextureAtlas instructorAtlas = MainGame.getInstance().getAssets()
                .get(GameContext.getInstance().getInstructorSelected().getInstructor().getAsset(), TextureAtlas.class);
        TextureAtlas.AtlasRegion speechRegion = instructorAtlas.findRegion("balloon");
        if (flipped) {
            // flip changes the atlas region itself, so every later findRegion("balloon") on this
            // atlas returns the mirrored region, including the Image built just below.
            speechRegion.flip(true, false);
            direction = 1;
        } else {
            direction = -1;
        }

        // The container takes the region's original, untrimmed size.
        balloon = new Container<>(new Image(instructorAtlas.findRegion("balloon")));
        balloon.setSize(instructorAtlas.findRegion("balloon").originalWidth, instructorAtlas.findRegion("balloon").originalHeight);

        Label balloonLabel = new Label(localeLabels.format("timeBalloon"),
                new Label.LabelStyle(FontCache.getInstance().getLuckFont(), Color.BLACK));
        balloonLabel.setFontScale(FontSize.FONT_TITLE.getScale());
        balloonLabel.setColor(Color.BLACK);

        Container balloonContainer = new Container<>(balloonLabel);
        balloonContainer.padBottom(400);

        NinePatchDrawable animatedButtonBack = new NinePatchDrawable(atlas.createPatch("botao_contorno"));
        NinePatchDrawable animatedButtonFront = new NinePatchDrawable(atlas.createPatch("botao_face"));

        // Tinted border and face patches, shared by the video and coin button styles.
        ButtonDrawables buttonDrawables = new ButtonDrawables(
                animatedButtonBack.tint(Palette.crimson),
                animatedButtonFront.tint(Palette.tomato));

        AnimatedButton.AnimatedButtonStyle videoStyle = new AnimatedButton.AnimatedButtonStyle(
                buttonDrawables,
                Palette.crimson,
                4.0f,
                FontCache.getInstance().getLuckFont(),
                FontSize.FONT_BUTTON);

        AnimatedButton.AnimatedButtonStyle coinStyle = new AnimatedButton.AnimatedButtonStyle(
                buttonDrawables,
                Palette.crimson,
                4.0f,
                FontCache.getInstance().getLuckFont(),
                153.0f,
                FontSize.FONT_BUTTON);

        Table table = new Table();
        // The coin button shows a "+5s" two-tone label on the first row and the price tag below
        // it. The 5 seconds shown here must match addTime in the listener.
        table.add(LabelFactory.twoToneText("+" + String.valueOf(5) + "s",
                Palette.white,
                Palette.brickRed,
                FontCache.getInstance().getLuckFont(),
                0,
                FontSize.FONT_BUTTON)).align(Align.center).row();

        Stack stack = new Stack();

        // The three price-tag layers share one Stack cell. The negative side padding widens the
        // background by 10 on each side, and the icon (padRight 50) and amount (padLeft 50) are
        // pushed apart from the centre.
        Container backImage = new Container<Actor>(new Image(atlas.findRegion("button_coin_input")));
        backImage.pad(0, -10, 0, -10);
        stack.add(backImage);

        Container coinImage = new Container<Actor>(new Image(atlas.findRegion("ico_coin")));
        coinImage.padRight(50);
        stack.add(coinImage);

        // Displayed price. It is a separate literal from INSTANT_CONTINUE_COST, so both must
        // change together.
        Label labelCoin = new Label(String.valueOf(50),
                new Label.LabelStyle(FontCache.getInstance().getLuckFont(), Color.WHITE));
        labelCoin.setFontScale(FontSize.FONT_BALLOON_SMALL.getScale());
        Container coinLabelContainer = new Container<Actor>(labelCoin);
        coinLabelContainer.padLeft(50);
        stack.add(coinLabelContainer);

        table.add(stack);

        this.coinButton = new MenuButton(table, coinStyle, false, SoundManager.getInstance().getButtonSound());
        // Paid continue. With at least 50 gold, for example 120, it spends 50 (leaving 70), adds 5
        // seconds through the current GameScreen and opens its pause menu. With less, for example
        // 30, nothing is spent and the secondary dialog opens. The cast assumes the current screen
        // is a GameScreen.
        coinButton.addListener(new ChangeListener() {
            @Override
            public void changed(final ChangeEvent event, final Actor actor) {
                if (!inputLocked) {
                    final int INSTANT_CONTINUE_COST = 50;
                    if (GameContext.getInstance().getGold() >= INSTANT_CONTINUE_COST) {
                        GameContext.getInstance().spendGold(INSTANT_CONTINUE_COST);

                        int addTime = 5;

                        ((GameScreen) game.getCurrentScreen2()).continueGame(addTime);
                        ((GameScreen) game.getCurrentScreen2()).openPauseMenu(true);

                    } else {
                        game.getSecondaryDialog(TimePopup.this.stage, TimePopup.this.onClose)
                                .open(TimePopup.this.stage, false);
                    }
                }
            }
        });

        Table table2 = new Table();
        Label labelTexts = new Label(localeLabels.format("timeLabel"),
                new Label.LabelStyle(FontCache.getInstance().getLuckFont(), Color.BLACK));
        labelTexts.setFontScale(FontSize.FONT_BALLOON_SMALL.getScale());
        // The text column is the thin board width plus 50 wide, and the wrap and centre alignment
        // set below lay the text out within it.
        table2.add(labelTexts).width(atlas.findRegion("modal_board_thin").getRegionWidth() + 50);
        labelTexts.setWrap(true);
        labelTexts.setAlignment(Align.center);
        labelTexts.pack();

        // The coin column sits left of centre (padLeft 250), and the video column mirrors it with
        // padRight 250; both texts sit 170 lower than their buttons.
        coinButton.padLeft(250);
        coinButton.padBottom(100);

        table2.padLeft(250);
        table2.padTop(170);

        videoButton = new MenuButton(new Image(atlas.findRegion("ico_watch_video")), videoStyle, false, SoundManager.getInstance().getButtonSound());

        // Rewarded-video continue. Nothing here adds time: the listener only locks input, shows
        // the spinner and requests the video with Reward.REWARD_TIME.
        videoButton.addListener(new ChangeListener() {
            @Override
            public void changed(final ChangeEvent event, final Actor actor) {
                if (!inputLocked) {

                    // The ad path locks input and shows the spinner before asking for the video.
                    // With no connection, an error panel is shown over a dimmed overlay.
                    if (game.getGameServices().isNetworkAvailable()) {
                        setInputLocked(true);
                        MainGame.getInstance().getAnalyticsTracker().logEvent("time", "rewardedVideo", "rewardedVideo",
                                null);

                        showDialog();
                        game.showRewardVideo(AdUnit.REWARDED_VIDEO_DEFAULT, Reward.REWARD_TIME);

                    } else {
                        // Built once; later taps without network add the same overlay and panel to
                        // the stage again and fade them back in.
                        if (hintPanel == null) {
                            overlay = new Table();
                            overlay.setFillParent(true);
                            overlay.setBackground(new ColorBackground(Palette.inkBlack));
                            overlay.setTouchable(Touchable.enabled);
                            hintPanel = new ConnectionErrorDialog(atlas, overlay);
                            hintPanel.setFillParent(true);
                            // The origin is the viewport centre, for example (540, 960) on a
                            // 1080x1920 world.
                            hintPanel
                                    .setOrigin(TimePopup.this.stage.getViewport().getWorldWidth() / 2,
                                            TimePopup.this.stage.getViewport().getWorldHeight() / 2);
                        }
                        TimePopup.this.stage.addActor(overlay);
                        TimePopup.this.stage.addActor(hintPanel);

                        overlay.setVisible(true);
                        // Alpha is reset to 0 first, so each tap fades the overlay from
                        // transparent to 0.8 over 0.2 seconds, even when an earlier fade left it
                        // at 0.8.
                        overlay.addAction(Actions.sequence(Actions.alpha(0.0f), Actions.alpha(0.8f, 0.2f)));
                        hintPanel.fadeIn(0f);
                    }
                }
            }
        });

        Table videoText = new Table();
        Label labelVideo = new Label(localeLabels.format("videoTime"),
                new Label.LabelStyle(FontCache.getInstance().getLuckFont(), Color.BLACK));
        labelVideo.setFontScale(FontSize.FONT_BALLOON_SMALL.getScale());
        videoText.add(labelVideo).width(atlas.findRegion("modal_board_thin").getRegionWidth() + 50);
        labelVideo.setWrap(true);
        labelVideo.setAlignment(Align.center);
        labelVideo.pack();

        // The video button fills a Stack sized to the thin board plus 20 in each dimension; a
        // 400x300 region gives 420x320.
        Container<Stack> stackContainer = new Container<>(new Stack());
        stackContainer.getActor().add(videoButton);

        int width = atlas.findRegion("modal_board_thin").getRegionWidth() + 20;
        int height = atlas.findRegion("modal_board_thin").getRegionHeight() + 20;
        stackContainer.size(width, height);

        stackContainer.padRight(250);
        stackContainer.padBottom(100);

        videoText.padRight(250);
        videoText.padTop(170);

        // Border and face patches shared by the give-up and restart styles.
        NinePatchDrawable giveUpDrawable = new NinePatchDrawable(atlas.createPatch("ui_back_button_full"));
        NinePatchDrawable giveUpDrawable2 = new NinePatchDrawable(atlas.createPatch("ui_button_full"));

        ButtonDrawables giveUpDrawables = new ButtonDrawables(
                giveUpDrawable.tint(Palette.crimson),
                giveUpDrawable2.tint(Palette.coral));

        AnimatedButton.AnimatedButtonStyle giveUpStyle = new AnimatedButton.AnimatedButtonStyle(
                giveUpDrawables,
                Palette.crimson,
                4.0f,
                FontCache.getInstance().getLuckFont(),
                240.0f,
                FontSize.FONT_BUTTON);

        giveUpButton = new MenuButton(localeLabels.format("giveUpText"), giveUpStyle, false, SoundManager.getInstance().getCloseSound());
        // Give up goes straight into the animated close with giveUp true, which ends in
        // Listener.onGiveUp.
        giveUpButton.addListener(new ChangeListener() {
            @Override
            public void changed(final ChangeEvent event, final Actor actor) {
                dismiss(true);
            }
        });
        giveUpButton.padTop(420);
        giveUpButton.padLeft(150);

        AnimatedButton.AnimatedButtonStyle restartStyle = new AnimatedButton.AnimatedButtonStyle(
                giveUpDrawables,
                Palette.crimson,
                4.0f,
                FontCache.getInstance().getLuckFont(),
                330.0f,
                FontSize.FONT_BUTTON);

        restartButton = new MenuButton(localeLabels.format("restart"), restartStyle, false, SoundManager.getInstance().getButtonSound());
        // Restart is paid in energy, with the cost taken from LevelCost for the current session
        // score. With enough energy the listener logs, spends that cost and closes with onRestart.
        // Otherwise the reward dialog opens with a callback that reopens the screen, and it
        // receives the saved previousInputProcessor.
        restartButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                if (!inputLocked) {
                    if (GameContext.getInstance().getEnergy() >= LevelCost
                            .fromWorld(LevelSession.getInstance().getScore()).getEnergy()) {
                        MainGame.getInstance().getAnalyticsTracker().logEvent("time", "replay", "replay", null);
                        GameContext.getInstance().spendEnergy(
                                LevelCost.fromWorld(LevelSession.getInstance().getScore()).getEnergy());

                        dismiss(false);
                    } else {
                        game.getRewardDialog(TimePopup.this.stage, new Runnable() {
                            @Override
                            public void run() {
                                game.reopenScreen();
                            }
                        }, null).openOnStage(TimePopup.this.stage, false, previousInputProcessor);
                    }
                }
            }
        });
        restartButton.padTop(950);
        restartButton.padLeft(350);

        // custo
        Container<Image> replayInput = new Container<>(new Image(atlas.findRegion("replay_cost_input")));
        // The cost display layers share one Stack. The top paddings (1150 for the field, 1155 for
        // icon and number) and the left paddings 320, 360 and 400 put the stamina icon at the left
        // edge of the field and the amount to its right.
        replayInput.size(atlas.findRegion("replay_cost_input").originalWidth, atlas.findRegion("replay_cost_input").originalHeight);

        replayInput.padTop(1150);
        replayInput.padLeft(360);

        Container<Image> inputStamina = new Container<>(new Image(atlas.findRegion("stamina_icon")));
        inputStamina.size(atlas.findRegion("stamina_icon").originalWidth, atlas.findRegion("stamina_icon").originalHeight);

        inputStamina.padTop(1155);
        inputStamina.padLeft(320);

        // Shows the energy cost for the current score. reopen refreshes it, because the score can
        // change between showings.
        energyLabel = new Container<>(new Label(String.valueOf(LevelCost.fromWorld(LevelSession.getInstance().getScore()).getEnergy()),
                new Label.LabelStyle(FontCache.getInstance().getLuckFont(), Color.BLACK)));
        energyLabel.getActor().setFontScale(FontSize.FONT_NORMAL.getScale());
        energyLabel.padTop(1155);
        energyLabel.padLeft(400);
        energyCost = new Stack();
        energyCost.add(replayInput);
        energyCost.add(inputStamina);
        energyCost.add(energyLabel);

        TextureRegion pointsRegion = atlas.findRegion("coin_spot");
        // Scaling.none keeps the wallet background at its texture size.
        Image pointsImage = new Image(new TextureRegionDrawable(pointsRegion), Scaling.none);
        Container pointsContainer = new Container<Actor>(pointsImage);
        pointsContainer.align(Align.center);
        pointsContainer.setWidth(pointsRegion.getRegionWidth());

        // Gold as it is at construction; show() refreshes it before each opening.
        coinLabel = new Label(String.valueOf(GameContext.getInstance().getGold()),
                new Label.LabelStyle(FontCache.getInstance().getLuckFont(), Palette.caramel));
        coinLabel.setFontScale(FontSize.FONT_SMALL.getScale());
        coinLabel.setAlignment(Align.right);
        coinLabel.setWidth(pointsRegion.getRegionWidth() - 70);
        Container labelContainer = new Container<Label>(coinLabel);
        labelContainer.padLeft(20);

        Stack stackWallet = new Stack();

        stackWallet.add(pointsContainer);
        stackWallet.add(labelContainer);
        coinGroup = new Container<>(stackWallet);

        TextureRegion staminaRegion = atlas.findRegion("field_stamina");
        Image staminaImage = new Image(new TextureRegionDrawable(staminaRegion), Scaling.none);
        Container staminaContainer = new Container<Actor>(staminaImage);
        staminaContainer.align(Align.center);
        // The stamina field container takes its width from the coin spot region, so both wallet
        // rows are equally wide.
        staminaContainer.setWidth(pointsRegion.getRegionWidth());

        staminaLabel = new Label(String.valueOf(GameContext.getInstance().getEnergy()),
                new Label.LabelStyle(FontCache.getInstance().getLuckFont(), Palette.caramel));
        staminaLabel.setFontScale(FontSize.FONT_SMALL.getScale());
        staminaLabel.setAlignment(Align.right);
        staminaLabel.setWidth(staminaRegion.getRegionWidth() - 70);
        Container labelEnergyContainer = new Container<Label>(staminaLabel);
        labelEnergyContainer.padLeft(20);

        // Built from the current energy; reopen replaces it with a fresh widget at each showing.
        this.staminaBar = new StaminaWidget(atlas, 30, GameContext.getInstance().getEnergy(), Palette.brown, 30);
        this.staminaGroup = new Container<>(staminaBar);

        // The energy bundle always holds the restart button, and holds the cost display only while
        // infinite energy is inactive; infiniteEnergy records which case was built.
        List<Actor> energyBundleActors = new ArrayList<Actor>();
        energyBundleActors.add(restartButton);
        if (!GameContext.getInstance().getPlayerData().getInfiniteEnergy().isInfiniteEnergyActive()) {
            infiniteEnergy = false;
            energyBundleActors.add(energyCost);
        } else {
            infiniteEnergy = true;
        }

        energyActors = new ActorBundle(energyBundleActors, screenSize, 0, 0);

        List<Actor> coinBundleActors = new ArrayList<Actor>();
        coinBundleActors.add(balloon);
        coinBundleActors.add(balloonContainer);
        coinBundleActors.add(stackContainer);
        coinBundleActors.add(videoText);
        coinBundleActors.add(coinButton);
        coinBundleActors.add(table2);
        coinBundleActors.add(giveUpButton);
        coinBundleActors.add(coinGroup);
        // The stamina group is left out when the infinite energy status reports isForever. This is
        // decided only here, not on reopen.
        if (!GameContext.getInstance().getPlayerData().getInfiniteEnergy().isForever()) {
            coinBundleActors.add(staminaGroup);
        }

        // The two bundles get different offsets: 0,220 for this one and 0,0 for the energy bundle.
        coinActors = new ActorBundle(coinBundleActors, screenSize, 0, 220);

        // Captured here as well, so hide() or dismiss() before the first show restores this
        // processor.
        previousInputProcessor = Gdx.input.getInputProcessor();

        GameContext.getInstance().getEnergyManager().addListener(this);

    }

    /**
     * Called at each reopen so these three buttons open at their base scale; the give-up button is
     * not included.
     */
    public void resetButtons() {
        restartButton.resetScale();
        coinButton.resetScale();
        videoButton.resetScale();
    }

    /**
     * Sets the bar's current value without rebuilding it. reopen, by contrast, rebuilds the bar
     * from GameContext energy.
     */
    public void setStamina(int stamina) {
        if (staminaBar != null)
            staminaBar.setCurrent(stamina);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setOnClose(Runnable r) {
        onClose = r;
    }

    /**
     * Stores the new world size used as the slide distance and repositions both bundles. The
     * wallet and stamina groups are placed only here, 150 in from the right edge (padLeft 930 for
     * a width of 1080), at top offsets 800 and 950.
     */
    public void resize(Vector2 ScreenSize) {
        this.screenSize = ScreenSize;
        coinActors.updatePosition(ScreenSize);
        energyActors.updatePosition(ScreenSize);

        coinGroup.padTop(800).padLeft(ScreenSize.x - 150);
        staminaGroup.padTop(950).padLeft(ScreenSize.x - 150);
    }

    @Override
    public void onEnergyChanged(int currentEnergy, long timeToNextEnergy) {
        if (staminaLabel != null) {
            staminaLabel.setText(String.valueOf(currentEnergy));
        }
    }

    /**
     * Shows the loading spinner over a full-screen touchable backdrop. The backdrop and spinner
     * are created on first use and reused afterwards. The spinner is added only when a stage is
     * set, and is then centred from its preferred size: a 200x100 spinner on a 1080x1920 world
     * goes to (440, 910).
     */
    public void showDialog() {
        if (blockerTable == null) {
            blockerTable = new Table();
            blockerTable.setFillParent(true);
            blockerTable.setBackground(new ColorBackground(Palette.inkBlack));
            blockerTable.setVisible(true);
            blockerTable.setTouchable(Touchable.enabled);
        } else {
            blockerTable.setVisible(true);
        }

        if (dialog == null) {
            dialog = new LoadingSpinner(blockerTable, null);
        }

        if (stage != null) {
            dialog.showOn(stage);
        }

        dialog.setPosition(screenSize.x / 2 - dialog.getPrefWidth() / 2, screenSize.y / 2 - dialog.getPrefHeight() / 2);
    }

    /**
     * Prepares and starts one showing; show() calls it after setting stage. Each bundle is
     * positioned, cleared of actions and hidden, and the per-showing actors are rebuilt. Every
     * actor then gets an entry animation: an instant jump one screen away, a 0.3 second pause,
     * then its bundle made visible and a 0.3 second exp10Out slide back.
     */
    public void reopen() {
        // Load the required assets
        MainGame.getInstance().loadScreenAssets(TextureAsset.TIMEPOPUP);
        resetButtons();

        // Looked up again because the selected instructor can differ from the one at construction;
        // the balloon image is replaced from this atlas.
        final TextureAtlas instructorAtlas = MainGame.getInstance().getAssets()
                .get(GameContext.getInstance().getInstructorSelected().getInstructor().getAsset(), TextureAtlas.class);
        balloon.setActor(new Image(instructorAtlas.findRegion("balloon")));
        balloon.setSize(instructorAtlas.findRegion("balloon").originalWidth, instructorAtlas.findRegion("balloon").originalHeight);

        // Must be captured before the multiplexer is installed below; otherwise hide() and
        // dismiss() would restore the popup's own multiplexer.
        previousInputProcessor = Gdx.input.getInputProcessor();

        coinActors.updatePosition(screenSize);
        // Leftover actions, such as an earlier slide-out, are cleared so only the new entry slide
        // runs.
        coinActors.clearAllActions();
        coinActors.setAllVisible(false);

        energyActors.updatePosition(screenSize);
        energyActors.clearAllActions();
        energyActors.setAllVisible(false);

        if (energyLabel != null) {
            energyLabel.getActor().setText(String.valueOf(LevelCost.fromWorld(LevelSession.getInstance().getScore()).getEnergy()));
        }

        this.staminaBar = new StaminaWidget(atlas, 30, GameContext.getInstance().getEnergy(), Palette.brown, 30);
        this.staminaGroup.setActor(staminaBar);

        // Syncs the cost display with changes to infinite energy since the last showing. If the
        // status turned inactive, energyCost is added back to the energy bundle; if it turned
        // active, energyCost is removed. Nothing changes when the status still matches
        // infiniteEnergy.
        if (infiniteEnergy != GameContext.getInstance().getPlayerData().getInfiniteEnergy().isInfiniteEnergyActive()) {
            if (!GameContext.getInstance().getPlayerData().getInfiniteEnergy().isInfiniteEnergyActive()) {
                energyActors.addActor(energyCost);
                infiniteEnergy = false;
            } else {
                energyActors.removeActor(energyCost);
                infiniteEnergy = true;
            }
        }

        List<Action> coinBundleActions = new ArrayList<>();

        // One sequence per actor, because a scene2d Action runs on a single actor. For direction
        // -1 on a 1080x1920 world, each actor jumps by (+1080, +1920) and slides back by (-1080,
        // -1920). Each sequence's run step makes the whole bundle visible, so the same call
        // repeats once per actor with the same result.
        for (int i = 0; i < coinActors.getActors().size(); i++) {
            coinBundleActions.add(new SequenceAction(
                    Actions.moveBy(-screenSize.x * direction, screenSize.y),
                    Actions.delay(0.3f),
                    Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            coinActors.setAllVisible(true);
                        }
                    }),
                    Actions.moveBy(screenSize.x * direction, -screenSize.y, 0.3f, Interpolation.exp10Out)));
        }

        List<Action> energyBundleActions = new ArrayList<>();

        // The energy bundle gets the same entry animation. Its size may have changed in the sync
        // step above, so this list is built after that step.
        for (int i = 0; i < energyActors.getActors().size(); i++) {
            energyBundleActions.add(new SequenceAction(
                    Actions.moveBy(-screenSize.x * direction, screenSize.y),
                    Actions.delay(0.3f),
                    Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            energyActors.setAllVisible(true);
                        }
                    }),
                    Actions.moveBy(screenSize.x * direction, -screenSize.y, 0.3f, Interpolation.exp10Out)));
        }

        TextureAtlas.AtlasRegion satelliteSpeechRegion = instructorAtlas.findRegion("alert_speech");
        // Flipped only when not already flipped, so the shared region stays mirrored across
        // showings instead of toggling back.
        if (!satelliteSpeechRegion.isFlipX()) {
            satelliteSpeechRegion.flip(true, false);
        }
        alertSpeech = new Container<>(new Image(satelliteSpeechRegion));
        alertSpeech.setSize(satelliteSpeechRegion.originalWidth, satelliteSpeechRegion.originalHeight);
        alertSpeech.setVisible(false);
        alertSpeech.setTouchable(Touchable.disabled);
        // The alert speech moves the other way: for direction -1 on a 1080x1920 world it jumps by
        // (-1080, -1920), then slides back by (+1080, +1920).
        alertSpeech.addAction(new SequenceAction(
                Actions.moveBy(screenSize.x * direction, -screenSize.y),
                Actions.delay(0.3f),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        alertSpeech.setVisible(true);
                    }
                }),
                Actions.moveBy(-screenSize.x * direction, screenSize.y, 0.3f, Interpolation.exp10Out)));

        // A new dimmer is made for each showing; dismiss checks whether it is on a stage to decide
        // whether to animate.
        dimmer = new Table();
        dimmer.setFillParent(true);
        dimmer.setBackground(new ColorBackground(Palette.inkBlack));
        dimmer.setVisible(true);
        dimmer.setTouchable(Touchable.enabled);

        // The multiplexer asks this processor first and stops at the first one that returns true.
        // A touch with pointer 0 therefore falls through to the stage, while a second finger
        // (pointer 1) is swallowed. Drags and other events are not overridden here, so they reach
        // the stage.
        InputProcessor blocker = new InputAdapter() {
            @Override
            public boolean touchDown(int screenX, int screenY, int pointer, int button) {
                // Consume anything greater than 0
                return pointer > 0;
            }

            @Override
            public boolean touchUp(int screenX, int screenY, int pointer, int button) {
                // Consume anything greater than 0
                return pointer > 0;
            }

        };

        inputMultiplexer = new InputMultiplexer(blocker, stage);
        Gdx.input.setInputProcessor(inputMultiplexer);
        // Re-enables the buttons and clears any lock left over from a previous showing.
        setInputLocked(false);

        // Added in this order so the dimmer is drawn below the bundles and the alert speech on
        // top.
        stage.addActor(dimmer);
        coinActors.addActions(coinBundleActions);
        coinActors.addToStage(stage);
        energyActors.addActions(energyBundleActions);
        energyActors.addToStage(stage);
        stage.addActor(alertSpeech);
    }

    /**
     * Refreshes the gold and energy labels, stores the stage and opens. It does nothing while the
     * popup is already shown.
     */
    public void show(Stage stage) {
        if (!shown) {
            coinLabel.setText(String.valueOf(GameContext.getInstance().getGold()));
            staminaLabel.setText(String.valueOf(GameContext.getInstance().getEnergy()));

            this.shown = true;
            this.stage = stage;
            reopen();
        }
    }

    /**
     * Disables toggling UI buttons.
     * <p>
     * when unlocking the TimePopup InputProcessor is restored.
     */
    public void setInputLocked(boolean lock) {
        inputLocked = lock;

        // The video button is not disabled here; its listener checks inputLocked instead.
        coinButton.setDisabled(lock);
        giveUpButton.setDisabled(lock);
        restartButton.setDisabled(lock);

        if (!lock && inputMultiplexer != null) {
            Gdx.input.setInputProcessor(inputMultiplexer);
        }
    }

    public boolean isShown() {
        return shown;
    }

    /**
     * Removes everything at once, with no animation, and needs reopen to have run, since dimmer
     * and alertSpeech are created there. setInputLocked(false) first installs the popup's
     * multiplexer, then the next line replaces it with the processor saved at opening, which is
     * what remains.
     */
    public void hide() {
        coinActors.removeFromStage();

        dimmer.remove();
        shown = false;
        energyActors.removeFromStage();
        alertSpeech.remove();
        shown = false;

        setInputLocked(false);
        Gdx.input.setInputProcessor(previousInputProcessor);
    }

    /**
     * Animated close. Only when the dimmer is on a stage do the bundles and the alert speech slide
     * out over 0.3 seconds with exp10In; the Listener is notified and the actors removed when the
     * first energy-bundle slide ends. In either case, input is unlocked and handed back to the
     * saved processor at once, so that processor already takes input during the slide-out.
     */
    public void dismiss(final boolean giveUp) {
        if (dimmer.getStage() != null) {
            List<Action> coinBundleActions = new ArrayList<>();
            for (int i = 0; i < coinActors.getActors().size(); i++) {
                coinBundleActions.add(new SequenceAction(Actions.moveBy(-screenSize.x * direction, screenSize.y, 0.3f, Interpolation.exp10In)));
            }

            // Reset for this close. The first callback to run sets it, so when more than one close
            // callback is pending only one notifies the listener and removes the actors.
            closing = false;
            List<Action> energyBundleActions = new ArrayList<>();
            // The callback rides on the first energy-bundle entry, and the loop below adds plain
            // slides for the remaining actors so the list has one action per actor. With two
            // actors, that is one callback sequence plus one plain slide.
            energyBundleActions.add(new SequenceAction(
                    Actions.moveBy(-screenSize.x * direction, screenSize.y, 0.3f, Interpolation.exp10In),
                    Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            if (!closing) {
                                closing = true;
                                if (giveUp) {
                                    listener.onGiveUp();
                                } else {
                                    listener.onRestart();
                                }
                                // Removal comes after the listener call, so the listener runs
                                // while these actors are still on the stage.
                                dimmer.remove();
                                shown = false;
                                alertSpeech.remove();
                                coinActors.removeFromStage();
                                energyActors.removeFromStage();
                            }
                        }
                    })));
            for (int i = 0; i < energyActors.getActors().size() - 1; i++) {
                energyBundleActions.add(new SequenceAction(Actions.moveBy(-screenSize.x * direction, screenSize.y, 0.3f, Interpolation.exp10In)));
            }
            // Slides out the opposite way to the bundles, undoing its entry offset.
            alertSpeech.addAction(new SequenceAction(Actions.moveBy(screenSize.x * direction, -screenSize.y, 0.3f, Interpolation.exp10In)));
            coinActors.addActions(coinBundleActions);
            energyActors.addActions(energyBundleActions);
        }

        // Runs even when nothing was animated.
        setInputLocked(false);
        Gdx.input.setInputProcessor(previousInputProcessor);
    }

    /**
     * Removes the spinner shown by showDialog, if showDialog has ever created one.
     */
    public void removeDialog() {
        if (dialog != null) {
            dialog.remove();
        }
    }
}
