/*
 * Options popup built on PopupBase: it lays out rows for game-service login or logout, language,
 * music, purchase restore on iOS, a left-handed switch and a terms row, and it updates the login
 * row from sign-in events as a registered game-services listener. It also acts as the
 * save-conflict popup: showConflictPopup builds the load-game, load-confirmation, save and update
 * dialogs once, and setCloudAhead later shows the load-game dialog with handlers that carry the
 * cloudAhead flag into 0.3 second delayed follow-ups. onClose disables the four menu buttons and
 * enableClose re-enables them, so each dialog path disables them on show and re-enables them on
 * dismissal. toggleCloseButton routes the back action to whichever overlay is on top.
 */
package dialogs;

import br.com.fennenex.apalhetaperdida.Backend.FontCache;
import br.com.fennenex.apalhetaperdida.Backend.GameContext;
import br.com.fennenex.apalhetaperdida.Backend.LoadingSpinner;
import br.com.fennenex.apalhetaperdida.Backend.MusicPlayer;
import br.com.fennenex.apalhetaperdida.Backend.Palette;
import br.com.fennenex.apalhetaperdida.Backend.SaveManager;
import br.com.fennenex.apalhetaperdida.Backend.SoundEffect;
import br.com.fennenex.apalhetaperdida.Backend.SoundManager;
import br.com.fennenex.apalhetaperdida.Enums.FontSize;
import br.com.fennenex.apalhetaperdida.MainGame;
import br.com.fennenex.apalhetaperdida.StartScreen;
import purchase.BillingService;
import services.GameServicesListener;
import app.button.AnimatedButton;
import app.button.ImageSwapButton;
import app.button.LeftHandedToggle;
import app.button.MenuButton;
import app.button.ToggleButton;
import app.drawable.ButtonDrawables;
import app.drawable.ColorBackground;
import app.drawable.ToggleSwitchDrawable;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.utils.Timer;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.alpha;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

public class OptionsScreen extends PopupBase implements GameServicesListener, SaveManager.ConflictPopup {

    /**
     * Created on the first showSpinner call and reused afterwards; hideSpinner only detaches it
     * from the stage.
     */
    private LoadingSpinner spinner;

    private ConfirmDialog2 needUpdateDialog;
    /**
     * Package-private so the load-game handlers can remove it; stays null until showConflictPopup
     * builds it.
     */
    ConfirmDialog2 loadGameDialog;
    /**
     * Null until showConflictPopup builds it; LoadGameYesHandler only schedules its follow-up when
     * this is non-null.
     */
    ConfirmDialog2 loadConfirmDialog;
    private ConfirmDialog savePanel;
    private LanguageDialog languageDialog;
    private Table loadingTable;
    /**
     * Replaced on every showConflictPopup call; LoadGameNoDelayedAction runs it when cloudAhead is
     * false.
     */
    Runnable loadGameCallback;
    /**
     * Holds the full world width and height, not their halves; callers halve each component when
     * centering.
     */
    private Vector2 screenCenter;
    /**
     * Rebuilt on every offline tap of the login button, so toggleCloseButton only sees the latest
     * instance.
     */
    private ConnectionErrorDialog overlayPanel;
    private SoundEffect buttonSound;
    /**
     * Package-private because the delayed load-game actions reach game services and the screen
     * through it.
     */
    MainGame game;
    private Stage stage;

    private TextureAtlas atlas;
    private I18NBundle bundle;

    private Label titleLabel;
    private ConfirmDialog2 logoutDialog;

    private MenuButton loginButton;
    private MenuButton languageButton;
    private MenuButton restoreButton;
    private TextureRegionDrawable musicOnDrawable;
    private TextureRegionDrawable musicOffDrawable;
    private ToggleButton musicToggle;
    private LeftHandedToggle leftHandedBox;
    private Label termsLabel;
    private Image termsArrow;
    /**
     * Half-transparent full-screen backdrop placed under savePanel; the save panel's own listeners
     * remove it again.
     */
    private Table backgroundTable;

    public OptionsScreen(TextureAtlas atlas, final Stage stage, ChangeListener closeHandler, Runnable onShow, Runnable onClose) {
        super(atlas, closeHandler, false, onShow, onClose);

        // Sound and game instance come from singletons, so the screen must be built after those
        // are initialised.
        buttonSound = SoundManager.getInstance().getButtonSound();
        game = MainGame.getInstance();

        this.stage = stage;
        this.atlas = atlas;

        BitmapFont titleFont = FontCache.getInstance().getLuckFont();
        Color titleColor = Palette.brown;
        Label.LabelStyle titleStyle = new Label.LabelStyle(titleFont, titleColor);
        // Kept in a field because onSignIn and onSignOut relabel the login button from it after
        // construction.
        bundle = game.getLocaleBundle();
        String titleText = bundle.format("options");
        titleLabel = new Label(titleText, titleStyle);
        titleLabel.setFontScale(FontSize.FONT_TITLE.getScale());
        titleLabel.setAlignment(Align.center);

        final BitmapFont font = FontCache.getInstance().getLuckFont();
        Color fontColor = Palette.coral;

        Color backColor = Palette.crimson;

        NinePatch buttonPatchBack = atlas.createPatch("ui_back_button_full");
        NinePatchDrawable buttonDrawableBack = new NinePatchDrawable(buttonPatchBack);
        NinePatch buttonPatch = atlas.createPatch("ui_button_full");
        NinePatchDrawable buttonDrawable = new NinePatchDrawable(buttonPatch);

        // The back patch is tinted crimson and the face coral; both go into one ButtonDrawables
        // shared by the three menu buttons.
        buttonDrawableBack = buttonDrawableBack.tint(backColor);
        buttonDrawable = buttonDrawable.tint(fontColor);
        ButtonDrawables buttonDrawables = new ButtonDrawables(buttonDrawableBack, buttonDrawable);

        AnimatedButton.AnimatedButtonStyle buttonStyle = new AnimatedButton.AnimatedButtonStyle(buttonDrawables, backColor, 6f, font, null, 25f, FontSize.FONT_BUTTON);
        String logoName;
        // Picks the game-service logo by platform; any platform other than Android or iOS gets an
        // empty region name.
        switch (Gdx.app.getType()) {
            case Android:
                logoName = "icon_google-play-games";
                break;
            case iOS:
                logoName = "icon_game-center";
                break;
            default:
                logoName = "";
        }
        TextureAtlas.AtlasRegion loginLogo = atlas.findRegion(logoName);
        Image loginDrawable = new Image(loginLogo);
        String loginText;
        // The initial label reflects sign-in state at construction only; onSignIn and onSignOut
        // relabel it afterwards.
        if (game.getGameServices().isSignedIn())
            loginText = bundle.format("logout");
        else
            loginText = bundle.format("login");

        final Runnable closeAction = new Runnable() {
            @Override
            public void run() {
                onClose();
            }
        };
        // Runs onSignOut directly after signOut so the login row is relabelled without waiting for
        // a listener callback, then re-enables the buttons.
        final Runnable signOutConfirmAction = new Runnable() {
            @Override
            public void run() {
                game.getGameServices().signOut();
                onSignOut();
                enableClose();
            }
        };

        final Runnable signOutCancelAction = new Runnable() {
            @Override
            public void run() {
                enableClose();
            }
        };

        String logoutDescription;
        if (Gdx.app.getType() == Application.ApplicationType.Android)
            logoutDescription = bundle.format("logoutConfirmationDescriptionGameServices", "GOOGLE PLAY GAMES");
        else if(Gdx.app.getType() == Application.ApplicationType.iOS)
            logoutDescription = bundle.format("logoutConfirmationDescriptionGameServices", "GAME CENTER");
        else
            logoutDescription = bundle.format("logoutConfirmationDescriptionGameServices");

        // Built once here and reused on every logged-in tap; the hasParent check below keeps a
        // second tap from adding it to the stage again.
        logoutDialog = new ConfirmDialog2(atlas, closeAction, signOutConfirmAction, signOutCancelAction);
        logoutDialog.setTitle(bundle.format("logoutConfirmationTitle"));
        logoutDialog.setMessage(logoutDescription);
        logoutDialog.setConfirmText(bundle.format("logoutConfirmationPositive"));
        logoutDialog.setCancelText(bundle.format("logoutConfirmationNegative"));
        logoutDialog.resetState();
        logoutDialog.setFillParent(true);

        loginButton = new MenuButton(loginDrawable, loginText, buttonStyle, true, buttonSound);
        loginButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // Without a network the tap only shows the connection error overlay and never
                // contacts game services.
                if (game.getGameServices().isNetworkAvailable()) {

                    // Calls PopupBase's onClose directly, skipping this class's override, so on
                    // this path only language and music are disabled here.
                    OptionsScreen.super.onClose();
                    languageButton.setDisabled(true);
                    musicToggle.setDisabled(true);
                    if (game.getGameServices().isSignedIn()) {
                        if (!logoutDialog.hasParent()) {
                            stage.addActor(logoutDialog);
                            logoutDialog.show(0);
                        }
                    } else {
                        // The spinner stays up until onSignIn or onSignInFailed arrives through
                        // the listener registered at the end of the constructor.
                        showSpinner();
                        game.getGameServices().signIn();
                    }
                } else {
                    // Game services unavailable: show a hint over a dimmed backdrop
                    Table backgroundTable = new Table();
                    backgroundTable.setFillParent(true);
                    backgroundTable.setBackground(new ColorBackground(Palette.inkBlack));
                    backgroundTable.setTouchable(Touchable.enabled);

                    overlayPanel = new ConnectionErrorDialog(OptionsScreen.this.atlas, backgroundTable);
                    overlayPanel.setFillParent(true);
                    // Origin is set to the world center so the overlay's animations pivot around
                    // the middle of the screen.
                    overlayPanel.setOrigin(stage.getViewport().getWorldWidth() / 2, stage.getViewport().getWorldHeight() / 2);
                    stage.addActor(backgroundTable);
                    stage.addActor(overlayPanel);

                    backgroundTable.setVisible(true);
                    // The backdrop starts fully transparent and fades to 0.8 alpha over 0.2
                    // seconds, behind the overlay added after it.
                    backgroundTable.addAction(sequence(alpha(0f), alpha(0.8f, 0.2f)));
                    overlayPanel.fadeIn(0f);
                }
            }
        });

        String languageText = bundle.format("language");
        languageButton = new MenuButton(languageText, buttonStyle, false, buttonSound);
        languageButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // A new dialog is created on every tap and replaces the field, so
                // toggleCloseButton only checks the newest one.
                languageDialog = new LanguageDialog(game, stage);
                languageDialog.show();

                Gdx.app.log("Options", "IDIOMA");
            }
        });

        String restoreText = bundle.format("restore");
        restoreButton = new MenuButton(restoreText, buttonStyle, false, buttonSound);
        restoreButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                OptionsScreen.super.onClose();
                showSpinner();
                // The callback hides the spinner whatever the result; success and message are not
                // used here.
                game.getStoreManager().restorePurchases(new BillingService.PurchaseCallback() {
                    @Override
                    public void onResult(boolean success, String message) {
                        hideSpinner();
                    }
                });

                Gdx.app.log("Options", "RESTORE");
            }
        });

        AtlasRegion musicOn = atlas.findRegion("bt_music_enabled");
        musicOnDrawable = new TextureRegionDrawable(musicOn);
        AtlasRegion musicOff = atlas.findRegion("bt_music_disabled");
        musicOffDrawable = new TextureRegionDrawable(musicOff);
        ImageSwapButton.ImageSwapButtonStyle musicStyle = new ImageSwapButton.ImageSwapButtonStyle(musicOnDrawable, musicOffDrawable, null, null, null, FontSize.FONT_BUTTON_SMALL);
        musicToggle = new ToggleButton(musicStyle, buttonSound);
        musicToggle.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // A checked toggle means muted, so both the player and the stored option receive
                // the inverse of isChecked.
                MusicPlayer.getInstance().setEnabled(!musicToggle.isChecked());
                GameContext.getInstance().setSoundOption(!musicToggle.isChecked());

                Gdx.app.log("Options", "MUSIC");
            }
        });
        // Starts checked when the stored sound option is off, keeping the toggle consistent with
        // the inversion in the listener.
        musicToggle.setChecked(!GameContext.getInstance().isSoundOption());

        Color onColor = fontColor;
        Color offColor = Palette.taupe;
        // The switch uses the same coral as the button faces for its on state and taupe for off.
        ToggleSwitchDrawable leftHandedSwitch = new ToggleSwitchDrawable(atlas, onColor, offColor);

        // The toggle's starting state comes from the saved player data.
        boolean isLeftHanded = GameContext.getInstance().getPlayerData().isLeftHanded();
        AtlasRegion leftHandedBackground = atlas.findRegion("canhoto_box");
        TextureRegionDrawable leftHandedUnchecked = new TextureRegionDrawable(leftHandedBackground);
        leftHandedBox = new LeftHandedToggle(isLeftHanded, leftHandedUnchecked, leftHandedSwitch);

        String termsText = bundle.format("termsOfUse");
        termsLabel = new Label(termsText, titleStyle);
        termsLabel.setFontScale(FontSize.FONT_BUTTON_SMALL.getScale());
        termsLabel.setAlignment(Align.center);

        AtlasRegion rightArrowAtlas = atlas.findRegion("arrow_right");
        Drawable rightArrow = new TextureRegionDrawable(rightArrowAtlas).tint(titleColor);
        termsArrow = new Image(rightArrow);

        // Touchable is set explicitly because a Table defaults to childrenOnly, which would not
        // let the row itself receive the click.
        Table termsOfUseTable = new Table();
        termsOfUseTable.add(termsLabel).padRight(10);
        termsOfUseTable.add(termsArrow).width(30).height(30);
        termsOfUseTable.setTouchable(Touchable.enabled);
        termsOfUseTable.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                game.scheduleNotification();
            }
        });

        board.row();
        // The title cell is fixed at 70% of the base width; every later row gets the same 25 px
        // top padding.
        board.add(titleLabel).center().expandX().width(MainGame.getBaseWidth() * 0.7f);
        board.row();
        board.add(loginButton).center().expandX().padTop(25f);
        board.row();
        board.add(languageButton).center().expandX().padTop(25f);
        board.row();
        board.add(musicToggle).center().expandX().padTop(25f);
        board.row();

        // The restore row is added only on iOS, yet restoreButton exists on every platform so
        // onClose and enableClose can always touch it.
        if (Gdx.app.getType().equals(Application.ApplicationType.iOS)) {
            board.add(restoreButton).center().expandX().padTop(25f);
            board.row();
        }

        board.add(leftHandedBox).center().padTop(25f);
        board.row();
        board.add(termsOfUseTable).center().padTop(25f);

        // On iOS the login row is hidden once signed in; the negative height cancels its top padding
        if (Gdx.app.getType() == Application.ApplicationType.iOS && game.getGameServices().isSignedIn()) {
            loginButton.setVisible(false);
            board.getCell(loginButton).height(-25f);
        }

        // Runs the override, which dereferences all four buttons, so it must stay after they are
        // assigned; the popup starts with them disabled until enableClose.
        onClose();

        // Registers for onSignIn, onSignOut and onSignInFailed, which drive the login row and
        // spinner.
        game.getGameServices().addListener(OptionsScreen.this);
        GameContext.getInstance().getAudioManager().setListener(this);

        backgroundTable = new Table();
        backgroundTable.setFillParent(true);
        backgroundTable.setTouchable(Touchable.enabled);
        // Touchable enabled on a full-screen table means taps outside savePanel hit the backdrop
        // instead of the options behind it.
        backgroundTable.setBackground(createDarkBackground());
    }

    /**
     * Fills a single RGBA8888 pixel with black at 0.5 alpha; the drawable stretches that pixel
     * over whatever area the table covers.
     */
    private TextureRegionDrawable createDarkBackground() {
        Pixmap pixmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);

        pixmap.setColor(new Color(0, 0, 0, 0.5f));

        pixmap.fill();
        Texture texture = new Texture(pixmap);

        return new TextureRegionDrawable(new TextureRegion(texture));
    }

    /**
     * Skipped on iOS while signed in, where the login row is collapsed; otherwise the cell height
     * goes back to the button's preferred height, undoing the -25 collapse.
     */
    private void refreshButtons() {
        if (Gdx.app.getType() != Application.ApplicationType.iOS || !game.getGameServices().isSignedIn()) {
            loginButton.refreshLayout();
            board.getCell(loginButton).height(loginButton.getPrefHeight());
        }

        languageButton.refreshLayout();
        // The language button and music toggle are refreshed on every call, whatever the platform
        // or sign-in state.
        musicToggle.resetScale();
    }

    @Override
    public void enableClose() {
        // Counterpart of onClose: re-enables the same four buttons after PopupBase's own handling.
        super.enableClose();
        loginButton.setDisabled(false);
        languageButton.setDisabled(false);
        musicToggle.setDisabled(false);
        restoreButton.setDisabled(false);
    }

    public void showSpinner() {
        // The backdrop table is built once with an ink-black background and enabled touch so taps
        // do not reach the popup underneath; later calls only make it visible again.
        if (loadingTable == null) {
            loadingTable = new Table();
            loadingTable.setFillParent(true);
            loadingTable.setBackground(new ColorBackground(Palette.inkBlack));
            loadingTable.setVisible(true);
            loadingTable.setTouchable(Touchable.enabled);
        } else {
            loadingTable.setVisible(true);
        }

        if (spinner == null) {
            spinner = new LoadingSpinner(loadingTable, null);
        }
        if(stage != null){
            spinner.showOn(stage);
        }

        // Cached on the first call, so later viewport size changes are not picked up here unless
        // showConflictPopup refreshes the vector.
        if (screenCenter == null) {
            screenCenter = new Vector2(stage.getViewport().getWorldWidth(), stage.getViewport().getWorldHeight());
        }

        // Centers the spinner by its preferred size; with a 720x1280 world and a 100x100 spinner
        // it lands at (310, 590).
        spinner.setPosition(screenCenter.x / 2 - spinner.getPrefWidth() / 2, screenCenter.y / 2 - spinner.getPrefHeight() / 2);
    }


    /**
     * Counts only the four save and update dialogs; the logout, language and connection-error
     * overlays do not make this true.
     */
    public boolean hasVisiblePopup() {
        if (needUpdateDialog != null && needUpdateDialog.hasParent()) {
            return true;
        }

        if (loadGameDialog != null && loadGameDialog.hasParent()) {
            return true;
        }

        if (loadConfirmDialog != null && loadConfirmDialog.hasParent()) {
            return true;
        }

        if (savePanel != null && savePanel.hasParent()) {
            return true;
        }

        return false;
    }

    /**
     * Goes straight to PopupBase's toggleCloseButton, bypassing the dialog checks and overlay
     * precedence of this class's override.
     */
    public void hideBase(){
        super.toggleCloseButton();
    }

    public void hideSpinner() {
        if (spinner != null) {
            spinner.remove();
        }
    }

    /**
     * Requires showConflictPopup to have built loadConfirmDialog; disables the menu buttons until
     * a dialog action calls enableClose.
     */
    public void showLoadConfirm() {
        stage.addActor(loadConfirmDialog);
        onClose();
        loadConfirmDialog.show(0.2f);
    }

    public void showSavePanel() {
        savePanel.setOrigin(Align.center);
        // The backdrop is added before the panel so it is drawn beneath it and takes stray taps.
        stage.addActor(backgroundTable);
        stage.addActor(savePanel);

        onClose();
        savePanel.show(0.2f);
    }

    @Override
    public boolean isPopupShowing() {
        // True whenever the current screen is the StartScreen, independent of which dialogs are
        // attached.
        boolean result = (game.getCurrentScreen2() instanceof StartScreen);
        return result;
    }

    @Override
    public void showConflictPopup(I18NBundle bundle, int progressPct, String dateFormatted, Runnable callback, Runnable noOnlineSaveLoad) {

        final Runnable closeAction = new Runnable() {
            @Override
            public void run() {
                onClose();
            }
        };
        // Updated on every call, but the dialogs below are built only on the first one, so their
        // texts and the runnables they capture stay those of the first call; nothing is shown
        // here.
        loadGameCallback = callback;
        if (loadGameDialog == null) {
            TextureAtlas startAtlas = game.getAssets().get("images/startScreen_textures.atlas", TextureAtlas.class);
            // Created without actions; setCloudAhead installs fresh confirm and cancel handlers
            // each time it shows this dialog.
            loadGameDialog = new ConfirmDialog2(startAtlas, closeAction, null, null);
            loadGameDialog.setTitle(bundle.format("loadGameTitle"));
            // A non-negative percentage shows progress and date, e.g. 40 formats
            // loadGameDescription with 40 and the date; a negative value such as -1 shows the
            // no-online-save text instead.
            if(progressPct >= 0){
                String loadGameDescription = bundle.format("loadGameDescription", progressPct, dateFormatted);
                loadGameDialog.setMessage(loadGameDescription);
            }else{
                String noOnlineSaveDescription = bundle.format("noSaveOnlineDescription");
                loadGameDialog.setMessage(noOnlineSaveDescription);
            }
            loadGameDialog.setConfirmText(bundle.format("yes"));
            loadGameDialog.setCancelText(bundle.format("no"));
            loadGameDialog.resetState();

            loadGameDialog.setOrigin(stage.getWidth()/2f, stage.getHeight()/2f);
            loadGameDialog.setFillParent(true);
        }

        if (loadConfirmDialog == null) {
            Runnable confirmAction = new Runnable() {
                @Override
                public void run() {
                    // Confirm closes the confirmation and runs the optional no-online-save loader
                    // when one was supplied.
                    enableClose();
                    loadConfirmDialog.remove();
                    if (noOnlineSaveLoad != null) {
                        noOnlineSaveLoad.run();
                    }
                }
            };

            Runnable cancelAction = new Runnable() {
                @Override
                public void run() {
                    // Clearing actions before removal stops any running show animation; after 0.3
                    // seconds the load-game dialog reopens with cloudAhead false.
                    loadConfirmDialog.clearActions();
                    loadConfirmDialog.remove();
                    enableClose();
                    if (loadGameDialog != null) {
                        Timer.schedule(new Timer.Task() {
                            @Override
                            public void run() {
                                setCloudAhead(false);
                            }
                        }, 0.3f);
                    }
                }
            };
            TextureAtlas startAtlas = game.getAssets().get("images/startScreen_textures.atlas", TextureAtlas.class);
            loadConfirmDialog = new ConfirmDialog2(startAtlas, closeAction, confirmAction, cancelAction);
            loadConfirmDialog.setTitle(bundle.format("loadConfirmationTitle"));
            loadConfirmDialog.setMessage(bundle.format("loadConfirmationDescription"));
            loadConfirmDialog.setConfirmText(bundle.format("yes"));
            loadConfirmDialog.setCancelText(bundle.format("no"));
            loadConfirmDialog.resetState();

            loadConfirmDialog.setOrigin(stage.getWidth()/2f, stage.getHeight()/2f);
            loadConfirmDialog.setFillParent(true);
        }

        if(savePanel == null){
            TextureAtlas startAtlas = game.getAssets().get("images/startScreen_textures.atlas", TextureAtlas.class);
            // The ChangeListener reopens the load-game dialog with cloudAhead true and hides the
            // panel; the Runnable re-enables the buttons and runs the first call's callback; both
            // remove the backdrop.
            savePanel = new ConfirmDialog(stage, startAtlas, new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    setCloudAhead(true);
                    backgroundTable.remove();
                    savePanel.hide(0f);
                }
            }, new Runnable() {
                @Override
                public void run() {
                    enableClose();
                    callback.run();
                    backgroundTable.remove();
                }
            });
            // Refreshes the cached world size used by showSpinner, and places the panel at the
            // world center.
            screenCenter = new Vector2(stage.getViewport().getWorldWidth(), stage.getViewport().getWorldHeight());
            savePanel.setPosition(screenCenter.x/2, screenCenter.y/2);
        }

        if(needUpdateDialog == null){
            TextureAtlas startAtlas = game.getAssets().get("images/startScreen_textures.atlas", TextureAtlas.class);
            needUpdateDialog = new ConfirmDialog2(startAtlas, closeAction, null, null, Gdx.app.getType().equals(Application.ApplicationType.iOS));
            needUpdateDialog.setTitle(bundle.format("needUpdateTitle"));
            needUpdateDialog.setMessage(bundle.format("needUpdateMessage"));
            needUpdateDialog.setConfirmText(bundle.format("needUpdateConfirm"));
            needUpdateDialog.setCancelText(bundle.format("needUpdateCancel"));
            needUpdateDialog.resetState();
            needUpdateDialog.markBusy();

            // Confirm opens the store page and cancel exits the application; the dialog is built
            // with no actions, so these listeners are its only behaviour.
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

            needUpdateDialog.setOrigin(stage.getWidth()/2f, stage.getHeight()/2f);
            needUpdateDialog.setFillParent(true);
        }
    }

    @Override
    public void onOnlineSaveLoaded(byte[] data) {
    }

    @Override
    public void setCloudAhead(boolean cloudAhead) {
        // Requires showConflictPopup to have built loadGameDialog; each call attaches it and
        // installs handlers that carry this flag.
        stage.addActor(loadGameDialog);
        onClose();
        Runnable yesAction = new LoadGameYesHandler(this, cloudAhead);
        // With cloudAhead false, cancel leads to the load confirmation and confirm runs
        // loadGameCallback; with true, cancel signs out and confirm opens the save panel, each
        // after 0.3 seconds.
        loadGameDialog.setCancelAction(yesAction);

        Runnable noAction = new LoadGameNoHandler(this, cloudAhead);
        loadGameDialog.setConfirmAction(noAction);
        loadGameDialog.show(0.2f);
    }

    @Override
    public void onSignIn() {
        loginButton.setText(bundle.format("logout"));
        refreshButtons();
        enableClose();
        hideSpinner();

        // Same iOS collapse as in the constructor: the hidden login row's cell gets -25 height to
        // cancel its top padding.
        if (Gdx.app.getType() == Application.ApplicationType.iOS) {
            loginButton.setVisible(false);
            board.getCell(loginButton).height(-25f);
        }
    }

    @Override
    public void showVersionTooNew() {
        // Attaching this dialog blocks toggleCloseButton, leaving only the store or exit choices.
        stage.addActor(needUpdateDialog);
        onClose();
        needUpdateDialog.show(0.2f);
    }

    @Override
    public void onSignOut() {
        // Makes the login row visible again; refreshButtons then restores its cell height when not
        // signed in.
        loginButton.setText(bundle.format("login"));
        loginButton.setDisabled(false);
        loginButton.setVisible(true);
        refreshButtons();
        hideSpinner();
    }

    @Override
    public void onSignInFailed() {
        // Leaves the label unchanged, only re-laying out, re-enabling the buttons and removing the
        // spinner.
        refreshButtons();
        enableClose();
        hideSpinner();
    }

    @Override
    public void setOrigin(float originX, float originY) {
        // logoutDialog always exists after construction; the three lazily built save dialogs are
        // updated only once they exist.
        super.setOrigin(originX, originY);
        logoutDialog.setOrigin(originX, originY);

        if(loadGameDialog != null)
            loadGameDialog.setOrigin(originX, originY);
        if(savePanel != null)
            savePanel.setOrigin(originX, originY);
        if(loadConfirmDialog != null)
            loadConfirmDialog.setOrigin(originX, originY);
    }

    @Override
    public void setOriginX(float originX) {
        // Same propagation as setOrigin, applied to the x coordinate only.
        super.setOriginX(originX);
        logoutDialog.setOriginX(originX);

        if(loadGameDialog != null)
            loadGameDialog.setOriginX(originX);
        if(savePanel != null)
            savePanel.setOriginX(originX);
        if(loadConfirmDialog != null)
            loadConfirmDialog.setOriginX(originX);
    }

    @Override
    public void setOriginY(float originY) {
        // Same propagation as setOrigin, applied to the y coordinate only.
        super.setOriginY(originY);
        logoutDialog.setOriginY(originY);

        if(loadGameDialog != null)
            loadGameDialog.setOriginY(originY);
        if(savePanel != null)
            savePanel.setOriginY(originY);
        if(loadConfirmDialog != null)
            loadConfirmDialog.setOriginY(originY);
    }

    @Override
    public void toggleCloseButton(){
        // Ignored while a save/update dialog is on screen; otherwise closes the topmost overlay first
        if(!(needUpdateDialog != null && needUpdateDialog.hasParent())
                && !(loadGameDialog != null && loadGameDialog.hasParent())
                && !(loadConfirmDialog != null && loadConfirmDialog.hasParent())
                && !(savePanel != null && savePanel.hasParent())){
            if(overlayPanel != null && overlayPanel.hasParent()){
                overlayPanel.toggleOkButton();
            }else if(languageDialog != null && languageDialog.isShowing()){
                languageDialog.hide();
            }else{
                // Reached only when neither the connection overlay nor the language dialog is
                // open, so the back action closes the options popup itself.
                super.toggleCloseButton();
            }
        }
    }

    @Override
    protected void onClose(){
        // Besides PopupBase's handling, disables all four menu buttons; enableClose reverses this.
        super.onClose();

        loginButton.setDisabled(true);
        languageButton.setDisabled(true);
        musicToggle.setDisabled(true);
        restoreButton.setDisabled(true);
    }

    @Override
    public void setOrigin(int alignment){
        // Alignment-based variant of setOrigin, propagated to the same dialogs under the same null
        // checks.
        super.setOrigin(alignment);
        logoutDialog.setOrigin(alignment);

        if(loadGameDialog != null)
            loadGameDialog.setOrigin(alignment);
        if(savePanel != null)
            savePanel.setOrigin(alignment);
        if(loadConfirmDialog != null)
            loadConfirmDialog.setOrigin(alignment);
    }

    @Override
    void onDismissed() {

    }
}
