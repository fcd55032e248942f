/*
 * Builds and runs a screen of instructor cards. It has two layouts: the full collection, or in
 * store mode a welcome view that shows only completed instructors among the first two, plus a
 * confirm button. show picks the builder, and each builder runs once per initialized flag. resize
 * must follow a build, because it sizes the root table and sets the scroll bounds on cardScroller.
 * render drives a camera slide down on entry and up on exit; input is switched on at STEADY_FRONT
 * and onExit runs when the exit slide ends. trySelectInstructor repaints cards through
 * setUnselectedCard and setSelectedCard and stores the choice in GameContext.
 */
package br.com.fennenex.apalhetaperdida;

import br.com.fennenex.apalhetaperdida.Backend.CameraScrollListener;
import br.com.fennenex.apalhetaperdida.Backend.FontCache;
import br.com.fennenex.apalhetaperdida.Backend.GameContext;
import br.com.fennenex.apalhetaperdida.Backend.InstructorPopupManager;
import br.com.fennenex.apalhetaperdida.Backend.Instructor;
import br.com.fennenex.apalhetaperdida.Backend.LabelFactory;
import br.com.fennenex.apalhetaperdida.Backend.Palette;
import br.com.fennenex.apalhetaperdida.Backend.SaveManager;
import br.com.fennenex.apalhetaperdida.Backend.SoundCache;
import br.com.fennenex.apalhetaperdida.Backend.SoundManager;
import br.com.fennenex.apalhetaperdida.Enums.AnimationPhase;
import br.com.fennenex.apalhetaperdida.Enums.FontSize;
import br.com.fennenex.apalhetaperdida.Enums.TextureAsset;

import app.button.AnimatedButton;
import app.button.MenuButton;
import app.drawable.ButtonDrawables;
import app.drawable.ScrollingBackground;
import app.hud.CardWinProgress;
import dialogs.HintBox;
import dialogs.InstructorCasePanel;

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
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.BaseDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.viewport.ExtendViewport;
import com.badlogic.gdx.utils.viewport.Viewport;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Both builders share one stage, camera and atlas. The atlas comes from the asset manager after
 * the COLLECTION assets are loaded, and dispose unloads those assets as well as disposing the
 * atlas and stage.
 */
public class InstructorSelectScreen extends BaseScreen {

    /**
     * Each build creates it from the current cardsTop and cardsCenterY, and resize then resets its
     * bounds. render calls applyFling on it every frame, so render needs a build to have run
     * first.
     */
    private CameraScrollListener cardScroller;
    /**
     * Set back to true after each selection attempt and when the exit phase reaches STEADY_BACK.
     */
    boolean selectable = true;
    private TextureAtlas atlas;
    private MainGame game;
    private InputMultiplexer inputMultiplexer;
    private OrthographicCamera camera;
    private Viewport viewport;
    private float cardsCenterY;
    private float cardsTop;
    /**
     * Starts true, so the first updateAnimation call starts the enter slide. setEnterPending can
     * set it again.
     */
    private boolean enterPending = true;
    /**
     * Guards both builders so that repeated show calls do not rebuild. The confirm button and
     * refreshCards clear it to force a rebuild, and changeAnimation ignores phase changes while it
     * is false.
     */
    private boolean initialized = false;
    private Table rootTable;
    private Table cardGrid;
    private MenuButton backButton;
    /**
     * Number of grid rows, counted as one plus a break after every third card. resize reserves 253
     * units of height per row.
     */
    private int rowCount;
    private float viewHeight;
    /**
     * Stack holding the badge image and the two-tone title; resize adds its preferred height to
     * the grid height.
     */
    private Stack asWearHouse;
    /**
     * Run when an exit finishes. The button paths check it for null; the exit branch of
     * updateAnimation does not.
     */
    Runnable onExit;
    private Array<MenuButton> cards;
    /**
     * The highlighted instructor. trySelectInstructor also sets it for locked cards, and the
     * random preview pick in changeAnimation overwrites it.
     */
    private Instructor selectedInstructor;
    /**
     * Taken from selectedInstructor at the end of every build call. The back and confirm buttons
     * refresh game assets from it, so they expect GameContext to have had a selected instructor
     * when the screen was built.
     */
    private Instructor lastInstructor;
    private boolean storeMode;
    private MenuButton confirmButton;

    /**
     * Number of cards drawn unlocked in the last build; with the all-levels switch on, this
     * includes uncompleted instructors. refreshCards compares it with GameContext's count to
     * decide whether to rebuild.
     */
    private int completedCount;
    /**
     * Index into GameContext's instructor list of the highlighted card; the grid children share this
     * index.
     */
    private int selectedIndex;

    /**
     * Panel shown by showUnlockTransition; releaseTransition hides it when the exit phase reaches
     * STEADY_BACK.
     */
    InstructorCasePanel unlockTransition;

    /**
     * Progress bars of locked instructors, keyed by instructor index. Unlocked instructors have no
     * entry, so refreshCards skips them.
     */
    private Map<Integer, CardWinProgress> cardProgressMap;

    /**
     * ExtendViewport keeps at least 768 by 1280 world units visible and extends one axis to match
     * the screen's aspect ratio. No widgets are built here; they wait for show, which first loads
     * the atlas.
     */
    public InstructorSelectScreen(Runnable onExit, boolean storeMode) {
        super.setMode(TextureAsset.COLLECTION);
        game = MainGame.getInstance();
        camera = new OrthographicCamera();
        viewport = new ExtendViewport(768.0f, 1280.0f, camera);
        SoundCache.getInstance();

        this.onExit = onExit;
        this.storeMode = storeMode;

        stage = new Stage();
        stage.setViewport(viewport);
        selectedIndex = 0;
    }

    /**
     * Rebuilds the card at grid position i in its highlighted form: a crimson name plate over the
     * instructor's portrait framed by active_selector. It relies on grid child i being instructor
     * i's card, which holds in collection mode because cards are added in instructor order.
     */
    private void setSelectedCard(int i){
        Table cardContent = new Table();

        List<Instructor> instructors = GameContext.getInstance().getInstructors();

        NinePatchDrawable normalNormal = new NinePatchDrawable(atlas.createPatch("button_border_small"));
        NinePatchDrawable normalDown = new NinePatchDrawable(atlas.createPatch("button_inside_small"));
        // Set before the lookups below, which read selectedIndex instead of i.
        selectedIndex = i;
        ButtonDrawables d = new ButtonDrawables(normalNormal.tint(Palette.crimson),
                normalDown.tint(Palette.coral));
        AnimatedButton.AnimatedButtonStyle stylePrimary = new AnimatedButton.AnimatedButtonStyle(
                d,
                Palette.crimson,
                2.0f,
                FontCache.getInstance().getLuckFont(),
                150.0f,
                FontSize.FONT_BUTTON_SMALL
        );

        Table entryButton = new MenuButton(instructors.get(selectedIndex).getInstructorName(), stylePrimary, false, null);
        entryButton.padTop(125);
        cardContent.add(entryButton);

        // Atlas regions are named after the lowercased, accent-stripped instructor name plus a
        // suffix such as _active.
        String instructorName = stripAccents(instructors.get(selectedIndex).getInstructorName().toLowerCase());
        // The frame is larger than the portrait, and this padding is the difference in their
        // original sizes. For example, a 200 by 260 frame around a 174 by 238 portrait gives 26 by
        // 22.
        Vector2 padding = new Vector2(atlas.findRegion("active_selector").originalWidth - atlas.findRegion(instructorName + "_active").originalWidth, atlas.findRegion("active_selector").originalHeight - atlas.findRegion(instructorName + "_active").originalHeight);

        ButtonDrawables af = new ButtonDrawables(new TextureRegionDrawable(atlas.findRegion("active_selector")),
                new TextureRegionDrawable(atlas.findRegion(instructorName + "_active")),
                padding);
        AnimatedButton.AnimatedButtonStyle style = new AnimatedButton.AnimatedButtonStyle(af);
        style.setPrefHeight(238);
        style.setPrefWidth(174);
        ((MenuButton)cardGrid.getChildren().get(selectedIndex)).setCardContent(cardContent, style);

        ((MenuButton)cardGrid.getChildren().get(selectedIndex)).setActive(true);
    }

    /**
     * The reverse of setSelectedCard for grid position i: a grey-beige name plate, the plain
     * portrait with no frame, setActive(false), and a CardSelectListener for instructor i.
     */
    private void setUnselectedCard(int i){
        Table cardContent;
        cardContent = new Table();
        List<Instructor> instructor = GameContext.getInstance().getInstructors();

        NinePatchDrawable normalNormal = new NinePatchDrawable(atlas.createPatch("button_border_small"));
        NinePatchDrawable normalDown = new NinePatchDrawable(atlas.createPatch("button_inside_small"));

        ButtonDrawables d = new ButtonDrawables(normalNormal.tint(Palette.greyBeige),
                normalDown.tint(Palette.paleCream));
        AnimatedButton.AnimatedButtonStyle stylePrimary = new AnimatedButton.AnimatedButtonStyle(
                d,
                Palette.greyBeige,
                2.0f,
                FontCache.getInstance().getLuckFont(),
                150.0f,
                FontSize.FONT_BUTTON_SMALL
        );

        Table entryButton = new MenuButton(instructor.get(i).getInstructorName(), stylePrimary, false, null);
        entryButton.padTop(125);
        cardContent.add(entryButton);

        TextureRegionDrawable selectedDrawable = new TextureRegionDrawable(atlas.findRegion(stripAccents(instructor.get(i).getInstructorName().toLowerCase())+ "_active"));
        AnimatedButton.AnimatedButtonStyle style = new AnimatedButton.AnimatedButtonStyle(selectedDrawable);
        style.setPrefHeight(238);
        style.setPrefWidth(174);
        ((MenuButton)cardGrid.getChildren().get(i)).setCardContent(cardContent, style);

        ((MenuButton)cardGrid.getChildren().get(i)).setActive(false);
        cardGrid.getChildren().get(i).addListener(new CardSelectListener(this, i));
    }

    /**
     * Builds the collection layout once per initialized flag: title stack, subtitle, a back button
     * placed directly on the stage, one card per instructor plus a disabled coming-soon card, and
     * the input chain. lastInstructor is updated on every call, even when nothing is rebuilt.
     */
    private void buildCollection() {

        if (!initialized) {

        cardProgressMap = new HashMap<>();
        // Clearing the stage first means a rebuild from refreshCards does not leave the old root
        // table and back button on the stage.
        stage.clear();
        game.loadScreenAssets(TextureAsset.COLLECTION);

        inputMultiplexer = new InputMultiplexer();

        AssetManager manager = game.getAssets();
        atlas = manager.get(TextureAsset.COLLECTION.getAssetAtlas(), TextureAtlas.class);

        /** Root table **/
        rootTable = new Table();
        I18NBundle i18NBundle = MainGame.getInstance().getLocaleBundle();

        /** Title **/
        asWearHouse = new Stack(); //Empty stack

        final Image boxZentao = new Image(atlas.findRegion("collection_emblem"));
        boxZentao.setScaling(Scaling.none);
        Container<Image> panelZentao = new Container<Image>(boxZentao);
        panelZentao.setSize(atlas.findRegion("collection_emblem").originalWidth, atlas.findRegion("collection_emblem").originalHeight);

        panelZentao.padTop(25);

        Table title = LabelFactory.twoToneText(i18NBundle.format("collection"), Color.WHITE, Palette.mahogany, FontCache.getInstance().getLuckFont(), -30, FontSize.FONT_TITLE);
        title.padTop(190);

        asWearHouse.add(panelZentao);
        asWearHouse.add(title);

        NinePatchDrawable alphaShadow = new NinePatchDrawable(atlas.createPatch("button_inside_small"));
        Label.LabelStyle sticker = new Label.LabelStyle(FontCache.getInstance().getLuckFont(), Color.WHITE);
        // The subtitle's background is the inner patch tinted with halfShadow, giving the label a
        // translucent plate.
        sticker.background = alphaShadow.tint(Palette.halfShadow);
        final Label systemText = new Label(i18NBundle.format("collectionSubtitle"), sticker);
        systemText.setFontScale(FontSize.FONT_NORMAL.getScale());
        systemText.setAlignment(Align.center);

        /** Exit Button **/
        TextureRegionDrawable selectedDrawable = new TextureRegionDrawable(new TextureRegionDrawable(atlas.findRegion("bt_return")));
        AnimatedButton.AnimatedButtonStyle style = new AnimatedButton.AnimatedButtonStyle(selectedDrawable);
        backButton = new MenuButton(style, false, SoundManager.getInstance().getButtonSound());
        backButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // Assets are refreshed for the instructor recorded at the last build before the
                // exit slide starts.
                game.refreshInstructorAssets(lastInstructor.getInstructor());

                changeAnimation(AnimationPhase.EXIT_ANIMATION, new Runnable() {
                    @Override
                    public void run() {
                        if (onExit != null) {
                            List<Instructor> instructor = GameContext.getInstance().getInstructors();

                            // selectedIndex names the card highlighted when the exit slide
                            // finishes, not the one recorded at build time.
                            game.getAnalyticsTracker().logEvent("instructors", "instructorExitSelected", instructor.get(selectedIndex).getInstructorName(), 0L);

                            onExit.run();
                        }
                    }
                });
            }
        });

        cardGrid = new Table();
        cardGrid.align(Align.center);
        cardGrid.padTop(20);

        cards = new Array<MenuButton>();
        List<Instructor> instructor = GameContext.getInstance().getInstructors();

        NinePatchDrawable normalNormal = new NinePatchDrawable(atlas.createPatch("button_border_small"));
        NinePatchDrawable normalDown = new NinePatchDrawable(atlas.createPatch("button_inside_small"));
            // Matched by name below, so the highlighted card is the one whose name equals the
            // GameContext selection.
            selectedInstructor = GameContext.getInstance().getInstructorSelected();
        completedCount = 0;
        for (int i = 0; i < instructor.size(); i++) {
            Table cardContent = new Table();
            BaseDrawable cardDrawable;
            // Mostra a imagem de progresso se o personagem não estiver desbloqueado
            if (!instructor.get(i).instructorCompleted() && !MainGame.getInstance().isAllLevelsEnabled()) {
                CardWinProgress progress = new CardWinProgress(
                        atlas,
                        instructor.get(i).getMaxCards(),
                        instructor.get(i).getCurrentCards(),
                        "card_filler_bg",
                        "filler_start_edge",
                        "cards_icon",
                        20f,
                        5f,
                        FontSize.FONT_BUTTON_SMALL
                );
                progress.padTop(140.0f);
                cardContent.add(progress);

                // Stored by instructor index so refreshCards can update the bar without a rebuild.
                cardProgressMap.put(i, (CardWinProgress) progress);

                cardDrawable = new TextureRegionDrawable(new TextureRegionDrawable(atlas.findRegion(stripAccents(instructor.get(i).getInstructorName().toLowerCase()) + "_unactive")));

            } else {
                // Se o instrutor está desbloqueado
                completedCount++;

                String name = stripAccents(instructor.get(i).getInstructorName().toLowerCase());

                if (selectedInstructor != null && selectedInstructor.getInstructorName().equals(instructor.get(i).getInstructorName())) {
                    ButtonDrawables d;

                    // If no name matches, selectedIndex keeps its previous value, which starts at
                    // 0 from the constructor.
                    selectedIndex = i;

                    d = new ButtonDrawables(normalNormal.tint(Palette.crimson),
                            normalDown.tint(Palette.coral));
                    AnimatedButton.AnimatedButtonStyle stylePrimary = new AnimatedButton.AnimatedButtonStyle(
                            d,
                            Palette.crimson,
                            2.0f,
                            FontCache.getInstance().getLuckFont(),
                            150.0f,
                            FontSize.FONT_BUTTON_SMALL
                    );

                    Table entryButton = new MenuButton(instructor.get(i).getInstructorName(), stylePrimary, false, null);
                    entryButton.padTop(125);
                    cardContent.add(entryButton);

                    Vector2 padding = new Vector2(atlas.findRegion("active_selector").originalWidth - atlas.findRegion(name + "_active").originalWidth, atlas.findRegion("active_selector").originalHeight - atlas.findRegion(name + "_active").originalHeight);

                    cardDrawable = new ButtonDrawables(new TextureRegionDrawable(atlas.findRegion("active_selector")),
                            new TextureRegionDrawable(atlas.findRegion(name + "_active")),
                            padding);

                } else {
                    ButtonDrawables d = new ButtonDrawables(normalNormal.tint(Palette.greyBeige),
                            normalDown.tint(Palette.paleCream));
                    AnimatedButton.AnimatedButtonStyle stylePrimary = new AnimatedButton.AnimatedButtonStyle(
                            d,
                            Palette.greyBeige,
                            2.0f,
                            FontCache.getInstance().getLuckFont(),
                            150.0f,
                            FontSize.FONT_BUTTON_SMALL
                    );

                    Table entryButton = new MenuButton(instructor.get(i).getInstructorName(), stylePrimary, false, null);
                    entryButton.padTop(125);
                    cardContent.add(entryButton);

                    cardDrawable = new TextureRegionDrawable(atlas.findRegion(name + "_active"));
                }
            }

            AnimatedButton.AnimatedButtonStyle cardStyle = new AnimatedButton.AnimatedButtonStyle(cardDrawable);
            cardStyle.setPrefHeight(238);
            cardStyle.setPrefWidth(174);
            MenuButton card = new MenuButton(cardContent, cardStyle, false, SoundManager.getInstance().getButtonSound());

            card.setClickable(true);

            // The active flag depends on instructorCompleted alone. Under the all-levels switch,
            // an uncompleted instructor that matches gets the framed drawable but not the active
            // flag.
            if (instructor.get(i).instructorCompleted()) {
                if(selectedInstructor!=null) {
                    if (selectedInstructor.getInstructorName().equals(instructor.get(i).getInstructorName())) {
                        card.setActive(true);
                    }
                }
            }
            cards.add(card);
            // Here position i in cards is also instructor index i, because every instructor gets a
            // card.
            cards.get(i).addListener(new CollectionCardListener(this,i));
        }

        /** Add coming soon card **/
        selectedDrawable = new TextureRegionDrawable(new TextureRegionDrawable(atlas.findRegion("comingsoon-card")));
        style = new AnimatedButton.AnimatedButtonStyle(selectedDrawable);

        Table cardContent = new Table();
        Container<Label> cardLabel = new Container<Label>(new Label(i18NBundle.format("soon"), new Label.LabelStyle(FontCache.getInstance().getLuckFont(), Palette.greyBeige)));
        cardLabel.getActor().setFontScale(FontSize.FONT_BALLOON_SMALL.getScale());
        cardLabel.padBottom(150);
        cardContent.add(cardLabel);
        style.setPrefHeight(238);
        style.setPrefWidth(174);
        // The coming-soon card comes after all instructor cards, has no click sound and is
        // disabled, so it never selects anything.
        cards.add(new MenuButton(cardContent, style, false, null));
        cards.get(cards.size - 1).setDisabled(true);

        // Example: with five instructors there are six cards, so the grid breaks after cards 3 and
        // 6 and rowCount reaches 3, even though the third row is empty.
        rowCount = 1;
        for (int i = 0; i < cards.size; i++) {
            cardGrid.add(cards.get(i)).pad(15);
            if ((i + 1) % 3 == 0) {
                cardGrid.row();
                rowCount++;
            }
        }

        // The root table's background is a ScrollingBackground built from the shared background
        // texture and tied to the stage viewport.
        rootTable.setBackground(new ScrollingBackground(new TextureRegion(manager.get("backgrounds/background_assets.png", Texture.class)), 0.4f, stage.getViewport()));

        // camera scroller for touch input
        List<Actor> notScrollables = new ArrayList<Actor>();
        notScrollables.add(backButton);
        // cardsTop and cardsCenterY still hold the values from the last resize, or zero before any
        // resize. The resize that follows corrects the bounds through setMinY and setMaxY.
        cardScroller = new CameraScrollListener(camera, cardsTop, cardsCenterY, stage, notScrollables);

        rootTable.align(Align.top);
        rootTable.add(asWearHouse).padBottom(25).row();
        rootTable.add(systemText).padBottom(25).row();
        rootTable.add(cardGrid);

        stage.addActor(rootTable);
        // Added to the stage itself rather than to rootTable, so table layout does not move it;
        // resize places it using the camera position.
        stage.addActor(backButton);

        // Goes first in the multiplexer, so returning true for a second finger or a non-primary
        // mouse button consumes the event before the gesture detector and the stage can see it.
        InputAdapter inputAdapter = new InputAdapter() {
            @Override
            public boolean touchDown(int screenX, int screenY, int pointer, int button) {
                // ignore extra pointers and buttons
                return pointer != 0 || button != 0;
            }

            @Override
            public boolean touchUp(int screenX, int screenY, int pointer, int button) {
                // ignore extra pointers and buttons
                return pointer != 0 || button != 0;
            }

            @Override
            public boolean touchDragged(int screenX, int screenY, int pointer) {
                // ignore extra pointers
                return pointer != 0;
            }

            @Override
            public boolean keyUp(int keycode) {
                // The Android back key logs the exit and then toggles the back button instead of
                // running the exit code itself.
                if (keycode == Input.Keys.BACK) {
                    List<Instructor> instructor = GameContext.getInstance().getInstructors();
                    game.getAnalyticsTracker().logEvent("instructors", "instructorExitSelected", instructor.get(selectedIndex).getInstructorName(), 0L);

                    backButton.toggle();
                    return true;
                } else {
                    return false;
                }
            }
        };

        // Order matters: the pointer filter runs first, then scroll gestures, then stage clicks.
        inputMultiplexer.addProcessor(inputAdapter);
        inputMultiplexer.addProcessor(cardScroller.getGestureDetector());
        inputMultiplexer.addProcessor(stage);

            initialized = true;

            // The completed count is sent both as the label and as the value of one analytics
            // event.
            game.getAnalyticsTracker().logEvent("instructors", "instructorsComplete", String.valueOf(completedCount), (long) completedCount);
            game.getAnalyticsTracker().logScreen("instructors");

    }
        lastInstructor = this.selectedInstructor;
    }

    /**
     * Store-mode variant: a welcome badge, two wrapped texts, cards for completed instructors
     * among the first two, and a confirm button that switches the screen to collection mode. There
     * is no back button or key handler, so the multiplexer holds only the gesture detector and the
     * stage. It reads instructors 0 and 1, so the list needs at least two entries.
     */
    private void buildStore() {
        if (!initialized) {

            cardProgressMap = new HashMap<>();
            game.loadScreenAssets(TextureAsset.COLLECTION);

            inputMultiplexer = new InputMultiplexer();

            AssetManager manager = game.getAssets();
            atlas = manager.get(TextureAsset.COLLECTION.getAssetAtlas(), TextureAtlas.class);

        /** Root table **/
            rootTable = new Table();
            I18NBundle i18NBundle = MainGame.getInstance().getLocaleBundle();

        /** Title **/
            asWearHouse = new Stack(); //Empty stack

            final Image boxZentao = new Image(atlas.findRegion("store_title_badge"));
            boxZentao.setScaling(Scaling.none);
            Container<Image> panelZentao = new Container<Image>(boxZentao);
            panelZentao.setSize(atlas.findRegion("store_title_badge").originalWidth, atlas.findRegion("store_title_badge").originalHeight);

            panelZentao.padTop(110).padLeft(20);

            Table title = LabelFactory.twoToneText(i18NBundle.format("welcome"), Color.WHITE, Palette.mahogany, FontCache.getInstance().getLuckFont(), -30, FontSize.FONT_BALLOON_AUDIO);
            title.padTop(140);

            asWearHouse.add(panelZentao);
            asWearHouse.add(title);

            Label.LabelStyle sticker = new Label.LabelStyle(FontCache.getInstance().getLuckFont(), Color.WHITE);
            Stack systemText = LabelFactory.wrappedShadowedLabel((i18NBundle.format("firstWelcomeText")), sticker, 5, Palette.ivory, FontSize.FONT_BUTTON.getScale(), 650);
            Stack systemText2 = LabelFactory.wrappedShadowedLabel((i18NBundle.format("secondWelcomeText")), sticker, 5, Palette.ivory, FontSize.FONT_BUTTON.getScale(), 650);
            cardGrid = new Table();
            cardGrid.align(Align.center);
            cardGrid.padTop(20);

            cards = new Array<MenuButton>();
            List<Instructor> instructor = GameContext.getInstance().getInstructors();

            NinePatchDrawable normalNormal = new NinePatchDrawable(atlas.createPatch("button_border_small"));
            NinePatchDrawable normalDown = new NinePatchDrawable(atlas.createPatch("button_inside_small"));
            selectedInstructor = GameContext.getInstance().getInstructorSelected();
            completedCount = 0;
            // Locked instructors among the first two get no card at all, so the grid holds zero,
            // one or two cards.
            for (int i = 0; i < 2; i++) {
                Table cardContent;
                AnimatedButton.AnimatedButtonStyle style;

                cardContent = new Table();
                if(instructor.get(i).instructorCompleted()) {
                    completedCount++;

                    String name = stripAccents(instructor.get(i).getInstructorName().toLowerCase());

                    BaseDrawable cardDrawable;
                    if (selectedInstructor != null && selectedInstructor.getInstructorName().equals(instructor.get(i).getInstructorName())) {
                        ButtonDrawables d;

                        selectedIndex = i;

                        d = new ButtonDrawables(normalNormal.tint(Palette.crimson),
                                normalDown.tint(Palette.coral));
                        AnimatedButton.AnimatedButtonStyle stylePrimary = new AnimatedButton.AnimatedButtonStyle(
                                d,
                                Palette.crimson,
                                2.0f,
                                FontCache.getInstance().getLuckFont(),
                                150.0f,
                                FontSize.FONT_BUTTON_SMALL
                        );

                        Table entryButton = new MenuButton(instructor.get(i).getInstructorName(), stylePrimary, false, null);
                        entryButton.padTop(125);
                        cardContent.add(entryButton);

                        Vector2 padding = new Vector2(atlas.findRegion("active_selector").originalWidth - atlas.findRegion(name + "_active").originalWidth, atlas.findRegion("active_selector").originalHeight - atlas.findRegion(name + "_active").originalHeight);

                        cardDrawable = new ButtonDrawables(new TextureRegionDrawable(atlas.findRegion("active_selector")),
                                new TextureRegionDrawable(atlas.findRegion(name + "_active")),
                                padding);

                    } else {
                        ButtonDrawables d = new ButtonDrawables(normalNormal.tint(Palette.greyBeige),
                                normalDown.tint(Palette.paleCream));
                        AnimatedButton.AnimatedButtonStyle stylePrimary = new AnimatedButton.AnimatedButtonStyle(
                                d,
                                Palette.greyBeige,
                                2.0f,
                                FontCache.getInstance().getLuckFont(),
                                150.0f,
                                FontSize.FONT_BUTTON_SMALL
                        );

                        Table entryButton = new MenuButton(instructor.get(i).getInstructorName(), stylePrimary, false, null);
                        entryButton.padTop(125);
                        cardContent.add(entryButton);

                        cardDrawable = new TextureRegionDrawable(atlas.findRegion(name + "_active"));
                    }

                    style = new AnimatedButton.AnimatedButtonStyle(cardDrawable);

                    style.setPrefHeight(238);
                    style.setPrefWidth(174);
                    MenuButton card = new MenuButton(cardContent, style, false, SoundManager.getInstance().getButtonSound());

                    card.setClickable(true);

                    if (instructor.get(i).instructorCompleted()) {
                        if (selectedInstructor != null) {
                            if (selectedInstructor.getInstructorName().equals(instructor.get(i).getInstructorName())) {
                                card.setActive(true);
                            }
                        }
                    }
                    cards.add(card);
                    // The listener goes on the card just built, which sits at position 0 when
                    // instructor 0 is locked.
                    card.addListener(new StoreCardListener(this, i));

                }
            }

            rowCount = 1;
            for (int i = 0; i < cards.size; i++) {
                cardGrid.add(cards.get(i)).pad(30);
                if ((i + 1) % 3 == 0) {
                    cardGrid.row();
                    rowCount++;
                }
            }

            rootTable.setBackground(new ScrollingBackground(new TextureRegion(manager.get("backgrounds/background_assets.png", Texture.class)), 0.4f, stage.getViewport()));


            // camera scroller for touch input
            List<Actor> notScrollables = new ArrayList<Actor>();
            // The list of non-scrolling actors is left empty because this layout has no back
            // button.
            cardScroller = new CameraScrollListener(camera, cardsTop, cardsCenterY, stage, notScrollables);

            rootTable.align(Align.top);
            rootTable.add(asWearHouse).padBottom(25).row();
            rootTable.add(systemText).padBottom(25).row();
            rootTable.add(cardGrid).row();

            NinePatchDrawable normalNormalLarge = new NinePatchDrawable(atlas.createPatch("ui_back_button_full"));
            NinePatchDrawable normalDownLarge = new NinePatchDrawable(atlas.createPatch("ui_button_full"));

            ButtonDrawables d = new ButtonDrawables(normalNormalLarge.tint(Palette.crimson),
                    normalDownLarge.tint(Palette.coral));
            AnimatedButton.AnimatedButtonStyle stylePrimary = new AnimatedButton.AnimatedButtonStyle(
                    d,
                    Palette.crimson,
                    2.0f,
                    15.0f,
                    FontCache.getInstance().getLuckFont(),
                    FontSize.FONT_BUTTON
            );
            confirmButton = new MenuButton(i18NBundle.format("choiceConfirm"), stylePrimary, false, null);
            confirmButton.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    // Clearing storeMode and initialized makes the next show call run
                    // buildCollection from scratch instead of reusing the store layout.
                    storeMode = false;
                    initialized = false;
                    game.setHardMode(false);
                    game.refreshInstructorAssets(lastInstructor.getInstructor());
                    // The local save is written before the exit slide starts, so it does not wait
                    // for the animation.
                    SaveManager.getInstance().saveLocal(true);

                    changeAnimation(AnimationPhase.EXIT_ANIMATION, new Runnable() {
                        @Override
                        public void run() {
                            if (onExit != null) {
                                List<Instructor> instructor = GameContext.getInstance().getInstructors();

                                game.getAnalyticsTracker().logEvent("instructors", "instructorExitSelected", instructor.get(selectedIndex).getInstructorName(), 0L);

                                onExit.run();
                            }
                        }
                    });
                }
            });

            // The second welcome text sits below the card grid, and the confirm button goes last,
            // 50 units lower.
            rootTable.add(systemText2).row();
            rootTable.add(confirmButton).padTop(50);

            stage.addActor(rootTable);

            inputMultiplexer.addProcessor(cardScroller.getGestureDetector());
            inputMultiplexer.addProcessor(stage);

            initialized = true;

            game.getAnalyticsTracker().logScreen("instructors");
            game.getAnalyticsTracker().logEvent("instructors", "instructorsComplete", String.valueOf(completedCount), (long) completedCount);
        }

        lastInstructor = this.selectedInstructor;
    }

    /**
     * NFD splits each accented letter into a base letter and combining marks, and the regex then
     * drops every non-ASCII char, so "café" becomes "cafe". Characters with no ASCII base letter
     * disappear entirely.
     */
    public static String stripAccents(String s)
    {
        s = Normalizer.normalize(s, Normalizer.Form.NFD);
        s = s.replaceAll("[^\\p{ASCII}]", "");
        return s;
    }

    /**
     * Hides the unlock panel if one was ever created; the field itself is kept.
     */
    private void releaseTransition() {
        if (unlockTransition != null) {
            unlockTransition.hide();
        }
    }

    /**
     * Returns false only when the choice changed to a completed instructor. Tapping the current
     * card gives hasChanged false and returns true. A different completed card repaints both
     * cards, updates GameContext and returns false. A different locked card with the switch off
     * repaints nothing and returns true; with the switch on it repaints and still returns true.
     */
    final boolean trySelectInstructor(int index) {
        Instructor newInstructor = GameContext.getInstance().getInstructors().get(index);
        // hasChanged needs a previous selection, a different getInstructor() value, and a new
        // object that is not already GameContext's selection. With no previous selection it is
        // false, so nothing repaints.
        Boolean hasChanged = (selectedInstructor != null) && (!selectedInstructor.getInstructor().equals(newInstructor.getInstructor())) && (newInstructor != GameContext.getInstance().getInstructorSelected());

        // Assigned before the unlock test, so tapping a locked card still makes it
        // selectedInstructor, which showUnlockTransition then passes to its panel.
        selectedInstructor = GameContext.getInstance().getInstructors().get(index);
        if (selectedInstructor.instructorCompleted() || MainGame.getInstance().isAllLevelsEnabled()) {
            if (hasChanged) {
                if (selectedInstructor != null) {
                    // selectedIndex still points at the previous card here; setSelectedCard below
                    // is what moves it.
                    setUnselectedCard(selectedIndex);
                }

                setSelectedCard(index);

                GameContext.getInstance().setInstructorSelected(selectedInstructor);
                GameContext.getInstance().enableAudio();

            }
        }

        selectable = true;

        return ((hasChanged) && (!selectedInstructor.instructorCompleted())) | (!hasChanged);

    }

    /**
     * Moves the camera for the current slide phase, then acts the stage. The first call after
     * enterPending is set starts the enter phase itself.
     */
    private void updateAnimation(float delta) {
        if (enterPending) {
            enterPending = false;
            animate(AnimationPhase.ENTER_ANIMATION);
        }

        // The speed is one viewport height per 0.3 seconds. Both slides cover one viewport height
        // (from 1.5h to 0.5h or back), so each lasts about 0.3 s: 1280 units at about 4267 units
        // per second.
        float itemOffset = camera.viewportHeight / 0.3f;
        switch (getAnimation()) {
            case EXIT_ANIMATION:
                float endPosY = camera.viewportHeight * 1.5f;
                if (camera.position.y <= endPosY) {
                    camera.translate(0, (itemOffset * delta));
                    // An overshoot in a single frame is clamped to the end position before the
                    // phase changes and onExit runs.
                    if (camera.position.y > endPosY) {
                        camera.position.y = endPosY;
                        animate(AnimationPhase.STEADY_BACK);

                        onExit.run();
                    }
                    camera.update();
                } else {
                    animate(AnimationPhase.STEADY_BACK);
                    onExit.run();
                }
                break;
            case ENTER_ANIMATION:
                float endPos = (camera.viewportHeight / 2.0f);
                if (camera.position.y > endPos) {
                    camera.translate(0, -(itemOffset * delta));
                    if (camera.position.y < endPos) {
                        camera.position.y = endPos;
                        animate(AnimationPhase.STEADY_FRONT);
                    }
                    camera.update();
                } else {
                    // If the camera is already at or below the center, the enter phase ends at
                    // once.
                    animate(AnimationPhase.STEADY_FRONT);
                }
                break;
            default:
                break;
        }

        if (stage != null) {
            stage.act(delta);
        }
    }

    /**
     * Closes any open instructor dialog first and builds the panel only once it is hidden, so the
     * two never overlap. Dismissing the panel runs refreshCards.
     */
    public void showUnlockTransition() {

        InstructorPopupManager.getInstance().closeInstructorDialogWithCallback(true, new HintBox.HideCallback() {
            @Override
            public void onHidden() {
                unlockTransition = new InstructorCasePanel(atlas, stage, false, selectedInstructor, new InstructorCasePanel.DismissListener() {
                    @Override
                    public void onDismiss() {
                        refreshCards();
                    }
                });


                unlockTransition.show();
            }
        });
    }

    /**
     * Rebuilds the whole collection when the number of completed instructors changed, then runs
     * resize at the current screen size so the new root table is sized and the scroll bounds
     * reset. Otherwise it only updates the progress bars. Example: completedCount 3 and a context
     * count of 4 means one instructor unlocked, so the grid is rebuilt.
     */
    public void refreshCards() {

        if (completedCount != GameContext.getInstance().countCompletedInstructors()) {
            initialized = false;
            buildCollection();
            resize((int)stage.getViewport().getScreenWidth(), (int)stage.getViewport().getScreenHeight());
        } else {
            List<Instructor> instructor = GameContext.getInstance().getInstructors();
            for (int i = 0; i < instructor.size(); i++) {
                if (!instructor.get(i).instructorCompleted() && !MainGame.getInstance().isAllLevelsEnabled() && GameContext.getInstance().getInstructors().size() > i) {
                    if (cardProgressMap != null && cardProgressMap.get(i) != null) {
                        // Only locked instructors have an entry, so this sets each bar to the
                        // current card count from GameContext.
                        cardProgressMap.get(i).setCurrent(GameContext.getInstance().getInstructors().get(i).getCurrentCards());
                    }
                }
            }
        }
    }

    public void setEnterPending(boolean enterPending) {
        this.enterPending = enterPending;
    }

    /**
     * Unloads the COLLECTION assets, then disposes and nulls the stage and atlas.
     */
    @Override
    public void dispose() {
        game.unloadScreenAssets(TextureAsset.COLLECTION);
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
    public void hide() {
    }

    /**
     * Returns true when rootTable is null or has no running scene2d actions.
     */
    @Override
    public boolean isAnimating() {
        return !(rootTable != null ? rootTable.hasActions() : false);
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    /**
     * updateAnimation also acts the stage, so draw shows this frame's state. applyFling runs last
     * and needs the cardScroller created by a build.
     */
    @Override
    public void render(float delta) {
        updateAnimation(delta);

        if (stage != null) {
            stage.draw();
        }

        cardScroller.applyFling(delta);
    }

    /**
     * Sizes the root table to fit the title plus grid, aligns its top with the world top, and
     * derives the camera's scroll range. It needs a build first, because it reads asWearHouse,
     * rootTable and cardScroller.
     */
    @Override
    public void resize(int width, int height) {
        // Passing true re-centers the camera, so camera.position.y equals half the world height
        // afterwards.
        stage.getViewport().update(width, height, true);

        viewHeight = camera.viewportHeight;
        // compute root table size
        float neededHeight = 253 * rowCount;
        // rootHeight is the larger of the view height and the content height. Example: a title
        // preferred height of 600 with rowCount 3 gives 600 + 759 = 1359, which is more than 1280,
        // so rootHeight is 1359.
        float rootHeight = viewHeight > (asWearHouse.getPrefHeight() + neededHeight) ? viewHeight : asWearHouse.getPrefHeight() + neededHeight;

        // reset root table position and size
        rootTable.setSize(stage.getViewport().getWorldWidth(), rootHeight);
        // A root taller than the world gets a negative y, so its top edge stays at the top of the
        // view and the overflow hangs below.
        rootTable.setPosition(0, stage.getViewport().getWorldHeight() - rootHeight);

        // Continuing the example: cardsTop = 640 - (1359 - 1280) = 561 and cardsCenterY = 640, so
        // the camera can scroll down 79 units. When content fits, both are 640 and there is no
        // scroll range.
        cardsTop = stage.getViewport().getWorldHeight() / 2 - (rootHeight - stage.getViewport().getWorldHeight());
        cardsCenterY = stage.getViewport().getWorldHeight() / 2;

        cardScroller.setMinY(cardsTop);
        cardScroller.setMaxY(cardsCenterY);
        // The store layout has no back button, so this step is skipped there.
        if (backButton != null) {
            backButton.padBottom(-155 + camera.viewportHeight);
            backButton.setPosition(55, camera.position.y);
        }
    }

    /**
     * The builders return early once initialized is set, so repeated show calls keep the existing
     * layout and only update lastInstructor.
     */
    @Override
    public void show() {
        if (storeMode) {
            buildStore();
        } else {
            buildCollection();
        }
    }

    /**
     * Runs the base phase change first, then the screen's own work, but only after a build,
     * because it needs the camera, atlas and multiplexer.
     */
    @Override
    public void changeAnimation(AnimationPhase animation, Runnable listener) {
        super.changeAnimation(animation, listener);

        if (initialized) {
            switch (animation) {
                case ENTER_ANIMATION:

                    if (!initialized) {
                        buildCollection();
                    } else {
                        // With initialized already true here, this either refreshes the progress
                        // bars or rebuilds the grid before the camera slide starts.
                        refreshCards();
                    }

                    // Input stays off during the slide and comes back only on STEADY_FRONT.
                    Gdx.input.setInputProcessor(null);
                    // Puts the camera one viewport height above center, so the ENTER_ANIMATION
                    // case in updateAnimation slides it down to the center.
                    camera.position.y = camera.viewportHeight * 1.5f;
                    camera.update();

                    if (!storeMode) {
                        InstructorPopupManager.getInstance().closeInstructorDialogWithCallback(true, new HintBox.HideCallback() {
                            @Override
                            public void onHidden() {


                                // After any dialog closes, a random unfinished instructor is
                                // previewed and becomes selectedInstructor. An empty list shows no
                                // preview and keeps the previous selection.
                                List<Instructor> sortInstructors = GameContext.getInstance().getUnfinishedInstructors();

                                if (sortInstructors.size() > 0) {
                                    selectedInstructor = sortInstructors.get(MathUtils.random.nextInt(sortInstructors.size()));
                                    InstructorPopupManager.getInstance().showInstructorPreview(stage, atlas, selectedInstructor);
                                }

                            }
                        });
                    }
                    break;

                case STEADY_FRONT:
                    // The full input chain is installed only once the entry slide is done.
                    Gdx.input.setInputProcessor(inputMultiplexer);
                    break;

                case EXIT_ANIMATION:
                    // Any instructor dialog is closed and input is cut before the exit slide moves
                    // the camera.
                    InstructorPopupManager.getInstance().closeInstructorDialog(true);
                    Gdx.input.setInputProcessor(null);
                    break;

                case STEADY_BACK:
                    // Hides the unlock panel and allows selection again once the exit has settled.
                    releaseTransition();
                    selectable = true;
                    break;

                default:
                    break;
            }
        }
    }
}
