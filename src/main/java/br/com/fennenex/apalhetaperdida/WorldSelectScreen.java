/*
 * Shows a horizontally paged carousel of world cards and routes the player from it into a world's
 * level select, a world unlock, or a banner about what a world still requires. Cards are built in
 * setFocus, laid out in resize, and moved by three input paths: dragging the shared strip,
 * flinging, or picking a dot in the pager, all of which update selectedWorld. changeAnimation runs
 * the screen's phases: ENTER fades in and then calls STEADY_FRONT, which gives input back, hands
 * out pending world awards and case rewards, and opens instructor, energy or unlock popups. A
 * group of boolean flags carries state between these callbacks and guards actions that must run
 * only once, such as opening level select.
 */
package br.com.fennenex.apalhetaperdida;

import br.com.fennenex.apalhetaperdida.Backend.AwardCaseSlot;
import br.com.fennenex.apalhetaperdida.Backend.AwardItem;
import br.com.fennenex.apalhetaperdida.Backend.GameContext;
import br.com.fennenex.apalhetaperdida.Backend.InstructorPopupManager;
import br.com.fennenex.apalhetaperdida.Backend.MusicPlayer;
import br.com.fennenex.apalhetaperdida.Backend.Palette;
import br.com.fennenex.apalhetaperdida.Backend.Progress;
import br.com.fennenex.apalhetaperdida.Backend.RewardGenerator;
import br.com.fennenex.apalhetaperdida.Backend.SaveManager;
import br.com.fennenex.apalhetaperdida.Backend.SoundManager;
import br.com.fennenex.apalhetaperdida.Enums.AnimationPhase;
import br.com.fennenex.apalhetaperdida.Enums.CaseReward;
import br.com.fennenex.apalhetaperdida.Enums.InstructorMessage;
import br.com.fennenex.apalhetaperdida.Enums.Instructor2;
import br.com.fennenex.apalhetaperdida.Enums.TextureAsset;

import app.drawable.BackgroundDrawable;
import app.drawable.ColorBackground;
import app.hud.CaseOpenView;
import app.hud.CaseRewardPanel;
import app.hud.CaseSlotsTable;
import app.hud.ItemSelector;
import app.hud.RewardCaseWidget;
import app.hud.SelectScreenHeader;
import app.hud.WorldCard;

import dialogs.IntensivePromoPopup;
import dialogs.HintBox;
import dialogs.UnlockBanner;

import app.config.WorldData;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.utils.viewport.ExtendViewport;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Select worlds
 */
public class WorldSelectScreen extends BaseScreen implements ItemSelector.SelectorListener {


    /**
     * Root of the fade-in and fade-out; the end of its alpha sequence runs the phase callbacks and
     * moves the screen to STEADY_FRONT or STEADY_BACK.
     */
    private Table rootTable;

    private Table backgroundTable;
    private SelectScreenHeader starBar;
    /**
     * Full-width invisible strip behind the cards that catches drags and flings over the carousel;
     * resize sets its height to a card's minimum height.
     */
    private Container<Actor> dragArea;

    /**
     * One container per page in page order, so index i is world i; the last entry holds the
     * placeholder card with world index -1.
     */
    private Array<Container<WorldCard>> worldCards;
    /**
     * Only the real world cards, without the placeholder, so an index here matches a world index
     * and can go up to worldCount - 1.
     */
    private Array<WorldCard> cardActors;
    private ItemSelector pager;
    private Container<ItemSelector> pagerContainer;

    private CaseSlotsTable awardPanel;
    private Container<CaseSlotsTable> awardPanelContainer;

    private TextureAtlas atlas;

    //camera stuff
    private float centerY;
    /**
     * Set by any pan and cleared on a primary-button touch up; touch up uses it to tell a tap,
     * which enters a world, from the end of a drag, which snaps to a page.
     */
    private boolean dragging = false;
    /**
     * Set when a fling has already moved one page, so the following touch up does not snap the
     * carousel a second time.
     */
    private boolean flinged = false;

    private Table overlayTable;
    private UnlockBanner unlockBanner;

    /**
     * Index of the centred page: 0..worldCount-1 are worlds and worldCount is the placeholder. A
     * negative value passed to the constructor makes setFocus restore the last saved choice.
     */
    private int selectedWorld = 0;
    /**
     * Set once the collection opened by the startup flow has closed; while true, STEADY_FRONT
     * skips the energy popup.
     */
    private boolean introDone = false;
    /**
     * True once setFocus has built every actor; until then changeAnimation only runs the base
     * class logic, and show builds the screen on its first call.
     */
    private boolean built = false;
    /**
     * True while a newly unlocked world is being shown; it changes how the cards are built and is
     * cleared when the enter animation ends.
     */
    private boolean unlockAnimating = false;
    /**
     * Set at the end of an enter that followed an unlock and cleared in STEADY_BACK; while set,
     * STEADY_FRONT hands out no pending world award.
     */
    private boolean enterDone = false;
    /**
     * Asks STEADY_FRONT to act on the centred world once, the same way a tap on its card does.
     */
    private boolean awardCheckPending = false;
    /**
     * Remembers that the "coming soon" help was shown on the placeholder page, so leaving that
     * page replaces it with a login or default message.
     */
    private boolean helpPending = false;
    /**
     * Guard so only one delayed action opens level select; it is set right before the switch and
     * cleared each time STEADY_FRONT starts.
     */
    private boolean unlocking = false;
    /**
     * Makes the endless floating motion of the cards start only on the first enter; adding it
     * again would stack a second forever action on every card.
     */
    private boolean firstEnter = true;
    /**
     * Computed in show; STEADY_FRONT offers the energy popup at most once per show while it is
     * true.
     */
    private boolean checkEnergy = true;
    private int totalStars;
    private int worldCount;
    /**
     * worldCount + 1, because the placeholder card adds one page after the last world.
     */
    private int pageCount;

    private MainGame game;
    /**
     * When true, STEADY_FRONT opens the collection first and only comes back to this screen after
     * it closes.
     */
    private boolean startupFlow;
    private  CaseOpenView rewardDialog;
    private InputMultiplexer inputMultiplexer;


    /**
     * Keeps the last selected world under the key "selected" so a later visit can restore it.
     */
    private Preferences preferences;


    /**
     * Sets up only the stage, viewport, input chain and empty card arrays; actors are built later
     * by setFocus, which needs loaded assets and player data.
     */
    public WorldSelectScreen(int selectedWorld, boolean pendingAward, boolean introShown){
        this.setMode(TextureAsset.WORLDSELECTSCREEN);
        this.game = MainGame.getInstance();
        this.selectedWorld = selectedWorld;
        this.awardCheckPending = pendingAward;
        this.startupFlow = introShown;
        preferences = Gdx.app.getPreferences("selectedPreferences");

        //camera stuff
        OrthographicCamera gameCamera = new OrthographicCamera();
        // An ExtendViewport always keeps at least 768 by 1280 world units visible and widens one
        // axis for other aspect ratios; resize reads the resulting world size into size.
        ExtendViewport gameViewport = new ExtendViewport(768, 1280, gameCamera);
        this.stage = new Stage();
        rootTable = new Table();
        rootTable.setFillParent(true);
        stage.addActor(rootTable);

        stage.setViewport(gameViewport);

        // Sits ahead of the stage in the multiplexer, so it sees every event first and can consume
        // it before scene2d does.
        InputAdapter inputAdapter = new InputAdapter() {
            @Override
            public boolean keyUp(int keycode) {
                // An open popup on the award panel is closed by any key; the method then returns
                // false, so the stage still receives the key.
                if (awardPanel != null && awardPanel.hasOpenPopup()) {
                    awardPanel.dismissPopup();
                } else if (keycode == Input.Keys.BACK) {
                    // Back is consumed here and given to the header's return button only when no
                    // award popup is open.
                    starBar.toggleReturnButton();
                    return  true;
                }

                return false;
            }

            @Override
            public boolean touchDown(int screenX, int screenY, int pointer, int button) {
                // Touches from any pointer but the first, or any button but the primary one, are
                // consumed here and never reach the stage, so multi-touch cannot drag the
                // carousel.
                return pointer != 0 || button != 0;
            }

            @Override
            public boolean touchDragged(int screenX, int screenY, int pointer) {
                // Drags are filtered only by pointer, since touchDragged carries no button.
                return pointer != 0;
            }

            @Override
            public boolean touchUp(int screenX, int screenY, int pointer, int button) {
                return pointer != 0 || button != 0;
            }
        };


        inputMultiplexer = new InputMultiplexer(inputAdapter, stage);

        worldCards = new Array<Container<WorldCard>>();
        this.cardActors = new Array<WorldCard>();
    }

    /**
     * After a reward is granted here, the level select screen queued as the next screen refreshes
     * its reward display; any other next screen is left alone.
     */
    private void updateGameHud() {
        if (game.getNextScreen() instanceof LevelSelectScreen) {
            ((LevelSelectScreen)game.getNextScreen()).refreshRewards();
        }
    }

    /**
     * Called after every fling and touch up. On the placeholder page it shows the "coming soon"
     * help and remembers it; on a world page it replaces that help, or a blocked dialog, with a
     * random default message when signed in or a login prompt otherwise, then unblocks the
     * manager.
     */
    private void showLoginOrHelp() {
        if (selectedWorld == worldCount) {
            InstructorPopupManager.getInstance().showInstructorHelp(InstructorMessage.HELP_SOON);
            helpPending = true;
        } else if (helpPending || InstructorPopupManager.getInstance().isBlocked()) {
            helpPending = false;
            if (MainGame.getInstance().getGameServices().isSignedIn()) {
                InstructorPopupManager.getInstance().showInstructorHelp(InstructorMessage.randomDefaultEnum());
            } else {
                InstructorPopupManager.getInstance().showInstructorHelp(InstructorMessage.LOGIN_POPUP);
            }

            InstructorPopupManager.getInstance().setBlocked(false);
        }
    }

    /**
     * Places card i at size.x / 2 + (i - target) * 610 so the target card is centred and the rest
     * are spaced 610 units apart. Example: size.x = 768, target = 1 puts card 0 at -226, card 1 at
     * 384 and card 2 at 994.
     */
    private void layoutWorlds(int target) {
        //layout worlds in their correct places
        for (int i = 0; i < pageCount; i ++) {
            worldCards.get(i).setPosition(size.x / 2 + (-target + i) * 610, centerY);
        }

        // Once the screen is steady, each card fades back to full opacity over 0.2 seconds after
        // the jump.
        if (getAnimation() == AnimationPhase.STEADY_FRONT) {
            for (int i = 0; i < pageCount; i ++ ) {
                if (i == target) {
                    worldCards.get(i).addAction(Actions.alpha(1f, 0.2f));
                } else {
                    worldCards.get(i).addAction(Actions.alpha(1f, 0.2f));
                }
            }
        }
    }

    /**
     * target is the new x of card 0, and every other card follows at a 610 unit step. Unlocked
     * cards bounce one way for a positive diff and the other way for a negative diff; a diff of
     * zero moves the cards without a bounce.
     */
    private void moveWorldsBy(float target, float diff) {
        for (int i = 0; i < pageCount; i ++) {
            worldCards.get(i).setPosition(i * 610 + target, worldCards.get(i).getY());
            if (worldCards.get(i).getActor().isUnlocked()) {
                if (diff > 0) {
                    worldCards.get(i).getActor().playBounce(false);
                } else if (diff < 0) {
                    worldCards.get(i).getActor().playBounceVariant(false);
                }
            }
        }
    }

    /**
     * Animated version of layoutWorlds: each card eases to its slot in 0.3 seconds, and the pager
     * is then told the new page so its indicator matches.
     */
    private void slideToWorld(int target, boolean right) {
        for (int i = 0; i < pageCount; i++ ) {
            worldCards.get(i).addAction(Actions.moveTo(size.x / 2 + (-target + i) * 610, centerY, 0.3f, Interpolation.exp5Out));
            if (worldCards.get(i).getActor().isUnlocked()) {
                if (right) {
                    worldCards.get(i).getActor().playBounce(true);
                } else {
                    worldCards.get(i).getActor().playBounceVariant(true);
                }
            }
        }

        pager.selectItem(target);
    }

    /**
     * Moves the carousel by diff stage units, but refuses moves that push card 0 past 75% of the
     * screen width to the right, or the last page past 25% to the left. Example: width 768 and 5
     * pages refuse card 0 beyond 576 or below -(4 * 610 - 192) = -2248. A refused move only sets
     * selectedWorld to that end.
     */
    private void dragWorlds(float diff) {
        //verificando se a lista andou demais
        float target = worldCards.get(0).getX() + diff;
        if (target > size.x * 0.75f) {
            selectedWorld = 0;
        } else if (target < - ((pageCount - 1)*610 - size.x * 0.25f)) {
            if (selectedWorld != pageCount - 1) {
                selectedWorld = pageCount - 1;
            }
        } else {
            moveWorldsBy(target, diff);
            // The pager takes progress as a fraction of screen width with the opposite sign;
            // onDrag applies the inverse conversion when the pager is dragged.
            pager.setProgress(- (diff / size.x));
        }
    }

    /**
     * Records the level pick for the world in every case; only without skipAnimation does it mark
     * the unlock animation as played, break the card's padlock and open level select 1.7 seconds
     * later.
     */
    private void unlockWorld(final int worldIndex, boolean skipAnimation) {
        GameContext.getInstance().getSceneManager().recordLevelPick(worldIndex, 0, -1, skipAnimation);
        if (!skipAnimation) {
            GameContext.getInstance().getProgress().setUnlockedWorldAnimationPlayed(worldIndex);
            cardActors.get(worldIndex).breakPadlock();
            // The delay lets the padlock animation play before the screen changes; the unlocking
            // check keeps a second trigger from opening level select again.
            stage.addAction(Actions.delay(1.7f, Actions.run(new Runnable() {
                @Override
                public void run() {
                    if (!unlocking) {
                        unlocking = true;
                        game.showLevelSelect(worldIndex, false, false);
                    }
                }
            })));
        }
    }

    private void actStage(float delta) {
        if (stage != null ) { stage.act(delta); }
    }

    /**
     * Pager callback: the direction of the bounce comes from comparing the old and new index,
     * every card eases to its slot, and only the selected card stays touchable so taps reach just
     * the centred world.
     */
    @Override
    public void onItemSelected(int index) {
        boolean right = selectedWorld < index;

        selectedWorld = index;
        for (int i = 0; i < pageCount; i++ ) {
            if (i != selectedWorld) {
                worldCards.get(i).setTouchable(Touchable.disabled);
                worldCards.get(i).addAction(Actions.parallel(Actions.moveTo(size.x / 2 + (-index + i) * 610, centerY, 0.3f, Interpolation.exp5Out)));
            } else {
                worldCards.get(i).setTouchable(Touchable.enabled);
                worldCards.get(i).addAction(Actions.parallel(Actions.moveTo(size.x / 2 + (-index + i) * 610, centerY, 0.3f, Interpolation.exp5Out)));
            }
            if (worldCards.get(i).getActor().isUnlocked()) {
                if (right) {
                    worldCards.get(i).getActor().playBounce(true);
                } else {
                    worldCards.get(i).getActor().playBounceVariant(true);
                }
            }
        }

        // The highest world that may be saved as the remembered choice: the last world when all
        // levels are enabled, otherwise the furthest unlocked one.
        int maxWorld;
        if (game.isAllLevelsEnabled()) {
            maxWorld = pageCount - 1;
        } else {
            maxWorld = GameContext.getInstance().getProgress().getUnlockedWorld();
        }

        // The placeholder page and worlds past maxWorld are never saved, so a later visit cannot
        // open on a page the player cannot use.
        if (selectedWorld < pageCount - 1 && selectedWorld <= maxWorld) {
            preferences.putInteger("selected", selectedWorld);
            preferences.flush();
        }

    }

    /**
     * Releases the screen's assets and stage, nulls the stage and atlas so actStage and render
     * stop touching them, and resets the instructor popup manager, which holds references to this
     * stage.
     */
    @Override
    public void dispose() {
        game.unloadScreenAssets(TextureAsset.WORLDSELECTSCREEN);
        game.unloadAsset("backgrounds/selector-background.jpg");

        if (stage != null) {
            stage.dispose();
            stage = null;
        }

        if (atlas != null) {
            atlas.dispose();
            atlas = null;
        }
        InstructorPopupManager.getInstance().resetInstance();
    }

    /**
     * Shown only when infinite energy is not active and services are ready; the promotional flag
     * saved here is read by show, which then stops offering this popup.
     */
    public void showEnergyPopup(){
        if(!GameContext.getInstance().getPlayerData().getInfiniteEnergy().isInfiniteEnergyActive() && game.isServicesReady()){
            SaveManager.getInstance().setPromotionalPopup(true);
            IntensivePromoPopup energyPopup = new IntensivePromoPopup(atlas, stage, false);
            energyPopup.show();
        }
    }

    public void resetAwardPanel() {
        awardPanel.refreshSlots();
    }

    /**
     * The pager reports drags as a fraction of screen width; -v * size.x turns that into stage
     * units for dragWorlds, e.g. v = 0.1 on a 768 wide world gives -76.8.
     */
    @Override
    public void onDrag(float v) {
        dragWorlds(- v * size.x);
    }

    public void setAwardCheckPending(boolean pending) {
        this.awardCheckPending = pending;
    }

    /**
     * Returns true when rootTable is null or has no actions still running, i.e. when no enter or
     * exit fade is in progress.
     */
    @Override
    public boolean isAnimating() {
        return !(rootTable != null ? rootTable.hasActions() : false);

    } //nada ta rolando

    /**
     * Builds every actor of the screen. With forced it first empties the stage and card arrays so
     * a rebuild does not stack duplicates, and at the end it calls resize because the new actors
     * have no layout yet.
     */
    @Override
    public void setFocus(boolean forced){

        if(forced){
            stage.clear();
            this.worldCards = new Array<Container<WorldCard>>();
            this.cardActors = new Array<WorldCard>();
            startupFlow = game.isHardMode();
        }

        // rootTable is created once in the constructor, so it is added back here after a forced
        // clear.
        stage.addActor(rootTable);

        final I18NBundle locale = game.getLocaleBundle();

        game.loadScreenAssets(TextureAsset.WORLDSELECTSCREEN);
        final AssetManager manager =  game.getAssets();


        // The atlas comes from the asset manager, so loadScreenAssets must run before this lookup.
        atlas = manager.get(TextureAsset.WORLDSELECTSCREEN.getAssetAtlas(), TextureAtlas.class);


        //star things
        int stars[] = GameContext.getInstance().getPlayerData().getWorldStars();

        // The total over all worlds is passed to the header and compared later with each world's
        // star requirement.
        totalStars = 0;

        for (int i = 0; i < stars.length; i ++) {
            totalStars += stars[i];
        }



        //Star bar things
        starBar = new SelectScreenHeader(totalStars, atlas, new Runnable() {
            @Override
            public void run() {
                animate(AnimationPhase.EXIT_ANIMATION);
                game.showStartScreen();
            }
        }, new Runnable() {
            @Override
            public void run() {
                InstructorPopupManager.getInstance().hideInstructorDialog();
                game.showCollection(new Runnable() {
                    @Override
                    public void run() {
                        game.showWorldSelectAnimated(true);
                    }
                }, false);
            }
        }, new Runnable() {
            @Override
            public void run() {
                game.showGlossary(new Runnable() {
                    @Override
                    public void run() {
                        MusicPlayer.getInstance().fadeInCurrent(0.8f);
                        game.showWorldSelectAnimated(true);
                    }
                });
            }
        });


        stage.addActor(starBar);

        //building unlock things
        overlayTable = new Table();
        overlayTable.setFillParent(true);
        overlayTable.setBackground(new ColorBackground(Palette.inkBlack));
        overlayTable.setVisible(false);
        overlayTable.setTouchable(Touchable.enabled);
        unlockBanner = new UnlockBanner(atlas, overlayTable);
        unlockBanner.setFillParent(true);


        //world things
        final ArrayList<WorldData> worlds = MainGame.getInstance().getWorldData().getWorlds();
        worldCount = worlds.size();

        int currentWorld;

        // currentWorld is the furthest world the player may enter: the last world when all levels
        // are enabled, otherwise the progress value.
        if (game.isAllLevelsEnabled()) {
            currentWorld = worlds.size() - 1;
        } else {
            currentWorld = GameContext.getInstance().getProgress().getUnlockedWorld();
        }

        // A negative selection restores the saved page, falling back to currentWorld when nothing
        // was saved.
        if (selectedWorld < 0) {
            selectedWorld = preferences.getInteger("selected", currentWorld);
        }

        Set<String> previousChordsSet = new HashSet<String>();
        pageCount = worldCount + 1;

        // A world unlock that has not played its animation yet centres the new world and is
        // consumed here so it plays only once.
        if (GameContext.getInstance().getSceneManager().isWorldUnlocked() && GameContext.getInstance().getProgress().getUnlockedWorldAnimationPlayed() < currentWorld) {
            unlockAnimating = true;
            GameContext.getInstance().getSceneManager().resetWorldUnlock();
            selectedWorld = currentWorld;
        }

        //Creating informations for core screen
        for (int i = 0; i < worldCount; i++) {
            WorldData currentWorldData = worlds.get(i);
            Set<String> chords = currentWorldData.getChords();
            chords.removeAll(previousChordsSet);

            // Chords are joined with ", " in the set's iteration order.
            StringBuilder newChordString = new StringBuilder();

            for (String newChord : chords) {
                if (newChordString.length() == 0) {
                    newChordString.append(newChord);
                } else {
                    newChordString.append(", ").append(newChord);
                }
            }

            previousChordsSet.addAll(chords);

            int starResult;

            // A world with no entry in the stars array gets 0 stars instead of reading past the
            // end.
            if (stars.length >= i + 1) {
                starResult = stars[i];
            } else {
                starResult = 0;
            }

            boolean isUnlocked;

            // For worlds below the unlocked index, the card's state comes from comparing that
            // world's value in getUnlockedLevel with 11.0f; for the rest it depends only on
            // whether all levels are enabled.
            if (i < GameContext.getInstance().getProgress().getUnlockedWorld()) {
                isUnlocked = GameContext.getInstance().getProgress().getUnlockedLevel().get(i) == 11.0f;
            } else {
                isUnlocked = MainGame.getInstance().isAllLevelsEnabled();
            }

            // During an unlock animation the fifth argument is already true at index currentWorld
            // rather than only above it, so the world being unlocked is built in the same state as
            // the worlds after it until breakPadlock runs.
            final WorldCard worldCard = new WorldCard(i, locale, newChordString.toString(), starResult, unlockAnimating ? i > currentWorld - 1 : i > currentWorld, currentWorldData.getStarsToUnlock(), atlas, isUnlocked && GameContext.getInstance().isWorldHardSelected(i));
            cardActors.add(worldCard);
            Container<WorldCard> card = new Container<WorldCard>(worldCard);
            card.setTransform(true);
            worldCards.add(card);

        }


        /*
        adiciona o placeholder para dar sensacao de menu scrolling
         */
        WorldCard placeholder = new WorldCard(-1, locale, null, 0, true, 0, atlas, false);
        placeholder.setTransform(true);
        worldCards.add(new Container<WorldCard>(placeholder));

        /**
         * set up pager
         */
        pager = new ItemSelector(pageCount, atlas, this);
        pagerContainer = new Container<ItemSelector>(pager);
        pagerContainer.padBottom(50);
        stage.addActor(pagerContainer);

        // Added before the cards so the cards lie above it on the stage and take hits first;
        // touches between cards land on this strip.
        dragArea = new Container<Actor>();
        dragArea.setTouchable(Touchable.enabled);
        stage.addActor(dragArea);


        //add game screen things to stage
        for (Container<WorldCard> card : worldCards) {
            stage.addActor(card);
        }

        // A final copy of pageCount for the anonymous listeners below.
        final int pages = pageCount;

        /**
         * this gesture listener is attached to each world card
         */
        final ActorGestureListener unlockDialogGestureListener = new ActorGestureListener(){

            @Override
            public void fling(InputEvent event, float velocityX, float velocityY, int button) {
                super.fling(event, velocityX, velocityY, button);

                Gdx.app.log("WORLDS", "vx: " + velocityX + " vy: " + velocityY);
                if (button == 0) {

                    // A horizontal fling faster than 1000 in either direction moves exactly one
                    // page and stops at the first and last page.
                    if (velocityX < -1000) {
                        if (selectedWorld < pages - 1) {
                            selectedWorld ++;
                            flinged = true;
                            slideToWorld(selectedWorld, false);
                        }
                    } else if (velocityX > 1000) {
                        if (selectedWorld > 0) {
                            selectedWorld --;
                            flinged = true;
                            slideToWorld(selectedWorld, true);
                        }
                    }
                }

                showLoginOrHelp();

            }

            @Override
            public void pan(InputEvent event, float x, float y, float deltaX, float deltaY) {
                super.pan(event, x, y, deltaX, deltaY);

                dragging = true;

                // The pan delta is mapped from the strip's local space to screen space and back to
                // stage space using only x, so vertical motion never moves the carousel.
                Vector2 coordinates = stage.stageToScreenCoordinates(dragArea.localToStageCoordinates(new Vector2(deltaX, deltaY)));
                Vector2 deltaVector = new Vector2(coordinates.x, 0);

                deltaVector = stage.screenToStageCoordinates(deltaVector);


                Gdx.app.log("WORLDS", "DRAG dx: " + deltaVector.x + " x: " + coordinates.x);
                dragWorlds(deltaVector.x);


            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                super.touchUp(event, x, y, pointer, button);

                if (button == 0) {
                    Vector2 coordinates = stage.stageToScreenCoordinates(dragArea.localToStageCoordinates(new Vector2(x, y)));
                    Gdx.app.log("WORLDS", "Block - UP dragging: " + dragging + " fling: " + flinged + " x: " + coordinates.x);
                    // A tap with no drag on a real world acts on it; the placeholder page, or the
                    // end of a drag, falls through to the snap branch below.
                    if (!dragging && selectedWorld < worldCount) { //apenas valida, se nao rolou drag, entra

                        final int selected = selectedWorld; //salvando id atual para ser usado na acao
                        /*
                        atualizando config de estrelas
                         */
                        int stars[] = GameContext.getInstance().getPlayerData().getWorldStars();

                        totalStars = 0;

                        for (int i = 0; i < stars.length; i ++) {
                            totalStars += stars[i];
                        }

                        // When the card reports isUnlocked() as false, level select opens after
                        // about half a second; meanwhile the instructor dialog closes and the
                        // award panel fades out and is then hidden.
                        if(!worldCards.get(selected).getActor().isUnlocked()) {
                            final WorldCard actor = worldCards.get(selected).getActor();
                            final boolean isHard = actor.isHardMode();
                            actor.addAction(Actions.delay(0.49799997f, Actions.run(new Runnable() {
                                @Override
                                public void run() {
                                    if (!unlocking) {
                                        unlocking = true;
                                        game.showLevelSelect(selected, false, isHard);
                                        animate(AnimationPhase.STEADY_BACK);
                                    }
                                }
                            })));

                            InstructorPopupManager.getInstance().closeInstructorDialog(true);

                            if (awardPanel.isVisible()) {
                                awardPanel.addAction(Actions.sequence(Actions.fadeOut(0.4f, Interpolation.exp10Out), Actions.run(new Runnable() {
                                    @Override
                                    public void run() {
                                        awardPanel.setVisible(false);
                                    }
                                })));
                            }

                        } else if(totalStars >= worlds.get(selected).getStarsToUnlock() && selected == (currentWorld + 1) && !worldCards.get(selected).getActor().isHardMode()) {
                            unlockWorld(selected, false);

                        } else {


                            // Anything else shows the requirement banner, unless it is already on
                            // stage or the card is the placeholder. The overlay is removed and
                            // added again so it is on top of the cards with the banner added above
                            // it, and it fades to 0.8 alpha.
                            if(!unlockBanner.hasParent() && worldCards.get(selected).getActor().getWorldIndex() != -1) {
                                unlockBanner.setWorldInfo(worldCards.get(selected).getActor().getMaxLevel(), worldCards.get(selected).getActor().isHardMode());
                                if (overlayTable.hasParent()) {
                                    overlayTable.remove();
                                }
                                stage.addActor(overlayTable);

                                stage.addActor(unlockBanner);
                                overlayTable.setVisible(true);
                                overlayTable.addAction(Actions.sequence(Actions.alpha(0), Actions.alpha(0.8f, 0.2f)));
                                unlockBanner.animateIn(0);
                            }
                        }

                    } else {
                        // After a drag without a fling, the carousel snaps to whatever page the
                        // pager settles on.
                        if (!flinged) {
                            selectedWorld = pager.confirmSelection();
                        }
                    }

                    dragging = false;
                    flinged = false;
                }

                showLoginOrHelp();
            }
        };


        // Capture listener on the strip: it handles flings and pans like the card listener, but on
        // touch up it only snaps after a drag and never enters a world.
        final ActorGestureListener mainActorGestureListener = new ActorGestureListener() {

            @Override
            public void fling(InputEvent event, float velocityX, float velocityY, int button) {
                super.fling(event, velocityX, velocityY, button);

                if(button == 0) {

                    if(velocityX < -1000) {
                        if(selectedWorld < pages - 1) {
                            selectedWorld ++;
                            flinged = true;
                            slideToWorld(selectedWorld, false);
                        }
                    } else if(velocityX > 1000) {
                        if(selectedWorld > 0) {
                            selectedWorld --;
                            flinged = true;
                            slideToWorld(selectedWorld, true);
                        }
                    }
                }

                showLoginOrHelp();


            }


            @Override
            public void pan(InputEvent event, float x, float y, float deltaX, float deltaY) {
                super.pan(event, x, y, deltaX, deltaY);

                dragging = true;

                Vector2 coordinates = stage.stageToScreenCoordinates(dragArea.localToStageCoordinates(new Vector2(deltaX, deltaY)));
                Vector2 deltaVector = new Vector2(coordinates.x, 0);

                deltaVector = stage.screenToStageCoordinates(deltaVector);

                dragWorlds(deltaVector.x);
            }
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                super.touchUp(event, x, y, pointer, button);
                if(button == 0) {

                    Vector2 coordinates = stage.stageToScreenCoordinates(dragArea.localToStageCoordinates(new Vector2(x, y)));

                    if(dragging && !flinged) {
                        selectedWorld = pager.confirmSelection();
                    }

                    dragging = false;
                    flinged = false;
                }
                showLoginOrHelp();

            }
        };

        // At first only the card whose world index equals the selection takes touches;
        // onItemSelected changes this later. The placeholder's -1 never matches here.
        for (Container<WorldCard> card : worldCards) {
            if (selectedWorld == card.getActor().getWorldIndex()) {
                card.setTouchable(Touchable.enabled);
            } else {
                card.setTouchable(Touchable.disabled);
            }

            card.getActor().addGestureListener(unlockDialogGestureListener);
        }

        dragArea.addCaptureListener(mainActorGestureListener);


        // Claiming a case rolls the rewards right away. They are applied to GameContext only in
        // onReset of the opening view, so closing without reset leaves them unapplied.
        awardPanel = new CaseSlotsTable(stage, new RewardCaseWidget.CaseClaimListener() {
            @Override
            public void onClaim(int index) {
                final RewardGenerator rewardGenerator = new RewardGenerator(atlas, manager);

                /** Gets the awardCase from UserData using the slot number.
                 *
                 */
                CaseReward awardCase = GameContext.getInstance().getPlayerData().getRewardCaseList().get(index).getAwardSize();

                final List<AwardItem> rewards = rewardGenerator.generateRewards(awardCase, null);

                rewardDialog = new CaseOpenView(stage, rewards, awardCase, new CaseOpenView.CaseOpenListener() {
                    @Override
                    public void onClose() {
                        // Closing the opening view lets the panel move on to the next case waiting
                        // to be shown.
                        awardPanel.resumePendingCase();
                    }

                    @Override
                    public void onReset() {
                        for (AwardItem item : rewards) {
                            GameContext.getInstance().applyReward(item);
                        }

                        GameContext.getInstance().enableAudio();
                    }
                }, true);
            }
        }, atlas, locale);

        // Hidden at build; STEADY_FRONT shows it when it grants a rare case, and tapping a card
        // hides it again.
        awardPanel.setTransform(true);
        awardPanel.setVisible(false);
        awardPanelContainer = new Container<CaseSlotsTable>(awardPanel);

        stage.addActor(awardPanelContainer);

        // The background texture is loaded here before get is called on it below; dispose unloads
        // it.
        game.loadTexture("backgrounds/selector-background.jpg");

        backgroundTable = new Table();
        backgroundTable.setBackground(new BackgroundDrawable(new TextureRegion(game.getAssets().get("backgrounds/selector-background.jpg", Texture.class)), null));
        backgroundTable.setFillParent(true);
        stage.addActor(backgroundTable);
        // Added last, so toBack is needed to draw it behind the cards and panels.
        backgroundTable.toBack();

        built = true;

        if (forced) {
            resize((int)stage.getViewport().getScreenWidth(), (int)stage.getViewport().getScreenHeight());
        }

    }

    @Override
    public void render(float v) {

        // Actions run before drawing, so the fades and moves started by input are already applied
        // in this frame.
        actStage(v);

        if (stage != null) {
            stage.draw();
        }

    }

    @Override
    public void resize(int width, int height) {

        // true recentres the camera, so world point (0, 0) is the lower-left corner and the
        // positions below are in plain world units.
        stage.getViewport().update(width, height, true);

        size = new Vector2(stage.getViewport().getWorldWidth(), stage.getViewport().getWorldHeight());


        starBar.updateCartButton();

        unlockBanner.setOrigin(stage.getViewport().getWorldWidth()/2, stage.getViewport().getWorldHeight()/2);

        // Every card and panel is placed around this vertical centre; with the 1280 minimum height
        // it is at least 640.
        centerY = this.size.y * 0.5f;

        // The drag strip spans the width and one card's height, centred on centerY, so drags only
        // count at card level.
        dragArea.setWidth(this.size.x);
        dragArea.setHeight(worldCards.get(0).getMinHeight());
        dragArea.setPosition(0, centerY - worldCards.get(0).getMinHeight()/2);

        // Cards jump to their slots for the current selection without animation, since the old
        // positions are stale after a size change.
        layoutWorlds(selectedWorld);

        pager.selectItem(selectedWorld);

        // The pager sits 400 units above the centre and the award panel 500 below; at a height of
        // 1280 that is y = 1040 and y = 140.
        pagerContainer.setPosition(size.x / 2, centerY + 400);
        awardPanelContainer.setPosition(size.x / 2, centerY + -500);

        if(rewardDialog != null) {
            rewardDialog.resize(new Vector2(stage.getViewport().getWorldWidth(), stage.getViewport().getWorldHeight()));
        }

        InstructorPopupManager.getInstance().moveInstructorDialog(size);
    }

    @Override
    public void pause() {}

    @Override
    public void resume() {

    }

    @Override
    public void hide() {
    }

    /**
     * A null input hands control back to this screen's own chain, which puts the key and touch
     * filter in front of the stage.
     */
    @Override
    public void setInput(InputProcessor input) {
        super.setInput(input);
        if (input != null) {
            Gdx.input.setInputProcessor(input);
        } else {
            Gdx.input.setInputProcessor(inputMultiplexer);
        }
    }

    @Override
    public void show(){
        // Input is off until STEADY_FRONT restores it, so taps during the enter fade are ignored.
        Gdx.input.setInputProcessor(null);

        // The energy popup is offered only when energy is not infinite forever and no promotional
        // popup has been marked yet.
        checkEnergy = !(GameContext.getInstance().getPlayerData().getInfiniteEnergy().isForever()) && !SaveManager.getInstance().isPromotionalPopup();

        // The first show builds the screen; later shows hide the award panel and, if a world was
        // unlocked meanwhile, centre that world and start the unlock state.
        if (!built) {
            setFocus(false);
        } else {
            awardPanel.setVisible(false);
            if(GameContext.getInstance().getSceneManager().isWorldUnlocked()) {
                unlockAnimating = true;
                GameContext.getInstance().getSceneManager().resetWorldUnlock();
                selectedWorld = GameContext.getInstance().getProgress().getUnlockedWorld();
            }
        }
        game.getAnalyticsTracker().logScreen("worldSelect");
        // With no instructor chosen, a default one is selected and its assets refreshed, so the
        // instructor dialog below can be created.
        if(GameContext.getInstance().getInstructorSelected() == null) {
            GameContext.getInstance().selectInstructorByName(Instructor2.SELINA.getInstructorName());
            game.refreshInstructorAssets(null);
        }

        if(GameContext.getInstance().getInstructorSelected() != null) {
            InstructorPopupManager.getInstance().createInstructorDialog(stage, awardPanel);
        }

        // When the fade ends the pager is synced to the selection, and an unlock-driven enter sets
        // enterDone, which holds back world award delivery until STEADY_BACK clears it.
        changeAnimation(AnimationPhase.ENTER_ANIMATION, new Runnable() {
            @Override
            public void run() {
                pager.selectItem(selectedWorld);
                if(unlockAnimating) {
                    unlockAnimating = false;
                    enterDone = true;
                }
            }
        });
    }

    /**
     * Before setFocus has run, none of the actors exist, so only the base class handles the phase.
     */
    @Override
    public void changeAnimation(AnimationPhase nextPhase, final Runnable callback) {
        super.changeAnimation(nextPhase, callback);

        if (!built) {
            return;
        }

        switch (nextPhase) {

            case ENTER_ANIMATION:

                game.loadScreenAssets(TextureAsset.WORLDSELECTSCREEN);
                /**
                 * disable wordSelectInput while we're making the animation enter
                 */
                Gdx.input.setInputProcessor(null);

                // Fades the root in over half a second; at the end it runs the caller's callback
                // and then moves to STEADY_FRONT, which turns input back on.
                rootTable.addAction(Actions.sequence(Actions.alpha(0), Actions.alpha(1f, 0.5f), Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        if(callback != null)
                            callback.run();

                        animate(AnimationPhase.STEADY_FRONT);

                        // Each card drifts forever through six 5 second moves. The x steps (0,
                        // -d/2, -d/2, 0, d/2, d/2) and y steps (-d, -d, d, d, d, -d) each sum to
                        // zero, so every 30 second loop ends where it began. Flipping the sign of
                        // d per card sends neighbours opposite ways.
                        float dc = 10f;

                        if(firstEnter) {
                            firstEnter = false;

                            for(int i = 0; i < worldCards.size; i ++) {
                                Container<WorldCard> card = worldCards.get(i);
                                card.addAction(Actions.forever(Actions.sequence(
                                        Actions.moveBy(0 , -dc, 5f, Interpolation.pow2Out),
                                        Actions.moveBy(-dc/2, -dc, 5f, Interpolation.pow2In),
                                        Actions.moveBy(-dc/2, dc, 5f, Interpolation.pow2Out),
                                        Actions.moveBy(0, dc, 5f, Interpolation.pow2In),
                                        Actions.moveBy(dc/2, dc, 5f, Interpolation.pow2Out),
                                        Actions.moveBy(dc/2, -dc, 5f, Interpolation.pow2In)
                                )));
                                dc *= -1;
                            }
                        }
                    }
                })));

                starBar.addAction(Actions.sequence(Actions.alpha(0), Actions.alpha(1f, 0.5f)));
                awardPanelContainer.addAction(Actions.sequence(Actions.alpha(0), Actions.alpha(1f, 0.5f)));

                pagerContainer.addAction(Actions.sequence(Actions.alpha(0), Actions.alpha(1f, 0.5f)));
                pagerContainer.addAction(Actions.sequence(Actions.alpha(0), Actions.alpha(1f, 0.5f)));
                dragArea.addAction(Actions.sequence(Actions.alpha(0), Actions.alpha(1f, 0.5f)));

                backgroundTable.addAction(Actions.sequence(Actions.alpha(0), Actions.alpha(1f, 0.5f)));

                for (Container<WorldCard> card : worldCards) {
                    if (card.equals(worldCards.get(selectedWorld))) {
                        card.addAction(Actions.sequence(Actions.alpha(0), Actions.alpha(1f, 0.5f)));
                    } else {
                        card.addAction(Actions.sequence(Actions.alpha(0), Actions.alpha(1f, 0.5f)));
                    }
                }
                break;

            case EXIT_ANIMATION:

                // Input stays off during the exit fade; the callback and the switch to STEADY_BACK
                // run only after the root reaches alpha 0.
                Gdx.input.setInputProcessor(null);

                rootTable.addAction(Actions.sequence(Actions.alpha(0, 0.5f), Actions.run(new Runnable() {
                    @Override
                    public void run() {

                        if(callback != null)
                            callback.run();
                        animate(AnimationPhase.STEADY_BACK);

                    }
                })));

                starBar.addAction(Actions.sequence(Actions.alpha(0, 0.5f)));
                awardPanelContainer.addAction(Actions.sequence(Actions.alpha(0, 0.5f)));
                pagerContainer.addAction(Actions.sequence(Actions.alpha(0, 0.5f)));
                pagerContainer.addAction(Actions.sequence(Actions.alpha(0, 0.5f)));
                dragArea.addAction(Actions.sequence(Actions.alpha(0, 0.5f)));
                backgroundTable.addAction(Actions.sequence(Actions.alpha(0, 0.5f)));

                for (Container<WorldCard> card : worldCards) {
                    card.addAction(Actions.sequence(Actions.alpha(0, 0.5f)));
                }
                break;

            case STEADY_FRONT:
                // Steady again: the level select guard is cleared, the city music plays and
                // touches go back to the filtered chain.
                unlocking = false;
                MusicPlayer.getInstance().playMusic(SoundManager.getInstance().getCityMusic());
                Gdx.input.setInputProcessor(inputMultiplexer);

                final Progress prog = GameContext.getInstance().getProgress();
                boolean rewardGiven = false;

                // A non-negative value names the world whose award is still waiting; it is set to
                // -1 here before the case is shown, so a later steady phase cannot grant the same
                // award again.
                int worldDelivery = prog.getPendingAwardDeliverWorld();

                resetAwardPanel();

                // Awards are held back while a card action is pending, after an unlock enter, or
                // while services are not ready.
                if (!awardCheckPending && !enterDone && worldDelivery >= 0 && game.isServicesReady()) {
                    int type = prog.getWorldAwards().get(worldDelivery);
                    prog.setPendingAwardDeliverWorld(-1);


                    rewardGiven = true;


                    // Award type 1 gives a rare case, 2 a normal case and 3 an epic case; each
                    // adds the case to a slot when its panel finishes, and only the rare case also
                    // shows the award panel. Any other type gives nothing.
                    switch (type) {
                        case 1:
                            final CaseReward caseReward = CaseReward.RARE_AWARD;

                            new CaseRewardPanel(atlas, stage, caseReward, new Runnable() {
                                @Override
                                public void run() {
                                    awardPanel.addCase(new AwardCaseSlot(caseReward));
                                    GameContext.getInstance().enableAudio();
                                    updateGameHud();
                                    awardPanel.setVisible(true);
                                }
                            });
                            break;
                        case 2:
                            final CaseReward caseReward2 = CaseReward.NORMAL_AWARD;

                            new CaseRewardPanel(atlas, stage, caseReward2, new Runnable() {
                                @Override
                                public void run() {
                                    awardPanel.addCase(new AwardCaseSlot(caseReward2));
                                    GameContext.getInstance().enableAudio();
                                    updateGameHud();
                                }
                            });
                            break;
                        case 3:
                            final CaseReward caseReward3 = CaseReward.EPIC_AWARD;

                            new CaseRewardPanel(atlas, stage, caseReward3, new Runnable() {
                                @Override
                                public void run() {
                                    awardPanel.addCase(new AwardCaseSlot(caseReward3));
                                    GameContext.getInstance().enableAudio();
                                    updateGameHud();
                                }
                            });

                            break;
                        default:
                            rewardGiven = false;
                            break;
                    }
                }

                // The startup flow takes priority over popups: the collection opens first, and its
                // close callback ends the flow and shows this screen again.
                if (startupFlow) {
                    game.showCollection(new Runnable() {
                        @Override
                        public void run() {
                            introDone = true;
                            startupFlow = false;
                            game.showWorldSelectAnimated(true);
                        }
                    }, true);
                } else if (!rewardGiven) {
                    // With no reward shown, the first steady phase of a show may offer the energy
                    // popup once the instructor dialog has closed; otherwise the instructor popup
                    // is shown.
                    if (checkEnergy && !introDone && game.isServicesReady()) {
                        checkEnergy = false;
                        InstructorPopupManager.getInstance().closeInstructorDialogWithCallback(true, new HintBox.HideCallback() {
                            @Override
                            public void onHidden() {
                                showEnergyPopup();
                            }
                        });

                    } else {
                        InstructorPopupManager.getInstance().showInstructorPopup(stage, atlas, awardPanel);
                    }
                }

                // Mirrors a tap on the centred card, with stars summed afresh. Here the unlock
                // needs only enough stars and a real world index, without the tap's check for the
                // world after currentWorld or hard mode.
                if (awardCheckPending) {
                    awardCheckPending = false;
                    ArrayList<WorldData> worldList = MainGame.getInstance().getWorldData().getWorlds();
                    int[] stars = GameContext.getInstance().getPlayerData().getWorldStars();
                    totalStars = 0;

                    for (int i = 0; i < stars.length; i++) {
                        totalStars += stars[i];
                    }

                    if (!worldCards.get(selectedWorld).getActor().isUnlocked()) {

                        final WorldCard actor = worldCards.get(selectedWorld).getActor();
                        actor.addAction(Actions.delay(0.49799997f, Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                if (!unlocking) {
                                    unlocking = true;
                                    game.showLevelSelect(selectedWorld, false, actor.isHardMode());
                                }
                            }
                        })));

                    } else {
                        if (selectedWorld < worldList.size() && totalStars >= worldList.get(selectedWorld).getStarsToUnlock()) {
                            unlockWorld(selectedWorld, false);
                        } else {

                            if (!unlockBanner.hasParent() && worldCards.get(selectedWorld).getActor().getWorldIndex() != -1) {
                                unlockBanner.setWorldInfo(worldCards.get(selectedWorld).getActor().getMaxLevel(), worldCards.get(selectedWorld).getActor().isHardMode());
                                if (overlayTable.hasParent()) {
                                    overlayTable.remove();
                                }
                                stage.addActor(overlayTable);

                                stage.addActor(unlockBanner);
                                overlayTable.setVisible(true);
                                overlayTable.addAction(Actions.sequence(Actions.alpha(0), Actions.alpha(0.8f, 0.2f)));
                                unlockBanner.animateIn(0);
                            }
                        }
                    }
                }

                break;

            // Leaving the steady state ends the unlock-enter hold, so the next STEADY_FRONT may
            // deliver awards again.
            case STEADY_BACK:
                enterDone = false;
                break;
        }
    }

    /**
     * Called when a case opening view is reset; the instructor popup comes back once the rewards
     * have been applied.
     */
    @Override
    public void onReset() {
        InstructorPopupManager.getInstance().showInstructorPopup(stage, atlas, awardPanel);
    }
}
