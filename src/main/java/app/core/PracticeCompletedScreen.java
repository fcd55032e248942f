/*
 * Builds and runs the end-of-practice results screen. On its first show it loads the screen atlas
 * and a background texture, then builds the finish button, two shadowed titles, the right/wrong
 * counts, a target icon, the selected instructor and three confetti emitters, and logs analytics.
 * Layout comes from ActorBundle offsets that resize recomputes from the viewport's world size, so
 * resize needs the actors built by show. Every show calls animate(ENTER_ANIMATION).
 * changeAnimation handles that phase by hiding everything, starting the staggered entry after 0.5
 * s and switching to STEADY_FRONT after 2.5 s, which installs the touch-filtering input
 * multiplexer.
 */
package app.core;

import br.com.fennenex.apalhetaperdida.Backend.ActorBundle;
import br.com.fennenex.apalhetaperdida.Backend.FontCache;
import br.com.fennenex.apalhetaperdida.Backend.GameContext;
import br.com.fennenex.apalhetaperdida.Backend.LabelFactory;
import br.com.fennenex.apalhetaperdida.Backend.Palette;
import br.com.fennenex.apalhetaperdida.Backend.ChordManager;
import br.com.fennenex.apalhetaperdida.Backend.SoundManager;
import br.com.fennenex.apalhetaperdida.Backend.TimeCounter;
import br.com.fennenex.apalhetaperdida.Enums.AnimationPhase;
import br.com.fennenex.apalhetaperdida.Enums.FontSize;
import br.com.fennenex.apalhetaperdida.Enums.GameMode;
import br.com.fennenex.apalhetaperdida.Enums.TextureAsset;
import br.com.fennenex.apalhetaperdida.BaseScreen;
import br.com.fennenex.apalhetaperdida.MainGame;
import app.button.AnimatedButton;
import app.button.MenuButton;
import app.drawable.AnimatedIcon;
import app.drawable.BackgroundDrawable;
import app.drawable.ButtonDrawables;
import app.drawable.ColorBackground;
import app.particles.ConfettiEmitter;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.Timer;
import com.badlogic.gdx.utils.viewport.ExtendViewport;

import java.util.ArrayList;
import java.util.List;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.*;

public class PracticeCompletedScreen extends BaseScreen {
    private OrthographicCamera camera;
    private MainGame game;
    private AssetManager assets;
    private TextureAtlas atlas;

    private int rightCount;
    private int wrongCount;
    /**
     * Session length in milliseconds, converted from the seconds passed to the constructor.
     */
    private float durationMillis;
    /**
     * SURVIVAL shows only the right count; every other mode also shows the wrong count.
     */
    private GameMode mode3;
    private boolean retryAllowed;

    private Table backdrop;
    private MenuButton finishButton;

    private ActorBundle buttonBox;
    private ActorBundle statsBox;
    private Container<Label> rightWrongContainer;
    private Container<Image> targetIconContainer;
    private Container<Image> instructorContainer;
    private AnimatedIcon instructor;

    private Stack practiceTitleStack;
    private Stack completedTitleStack;
    private ActorBundle practiceTitleBox;
    private ActorBundle completedTitleBox;

    private ConfettiEmitter orangeParticles;
    private ConfettiEmitter yellowParticles;
    private ConfettiEmitter streakParticles;
    /**
     * While true, every resize also calls updateInstructorPosition.
     */
    private boolean repositionOnResize = true;

    private InputMultiplexer inputMultiplexer;

    private String backgroundPath;
    /**
     * Guards the one-time build in show, so a repeated show only replays the entry animation.
     */
    private boolean initialized = false;

    /**
     * time is in seconds: 42.5 is stored as 42500 ms. Each construction increments the session
     * counter that the finish button later compares against 4.
     */
    public PracticeCompletedScreen(float time,
                                   int numberOfRights,
                                   int numberOfWrongs,
                                   GameMode mode3,
                                   boolean retryAllowed) {
        super.setMode(TextureAsset.PRACTICECOMPLETED);

        // Screen size and camera
        this.camera = new OrthographicCamera();
        this.game = MainGame.getInstance();
        this.assets = game.getAssets();
        this.rightCount = numberOfRights;
        this.wrongCount = numberOfWrongs;
        this.mode3 = mode3;
        this.retryAllowed = retryAllowed;
        ExtendViewport viewport = new ExtendViewport(MainGame.getBaseWidth(),
                MainGame.getBaseHeight(), camera);
        game.incrementSessionCounter();

        // Create the stage
        stage = new Stage();
        stage.setViewport(viewport);

        // Set duration time
        this.durationMillis = time * 1000;

        // Size needs to be set after we set the stage
        size = new Vector2(stage.getViewport().getWorldWidth(), stage.getViewport().getWorldHeight());


        // The multiplexer asks this filter first and the stage second. A true return consumes the
        // event, so the stage never sees it. The multiplexer stays unused until STEADY_FRONT
        // installs it.
        inputMultiplexer = new InputMultiplexer(new InputAdapter() {
            @Override
            public boolean touchDown(int screenX, int screenY, int pointer,
                                     int button) {

                // avoid multitouch and only left click
                if ((pointer != 0) || (button != 0)) {
                    // disable touch
                    return true;
                }

                // Pointer 0 with button 0, the first finger or the left mouse button, passes
                // through to the stage.
                return false;
            }

            @Override
            public boolean touchDragged(int screenX, int screenY, int pointer) {

                // avoid multitouch
                if (pointer != 0) {
                    // disable touch
                    return true;
                }

                // Only drags from the first pointer reach the stage.
                return false;
            }

            // Releases are filtered by the same rule as touchDown, so the stage only gets touchUp
            // for presses it was allowed to see.
            @Override
            public boolean touchUp(int screenX, int screenY, int pointer, int button) {
                // avoid multitouch and only left click
                // disable touch
                return (pointer != 0) || (button != 0);
            }
        }, stage);
    }

    /**
     * Queues all entry actions at once and lets the delays inside each sequence stagger them:
     * stats and the practice title at 0.3 s, the completed title at 0.4 s, the buttons at 1.7 s.
     */
    private void startCompletionAnimation() {
        // Instructor animation
        instructorContainer.setVisible(true);

        // Buttons start invisible at scale 0, overshoot to 1.1 between 1.7 s and 2.0 s, hold for
        // 0.2 s, then settle at 1.0 by about 2.3 s.
        buttonBox.addActionToAll(sequence(fadeOut(0), scaleTo(0, 0), delay(1.7f),
                parallel(fadeIn(0.3f), scaleTo(1.1f, 1.1f, 0.3f, Interpolation.exp10)),
                delay(0.2f), scaleTo(1.0f, 1.0f, 0.1f)));

        // Stats jump 260 units down, fade in over 1.0 s while rising 130, wait 1.3 s, then rise
        // the last 130 at about 2.6 s, ending at their laid-out position.
        rightWrongContainer.addAction(sequence(fadeOut(0), moveBy(0, -260), delay(0.3f),
                parallel(fadeIn(1.0f), moveBy(0, 130, 0.25f, Interpolation.pow2)),
                delay(1.3f), moveBy(0, 130, 0.25f, Interpolation.pow2) ));

        // Below 10 right answers the icon gets no action and keeps the zero alpha that
        // hideElements gave it.
        if (rightCount >= 10) {
            targetIconContainer.addAction(sequence(fadeOut(0), moveBy(0, -260), delay(0.3f),
                    parallel(fadeIn(1.0f), moveBy(0, 130, 0.25f, Interpolation.pow2)),
                    delay(1.3f), moveBy(0, 130, 0.25f, Interpolation.pow2) ));
        }

        // Titles animation
        practiceTitleStack.addAction(sequence(fadeOut(0), scaleTo(0, 0, 0), delay(0.3f),
                parallel(fadeIn(0.1f), scaleTo(1.1f, 1.1f, 0.2f, null), Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        // Confetti starts as the practice title begins to grow: orange at once,
                        // yellow 0.15 s later and streaks 0.3 s later. Timer runs these on its own
                        // clock, not on stage time.
                        orangeParticles.emit();
                        Timer.schedule(new Timer.Task() {
                            @Override
                            public void run() {
                                yellowParticles.emit();
                            }
                        }, 0.15f);
                        Timer.schedule(new Timer.Task() {
                            @Override
                            public void run() {
                                streakParticles.emit();
                            }
                        }, 0.3f);
                    }
                })),
                scaleTo(1, 1, 0.02f)));

        // Same pop as the practice title but 0.1 s later, so the two titles appear one after the
        // other.
        completedTitleStack.addAction(sequence(fadeOut(0), scaleTo(0, 0, 0), delay(0.4f),
                parallel(fadeIn(0.1f), scaleTo(1.1f, 1.1f, 0.2f, null)), scaleTo(1, 1, 0.02f)));

        instructor.playDefaultAnimation();
    }

    /**
     * Zero-length fades take effect on the next stage act. render acts before drawing, so these
     * elements are already invisible in the first drawn frame.
     */
    private void hideElements() {
        finishButton.addAction(fadeOut(0));

        practiceTitleStack.addAction(fadeOut(0));
        completedTitleStack.addAction(fadeOut(0));

        rightWrongContainer.addAction(fadeOut(0));
        targetIconContainer.addAction(fadeOut(0));

        // Char animation
        instructorContainer.setVisible(false);
    }

    /**
     * Re-applies the offsets set in resize to all four bundles for the current size, and places
     * the instructor 50 units right of center. Aspect 0.7 or wider uses the tablet vertical pad:
     * 768x1024 gives 0.75. A 720x1280 world gives 0.5625 and uses the normal pad.
     */
    private void updateInstructorPosition() {
        buttonBox.updatePosition(size);
        statsBox.updatePosition(size);

        if(size.x/size.y >= 0.7f){
            instructor.setPosition(new Vector2(
                    size.x / 2f + 50,
                    GameContext.getInstance().getInstructorSelected().getInstructor().getAnimationPadYTablet()));
        }else{
            instructor.setPosition(new Vector2(
                    size.x / 2f + 50,
                    GameContext.getInstance().getInstructorSelected().getInstructor().getAnimationPadY()));
        }

        practiceTitleBox.updatePosition(size);
        completedTitleBox.updatePosition(size);
    }

    /**
     * Guards against a stage already released by dispose.
     */
    private void actStage(float delta) {
        if (stage != null) {
            stage.act(delta);
        }
    }

    /**
     * Re-enables the finish button, opens the main menu with retryAllowed, then disposes this
     * screen.
     */
    public void exitPractice() {
        setFinishDisabled(false);
        game.showMainMenu(false, retryAllowed);
        dispose();
    }

    /**
     * Also used from outside this class; only toggles the finish button's disabled state.
     */
    public void setFinishDisabled(boolean disabled) {
        finishButton.setDisabled(disabled);
    }

    @Override
    public void dispose() {
        // Unload the assets used by this screen
        game.unloadAsset(backgroundPath);
        // Releases the atlas and other assets loaded for this screen, after the background texture
        // above.
        game.unloadScreenAssets(TextureAsset.PRACTICECOMPLETED);

        // Dispose the stage
        if (stage != null) {
            stage.dispose();
            // Nulling the stage turns later render and resize calls into no-ops.
            stage = null;
        }

        // Atlas
        if(atlas != null){
            atlas.dispose();
            atlas = null;
        }
    }

    @Override
    public void hide() {
    }

    @Override
    public void pause() {
    }

    /**
     * Acting before drawing lets queued actions, such as the zero-length fades, show in the same
     * frame.
     */
    @Override
    public void render(float delta) {
        actStage(delta);
        if (stage != null) {
            stage.draw();
        }
    }

    @Override
    public void resize(int width, int height) {
        // stage must fit the screen
        if (stage != null) {
            // Centering the camera keeps world coordinates starting at the bottom-left, which the
            // offsets below rely on.
            stage.getViewport().update(width, height, true);

            // useful size reference for other elements in the stage
            size = new Vector2(stage.getViewport().getWorldWidth(),
                    stage.getViewport().getWorldHeight());

            // Emitters sit 250 units above the world center: (384, 890) for a 768x1280 world.
            orangeParticles.setEmitterPosition(new Vector2(size.x / 2f, size.y / 2f + 250f));
            yellowParticles.setEmitterPosition(new Vector2(size.x / 2f, size.y / 2f + 250f));
            streakParticles.setEmitterPosition(new Vector2(size.x / 2f, size.y / 2f + 250f));

            // Buttons box
            buttonBox.setOffset(-size.y / 2f + 100f, 0);

            statsBox.setOffset(260, -50);

            // Titles
            if(size.x/size.y >= 0.7f){
                // With a 1280-high world, ratio 0.7 or more gives title offsets 590 and 515;
                // narrower screens give 540 and 440, moving the titles further down.
                practiceTitleBox.setOffset(size.y / 2f -50f, 0);
                completedTitleBox.setOffset(size.y / 2f -125f, 0);
            }else{
                practiceTitleBox.setOffset(size.y / 2f - 100, 0);
                completedTitleBox.setOffset(size.y / 2f - 200, 0);
            }

            // Offsets are only stored above; this call applies them to the bundles.
            if(repositionOnResize) updateInstructorPosition();
        }
    }

    @Override
    public void resume() {
    }

    @Override
    public void show() {
        // Empty the input processor to avoid buffering touches
        Gdx.input.setInputProcessor(null);

        // Screen assets
        if (!initialized) {
            // assets.get needs the atlas already in the AssetManager, which is why
            // loadScreenAssets is called first.
            game.loadScreenAssets(TextureAsset.PRACTICECOMPLETED);
            atlas = assets.get(TextureAsset.PRACTICECOMPLETED.getAssetAtlas(),
                    TextureAtlas.class);
            I18NBundle localeBundle = game.getLocaleBundle();

            // Initiate the backdrop
            backdrop = new Table();
            backdrop.setFillParent(true);
            backdrop.setBackground(new ColorBackground(Palette.nightPlum));
            backdrop.setVisible(true);
            // A touchable full-screen backdrop receives touches on empty areas, so they don't
            // reach actors behind it.
            backdrop.setTouchable(Touchable.enabled);
            stage.addActor(backdrop);

            // 9-Patch textures for the buttons
            NinePatchDrawable back = new NinePatchDrawable(
                    atlas.createPatch("ui_back_button_full"));
            NinePatchDrawable front = new NinePatchDrawable(atlas.createPatch("ui_button_full"));

            // Finish button
            ButtonDrawables buttonDrawables = new ButtonDrawables(
                    back.tint(Palette.crimson),
                    front.tint(Palette.coral));
            AnimatedButton.AnimatedButtonStyle buttonStyle = new AnimatedButton.AnimatedButtonStyle(
                    buttonDrawables, Palette.crimson, 6f,
                    FontCache.getInstance().getLuckFont(), 350f, 25f,
                    FontSize.FONT_BUTTON);
            finishButton = new MenuButton(localeBundle.format("finish"), buttonStyle,
                    false, SoundManager.getInstance().getButtonSound());

            // Show an interstitial once enough progress is made, otherwise leave directly
            finishButton.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    // From a session counter of 4 upward the interstitial is shown and
                    // exitPractice is not called here; below 4 the screen exits at once.
                    if(game.getSessionCounter() >= 4) {
                        game.showInterstitialAd();
                    }
                    else {
                        exitPractice();
                    }
                }
            });

            // Style for the configuration buttons
            ButtonDrawables confBDBack = new ButtonDrawables(
                    back.tint(Palette.navy),
                    front.tint(Palette.royalBlue));
            AnimatedButton.AnimatedButtonStyle confBStyle = new AnimatedButton.AnimatedButtonStyle(
                    confBDBack, Palette.navy, 6f, FontCache.getInstance().getLuckFont(), 450f,
                    25f, FontSize.FONT_BUTTON);


            // The bundle starts with zero offsets; resize sets the real ones.
            buttonBox = new ActorBundle(finishButton, size, 0, 0);

            // Titles
            practiceTitleStack = LabelFactory.shadowedLabel(localeBundle.format("practice"),
                    new Label.LabelStyle(FontCache.getInstance().getLuckFont(), Palette.amber),
                    6, Palette.inkBlack, FontSize.FONT_BIG.getScale());
            completedTitleStack = LabelFactory.shadowedLabel(localeBundle.format("concluido"),
                    new Label.LabelStyle(FontCache.getInstance().getLuckFont(), Palette.amber),
                    6, Palette.inkBlack, FontSize.FONT_BIG.getScale());

            // Initial offsets 500 and 400 apply only until resize overwrites them.
            practiceTitleBox = new ActorBundle(practiceTitleStack, size, 0, 500);
            completedTitleBox = new ActorBundle(completedTitleStack, size, 0, 400);

            // Target icon
            TextureAtlas.AtlasRegion targetRegion = atlas.findRegion("ico_meta");
            // Scaling.none keeps the icon at its atlas size.
            targetIconContainer = new Container<Image>(new Image(new TextureRegionDrawable(
                    targetRegion), Scaling.none));

            // Right and wrong texts
            if(mode3 == GameMode.SURVIVAL){
                // Label text is the localized word, a space and the count. Non-survival modes add
                // a newline and the wrong count in the same form.
                Label rightWrongLabel = new Label(localeBundle.format("right") + " "
                        + rightCount, new Label.LabelStyle(FontCache.getInstance().getLuckFont(),
                        Color.WHITE));
                rightWrongLabel.setFontScale(FontSize.FONT_BUTTON.getScale());
                rightWrongContainer = new Container<Label>(rightWrongLabel);
            }else{
                Label rightWrongLabel = new Label(localeBundle.format("right") + " " + rightCount
                        + "\n" + localeBundle.format("wrong") +" "
                        + wrongCount, new Label.LabelStyle(
                        FontCache.getInstance().getLuckFont(), Color.WHITE));
                rightWrongLabel.setFontScale(FontSize.FONT_BUTTON.getScale());
                rightWrongContainer = new Container<Label>(rightWrongLabel);
            }

            // Paddings for labels
            rightWrongContainer.padLeft(200).padTop(80);
            // Opposite 200-unit side paddings push the counts and the icon apart horizontally
            // within the stats bundle.
            targetIconContainer.padRight(200).padTop(80);

            // Both actors move as one bundle, in this order.
            List<Actor> labels = new ArrayList<Actor>();
            labels.add(rightWrongContainer);
            labels.add(targetIconContainer);

            // Boxes positions
            statsBox = new ActorBundle(labels, size, 0, 0);

            // Built with the size at show time; updateInstructorPosition moves it later.
            instructor = new AnimatedIcon(size, GameContext.getInstance().getInstructorSelected().getInstructor());
            instructorContainer = new Container<Image>(new Image(instructor));
            stage.addActor(instructorContainer);

            // Add the box to the stage
            practiceTitleBox.addToStage(stage);
            completedTitleBox.addToStage(stage);
            buttonBox.addToStage(stage);
            statsBox.addToStage(stage);

            // Confetti
            TextureAtlas.AtlasRegion orangeConfetti = atlas.findRegion("part_orange");
            TextureAtlas.AtlasRegion yellowConfetti = atlas.findRegion("part_yellow");
            TextureAtlas.AtlasRegion streakParticle = atlas.findRegion("streak");

            // Emitters are created at the origin; resize moves them to their final spot.
            orangeParticles = new ConfettiEmitter(new Vector2(0,0),
                    20f, 0.1f, new Vector2(0, -6000f),1600f, 2000f,
                    1.2217305f, 0.6981317f, 30, 0.6f, 0.3f, orangeConfetti, true);
            orangeParticles.setActive(true);
            stage.addActor(orangeParticles);

            yellowParticles = new ConfettiEmitter(new Vector2(0,0),
                    20f, 0.1f, new Vector2(0, -6000f),1600f, 2000f,
                    1.2217305f, 0.6981317f, 30, 0.6f, 0.3f, yellowConfetti, true);
            yellowParticles.setActive(true);
            stage.addActor(yellowParticles);

            streakParticles = new ConfettiEmitter(new Vector2(0,0),
                    30f, 0.05f, new Vector2(0, -4500f),1800f, 2000f,
                    1.2217305f, 0.6981317f, 20, 0.4f, 0.4f, streakParticle, false);
            streakParticles.setActive(true);
            stage.addActor(streakParticles);

            GameContext.getInstance().getAudioManager().markGameNotPlaying();

            ChordManager.getInstance().unlockPracticeAchievement(mode3);

            // load background
            backgroundPath = "backgrounds/w1-normal.jpg";
            // The texture must be loaded before assets.get below reads it.
            game.loadTexture(backgroundPath);

            Table root = new Table();
            root.setBackground(new BackgroundDrawable(new TextureRegion(
                    assets.get(backgroundPath, Texture.class)), null));
            root.setFillParent(true);
            stage.addActor(root);
            // toBack puts the background image behind every actor added earlier, including the
            // backdrop.
            root.toBack();

            // Analytics
            TimeCounter time = new TimeCounter((long)durationMillis);
            game.getAnalyticsTracker().logScreen("practiceCompleted");
            // The values are read by index in the order chords, hits, misses, time.
            String[] customValues = {
                            String.valueOf(GameContext.getInstance().getLearnedChordList().getChordList().size()),
                            String.valueOf(rightCount),
                            String.valueOf(wrongCount),
                            String.valueOf(time.getSeconds())
                    };

            // Each value is sent as its own event in the same category, in array order: chords,
            // hits, misses, time.
            game.getAnalyticsTracker().logEvent("practiceCompleted", "chords", customValues[0], null);
            game.getAnalyticsTracker().logEvent("practiceCompleted", "hits", customValues[1], null);
            game.getAnalyticsTracker().logEvent("practiceCompleted", "miss", customValues[2], null);
            game.getAnalyticsTracker().logEvent("practiceCompleted", "time", customValues[3], null);
            // Set only after the whole build succeeds, so a failure part way through leaves the
            // next show to retry it.
            initialized = true;
        }

        // Runs on every show, so returning to this screen replays the entry animation.
        animate(AnimationPhase.ENTER_ANIMATION);
    }

    @Override
    public void changeAnimation(AnimationPhase targetPhase, final Runnable onActionsComplete) {
        // The base class handles the phase first; the cases below only add input handling and this
        // screen's actions.
        super.changeAnimation(targetPhase, onActionsComplete);

        switch (targetPhase) {
            case ENTER_ANIMATION:
                // No input is taken during the entry animation.
                Gdx.input.setInputProcessor(null);
                hideElements();
                // A short delay followed by animation callback
                stage.addAction(sequence(run(new Runnable() {
                    @Override
                    public void run() {}
                }), delay(0.5f, run(new Runnable() {

                    @Override
                    public void run() {
                        // Removes the global overlay before the animation starts.
                        MainGame.getInstance().removeOverlay();
                        // Animation starts only after the overlay is removed, 0.5 s after
                        // entering.
                        startCompletionAnimation();
                    }
                })), delay(2.0f, run(new Runnable() {

                    @Override
                    public void run() {
                        // Runs 2.0 s after the previous step, 2.5 s after entering, when most
                        // entry motion has finished.
                        animate(AnimationPhase.STEADY_FRONT);
                    }
                }))));
                break;
            case STEADY_FRONT:
                // Touch input returns only in this phase, through the filtering multiplexer.
                Gdx.input.setInputProcessor(inputMultiplexer);
                break;
            case EXIT_ANIMATION:
                // Input is cleared again so nothing is pressed during the exit.
                Gdx.input.setInputProcessor(null);
                break;
        }
    }

    @Override
    public boolean isAnimating() {
        return true;
    }
}
