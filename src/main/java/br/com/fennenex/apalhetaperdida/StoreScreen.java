/*
 * Runs the in-game store screen. It builds a scrolling list of purchase cards and slides the view
 * in and out by moving the camera. Taps go to one of three paths: rewarded videos, real-money coin
 * products sold through the billing service, or gold-priced items that open cases and packages.
 * show() builds the interface on first display, render() advances the slide and the stage each
 * frame, and changeAnimation() turns input on only while the screen rests in front. The shared
 * flags purchasing, purchasesEnabled and busy block new taps while a purchase, reward effect or
 * case view is running, and the save and day-change callbacks rebuild the list or resume a pending
 * purchase.
 */
package br.com.fennenex.apalhetaperdida;

import br.com.fennenex.apalhetaperdida.Backend.AwardItem;
import br.com.fennenex.apalhetaperdida.Backend.FontCache;
import br.com.fennenex.apalhetaperdida.Backend.GameContext;
import br.com.fennenex.apalhetaperdida.Backend.LoadingSpinner;
import br.com.fennenex.apalhetaperdida.Backend.Palette;
import br.com.fennenex.apalhetaperdida.Backend.RewardGenerator;
import br.com.fennenex.apalhetaperdida.Backend.SaveManager;
import br.com.fennenex.apalhetaperdida.Backend.TimeManager;
import br.com.fennenex.apalhetaperdida.Enums.AdUnit;
import br.com.fennenex.apalhetaperdida.Enums.AnimationPhase;
import br.com.fennenex.apalhetaperdida.Enums.CaseReward;
import br.com.fennenex.apalhetaperdida.Enums.FontSize;
import br.com.fennenex.apalhetaperdida.Enums.Reward;
import br.com.fennenex.apalhetaperdida.Enums.ShopItem;
import br.com.fennenex.apalhetaperdida.Enums.TextureAsset;
import services.GameServicesListener;
import app.button.AnimatedButton;
import app.drawable.ButtonDrawables;
import app.drawable.ColorBackground;
import app.drawable.ScrollingBackground;
import app.hud.ArcTitle;
import app.hud.CaseOpenView;
import app.hud.PurchaseCard;
import app.hud.SpinningTriangles;
import app.hud.StoreHeader;
import purchase.BillingService;
import dialogs.BuyConfirmPopup;
import dialogs.ConfirmDialog;
import dialogs.ConfirmDialog2;
import dialogs.GoldPopup;
import dialogs.ConnectionErrorDialog;
import dialogs.LoginDialog;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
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
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.utils.Timer;
import com.badlogic.gdx.utils.viewport.ExtendViewport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.alpha;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.delay;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeIn;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeOut;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.moveBy;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.moveTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.parallel;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.removeActor;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.scaleTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.visible;

/**
 * The constructor registers this screen as save listener and day-change listener, so those
 * callbacks can arrive before show() has built the cards, atlas or dialogs. showConflictPopup
 * builds the load dialogs, and showLoadConfirm, showRewardDialog, showVersionTooNew and
 * setCloudAhead all expect that to have run.
 */
public class StoreScreen extends BaseScreen implements SaveManager.ConflictPopup, SaveManager.SaveListener, TimeManager.DayChangeListener {
    /**
     * Header with the back button and coin counter. It is created in show(), so code that calls it
     * before the first show() has nothing to call.
     */
    StoreHeader hud;
    TextureAtlas atlas;
    /**
     * Panel shown when a video or purchase is attempted without sign-in. It is always added
     * together with overlayTable, which sits behind it as a dimmed backdrop.
     */
    private ConnectionErrorDialog coinPanel;
    GameContext gameData;
    private AnimatedButton.AnimatedButtonStyle videoButtonStyle;
    private AnimatedButton.AnimatedButtonStyle disabledVideoButtonStyle;
    private AnimatedButton.AnimatedButtonStyle buttonStyle;
    private AnimatedButton.AnimatedButtonStyle hyperButtonStyle;
    private Label.LabelStyle sectionLabelStyle;
    /**
     * While true, the next frame starts the enter animation and clears it. setIntroPending can set
     * it again so a later display slides in once more.
     */
    private boolean introPending = true;
    /**
     * True from the moment a non-video card is accepted until the billing callback, the confirm
     * popup's close, the reward effect or the last case view clears it. onItemTapped drops
     * non-video taps while it is set.
     */
    boolean purchasing;
    /**
     * Cleared by showPurchaseEffect and set again only when the effect's final step runs, so card
     * taps are ignored for the length of the animation.
     */
    boolean purchasesEnabled = true;
    /**
     * True while a CaseOpenView is on screen. The back key is ignored while it is set, so the
     * store cannot slide away under an open case.
     */
    private boolean busy = false;
    MainGame game;
    private Runnable closeCallback;
    private OrthographicCamera camera;
    /**
     * World position of the press that chose selectedItem. Drags are measured against it to decide
     * whether the press is still a tap.
     */
    private Vector2 touchStart;
    /**
     * Card under the current press. It is cleared when the press drags too far or a purchase
     * starts, and a release fires a tap only over this same card.
     */
    private PurchaseCard selectedItem;
    /**
     * Cards in the order buildItems added them. openSection and scrollToSection address cards by
     * their position in this list.
     */
    private List<PurchaseCard> items;
    /**
     * Spinner drawn behind the purchase effect. Each new effect removes the previous one and frees
     * its renderer before making a new one, so at most one is attached at a time.
     */
    SpinningTriangles loadingOverlay;
    /**
     * Full-screen dimmed backdrop. It is shared by the sign-in hint panel and by the purchase
     * effect for coin and energy products.
     */
    Table overlayTable;
    private ScrollPane itemScroll;
    private Table contentTable;
    /**
     * Backdrop and spinner shown while a rewarded video loads. While energyTable is on the stage,
     * the back key does not leave the screen.
     */
    private Table energyTable;
    private LoadingSpinner energyBar;
    /**
     * Sign-in popup. Its continue action holds a purchase that waits for the save to finish
     * loading; onSaveLoaded and onSaveRefreshed run that action.
     */
    LoginDialog rewardPopup;
    BuyConfirmPopup purchaseConfirm;
    /**
     * Holds the last video card added. Both daily video builders overwrite it, so after a build it
     * refers to the energy card if that card was added, and to the coin card otherwise.
     */
    private PurchaseCard dailyVideoItem;
    private GoldPopup offerDialog;
    private ConfirmDialog2 needUpdateDialog;
    ConfirmDialog2 loadGameDialog;
    ConfirmDialog2 loadConfirmDialog;
    private ConfirmDialog rewardDialog;
    /**
     * The newest onLoad from showConflictPopup. The dialog callbacks read this field, so they
     * always run the latest callback even though the dialogs were built with an earlier call.
     */
    Runnable loadCallback;
    /**
     * Section to scroll to once the stage has a size. It is cleared as soon as it has been opened,
     * so each request scrolls once.
     */
    private StoreSection pendingSection;
    /**
     * World size recorded by resize(). It is null until the first resize, which is why pending
     * sections wait for it and showEnergyBar depends on it.
     */
    private Vector2 stageSize;
    private boolean initialized = false;
    /**
     * Sends events to the filtering adapter first and to the stage second. It is installed only on
     * STEADY_FRONT and by hideEnergyBar; during the slide animations input is switched off.
     */
    private InputMultiplexer inputMux;
    private Table rootTable;
    TextureRegionDrawable coinIcon;

    TextureRegionDrawable itemSpotDrawable;
    TextureRegionDrawable saleSpotDrawable;
    /**
     * Sets up the camera, stage, input chain and store connection, and registers the listeners.
     * The atlas, cards and dialogs are left for show(), because their assets are loaded there.
     */
    public StoreScreen(Runnable closeCallback, StoreSection sectionNeeded) {
        super.setMode(TextureAsset.STORESCREEN);

        game = MainGame.getInstance();
        this.closeCallback = closeCallback;

        camera = new OrthographicCamera();
		// ExtendViewport keeps at least 768 by 1280 world units visible and extends one axis to
		// fit the screen's aspect ratio, so the world width used by the animations can be larger
		// than 768.
		ExtendViewport viewport = new ExtendViewport(768, 1280, camera);

        pendingSection = sectionNeeded;

        // Component initializations
        stage = new Stage();
        rootTable = new Table();
        rootTable.setFillParent(true);
        stage.addActor(rootTable);

        stage.setViewport(viewport);
        purchasing = false;

        // Sees every event before the stage. Returning true consumes the event so the stage never
        // gets it; returning false passes it on. Key releases are handled in priority order:
        // blocking dialogs first, then the confirm popup, the sign-in hint panel, the login popup,
        // and finally the back key.
        InputAdapter iad = new InputAdapter() {
            @Override
            public boolean keyUp(int keycode) {
                // While any of these four dialogs is attached, this adapter does nothing with the
                // key and leaves it to the stage.
                if ((needUpdateDialog != null && needUpdateDialog.hasParent()) ||
                        (loadGameDialog != null && loadGameDialog.hasParent()) ||
                        (loadConfirmDialog != null && loadConfirmDialog.hasParent()) ||
                        (rewardDialog != null && rewardDialog.hasParent())) {
                    return false;
                }

                // Any key release while the purchase confirm popup is open acts on that popup's
                // close button. The same pattern follows for the hint panel's OK button and for
                // dismissing the login popup.
                if (purchaseConfirm != null && purchaseConfirm.hasParent()) {
                    purchaseConfirm.toggleCloseButton();
                    return false;
                }

                if (coinPanel != null && coinPanel.hasParent()) {
                    coinPanel.toggleOkButton();
                    return false;
                }

                if (rewardPopup != null && rewardPopup.hasParent()) {
                    rewardPopup.dismiss();
                    return false;
                }

                // The back key leaves the store only when no case view is open and the energy
                // overlay is not attached. Otherwise the key falls through unhandled.
                if (keycode == Input.Keys.BACK && !busy && (energyTable == null || !energyTable.hasParent())) {
                    hud.toggleBack();
                    return true;
                }

                return false;
            }

            @Override
            public boolean touchDown(int screenX, int screenY, int pointer, int button) {
                // Consumes presses from any pointer other than the first, or from any button other
                // than left, so the stage only sees single-finger primary input. For example,
                // pointer 1 returns true and the stage ignores that finger.
                return (pointer != 0 || button != Input.Buttons.LEFT);
            }

            @Override
            public boolean touchDragged(int screenX, int screenY, int pointer) {
                // Drags from secondary pointers are swallowed for the same reason, which keeps a
                // second finger from scrolling the list.
                return pointer != 0;
            }

            @Override
            public boolean touchUp(int screenX, int screenY, int pointer, int button) {
                return (pointer != 0 || button != Input.Buttons.LEFT);
            }
        };

        // The order of these two matters: the adapter must run before the stage for its filtering
        // and key priorities to apply.
        inputMux = new InputMultiplexer(iad, stage);

        // On Android the store manager is initialised here. On iOS earlier purchases are restored
        // instead.
        if (Gdx.app.getType() == Application.ApplicationType.Android) {
            game.getStoreManager().initStore();
        }
        if (Gdx.app.getType() == Application.ApplicationType.iOS) {
            game.getStoreManager().getStore().purchaseRestore();
        }

        // This screen registers itself as save listener on the shared game context and as a
        // day-change listener. onSaveLoaded, onSaveRefreshed and onDayChanged depend on this.
        gameData = GameContext.getInstance();
        gameData.getAudioManager().addSaveListener(this);
        TimeManager.getInstance().addDayChangeListener(this);
    }
    /**
     * Advances the screen one frame. It starts pending intro or section work, slides the camera
     * for the enter and exit phases, then acts the stage. render() calls it before drawing.
     */
    private void updateScreenAnimation(float delta) {
        // Start pending screen animation
        if (introPending) {
            introPending = false;
            animate(AnimationPhase.ENTER_ANIMATION);
        } else if (pendingSection != null && stageSize != null && stageSize.y > 0) {
            openSection(pendingSection);

            pendingSection = null;
        }

        // The camera moves one viewport width every 0.3 seconds. With a width of 768 that is 2560
        // units per second, and the two-width slide takes about 0.6 seconds.
        float slideSpeed = camera.viewportWidth / 0.300f;

        // Access current screen animation
        switch (getAnimation()) {
            // changeAnimation places the camera at minus 1.5 widths. The camera moves right until
            // its centre reaches half a width, where world x 0 lines up with the screen's left
            // edge.
            case ENTER_ANIMATION: {
                float targetX = camera.viewportWidth / 2;
                if (camera.position.x < targetX) {
                    camera.translate(slideSpeed * delta, 0);
                    // An overshoot is clamped to the target, and the phase becomes STEADY_FRONT,
                    // which switches input on in changeAnimation.
                    if (camera.position.x > targetX) {
                        camera.position.x = targetX;
                        animate(AnimationPhase.STEADY_FRONT);
                    }
                    camera.update();
                } else {
                    animate(AnimationPhase.STEADY_FRONT);
                }
                break;
            }
            case EXIT_ANIMATION: {
                // Exit slides left two widths to the off-screen spot used by the intro.
                // closeCallback runs on the frame the phase turns to STEADY_BACK, in either
                // branch.
                float targetX = -camera.viewportWidth * 1.5f;
                if (camera.position.x >= targetX) {
                    camera.translate(-slideSpeed * delta, 0);
                    if (camera.position.x < targetX) {
                        camera.position.x = targetX;
                        animate(AnimationPhase.STEADY_BACK);
                        closeCallback.run();
                    }
                    camera.update();
                } else {
                    animate(AnimationPhase.STEADY_BACK);
                    closeCallback.run();
                }
                break;
            }
            // Keeps the camera parked off-screen while the screen is behind.
            case STEADY_BACK: {
                camera.position.x = -camera.viewportWidth * 1.5f;
                camera.update();
                break;
            }
        }

        // The stage is null after dispose(), so acting is skipped then.
        if (stage != null) {
            stage.act(delta);
        }
    }
    /**
     * Adds the daily coin video card. Its icon, button style and label reflect canWatchRewardVideo
     * at build time, and only a rebuild through refreshVideoButtons or rebuildItems updates them.
     */
    private void addDailyCoinItem() {

        TextureRegionDrawable icon;
        AnimatedButton.AnimatedButtonStyle buttonStyle;
        String buttonText;

        if (GameContext.getInstance().getRewardVideoTimer().canWatchRewardVideo()) {
            icon = new TextureRegionDrawable(atlas.findRegion("assiste_video_enabled_cash"));
            buttonStyle = videoButtonStyle;
            buttonText = game.getLocaleBundle().format("dailyVideoButton");
        } else {
            icon = new TextureRegionDrawable(atlas.findRegion("assiste_video_disabled"));
            buttonStyle = disabledVideoButtonStyle;
            buttonText = game.getLocaleBundle().format("dailyVideoButtonDisabled");
        }

        // Video cards pass false for the gem flag, and no price icon and no catalog entry, so they
        // show only the button text.
        dailyVideoItem = new PurchaseCard(
                game.getLocaleBundle().format("dailyCoinVideoTitle"),
                ShopItem.DAILY_COIN_VIDEO,
                game.getLocaleBundle().format("dailyCoinVideoDescription"),
                icon,
                itemSpotDrawable,
                buttonText,
                false,
                null,
                buttonStyle,
               null
        );

        items.add(dailyVideoItem);
        contentTable.add(dailyVideoItem).padTop(30f).row();
    }
    /**
     * Adds the daily energy video card with the enabled look in every case. onItemTapped also lets
     * this card through without checking the video timer.
     */
    private void addDailyEnergyItem() {

        TextureRegionDrawable icon;
        AnimatedButton.AnimatedButtonStyle buttonStyle;
        String buttonText;

        icon = new TextureRegionDrawable(atlas.findRegion("assiste_video_enabled_energy"));
        buttonStyle = videoButtonStyle;
        buttonText = game.getLocaleBundle().format("dailyVideoButton");

        dailyVideoItem = new PurchaseCard(
                game.getLocaleBundle().format("dailyEnergyVideoTitle"),
                ShopItem.DAILY_ENERGY_VIDEO,
                game.getLocaleBundle().format("dailyEnergyVideoDescription"),
                icon,
                itemSpotDrawable,
                buttonText,
                false,
                null,
                buttonStyle,
                null
        );

        items.add(dailyVideoItem);
        contentTable.add(dailyVideoItem).padTop(30f).row();
    }
    /**
     * Picks the card background, price text and catalog entry for a product, then appends the card
     * to both items and the table. The four billing products take their price from productCatalog
     * and use the "priceUS" key on iOS. Other products read the price from the enum.
     */
    private void addProductItem(Drawable icon, String title, String description, boolean isGems, AnimatedButton.AnimatedButtonStyle buttonStyle, ShopItem type) {
        TextureRegionDrawable itemSpot = itemSpotDrawable;
        String productBuyText;
        br.com.fennenex.apalhetaperdida.Backend.ShopItem shopItem;

        switch (type) {

            // For example, a jar priced by the catalog shows format("price", price) on Android and
            // format("priceUS", price) on iOS.
            case COIN_JAR:
                shopItem = game.productCatalog.getJar();

               if (Gdx.app.getType() != Application.ApplicationType.iOS) {
                    productBuyText = game.getLocaleBundle().format("price", shopItem.getPrice());
                } else {
                    productBuyText = game.getLocaleBundle().format("priceUS", shopItem.getPrice());
                }
                break;

            case COIN_PIG:
                shopItem = game.productCatalog.getPig();
               if (Gdx.app.getType() != Application.ApplicationType.iOS) {
                    productBuyText = game.getLocaleBundle().format("price", shopItem.getPrice());
                } else {
                    productBuyText = game.getLocaleBundle().format("priceUS", shopItem.getPrice());
                }
                break;

            // Both safe box variants share one catalog entry, so the iOS enum only changes the
            // product type stored on the card.
            case COIN_SAFE_BOX:
            case COIN_SAFE_BOX_IOS:
                shopItem = game.productCatalog.getSafeBox();
                if (Gdx.app.getType() != Application.ApplicationType.iOS) {
                    productBuyText = game.getLocaleBundle().format("price", shopItem.getPrice());
                } else {
                    productBuyText = game.getLocaleBundle().format("priceUS", shopItem.getPrice());
                }
                break;

            case HIPER_ENERGY:
                // The hyper supplement is the only product that uses the sale background.
                itemSpot = saleSpotDrawable;
                 shopItem = game.productCatalog.getHiperEnergy();
                if (Gdx.app.getType() != Application.ApplicationType.iOS) {
                    productBuyText = game.getLocaleBundle().format("price", shopItem.getPrice());
                } else {
                    productBuyText = game.getLocaleBundle().format("priceUS", shopItem.getPrice());
                }
                break;
            default:
                // Products outside the catalog have no catalog entry. Gem items show their
                // real-cash price; gold items show the bare gold value, so an item worth 50 gold
                // shows "50".
                shopItem = null;
                if (Gdx.app.getType() != Application.ApplicationType.iOS) {
                    productBuyText = isGems? game.getLocaleBundle().format("price", type.getRealCash()) : String.valueOf(type.getValue());
                } else {
                    productBuyText = isGems? game.getLocaleBundle().format("priceUS", type.getRealCash()) : String.valueOf(type.getValue());
                }
                break;
        }

        PurchaseCard item = new PurchaseCard(
                title, type, description, icon, itemSpot, productBuyText,
                isGems, coinIcon, buttonStyle, shopItem);
        items.add(item);
        contentTable.add(item).padTop(30f).row();
    }
    /**
     * Adds a centred, full-width section heading. The actor's name is set to its own text.
     */
    private void addSectionLabel(String text, Label.LabelStyle labelStyle) {
        Label sectionLabel = new Label(text, labelStyle);
        sectionLabel.setFontScale(FontSize.FONT_NORMAL.getScale());
        sectionLabel.setAlignment(Align.center);
        sectionLabel.setName(text);
        contentTable.add(sectionLabel).fillX().padTop(30f).row();
    }
    /**
     * Plays the reward animation for a product. The product image rises from the bottom into a
     * holder at the centre, swells briefly, waits, then flies up and fades, optionally over a
     * dimmed screen. Taps stay disabled until the last step, which also grants the extra rewards
     * for the safe box and the hyper supplement. The work is passed to postRunnable so the actors
     * are built on the rendering thread, which matters because billing callbacks call this method.
     */
    final void showPurchaseEffect(final ShopItem type) {
        if (stage != null) {
            purchasesEnabled = false;

            Container<Image> item = null;
            boolean showHingeOverlay;

            // Product image, picked by the product's position in ShopItem
            switch (type.ordinal()) {
                case 4:
                    item = new Container<Image>(new Image(atlas.findRegion("produto_stamina")));
                    break;

                case 5:
                    item = new Container<Image>(new Image(atlas.findRegion("prod_golden_stamina")));
                    break;

                case 6:
                    item = new Container<Image>(new Image(atlas.findRegion("intensivo_supremo")));
                    break;

                case 0:
                    item = new Container<Image>(new Image(atlas.findRegion("prod_money_jar")));
                    break;

                case 1:
                    item = new Container<Image>(new Image(atlas.findRegion("prod_pigsy")));
                    break;

                case 2:
                    item = new Container<Image>(new Image(atlas.findRegion("prod_safe")));
                    break;

                case 3:
                    item = new Container<Image>(new Image(atlas.findRegion("prod_safe")));
                    break;

            }

            // Final copy so the anonymous runnables can use the chosen image.
            final Container<Image> fItem = item;
            final float worldWidth = stage.getViewport().getWorldWidth();
            final float worldHeight = stage.getViewport().getWorldHeight();
            // Coin and energy products dim the screen behind the effect and stay longer
            switch(type) {

                case SUPER_ENERGY:
                case COIN_JAR:
                case COIN_PIG:
                case COIN_SAFE_BOX:
                case COIN_SAFE_BOX_IOS:
                case HIPER_ENERGY:
                    showHingeOverlay = true;
                    break;
               default:
                   showHingeOverlay = false;
            }


            // Dimmed products hold at the centre for 1.0 second, others for 0.3 seconds.
            final float waitDuration = showHingeOverlay ? 1.0f : 0.3f;

            // Run the purchase effect on the render thread
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    // Remove the previous overlay, if any
                    if (loadingOverlay != null) {
                        loadingOverlay.remove();
                        loadingOverlay.disposeRenderer();
                    }
                    loadingOverlay = new SpinningTriangles(worldWidth / 2, worldHeight / 2, Palette.mostlyCream);
                    loadingOverlay.setVisible(false);

                    // The backdrop is attached hidden, and the first run step fades it to 0.8
                    // alpha. Adding it before the spinner and the image keeps it underneath both.
                    if (showHingeOverlay) {
                        overlayTable.setVisible(false);
                        stage.addActor(overlayTable);
                    }
                    stage.addActor(loadingOverlay);

                    // fadeOut with zero duration makes the spinner transparent before it is shown,
                    // so the later fadeIn starts from nothing.
                    loadingOverlay.fadeOut(0.0f);
                    loadingOverlay.setVisible(true);

                    // The holder is 186 by 191. Moving its left edge to half the world width minus
                    // 93 centres it horizontally; with width 768 the x position is 291.
                    fItem.setSize(186, 191);
                    fItem.background(new TextureRegionDrawable(atlas.findRegion("prize-holder")));
                    // Steps: hide, place at the bottom, fade in the backdrop and spinner, rise,
                    // settle the scale, hold, fade the backdrop and spinner out, fly off, then
                    // grant rewards and re-enable taps.
                    fItem.addAction(

                            sequence(
                                    fadeOut(0.0f),
                                    moveTo(worldWidth / 2 - 93, 0.0f),
                                    Actions.run(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (loadingOverlay != null) {
                                                loadingOverlay.fadeIn(0.5f);
                                            }
                                            if (showHingeOverlay) {
                                                overlayTable.addAction(sequence(alpha(0), visible(true), alpha(0.8f, 0.2f)));
                                            }
                                        }
                                    }),
                                    parallel(fadeIn(0.2f), moveBy(0, worldHeight / 2 - 95, 0.6f, Interpolation.exp10Out), scaleTo(1.1f, 1.1f, 0.6f)),
                                    scaleTo(1.0f, 1.0f, 0.02f),
                                    delay(waitDuration),
                                    Actions.run(new Runnable() {
                                        @Override
                                        public void run() {

                                            if (loadingOverlay != null) {
                                                loadingOverlay.fadeOut(0.1f);
                                            }
                                            if (showHingeOverlay) {
                                                // The backdrop fades out, is hidden, and is
                                                // detached, so it is not left on the stage after the
                                                // effect.
                                                overlayTable.addAction(sequence(alpha(0), alpha(0, 0.2f), visible(false), removeActor()));
                                            }
                                        }
                                    }),
                                    parallel(fadeOut(0.6f), moveBy(0, worldHeight / 2, 0.4f, Interpolation.exp10)),
                                    Actions.run(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The safe box grants a rare case roll on top of the
                                            // gold credited by the caller, and the case view is
                                            // shown. The hyper supplement grants infinite energy,
                                            // then rebuilds the list so cards that depend on
                                            // infinite-energy state are evaluated again.
                                            purchasesEnabled = true;
                                            if (type == ShopItem.COIN_SAFE_BOX || type == ShopItem.COIN_SAFE_BOX_IOS) {
                                                ArrayList<AwardItem> rewards = rollAwards(CaseReward.RARE_AWARD);
                                                for (AwardItem award : rewards) {
                                                    GameContext.getInstance().applyReward(award);
                                                }
                                                GameContext.getInstance().enableAudio();
                                                showAwards(rewards, CaseReward.RARE_AWARD);
                                          } else if (type == ShopItem.HIPER_ENERGY) {
                                                    GameContext.getInstance().grantInfiniteEnergy();
                                                GameContext.getInstance().enableAudio();
                                                rebuildItems();
                                            }
                                        }
                                    })
                            ));
                    // purchasing is cleared as soon as the effect starts, while purchasesEnabled
                    // stays false until the last step.
                    stage.addActor(fItem);
                    purchasing = false;
                }

            });
        }
    }
    /**
     * Routes a confirmed tap on a card. Video cards need sign-in and start a rewarded ad. Other
     * cards need game services ready: real-money cards go through billing, and gold cards open a
     * confirm popup that leads to purchaseProduct. If services are not ready, the player is asked
     * to sign in; if already signed in, the purchase is stored as the login popup's continue
     * action and resumed when the save loads.
     */
    private void onItemTapped(final PurchaseCard item) {
        final ShopItem type = item.getProductTypeValue();


        // The hyper supplement can't be bought once energy is infinite forever
        if (type == ShopItem.HIPER_ENERGY && GameContext.getInstance().getPlayerData().getInfiniteEnergy().isForever()) return;

        if (type == ShopItem.DAILY_COIN_VIDEO || type == ShopItem.DAILY_ENERGY_VIDEO) {
            // The coin video is offered only while the timer allows another view. The energy video
            // skips that check. A coin tap with the timer exhausted does nothing.
            if (GameContext.getInstance().getRewardVideoTimer().canWatchRewardVideo() || type == ShopItem.DAILY_ENERGY_VIDEO) {
                if (game.getGameServices().isSignedIn()) {
                    game.getAnalyticsTracker().logEvent("rewardedVideo", "dailyRewardedVideo", "dailyRewardedVideo", null);
                    // The modal spinner blocks input while the ad loads; hideEnergyBar removes it
                    // and restores input.
                    showEnergyBar();
                    game.showRewardVideo(AdUnit.REWARDED_VIDEO_DEFAULT, type == ShopItem.DAILY_ENERGY_VIDEO ? Reward.REWARD_DAILY_ENERGY : Reward.REWARD_DAILY_COIN);
                } else {
                    // Builds the panel and its backdrop here only if show() has not already done
                    // so.
                    if (coinPanel == null) {

                        overlayTable = new Table();
                        overlayTable.setFillParent(true);
                        overlayTable.setBackground(new ColorBackground(Palette.inkBlack));
                        overlayTable.setTouchable(Touchable.enabled);

                        coinPanel = new ConnectionErrorDialog(atlas, overlayTable);
                        coinPanel.setFillParent(true);

                        coinPanel.setOrigin(stage.getViewport().getWorldWidth() / 2, stage.getViewport().getWorldHeight() / 2);

                    }
                    // The backdrop is added before the panel so the panel draws above it. The
                    // backdrop fades from 0 to 0.8 alpha over 0.2 seconds.
                    stage.addActor(overlayTable);
                    stage.addActor(coinPanel);
                    overlayTable.setVisible(true);
                    overlayTable.addAction(sequence(alpha(0f), alpha(0.8f, 0.2f)));
                    coinPanel.fadeIn(0.0f);
                }
            }
        } else {
            if (!purchasing) {
                if (game.isServicesReady()) {
                    // purchasing is set before anything else, so a second tap during the flow is
                    // dropped.
                    purchasing = true;

                    item.toggle();
                    // Clearing the selection stops the same press from firing another tap.
                    selectedItem = null;

                    // Gem cards are paid with real money through the platform store. This is done
                    // only on Android and iOS; other platforms credit the gold at once.
                    if (item.isUseGems()) {
                        if (Gdx.app.getType().equals(Application.ApplicationType.Android) ||
                                Gdx.app.getType().equals(Application.ApplicationType.iOS)) {


                            // On iOS the login popup is shown during the purchase and dismissed in
                            // the callback.
                            if (Gdx.app.getType() == Application.ApplicationType.iOS) {
                                rewardPopup.show(stage);
                            }

                            // The store purchase starts 0.3 seconds later on a libGDX Timer task.
                            Timer.schedule(new Timer.Task() {
                                @Override
                                public void run() {
                                    game.getStoreManager().purchase(item.getProductId(), new BillingService.PurchaseCallback() {
                                        @Override
                                        public void onResult(boolean success, String productId) {
                                            // Credits only when the purchase succeeded and the
                                            // callback names this card's product. The amount is
                                            // the card's product value, and the effect and header
                                            // refresh follow.
                                            if (success && productId.equals(item.getProductId())) {
                                                game.getAnalyticsTracker().logEvent("purchased", item.getProductId(), item.getProductId(), null);
                                                gameData.addGold(item.getProductValue());
                                                showPurchaseEffect(item.getProductTypeValue());
                                                hud.setCoinsValue(gameData.getGold());
                                                GameContext.getInstance().enableAudio();
                                            }

                                            // Whatever the result, the iOS popup is dismissed, the
                                            // store is initialised again, and purchasing is
                                            // cleared so the cards accept taps again.
                                            if (Gdx.app.getType() == Application.ApplicationType.iOS) {
                                                rewardPopup.dismiss();
                                            }
                                            game.getStoreManager().initStore();
                                            purchasing = false;
                                        }
                                    });
                                }
                            }, 0.3f);

                        } else {
                            gameData.addGold(item.getProductValue());
                            hud.setCoinsValue(gameData.getGold());
                            purchasing = false;
                        }
                    } else {
                        // Gold-priced items need a confirmation. Confirming runs purchaseProduct;
                        // the change listener clears purchasing so that closing the popup unlocks
                        // the cards.
                        purchaseConfirm = new BuyConfirmPopup(atlas, new Runnable() {
                            @Override
                            public void run() {
                                purchaseProduct(type);
                            }
                        }, type, new ChangeListener() {

                            @Override
                            public void changed(ChangeEvent event, Actor actor) {
                                purchasing = false;
                            }

                        });

                        purchaseConfirm.setOrigin(stage.getWidth() / 2, stage.getHeight() / 2);
                        purchaseConfirm.setFillParent(true);
                        stage.addActor(purchaseConfirm);

                        purchaseConfirm.fadeIn(0.0f);

                    }
                }else {
                    // Services are not ready and the player is not signed in: the sign-in hint
                    // panel is shown over the dimmed backdrop, and purchasing is not set.
                    if (!game.getGameServices().isSignedIn()) {
                        stage.addActor(overlayTable);
                        stage.addActor(coinPanel);
                        overlayTable.setVisible(true);
                        overlayTable.addAction(sequence(alpha(0f), alpha(0.8f, 0.2f)));
                        coinPanel.fadeIn(0.0f);
                    } else {
                        // Signed in but services not ready: the whole purchase is stored as the
                        // login popup's continue action. onSaveLoaded or onSaveRefreshed runs it
                        // later, and it repeats the ready-path steps from setting purchasing
                        // onward.
                        rewardPopup.setContinueAction(new Runnable() {
                            @Override
                            public void run() {

                                purchasing = true;

                                if (item.isUseGems()) {
                                    if (Gdx.app.getType().equals(Application.ApplicationType.Android) ||
                                            Gdx.app.getType().equals(Application.ApplicationType.iOS)) {


                                        if (Gdx.app.getType() == Application.ApplicationType.iOS) {
                                            rewardPopup.show(stage);
                                        }

                                        Timer.schedule(new Timer.Task() {
                                            @Override
                                            public void run() {
                                                game.getStoreManager().purchase(item.getProductId(), new BillingService.PurchaseCallback() {
                                                    @Override
                                                    public void onResult(boolean success, String productId) {
                                                        if (success && productId.equals(item.getProductId())) {
                                                            game.getAnalyticsTracker().logEvent("purchased", item.getProductId(), item.getProductId(), null);
                                                            gameData.addGold(item.getProductValue());
                                                            showPurchaseEffect(item.getProductTypeValue());
                                                            hud.setCoinsValue(gameData.getGold());
                                                            GameContext.getInstance().enableAudio();
                                                        }
                                                        if (Gdx.app.getType() == Application.ApplicationType.iOS) {
                                                            rewardPopup.dismiss();
                                                        }
                                                        game.getStoreManager().initStore();
                                                        purchasing = false;
                                                    }
                                                });
                                            }
                                        }, 0.3f);

                                    } else {
                                        gameData.addGold(item.getProductValue());
                                        hud.setCoinsValue(gameData.getGold());
                                        purchasing = false;
                                    }
                                } else {
                                    purchaseConfirm = new BuyConfirmPopup(atlas, new Runnable() {
                                        @Override
                                        public void run() {
                                            purchaseProduct(type);
                                        }
                                    }, type, new ChangeListener() {

                                        @Override
                                        public void changed(ChangeEvent event, Actor actor) {
                                            purchasing = false;
                                        }

                                    });

                                    purchaseConfirm.setOrigin(stage.getWidth() / 2, stage.getHeight() / 2);
                                    purchaseConfirm.setFillParent(true);
                                    stage.addActor(purchaseConfirm);

                                    purchaseConfirm.fadeIn(0.0f);

                                }

                            }
                        });
                        // The popup scales around the stage centre and appears at once.
                        rewardPopup.setOrigin(stage.getWidth() / 2, stage.getHeight() / 2);
                        stage.addActor(rewardPopup);
                        rewardPopup.fadeIn(0.0f);

                        game.getAnalyticsTracker().logScreen("store");

                    }
                }
            }
        }
    }
    /**
     * Buys a gold-priced item. The full value is deducted first, then the item is granted by type.
     * If the player lacks gold, the secondary offer dialog opens and purchasing is cleared. For
     * example, an item worth 50 with 40 gold opens the offer and spends nothing.
     */
    final void purchaseProduct(final ShopItem item) {

        if (item.getValue() <= gameData.getGold()) {
            gameData.spendGold(item.getValue());
            hud.setCoinsValue(gameData.getGold());
            switch (item) {
                case ENERGY:
                    // The 30 energy is added only when infinite energy is not active, but the gold
                    // is spent either way.
                    if(!gameData.getPlayerData().getInfiniteEnergy().isInfiniteEnergyActive())
                        gameData.addEnergy(30);

                    GameContext.getInstance().enableAudio();
                    showPurchaseEffect(item);
                    game.getAnalyticsTracker().logEvent("purchased", item.getId(), item.getId(), null);
                    break;

                // Rewards are rolled and applied to the game context before the case view opens,
                // so closing the view early does not lose them.
                case CASE_LUCK: {
                    ArrayList<AwardItem> rewards = rollAwards(CaseReward.RARE_AWARD);
                    for (AwardItem award : rewards) {
                        GameContext.getInstance().applyReward(award);
                    }
                    GameContext.getInstance().enableAudio();
                    showAwards(rewards, CaseReward.RARE_AWARD);
                                game.getAnalyticsTracker().logEvent("purchased", item.getId(), item.getId(), null);
                    break;
                }

                case CASE_MYTHICAL: {
                    ArrayList<AwardItem> rewards = rollAwards(CaseReward.EPIC_AWARD);
                    for (AwardItem award : rewards) {
                        GameContext.getInstance().applyReward(award);
                    }
                    GameContext.getInstance().enableAudio();
                    showAwards(rewards, CaseReward.EPIC_AWARD);
                                         game.getAnalyticsTracker().logEvent("purchased", item.getId(), item.getId(), null);
                    break;
                }

                // Rolls one rarity per box. Rewards are rolled from the last box to the first, and
                // then the list is reversed, so that allRewards[i] matches rewards[i]. For
                // example, the first loop pass rolls box 2 and appends it at index 0; after the
                // reverse it sits at index 2.
                case BOX_BEGINNER: {
                    CaseReward[] rewards = rollBoxAwards(3);

                    ArrayList<ArrayList<AwardItem>> allRewards = new ArrayList<>();
                    for (int i = 0; i < 3; ++i) {
                        ArrayList<AwardItem> awards = rollAwards(rewards[2 - i]);
                        allRewards.add(awards);

                        for (AwardItem award : awards) {
                            GameContext.getInstance().applyReward(award);
                        }
                    }

                    GameContext.getInstance().enableAudio();

                    Collections.reverse(allRewards);

                    // Opens the boxes one at a time, starting with index 2.
                    showBoxAwards(3, allRewards, rewards);
                                         game.getAnalyticsTracker().logEvent("purchased", item.getId(), item.getId(), null);
                    break;
                }

                case BOX_PRO: {
                    CaseReward[] rewards = rollBoxAwards(3);

                     // The pro package also adds 30 energy, without checking infinite energy.
                     gameData.addEnergy(30);

                    ArrayList<ArrayList<AwardItem>> allRewards = new ArrayList<>();
                    for (int i = 0; i < 3; ++i) {
                        ArrayList<AwardItem> awards = rollAwards(rewards[2 - i]);
                        allRewards.add(awards);

                        for (AwardItem award : awards) {
                            GameContext.getInstance().applyReward(award);
                        }
                    }

                    GameContext.getInstance().enableAudio();

                    Collections.reverse(allRewards);

                    showBoxAwards(3, allRewards, rewards);
                                        game.getAnalyticsTracker().logEvent("purchased", item.getId(), item.getId(), null);
                    break;
                }


                // SUPER_ENERGY has no case view; purchasing is cleared when the effect starts.
                case SUPER_ENERGY: {
                    gameData.addInfiniteEnergy();
                        GameContext.getInstance().enableAudio();
                    showPurchaseEffect(item);

                    game.getAnalyticsTracker().logEvent("purchased", item.getId(), item.getId(), null);
                    break;
                }

            }
        } else {
            // Clears purchasing because no popup close or effect will do it on this path.
            purchasing = false;
              offerDialog = game.getSecondaryDialog(stage, null);
            offerDialog.open(stage, true);
        }
    }
    /**
     * Creates a new RewardGenerator on each call, using the store atlas and the game's assets, and
     * returns its rewards for the given rarity.
     */
    final ArrayList<AwardItem> rollAwards(CaseReward rarity) {
        RewardGenerator rGenerator = new RewardGenerator(atlas, game.getAssets());
        ArrayList<AwardItem> returnedRewards = rGenerator.generateRewards(rarity, null);
        return returnedRewards;
    }
    /**
     * Every box starts as rare, and with a 10 percent chance one of the first `boxes` slots
     * becomes epic. For example, if nextInt(3) returns 1, the result is rare, epic, rare. The
     * array always has three slots, so `boxes` must be between 1 and 3.
     */
    private CaseReward[] rollBoxAwards(int boxes) {
        CaseReward[] ret = new CaseReward[3];

        ret[0] = CaseReward.RARE_AWARD;
        ret[1] = CaseReward.RARE_AWARD;
        ret[2] = CaseReward.RARE_AWARD;

        if (rollChance(0.100f)) {
            ret[MathUtils.random.nextInt(boxes)] = CaseReward.EPIC_AWARD;
        }

        return ret;
    }
    /**
     * Fills the table in a fixed order. The index table in openSection depends on this order. With
     * energy cards the list has 11 cards: coin video 0, energy video 1, ENERGY 2, HIPER_ENERGY 3,
     * four cases and packages 4 to 7, and three coin products 8 to 10. Without the energy cards
     * there are 8: coin video 0, cases and packages 1 to 4, and coins 5 to 7.
     */
    private void buildItems() {

        I18NBundle bundle = game.getLocaleBundle();

        contentTable.add(new ArcTitle(bundle.format("store"), atlas.findRegion("store_title_badge"), FontSize.FONT_TITLE)).row();

        // Videos
        addDailyCoinItem();
            // Add daily energy if player doesn't have infinite energy yet
        if(!GameContext.getInstance().getPlayerData().getInfiniteEnergy().isForever()) {

            // The energy video and the whole supplements section appear only while infinite energy
            // is not permanent.
            addDailyEnergyItem();

        // Supplements
        addSectionLabel(bundle.format("supplements"), sectionLabelStyle);
            addProductItem(
                    new TextureRegionDrawable(atlas.findRegion("produto_stamina")),
                    bundle.format("intensiveSupplementTitle"),
                    bundle.format("intensiveSupplementDescription"),
                    false,
                    buttonStyle,
                    ShopItem.ENERGY
        );

             addProductItem(
                    new TextureRegionDrawable(atlas.findRegion("intensivo_supremo")),
                        bundle.format(ShopItem.HIPER_ENERGY.getNameKey()),
                    bundle.format("hiperIntensiveSupplementDescription"),
                    true,
                    hyperButtonStyle,
                ShopItem.HIPER_ENERGY);

        }

            addSectionLabel(bundle.format("casesAndPackages"), sectionLabelStyle);
            addProductItem(
                    new TextureRegionDrawable(atlas.findRegion("standard")),
                    bundle.format("luckyCaseTitle"),
                    bundle.format("luckyCaseDescription"),
                    false,
                    buttonStyle,
                    ShopItem.CASE_LUCK
            );

            addProductItem(
                    new TextureRegionDrawable(atlas.findRegion("mythic")),
                    bundle.format("mythicalCaseTitle"),
                    bundle.format("mythicalCaseDescription"),
                    false,
                    buttonStyle,
                    ShopItem.CASE_MYTHICAL
        );

            addProductItem(
                   new TextureRegionDrawable(atlas.findRegion("prod_normal_package")),
                    bundle.format("beginnerPackageTitle"),
                    bundle.format("beginnerPackageDescription"),
                    false,
                    buttonStyle,
                    ShopItem.BOX_BEGINNER
            );

            addProductItem(
                    new TextureRegionDrawable(atlas.findRegion("prod_advanced_package")),
                    bundle.format("advancedPackageTitle"),
                    bundle.format("advancedPackageDescription"),
                    false,
                    buttonStyle,
                    ShopItem.BOX_PRO
        );

            // Coins items
        addSectionLabel(bundle.format("coins"), sectionLabelStyle);
            // The coin descriptions show each product's coin amount taken from the catalog.
            addProductItem(
                    new TextureRegionDrawable(atlas.findRegion("prod_money_jar")),
                    bundle.format("coinJarTitle"),
                    bundle.format("coinJarDescription", game.productCatalog.getJar().getCoinAmount()),
                    true,
                    buttonStyle,
                    ShopItem.COIN_JAR
            );

            addProductItem(
                   new TextureRegionDrawable(atlas.findRegion("prod_pigsy")),
                    bundle.format("piggyBankTitle"),
                    bundle.format("piggyBankDescription", game.productCatalog.getPig().getCoinAmount()),
                    true,
                    buttonStyle,
                    ShopItem.COIN_PIG
        );
            // The safe box enum depends on the platform; addProductItem maps both to the same
            // catalog entry.
            addProductItem(
                    new TextureRegionDrawable(atlas.findRegion("prod_safe")),
                    bundle.format("safeTitle"),
                    bundle.format("safeDescription", game.productCatalog.getSafeBox().getCoinAmount()),
                  true,
                    buttonStyle,
                     game.getPlatformType().equals(Application.ApplicationType.iOS) ? ShopItem.COIN_SAFE_BOX_IOS : ShopItem.COIN_SAFE_BOX
            );


        // The top padding keeps the first rows clear of the header, which the Stack in show()
        // draws above the list.
        contentTable.padTop(110);
        contentTable.padBottom(50);
    }
    /**
     * Shows one case view per box, from index boxesLeft minus 1 down to 0. Each close opens the
     * next box; after the last box the flags are cleared. The final argument is true only for the
     * last box, and busy stays set across the whole chain.
     */
    private void showBoxAwards(final int boxesLeft, final ArrayList<ArrayList<AwardItem>> rewards, final CaseReward[] boxes) {
        CaseOpenView view = new CaseOpenView(stage, rewards.get(boxesLeft - 1), boxes[boxesLeft - 1], new CaseOpenView.CaseOpenListener() {
            @Override
            public void onClose() {
                if (boxesLeft > 1) {
                    showBoxAwards(boxesLeft - 1, rewards, boxes);
                } else {
                    // The last close re-enables the back key and card taps.
                    hud.setCoins(0);
                    busy = false;
                    purchasing = false;
                }
            }

            @Override
            public void onReset() {

            }
        }, boxesLeft == 1);
        busy = true;
        view.retry();
    }
    /**
     * Shows a single case view for rewards that were already applied, and clears busy and
     * purchasing when it closes.
     */
    final void showAwards(ArrayList<AwardItem> rewards, CaseReward rarity) {
        CaseOpenView view = new CaseOpenView(stage, rewards, rarity, new CaseOpenView.CaseOpenListener() {
            @Override
            public void onClose() {
                hud.setCoins(0);
                busy = false;
                purchasing = false;
            }

            @Override
            public void onReset() {

            }
        }, true);
        busy = true;
        view.retry();
    }
    /**
     * Clears the table and fills it again, so state-dependent cards such as the video and energy
     * entries are evaluated afresh.
     */
    final void rebuildItems() {
        contentTable.clear();
        buildItems();
    }
    /**
     * Returns true with probability `chance`. With 0.1, a nextFloat below 0.1 happens about one
     * time in ten.
     */
    private boolean rollChance(float chance) {
        return MathUtils.random.nextFloat() < chance;
    }
    /**
     * Scrolls the pane to yScroll, then pulses cards fromIndex through toIndex. After 0.5 seconds
     * each card grows to 1.1 over 0.1 seconds, holds for 0.2 seconds, and shrinks back. Nothing
     * happens unless items has more than toIndex entries.
     */
    private void scrollToSection(int fromIndex, int toIndex, int yScroll) {
        // Scale origin is the centre of the item_spot region, so the pulse grows around the card's
        // centre when the card matches that region's size.
        final Vector2 origin = new Vector2(atlas.findRegion("item_spot").originalWidth / 2, atlas.findRegion("item_spot").originalHeight / 2);

        if (items.size() > toIndex) {
            // Running layout first makes the pane's scroll limits reflect the current content
            // before scrollTo uses them.
            itemScroll.layout();
            itemScroll.scrollTo(0, yScroll, 0, stageSize.y);
            for (int index = fromIndex; index <= toIndex; ++index) {
                items.get(index).setTransform(true);
                items.get(index).setOrigin(origin.x, origin.y);
                items.get(index).addAction(sequence(
                        delay(0.5f),
                        scaleTo(1.1f, 1.1f, 0.1f), delay(0.2f),
                        scaleTo(1.0f, 1.0f, 0.1f)));
            }
        }
    }
    public void setIntroPending(boolean introPending) {
        this.introPending = introPending;
    }
    /**
     * Needs loadConfirmDialog, which showConflictPopup creates.
     */
    public void showLoadConfirm() {
        stage.addActor(loadConfirmDialog);
        loadConfirmDialog.show(0.2f);
    }
    /**
     * Needs rewardDialog, which showConflictPopup creates.
     */
    public void showRewardDialog() {
        rewardDialog.setOrigin(Align.center);
        stage.addActor(rewardDialog);
               rewardDialog.show(0.2f);
    }
    public void refreshBalance() {
        hud.setCoinsValue(GameContext.getInstance().getGold());
    }
    /**
     * Rebuilds the list on the rendering thread through postRunnable. The day-change and
     * save-dialog callbacks use it to refresh the video cards' enabled state.
     */
    public void refreshVideoButtons() {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                contentTable.clearChildren();
                buildItems();
                Gdx.app.log("TIMEMANAGER", "UPDATE VIDEO BUTTON");
            }
        });
    }
    /**
     * A finished save load resumes any purchase stored in the login popup's continue action, then
     * restores the store.
     */
    @Override
    public void onSaveLoaded() {
        Runnable onContinue = rewardPopup.getContinueAction();
        if (onContinue != null) {
            onContinue.run();
        }
        game.restoreStore();
    }
    @Override
    public boolean isPopupShowing() {
        // True when the game's current screen is a StoreScreen.
        return game.getCurrentScreen2() instanceof StoreScreen;
    }
    /**
     * Dialogs are built once, on the first conflict. Later calls only replace loadCallback, so
     * their text keeps the first level and date, and onCancel stays captured from the first
     * call.
     */
    @Override
    public void showConflictPopup(final I18NBundle bundle, final int level, final String date, final Runnable onLoad, final Runnable onCancel) {
        // Stored on every call, so the dialogs, which are built only once, always run the newest
        // load callback.
        loadCallback = onLoad;

        if (loadGameDialog == null) {
            loadGameDialog = new ConfirmDialog2(game.getAssets().get("images/storeScreen_textures.atlas", TextureAtlas.class), null, null, null);

            loadGameDialog.setTitle(bundle.format("loadGameTitle"));
            if (level >= 0) {
                loadGameDialog.setMessage(bundle.format("loadGameDescription", level, date));
            } else {
                loadGameDialog.setMessage(bundle.format("noSaveOnlineDescription"));
            }
            loadGameDialog.setConfirmText(bundle.format("yes"));
            loadGameDialog.setCancelText(bundle.format("no"));
            loadGameDialog.resetState();
            loadGameDialog.setOrigin(stage.getWidth() / 2, stage.getHeight() / 2);
            loadGameDialog.setFillParent(true);
        }

        if (loadConfirmDialog == null) {
            // Load Confirm
            Runnable cancel = new Runnable() {
                @Override
                public void run() {
                    loadConfirmDialog.remove();
                    if (onCancel != null) {
                        onCancel.run();
                    }
                }
            };

            // Confirming removes this dialog and, after 0.3 seconds, reopens the load dialog in
            // the not-cloud-ahead mode, so it is asked a second time before loading.
            Runnable confirm = new Runnable() {
                @Override
                public void run() {
                    loadConfirmDialog.clearActions();
                    loadConfirmDialog.remove();

                    if (loadGameDialog != null) {
                        Timer.schedule(new Timer.Task() {
                            @Override
                            public void run() {
                                setCloudAhead(false);
                            }
                        }, 0.300f);
                    }
                }
            };


            loadConfirmDialog = new ConfirmDialog2(game.getAssets().get("images/storeScreen_textures.atlas", TextureAtlas.class), null, cancel, confirm);
            loadConfirmDialog.setTitle(bundle.format("loadConfirmationTitle"));
            loadConfirmDialog.setMessage(bundle.format("loadConfirmationDescription"));
            loadConfirmDialog.setConfirmText(bundle.format("yes"));
            loadConfirmDialog.setCancelText(bundle.format("no"));
            loadConfirmDialog.resetState();
            loadConfirmDialog.setOrigin(stage.getWidth() / 2, stage.getHeight() / 2);
            loadConfirmDialog.setFillParent(true);
        }

        if (rewardDialog == null) {
            // Its change listener reopens the load dialog in cloud-ahead mode and hides itself.
            // Its runnable loads through the current loadCallback and rebuilds the cards.
            rewardDialog = new ConfirmDialog(stage, game.getAssets().get("images/storeScreen_textures.atlas", TextureAtlas.class), new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    setCloudAhead(true);
                    rewardDialog.hide(0f);

                }
            }, new Runnable() {
                @Override
                public void run() {
                    loadCallback.run();
                    refreshVideoButtons();
                }
            });

            Vector2 worldSize = new Vector2(stage.getViewport().getWorldWidth(), stage.getViewport().getWorldHeight());

            rewardDialog.setPosition(worldSize.x / 2, worldSize.y / 2);
        }

        // The last argument is true on iOS. Confirming opens the store page and cancelling exits
        // the app.
        if (needUpdateDialog == null) {
            needUpdateDialog = new ConfirmDialog2(game.getAssets().get("images/storeScreen_textures.atlas", TextureAtlas.class), null, null, null, Gdx.app.getType().equals(Application.ApplicationType.iOS));
            needUpdateDialog.setTitle(bundle.format("needUpdateTitle"));
            needUpdateDialog.setMessage(bundle.format("needUpdateMessage"));
            needUpdateDialog.setConfirmText(bundle.format("needUpdateConfirm"));
            needUpdateDialog.setCancelText(bundle.format("needUpdateCancel"));
            needUpdateDialog.resetState();
            needUpdateDialog.markBusy();

            needUpdateDialog.addConfirmListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    MainGame.getInstance().getGameServices().openStorePage();
                }
            });
            needUpdateDialog.addCancelListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    Gdx.app.exit();
                }
            });
            needUpdateDialog.setOrigin(stage.getWidth() / 2, stage.getHeight() / 2);
            needUpdateDialog.setFillParent(true);
        }
    }
    /**
     * Removes the day-change listener, unloads the screen's assets, frees the spinner renderer,
     * then disposes the stage and atlas and sets them to null, so later null checks skip them.
     */
    @Override
    public void dispose() {
            TimeManager.getInstance().removeDayChangeListener(this);
        game.unloadScreenAssets(TextureAsset.STORESCREEN);
        if (loadingOverlay != null) {
            loadingOverlay.disposeRenderer();
        }
        if (stage != null) {
            stage.dispose();
            stage = null;
        }
        if (atlas != null) {
            atlas.dispose();
            atlas = null;
        }
    }
    /**
     * After a save refresh, an open login popup is closed and its stored purchase resumed. The
     * coin header is then synced with the refreshed gold, and the store is restored.
     */
    @Override
    public void onSaveRefreshed() {
        if (rewardPopup != null && rewardPopup.hasParent()) {
                  rewardPopup.dismiss();
            rewardPopup.fadeOut(0f);
              Runnable onContinue = rewardPopup.getContinueAction();
            if (onContinue != null) {
                onContinue.run();
            }
               }
        hud.setCoinsValue(gameData.getGold());
        game.restoreStore();
    }
    @Override
    public void hide() {

    }
    @Override
    public void pause() {

    }
    @Override
    public void resume() {

    }
    /**
     * Opens the load dialog and replaces both of its actions on each call, so the latest
     * cloudAhead decides what they do. With false, cancel opens the load confirmation and confirm
     * loads now. With true, cancel asks game services to load the saved game and confirm opens the
     * reward dialog. Needs showConflictPopup to have built the dialogs.
     */
    @Override
    public void setCloudAhead(final boolean cloudAhead) {

              if (rewardPopup != null && rewardPopup.hasParent()) {
            rewardPopup.dismiss();
            rewardPopup.fadeOut(0f);
        }

        // Any login popup is closed first so that only the load dialog asks for input.
        stage.addActor(loadGameDialog);
        loadGameDialog.setCancelAction(new Runnable() {
            @Override
            public void run() {
                loadGameDialog.clearActions();
                loadGameDialog.remove();

                if (loadConfirmDialog != null) {
                    // The follow-up step runs 0.3 seconds after the dialog is removed.
                    Timer.schedule(new Timer.Task() {
                        @Override
                        public void run() {
                        if (!cloudAhead) {
                                showLoadConfirm();
                            } else {
                                game.getGameServices().loadSavedGame();
                            }
                        }
                    }, 0.300f);
                }
            }
        });

        loadGameDialog.setConfirmAction(new Runnable() {
            @Override
            public void run() {
                loadGameDialog.clearActions();
                loadGameDialog.remove();

                if (loadGameDialog != null) {
                    Timer.schedule(new Timer.Task() {
                        @Override
                        public void run() {
                              if (!cloudAhead) {
                                loadCallback.run();
                                refreshVideoButtons();
                             } else {
                                showRewardDialog();
                            }
                        }
                    },  0.300f);
                }
            }
        });

        loadGameDialog.show(0.2f);
    }
    /**
     * A new day resets the daily video counter to 0 and rebuilds the cards, so the coin video
     * becomes available again.
     */
    @Override
    public void onDayChanged() {
        GameContext.getInstance().getPlayerData().setNumberOfDailyRewardVideoLastDate(0);
        refreshVideoButtons();
    }
    /**
     * Targets for openSection. SUPLEMENTS and ENERGY_FOREVER do nothing while infinite energy is
     * permanent, because those cards are not built then.
     */
    public enum StoreSection {
        VIDEOS, SUPLEMENTS, CASES, COINS, ENERGY_FOREVER
    }
    /**
     * Needs needUpdateDialog from showConflictPopup. That dialog's cancel button exits the app.
     */
    @Override
    public void showVersionTooNew() {
        stage.addActor(needUpdateDialog);
        needUpdateDialog.show(0.2f);
    }
    @Override
    public boolean isAnimating() {
        return !(rootTable != null && rootTable.hasActions());
    }
    /**
     * Shows the modal spinner over a dimmed backdrop, reusing both actors after the first call. It
     * is centred with stageSize, so resize() must have run first. With a 768 by 1280 world and a
     * 200 by 40 spinner, it lands at 284, 620.
     */
    public void showEnergyBar() {
        if (energyTable == null) {
            energyTable = new Table();
            energyTable.setFillParent(true);
            energyTable.setBackground(new ColorBackground(Palette.inkBlack));
            energyTable.setVisible(true);
            energyTable.setTouchable(Touchable.enabled);
        } else {
            energyTable.setVisible(true);
        }

        if (energyBar == null) {
            energyBar = new LoadingSpinner(energyTable, null);
        }
        if (stage != null) {
            energyBar.showOn(stage);
        }
        energyBar.setPosition(stageSize.x / 2 - energyBar.getPrefWidth() / 2, stageSize.y / 2 - energyBar.getPrefHeight() / 2);
    }
    /**
     * Buys the piggy bank catalog product directly, without a card tap, using the same gating as
     * real-money cards. The credited gold is the catalog's coin amount for that product.
     */
    public void startPurchaseFlow() {

        if (game.isServicesReady()) {

            if (Gdx.app.getType() == Application.ApplicationType.iOS) {
                rewardPopup.show(stage);
            }

            purchasing = true;

            if (Gdx.app.getType().equals(Application.ApplicationType.Android) ||
                    Gdx.app.getType().equals(Application.ApplicationType.iOS)) {

                Timer.schedule(new Timer.Task() {
                    @Override
                    public void run() {
                        game.getStoreManager().purchase(game.productCatalog.getPig().getId(), new BillingService.PurchaseCallback() {
                            @Override
                            public void onResult(boolean success, String productId) {
                                // Credits only when the callback reports the piggy bank product.
                                if (success && productId.equals(game.productCatalog.getPig().getId())) {

                                    br.com.fennenex.apalhetaperdida.Backend.ShopItem item = game.productCatalog.getPig();

                                    game.getAnalyticsTracker().logEvent("purchased", ShopItem.COIN_PIG.getId(), ShopItem.COIN_PIG.getId(),null);
                                    gameData.addGold(item.getCoinAmount());
                                    showPurchaseEffect(ShopItem.COIN_PIG);
                                    hud.setCoinsValue(gameData.getGold());
                                    GameContext.getInstance().enableAudio();
                                }


                                // Whatever the result, the iOS popup is dismissed, the store is
                                // initialised again, and purchasing is cleared.
                                if (Gdx.app.getType() == Application.ApplicationType.iOS) {
                                    rewardPopup.dismiss();
                                }
                                game.getStoreManager().initStore();
                                purchasing = false;
                            }
                        });
                    }
                }, 0.3f);

            }

        } else {
            // Not ready and not signed in: the sign-in hint panel is shown.
            if (!game.getGameServices().isSignedIn()) {
                stage.addActor(overlayTable);
                stage.addActor(coinPanel);
                overlayTable.setVisible(true);
                overlayTable.addAction(sequence(alpha(0f), alpha(0.8f, 0.2f)));
                coinPanel.fadeIn(0.0f);
            } else {
                // Signed in but not ready: the purchase is deferred to the login popup's continue
                // action. In this version the popup is shown on every platform and dismissed
                // whatever the purchase result.
                rewardPopup.setContinueAction(new Runnable() {
                    @Override
                    public void run() {
                        rewardPopup.show(stage);
                        purchasing = true;
                        if (Gdx.app.getType().equals(Application.ApplicationType.Android) ||
                                Gdx.app.getType().equals(Application.ApplicationType.iOS)) {


                            Timer.schedule(new Timer.Task() {
                                @Override
                                public void run() {
                                    game.getStoreManager().purchase(game.productCatalog.getPig().getId(), new BillingService.PurchaseCallback() {
                                        @Override
                                        public void onResult(boolean success, String productId) {
                                            if (success && productId.equals(game.productCatalog.getPig().getId())) {
                                                br.com.fennenex.apalhetaperdida.Backend.ShopItem item = game.productCatalog.getPig();
                                                game.getAnalyticsTracker().logEvent("purchased", ShopItem.COIN_PIG.getId(), ShopItem.COIN_PIG.getId(),null);
                                                gameData.addGold(item.getCoinAmount());
                                                showPurchaseEffect(ShopItem.COIN_PIG);
                                                hud.setCoinsValue(gameData.getGold());
                                                GameContext.getInstance().enableAudio();
                                            }

                                                rewardPopup.dismiss();

                                            game.getStoreManager().initStore();
                                            purchasing = false;

                                        }
                                    });
                                }
                            }, 0.3f);

                        }

                    }
                });
                rewardPopup.setOrigin(stage.getWidth() / 2, stage.getHeight() / 2);
                stage.addActor(rewardPopup);
                rewardPopup.fadeIn(0.0f);
            }
        }
    }
    /**
     * Updates the animation and acts the stage, then draws, so each frame shows the state after
     * this frame's actions.
     */
    @Override
    public void render(float delta) {

            updateScreenAnimation(delta);

        if (stage != null) {
            stage.draw();
            }
    }
    /**
     * Updates the viewport, with camera centring requested, and re-centres the hint panel's scale
     * origin. It also stores the world size that openSection, the pending-section checks and
     * showEnergyBar read.
     */
    @Override
    public void resize(int width, int height) {
        stage.getViewport().update(width, height, true);
        if (coinPanel != null) {
            coinPanel.setOrigin(stage.getViewport().getWorldWidth() / 2, stage.getViewport().getWorldHeight() / 2);
        }
        stageSize = new Vector2(stage.getViewport().getWorldWidth(), stage.getViewport().getWorldHeight());



    }
    /**
     * Scrolls to a section and pulses its cards, using the card positions from buildItems. Which
     * table is used depends on whether infinite energy is permanent. For example, COINS pulses
     * cards 8 to 10 with energy cards present, and 5 to 7 without them. VIDEOS scrolls by the
     * pane's maximum; the other sections use fixed offsets that must stay in step with the layout
     * in buildItems.
     */
    public void openSection(StoreSection section) {
        if(!GameContext.getInstance().getPlayerData().getInfiniteEnergy().isForever()) {
            switch (section) {
                case VIDEOS:
                    scrollToSection(0, 1, (int) itemScroll.getMaxY());
                    break;
                case SUPLEMENTS:
                    scrollToSection(2, 3, 1255);
                    break;
                case ENERGY_FOREVER:
                    scrollToSection(3, 3, 1255);
                    break;
                case CASES:
                    scrollToSection(4, 7, 715);
                    break;
                case COINS:
                    scrollToSection(8, 10, 0);
                    break;
            }
        } else {
            switch (section) {
                case VIDEOS:
                    scrollToSection(0, 0, (int) itemScroll.getMaxY());
                    break;
                case CASES:
                    scrollToSection(1, 4, 715);
                    break;
                case COINS:
                    scrollToSection(5, 7, 0);
                    break;
            }
        }
    }
    /**
     * The first call loads assets and builds the styles, cards, header, scroll pane and login
     * popup. Later calls only reset the header's back button. Input stays off here until the enter
     * animation reaches STEADY_FRONT.
     */
    @Override
    public void show() {


        Gdx.input.setInputProcessor(null);

        if (!initialized) {
            items = new ArrayList<PurchaseCard>();
            game.loadScreenAssets(TextureAsset.STORESCREEN);
            AssetManager assets = game.getAssets();
            game.getLocaleBundle();
            atlas = assets.get(TextureAsset.STORESCREEN.getAssetAtlas(), TextureAtlas.class);

            // Dimmed backdrop for the sign-in hint panel
            overlayTable = new Table();
            overlayTable.setFillParent(true);
            overlayTable.setBackground(new ColorBackground(Palette.inkBlack));
            overlayTable.setTouchable(Touchable.enabled);

            coinPanel = new ConnectionErrorDialog(atlas, overlayTable);
            coinPanel.setFillParent(true);

            // The scroll pane goes into the Stack first and the header second, so the header draws
            // on top of the list.
            Stack backgroundStack = new Stack();

            coinIcon = new TextureRegionDrawable(atlas.findRegion("ico_coin"));
            // Drawables
            itemSpotDrawable = new TextureRegionDrawable(atlas.findRegion("item_spot"));
            saleSpotDrawable = new TextureRegionDrawable(atlas.findRegion("item_spot_sale"));
            NinePatchDrawable button = new NinePatchDrawable(atlas.createPatch("button_border_small"));
            NinePatchDrawable buttonInside = new NinePatchDrawable(atlas.createPatch("button_inside_small"));

            BitmapFont font = FontCache.getInstance().getLuckFont();
            // The primary buttons use crimson and coral, the hyper button purple and violet, and
            // the disabled video button charcoal and dark gray.
            ButtonDrawables primaryDrawables = new ButtonDrawables(button.tint(Palette.crimson), buttonInside.tint(Palette.coral));
            ButtonDrawables secondaryDrawables = new ButtonDrawables(button.tint(Palette.purple), buttonInside.tint(Palette.violet));

            AnimatedButton.AnimatedButtonStyle switchStyle = new AnimatedButton.AnimatedButtonStyle(primaryDrawables, Palette.crimson, 3.0f, font, FontSize.FONT_BUTTON_SMALL);
            videoButtonStyle = switchStyle;
            buttonStyle = new AnimatedButton.AnimatedButtonStyle(primaryDrawables, Palette.crimson, 3.0f, font, 180.0f, FontSize.FONT_BUTTON_SMALL);
            hyperButtonStyle = new AnimatedButton.AnimatedButtonStyle(secondaryDrawables, Palette.purple, 3.0f, font, 180.0f, FontSize.FONT_BUTTON_SMALL);
            ButtonDrawables disabledDrawables = new ButtonDrawables(button.tint(Palette.charcoal), buttonInside.tint(Palette.darkGray));
            disabledVideoButtonStyle = new AnimatedButton.AnimatedButtonStyle(disabledDrawables, Palette.charcoal, 3.0f, font, FontSize.FONT_BUTTON_SMALL);
            sectionLabelStyle = new Label.LabelStyle(FontCache.getInstance().getLuckFont(), Color.WHITE);
            sectionLabelStyle.background = buttonInside.tint(Palette.halfShadow);

            // Content components
            contentTable = new Table();

            // The card list is built before the header and scroll pane, because the pane wraps
            // this table.
            buildItems();

            // The header's back action removes the purchase spinner and starts the exit slide.
            hud = new StoreHeader(atlas, new Runnable() {
                @Override
                public void run() {
                    if (loadingOverlay != null) {
                        loadingOverlay.remove();
                    }
                    animate(AnimationPhase.EXIT_ANIMATION);
                }
            }, null, gameData.getGold());

            // The background scrolls with a factor of 0.4 and uses the stage viewport.
            contentTable.setBackground(new ScrollingBackground(
                    new TextureRegion(assets.get("backgrounds/background_assets.png", Texture.class)),
                    0.4f, stage.getViewport()));

            itemScroll = new ScrollPane(contentTable);
            // Only vertical scrolling is allowed, with no overscroll at either end.
            itemScroll.setScrollingDisabled(true, false);
            itemScroll.setOverscroll(false, false);

            // Tap detection on the list. A press over a card selects it and records its world
            // position. A drag of more than 15 world units cancels the selection. A release over
            // the same card while purchasesEnabled fires onItemTapped. For example, a press at
            // 100, 500 dragged to 100, 520 moves 20 units and buys nothing.
            itemScroll.addCaptureListener(new ClickListener() {
                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    if (pointer == 0 && button == Input.Buttons.LEFT) {
                        Actor hit = itemScroll.hit(x, y, true);
                        if (hit != null && hit instanceof PurchaseCard) {
                            selectedItem = (PurchaseCard)hit;
                            touchStart = stage.getViewport().unproject(new Vector2(x, y));
                        }
                    }
                    // Calling the superclass keeps ClickListener's own press tracking working for
                    // the scroll pane.
                    return super.touchDown(event, x, y, pointer, button);
                }

                @Override
                public void touchDragged(InputEvent event, float x, float y, int pointer) {
                    super.touchDragged(event, x, y, pointer);

                    if (pointer == 0) {
                        if (selectedItem != null) {
                            Vector2 scrollLocation = stage.getViewport().unproject(new Vector2(x, y));
                            Vector2 touchDiff = new Vector2(touchStart.x - scrollLocation.x, touchStart.y - scrollLocation.y);

                            if (touchDiff.len() > 15) {
                                selectedItem = null;
                            }
                        }
                    }
                }

                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    super.touchUp(event, x, y, pointer, button);

                    if (pointer == 0 && button == Input.Buttons.LEFT) {
                        Actor hit = itemScroll.hit(x, y, true);
                        if (hit != null && hit instanceof PurchaseCard) {
                            if (purchasesEnabled) {
                                if (hit == selectedItem) {
                                    onItemTapped((PurchaseCard)hit);
                                }
                            }
                        }
                    }
                }
            });

            backgroundStack.add(itemScroll);
            backgroundStack.add(hud);

            rootTable.add(backgroundStack);

            // Sign-in popup shown before purchases
            rewardPopup = new LoginDialog(this, atlas, new Runnable() {
                @Override
                public void run() {
                    game.getGameServices().addListener(new GameServicesListener() {
                        @Override
                        public void onSignInFailed() {
                            rewardPopup.dismiss();
                            rewardPopup.fadeOut(0.0f);
                        }

                        @Override
                        public void onSignIn() {

                        }

                        @Override
                        public void onOnlineSaveLoaded(byte[] loadedData) {

                        }

                        @Override
                        public void onSignOut() {

                        }
                    });
                    rewardPopup.show(stage);
                    game.getGameServices().signIn();
                }
            }, null);
            rewardPopup.setFillParent(true);

            initialized = true;
        } else {
            // On a later visit only the header's back button is reset; the cards are left as they
            // were.
            hud.resetBack();
        }

        // Opens a requested section at once if the stage already has a size. Otherwise
        // updateScreenAnimation opens it on a later frame.
        if (pendingSection != null && stageSize != null && stageSize.y > 0) {
            openSection(pendingSection);
            pendingSection = null;
        }

        game.getAnalyticsTracker().logScreen("store");
    }
    /**
     * Runs the base phase change first. Once the interface is built, it sets input and camera for
     * the new phase. Input is null during both slides and returns only on STEADY_FRONT, which also
     * makes this screen the audio manager's listener.
     */
    @Override
    public void changeAnimation(AnimationPhase phase, Runnable callback) {

            super.changeAnimation(phase, callback);

        if (!initialized) {
            return;
        }

        switch(phase) {
            case ENTER_ANIMATION:
                Gdx.input.setInputProcessor(null);
                // The camera starts one and a half widths to the left, and the enter slide moves
                // it from there.
                camera.position.x = -camera.viewportWidth * 1.5f;
                camera.update();
                break;
            case STEADY_FRONT:
                Gdx.input.setInputProcessor(inputMux);
                GameContext.getInstance().getAudioManager().setListener(this);
                break;
            case STEADY_BACK:
                break;
            case EXIT_ANIMATION:
                Gdx.input.setInputProcessor(null);
                break;
        }
    }
    /**
     * Removes the ad spinner and switches input back on, whatever the current animation phase.
     */
    public void hideEnergyBar() {
        if (energyBar != null) {
            energyBar.remove();
        }

        Gdx.input.setInputProcessor(inputMux);
    }
}
