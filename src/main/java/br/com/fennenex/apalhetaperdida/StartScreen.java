/*
 * Builds and runs the title menu on a scene2d stage: a language badge, a start button, two stacked
 * practice buttons (of which updateMenuVisibility shows one), an options button, four fading hill
 * polygons, two spline lines and a background image. The constructor creates the camera, stage,
 * hills and input multiplexer, and the first show() calls buildLayout to create every widget,
 * dialog and listener. The entrance animation is flagged in show() and played on the next
 * resize(). Later moves go through changeAnimation: STEADY_FRONT installs the multiplexer,
 * STEADY_BACK slides the buttons down and fades the hills, and ENTER_ANIMATION reverses that
 * slide. Save callbacks refresh which practice button is visible and restore the store.
 */
package br.com.fennenex.apalhetaperdida;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.*;

import br.com.fennenex.apalhetaperdida.Backend.FontCache;
import br.com.fennenex.apalhetaperdida.Backend.GameContext;
import br.com.fennenex.apalhetaperdida.Backend.MusicPlayer;
import br.com.fennenex.apalhetaperdida.Backend.Palette;
import br.com.fennenex.apalhetaperdida.Backend.ChordManager;
import br.com.fennenex.apalhetaperdida.Backend.SaveManager;
import br.com.fennenex.apalhetaperdida.Backend.SoundCache;
import br.com.fennenex.apalhetaperdida.Backend.SoundManager;
import br.com.fennenex.apalhetaperdida.Enums.AnimationPhase;
import br.com.fennenex.apalhetaperdida.Enums.FontSize;
import br.com.fennenex.apalhetaperdida.Enums.Language;
import br.com.fennenex.apalhetaperdida.Enums.TextureAsset;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.viewport.ExtendViewport;
import com.badlogic.gdx.utils.viewport.Viewport;

import app.button.AnimatedButton;
import app.button.MenuButton;
import app.drawable.BackgroundDrawable;
import app.drawable.ButtonDrawables;
import app.drawable.MenuButtonStyle;
import app.hud.FadingPolygon;
import app.hud.SplineSpriteEffect;

import dialogs.BalloonDialog;
import dialogs.GodModeMenu;
import dialogs.MuteAlertDialog;
import dialogs.OptionsScreen;
import dialogs.QuitPopup;

/**
 * Registers itself with the audio manager in the constructor, so onSaveLoaded and onSaveRefreshed
 * can arrive at any time after construction.
 */
public class StartScreen extends BaseScreen implements SaveManager.SaveListener {

    /**
     * Overshooting ease used when the buttons rise back into place during the entrance animation.
     */
    private static final Interpolation SWING_OUT = Interpolation.swingOut;

    /**
     * One font shared by all four button styles built in buildLayout.
     */
    private BitmapFont font;

    /**
     * Palette colors assigned in the constructor and used to tint the button nine-patches; each
     * style pairs a darker backing tint with a fill tint.
     */
    private Color primaryColor;
    private Color secondaryColor;
    private Color shadowColor;
    private Color accentColor;
    private Color highlightColor;

    private OrthographicCamera camera;
    private Viewport viewport;

    /**
     * Widgets stay null until buildLayout runs, which is why resize, resume and toggleOptions
     * check for null before using them.
     */
    private MenuButton startButton;
    private MenuButton practiceButton;
    /**
     * Shares one Stack cell with practiceButton, and updateMenuVisibility makes exactly one of the
     * two visible.
     */
    private MenuButton lockedPracticeButton;
    private Image languageIcon;
    private MenuButton optionsButton;

    /**
     * Four polygons drawn behind the buttons; they fade in on entrance and fade out and hide in
     * STEADY_BACK.
     */
    private FadingPolygon[] hills;

    /**
     * Fetched from the asset manager in buildLayout and disposed in dispose.
     */
    private TextureAtlas atlas = null;

    // Animation controller state variables
    private boolean initialized = false;
    /**
     * Set on the first show() and consumed by the next resize(), so the entrance animation starts
     * once the viewport has its world size.
     */
    private boolean needsEntranceAnimation;
    // Style of the start button
    private MenuButtonStyle menuStyle;

    // Taps counted on the language icon
    private int logoTaps = 0;

    // Options menu
    private OptionsScreen optionsPanel;
    /**
     * Must be assigned before openOptions builds the panel, because the OptionsScreen constructor
     * receives these listener references.
     */
    private ChangeListener onOptionsClosed;
    private Runnable onOptionsOpened;
    /**
     * True after STEADY_BACK has moved the buttons down by 620 and the badge up by 800.
     * ENTER_ANIMATION only moves them back while it is true, so the two offsets cancel instead of
     * stacking.
     */
    private boolean buttonsLowered = false;
    // Exit dialog
    private Runnable exitToMenu;
    private QuitPopup exitDialog;

    /**
     * Replaced with a new instance each time the locked practice button is tapped; it stays null
     * until the first tap.
     */
    private BalloonDialog practiceLockedDialog;

    /**
     * Decorative lines placed in resize relative to the world size.
     */
    private SplineSpriteEffect leftLine;
    private SplineSpriteEffect rightLine;

    /**
     * Fills the stage and holds every menu widget; isAnimating reads its pending actions.
     */
    private Table buttonTable;

    /**
     * Created at the end of buildLayout; openPauseMenu adds it to the stage once.
     */
    private MuteAlertDialog pauseMenu;
    private ChangeListener pauseListener;

    // Main game
    private MainGame game;

    /**
     * Installed only when the STEADY_FRONT phase is reached; the other phases clear it so taps are
     * ignored while things move.
     */
    private InputMultiplexer inputMux;

    /**
     * Creates the screen with its camera, stage and input handling
     */
    public StartScreen() {
        // Tells the base screen which texture set this screen belongs to.
        super.setMode(TextureAsset.STARTSCREEN);

        game = MainGame.getInstance();

        // Get reference to game font
        font = FontCache.getInstance().getLuckFont();

        // Set reference to game colors
        primaryColor = Palette.peach;
        secondaryColor = Palette.coral;
        shadowColor = Palette.ochre;
        accentColor = Palette.crimson;
        highlightColor = Palette.goldenYellow;

        // Initializes camera and viewport
        camera = new OrthographicCamera();
        // ExtendViewport keeps at least 768x1280 world units visible and extends one axis to fit
        // the window's aspect ratio, so there are no black bars.
        viewport = new ExtendViewport(768, 1280, camera);

        // Start soundcache singleton
        SoundCache.getInstance();

        // Initializes stage with camera viewport
        stage = new Stage();
        stage.setViewport(viewport);

        // Each array is a flat list of x,y vertex pairs: 10, 10, 12 and 8 floats give 5, 5, 6 and
        // 4 vertices.
        Array<float[]> polygonsCoord = new Array<>();
        hills = new FadingPolygon[4];
        polygonsCoord.add(new float[]{
                0, 1280, 0, 1088, 345.59998f, 0, 844.80005f, 0, 0, 1408
        });
        polygonsCoord.add(new float[]{
                0, 1280, 0, 1241.6001f, 806.39996f, 0, 1689.6001f, 0, 0, 1433.6f
        });
        polygonsCoord.add(new float[]{
                0, 1280, 0, 1152, 576, 0, 768, 0, 1305.6001f, 0, 0, 1382.4f
        });
        polygonsCoord.add(new float[]{
                0, 1420.8f, 0, 1408, 1766.3999f, 0, 2150.4f, 0
        });

        // polygonsCoord holds four arrays, which matches the length of hills.
        for (int i = 0; i < polygonsCoord.size; i++) {
            hills[i] = new FadingPolygon(polygonsCoord.get(i));
        }

        // Adds input processes to a multiplexer
        inputMux = new InputMultiplexer(
                new InputAdapter() {
                    @Override
                    public boolean touchDown(int x, int y, int pointer, int button) {
                        // Consumes any touch from a second finger or a non-left button; for
                        // example, a second finger (pointer 1) returns true, so the stage only
                        // ever sees the primary touch.
                        return pointer != 0 || button != 0;
                    }

                    @Override
                    public boolean touchDragged(int screenX, int screenY, int pointer) {
                        // Drags have no button, so only the pointer index is filtered.
                        return pointer != 0;
                    }

                    @Override
                    public boolean touchUp(int x, int y, int pointer, int button) {
                        return pointer != 0 || button != 0;
                    }

                    // Verify if back key has been pressed
                    @Override
                    public boolean keyUp(int keycode) {
                        // Back is handled in priority order: an open options panel or popup first,
                        // then a showing locked-practice dialog, and only then the exit dialog.
                        if (keycode == Input.Keys.BACK) {
                            if (optionsPanel.hasParent() || optionsPanel.hasVisiblePopup()) {
                                // Close options dialog
                                optionsPanel.toggleCloseButton();
                            } else {
                                if (practiceLockedDialog != null && practiceLockedDialog.isShowing()) {
                                    practiceLockedDialog.toggleButton();
                                } else {
                                    // The hasParent check stops repeated Back presses from adding
                                    // the exit dialog to the stage twice.
                                    if (!exitDialog.hasParent()) {
                                        // Show exit dialog popup
                                        stage.addActor(exitDialog);
                                        exitDialog.setFillParent(true);
                                        exitDialog.show(0);
                                    }
                                }
                            }
                            // Back is always consumed; any other key returns false and passes on
                            // to the stage.
                            return true;
                        }
                        return false;
                    }
                },
                stage);

        // Add this instance as listener for save refreshes
        GameContext.getInstance().getAudioManager().addSaveListener(this);
    }

    /**
     * Chooses which practice button shows. With practice unlocked in player data, or with all
     * levels enabled, the real button shows; otherwise the grey locked one shows. The chord
     * library is loaded only when all levels are enabled.
     */
    private void updateMenuVisibility() {
        // The unlock state is refreshed before the player data flag is read, so the branch below
        // sees the current value.
        ChordManager.getInstance().updateUnlockState();
        if (GameContext.getInstance().getPlayerData().isPracticeUnlocked()) {
            ChordManager.getInstance().disablePractice();
            practiceButton.setVisible(true);
            lockedPracticeButton.setVisible(false);
        } else if (game.isAllLevelsEnabled()) {
            practiceButton.setVisible(true);
            lockedPracticeButton.setVisible(false);
        } else {
            practiceButton.setVisible(false);
            lockedPracticeButton.setVisible(true);
        }

        // This is checked separately from the branches above, so the library also loads when
        // practice was already unlocked.
        if (game.isAllLevelsEnabled()) {
            game.loadChordLibrary();
        }
    }

    /**
     * The first press (while game.initialized is false) shows the dialog and sets that flag on the
     * shared game. Because this file never clears the flag, every later press goes straight to
     * exitToMenu.
     */
    private void openPauseMenu() {
        if (!pauseMenu.hasParent() && !game.initialized) {
            if (pauseMenu == null) {
                pauseMenu = new MuteAlertDialog(atlas, pauseListener, true,
                        exitToMenu, null);
            }
            stage.addActor(pauseMenu);
            pauseMenu.setFillParent(true);
            // The origin is centred on the stage so the dialog's fade and scale work around the
            // middle of the screen.
            pauseMenu.setOrigin(stage.getWidth() / 2f, stage.getHeight() / 2f);
            pauseMenu.fadeIn(0);
            game.initialized = true;
        } else {
            exitToMenu.run();
        }
    }

    /**
     * Builds the options panel only when none exists and does not add it to the stage; the options
     * listener does that. It re-centres the origin on each call.
     */
    private void openOptions() {
        if (optionsPanel == null) {
            optionsPanel = new OptionsScreen(atlas, stage, onOptionsClosed, null, onOptionsOpened);
        }
        optionsPanel.setFillParent(true);
        optionsPanel.setOrigin(stage.getViewport().getWorldWidth() / 2f,
                stage.getViewport().getWorldHeight() / 2f);
    }

    /**
     * After 0.3s the table fades in over 0.3s. At the same moment each widget jumps down 30 units
     * and swings back up, with delays of 0, 0.1 and 0.2s, so the options button settles at 0.8s.
     * STEADY_FRONT, which enables input, runs at 0.6s, once the fade ends.
     */
    private void playEntranceAnimation() {
        buttonTable.addAction(sequence(
                alpha(0),
                delay(0.3f),
                parallel(
                        alpha(1, 0.3f),
                        run(new Runnable() {
                            @Override
                            public void run() {
                                // The first moveBy has no duration, so it applies at once; the
                                // timed one returns by the same 30 units, so the net offset is
                                // zero.
                                languageIcon.addAction(
                                        sequence(moveBy(0, -30),
                                                moveBy(0, 30, 0.3f, SWING_OUT)));
                                startButton.addAction(
                                        sequence(moveBy(0, -30),
                                                delay(0.1f),
                                                moveBy(0, 30, 0.3f, SWING_OUT)));
                                practiceButton.addAction(
                                        sequence(moveBy(0, -30),
                                                delay(0.1f),
                                                moveBy(0, 30, 0.3f, SWING_OUT)));
                                lockedPracticeButton.addAction(
                                        sequence(moveBy(0, -30),
                                                delay(0.1f),
                                                moveBy(0, 30, 0.3f, SWING_OUT)));
                                optionsButton.addAction(
                                        sequence(moveBy(0, -30),
                                                delay(0.2f),
                                                moveBy(0, 30, 0.3f, SWING_OUT)));
                            }
                        })),
                run(new Runnable() {
                    @Override
                    public void run() {
                        animate(AnimationPhase.STEADY_FRONT);
                    }
                })));

        // The hills start at the same time as the table sequence and fade from transparent to the
        // alpha of Palette.softCream over 0.3s.
        for (int i = 0; i < hills.length; i++) {
            hills[i].addAction(
                    sequence(
                            alpha(0),
                            alpha(Palette.softCream.a, 0.3f)));
        }
    }

    /**
     * Update the language icon in badge
     */
    private void updateLanguageIcon() {
        // With no saved language, the device language is used. Portuguese and Spanish have their
        // own badges, and every other value falls to the English badge.
        Language language = GameContext.getInstance().getLanguage();
        if (language == null) {
            language = Language.fromName(MainGame.getInstance().getDeviceLanguage());
        }

        switch (language) {
            case PORTUGUESE:
                languageIcon.setDrawable(new TextureRegionDrawable(atlas.findRegion("id_pt")));
                break;

            case ESPANOL:
                languageIcon.setDrawable(new TextureRegionDrawable(atlas.findRegion("id_esp")));
                break;

            default:
                languageIcon.setDrawable(new TextureRegionDrawable(atlas.findRegion("id_eng")));
                break;
        }
    }

    /**
     * The stage is nulled in dispose, so acting on it is skipped after disposal.
     */
    private void actStage(float deltaTime) {
        if (stage != null) {
            stage.act(deltaTime);
        }
    }

    /**
     * Creates every widget, style, listener and dialog, and must run before any method that uses
     * the buttons. Z-order comes from the toBack calls: from bottom to top it ends as background,
     * rightLine, leftLine, hills[3] down to hills[0], and then buttonTable.
     */
    public void buildLayout() {
        game.loadScreenAssets(TextureAsset.STARTSCREEN);
        // Clears the stage so a rebuild does not leave the previous actors behind.
        stage.clear();

        for (int i = 0; i < hills.length; i++) {
            stage.addActor(hills[i]);
            hills[i].toBack();
        }

        buttonTable = new Table();
        buttonTable.setFillParent(true);
        stage.addActor(buttonTable);
        atlas = game.getAssets().get(
                TextureAsset.STARTSCREEN.getAssetAtlas(), TextureAtlas.class);

        languageIcon = new Image();
        languageIcon.setAlign(Align.center);
        languageIcon.setScaling(Scaling.stretch);
        updateLanguageIcon();

        // Both nine-patches are reused for every style; NinePatchDrawable.tint returns a new
        // tinted drawable, so the styles do not share a tint.
        NinePatchDrawable buttonBg = new NinePatchDrawable(atlas.createPatch("ui_back_button_full"));
        NinePatchDrawable buttonFill = new NinePatchDrawable(atlas.createPatch("ui_button_full"));

        menuStyle = new MenuButtonStyle(
                buttonBg.tint(shadowColor),
                buttonFill.tint(secondaryColor),
                buttonFill.tint(primaryColor)
        );

        ButtonDrawables optionsStyle =
                new ButtonDrawables(
                        buttonBg.tint(highlightColor),
                        buttonFill.tint(accentColor)
                );
        ButtonDrawables practiceStyle =
                new ButtonDrawables(
                        buttonBg.tint(Palette.ochre),
                        buttonFill.tint(Palette.coral)
                );
        ButtonDrawables lockedStyle =
                new ButtonDrawables(
                        buttonBg.tint(Palette.mediumGray),
                        buttonFill.tint(Palette.lightGray)
                );

        AnimatedButton.AnimatedButtonStyle startAnimatedButtonStyle = new AnimatedButton.AnimatedButtonStyle(
                menuStyle,
                shadowColor,
                6f,
                font,
                null,
                25f,
                FontSize.FONT_BUTTON);

        AnimatedButton.AnimatedButtonStyle practiceAnimatedButtonStyle = new AnimatedButton.AnimatedButtonStyle(
                practiceStyle,
                Palette.ochre,
                6f,
                font,
                null,
                25f,
                FontSize.FONT_BUTTON);

        // The second argument matches each style's backing tint in the other three styles; here it
        // is a fully transparent color.
        AnimatedButton.AnimatedButtonStyle lockedAnimatedButtonStyle = new AnimatedButton.AnimatedButtonStyle(
                lockedStyle,
                new Color(0, 0, 0, 0),
                6f,
                font,
                null,
                25f,
                FontSize.FONT_BUTTON);

        AnimatedButton.AnimatedButtonStyle optionsAnimatedButtonStyle = new AnimatedButton.AnimatedButtonStyle(
                optionsStyle,
                highlightColor,
                6f,
                font,
                null,
                25f,
                FontSize.FONT_BUTTON);

        // Keys start, practice and options are read from the bundle; refreshLanguage reads the
        // same keys again.
        I18NBundle locale = game.getLocaleBundle();

        startButton = new MenuButton(
                locale.format("start"),
                startAnimatedButtonStyle,
                false,
                SoundManager.getInstance().getButtonSound());

        practiceButton = new MenuButton(
                locale.format("practice"),
                practiceAnimatedButtonStyle,
                false,
                SoundManager.getInstance().getButtonSound());

        lockedPracticeButton = new MenuButton(
                locale.format("practice"),
                lockedAnimatedButtonStyle,
                false,
                SoundManager.getInstance().getButtonSound());
        lockedPracticeButton.setHighlightColor(Palette.mediumGray);

        optionsButton = new MenuButton(
                locale.format("options"),
                optionsAnimatedButtonStyle,
                true,
                SoundManager.getInstance().getButtonSound());

        // Which path runs depends on whether the network is available. With a network it goes
        // through the pause dialog; without one it plays the exit animation and then opens world
        // select.
        startButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                if (game.isNetworkAvailable()) {
                    openPauseMenu();
                } else {
                    changeAnimation(AnimationPhase.EXIT_ANIMATION, new Runnable() {
                        @Override
                        public void run() {
                            game.showWorldSelect();
                        }
                    });
                }
            }
        });

        practiceButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // At least three learned chords are needed; with two, the tap does nothing.
                if (GameContext.getInstance().getLearnedChordList().getChordList().size() >= 3) {
                    // STEADY_BACK slides the buttons down before the main menu is shown.
                    animate(AnimationPhase.STEADY_BACK);
                    game.showMainMenu(false, false);
                }
            }
        });

        lockedPracticeButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                Gdx.app.log("PRACTICE", "PRACTICE LOCKED");
                // The dialog appears only once an instructor is selected; otherwise the tap is
                // only logged.
                if (GameContext.getInstance().getInstructorSelected() != null) {
                    practiceLockedDialog = new BalloonDialog(
                            atlas, stage,
                            false,
                            MainGame.getInstance().getLocaleBundle().format("trainDisabled"),
                            "OK",
                            new BalloonDialog.CloseListener() {
                                @Override
                                public void onClosed() {
                                    practiceLockedDialog.close();
                                }
                            }
                    );
                    practiceLockedDialog.show();
                }
            }
        });

        // Re-enables and resets the scale of all four buttons, then turns audio back on.
        onOptionsClosed = new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                optionsButton.setDisabled(false);
                optionsButton.resetScale();
                startButton.setDisabled(false);
                startButton.resetScale();
                practiceButton.setDisabled(false);
                practiceButton.resetScale();
                lockedPracticeButton.setDisabled(false);
                lockedPracticeButton.resetScale();
                GameContext.getInstance().enableAudio();
            }
        };

        // Run by the panel once it is open; it disables the options button, while the other three
        // are disabled by the options listener.
        onOptionsOpened = new Runnable() {
            @Override
            public void run() {
                optionsPanel.enableClose();
                optionsButton.setDisabled(true);
            }
        };

        // Builds the panel now, so keyUp and resize have an instance before the first options tap.
        // It must come after the two listeners above are assigned.
        openOptions();

        optionsButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // The hasParent check prevents a second add while the panel is already showing.
                if (optionsPanel == null || !optionsPanel.hasParent()) {
                    openOptions();
                    stage.addActor(optionsPanel);
                    optionsPanel.fadeIn(0);
                    startButton.setDisabled(true);
                    practiceButton.setDisabled(true);
                    lockedPracticeButton.setDisabled(true);
                }
            }
        });

        // The Container is made touchable so taps on the floating badge are caught.
        Container languageContainer = new Container<>(languageIcon);

        languageContainer.setTouchable(Touchable.enabled);
        languageContainer.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                // Counts taps since the last show() or the last time the menu opened. With the
                // feature enabled, the third tap opens the menu and resets the count. With it off,
                // the count keeps growing, so the first tap after the feature is enabled opens the
                // menu at once.
                logoTaps++;
                if (logoTaps >= 3 && game.isFeatureEnabled()) {
                    logoTaps = 0;
                    GodModeMenu godModeMenu = new GodModeMenu(stage, new Runnable() {
                        @Override
                        public void run() {
                            // After god mode changes are made, the practice buttons are
                            // re-evaluated.
                            updateMenuVisibility();
                        }
                    });

                    godModeMenu.show();
                }
            }
        });

        // The Stack lays both practice buttons over each other in one table cell.
        Stack buttonStack = new Stack();
        buttonStack.add(practiceButton);
        buttonStack.add(lockedPracticeButton);

        // Must come after the buttons are created, since updateMenuVisibility dereferences both
        // practice buttons.
        updateMenuVisibility();

        // Rows are badge, start, practice stack and options, with 50 units of top padding between
        // rows.
        buttonTable.add(languageContainer).padBottom(20);
        buttonTable.row().padTop(50);
        buttonTable.add(startButton);
        buttonTable.row().padTop(50);
        buttonTable.add(buttonStack);
        buttonTable.row().padTop(50);
        buttonTable.add(optionsButton);

        // After a 0.3s wait, the badge bobs up 20 units over 3s and back down over 3s forever, a
        // 6s cycle with zero net drift.
        languageIcon.addAction(
                sequence(
                        delay(0.3f),
                        forever(
                                sequence(
                                        moveBy(0, 20, 3, Interpolation.pow2),
                                        moveBy(0, -20, 3, Interpolation.pow2)))));

        leftLine = new SplineSpriteEffect(atlas.createSprite("line"));
        stage.addActor(leftLine);
        leftLine.toBack();
        rightLine = new SplineSpriteEffect(atlas.createSprite("line"));
        stage.addActor(rightLine);
        rightLine.toBack();

        // Added last and sent to the back, so it sits under the lines and the hills.
        Table background = new Table();
        background.setBackground(new BackgroundDrawable(
                new TextureRegion(game.getAssets().get("backgrounds/screen_bg.jpg", Texture.class)),
                null));
        background.setFillParent(true);
        stage.addActor(background);
        background.toBack();

        // Exit dialog
        exitDialog = new QuitPopup(atlas, null, new Runnable() {
            @Override
            public void run() {
                Gdx.app.exit();
            }
        }, null);

        // A rewarded ad is requested on every layout build; nothing runs when it completes.
        game.showRewardedAd(new Runnable() {
            @Override
            public void run() {
            }
        });

        // Shared by openPauseMenu and the pause dialog. It plays the exit animation, whose
        // listener opens world select.
        exitToMenu = new Runnable() {
            @Override
            public void run() {
                changeAnimation(AnimationPhase.EXIT_ANIMATION, new Runnable() {
                    @Override
                    public void run() {
                        game.showWorldSelect();
                    }
                });
            }
        };

        pauseListener = new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                exitToMenu.run();
            }
        };

        // Created here so openPauseMenu always has an instance to call hasParent on.
        pauseMenu = new MuteAlertDialog(atlas, pauseListener, true, exitToMenu, null);
    }

    /**
     * Toggle options button
     */
    public void toggleOptions() {
        // The null check covers calls made before buildLayout has run.
        if (optionsButton != null) {
            optionsButton.toggle();
        }
    }

    /**
     * Refreshes the language of the screen
     * @param toggle
     *          When false, the options button is toggled after the options panel is rebuilt
     */
    public void refreshLanguage(boolean toggle) {
        // Only the labels and the badge are updated here; the widgets themselves are not rebuilt.
        I18NBundle locale = game.getLocaleBundle();
        startButton.setText(locale.format("start"));
        practiceButton.setText(locale.format("practice"));
        lockedPracticeButton.setText(locale.format("practice"));

        optionsButton.setText(locale.format("options"));
        updateLanguageIcon();

        // An open options panel is hidden, dropped and rebuilt by openOptions in the new language.
        // The new panel is not added to the stage here, and toggle false then calls toggleOptions.
        if (optionsPanel != null && optionsPanel.hasParent()) {
            optionsPanel.hideBase();
            optionsPanel = null;
            openOptions();
            if (!toggle) {
                this.toggleOptions();
            }
        }
    }

    @Override
    public void onSaveLoaded() {
        // A loaded save only restores the store; the practice buttons are left as they are.
        game.restoreStore();
    }

    @Override
    public void onSaveRefreshed() {
        // The spinner is hidden only while the options panel is on the stage.
        if (optionsPanel != null && optionsPanel.hasParent()) {
            optionsPanel.hideSpinner();
        }
        updateMenuVisibility();
        game.restoreStore();
    }

    @Override
    public boolean isAnimating() {
        // Returns false while buttonTable still has queued actions and true otherwise, including
        // before buildLayout when the table is null.
        if (buttonTable != null && buttonTable.hasActions()) {
            return false;
        }
        return true;
    }

    @Override
    public void render(float delta) {
        actStage(delta);

        if (stage != null) {
            stage.draw();
        }
    }

    @Override
    public void resize(int width, int height) {
        // Passing true centres the camera on the new world size.
        stage.getViewport().update(width, height, true);

        if (optionsPanel != null) {
            // Dialog origins are re-centred, since their fades work around the stage centre.
            optionsPanel.setOrigin(
                    stage.getViewport().getWorldWidth() / 2f,
                    stage.getViewport().getWorldHeight() / 2f);
        }

        if (exitDialog != null) {
            exitDialog.setOrigin(
                    stage.getViewport().getWorldWidth() / 2f,
                    stage.getViewport().getWorldHeight() / 2f);
        }

        if (startButton != null) {
            startButton.refreshLayout();
        }

        // Positions are fractions of the world size; for example, a 768x1280 world puts leftLine
        // at (53.76, 640) and rightLine at (537.6, 1088).
        if (leftLine != null) {
            leftLine.setPosition(stage.getViewport().getWorldWidth() * 0.07f,
                    stage.getViewport().getWorldHeight() / 2f);
        }

        if (rightLine != null) {
            rightLine.setPosition(stage.getViewport().getWorldWidth() * 0.7f,
                    stage.getViewport().getWorldHeight() * 0.85f);
        }

        if (pauseMenu != null) {
            pauseMenu.setOrigin(stage.getViewport().getWorldWidth() / 2f,
                    stage.getViewport().getWorldHeight() / 2f);
        }

        // The flag is cleared before playing, so later resizes do not replay the entrance.
        if (needsEntranceAnimation) {
            needsEntranceAnimation = false;
            playEntranceAnimation();
        }
    }

    @Override
    public void resume() {
        if (startButton != null) {
            startButton.refreshLayout();
        }
    }

    @Override
    public void show() {
        // Input is cleared first; it comes back only when STEADY_FRONT is reached.
        Gdx.input.setInputProcessor(null);
        logoTaps = 0;
        game.loadScreenAssets(TextureAsset.STARTSCREEN);
        game.loadTexture("backgrounds/screen_bg.jpg");

        // The first show builds everything and leaves the entrance to resize(). Later shows reset
        // the button scales and run ENTER_ANIMATION instead.
        if (!initialized) {
            needsEntranceAnimation = true;
            buildLayout();
            // buildLayout already calls this, so here the unlock state is simply refreshed once
            // more.
            updateMenuVisibility();
            initialized = true;
        } else {
            startButton.resetScale();
            practiceButton.resetScale();
            lockedPracticeButton.resetScale();
            optionsButton.resetScale();
            animate(AnimationPhase.ENTER_ANIMATION);
        }

        game.getAnalyticsTracker().logScreen("start");
        game.getAnalyticsTracker().setUserProperty("gold", String.valueOf(GameContext.getInstance().getGold()));

        // Music plays on every platform except desktop, where the player is disabled.
        if (Gdx.app.getType() != Application.ApplicationType.Desktop) {
            MusicPlayer.getInstance().playMusic(SoundManager.getInstance().getCityMusic());
        } else {
            MusicPlayer.getInstance().setEnabled(false);
        }
    }

    @Override
    public void changeAnimation(AnimationPhase phase, final Runnable listener) {
        // The base class runs first, and the practice visibility is refreshed on every phase
        // change. Phase handling is skipped until the first show() sets initialized.
        super.changeAnimation(phase, listener);
        updateMenuVisibility();

        if (initialized) {
            switch (phase) {
                case ENTER_ANIMATION:
                    Gdx.input.setInputProcessor(null);
                    // Reverses STEADY_BACK after a 0.3s delay: the badge moves down 800, the
                    // buttons move up 620 and the hills fade back in. The options button's
                    // sequence ends by running the listener and entering STEADY_FRONT.
                    if (buttonsLowered) {
                        for (int i = 0; i < hills.length; i++) {
                            hills[i].addAction(
                                    sequence(
                                        delay(0.3f),
                                        alpha(0),
                                        visible(true),
                                        alpha(Palette.softCream.a, 0.3f)));
                        }

                        languageIcon.addAction(sequence(
                                delay(0.3f),
                                moveBy(0, -800, 0.3f)));
                        startButton.addAction(sequence(
                                delay(0.3f),
                                moveBy(0, 620, 0.3f),
                                run(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Layout is refreshed once the start button is back in
                                        // place.
                                        startButton.refreshLayout();
                                    }
                                })));
                        practiceButton.addAction(sequence(
                                delay(0.3f),
                                moveBy(0, 620, 0.3f)));
                        lockedPracticeButton.addAction(sequence(
                                delay(0.3f),
                                moveBy(0, 620, 0.3f)));
                        optionsButton.addAction(sequence(
                                delay(0.3f),
                                moveBy(0, 620, 0.3f),
                                run(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) {
                                    listener.run();
                                }
                                animate(AnimationPhase.STEADY_FRONT);
                            }
                        })));
                        buttonsLowered = false;
                    } else {
                        // With the buttons already up, input is enabled at once, and the listener
                        // passed in is not run on this branch.
                        animate(AnimationPhase.STEADY_FRONT);
                    }
                    break;

                case STEADY_FRONT:
                    Gdx.input.setInputProcessor(inputMux);
                    break;

                case STEADY_BACK:
                    // The slide happens only once; the listener runs 0.4s later, after the options
                    // button's move and delay. If the buttons are already lowered, the listener is
                    // not run.
                    if (!buttonsLowered) {
                        languageIcon.addAction(
                                moveBy(0, 800, 0.3f));
                        startButton.addAction(
                                moveBy(0, -620, 0.3f));
                        practiceButton.addAction(
                                moveBy(0, -620, 0.3f));
                        lockedPracticeButton.addAction(
                                moveBy(0, -620, 0.3f));
                        optionsButton.addAction(
                                sequence(
                                        moveBy(0, -620, 0.3f),
                                        delay(0.1f),
                                        run(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (listener != null) {
                                                    listener.run();
                                                }
                                            }
                                        })));
                        buttonsLowered = true;
                        // Hills fade out over 0.3s and are then hidden, so they do not draw while
                        // invisible.
                        for (int i = 0; i < hills.length; i++) {
                            hills[i].addAction(
                                    sequence(
                                            alpha(0, 0.3f),
                                            visible(false)));
                        }
                    }
                    break;

                case EXIT_ANIMATION:
                    // Input is cleared, then the listener runs right away; without a listener, the
                    // buttons slide down through STEADY_BACK instead.
                    Gdx.input.setInputProcessor(null);
                    if (listener != null) {
                        listener.run();
                    } else {
                        animate(AnimationPhase.STEADY_BACK);
                    }
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    public void hide() {

    }

    @Override
    public void pause() {

    }

    @Override
    public void dispose() {
        // The assets are unloaded, then the hill shapes, atlas and stage are disposed. atlas and
        // stage are nulled, so the null checks in render and actStage skip them afterwards.
        optionsPanel = null;
        game.unloadScreenAssets(TextureAsset.STARTSCREEN);
        game.unloadAsset("backgrounds/screen_bg.jpg");

        for (int i = 0; i < hills.length; i++) {
            hills[i].disposeShapes();
        }

        if (atlas != null) {
            atlas.dispose();
            atlas = null;
        }

        if (stage != null) {
            stage.dispose();
            stage = null;
        }
    }
}
