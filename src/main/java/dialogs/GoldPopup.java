/*
 * Shows an out-of-coins offer that slides in from one side of the stage: the instructor's speech
 * balloon, a coin-pack purchase that leads to the store, and a rewarded video for coins. The
 * constructor builds every actor once into an ActorBundle and registers for reward-video timer
 * ticks. show (or open) adds the actors to the stage behind a dark overlay and installs an input
 * filter. close slides them away, restores the previous input processor and removes the actors
 * when the overlay animation ends. The busy flag disables all three buttons while a video loads.
 * Timer ticks show a countdown over the video button and disable it while time remains.
 */
package dialogs;

import br.com.fennenex.apalhetaperdida.Backend.FontCache;
import br.com.fennenex.apalhetaperdida.Backend.ActorBundle;
import br.com.fennenex.apalhetaperdida.Backend.GameContext;
import br.com.fennenex.apalhetaperdida.Backend.LoadingSpinner;
import br.com.fennenex.apalhetaperdida.Backend.Palette;
import br.com.fennenex.apalhetaperdida.Backend.ShopItem;
import br.com.fennenex.apalhetaperdida.Backend.SoundManager;
import br.com.fennenex.apalhetaperdida.Backend.TimerWidget;
import br.com.fennenex.apalhetaperdida.Enums.AdUnit;
import br.com.fennenex.apalhetaperdida.Enums.FontSize;
import br.com.fennenex.apalhetaperdida.Enums.Reward;
import br.com.fennenex.apalhetaperdida.Enums.TextureAsset;
import br.com.fennenex.apalhetaperdida.MainGame;
import br.com.fennenex.apalhetaperdida.StoreScreen;
import app.button.AnimatedButton;
import app.button.MenuButton;
import app.drawable.ButtonDrawables;
import app.drawable.ColorBackground;
import services.TimeLeftListener;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.Color;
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

public class GoldPopup implements TimeLeftListener {

    private Table overlay;
    private Table touchBlocker;
    private Container speechBubble;
    /**
     * leftSide is only assigned by open; busy makes every button listener return early;
     * timerRunning records that a positive time was seen, so the counter is hidden only once when
     * the time reaches zero.
     */
    private boolean leftSide, busy = false, timerRunning = false;
    private LoadingSpinner dialog;
    private ConnectionErrorDialog videoPanel;
    private Table videoBackdrop;
    private Runnable onClose;
    /**
     * 1 for the left side, -1 for the right; it sets the sign of the horizontal slide offsets, so
     * left-side actors enter from the left and right-side ones from the right.
     */
    private int direction;
    private MainGame game;
    private Container balloon;
    private MenuButton closeButton, priceButton, videoButton;
    private TimerWidget videoCounter;
    private Stage stage;
    /**
     * 600000 ms is ten minutes; it is the TimerWidget's starting value and is restored whenever
     * the counter is activated.
     */
    private long countdownMillis = 600000L;
    private Vector2 screenSize;
    private ActorBundle layout;
    /**
     * The processor that was active before the popup opened; close puts it back.
     */
    private InputProcessor previousInput;


    public GoldPopup(Stage stage, boolean leftSide, Runnable onClose) {
        game = MainGame.getInstance();
        // The popup atlas must be loaded before it is fetched from the asset manager below.
        game.loadScreenAssets(TextureAsset.GOLDPOPUP);
        this.screenSize = new Vector2(stage.getViewport().getWorldWidth(), stage.getViewport().getWorldHeight());
        I18NBundle gelocator = game.getLocaleBundle();

        TextureAtlas atlas;
        TextureAtlas instructorAtlas;
        TextureAtlas.AtlasRegion region;
        TextureRegionDrawable st_drawable;

        this.stage = stage;
        atlas = game.getAssets().get("images/goldPopup_textures.atlas", TextureAtlas.class);
        this.onClose = onClose;

        game.refreshInstructorAssets(null);
        instructorAtlas = game.getAssets().get(GameContext.getInstance().getInstructorSelected().getInstructor().getAsset(), TextureAtlas.class);

        // recupera a região do balão e espelha caso seja no esquerdo
        region = instructorAtlas.findRegion("balloon");
        // flip toggles the atlas's stored region, so the isFlipX check stops a second popup from
        // flipping it back to face the other way.
        if (leftSide) {
            if (!region.isFlipX())
                region.flip(true, false);
            direction = 1;
        } else {
            direction = -1;
        }

        // cria um atore para o balão de fala
        balloon = new Container<>(new Image(instructorAtlas.findRegion("balloon")));
        balloon.setSize(instructorAtlas.findRegion("balloon").originalWidth, instructorAtlas.findRegion("balloon").originalHeight);

        Table table = new Table();
        Label message = new Label(gelocator.format("goldBalloon"), new Label.LabelStyle(FontCache.getInstance().getLuckFont(), Color.BLACK));
        message.setFontScale(FontSize.FONT_BALLOON.getScale());
        // The text cell is 250 narrower than the balloon and padded 300 from the bottom, which
        // keeps the text in the balloon's upper area.
        table.add(message).width(instructorAtlas.findRegion("balloon").originalWidth - 250).padBottom(300);
        message.setWrap(true);
        message.setAlignment(Align.center);
        message.pack();


        // recupera a região do botão de fechar
        region = atlas.findRegion("bt_close");
        st_drawable = new TextureRegionDrawable(region);
        AnimatedButton.AnimatedButtonStyle style = new AnimatedButton.AnimatedButtonStyle(st_drawable);
        closeButton = new MenuButton(style, false, SoundManager.getInstance().getCloseSound());
        closeButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // Taps are ignored while a video is loading.
                if (!busy)
                    close(false);
            }
        });

        // posição do botão de fechar
        closeButton.padBottom(-40 + balloon.getWidth());
        closeButton.padLeft(balloon.getHeight() / 2 + 70);

        Container noCoin = new Container<>(new Image(atlas.findRegion("balloon_no_coin")));
        noCoin.size(atlas.findRegion("balloon_no_coin").originalWidth, atlas.findRegion("balloon_no_coin").originalHeight);
        // The no-coin image is lifted by the balloon height minus half its own height.
        noCoin.padBottom(balloon.getHeight() - atlas.findRegion("balloon_no_coin").originalHeight / 2);

        // estilo genérico para os dois botões desse popup
        NinePatchDrawable nlbs1 = new NinePatchDrawable(atlas.createPatch("botao_contorno"));
        NinePatchDrawable nlbs2 = new NinePatchDrawable(atlas.createPatch("botao_face"));

        // Both button styles share these tinted drawables and differ only in font size.
        ButtonDrawables buttonDrawables = new ButtonDrawables(nlbs1.tint(Palette.crimson), nlbs2.tint(Palette.tomato));

        // estilo do botão de assistir vídeo
        AnimatedButton.AnimatedButtonStyle btStyle = new AnimatedButton.AnimatedButtonStyle(buttonDrawables,
                Palette.crimson,
                4f,
                FontCache.getInstance().getLuckFont(),
                FontSize.FONT_BUTTON);

        // estilo do botão de comprar
        AnimatedButton.AnimatedButtonStyle btStyle1 = new AnimatedButton.AnimatedButtonStyle(buttonDrawables,
                Palette.crimson,
                4f,
                FontCache.getInstance().getLuckFont(),
                FontSize.FONT_BUTTON_ULTRA_SMALL);

        ShopItem item = game.productCatalog.getPig();
        String buttonText;

        // iOS uses a different localized price key; every platform gets the same item price as the
        // argument.
        if (Gdx.app.getType().equals(Application.ApplicationType.iOS)) {
            buttonText = game.getLocaleBundle().format("priceUS", item.getPrice());
        } else {
            buttonText = game.getLocaleBundle().format("price", item.getPrice());
        }

        Table t = new Table();
        t.add(new Image(atlas.findRegion("icon_peeg"))).align(Align.center).row();
        Label lBt = new Label(buttonText, new Label.LabelStyle(FontCache.getInstance().getLuckFont(), Color.WHITE));
        lBt.setFontScale(FontSize.FONT_BALLOON_SMALL.getScale());
        t.add(lBt).align(Align.center);

        priceButton = new MenuButton(t, btStyle1, false, SoundManager.getInstance().getButtonSound());
        priceButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                if (!busy) {
                    // The store path is logged to analytics, then close(true) opens the store once
                    // the exit animation ends.
                    game.getAnalyticsTracker().logEvent("gold", "store", "store", null);
                    close(true);
                }
            }
        });

        Table pigTable = new Table();
        message = new Label(gelocator.format("pigLabel", game.productCatalog.getPig().getCoinAmount()),
                new Label.LabelStyle(FontCache.getInstance().getLuckFont(), Color.BLACK));
        message.setFontScale(FontSize.FONT_BALLOON_SMALL.getScale());
        pigTable.add(message).width(atlas.findRegion("modal_board_thin").getRegionWidth() + 40);
        message.setWrap(true);
        message.setAlignment(Align.center);
        message.pack();

        // posição do botão
        priceButton.padLeft(250);
        pigTable.padLeft(250);
        pigTable.padTop(270);

        // ícone do botão de assistir o vídeo
        Image videoItem = new Image(atlas.findRegion("ico_watch_video"));
        // cria um novo atora a partir do ícone do botão de assistir um vídeo
        videoButton = new MenuButton(videoItem, btStyle, false, SoundManager.getInstance().getButtonSound());
        videoButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                if (!busy) {
                    // With no connection, an error panel is shown instead. The panel and its backdrop
                    // are built once and re-added to the stage on every later tap.
                    if (game.getGameServices().isNetworkAvailable()) {
                        // Busy is set before the video request, so no button can fire again until
                        // show or close clears it.
                        setBusy(true);
                        game.getAnalyticsTracker().logEvent("gold", "rewardedVideo", "rewardedVideo", null);
                        showOverlay();
                        game.showRewardVideo(AdUnit.REWARDED_VIDEO_DEFAULT, Reward.REWARD_COIN);
                    } else {
                        if (videoPanel == null) {
                            videoBackdrop = new Table();
                            videoBackdrop.setFillParent(true);
                            videoBackdrop.setBackground(new ColorBackground(Palette.inkBlack));
                            videoBackdrop.setTouchable(Touchable.enabled);

                            videoPanel = new ConnectionErrorDialog(atlas, videoBackdrop);
                            videoPanel.setFillParent(true);
                            // The origin is placed at the world center, so scale animations on the
                            // panel pivot around the middle of the screen.
                            videoPanel.setOrigin(GoldPopup.this.stage.getViewport().getWorldWidth() / 2f, GoldPopup.this.stage.getViewport().getWorldHeight() / 2f);
                        }

                        GoldPopup.this.stage.addActor(videoBackdrop);
                        GoldPopup.this.stage.addActor(videoPanel);

                        videoBackdrop.setVisible(true);
                        // Alpha is reset to 0 first, so every tap replays the same 0.2 s fade up
                        // to 80 percent opacity.
                        videoBackdrop.addAction(Actions.sequence(
                                Actions.alpha(0f),
                                Actions.alpha(0.8f, 0.2f)
                        ));

                        // The panel starts transparent and fades in.
                        videoPanel.fadeIn(0f);
                    }
                }

            }

        });

        // cria a label com a recompensa pela visualização do vídeo
        Table recompensaVideo = new Table();
        Label longAbusiveLabelName = new Label(gelocator.format("videoGold", Reward.REWARD_COIN.getQuantity()),
                new Label.LabelStyle(FontCache.getInstance().getLuckFont(), Color.BLACK));
        longAbusiveLabelName.setFontScale(FontSize.FONT_BALLOON_SMALL.getScale());
        recompensaVideo.add(longAbusiveLabelName).width(atlas.findRegion("modal_board_thin").getRegionWidth() + 40);
        longAbusiveLabelName.setWrap(true);
        longAbusiveLabelName.setAlignment(Align.center);
        longAbusiveLabelName.pack();

        // The counter gets the ten-minute start value, the waiting caption, and a size 20 larger
        // than the thin board region in each direction.
        videoCounter = new TimerWidget(countdownMillis, gelocator.format("waitTime"),
                atlas.findRegion("modal_board_thin").getRegionWidth() + 20,
                atlas.findRegion("modal_board_thin").getRegionHeight() + 20);
        videoCounter.setVisible(true);
        videoCounter.setBackground(new Image(atlas.findRegion("next_video_counter_spot")).getDrawable());

        // The Stack draws the counter over the video button, so a visible counter covers the
        // button.
        Container<Stack> timeLabel = new Container<>(new Stack());
        timeLabel.getActor().add(videoButton);
        timeLabel.getActor().add(videoCounter);
        timeLabel.padRight(250);

        timeLabel.size(atlas.findRegion("modal_board_thin").getRegionWidth() + 20, atlas.findRegion("modal_board_thin").getRegionHeight() + 20);
        recompensaVideo.padRight(250);
        recompensaVideo.padTop(250);

        List<Actor> actors = new ArrayList<>();
        actors.add(balloon);
        actors.add(table);
        actors.add(noCoin);
        actors.add(closeButton);
        actors.add(timeLabel);
        actors.add(recompensaVideo);
        actors.add(priceButton);
        actors.add(pigTable);

        // All eight actors are bundled so show and close can reposition, animate, add and remove
        // them as one group.
        layout = new ActorBundle(actors, screenSize, 0, 200);
        // From here on, onTimeUpdate receives the reward-video cooldown ticks.
        GameContext.getInstance().getRewardVideoTimer().addListener(this);
        previousInput = Gdx.input.getInputProcessor();
    }

    /**
     * A visible counter disables the video button; activating it also restores the ten-minute
     * value.
     */
    private void setCounterActive(boolean active) {
        videoCounter.setVisible(active);
        videoButton.setDisabled(active);
        if (active)
            countdownMillis = 600000L;
    }

    @Override
    public void onTimeUpdate(long time) {
        // A positive time shows and updates the counter on every tick. A zero or negative time
        // hides it only once after a running period, so repeated zero ticks leave the button
        // alone.
        if (time > 0) {
            setCounterActive(true);
            updateCountdown(time);
            timerRunning = true;
        } else {
            if (timerRunning) {
                setCounterActive(false);
                timerRunning = false;
            }
        }
    }


    public void showOverlay() {
        // The blocker and spinner are created on the first call and reused after that, with the
        // blocker made visible again.
        if (touchBlocker == null) {
            touchBlocker = new Table();
            touchBlocker.setFillParent(true);
            touchBlocker.setBackground(new ColorBackground(Palette.inkBlack));
            touchBlocker.setVisible(true);
            touchBlocker.setTouchable(Touchable.enabled);
        } else {
            touchBlocker.setVisible(true);
        }

        if (dialog == null) {
            // Closing from the spinner closes the popup without opening the store.
            dialog = new LoadingSpinner(touchBlocker, new Runnable() {
                @Override
                public void run() {
                    close(false);
                }
            });
        }

        // stage is null once a close has finished, so no spinner is added then, although it is
        // still positioned.
        if (stage != null) {
            dialog.showOn(stage);
        }
        // Centered from its preferred size: a 1920 by 1080 world and a 400 by 200 spinner give
        // (760, 440).
        dialog.setPosition(screenSize.x / 2 - dialog.getPrefWidth() / 2, screenSize.y / 2 - dialog.getPrefHeight() / 2);

    }


    public void show() {

        resetButtons();

        // Captured on every show, so close restores whichever processor was active when this
        // opening happened.
        previousInput = Gdx.input.getInputProcessor();

        game.loadScreenAssets(TextureAsset.GOLDPOPUP);

        layout.updatePosition(screenSize);
        // Clears actions left over from an earlier close so the slide-in starts clean.
        layout.clearAllActions();


        List<Action> actions = new ArrayList<>();

        // Each actor needs its own action instance, because a Scene2D action belongs to one actor
        // at a time.
        for (int i = 0; i < layout.getActors().size(); i++) {
            // Each actor jumps one full screen away, waits 0.3 s, then eases back over 0.3 s; on
            // the left side in a 1920 by 1080 world that is (-1920, +1080) and then back to the
            // start.
            Action action = new SequenceAction(
                    Actions.moveBy(-screenSize.x * direction, screenSize.y),
                    Actions.delay(0.3f),
                    Actions.moveBy(screenSize.x * direction, -screenSize.y, 0.3f, Interpolation.exp10Out)
            );
            actions.add(action);

        }

        TextureAtlas atlas = game.getAssets().get(GameContext.getInstance().getInstructorSelected().getInstructor().getAsset(), TextureAtlas.class);
        TextureAtlas.AtlasRegion region;
        // Flipped only when not already flipped, for the same toggle reason as the balloon.
        region = atlas.findRegion("alert_speech");
        if (!region.isFlipX())
            region.flip(true, false);

        // A new bubble is made on each show; close removes the previous one.
        speechBubble = new Container<>(new Image(region));
        speechBubble.setSize(region.originalWidth, region.originalHeight);
        speechBubble.setTouchable(Touchable.disabled);
        // The balloon image is rebuilt from the instructor atlas and given a fixed 662 by 717
        // size.
        balloon.setActor(new Image(atlas.findRegion("balloon")));
        balloon.setSize(662, 717);
        // The bubble slides only on the left side, and in the opposite direction to the bundled
        // actors.
        if (leftSide) {
            speechBubble.addAction(
                    new SequenceAction(
                            Actions.moveBy(screenSize.x * direction, -screenSize.y),
                            Actions.delay(0.3f),
                            Actions.moveBy(-screenSize.x * direction, screenSize.y, 0.3f, Interpolation.exp10Out)
                    )
            );
        }


        // The overlay is added before the bundle and the bubble, so it is drawn beneath them and
        // catches touches outside them.
        overlay = new Table();
        overlay.setFillParent(true);
        overlay.setBackground(new ColorBackground(Palette.inkBlack));
        overlay.setVisible(true);
        overlay.setTouchable(Touchable.enabled);
        stage.addActor(overlay);

        layout.addActions(actions);
        layout.addToStage(stage);

        stage.addActor(speechBubble);

        // Toggling the close button fires its change listener, so Back closes the popup unless it
        // is busy.
        InputProcessor proc = new InputAdapter() {
            @Override
            public boolean keyUp(int keycode) {
                if (keycode == Input.Keys.BACK) {
                    closeButton.toggle();
                    return true;
                }
                return false;
            }

            @Override
            public boolean touchDown(int x, int y, int pointer, int button) {
                // Returning true consumes any pointer other than the first and any button other
                // than the primary one, so only single primary touches reach the stage.
                return pointer != 0 || button != 0;
            }

            @Override
            public boolean touchDragged(int screenX, int screenY, int pointer) {
                return pointer != 0;
            }

            @Override
            public boolean touchUp(int x, int y, int pointer, int button) {
                return pointer != 0 || button != 0;
            }
        };
        // The filter sits ahead of the stage, so consumed events never reach the stage.
        Gdx.input.setInputProcessor(new InputMultiplexer(proc, stage));

        // The counter starts hidden with buttons enabled; the next timer tick shows it again if a
        // cooldown is still running.
        setCounterActive(false);
        setBusy(false);
    }

    /**
     * Stage and side are replaced before show runs; direction keeps the value set in the
     * constructor.
     */
    public void open(Stage stage, boolean leftSide) {
        this.stage = stage;
        this.leftSide = leftSide;
        show();
    }

    /**
     * The flag and the three buttons' disabled state are always changed together.
     */
    public void setBusy(boolean busy) {
        this.busy = busy;
        priceButton.setDisabled(busy);
        videoButton.setDisabled(busy);
        closeButton.setDisabled(busy);
    }


    /**
     * Every bundled actor slides one screen back the way it came over 0.3 s, while the overlay
     * fades and shrinks; cleanup runs when the overlay sequence ends.
     */
    public void close(final boolean openStore) {

        List<Action> actions = new ArrayList<>();
        for (int i = 0; i < layout.getActors().size(); i++) {
            Action action = new SequenceAction(
                    Actions.moveBy(-screenSize.x * direction, screenSize.y, 0.3f, Interpolation.exp10In));
            actions.add(action);
        }

        if (leftSide) {
            speechBubble.addAction(new SequenceAction(
                    Actions.moveBy(screenSize.x * direction, -screenSize.y, 0.3f, Interpolation.exp10In)));
        }

        // The run step comes after the 0.3 s parallel fade and scale, so actors are removed only
        // once they are off-screen.
        overlay.addAction(new SequenceAction(
                Actions.parallel(
                        Actions.fadeOut(0.3f),
                        Actions.scaleTo(0f, 0f, 0.3f, Interpolation.exp10Out)),

                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        overlay.remove();
                        layout.removeFromStage();
                        speechBubble.remove();

                        if (speechBubble != null) {
                            speechBubble.remove();
                        }

                        // If the store is already the current screen, its purchase flow starts
                        // there; otherwise the store opens at the coins section with onClose as
                        // its listener.
                        if (openStore) {
                            if (game.getCurrentScreen2() instanceof StoreScreen) {
                                ((StoreScreen) game.getCurrentScreen2()).startPurchaseFlow();
                            } else {
                                game.pushScreenWithListener(onClose, StoreScreen.StoreSection.COINS);
                            }

                        }
                        // Clearing the stage keeps showOverlay from putting a spinner on a closed
                        // popup until open supplies a new one.
                        stage = null;
                    }
                })));
        layout.addActions(actions);

        // Input is restored at once rather than after the animation, so Back and touches stop
        // reaching the popup while it slides out.
        Gdx.input.setInputProcessor(previousInput);
        setBusy(false);
    }

    /**
     * The spinner exists only after showOverlay has run at least once.
     */
    public void removeDialog() {
        if (dialog != null) {
            dialog.remove();
        }
    }

    /**
     * Scales may be left over from a press animation; clearing them makes a reopened popup start
     * with normal-sized buttons.
     */
    public void resetButtons() {
        priceButton.resetScale();
        closeButton.resetScale();
        videoButton.resetScale();
    }

    /**
     * The new runnable is used the next time the store screen is pushed from close.
     */
    public void setOnClose(Runnable onClose) {
        this.onClose = onClose;

    }

    public void updateCountdown(long time) {
        // Negative times are dropped; zero is still written to the counter.
        if (time >= 0L)
            videoCounter.setTime(time);
    }

}
