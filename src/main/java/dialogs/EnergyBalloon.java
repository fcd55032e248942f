/*
 * Builds and animates an energy pop-up on a libGDX stage. The pop-up is a balloon with captions, a
 * store button, a rewarded-video button, a close button and two StaminaBar gauges: one for videos
 * watched and one for time until regeneration. The constructor creates the actors once and hands
 * them to an ActorBundle. open adds a dimming overlay, the bundle and a speech bubble to the
 * stage, slides them in and installs its own input processor. close slides them out, removes them
 * when the fade ends and restores the saved processor. The energy manager pushes updates into the
 * bars through onEnergyChanged.
 */
package dialogs;

import br.com.fennenex.apalhetaperdida.Enums.AdUnit;
import br.com.fennenex.apalhetaperdida.Enums.FontSize;
import br.com.fennenex.apalhetaperdida.Enums.Reward;
import br.com.fennenex.apalhetaperdida.Enums.TextureAsset;
import br.com.fennenex.apalhetaperdida.MainGame;
import br.com.fennenex.apalhetaperdida.StoreScreen;
import br.com.fennenex.apalhetaperdida.Backend.ActorBundle;
import br.com.fennenex.apalhetaperdida.Backend.FontCache;
import br.com.fennenex.apalhetaperdida.Backend.GameContext;
import br.com.fennenex.apalhetaperdida.Backend.LoadingSpinner;
import br.com.fennenex.apalhetaperdida.Backend.Palette;
import br.com.fennenex.apalhetaperdida.Backend.SoundManager;

import app.button.AnimatedButton;
import app.button.MenuButton;
import app.drawable.ButtonDrawables;
import app.drawable.ColorBackground;
import app.drawable.MenuButtonStyle;

import services.EnergyListener;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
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

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.delay;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.moveBy;

public class EnergyBalloon implements EnergyListener {
    /**
     * Sign of the horizontal slide: 1 when the constructor got slideIn true, otherwise -1. It
     * multiplies every horizontal moveBy in open and close.
     */
    private int direction;
    private Stage stage;
    private Vector2 stageSize;
    private ActorBundle carousel;
    /**
     * Full regeneration period in milliseconds (360000 ms is six minutes). It is the denominator
     * of the time bar's progress and the starting duration passed to both StaminaBars.
     */
    private long rechargeDuration = 360000;
    private Container<MenuButton> storeButton;
    private MenuButton videoButton;
    private MenuButton closeButton;
    private Container<Image> balloonContainer;
    private Table dimOverlay;
    /**
     * Assigned only in openOnStage. It decides whether the speech bubble gets slide animations in
     * open and close.
     */
    private boolean slideIn;
    private Container<Image> speechBubble;
    private StaminaBar energyBar;
    private StaminaBar timeBar;
    private Runnable onStoreReturn;
    private Runnable onClose;
    private LoadingSpinner spinner;
    /**
     * Mirrors the value last given to setButtonsDisabled. The store and video listeners check it
     * before doing anything.
     */
    private boolean buttonsDisabled;
    private Table overlay;
    /**
     * Input processor that was active before open; close hands input back to it.
     */
    private InputProcessor savedInputProcessor;
    private Table videoOverlay;
    private ConnectionErrorDialog videoPanel;

    /**
     * Loads the pop-up atlas and the selected instructor's atlas, then builds every actor. The
     * slideIn argument only picks direction and mirrors the balloon region here; it is not stored
     * in the field of the same name.
     */
    public EnergyBalloon(Stage stage, boolean slideIn, int initialEnergy, Runnable gemsCallback, Runnable balloonCloseCallback) {
        this.onStoreReturn = gemsCallback;
        this.onClose = balloonCloseCallback;
        final MainGame mainGame = MainGame.getInstance();
        mainGame.loadScreenAssets(TextureAsset.ENERGYPOPUP);
        stageSize = new Vector2(stage.getViewport().getWorldWidth(), stage.getViewport().getWorldHeight());
        final I18NBundle labelBundle = mainGame.getLocaleBundle();
        this.stage = stage;
        TextureAtlas textureAtlas = mainGame.getAssets().get(TextureAsset.ENERGYPOPUP.getAssetAtlas(), TextureAtlas.class);

        mainGame.refreshInstructorAssets(null);
        TextureAtlas instructorAtlas = mainGame.getAssets().get(
                GameContext.getInstance().getInstructorSelected().getInstructor().getAsset(), TextureAtlas.class);
        TextureAtlas.AtlasRegion flippedBalloonRegion = instructorAtlas.findRegion("balloon");
        if (slideIn) {
            // flip changes the AtlasRegion object held by the atlas rather than a copy, so every
            // Image later built from the "balloon" region shows the flipped state.
            flippedBalloonRegion.flip(true, false);
            direction = 1;//esquerda pra direita
        }else{
            direction = -1;//direita para esquerda
        }

        balloonContainer = new Container<Image>(new Image(instructorAtlas.findRegion("balloon")));
        // Size comes from the region's untrimmed original dimensions. Many paddings below read
        // getWidth and getHeight from this container, so it must be sized before they are
        // computed.
        balloonContainer.setSize(instructorAtlas.findRegion("balloon").originalWidth, instructorAtlas.findRegion("balloon").originalHeight);

        //BALLOON POWER LABEL
        Table balloonPowerTable = new Table();
        Label powerLabel = new Label(labelBundle.format("balloonPower"), new Label.LabelStyle(FontCache.getInstance().getLuckFont(), Color.BLACK));
        powerLabel.setFontScale(FontSize.FONT_BALLOON.getScale());
        // The wrapped caption is 250 narrower than the balloon region; a 662-wide region would
        // give a 412-wide label.
        balloonPowerTable.add(powerLabel).width(instructorAtlas.findRegion("balloon").originalWidth - 250).padBottom(300f);
        powerLabel.setWrap(true);
        powerLabel.setAlignment(Align.center);
        powerLabel.pack();

        TextureAtlas.AtlasRegion closeRegion = textureAtlas.findRegion("bt_close");
        TextureRegionDrawable closeDrawable = new TextureRegionDrawable(closeRegion);

        //CLOSE BUTTON
        AnimatedButton.AnimatedButtonStyle closeButtonStyle = new AnimatedButton.AnimatedButtonStyle(closeDrawable);
        closeButton = new MenuButton(closeButtonStyle, false, SoundManager.getInstance().getCloseSound());
        // This listener also runs when the BACK key toggles the button through the input processor
        // installed in open.
        closeButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                close();
            }
        });
        // Both offsets follow the balloon container's size. For example, a 662x717 balloon gives
        // padBottom 622 and padLeft 358.5 + 70 = 428.5.
        closeButton.padBottom(-40 + balloonContainer.getWidth());
        closeButton.padLeft(balloonContainer.getHeight() / 2f + 70f);

        //PAD HEART IMAGE
        Container<Image> heart = new Container<Image>(new Image(textureAtlas.findRegion("balloon_no_stamina")));
        heart.size(textureAtlas.findRegion("balloon_no_stamina").originalWidth, textureAtlas.findRegion("balloon_no_stamina").originalHeight);
        // originalHeight is an int, so the halving truncates before the subtraction. A heart 101
        // high on a 717-high balloon gives padBottom 717 - 50 = 667.
        heart.padBottom(balloonContainer.getHeight() - textureAtlas.findRegion("balloon_no_stamina").originalHeight / 2);

        //STORE BUTTON
        TextureRegionDrawable storeFaceDrawable = new TextureRegionDrawable(textureAtlas.findRegion("ico-store-cart"));
        Image storeFaceImage = new Image(storeFaceDrawable);
        Color BUTTON_FACE_COLOR_1 = Palette.honey;
        Color BUTTON_CONTOUR_COLOR_1 = Palette.sienna;
        Color BUTTON_CONTOUR_COLOR_2 = Palette.butter;
        NinePatchDrawable borderPatch = new NinePatchDrawable(textureAtlas.createPatch("ui_back_button_full"));
        NinePatchDrawable facePatch = new NinePatchDrawable(textureAtlas.createPatch("ui_button_full"));

        // NinePatchDrawable.tint returns a new drawable, so the single face patch yields two
        // differently tinted drawables here.
        MenuButtonStyle drawables = new MenuButtonStyle(
                borderPatch.tint(BUTTON_CONTOUR_COLOR_1),
                facePatch.tint(BUTTON_FACE_COLOR_1),
                facePatch.tint(BUTTON_CONTOUR_COLOR_2));
        AnimatedButton.AnimatedButtonStyle storeButtonStyle = new AnimatedButton.AnimatedButtonStyle(
                drawables, BUTTON_CONTOUR_COLOR_1, 4f, null, FontSize.FONT_BUTTON_SMALL);
        storeButton = new Container<MenuButton>(new MenuButton(storeFaceImage, storeButtonStyle, false, SoundManager.getInstance().getButtonSound()));
        storeButton.getActor().addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                if (!buttonsDisabled) { //Avoid consecutive calls from physical button and screen
                    Gdx.app.log("EnergyBalloon", "Store Button Listener");
                    MainGame.getInstance().getAnalyticsTracker().logEvent("energy", "store", "store", null);
                    // close starts the exit animation, restores the saved input processor and runs
                    // onClose before the store screen is pushed. onStoreReturn is read from the
                    // field at click time, so setCallbacks affects later clicks.
                    close();
                    mainGame.pushScreenWithListener(onStoreReturn, StoreScreen.StoreSection.SUPLEMENTS);
                }
            }
        });
        storeButton.getActor().setSize(textureAtlas.findRegion("ico-store-cart").originalWidth, textureAtlas.findRegion("ico-store-cart").originalHeight);


        Table shopPowerTable = new Table();
        BitmapFont luckFont = FontCache.getInstance().getLuckFont();
        // Turns on libGDX colour markup parsing for this BitmapFont. The flag lives on the font's
        // data, so it applies to every label drawn with that font instance, not only the one
        // below.
        luckFont.getData().markupEnabled = true;
        Label shopPowerLabel = new Label
                (labelBundle.format("shopPower"), new Label.LabelStyle(FontCache.getInstance().getLuckFont(), Color.BLACK));
        shopPowerLabel.setFontScale(FontSize.FONT_BALLOON_SMALL.getScale());
        shopPowerTable.add(shopPowerLabel).width(textureAtlas.findRegion("bt_close").getRegionWidth() * 2);
        shopPowerLabel.setWrap(true);
        shopPowerLabel.setAlignment(Align.center);
        shopPowerLabel.pack();

        // The button and its caption get the same left offset, 45 plus half the balloon width, so
        // they line up horizontally.
        storeButton.padLeft(45f + balloonContainer.getWidth() / 2);
        shopPowerTable.padLeft(45f + balloonContainer.getWidth() / 2);
        shopPowerTable.padTop(210f);

        //VIDEO BUTTON
        Color BUTTON_CONTOUR_COLOR = Palette.crimson;
        Color BUTTON_FACE_COLOR = Palette.tomato;
        BitmapFont buttonFont = FontCache.getInstance().getLuckFont();

        NinePatchDrawable outlinePatch = new NinePatchDrawable(textureAtlas.createPatch("botao_contorno"));
        NinePatchDrawable replayFacePatch = new NinePatchDrawable(textureAtlas.createPatch("botao_face"));

        ButtonDrawables buttonDrawables = new ButtonDrawables(
                outlinePatch.tint(BUTTON_CONTOUR_COLOR),
                replayFacePatch.tint(BUTTON_FACE_COLOR));

        AnimatedButton.AnimatedButtonStyle videoButtonStyle = new AnimatedButton.AnimatedButtonStyle(
                buttonDrawables,
                BUTTON_CONTOUR_COLOR,
                4f,
                buttonFont,
                FontSize.FONT_BUTTON);
        Image videoImage = new Image(textureAtlas.findRegion("ico_watch_video"));
        videoButton = new MenuButton(videoImage, videoButtonStyle, false, SoundManager.getInstance().getButtonSound());
        videoButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // Avoid consecutive calls from physical button and screen
                if (!buttonsDisabled) {
                    // With a network connection, the buttons are disabled before the ad is
                    // requested, so another tap or a BACK-driven click cannot request a second
                    // one. showCenteredPanel covers the stage with the spinner overlay.
                    if (mainGame.getGameServices().isNetworkAvailable()) {
                        setButtonsDisabled(true);
                        MainGame.getInstance().getAnalyticsTracker().logEvent("energy", "rewardedVideo", "rewardedVideo", null);
                        showCenteredPanel();
                        mainGame.showRewardVideo(AdUnit.REWARDED_VIDEO_DEFAULT, Reward.REWARD_ENERGY);
                    } else {
                        // The error overlay and ConnectionErrorDialog are built on the first
                        // offline tap only and are reused on later ones.
                        if (videoPanel == null) {
                            videoOverlay = new Table();
                            videoOverlay.setFillParent(true);
                            videoOverlay.setBackground(new ColorBackground(Palette.inkBlack));
                            videoOverlay.setTouchable(Touchable.enabled);
                            videoPanel = new ConnectionErrorDialog(textureAtlas, videoOverlay);
                            videoPanel.setFillParent(true);
                            // Origin at the world centre, for example 540, 960 on a 1080x1920
                            // world.
                            videoPanel.setOrigin(EnergyBalloon.this.stage.getViewport().getWorldWidth() / 2f, EnergyBalloon.this.stage.getViewport().getWorldHeight() / 2f);
                        }
                        // Group.addActor first takes an actor out of its previous parent. Repeated
                        // offline taps therefore move the same overlay and panel back on top
                        // instead of adding copies.
                        EnergyBalloon.this.stage.addActor(videoOverlay);
                        EnergyBalloon.this.stage.addActor(videoPanel);
                        videoOverlay.setVisible(true);
                        // The overlay starts fully transparent and reaches 80% opacity after 0.2
                        // seconds.
                        videoOverlay.addAction(
                                Actions.sequence(
                                        Actions.alpha(0.0f),
                                        Actions.alpha(0.8f, 0.2f)
                                )
                        );
                        videoPanel.fadeIn(0f);
                    }
                }
            }
        });


        // The stack holds only the video button. Its container is 20 larger than the
        // modal_board_thin region in each dimension.
        Container<Stack> outerStack = new Container<Stack>(new Stack());
        ((Stack)(outerStack.getActor())).add(videoButton);
        outerStack.size(
                (textureAtlas.findRegion("modal_board_thin").getRegionWidth() + 20),
                (textureAtlas.findRegion("modal_board_thin").getRegionHeight() + 20));

        //VIDEO POWER LABEL
        Table videoPowerTable = new Table();
        Label videoPowerLabel = new Label
                (labelBundle.format("videoPower"), new Label.LabelStyle(FontCache.getInstance().getLuckFont(), Color.BLACK));
        videoPowerLabel.setFontScale(FontSize.FONT_BALLOON_SMALL.getScale());
        videoPowerTable.add(videoPowerLabel).width((textureAtlas.findRegion("modal_board_thin").getRegionWidth() + 40));
        videoPowerLabel.setWrap(true);
        videoPowerLabel.setAlignment(Align.center);
        videoPowerLabel.pack();
        videoPowerTable.padTop(250);

        //ENERGY BAR
        Table energyTable = new Table();
        Label energyLabel = new Label
                (labelBundle.format("haveEnergy"), new Label.LabelStyle(FontCache.getInstance().getLuckFont(), Color.BLACK));
        energyLabel.setFontScale(FontSize.FONT_BALLOON_SMALL.getScale());
        // The caption width equals the time filler region's width, so the text spans the same
        // width as the bar background.
        energyTable.add(energyLabel).width(textureAtlas.findRegion("stamina_time_filler").getRegionWidth());
        energyTable.padBottom(140f);
        energyTable.padRight(45f + balloonContainer.getWidth() / 2);
        energyLabel.setWrap(true);
        energyLabel.setAlignment(Align.center);
        energyLabel.pack();

        // Both bars use "stamina_icon" as the extra icon, "stamina_time_filler" as background and
        // "stamina_time_fill" as fill, with no side padding. Passing rechargeDuration makes their
        // initial progress 0, so the fill starts hidden.
        energyBar = new StaminaBar(textureAtlas, "stamina_icon", "stamina_time_filler", "stamina_time_fill", 0f, 0f, rechargeDuration);
        energyBar.padRight(45f + balloonContainer.getWidth() / 2);
        energyBar.padBottom(60f);

        Table energyTimeTable = new Table();
        Label energyTimeLabel = new Label
                (labelBundle.format("labelPower"), new Label.LabelStyle(FontCache.getInstance().getLuckFont(), Color.BLACK));
        energyTimeLabel.setFontScale(FontSize.FONT_BALLOON_SMALL.getScale());
        energyTimeTable.add(energyTimeLabel).width(textureAtlas.findRegion("stamina_time_filler").getRegionWidth());
        energyTimeTable.padTop(60f);
        energyTimeTable.padRight(45f + balloonContainer.getWidth() / 2);
        energyTimeLabel.setWrap(true);
        energyTimeLabel.setAlignment(Align.center);
        energyTimeLabel.pack();

        timeBar = new StaminaBar(textureAtlas, "stamina_icon", "stamina_time_filler", "stamina_time_fill", 0f, 0f, rechargeDuration);
        timeBar.padRight(45f + balloonContainer.getWidth() / 2);
        timeBar.padTop(180f);

        // Actors are handed to the ActorBundle in this order. open and close build one action per
        // actor the bundle returns.
        List<Actor> balloonActors = new ArrayList<Actor>();
        balloonActors.add(balloonContainer);
        balloonActors.add(balloonPowerTable);
        balloonActors.add(heart);
        balloonActors.add(closeButton);
        balloonActors.add(storeButton);
        balloonActors.add(shopPowerTable);
        balloonActors.add(outerStack);
        balloonActors.add(videoPowerTable);
        balloonActors.add(energyTable);
        balloonActors.add(energyBar);
        balloonActors.add(energyTimeTable);
        balloonActors.add(timeBar);

        carousel = new ActorBundle(balloonActors, stageSize, 0f, 200f);

        // Registers this balloon so the energy manager calls onEnergyChanged with new values.
        GameContext.getInstance().getEnergyManager().addListener(this);

        // Gives dimOverlay a value before the first open; each open replaces it with a configured
        // table.
        dimOverlay = new Table();

    }


    /**
     * Forwards both values unchanged. Each update method discards out-of-range input on its own.
     */
    @Override
    public void onEnergyChanged(int videosWatched, long millisUntilRegeneration) {
        updateVideoCount(videosWatched);
        updateTimeRemaining(millisUntilRegeneration);
    }

    /**
     * Shows a dark, touch-absorbing overlay with a loading spinner on top of the stage. Both are
     * created on the first call and reused. The spinner receives the overlay and a callback that
     * closes the balloon.
     */
    public void showCenteredPanel() {
        if (overlay == null) {
            overlay = new Table();
            overlay.setFillParent(true);
            overlay.setBackground(new ColorBackground(Palette.inkBlack));
            overlay.setVisible(true);
            overlay.setTouchable(Touchable.enabled);
        }else{
            overlay.setVisible(true);
        }
        // Adding again moves the overlay to the top of the stage's draw order on every call.
        stage.addActor(overlay);
        if (spinner == null) {
            spinner = new LoadingSpinner(overlay, new Runnable() {
                @Override
                public void run() {
                    EnergyBalloon.this.close();
                }
            });
        }
        if (stage != null) {
            spinner.showOn(stage);
        }
        // Centres using stageSize. A 1080x1920 size with a 200x200 spinner puts it at 440, 860.
        spinner.setPosition(
                stageSize.x / 2f - spinner.getPrefWidth() / 2f,
                stageSize.y / 2f - spinner.getPrefHeight() / 2f);
    }

    /**
     * Rebinds the stage and slideIn before opening, so the same balloon can be shown on another
     * stage and can change whether the speech bubble slides.
     */
    public void openOnStage(final Stage stage, boolean slideIn, InputProcessor savedInputProcessor) {
        this.stage = stage;
        this.slideIn = slideIn;
        this.open(savedInputProcessor);
    }

    /**
     * stage.addActor(carousel) is called on open and closed when the exit animation finishes
     */

    public void open(InputProcessor inputProcessor) {
        resetButtonStates();

        savedInputProcessor = inputProcessor;
        MainGame.getInstance().loadScreenAssets(TextureAsset.ENERGYPOPUP);
        // The bundle is repositioned for the current stageSize before animations are added, so the
        // offsets below are measured from the resting positions.
        carousel.updatePosition(stageSize);
        // Dropping pending actions stops a still-running close slide from adding its offset to the
        // opening moves.
        carousel.clearAllActions();
        List<Action> actions = new ArrayList<Action>();
        // One SequenceAction is built per actor because a libGDX Action belongs to a single actor
        // at a time.
        for(int i = 0; i < carousel.getActors().size(); i++){
            // Each actor jumps one stage width against direction and one height up, waits 0.3 s,
            // then eases back over 0.3 s. With direction 1 on 1080x1920 it moves by (-1080,
            // +1920), then by (+1080, -1920). The final step relays out the store button after
            // each move.
            actions.add(
                    new SequenceAction(
                            moveBy(-stageSize.x * direction, stageSize.y),
                            delay(0.3f),
                            moveBy(stageSize.x * direction, -stageSize.y, 0.3f, Interpolation.exp10Out),
                            Actions.run(new Runnable() {
                                @Override
                                public void run() {
                                    storeButton.getActor().refreshLayout();
                                }
                            })
                    )
            );
        }

        final TextureAtlas astrologoAtlas = MainGame.getInstance().getAssets().get(
                GameContext.getInstance().getInstructorSelected().getInstructor().getAsset(), TextureAtlas.class);

        TextureAtlas.AtlasRegion alertBubbleRegion = astrologoAtlas.findRegion("alert_speech");
        // Checking isFlipX first keeps the shared region mirrored across repeated opens instead of
        // toggling it back each time.
        if(!alertBubbleRegion.isFlipX()){
            alertBubbleRegion.flip(true, false);
        }
        speechBubble = new Container<Image>(new Image(alertBubbleRegion));

        speechBubble.setSize(alertBubbleRegion.originalWidth, alertBubbleRegion.originalHeight);
        speechBubble.setTouchable(Touchable.disabled);

        // Swaps in a fresh Image of the instructor's current "balloon" region and gives the
        // container a fixed size.
        balloonContainer.setActor(new Image(astrologoAtlas.findRegion("balloon")));
        balloonContainer.setSize(662, 717);

        // The bubble starts displaced opposite to the bundle, (+width * direction, -height), and
        // slides back over the same timing.
        if(slideIn){
            speechBubble.addAction(
                    new SequenceAction(
                            moveBy(stageSize.x * direction, -stageSize.y),
                            delay(0.3f),
                            moveBy(-stageSize.x * direction, stageSize.y, 0.3f, Interpolation.exp10Out)
                    )
            );
        }


        // A new overlay is made on each open; close removes this instance when its fade ends.
        dimOverlay = new Table();
        dimOverlay.setFillParent(true);
        dimOverlay.setBackground(new ColorBackground(Palette.inkBlack));
        dimOverlay.setVisible(true);
        dimOverlay.setTouchable(Touchable.enabled);
        // The overlay is added before the bundle and bubble, so it is drawn beneath them and takes
        // touches aimed at everything under it.
        stage.addActor(dimOverlay);

        carousel.addActions(actions);
        carousel.addToStage(stage);
        stage.addActor(speechBubble);

        // Placed ahead of the stage in the multiplexer, so BACK is consumed here. Toggling the
        // close button fires its ChangeListener, which calls close.
        InputProcessor keyboardInput = new InputAdapter(){
            @Override
            public boolean keyUp(int keyCode) {
                if(keyCode == Input.Keys.BACK){
                    closeButton.toggle();
                    return true;
                }
                return  false;
            }
            @Override
            public boolean touchDown(int screenX, int screenY, int pointer, int button) {
                // Swallow touches from additional pointers
                if (pointer > 0) {
                    return true;
                }else{
                    return false;
                }

            }

            @Override
            public boolean touchUp(int screenX, int screenY, int pointer, int button) {
                // Releases follow the same pointer rule, so only the first pointer's down and up
                // reach the stage.
                if (pointer > 0) {
                    return true;
                }else{
                    return false;
                }
            }
        };

        InputMultiplexer entry = new InputMultiplexer(keyboardInput, stage);
        // Replaces the active processor; the previous one was kept in savedInputProcessor above
        // for close.
        Gdx.input.setInputProcessor(entry);
        // Re-enables buttons the video flow may have left disabled.
        setButtonsDisabled(false);
    }


    /**
     * Updates the flag and all three widgets together, so the listener guard and each button's own
     * disabled state agree.
     */
    public void setButtonsDisabled(boolean disabled) {
        buttonsDisabled = disabled;
        storeButton.getActor().setDisabled(disabled);
        videoButton.setDisabled(disabled);
        closeButton.setDisabled(disabled);
    }

    public void close() {

        List<Action> actions = new ArrayList<Action>();
        // Each actor moves by (-width * direction, +height) over 0.3 s with exp10In. This is the
        // same offset open started from, taking the actors off screen.
        for(int i = 0; i < carousel.getActors().size(); i++){
            actions.add(
                    new SequenceAction(
                            moveBy(-stageSize.x * direction, stageSize.y, 0.3f, Interpolation.exp10In))
            );
        }
        // The fade and scale take 0.3 s, the same as the slide-out. The run step that removes the
        // overlay, bundle and bubble therefore fires once the exit motion has played.
        dimOverlay.addAction(
                new SequenceAction(
                        Actions.parallel(
                                Actions.fadeOut(0.3f),
                                Actions.scaleTo(0,0, 0.3f, Interpolation.exp10Out)
                        ),
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                dimOverlay.remove();
                                carousel.removeFromStage();
                                speechBubble.remove();
                            }
                        })
                )
        );

        if(slideIn) {
            speechBubble.addAction(
                    new SequenceAction(
                            moveBy(stageSize.x * direction, -stageSize.y, 0.3f, Interpolation.exp10In)
                    )
            );
        }
        carousel.addActions(actions);

        // Input is restored and onClose runs immediately, without waiting for the exit animation.
        Gdx.input.setInputProcessor(savedInputProcessor);


        if (onClose != null) {
            onClose.run();
        }
        // Clears any disabled state set by the video flow.
        setButtonsDisabled(false);
    }

    /**
     * Takes only the spinner off the stage; does nothing if showCenteredPanel has never run.
     */
    public void removeCenteredPanel() {
        if(spinner!= null) {
            spinner.remove();
        }
    }
    /**
     * Restores the store and video buttons' scale at the start of each open.
     */
    public void resetButtonStates() {
        storeButton.getActor().resetScale();
        videoButton.resetScale();
    }

    /**
     * Both callbacks are read from these fields when used, so replacing them affects the next
     * store click and the next close.
     */
    public void setCallbacks(Runnable gemsCallback, Runnable balloonCloseCallback) {
        this.onStoreReturn = gemsCallback;
        this.onClose = balloonCloseCallback;
    }

    /**
     * Only counts from 0 to 30 are shown; other values leave the bar unchanged. For example, 12
     * gives progress 12/30 = 0.4 and the text "12/30".
     */
    public void updateVideoCount(int videosWatched) {
        if (videosWatched >= 0 && videosWatched <= 30) {
            energyBar.setProgress((double)videosWatched / 30.0);
            energyBar.setCount(videosWatched);
        }
    }
    public void updateTimeRemaining(long millisUntilRegeneration) {
        if(millisUntilRegeneration >= 0){
            // Progress is the elapsed share of rechargeDuration: 90000 ms left gives (360000 -
            // 90000) / 360000 = 0.75. Values above rechargeDuration give negative progress, which
            // StaminaBar hides.
            timeBar.setProgress((double)(rechargeDuration - millisUntilRegeneration)/(double)rechargeDuration );
            timeBar.setTimeText(millisUntilRegeneration);
        }
    }


    /**
     * The bundle is repositioned at once. Later open and close offsets and the spinner's centring
     * use the new size.
     */
    public void setStageSize(Vector2 newSize) {
        stageSize = newSize;
        carousel.updatePosition(newSize);
    }
}
