/*
 * Shows the learned chords as a scrollable three-column grid of card buttons under a title and
 * subtitle, and opens a chord tutorial popup when a card is tapped. show builds the scene once and
 * wires an input multiplexer. resize then sizes the content from the row count and sets the scroll
 * limits, so both must run before render, which also needs the scroller built in show. Entry and
 * exit slide the camera between one and a half view heights and half a view height, and
 * changeAnimation removes input while it moves and restores it when steady in front.
 */
package br.com.fennenex.apalhetaperdida;

import br.com.fennenex.apalhetaperdida.Backend.Chord;
import br.com.fennenex.apalhetaperdida.Backend.FontCache;
import br.com.fennenex.apalhetaperdida.Backend.GameContext;
import br.com.fennenex.apalhetaperdida.Backend.LabelFactory;
import br.com.fennenex.apalhetaperdida.Backend.LearnedChord;
import br.com.fennenex.apalhetaperdida.Backend.Palette;
import br.com.fennenex.apalhetaperdida.Backend.SoundCache;
import br.com.fennenex.apalhetaperdida.Backend.SoundManager;
import br.com.fennenex.apalhetaperdida.Backend.CameraScrollListener;
import br.com.fennenex.apalhetaperdida.Enums.AnimationPhase;
import br.com.fennenex.apalhetaperdida.Enums.FontSize;
import br.com.fennenex.apalhetaperdida.Enums.TextureAsset;
import app.button.AnimatedButton;
import app.button.MenuButton;
import app.drawable.ScrollingBackground;
import dialogs.ChordTutorial;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.Timer;
import com.badlogic.gdx.utils.viewport.ExtendViewport;
import com.badlogic.gdx.utils.viewport.Viewport;

import java.util.ArrayList;
import java.util.List;

/**
 * Scene state is created in show and guarded by built, so contentTable, titleStack, scroller and
 * returnButton stay null until then.
 */
public class GlossaryScreen extends BaseScreen {

    // Attributes
    private Stack titleStack;
    /**
     * Root table holding the title, subtitle and chord grid; resize gives it the full world width
     * and a height at least one view tall.
     */
    private Table contentTable;

    /**
     * Latest tutorial popup, replaced on each open and read later by the delayed show task and by
     * resize.
     */
    private ChordTutorial chordPopup;
    private Array<MenuButton> chordButtons;

    /**
     * Number of layout rows that resize multiplies by 265 to estimate the content height.
     */
    private int rowCount;

    private boolean canOpenChord = true;

    /**
     * When true, the next animateTransition call starts the enter animation; setEntering rearms
     * it.
     */
    private boolean entering = true;
    /**
     * Set once show has built the scene, so later show calls reuse it and changeAnimation touches
     * input and camera only after that.
     */
    private boolean built = false;

    /**
     * Scroll limits in world units, filled in by resize; scrollTop becomes the scroller's lowest
     * camera y and scrollCenter its highest.
     */
    private float viewHeight, scrollTop, scrollCenter;
    private CameraScrollListener scroller;

    private MenuButton returnButton;
    private TextureAtlas atlas;

    private MainGame game;

    private InputMultiplexer inputMultiplexer;

    private OrthographicCamera camera;
    private Viewport viewport;

    /**
     * Must be non-null when the exit slide finishes, since animateTransition calls it without a
     * check.
     */
    Runnable onExit;

    public GlossaryScreen(Runnable callback) {
        super.setMode(TextureAsset.GLOSSARY);

        game = MainGame.getInstance();

        camera = new OrthographicCamera();
        // Minimum world of 768 by 1280 units; the extend viewport grows one axis to keep the
        // aspect ratio, so viewportHeight can exceed 1280.
        viewport = new ExtendViewport(768, 1280, camera);

        SoundCache.getInstance();

        onExit = callback;

        stage = new Stage();
        stage.setViewport(viewport);
    }

    /**
     * Advances the camera slide by one frame, then acts the stage. Speed is viewportHeight / 0.3,
     * so a full view height passes in 0.3 seconds: with 1280 that is about 4267 units per second,
     * about 71 per frame at 60 fps, so entry from 1920 down to 640 takes about 18 frames.
     */
    private void animateTransition(float delta) {
        // The first frame after construction or after setEntering(true) starts the enter phase
        // once.
        if (entering) {
            entering = false;
            animate(AnimationPhase.ENTER_ANIMATION);
        }

        float speed = camera.viewportHeight / 0.3f;

        switch (getAnimation()) {
            case ENTER_ANIMATION:

                // Moves down until the camera centre reaches half a view height, then clamps there
                // so a large delta cannot overshoot past the top of the content.
                if (camera.position.y > camera.viewportHeight / 2) {
                    camera.translate(0, -speed * delta);

                    if (camera.position.y < camera.viewportHeight / 2) {
                        camera.position.y = camera.viewportHeight / 2;

                        animate(AnimationPhase.STEADY_FRONT);
                    }

                    camera.update();
                } else
                    animate(AnimationPhase.STEADY_FRONT);

                break;

            case EXIT_ANIMATION:

                // Moves up to one and a half view heights and clamps, then runs the exit callback
                // and parks in STEADY_BACK, which no case handles, so the callback does not repeat
                // on the next frame.
                if (camera.position.y <= camera.viewportHeight * 1.5f) {
                    camera.translate(0, speed * delta);

                    if (camera.position.y > camera.viewportHeight * 1.5f) {
                        camera.position.y = camera.viewportHeight * 1.5f;

                        onExit.run();

                        animate(AnimationPhase.STEADY_BACK);
                    }

                    camera.update();
                } else {
                    // A camera already above the target finishes the exit at once without moving.
                    onExit.run();

                    animate(AnimationPhase.STEADY_BACK);
                }

                break;
        }

        // The stage is null after dispose.
        if (stage != null)
            stage.act(delta);
    }

    public void setEntering(boolean entering) {
        this.entering = entering;
    }

    @Override
    public void dispose() {
        // Releases the glossary assets through the game, then disposes the stage and atlas and
        // nulls them so stage acting and drawing are skipped afterwards.
        game.unloadScreenAssets(TextureAsset.GLOSSARY);

        if (stage != null) {
            stage.dispose();
            stage = null;
        }

        if (atlas != null) {
            atlas.dispose();
            atlas = null;
        }
    }

    @Override
    public boolean isAnimating() {
        // Returns true when there is no content table or it has no running actions, and false
        // while actions are queued on it.
        return !(contentTable != null ? contentTable.hasActions() : false);
    }

    @Override
    public void render(float delta) {
        animateTransition(delta);

        if (stage != null)
            stage.draw();

        // Continues fling momentum after drawing; scroller exists only after show, so render must
        // not run before it.
        scroller.applyFling(delta);
    }

    @Override
    public void resize(int width, int height) {
        // Passing true re-centres the camera on the world, which resets any scroll position.
        stage.getViewport().update(width, height, true);

        float newContentHeight;

        viewHeight = camera.viewportHeight;

        // Content height is the larger of the view height and rowCount * 265 plus the title
        // height. For example, 3 rows and a 500-unit title give 1295, which beats a 1280 view.
        if (viewHeight > rowCount * 265 + titleStack.getPrefHeight())
            newContentHeight = viewHeight;
        else
            newContentHeight = rowCount * 265 + titleStack.getPrefHeight();

        contentTable.setSize(stage.getViewport().getWorldWidth(), newContentHeight);
        // Anchors the table's top to the world top; 1295 units in a 1280 world put its bottom at
        // -15.
        contentTable.setPosition(0, stage.getViewport().getWorldHeight() - newContentHeight);

        // The camera may move down by the overflow: scrollTop is 640 - (1295 - 1280) = 625 and
        // scrollCenter is 640; when the content fits, both equal half the world height and no
        // scrolling remains.
        scrollTop = (stage.getViewport().getWorldHeight() / 2 - (newContentHeight - stage.getViewport().getWorldHeight())) ;
        scrollCenter = stage.getViewport().getWorldHeight() / 2;

        scroller.setMinY(scrollTop);
        scroller.setMaxY(scrollCenter);

        // Ties the return button to the current view, at x 55 and the camera's y, rather than to
        // the scrolling content.
        returnButton.padBottom(camera.viewportHeight + -155);
        returnButton.setPosition(55, camera.position.y);

        // An open popup is resized to the world and given the world y of the view's bottom edge.
        if (chordPopup != null)
            chordPopup.resize(new Vector2(stage.getViewport().getWorldWidth(),
                                               stage.getViewport().getWorldHeight()),
                              camera.position.y - camera.viewportHeight/2);
    }

    @Override
    public void show() {

        // Builds once, so showing the screen again keeps the existing actors, listeners and
        // multiplexer.
        if (!built) {

            inputMultiplexer = new InputMultiplexer();
            // Loads the necessary resources to build the screen
            game.loadScreenAssets(TextureAsset.GLOSSARY);
            AssetManager assets = game.getAssets();
            // loadScreenAssets must finish first, because AssetManager.get throws for an asset
            // that is not loaded.
            atlas = assets.get(TextureAsset.GLOSSARY.getAssetAtlas(), TextureAtlas.class);

            contentTable = new Table();

            // Fetches localized strings
            I18NBundle localeBundle = MainGame.getInstance().getLocaleBundle();

            // Setups the top title
            titleStack = new Stack();

            Image emblem = new Image(atlas.findRegion("glossary_emblem"));
            // Scaling.none keeps the emblem at its region's pixel size, and the container is sized
            // to the region's original width and height to match.
            emblem.setScaling(Scaling.none);

            Container emblemContainer = new Container<Image>(emblem);
            emblemContainer.setSize(atlas.findRegion("glossary_emblem").originalWidth, atlas.findRegion("glossary_emblem").originalHeight);
            emblemContainer.padTop(25);

            Table title1 = LabelFactory.twoToneText(localeBundle.format("glossaryLine1"), Color.WHITE, Palette.mahogany, FontCache.getInstance().getLuckFont(), -25, FontSize.FONT_NORMAL);
            Table title3 = LabelFactory.twoToneText(localeBundle.format("glossaryLine2"), Color.WHITE, Palette.mahogany, FontCache.getInstance().getLuckFont(), -25, FontSize.FONT_NORMAL);

            // The Stack overlays its children, so these top pads place the two title lines below
            // the emblem at different depths.
            title1.padTop(150);
            title3.padTop(250);

            titleStack.add(emblemContainer);
            titleStack.add(title1);
            titleStack.add(title3);

            // Generates the back button
            AnimatedButton.AnimatedButtonStyle buttonStyle = new AnimatedButton.AnimatedButtonStyle(new TextureRegionDrawable(new TextureRegionDrawable(atlas.findRegion("bt_return"))));

            returnButton = new MenuButton(buttonStyle, false, SoundManager.getInstance().getButtonSound());

            // A change event starts the exit animation; the back key reaches the same path through
            // toggle in the input adapter.
            returnButton.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    changeAnimation(AnimationPhase.EXIT_ANIMATION, new Runnable() {
                        @Override
                        public void run() {
                            if (onExit != null)
                                onExit.run();
                        }
                    });
                }
            });

            // Creates chord table
            Table chordTable = new Table();
            chordTable.align(Align.center);
            chordTable.padTop(20);

            // Generates chord buttons
            AnimatedButton.AnimatedButtonStyle cardButtonStyle = new AnimatedButton.AnimatedButtonStyle(new NinePatchDrawable(atlas.createPatch("modal_board_thin")), Palette.crimson, 6f, FontCache.getInstance().getLuckFont(), FontSize.FONT_BUTTON);

            // Each chord card prefers 200 by 250 units.
            cardButtonStyle.setPrefHeight(250);
            cardButtonStyle.setPrefWidth(200);

            chordButtons = new Array<MenuButton>();

            List<LearnedChord> chords = GameContext.getInstance().getLearnedChordList().getChordList();

            String subtitleText;

            Table popupSubtitle = new Table();

            String textKey;
            String backgroundKey;

            // With no learned chords the subtitle switches to the empty-list text and the larger
            // background, and the grid stays empty.
            if (chords.size() > 0) {
                textKey = "glossarySubtitle";
                backgroundKey = "button_inside_small";
            } else {
                textKey = "glossaryEmptySubtitle";
                backgroundKey = "button_inside";
            }

            subtitleText = localeBundle.format(textKey);
            NinePatchDrawable buttonDrawable = new NinePatchDrawable(atlas.createPatch(backgroundKey));

            Label.LabelStyle style = new Label.LabelStyle(FontCache.getInstance().getLuckFont(), Color.WHITE);
            style.background = buttonDrawable.tint(Palette.halfShadow);

            Label popupTipText = new Label(subtitleText, style);
            popupTipText.setFontScale(FontSize.FONT_SMALL.getScale());

            // A fixed 748-unit width with wrapping lets long localized text break across lines
            // inside the 768-unit minimum world width.
            popupSubtitle.add(popupTipText).width(748f);
            popupTipText.setWrap(true);
            popupTipText.setAlignment(Align.center);
            popupTipText.pack();

            for (int i = 0; i < chords.size(); i++) {
                final Chord chord = chords.get(i).getChord();
                // Copied into a final local so each listener keeps its own card index for the
                // tutorial.
                final int buttonPos = i;

                chordButtons.add(new MenuButton(LabelFactory.twoToneText(chord.getName(), Palette.coral, Palette.crimson, FontCache.getInstance().getLuckFont(), 0, FontSize.FONT_BIG), cardButtonStyle, false, SoundManager.getInstance().getButtonSound()));
                chordButtons.get(i).addListener(new ChangeListener() {
                    @Override
                    public void changed(ChangeEvent event, Actor actor) {
                        // This gate allows only one tutorial at a time. It is reopened only when
                        // the popup's onBack fires, and onBack also restores this screen's
                        // input.
                        if (canOpenChord) {
                            canOpenChord = false;
                            // The tutorial receives the shared stage, the tapped index and the
                            // full chord list.
                            chordPopup = new ChordTutorial(stage, buttonPos, chords, new ChordTutorial.ChordTutorialListener() {
                                @Override
                                public void onBack() {
                                    Gdx.input.setInputProcessor(inputMultiplexer);
                                    canOpenChord = true;
                                }
                            });

                            // logs the event
                            game.getAnalyticsTracker().logEvent("glossary", "chord", chord.getName(),null);

                            // Opens the popup 0.2 seconds later at the view's bottom edge as it is
                            // then; the task reads the chordPopup field when it runs.
                            Timer.schedule(new Timer.Task() {
                                               @Override
                                               public void run() {
                                                   chordPopup.show(camera.position.y - camera.viewportHeight/2);
                                               }
                                           }, 0.2f
                            );
                        }
                    }
                });
            }

            // Counting starts at one for the header above the grid, so 0 chords give 1, 3 give 2,
            // 4 give 3 and 7 give 4.
            rowCount = 1;

            for (int i = 0; i < chordButtons.size; i++) {
                chordTable.add(chordButtons.get(i)).pad(15);

                // A new row starts after every third card, which gives three columns.
                if (((i + 1) % 3) == 0) {
                    chordTable.row();
                    rowCount++;
                }
            }

            // A partly filled last row still counts; with 0 cards the count stays at one.
            if (chordButtons.size % 3 != 0)
                rowCount++;

            contentTable.setBackground(new ScrollingBackground(new TextureRegion(assets.get("backgrounds/background_assets.png", Texture.class)), 0.4f, stage.getViewport()));

            List<Actor> buttons = new ArrayList<Actor>();
            buttons.add(returnButton);

            // scrollTop and scrollCenter are still zero here, and resize later sets the real
            // bounds through setMinY and setMaxY.
            scroller = new CameraScrollListener(camera, scrollTop, scrollCenter, stage, buttons);

            chordTable.add();

            // Top alignment keeps the header at the top when the table is taller than its
            // children.
            contentTable.align(Align.top);
            contentTable.add(titleStack).padBottom(25).row();
            contentTable.add(popupSubtitle).padBottom(25).row();
            contentTable.add(chordTable);

            stage.addActor(contentTable);
            // Added after the content table so it draws above it and is hit first.
            stage.addActor(returnButton);

            // Handles the back key and filters out extra pointers and mouse buttons.
            InputAdapter adapter = new InputAdapter() {
                @Override
                public boolean keyUp(int keycode) {
                    // Toggling fires the return button's change listener, starting the same exit
                    // as a tap.
                    if (keycode == Input.Keys.BACK) {
                        returnButton.toggle();
                        return true;
                    }
                    return false;
                }

                @Override
                public boolean touchDown(int screenX, int screenY, int pointer, int button) {
                    // Swallows touches from secondary pointers and buttons
                    return pointer != 0 || button != 0;
                }

                @Override
                public boolean touchUp(int screenX, int screenY, int pointer, int button) {
                    // Swallows touches from secondary pointers and buttons
                    return pointer != 0 || button != 0;
                }

                @Override
                public boolean touchDragged(int screenX, int screenY, int pointer) {
                    // Swallows drags from secondary pointers
                    return pointer != 0;
                }
            };

            // Processors see events in insertion order and a true result stops the event, so
            // anything the adapter consumes never reaches the gesture detector or the stage.
            inputMultiplexer.addProcessor(adapter);

            inputMultiplexer.addProcessor(scroller.getGestureDetector());

            inputMultiplexer.addProcessor(stage);

            built = true;

            // Reports the learned chord count once per build, as both label and value.
            game.getAnalyticsTracker().logEvent("glossary","chordList",String.valueOf(chords.size()),(long) chords.size());
            game.getAnalyticsTracker().logScreen("glossary");
        }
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

    @Override
    public void changeAnimation(AnimationPhase animation, Runnable callback) {
        // The base phase change runs first; input and camera are adjusted only once the scene is
        // built.
        super.changeAnimation(animation, callback);

        if (built) {
            switch (animation) {
                case ENTER_ANIMATION:
                    // Input is off while sliding, so taps cannot land mid-animation.
                    Gdx.input.setInputProcessor(null);

                    // Places the camera one full view above its rest point so animateTransition
                    // can slide it down to half a view height.
                    camera.position.y = 1.5f * camera.viewportHeight;
                    camera.update();

                    break;

                case STEADY_FRONT:
                    // Steady in front restores the screen's multiplexer; STEADY_BACK has no case
                    // here and leaves input unchanged.
                    Gdx.input.setInputProcessor(inputMultiplexer);
                    break;

                case EXIT_ANIMATION:
                    Gdx.input.setInputProcessor(null);
                    break;
            }
        }
    }
}
