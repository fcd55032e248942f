/*
 * Builds and runs the level-selection screen for one world in normal or hard mode: a header bar, a
 * three-column grid of twelve level boards and a row of reward cases, over a background and music
 * chosen per world. The constructor sets up camera, stage, input filtering and the highest
 * unlocked level. show() builds the UI once through setFocus, and setHardMode reruns it with true
 * to rebuild. Entry runs changeAnimation through ENTER_ANIMATION into STEADY_FRONT, which enables
 * input and chains the energy gift, award and practice-unlock dialogs. LevelButtonListener reads
 * this screen's package-visible fields, so setFocus must have set them before any board is tapped.
 */
package br.com.fennenex.apalhetaperdida;

import br.com.fennenex.apalhetaperdida.Backend.AwardCaseSlot;
import br.com.fennenex.apalhetaperdida.Backend.AwardItem;
import br.com.fennenex.apalhetaperdida.Backend.GameContext;
import br.com.fennenex.apalhetaperdida.Backend.InstructorPopupManager;
import br.com.fennenex.apalhetaperdida.Backend.LevelSession;
import br.com.fennenex.apalhetaperdida.Backend.MusicPlayer;
import br.com.fennenex.apalhetaperdida.Backend.ChordManager;
import br.com.fennenex.apalhetaperdida.Backend.Progress;
import br.com.fennenex.apalhetaperdida.Backend.RewardGenerator;
import br.com.fennenex.apalhetaperdida.Backend.SoundManager;
import br.com.fennenex.apalhetaperdida.Enums.AnimationPhase;
import br.com.fennenex.apalhetaperdida.Enums.CaseReward;
import br.com.fennenex.apalhetaperdida.Enums.TextureAsset;

import app.button.LevelBoard;
import app.drawable.BackgroundDrawable;
import app.hud.CaseOpenView;
import app.hud.CaseRewardPanel;
import app.hud.CaseSlotsTable;
import app.hud.RewardCaseWidget;
import app.hud.SelectScreenHeader2;
import dialogs.BalloonDialog;
import dialogs.EnergyBalloon;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.utils.viewport.ExtendViewport;
import com.badlogic.gdx.utils.viewport.Viewport;

import java.util.List;

public class LevelSelectScreen extends BaseScreen
{
    private AssetManager assets;
    TextureAtlas atlas;
    private OrthographicCamera camera;
    private String backgroundPath;
    /**
     * Set true at the end of setFocus; show() builds only while it is false, and changeAnimation
     * skips all phase work until it is true.
     */
    private boolean built = false;
    InputMultiplexer inputMultiplexer;
    private Table mainTable;
    private Viewport viewport;
    /**
     * When true, a low-energy tap or the STEADY_FRONT phase opens the energy gift dialog; it is
     * cleared once that dialog is closed.
     */
    boolean showEnergyGift;
    Music music;
    MainGame game;
    int world;

    private CaseRewardPanel awardPopup;
    boolean hardMode;
    private Array<LevelBoard> levelButtons;
    /**
     * Highest zero-based level index the player may open in this world and mode; boards above it
     * are built locked and get no listener.
     */
    private int maxUnlockedLevel;
    private BalloonDialog practiceUnlockDialog;
    EnergyBalloon helpPopup;
    SelectScreenHeader2 controlBar;
    /**
     * Decides in STEADY_FRONT whether the instructor popup appears; it is cleared when practice is
     * unlocked or an award is ready to deliver.
     */
    private boolean awaitingAward;

    private RewardGenerator rewardBuilder;
    private CaseSlotsTable rewardCases;
    private CaseOpenView rewardPopup;
    private BalloonDialog energyGiftDialog;

    public LevelSelectScreen(final int world, final boolean showEnergyGift, final boolean hardMode)
    {
        super.setMode(TextureAsset.LEVELSELECTSCREEN);

        //Camera
        camera = new OrthographicCamera();
        // ExtendViewport keeps at least a 768 by 1280 world and extends one side to match the
        // screen's aspect ratio.
        viewport = new ExtendViewport(768, 1280, camera);

        game = MainGame.getInstance();
        assets = game.getAssets();
        stage = new Stage();
        mainTable = new Table();
        mainTable.setFillParent(true);
        mainTable.align(Align.top);
        stage.addActor(mainTable);
        stage.setViewport(viewport);
        this.showEnergyGift = showEnergyGift;

        // Input filter placed before the stage in the multiplexer. Returning true consumes the
        // event, so only the first pointer with the left button reaches the stage, and drags from
        // other pointers are dropped.
        final InputAdapter inputAdapter = new InputAdapter() {
            @Override
            public boolean touchDown(int screenX, int screenY, int pointer, int button)
            {
                if (pointer != 0 || button != Input.Buttons.LEFT)
                    return true;
                else
                    return false;
            }

            @Override
            public boolean touchUp(int screenX, int screenY, int pointer, int button)
            {
                if (pointer != 0 || button != Input.Buttons.LEFT)
                    return true;
                else
                    return false;
            }

            @Override
            public boolean touchDragged(int screenX, int screenY, int pointer)
            {
                if (pointer != 0)
                    return true;
                else
                    return false;
            }

            // Key-ups first go to whichever dialog or reward popup is open, in this priority
            // order. Only the Back key with nothing open is consumed; every other case returns
            // false, so the key still reaches the stage.
            @Override
            public boolean keyUp(int keycode) {
                if(energyGiftDialog!=null && energyGiftDialog.isShowing()) {
                    energyGiftDialog.toggleButton();
                } else if(practiceUnlockDialog!=null && practiceUnlockDialog.isShowing()) {
                    practiceUnlockDialog.toggleButton();
                } else if (rewardCases != null && rewardCases.hasOpenPopup()) {
                    rewardCases.dismissPopup();
                } else if(keycode == Input.Keys.BACK) {
                    controlBar.toggleBackButton();
                    return true;
                }
                return false;
            }
        };

        inputMultiplexer = new InputMultiplexer(inputAdapter, stage);

        // World size of the viewport, shared with popups, the instructor dialog and
        // LevelButtonListener's floating label; resize refreshes it.
        this.size = new Vector2(stage.getViewport().getWorldWidth(), stage.getViewport().getWorldHeight());

        //Define o mundo
        this.world = world;
        this.hardMode = hardMode;

        // In all-levels mode every level of the world is open, e.g. 12 levels give
        // maxUnlockedLevel 11. Otherwise saved progress for this world is used, falling back to 0
        // when hard progress is missing or the normal list has no entry for this world, such as a
        // list of size 2 for world 3.
        if(MainGame.getInstance().isAllLevelsEnabled())
            maxUnlockedLevel = MainGame.getInstance().getWorldData().getLevels(world).size()-1;
        else {
            if (hardMode) {
                if(GameContext.getInstance().getProgress().getUnlockedHardLevel()!=null)
                    maxUnlockedLevel = GameContext.getInstance().getProgress().getUnlockedHardLevel().get(world);
                else
                    maxUnlockedLevel = 0;
            } else {
                maxUnlockedLevel = GameContext.getInstance().getProgress().getUnlockedLevel().size > world ? GameContext.getInstance().getProgress().getUnlockedLevel().get(world) : 0;
            }

            LevelSession.getInstance().setScore(world);
        }
    }

    /**
     * Shows a gift energy dialog; closing it grants energy and then runs onClose,
     * or reshows the instructor popup if onClose is null.
     * @param onClose executed after user closes dialog or null, causing the instructor popup
     *                to reappear
     */
    final void showEnergyGiftDialog(final Runnable onClose) {
        I18NBundle bundle = game.getLocaleBundle();
        energyGiftDialog = new BalloonDialog(
                atlas,
                stage,
                false,
                bundle.format("instructor_energy_gift"),
                bundle.format("receber"),
                new BalloonDialog.CloseListener() {
                    @Override
                    public void onClosed() {
                        // Closing the gift clears the first-help flag, grants 15 energy and clears
                        // showEnergyGift, so later low-energy taps open the help popup instead.
                        GameContext.getInstance().setFirstHelp(false);
                        GameContext.getInstance().addEnergy(15);
                        showEnergyGift = false;
                        if(onClose!=null)
                            onClose.run();
                        else {
                            InstructorPopupManager.getInstance().refreshInstructorPopup();
                        }
                    }
                });
        energyGiftDialog.show();
    }

    /**
     * Induces selected screen to update its data
     */
    private void notifyLevelChanged() {
        // Only a WorldSelectScreen queued as the next screen is told to reset its award panel; any
        // other next screen is left as is.
        if ( game.getNextScreen() instanceof WorldSelectScreen ) {
            ((WorldSelectScreen)game.getNextScreen()).resetAwardPanel();
        }
    }

    private void actStage(float delta)
    {
        // The stage is null after dispose, so acting on a disposed screen does nothing.
        if(stage!=null)
            stage.act(delta);
    }

    public int getWorld() {
        return world;
    }

    public boolean isHardMode() {
        return hardMode;
    }

    public void refreshRewards() {
        rewardCases.refreshSlots();
    }

    /**
     * Defines the level background to be used
     */
    public void updateBackground()
    {
        // Keeps the current path so its texture can be unloaded once the new one is chosen; on the
        // first call there is no path yet, so nothing is unloaded.
        String previousBackgroundPath = backgroundPath != null? backgroundPath : "";
        // Each world case picks the hard or normal background plus that world's music. For
        // example, world 1 in hard mode gives the hard graveyard image with graveyard music, and
        // any world outside 0 to 5 falls to the default city background.
        switch (this.world) {
            default:
                backgroundPath = "backgrounds/001-Palhetopolis.jpg";
                music = SoundManager.getInstance().getCityMusic();
                break;

            case 0:
                if(hardMode)
                    backgroundPath = "backgrounds/Palhetopolis-hard.jpg";
                else
                    backgroundPath = "backgrounds/001-Palhetopolis.jpg";
                music = SoundManager.getInstance().getCityMusic();
                break;

            case 1:
                if(hardMode)
                    backgroundPath = "backgrounds/cemiterio-de-thriller-hard.jpg";
                else
                    backgroundPath = "backgrounds/thriller.jpg";
                music = SoundManager.getInstance().getGraveyardMusic();
                break;

            case 2:
                if(hardMode)
                    backgroundPath = "backgrounds/tropicalia-hard.jpg";
                else
                    backgroundPath = "backgrounds/003-tropicalia.jpg";
                music = SoundManager.getInstance().getTropicaliaMusic();
                break;

            case 3:
                if(hardMode)
                    backgroundPath = "backgrounds/futuristic-hard.jpg";
                else
                    backgroundPath = "backgrounds/futuristic.jpg";
                music = SoundManager.getInstance().getFuturistMusic();
                break;

            case 4:
                if(hardMode)
                    backgroundPath = "backgrounds/taverna-hard.jpg";
                else
                    backgroundPath = "backgrounds/taverna.jpg";
                music = SoundManager.getInstance().getTavernMusic();
                break;

            case 5:
                if(hardMode)
                    backgroundPath = "backgrounds/pirate-island-hard.jpg";
                else
                    backgroundPath = "backgrounds/pirate-island.jpg";

                music = SoundManager.getInstance().getPirateMusic();
                break;
        }

        if( !previousBackgroundPath.equals("") )
            game.unloadAsset(previousBackgroundPath);
        game.loadTexture(backgroundPath);
    }

    public void setHardMode(boolean hardMode) {
        // Rebuilds with setFocus(true) only when the mode actually changes, so boards, stars and
        // background follow the new mode.
        if(this.hardMode!=hardMode) {
            this.hardMode = hardMode;
            setFocus(true);
        }

    }

    @Override
    public void dispose()
    {
        // Releases the screen assets and current background, then disposes atlas and stage and
        // nulls them so render and actStage skip them afterwards.
        game.unloadScreenAssets(TextureAsset.LEVELSELECTSCREEN);
        game.unloadAsset(backgroundPath);

        if(atlas!=null) {
            atlas.dispose();
            atlas=null;
        }
        if(stage!=null) {
            stage.dispose();
            stage=null;
        }
    }

    @Override
    public boolean isAnimating()
    {
        return !(mainTable !=null? mainTable.hasActions() : false);
    }

    @Override
    public void setFocus(boolean val)
    {
        // True means a rebuild on a live screen: the stage and main table are cleared and the
        // unlocked level is recomputed from current progress. The emptied table is then re-added,
        // because stage.clear removed it.
        if(val)
        {
            stage.clear();
            mainTable.clear();

            if(game.isAllLevelsEnabled())
                maxUnlockedLevel = MainGame.getInstance().getWorldData().getLevels(world).size()-1;
            else {
                if (hardMode) {
                    if (GameContext.getInstance().getProgress().getUnlockedHardLevel() != null)
                        maxUnlockedLevel = GameContext.getInstance().getProgress().getUnlockedHardLevel().get(world);
                    else
                        maxUnlockedLevel = 0;

                } else {
                    maxUnlockedLevel = GameContext.getInstance().getProgress().getUnlockedLevel().size > world ? GameContext.getInstance().getProgress().getUnlockedLevel().get(world) : 0;
                }
                LevelSession.getInstance().setScore(world);
            }
            stage.addActor(mainTable);
        }

        // Everything below runs on every call, recreating reward cases, popups, header and level
        // boards against the freshly fetched atlas.
        I18NBundle bundle = game.getLocaleBundle();
        game.loadScreenAssets(TextureAsset.LEVELSELECTSCREEN);
        atlas = assets.get(TextureAsset.LEVELSELECTSCREEN.getAssetAtlas(), TextureAtlas.class);

        rewardBuilder = new RewardGenerator(atlas, assets);
        // Claim callback: source indexes the player's reward case list, rewards are generated from
        // that case's size, and they are shown in a CaseOpenView.
        rewardCases = new CaseSlotsTable(stage, new RewardCaseWidget.CaseClaimListener() {
            @Override
            public void onClaim(int source) {
                final AwardCaseSlot caseSlot = GameContext.getInstance().getPlayerData().getRewardCaseList().get(source);
                final CaseReward size = caseSlot.getAwardSize();
                final List<AwardItem> rewards = rewardBuilder.generateRewards(size, null);
                rewardPopup = new CaseOpenView(stage, rewards, size, new CaseOpenView.CaseOpenListener() {
                            @Override
                            public void onClose() {
                                rewardCases.resumePendingCase();
                            }

                            @Override
                            public void onReset() {
                                // Applies every generated reward to the game context, then
                                // re-enables audio.
                                for(AwardItem item: rewards) {
                                    GameContext.getInstance().applyReward(item);
                                }
                                GameContext.getInstance().enableAudio();
                            }
                        }, true);
            }
        }, atlas, bundle);
        rewardCases.setTransform(true);
        // Hidden when built; the award callbacks make it visible after adding a case, and show()
        // hides it again on later entries.
        rewardCases.setVisible(false);

        // Opened by LevelButtonListener when energy is too low and no gift is pending; its
        // runnable brings the player back to this screen in the current mode.
        helpPopup = game.getRewardDialog(stage, new Runnable() {
            @Override
            public void run() {
                game.resumeLevelSelect(true, hardMode);
            }
        }, null);

        // Each header action leaves the screen and then enters STEADY_BACK, which closes the
        // instructor dialog. Store, collection and glossary return here through resumeLevelSelect
        // with the current hardMode.
        Runnable storeRunnable = new Runnable() {
            @Override
            public void run() {
                game.pushLoadingScreen(new Runnable() {
                    @Override
                    public void run() {
                        game.resumeLevelSelect(true, hardMode);
                    }
                });
                animate(AnimationPhase.STEADY_BACK);
            }
        };
        Runnable cancelRunnable = new Runnable() {
            @Override
            public void run() {
                // Cancel goes back to world selection and re-enables the header's back button.
                game.showWorldSelectAnimated(false);
                controlBar.enableBackButton();
                animate(AnimationPhase.STEADY_BACK);
            }
        };
        Runnable collectionRunnable = new Runnable() {
            @Override
            public void run() {
                InstructorPopupManager.getInstance().hideInstructorDialog();
                game.showCollection(new Runnable() {
                    @Override
                    public void run() {
                        game.resumeLevelSelect(true, hardMode);
                    }
                }, false);
                animate(AnimationPhase.STEADY_BACK);
            }
        };

        Runnable glossaryRunnable = new Runnable() {
            @Override
            public void run() {
                game.showGlossary(new Runnable() {
                    @Override
                    public void run() {
                        // Fades the current music back in before the level select resumes.
                        MusicPlayer.getInstance().fadeInCurrent(0.8f);
                        game.resumeLevelSelect(true, hardMode);
                    }
                });

                animate(AnimationPhase.STEADY_BACK);
            }
        };

        controlBar = new SelectScreenHeader2(atlas,
                cancelRunnable,
                collectionRunnable,
                glossaryRunnable,
                storeRunnable,
                GameContext.getInstance().getEnergy(), 30);

        // Sets backgroundPath and music, which the background drawable below and playMusic at the
        // end rely on.
        updateBackground();

        LevelSession.getInstance().setScore(world);

        mainTable.setBackground(new BackgroundDrawable(new TextureRegion(assets.get(backgroundPath, Texture.class)), atlas.findRegion("ui_holder")));

        Table lvButtons = new Table();
        lvButtons.align(Align.center);
        lvButtons.padTop(20);

        levelButtons = new Array<>();
        // Builds twelve boards labelled 1 to 12, and index i is locked when i > maxUnlockedLevel.
        // For example, with maxUnlockedLevel 4 boards 1 to 5 open and boards 6 to 12 are locked
        // without listeners.
        for (int button = 0; button < 12; button++)
        {
            if (button > maxUnlockedLevel)
                levelButtons.add(new LevelBoard(String.valueOf(button + 1), false, 0, false, hardMode, atlas));
            else
            {
                LevelBoard lvButton;
                if (game.isAllLevelsEnabled())
                {
                    lvButton = new LevelBoard(String.valueOf(button + 1), true, 0, false, hardMode, atlas);
                }
                else
                {
                    // Stars come from the saved picks for this world and mode; indices past the
                    // end of the stored list get 0 stars.
                    int stars;
                    if (hardMode)
                        stars = button < GameContext.getInstance().getProgress().getHardLevelPicks().get(world).size ? GameContext.getInstance().getProgress().getHardLevelPicks().get(world).get(button) : 0;
                    else
                        stars = button < GameContext.getInstance().getProgress().getLevelPicks().get(world).size ? GameContext.getInstance().getProgress().getLevelPicks().get(world).get(button) : 0;
                    if (hardMode) // Hard mode
                    {
                        lvButton = new LevelBoard(String.valueOf(button + 1), true, stars, false, true, atlas);
                    }
                    else // Normal mode
                    {
                        lvButton = new LevelBoard(String.valueOf(button + 1), true, stars, true, false, atlas);
                    }
                }

                // Only unlocked boards get a listener; it carries the zero-based index used to
                // start the level.
                lvButton.addListener(new LevelButtonListener(this, button, lvButton));

                levelButtons.add(lvButton);
            }
        }

        // Starts a new row after every third board, so indices 2, 5, 8 and 11 close their rows and
        // twelve boards form four rows of three.
        for (int button = 0; button < levelButtons.size; button++)
        {
            lvButtons.add(levelButtons.get(button)).pad(30);
            if ((button + 1) % 3 == 0)
                lvButtons.row();
        }

        // Empty trailing cell
        lvButtons.add();

        Container<SelectScreenHeader2> container = new Container<SelectScreenHeader2>(controlBar);
        container.align(Align.top);

        // Layout from top to bottom: header, level grid, reward case row.
        mainTable.add(container);
        mainTable.row();
        mainTable.add(lvButtons);
        mainTable.row();
        mainTable.add(rewardCases);

        built = true;

        MusicPlayer.getInstance().playMusic(music);

        // A rebuild happens on a visible screen, so resize is rerun with the current screen size
        // to lay out and size the new widgets at once.
        if(val)
        {
            resize(stage.getViewport().getScreenWidth(), stage.getViewport().getScreenHeight());
        }
    }

    @Override
    public void render(float delta)
    {
        actStage(delta);

        if( stage!=null )
            stage.draw();
    }

    @Override
    public void resize(int width, int height)
    {
        // Passing true recenters the camera on the world; the new world size then feeds the help
        // popup, open dialogs and the instructor dialog.
        stage.getViewport().update(width, height, true);
        controlBar.resetStoreButton();
        size.set(stage.getViewport().getWorldWidth(), stage.getViewport().getWorldHeight());
        helpPopup.setStageSize(size);

        if(energyGiftDialog!=null) {
            energyGiftDialog.onResize(size);
        }

        if(rewardPopup!=null)
            rewardPopup.resize(new Vector2(stage.getViewport().getWorldWidth(), stage.getViewport().getWorldHeight()));

        if(awardPopup!=null)
            awardPopup.resize(new Vector2(stage.getViewport().getWorldWidth(), stage.getViewport().getWorldHeight()));

        InstructorPopupManager.getInstance().moveInstructorDialog(size);

        Gdx.app.log("SCREENSIZE", "Viewport Width: " + viewport.getScreenWidth() + " Height: " + viewport.getScreenHeight());
    }

    @Override
    public void setInput( InputProcessor newInput )
    {
        super.setInput(newInput);

        // A null processor restores this screen's own multiplexer.
        if(newInput!=null)
            Gdx.input.setInputProcessor(newInput);
        else
            Gdx.input.setInputProcessor(inputMultiplexer);
    }

    @Override
    public void show()
    {
        // Input stays off until the enter animation reaches STEADY_FRONT.
        Gdx.input.setInputProcessor(null);
        // The first show builds the UI without a rebuild. Later shows only reset it: reward cases
        // hidden, header buttons refreshed, and every board rescaled and re-enabled after
        // LevelButtonListener disabled it.
        if ( !built )
        {
            setFocus(false);
        } else {
            rewardCases.setVisible(false);
            controlBar.refreshButtons();
            for (LevelBoard board: levelButtons) {
                board.resetButtonScale();
                board.setDisabled(false);
            }
        }

        game.getAnalyticsTracker().logScreen("levelSelect");

        animate( AnimationPhase.ENTER_ANIMATION );
    }

    @Override
    public void pause()
    {
    }

    @Override
    public void resume()
    {
    }

    @Override
    public void hide()
    {
    }

    @Override
    public void changeAnimation(AnimationPhase phase, final Runnable doLater)
    {
        super.changeAnimation(phase, doLater);

        // The phases below touch mainTable, controlBar and rewardCases, which exist only once
        // setFocus has run.
        if(!built)
            return;

        switch (phase)
        {
            // Fades the main table in over 0.3 seconds with input blocked, then runs doLater and
            // moves to STEADY_FRONT.
            case ENTER_ANIMATION:
                game.loadScreenAssets(TextureAsset.LEVELSELECTSCREEN);

                Gdx.input.setInputProcessor(null);

                mainTable.addAction(Actions.sequence(Actions.alpha(0), Actions.alpha(1, 0.3f), Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        if ( doLater != null ) {
                            doLater.run();
                        }
                        animate(AnimationPhase.STEADY_FRONT);
                    }
                })));
                break;
            case STEADY_FRONT:
                // The energy counter is shown unless infinite energy is permanent.
                controlBar.setEnergyVisible(!GameContext.getInstance().getPlayerData().getInfiniteEnergy().isForever());
                Gdx.input.setInputProcessor(inputMultiplexer);

                if(music!=null)
                    MusicPlayer.getInstance().playMusic(music);

                refreshRewards();

                awaitingAward = true;

                // awaitingAward stays true only if practice is not unlocked and no award is both
                // pending and deliverable, meaning a pending world of 0 or more with services
                // ready.
                final int pendingDeliveryWorld = GameContext.getInstance().getProgress().getPendingAwardDeliverWorld();
                if ( ChordManager.getInstance().isPracticeUnlocked() || (pendingDeliveryWorld >=0 && game.isServicesReady()) ) {
                    awaitingAward = false;
                }

                // Built lazily and run only when practice is unlocked; closing the dialog sends
                // the player to the main menu.
                final Runnable unlockPracticeDialogRunnable = new Runnable() {
                    @Override
                    public void run() {
                        final I18NBundle bundle = game.getLocaleBundle();
                        practiceUnlockDialog = new BalloonDialog(
                                atlas,
                                stage,
                                false,
                                bundle.format("instructor_unlock_practice"),
                                bundle.format("train"),
                                new BalloonDialog.CloseListener() {
                                    @Override
                                    public void onClosed() {
                                        MainGame.getInstance().showMainMenu(false, false);
                                    }
                                });
                        practiceUnlockDialog.show();
                    }
                };

                // Delivers a pending world award when possible, and otherwise offers the practice
                // unlock dialog. The pending world is reset to -1 before the panel is built, so
                // the award is handled once. Award value 1 maps to RARE, 2 to NORMAL and 3 to
                // EPIC; any other value builds no panel.
                final Runnable awardDialogRunnable = new Runnable() {
                    @Override
                    public void run() {
                        Progress progress = GameContext.getInstance().getProgress();

                        final int deliverWorld = progress.getPendingAwardDeliverWorld();
                        if (deliverWorld>=0 && game.isServicesReady()) {
                            //should add an award

                            final int awardReward = progress.getWorldAwards().get(deliverWorld);
                            progress.setPendingAwardDeliverWorld(-1);

                            switch (awardReward) {
                                case 1:
                                    // Closing the panel adds the matching case, tells a queued
                                    // WorldSelectScreen, reveals the case row, shows the practice
                                    // dialog if practice is unlocked, and re-enables audio.
                                    awardPopup = new CaseRewardPanel(atlas, stage, CaseReward.RARE_AWARD, new Runnable() {
                                        @Override
                                        public void run() {
                                            rewardCases.addCase(new AwardCaseSlot(CaseReward.RARE_AWARD));
                                            notifyLevelChanged();
                                            rewardCases.setVisible(true);
                                            if (ChordManager.getInstance().isPracticeUnlocked()) {
                                                ChordManager.getInstance().disablePractice();
                                                unlockPracticeDialogRunnable.run();
                                            }
                                            GameContext.getInstance().enableAudio();
                                        }
                                    });
                                    break;
                                case 2:
                                    awardPopup = new CaseRewardPanel(atlas, stage, CaseReward.NORMAL_AWARD, new Runnable() {
                                        @Override
                                        public void run() {
                                            rewardCases.addCase(new AwardCaseSlot(CaseReward.NORMAL_AWARD));
                                            notifyLevelChanged();
                                            rewardCases.setVisible(true);
                                            if (ChordManager.getInstance().isPracticeUnlocked()) {
                                                ChordManager.getInstance().disablePractice();
                                                unlockPracticeDialogRunnable.run();
                                            }
                                            GameContext.getInstance().enableAudio();
                                        }
                                    });
                                    break;
                                case 3:
                                    awardPopup = new CaseRewardPanel(atlas, stage, CaseReward.EPIC_AWARD, new Runnable() {
                                        @Override
                                        public void run() {
                                            rewardCases.addCase(new AwardCaseSlot(CaseReward.EPIC_AWARD));
                                            notifyLevelChanged();
                                            rewardCases.setVisible(true);
                                            if (ChordManager.getInstance().isPracticeUnlocked()) {
                                                ChordManager.getInstance().disablePractice();
                                                unlockPracticeDialogRunnable.run();
                                            }
                                            GameContext.getInstance().enableAudio();
                                        }
                                    });
                                    break;
                            }
                        } else {
                            if (ChordManager.getInstance().isPracticeUnlocked()) {
                                ChordManager.getInstance().disablePractice();
                                unlockPracticeDialogRunnable.run();
                            }
                        }

                    }
                };

                // The instructor popup appears only when no gift dialog is due and neither an
                // award nor a practice dialog will follow.
                if(!showEnergyGift && awaitingAward) {
                    InstructorPopupManager.getInstance().moveInstructorDialog(size);
                    InstructorPopupManager.getInstance().showInstructorPopup(stage, atlas, rewardCases);
                }

                // The gift dialog runs the award chain once it is closed; without a gift the chain
                // runs at once.
                if(showEnergyGift) {
                    showEnergyGiftDialog(awardDialogRunnable);
                } else {
                    awardDialogRunnable.run();
                }

                break;
            // Fades out over 0.3 seconds with input blocked, then enters STEADY_BACK before
            // running doLater.
            case EXIT_ANIMATION:
                Gdx.input.setInputProcessor(null);
                mainTable.addAction(Actions.sequence(Actions.alpha(0, 0.3f), Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        animate(AnimationPhase.STEADY_BACK);
                        if ( doLater != null )
                            doLater.run();
                    }
                })));
                break;
            case STEADY_BACK:
                InstructorPopupManager.getInstance().closeInstructorDialog(false);

                break;
        }
    }

    @Override
    public void onReset() {
        // Repositions the instructor dialog for the current world size before showing the popup
        // again over the reward cases.
        InstructorPopupManager.getInstance().moveInstructorDialog(size);
        InstructorPopupManager.getInstance().showInstructorPopup(stage, atlas, rewardCases);
    }
}
