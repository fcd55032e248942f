/*
 * Shows the end-of-level results and routes the player onward. The constructor turns the ratio of
 * correct answers into a pick count from 0 to 3, works out a coin reward weighed against the saved
 * record for the level, and sets up a pointer-filtering input multiplexer. show() builds every
 * actor once, writes progress, achievements, world awards, gold and the save, and then starts
 * ENTER_ANIMATION. changeAnimation resets the actors, runs the staged entrance timeline 0.5 s
 * later, and attaches the multiplexer at STEADY_FRONT. Each button stores a code in nextAction and
 * calls continueAfterAd, which either shows an interstitial or calls performChosenAction to open
 * the next level, the level select or the world select screen.
 */
package app.core;

import br.com.fennenex.apalhetaperdida.BaseScreen;
import br.com.fennenex.apalhetaperdida.MainGame;
import br.com.fennenex.apalhetaperdida.Backend.ActorBundle;
import br.com.fennenex.apalhetaperdida.Backend.Chord;
import br.com.fennenex.apalhetaperdida.Backend.FontCache;
import br.com.fennenex.apalhetaperdida.Backend.GameContext;
import br.com.fennenex.apalhetaperdida.Backend.LabelFactory;
import br.com.fennenex.apalhetaperdida.Backend.LevelSession;
import br.com.fennenex.apalhetaperdida.Backend.MusicPlayer;
import br.com.fennenex.apalhetaperdida.Backend.Palette;
import br.com.fennenex.apalhetaperdida.Backend.ChordManager;
import br.com.fennenex.apalhetaperdida.Backend.ProgressManager;
import br.com.fennenex.apalhetaperdida.Backend.Progress;
import br.com.fennenex.apalhetaperdida.Backend.SaveManager;
import br.com.fennenex.apalhetaperdida.Backend.SoundManager;
import br.com.fennenex.apalhetaperdida.Backend.TimeCounter;
import br.com.fennenex.apalhetaperdida.Backend.TimeManager;
import br.com.fennenex.apalhetaperdida.Enums.Achievement;
import br.com.fennenex.apalhetaperdida.Enums.AnimationPhase;
import br.com.fennenex.apalhetaperdida.Enums.FontSize;
import br.com.fennenex.apalhetaperdida.Enums.GameType;
import br.com.fennenex.apalhetaperdida.Enums.LevelCost;
import br.com.fennenex.apalhetaperdida.Enums.TextureAsset;
import br.com.fennenex.apalhetaperdida.Enums.Tier;

import com.badlogic.gdx.Application;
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
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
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
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.Timer;
import com.badlogic.gdx.utils.viewport.ExtendViewport;

import app.button.AnimatedButton;
import app.button.MenuButton;
import app.drawable.AnimatedIcon;
import app.drawable.BackgroundDrawable;
import app.drawable.ButtonDrawables;
import app.drawable.ColorBackground;
import app.drawable.FlashDrawable;
import app.particles.ConfettiEmitter;

import java.util.ArrayList;
import java.util.List;

/**
 * Most actors are held in fields rather than locals because show() creates them, while
 * playEntranceAnimation, resetElements, layoutElements and resize all reach them later. They are
 * therefore null until show() has run its build block.
 */
public class LevelCompletedScreen extends BaseScreen {
    /**
     * Camera for the ExtendViewport set on stage3. The viewport keeps the base width and height
     * visible and extends the world on one axis to fit the window's aspect ratio.
     */
    private OrthographicCamera camera;
    private MainGame game;
    private AssetManager assetManager;
    /**
     * The one stage for this screen, holding the background, overlay, buttons, picks and emitters.
     * dispose() sets it to null, which is why render, updateAnimations and resize check it before
     * use.
     */
    private Stage stage3;
    /**
     * Built in the constructor but installed only at STEADY_FRONT. ENTER_ANIMATION and
     * EXIT_ANIMATION set the input processor to null, so no touch reaches the stage during those
     * phases.
     */
    private InputMultiplexer inputMultiplexer;
    /**
     * Taken from the asset manager in show() and used for every region lookup there and in
     * computeGoldPickPosition. It is released in dispose().
     */
    private TextureAtlas atlas;

    // Palette for confetti.
    private static final Color CREAM = new Color(1f, 0.968f, 0.839f, 1f);

    private boolean hardMode;
    /**
     * Set only by applyBackground for world indices 0 to 5, and unloaded in dispose().
     */
    private String backgroundPath;
    private MenuButton shareButton;
    private MenuButton glossaryButton;
    private MenuButton mapButton;
    private MenuButton nextButton;
    private MenuButton replayButton;
    private ConfettiEmitter goldConfetti;
    private ConfettiEmitter streakEmitter;
    private ConfettiEmitter silverConfetti;
    private ConfettiEmitter bronzeConfetti;
    /**
     * The number of picks earned, from 0 to 3. It drives the coin tiers, the coin-step repeat
     * count, which picks and glows animate, the tier sound and the shared image tier.
     */
    private int stars;

    /**
     * The level time converted from seconds to milliseconds. It is divided by 1000 again wherever
     * seconds are needed.
     */
    private float levelTimeMillis;
    /**
     * True only when a run with at least one pick beat the saved best time. It adds a 5-coin bonus
     * in normal mode and lets show() overwrite the saved time for three-pick runs.
     */
    private boolean fastTime = false;
    /**
     * Cleared by the replay group's first entrance action and set again after the pick glows fade
     * in. resize only relayouts actors while it is true.
     */
    private boolean interactive = true;
    /**
     * The coin reward. It starts at the tier value and, unless all levels are enabled, is reduced
     * against the saved pick record. show() adds it to gold and the counter animates towards it.
     */
    private int coins;
    private ActorBundle coinGroup;
    private Container<Label> coinLabel;
    private Container<Label> timeLabel;
    private Container<Image> timeIcon;
    private Container<Image> coinIcon;
    /**
     * show() builds the UI and writes progress only while this is false.
     */
    private boolean entered = false;
    private ActorBundle timeGroup;
    private Table overlayTable;
    private Container<Image> bronze_Star;
    private Container<Image> gold_pick_glow;
    private Container<Image> silver_pick_glow;
    private Container<Image> bronze_pick_glow;
    private Container<Image> emptyPicksContainer;
    private FlashDrawable silverPick;
    private Container<Image> silverStar;
    private Container<Image> sparkleIcon;
    private FlashDrawable goldPick;
    private Container<Image> goldPickContainer;
    private Container<Image> goldStar;
    private Container<Image> darkPickContainer;
    private Container<Image> bronzePickContainer;
    private Container<Image> silverPickContainer;
    private AnimatedIcon instructorAnimation;
    private Container<Image> instructorContainer;
    private AnimatedIcon darkPickAnimation;
    private ActorBundle picksGroup;
    private ActorBundle levelSubtitleGroup;
    /**
     * These three fields drive the hard-mode dark pick rise in updateAnimations. animTime counts
     * seconds since the rise began, and animatedCoinY eases from 150 to 300 above the screen
     * centre.
     */
    private boolean animatingCoins = false;
    private float animTime;
    private float animatedCoinY;
    private ActorBundle levelTitleGroup;
    /**
     * The action chosen by a button: 0 is next, 1 is map, 2 is replay. The initial -1 matches no
     * case, so performChosenAction would then only re-enable the buttons.
     */
    private int nextAction = -1;
    /**
     * A squared ease-in/ease-out curve, used only for the dark pick rise.
     */
    private Interpolation interpolation;
    private Stack levelTitleStack;
    /**
     * The running total shown by the coin counter. Each coin step adds coinsPerStep and is clamped
     * to coins.
     */
    private int coinsAwarded;
    private Stack levelSubtitleStack;
    /**
     * The coins added per pick step: the tier coins divided by stars, rounded up, or 0 when there
     * are no stars.
     */
    private int coinsPerStep;
    private ActorBundle replayGroup;
    private ActorBundle nextGroup;
    private ActorBundle mapGroup;
    private ActorBundle shareGroup;
    private ActorBundle glossaryGroup;
    /**
     * Set when this run unlocks practice mode. It stops the Next button from launching the next
     * level directly, so level select is shown instead.
     */
    private boolean practiceUnlockTriggered = false;
    /**
     * Set when this run raised the world award tier. Like practiceUnlockTriggered, it sends the
     * Next button to level select instead of the next level.
     */
    private boolean awardUnlocked;

    /**
     * Receives the level time in seconds, the answer counts, the chords played, the game type and
     * the difficulty. It does scoring and input setup only; actors are created later in show(), so
     * the constructor must not touch any UI field.
     */
    public LevelCompletedScreen(float time, int numCorrectAnswers, int numAnswers, List<Chord> chords, GameType currentGame, boolean isHardMode) {
        this.setMode(TextureAsset.LEVELCOMPLETED);
        camera = new OrthographicCamera();
        game = MainGame.getInstance();
        // Asks the game to load this screen's texture assets. show() asks again before reading the
        // atlas from the asset manager.
        game.loadScreenAssets(TextureAsset.LEVELCOMPLETED);
        assetManager = game.getAssets();
        ExtendViewport viewport = new ExtendViewport(MainGame.getBaseWidth(), MainGame.getBaseHeight(), camera);

        interpolation = new Interpolation.Pow(2);

        // Counts this completion. continueAfterAd only considers an interstitial once this counter
        // reaches 4.
        game.incrementSessionCounter();

        stage3 = new Stage();
        stage3.setViewport(viewport);

        levelTimeMillis = time * 1000;
        // This is float division. If numAnswers is 0 and there are no correct answers, the ratio
        // is NaN, every comparison below is false and stars becomes 0. A positive count over 0
        // gives Infinity, which counts as 3 stars.
        float numCorrectPercentage = (float) numCorrectAnswers / (float) numAnswers;
        hardMode = isHardMode;
        // The top tier needs strictly more than 90%. For example, 9 of 10 gives exactly 0.9f,
        // which is not greater than 0.9f, so that run earns 2 stars and 10 coins. 6 of 10 reaches
        // 2 stars, 5 of 10 gets 1 star and 4 of 10 gets nothing.
        if (numCorrectPercentage > 0.9f) {
            stars = 3;
            coins = 30;
        } else if (numCorrectPercentage >= 0.6f) {
            stars = 2;
            coins = 10;
        } else if (numCorrectPercentage >= 0.5f) {
            stars = 1;
            coins = 5;
        } else {
            stars = 0;
            coins = 0;
        }

        // Add the learned chords to the catalog when the level is considered completed with at least 1 star.
        if (!game.isAllLevelsEnabled() && stars >= 1 && chords != null && !chords.isEmpty()) {
            GameContext.getInstance().getLearnedChordList().addChordList(chords, currentGame);
        }

        // Each star will correspond to coins awarded gradually over time.
        if (stars != 0 && coins % stars == 0){
            coinsPerStep = coins/stars;
        } else if(stars != 0){
            coinsPerStep = coins/stars + 1;
        } else{
            coinsPerStep = 0;
        }
        coinsAwarded = 0;

        // With all levels enabled the raw tier coins are kept. It also skips the saved-record lookup
        // and, in show(), all progress writes.
        if (!game.isAllLevelsEnabled()) {
            if (stars > 0) {
                // The world and level indices come from these two LevelSession getters. show() and
                // performChosenAction read the same pair, so they must stay consistent.
                int world = LevelSession.getInstance().getScore();
                int level = LevelSession.getInstance().getMaxCombo();
                long fastestTime;
                int thisLevelPicks;

                if (hardMode) {
                    // The saved best time, in seconds, and the saved pick count for this world and
                    // level, taken from the hard-mode or normal tables. The normal tables are
                    // nested per world, then per level.
                    fastestTime = GameContext.getInstance().getProgress().getHardLevelTime().get(world).get(level);
                    thisLevelPicks = GameContext.getInstance().getProgress().getHardLevelPicks().get(world).get(level);
                } else {
                    Gdx.app.log("TIME", "from save: " + GameContext.getInstance().getProgress().getLevelTime() + "world: " + world + " level: " + level);

                    fastestTime = GameContext.getInstance().getProgress().getLevelTime().get(world).get(level);
                    thisLevelPicks = GameContext.getInstance().getProgress().getLevelPicks().get(world).get(level);
                }

                // Whether the current time beats the saved best time.
                fastTime = ((levelTimeMillis / 1000) < fastestTime);

                int picks = 0;

                // Converts the saved pick count into the coins that record is worth: 1 is 5, 2 is
                // 10, 3 is 20. Any other value, such as -1, is worth 0.
                switch (thisLevelPicks) {
                    case 1:
                        picks = 5;
                        break;
                    case 2:
                        picks = 10;
                        break;
                    case 3:
                        picks = 20;
                        break;
                }

                // Normal mode pays only the improvement over the saved record; otherwise it pays a
                // 5-coin fast-time bonus or nothing. A saved 2 picks (10) with a new 3-star run
                // (30) gives 20 coins. Repeating 2 stars (10 against 10) gives 5 if faster, else
                // 0.
                if (!isHardMode) {
                    coins = picks < coins ? coins - picks : (fastTime ? 5 : 0);
                } else {
                    // Hard mode pays a flat 20 coins only for a three-pick run when fewer than 3
                    // picks were saved. Every other hard-mode run pays 0.
                    coins = (stars == 3 && thisLevelPicks < stars ? 20 : 0);
                }

            } else {
                // A run with no picks earns no coins, even when the current time would beat the
                // saved time.
                coins = 0;
            }

        }

        // The current world size of the extended viewport. ActorBundle positioning and emitter
        // placement use it, and resize recalculates it.
        size = new Vector2(stage3.getViewport().getWorldWidth(), stage3.getViewport().getWorldHeight());
        // Swallow touches from extra pointers or other buttons, so only the first pointer's
        // left-button touches reach the stage.
        inputMultiplexer = new InputMultiplexer(
            new InputAdapter() {
                // Returning true consumes the event, so the stage never sees it. Only pointer 0
                // pressing the left button passes through; a second finger or a right click is
                // swallowed.
                @Override
                public boolean touchDown(int screenX, int screenY, int pointer, int button) {
                    return pointer != 0 || button != Input.Buttons.LEFT;
                }

                @Override
                public boolean touchDragged(int screenX, int screenY, int pointer) {
                    // Drags have no button, so only the pointer index is checked here.
                    return pointer != 0;
                }

                @Override
                public boolean touchUp(int screenX, int screenY, int pointer, int button) {
                    return pointer != 0 || button != Input.Buttons.LEFT;
                }
            },
            stage3
        );
    }

    /**
     * Loads the texture through the game and then reads it from the asset manager. The table fills
     * the stage, and toBack moves it beneath actors added earlier, such as the overlay.
     */
    private void showBackground(String backgroundPath) {
        game.loadTexture(backgroundPath);
        Table table = new Table();

        table.setBackground(new BackgroundDrawable(new TextureRegion(assetManager.get(backgroundPath, Texture.class)), null));
        table.setFillParent(true);
        stage3.addActor(table);
        table.toBack();
    }

    /**
     * Counts the label up one unit per tick from start+1 to end over roughly duration seconds.
     * libGDX runs a task repeatCount+1 times, so the extra last tick lands in the else branch and
     * just rewrites end. For example, 0 to 10 over 0.25 s ticks every 0.025 s eleven times. When
     * start equals end the interval is infinite but the single run still writes end.
     */
    private void animateCounter(final Label label, final int start, final int end, float duration) {
        final int steps = end - start;
        Timer.schedule(new Timer.Task() {
            int current = start;

            @Override
            public void run() {
                current++;
                if (current <= end) {
                    label.setText(String.valueOf(current));
                } else {
                    label.setText(String.valueOf(end));
                }
            }
        }, 0, duration / (float) steps, steps);
    }

    /**
     * Schedules the whole staged entrance as relative actions on each actor. Moves such as -260
     * then +130 then +130 add up to zero, so every actor ends where layout placed it. Changing one
     * distance means balancing the others.
     */
    private void playEntranceAnimation() {
        instructorContainer.setVisible(true);
        // The replay group's first step clears interactive, so resize stops relayouting while
        // actors are mid-flight. It stays cleared until the glow step of emptyPicksContainer sets
        // it back, about 2.55 s later.
        replayGroup.addActionToAll(Actions.sequence(
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        interactive = false;
                    }
                }),
                Actions.fadeOut(0f),
                Actions.scaleTo(0f, 0f),
                Actions.delay(1.8f),
                Actions.parallel(Actions.fadeIn(0.3f), Actions.scaleTo(1.1f, 1.1f, 0.3f, Interpolation.exp10)),
                Actions.delay(0.2f),
                Actions.scaleTo(1.0f, 1.0f, 0.1f))
        );

        // The bottom buttons pop in at staggered times: next at 1.7 s, replay at 1.8 s, map at 1.9
        // s. Each grows to 110% over 0.3 s and settles to 100%.
        nextGroup.addActionToAll(Actions.sequence(
                Actions.fadeOut(0f),
                Actions.scaleTo(0f, 0f),
                Actions.delay(1.7f),
                Actions.parallel(Actions.fadeIn(0.3f), Actions.scaleTo(1.1f, 1.1f, 0.3f, Interpolation.exp10)),
                Actions.delay(0.2f),
                Actions.scaleTo(1.0f, 1.0f, 0.1f))
        );

        mapGroup.addActionToAll(Actions.sequence(
                Actions.fadeOut(0f),
                Actions.scaleTo(0f, 0f),
                Actions.delay(1.9f),
                Actions.parallel(Actions.fadeIn(0.3f), Actions.scaleTo(1.1f, 1.1f, 0.3f, Interpolation.exp10)),
                Actions.delay(0.2f),
                Actions.scaleTo(1.0f, 1.0f, 0.1f))
        );

        // Share and glossary both start at 2.6 s, after the picks and coin counter have played.
        shareGroup.addActionToAll(Actions.sequence(
                Actions.fadeOut(0f),
                Actions.scaleTo(0f, 0f),
                Actions.delay(2.6f),
                Actions.parallel(Actions.fadeIn(0.3f), Actions.scaleTo(1.1f, 1.1f, 0.3f, Interpolation.exp10)),
                Actions.delay(0.2f),
                Actions.scaleTo(1.0f, 1.0f, 0.1f))
        );

        glossaryGroup.addActionToAll(Actions.sequence(
            Actions.fadeOut(0f),
            Actions.scaleTo(0f, 0f),
            Actions.delay(2.6f),
            Actions.parallel(Actions.fadeIn(0.3f), Actions.scaleTo(1.1f, 1.1f, 0.3f, Interpolation.exp10)),
            Actions.delay(0.2f),
            Actions.scaleTo(1.0f, 1.0f, 0.1f))
        );

        // The coin icon starts 260 below its place, rises 130 while fading in, pulses once per
        // pick, and then rises the last 130.
        coinIcon.addAction(
                Actions.sequence(
                        Actions.fadeOut(0f),
                        Actions.moveBy(0, -260f),
                        Actions.delay(0.25f),
                        Actions.parallel(Actions.fadeIn(0.6f), Actions.moveBy(0, 130f, 0.25f, Interpolation.pow2)),
                        Actions.repeat(stars, Actions.sequence(
                                Actions.delay(0.05f),
                                Actions.parallel(
                                        Actions.run(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Adds one step and clamps to coins. For example,
                                                // with 3 picks, coinsPerStep 10 and a reduced reward
                                                // of 5, the first step finds 0+10 over 5 and sets
                                                // coinsAwarded to 5. The later steps then animate 5
                                                // to 5, which just rewrites 5.
                                                if (coins > 0) {
                                                    int prevCoinsValue = coinsAwarded;
                                                    if (coinsAwarded + coinsPerStep <= coins) {
                                                        coinsAwarded += coinsPerStep;
                                                    } else {
                                                        coinsAwarded = coins;
                                                    }
                                                    animateCounter(coinLabel.getActor(), prevCoinsValue, coinsAwarded, 0.25f);
                                                }

                                            }
                                        }),
                                        Actions.sequence(
                                                Actions.scaleTo(1.1f, 1.1f, 0.15f, Interpolation.exp10),
                                                Actions.scaleTo(1.0f, 1.0f, 0.1f, Interpolation.exp10Out)))
                        )),
                        Actions.delay((3 - stars) * 0.3f),
                        Actions.delay(0.75f),
                        Actions.moveBy(0, 130f, 0.25f, Interpolation.pow2)
                )
        );



        // The label makes the same net-zero moves as the icon, starting 0.03 s later so the two do
        // not move in lockstep.
        coinLabel.addAction(
                Actions.sequence(
                    Actions.fadeOut(0f),
                    Actions.moveBy(0, -260f),
                    Actions.delay(0.28f),
                    Actions.parallel(Actions.fadeIn(0.6f), Actions.moveBy(0, 130f, 0.25f, Interpolation.pow2)),
                    Actions.delay(1.7f),
                    Actions.moveBy(0, 130f, 0.25f, Interpolation.pow2)
                )
        );

        timeIcon.addAction(
                Actions.sequence(
                        Actions.fadeOut(0f),
                        Actions.moveBy(0, -260f),
                        Actions.delay(0.3f),
                        Actions.parallel(Actions.fadeIn(1f), Actions.moveBy(0, 130f, 0.25f, Interpolation.pow2)),
                        Actions.delay(1.25f),
                        Actions.moveBy(0, 130f, 0.25f, Interpolation.pow2)
                )
        );

        timeLabel.addAction(
                Actions.sequence(
                        Actions.fadeOut(0f),
                        Actions.moveBy(0, -260f),
                        Actions.delay(0.3f),
                        Actions.parallel(Actions.fadeIn(1f), Actions.moveBy(0, 130f, 0.25f, Interpolation.pow2)),
                        Actions.delay(1.3f),
                        Actions.moveBy(0, 130f, 0.25f, Interpolation.pow2)
                )
        );

        // The empty-pick outline starts 700 below, rises 550 and so waits 150 low. The first
        // runnable then lifts every actor in picksGroup by 150 at once. The pick containers sit at
        // the same net -150 from their own moves, and the glows get their -150 from resetElements.
        emptyPicksContainer.addAction(
            Actions.sequence(
                Actions.fadeOut(0f),
                Actions.moveBy(0, -700f),
                Actions.delay(0.35f),
                Actions.parallel(Actions.fadeIn(1f), Actions.moveBy(0, 550f, 0.4f, Interpolation.pow2)),
                Actions.delay(1f),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        List<Action> actions;
                        actions = new ArrayList<>();
                        // One action per bundle member, in member order, so every pick layer rises
                        // together.
                        for (int i = 0; i < picksGroup.getActors().size(); i++) {
                            actions.add(Actions.moveBy(0, 150f, 0.2f, Interpolation.pow2));
                        }
                        picksGroup.addActions(actions);
                    }
                }),
                Actions.delay(0.2f),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        // Runs about 2.55 s after the entrance starts. It lights one glow per
                        // earned pick and then sets interactive, so resize layout resumes only
                        // after the picks have settled.
                        if(stars >= 1){
                            bronze_pick_glow.addAction(Actions.fadeIn(0.4f));
                        }
                        if(stars >= 2){
                            silver_pick_glow.addAction(Actions.fadeIn(0.4f));
                        }
                        if(stars == 3){
                            gold_pick_glow.addAction(Actions.fadeIn(0.4f));
                            // For a three-pick run, every 2 s a sparkle jumps to a random point
                            // inside the gold pick outline and blinks for 0.3 s. resetElements
                            // clears this endless loop.
                            sparkleIcon.addAction(
                                    Actions.forever(
                                            Actions.sequence(
                                                    Actions.run(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            Vector2 vec = computeGoldPickPosition();
                                                            sparkleIcon.addAction(Actions.sequence(Actions.moveTo(vec.x, vec.y, 0f),Actions.fadeIn(0.1f), Actions.delay(0.1f), Actions.fadeOut(0.1f)));// make sparkle appear

                                                        }
                                                    }),Actions.delay(2f))
                                    )
                            );
                        }
                        interactive = true;
                    }
                })
        ));

        // Runs on the dark pick container, which show() adds to the stage only in hard mode. It
        // appears at 0.2 s and plays its animation, and 2 s later updateAnimations starts lifting
        // it.
        darkPickContainer.addAction(
                Actions.sequence(
                        Actions.delay(0.2f, Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                darkPickContainer.setVisible(true);
                                darkPickAnimation.playAnimation("animtion0", 1, true);
                            }
                        })),
                        Actions.delay(2f, Actions.run(new Runnable() {
                            @Override
                            public void run() {

                                // Restarts the rise from 150 so that layoutElements' centre+150
                                // placement and the first interpolated frame line up.
                                animatingCoins = true;
                                animatedCoinY = 150f;
                                animTime = 0f;
                            }
                        }))
                )
        );

        if(stars >= 2){
            // The silver layers pop at 0.95 s, 0.3 s after bronze and 0.3 s before gold. The
            // container's pop also calls the video ad service's pauseServices, and its flash
            // starts once it has settled.
            silverPickContainer.addAction(
                    Actions.sequence(
                            Actions.fadeOut(0f),
                            Actions.moveBy(0, -700f),
                            Actions.scaleTo(0f,0f),
                            Actions.delay(0.95f),
                            Actions.moveBy(0, 550f),
                            Actions.parallel(Actions.fadeIn(0.3f), Actions.run(new Runnable() {
                                @Override
                                public void run() {
                                    game.getVideoAds().pauseServices();
                                }
                            }), Actions.scaleTo(1.1f,1.1f, 0.35f, Interpolation.exp10)),
                            Actions.scaleTo(1f,1f, 0.05f, Interpolation.exp10),
                            Actions.run(new Runnable() {
                                @Override
                                public void run() {
                                    silverPick.startFlash();
                                }
                            }))
            );
            silverStar.addAction(
                    Actions.sequence(
                            Actions.fadeOut(0f),
                            Actions.moveBy(0, -700f),
                            Actions.scaleTo(0f,0f),
                            Actions.delay(0.95f),
                            Actions.moveBy(0, 550f),
                            Actions.parallel(Actions.fadeIn(0.3f),Actions.scaleTo(1.1f,1.1f, 0.35f, Interpolation.exp10)),
                            Actions.scaleTo(1f,1f, 0.05f, Interpolation.exp10)
                            )
            );
        }

        if(stars >= 1){
            // The bronze layers pop at 0.65 s. The container's pop also calls releaseServices on
            // the video ad service.
            bronzePickContainer.addAction(
                    Actions.sequence(
                            Actions.fadeOut(0f),
                            Actions.moveBy(0, -700f),
                            Actions.scaleTo(0f,0f),
                            Actions.delay(0.65f),
                            Actions.moveBy(0, 550f),
                            Actions.parallel(Actions.fadeIn(0.3f), Actions.run(new Runnable() {
                                @Override
                                public void run() {
                                    game.getVideoAds().releaseServices();
                                }
                            }), Actions.scaleTo(1.1f,1.1f, 0.35f, Interpolation.exp10)),
                            Actions.scaleTo(1f,1f, 0.05f, Interpolation.exp10)
                    )
            );
            bronze_Star.addAction(
                    Actions.sequence(
                            Actions.fadeOut(0f),
                            Actions.moveBy(0, -700f),
                            Actions.scaleTo(0f,0f),
                            Actions.delay(0.65f),
                            Actions.moveBy(0, 550f),
                            Actions.parallel(Actions.fadeIn(0.3f), Actions.scaleTo(1.1f,1.1f, 0.35f, Interpolation.exp10)),
                            Actions.scaleTo(1f,1f, 0.05f, Interpolation.exp10)
                    )
            );
        }

        if(stars == 3){
            // The gold layers pop at 1.25 s. Halfway through the 0.35 s grow, gold confetti fires
            // and resumeServices is called; the gold flash starts before the final settle.
            goldPickContainer.addAction(
                    Actions.sequence(
                            Actions.fadeOut(0f),
                            Actions.moveBy(0, -700f),
                            Actions.scaleTo(0f,0f),
                            Actions.delay(1.25f),
                            Actions.moveBy(0, 550f),
                            Actions.parallel(Actions.fadeIn(0.3f), Actions.parallel(Actions.scaleTo(1.1f,1.1f, 0.35f, Interpolation.exp10),
                              Actions.delay(0.175f, Actions.run(new Runnable() {
                                @Override
                                public void run() {
                                    goldConfetti.emit();
                                    game.getVideoAds().resumeServices();
                                }
                            })))),
                            Actions.run(new Runnable() {
                                @Override
                                public void run() {
                                    goldPick.startFlash();
                                }
                            }),
                            Actions.scaleTo(1f,1f, 0.05f, Interpolation.exp10)
                    )
            );
            goldStar.addAction(
                    Actions.sequence(
                            Actions.fadeOut(0f),
                            Actions.moveBy(0, -700f),
                            Actions.scaleTo(0f,0f),
                            Actions.delay(1.25f),
                            Actions.moveBy(0, 550f),
                            Actions.parallel(Actions.fadeIn(0.3f), Actions.scaleTo(1.1f,1.1f, 0.35f, Interpolation.exp10)),
                            Actions.scaleTo(1f,1f, 0.05f, Interpolation.exp10)
                    )
            );
        }

        // The title pops at 0.3 s and fires the three confetti bursts 0.15 s apart. It shrinks
        // away at about 2.37 s, so it is gone before share and glossary appear.
        levelTitleStack.addAction(
                Actions.sequence(
                        Actions.fadeOut(0f),
                        Actions.scaleTo(0f,0f, 0f),
                        Actions.delay(0.3f),
                        Actions.parallel(Actions.fadeIn(0.1f),
                                Actions.scaleTo(1.1f,1.1f, 0.2f),
                                Actions.run(new Runnable() {
                                    @Override
                                    public void run() {
                                        bronzeConfetti.emit();
                                        Timer.schedule(new Timer.Task() {
                                            @Override
                                            public void run() {
                                                silverConfetti.emit();
                                            }
                                        }, 0.15f);
                                        Timer.schedule(new Timer.Task() {
                                            @Override
                                            public void run() {
                                                streakEmitter.emit();
                                            }
                                        }, 0.3f);
                                    }
                                })),
                        Actions.scaleTo(1f, 1f, 0.02f),
                        Actions.delay(1.85f),
                        Actions.scaleTo(0f, 0f, 0.15f, Interpolation.exp10))
        );

        // The subtitle pops at 0.4 s and shrinks at about 2.22 s, so it leaves before the title.
        levelSubtitleStack.addAction(
                Actions.sequence(
                        Actions.fadeOut(0f),
                        Actions.scaleTo(0f, 0f, 0f),
                        Actions.delay(0.4f),
                        Actions.parallel(Actions.fadeIn(0.1f),
                                Actions.scaleTo(1.1f,1.1f, 0.2f)),
                        Actions.scaleTo(1f, 1f, 0.02f),
                        Actions.delay(1.6f),
                        Actions.scaleTo(0f, 0f, 0.15f, Interpolation.exp10))
        );

        instructorAnimation.playDefaultAnimation();

        // The win sound always plays, with a tier sound on top for 1 to 3 picks. A run with no
        // picks gets only the win sound.
        MusicPlayer.getInstance().playSound(SoundManager.getInstance().getWinSound());

        switch (stars) {
            case 3:
                MusicPlayer.getInstance().playSound(SoundManager.getInstance().getGoldSound());
                break;
            case 2:
                MusicPlayer.getInstance().playSound(SoundManager.getInstance().getSilverSound());
                break;
            case 1:
                MusicPlayer.getInstance().playSound(SoundManager.getInstance().getBronzeSound());
                break;
        }
    }

    /**
     * Returns a random point inside a diamond-like pick outline. The box is the gold region shrunk
     * by 80 each way and offset into the container. Full width is at two thirds of its height,
     * narrowing to a point at the bottom and top. For a 300-high box starting at P, y = P+250
     * falls in the top branch with (250-200)/100 = 0.5, so the half-width is a quarter of the box
     * width. y = P+100 falls in the bottom branch with 1 - 100/200 = 0.5, giving the same.
     */
    private Vector2 computeGoldPickPosition(){
        Vector2 pickSize = new Vector2(atlas.findRegion("gold_pick").originalWidth -80 ,atlas.findRegion("gold_pick").originalHeight -80);
        // Reads the container's current position, so the sparkle follows the gold pick after
        // layout or resize.
        Vector2 pickPosition = new Vector2(goldPickContainer.getX()+5f + 40, goldPickContainer.getY()+40f + 30);

        int yRandom = (int) (pickPosition.y + ((float)pickSize.y)/2);
        // The height is drawn uniformly from [centre - h/2, centre + h/2), which is the box's own
        // vertical span.
        yRandom = randomInRange(yRandom-(int)pickSize.y/2,yRandom+(int)pickSize.y/2);

        int lastXVal = (int)(pickPosition.x + ((float) pickSize.x)/2);

        float pickPercentage; //where 1 is being in the widest point of the pick and 0 the most to the side
        // The top third is measured upward from the widest line, so the percentage rises towards 1
        // and the allowed half-width shrinks towards 0.
        if(yRandom >= pickPosition.y+pickSize.y*2/3){ //they're are at the top
            pickPercentage =  Math.abs((yRandom - (pickPosition.y+pickSize.y/3*2))/(pickSize.y/3));
            if(pickPercentage > 1){
                pickPercentage = 1;
            }
            lastXVal = randomInRange(lastXVal-(int)(pickSize.x/2 - (pickPercentage*pickSize.x/2)),lastXVal+(int)(pickSize.x/2 - (pickPercentage*pickSize.x/2)));
        } else{ // they're at the bottom of the pick
            // In the bottom two thirds the percentage is flipped, so it is 1 (zero width) at the
            // base and 0 (full width) at the widest line.
            pickPercentage =  Math.abs((yRandom - pickPosition.y)/(pickSize.y*2/3));
            pickPercentage = 1-(pickPercentage > 1 ? 1 : pickPercentage);
            lastXVal = randomInRange(lastXVal-(int)(pickSize.x/2 - (pickPercentage*pickSize.x/2)),lastXVal+(int)(pickSize.x/2 - (pickPercentage*pickSize.x/2)));
        }

        return new Vector2(lastXVal, yRandom);
    }

    /**
     * Formats minutes and seconds modulo 60 with two-digit zero padding. %02d sets only a minimum
     * width, so minute counts of 100 or more print longer.
     */
    private String formatTime(long time) {
        TimeCounter timeCounter = new TimeCounter(time);
        return String.format("%02d:%02d", timeCounter.getMinutes(), timeCounter.getSeconds() % 60);
    }

    /**
     * Returns the screen to the state before the entrance. Each pick layer fades to 0 alpha; the
     * glows, which the entrance does not move, are also pushed down 150 to match the lift in the
     * pick runnable. The counter resets to 0 so the coin steps count up from the start.
     */
    private void resetElements(){
        bronze_pick_glow.addAction(Actions.parallel(Actions.fadeOut(0f), Actions.moveBy(0, -150f)));
        silver_pick_glow.addAction(Actions.parallel(Actions.fadeOut(0f), Actions.moveBy(0, -150f)));
        gold_pick_glow.addAction(Actions.parallel(Actions.fadeOut(0f), Actions.moveBy(0, -150f)));

        silverPickContainer.addAction(Actions.parallel(Actions.fadeOut(0f)));
        bronzePickContainer.addAction(Actions.parallel(Actions.fadeOut(0f)));
        goldPickContainer.addAction(Actions.parallel(Actions.fadeOut(0f)));

        silverStar.addAction(Actions.parallel(Actions.fadeOut(0f)));
        bronze_Star.addAction(Actions.parallel(Actions.fadeOut(0f)));
        goldStar.addAction(Actions.parallel(Actions.fadeOut(0f)));

        coinLabel.getActor().setText(String.valueOf(0));
        coinsAwarded = 0;
        // The sparkle's endless loop has to be cleared, or a replayed entrance would stack a
        // second loop on top of it.
        sparkleIcon.clearActions();
        sparkleIcon.addAction(Actions.fadeOut(0f));
        glossaryButton.addAction(Actions.fadeOut(0f));
        shareButton.addAction(Actions.fadeOut(0f));
        replayButton.addAction(Actions.fadeOut(0f));
        nextButton.addAction(Actions.fadeOut(0f));
        mapButton.addAction(Actions.fadeOut(0f));
        levelTitleStack.addAction(Actions.fadeOut(0f));
        levelSubtitleStack.addAction(Actions.fadeOut(0f));
        emptyPicksContainer.addAction(Actions.fadeOut(0f));

        coinLabel.addAction(Actions.fadeOut(0f));
        timeLabel.addAction(Actions.fadeOut(0f));
        timeIcon.addAction(Actions.fadeOut(0f));
        coinIcon.addAction(Actions.fadeOut(0f));

        // Hidden until playEntranceAnimation shows it again.
        instructorContainer.setVisible(false);
    }

    /**
     * Returns an integer in [min, max), with max excluded. When the range is empty or inverted it
     * returns max, which also avoids nextInt failing on a bound of 0 or less. For example, (5, 8)
     * gives 5, 6 or 7, and (4, 4) gives 4.
     */
    private int randomInRange(int min, int max) {
        if (min >= max) {
            return max;
        }

        return MathUtils.random.nextInt(max - min) + min;
    }

    /**
     * Passes the current world size to every bundle so each can place itself by its offset. resize
     * calls this only while interactive is set.
     */
    private void layoutElements() {
        replayGroup.updatePosition(size);
        nextGroup.updatePosition(size);
        mapGroup.updatePosition(size);
        shareGroup.updatePosition(size);
        glossaryGroup.updatePosition(size);

        timeGroup.updatePosition(size);

        // Aspect ratios of 0.7 or wider use the instructor's tablet vertical pad. For example,
        // 1080x1920 gives 0.5625, which uses the phone pad, while 1536x2048 gives 0.75, which uses
        // the tablet pad.
        if (size.x / size.y >= 0.7f) {
            instructorAnimation.setPosition(new Vector2(size.x / 2f + GameContext.getInstance().getInstructorSelected().getInstructor().getAnimationPadX(), GameContext.getInstance().getInstructorSelected().getInstructor().getAnimationPadYTablet()));
        } else {
            instructorAnimation.setPosition(new Vector2(size.x / 2f + GameContext.getInstance().getInstructorSelected().getInstructor().getAnimationPadX(), GameContext.getInstance().getInstructorSelected().getInstructor().getAnimationPadY()));
        }

        // Centre plus 150 matches the starting height of the dark pick rise in updateAnimations.
        darkPickAnimation.setPosition(new Vector2(size.x / 2f, size.y /2f + 150f));

        coinGroup.updatePosition(size);
        levelTitleGroup.updatePosition(size);
        levelSubtitleGroup.updatePosition(size);
        picksGroup.updatePosition(size);
    }

    private void continueAfterAd() {
        // The required gap grows with each interstitial shown, capped at OPTION_C, and is in
        // minutes, so × 60 gives seconds. It is compared against game time elapsed since the last
        // recorded remaining-seconds mark.
        boolean enoughTimeHasPassed = (Math.min(MainGame.OPTION_C, game.getInterstitialCount() * MainGame.OPTION_A + MainGame.OPTION_B) * 60L)
            < (TimeManager.getInstance().getGameTime().getSeconds() - game.getRemainingSeconds());

        // An interstitial needs all three: the Android platform, at least 4 completions counted by
        // the constructor, and the time gap above. Otherwise the chosen action runs at once. On
        // the ad path this method does not call performChosenAction itself, so the buttons stay
        // disabled.
        if (MainGame.getInstance().getPlatformType().equals(Application.ApplicationType.Android) && game.getSessionCounter() >= 4 && enoughTimeHasPassed) {
            game.showInterstitialAd();
        } else {
            performChosenAction();
        }
    }

    /**
     * Called once per frame by render before drawing.
     */
    private void updateAnimations(float dt) {
        if (animatingCoins) {
            animTime += dt;
            // Eases the dark pick from 150 to 300 over 0.3 s with Pow(2). At 0.15 s the alpha is
            // 0.5 and the height is 225; at 0.075 s the alpha is 0.25, giving 0.125 of the range,
            // or 168.75.
            animatedCoinY = interpolation.apply(150f, 300f, MathUtils.clamp(animTime / 0.3f, 0f, 1f));
            // The clamp makes the last frame land exactly on 300, which ends the rise and leaves
            // the pick there.
            if (animatedCoinY >= 300f) {
                animatingCoins = false;
                animatedCoinY = 300f;
            }
            darkPickAnimation.setPosition(new Vector2(size.x / 2f, size.y /2f + animatedCoinY));
        }

        // Actions, including the timeline from playEntranceAnimation, advance only through this
        // act call.
        if (stage3 != null) {
            stage3.act(dt);
        }

        // The flash drawables are refreshed after act so their layout follows containers that
        // actions have just moved or scaled.
        if (silverPick != null) {
            silverPick.updateLayout();
        }

        if (goldPick != null) {
            goldPick.updateLayout();
        }
    }
        
    /**
     * Releases the screen's assets and background. It nulls the stage and atlas so later render or
     * resize calls do nothing. performChosenAction calls it after switching screens.
     */
    @Override
    public void dispose() {
        game.unloadScreenAssets(TextureAsset.LEVELCOMPLETED);
        game.unloadAsset(backgroundPath);

        if (stage3 != null) {
            stage3.dispose();
            stage3 = null;
        }

        if (atlas != null) {
            atlas.dispose();
            atlas = null;
        }
    }

    /**
     * Runs the action stored in nextAction. It re-enables the buttons first, since every button
     * listener disabled them, and disposes this screen after any of the three cases.
     */
    public void performChosenAction() {
        setButtonsDisabled(false);

        int world;
        int level;

        switch (nextAction) {
            case 0:
				// The world is incremented and then used as world - 1 everywhere below, so the
				// lookups still target the current world. The incremented value is what goes to
				// showWorldSelectWith.
				world = LevelSession.getInstance().getScore();
                level = LevelSession.getInstance().getMaxCombo() + 1;
                world++;

                int unlockedLevel;

				if (!game.isAllLevelsEnabled()) {
					unlockedLevel = hardMode ? GameContext.getInstance().getProgress().getUnlockedHardLevel().get(world - 1)
						: GameContext.getInstance().getProgress().getUnlockedLevel().get(world - 1);
				} else {
                    // With all levels enabled, every existing level counts as unlocked.
                    unlockedLevel = game.getWorldData().getLevels(world - 1).size() - 1;
                }

				// The next level is launched only if it exists in this world, is unlocked, no
				// award or practice unlock happened this run, and there is enough energy for this
				// world's cost, which is spent first. For example, finishing index 11 of a
				// 12-level world gives level 12, which fails 12 < 12 and takes the else branch.
				if (level < game.getWorldData().getLevels(world - 1).size() && level <= unlockedLevel) {
                    if (!awardUnlocked && !practiceUnlockTriggered && GameContext.getInstance().getEnergy() >= LevelCost.fromWorld(world - 1).getEnergy()) { // if there is more levels in this world, load them
                        GameContext.getInstance().spendEnergy(LevelCost.fromWorld(world - 1).getEnergy());
						game.switchScreen(
                            game.createGameScreen(world - 1, level, null, LevelSession.getInstance().isPracticeMode())
                        );
                    } else if (GameContext.getInstance().isFirstHelp() && GameContext.getInstance().getEnergy() < LevelCost.fromWorld(world - 1).getEnergy()) {
                        game.showLevelSelect(LevelSession.getInstance().getScore(), true, LevelSession.getInstance().isPracticeMode());
                    } else {
                        game.showLevelSelect(LevelSession.getInstance().getScore(), false, LevelSession.getInstance().isPracticeMode());
                    }
                } else {
                    // When there is no next level here, hard mode returns to level select and
                    // normal mode goes to world select.
                    if (hardMode) {
                        if (GameContext.getInstance().isFirstHelp() && GameContext.getInstance().getEnergy() < LevelCost.fromWorld(world - 1).getEnergy()) {
                            game.showLevelSelect(LevelSession.getInstance().getScore(), true, LevelSession.getInstance().isPracticeMode());
                        } else {
                            game.showLevelSelect(LevelSession.getInstance().getScore(), false, LevelSession.getInstance().isPracticeMode());
                        }
                    } else {
                        Gdx.app.log("SelectScreenHeader", "play Button Listener");

                        game.showWorldSelectWith(world, false, true);
                    }
                }
                dispose();
                break;
            case 1:
                Gdx.app.log("SelectScreenHeader", "Map Button Listener");
                // With 4 or less energy, level select receives the current first-help flag; above
                // that it always receives false.
                if (GameContext.getInstance().getEnergy() <= 4) {
                    game.showLevelSelect(LevelSession.getInstance().getScore(), GameContext.getInstance().isFirstHelp(), LevelSession.getInstance().isPracticeMode());
                } else {
                    game.showLevelSelect(LevelSession.getInstance().getScore(), false, LevelSession.getInstance().isPracticeMode());
                }
                dispose();
                break;
            case 2:
                world = LevelSession.getInstance().getScore();
                level = LevelSession.getInstance().getMaxCombo();
                // Replay restarts the same world and level when energy covers the cost. Unlike
                // case 0, no spendEnergy call is made here.
                if (GameContext.getInstance().getEnergy() >= LevelCost.fromWorld(world).getEnergy()) {
                    Gdx.app.log("SelectScreenHeader", "Replay Button Listener");

                    game.switchScreen(
                        game.createGameScreen(world, level, null, LevelSession.getInstance().isPracticeMode())
                    );
                } else if (GameContext.getInstance().getEnergy() <= 4) {
                    game.showLevelSelect(LevelSession.getInstance().getScore(), GameContext.getInstance().isFirstHelp(), LevelSession.getInstance().isPracticeMode());
                } else {
                    game.showLevelSelect(LevelSession.getInstance().getScore(), false, LevelSession.getInstance().isPracticeMode());
                }
                dispose();
                break;
        }

    }

    /**
     * Maps world indices 0 to 5 to the numbered normal or inverse background. Any other index
     * leaves backgroundPath unset and shows no background.
     */
    protected void applyBackground(boolean hardMode, int w) {
        switch (w) {
            case 0:
                if (!hardMode) {
                    backgroundPath = "backgrounds/w1-normal.jpg";
                    showBackground(backgroundPath);
                } else {
                    backgroundPath = "backgrounds/w1-inverse.jpg";
                    showBackground(backgroundPath);
                }
                break;
            case 1:
                if (!hardMode) {
                    backgroundPath = "backgrounds/w2-normal.jpg";
                    showBackground(backgroundPath);
                } else {
                    backgroundPath = "backgrounds/w2-inverse.jpg";
                    showBackground(backgroundPath);
                }
                break;
            case 2:
                if (!hardMode) {
                    backgroundPath = "backgrounds/w3-normal.jpg";
                    showBackground(backgroundPath);
                } else {
                    backgroundPath = "backgrounds/w3-inverse.jpg";
                    showBackground(backgroundPath);
                }
                break;
            case 3:
                if (!hardMode) {
                    backgroundPath = "backgrounds/w4-normal.jpg";
                    showBackground(backgroundPath);
                } else {
                    backgroundPath = "backgrounds/w4-inverse.jpg";
                    showBackground(backgroundPath);
                }
                break;
            case 4:
                if (!hardMode) {
                    backgroundPath = "backgrounds/w5-normal.jpg";
                    showBackground(backgroundPath);
                } else {
                    backgroundPath = "backgrounds/w5-inverse.jpg";
                    showBackground(backgroundPath);
                }
                break;
            case 5:
                if (!hardMode) {
                    backgroundPath = "backgrounds/w6-normal.jpg";
                    showBackground(backgroundPath);
                } else {
                    backgroundPath = "backgrounds/w6-inverse.jpg";
                    showBackground(backgroundPath);
                }
                break;
        }
    }

    /**
     * Every listener except share and glossary disables all five buttons before continueAfterAd,
     * so a second tap cannot queue another action.
     */
    public void setButtonsDisabled(boolean state) {
        mapButton.setDisabled(state);
        nextButton.setDisabled(state);
        replayButton.setDisabled(state);
        glossaryButton.setDisabled(state);
        shareButton.setDisabled(state);
    }

    @Override
    public void hide() {
    }

    /**
     * Always reports the screen as animating.
     */
    @Override
    public boolean isAnimating() {
        return true;
    }

    @Override
    public void pause() {

    }

    /**
     * Advances, then draws. No screen clear is done here.
     */
    @Override
    public void render(float dt) {
        updateAnimations(dt);

        if (stage3 != null) {
            stage3.draw();
        }
    }

    /**
     * Recalculates the world size and repositions the emitters and bundle offsets. It needs show()
     * to have created the emitters, bundles and flash drawables, since only stage3 is
     * null-checked.
     */
    @Override
    public void resize(int width, int height) {
        if (stage3 != null) {
            stage3.getViewport().update(width, height, true);
            size = new Vector2(stage3.getViewport().getWorldWidth(), stage3.getViewport().getWorldHeight());

            bronzeConfetti.setEmitterPosition(new Vector2(size.x / 2, size.y / 2 + 250f));
            silverConfetti.setEmitterPosition(new Vector2(size.x / 2, size.y / 2 + 250f));
            streakEmitter.setEmitterPosition(new Vector2(size.x / 2, size.y / 2 + 250f));
            goldConfetti.setEmitterPosition(new Vector2(size.x / 2, size.y / 2 + 270f));

            replayGroup.setOffset(-size.y / 2+100f, -280f);
            nextGroup.setOffset(-size.y / 2+100f, 0f);
            mapGroup.setOffset(-size.y / 2+100f, 280f);
            shareGroup.setOffset(80f, 0f);
            glossaryGroup.setOffset(size.y/2 - 80f, size.x/2 - 80f);


            coinGroup.setOffset(260f, 200f);
            timeGroup.setOffset(260f, -200f);

            picksGroup.setOffset(390f, 0f);

            // The same 0.7 aspect split as the instructor: wider screens put the title 50 and the
            // subtitle 125 below the top, narrower ones 100 and 200.
            if (size.x / size.y >= 0.7f) {
                levelTitleGroup.setOffset(size.y / 2 - 50f, 0f);
                levelSubtitleGroup.setOffset(size.y / 2 - 125f, 0f);
            } else {
                levelTitleGroup.setOffset(size.y / 2 - 100f, 0f);
                levelSubtitleGroup.setOffset(size.y / 2 - 200f, 0f);
            }

            // During the entrance, from the replay group's first action until the glow step,
            // bundles keep their earlier placement and only the offsets change.
            if (interactive) {
                layoutElements();
            }

            // Tells both flash drawables their container geometry may have changed;
            // updateAnimations then refreshes them.
            silverPick.markDirty();
            goldPick.markDirty();
        }
    }

    @Override
    public void resume() {

    }

    /**
     * Sets input to null first, so nothing is handled until STEADY_FRONT. Every call ends by
     * starting the enter phase, which resets and replays the entrance.
     */
    @Override
    public void show() {
        Gdx.input.setInputProcessor(null);
        if (!entered) {
            game.loadScreenAssets(TextureAsset.LEVELCOMPLETED);
            atlas = assetManager.get(TextureAsset.LEVELCOMPLETED.getAssetAtlas(), TextureAtlas.class);

            I18NBundle i18NBundle = game.getLocaleBundle();

            int world = LevelSession.getInstance().getScore();
            int previousLevel = LevelSession.getInstance().getMaxCombo();
            int nextLevel = previousLevel + 1;
            int nextWorld = world + 1;

            boolean nextWorldFreezed = false; // if there is stars to unlock the next world

            if (!game.isAllLevelsEnabled()) {
                ProgressManager sceneManager = GameContext.getInstance().getSceneManager();
                // Stores this run's pick count for the finished level before any unlock or award
                // checks read the progress tables.
                sceneManager.recordLevelPick(world, previousLevel, stars, hardMode);

                int unlockedCount;
                if (hardMode) {
                    unlockedCount = GameContext.getInstance().getProgress().getUnlockedHardLevel().get(world);
                } else {
                    unlockedCount = GameContext.getInstance().getProgress().getUnlockedLevel().get(world);

                    // Counts three-pick levels across every normal world, not just this one. Three
                    // or more unlock the achievement, and hard mode skips this count.
                    ArrayList<IntArray> allWorldsLevels = GameContext.getInstance().getProgress().getLevelPicks();

                    int threeStarCount = 0;
                    for (int i = 0; i < allWorldsLevels.size(); i++) {
                        for (int j = 0; j < allWorldsLevels.get(i).size; j++) {
                            if (allWorldsLevels.get(i).get(j) == 3) {
                                threeStarCount++;
                            }
                        }
                    }

                    if (threeStarCount >= 3) {
                        game.getGameServices().unlockAchievement(Achievement.THREE_GOLD_PICKS);
                    }
                }

                // Unlock practice mode after the sixth level of the first world.
                if (!hardMode && !GameContext.getInstance().getPlayerData().isPracticeUnlocked() && nextLevel == 6 && world == 0) { // nextLevel is 1-based
                    ChordManager.getInstance().enablePractice();
                    practiceUnlockTriggered = true;
                }

                int totalWorlds;
                totalWorlds = game.getWorldData().getWorlds().size();
                // nextLevel 12 means level index 11 was just finished. Each world index unlocks
                // the normal or upside-down variant of its achievement, and index 3 unlocks two.
                if (nextLevel == 12){
                    switch (world) {
                        case 0:
                            game.getGameServices().unlockAchievement(hardMode ? Achievement.PALHETOPOLIS_UPSIDEDOWN_DONE : Achievement.PALHETOPOLIS_DONE);
                            break;
                        case 1:
                            game.getGameServices().unlockAchievement(hardMode ? Achievement.CEMITERIO_UPSIDEDOWN_DONE : Achievement.CEMITERIO_DONE);
                            break;
                        case 2:
                            game.getGameServices().unlockAchievement(hardMode ? Achievement.TROPICAL_UPSIDEDOWN_DONE : Achievement.TROPICAL_DONE);
                            break;
                        case 3:
                            game.getGameServices().unlockAchievement(hardMode ? Achievement.FUTUROPOLIS_UPSIDEDOWN_DONE : Achievement.FUTUROPOLIS_DONE);
                            game.getGameServices().unlockAchievement(hardMode ? Achievement.TAVERNA_UPSIDEDOWN_DONE : Achievement.TAVERNA_DONE);
                            break;
                        case 4:
                            game.getGameServices().unlockAchievement(hardMode ? Achievement.TAVERNA_UPSIDEDOWN_DONE : Achievement.TAVERNA_DONE);

                            break;
                    }

                }

                // Opens the next level only when the finished level is the highest unlocked one
                // and earned at least one pick; it records -1 for the new level. For example, with
                // 4 unlocked and index 4 finished, index 5 is recorded with -1.
                if(nextLevel < 12 && previousLevel == unlockedCount && stars > 0) { // check if this level was the last unlock level -> yes -> then unlock next level
                    sceneManager.recordLevelPick(world, nextLevel, -1, hardMode);
                } else {
                    // After the last level in normal mode, the first level of the next world is
                    // recorded as open if one exists and the total picks reach its unlock
                    // requirement. The Next button then calls setWorldUnlocked.
                    if (nextLevel == 12 && nextWorld < totalWorlds && stars > 0 && !hardMode && GameContext.getInstance().getProgress().getTotalPicks() >= game.getWorldData().getWorlds().get(nextWorld).getStarsToUnlock()) {
                        // The picks collected so far are enough to unlock the next world
                        nextWorldFreezed = true;
                        sceneManager.recordLevelPick(nextWorld, 0, -1, hardMode);
                    }
                }

                GameContext.getInstance().getAudioManager().markGameNotPlaying();

                // Read again after the recordLevelPick calls, so the award loop below sees the
                // current count.
                unlockedCount = hardMode ? GameContext.getInstance().getProgress().getUnlockedHardLevel().get(world) : GameContext.getInstance().getProgress().getUnlockedLevel().get(world);
                Progress progress = GameContext.getInstance().getProgress();

                if (game.isServicesReady()) {
                    int totalLevelStars = 0;
                    int threeStarCount = 0;
                    // Sums picks over levels 0 to unlockedCount - 1, skipping -1 entries, and
                    // counts the three-pick levels.
                    for (int i = 0; i < unlockedCount; i++) {
                        int pick = 0;
                        if (hardMode) {
                            pick = progress.getHardLevelPicks().get(world).get(i);
                        } else {
                            pick = progress.getLevelPicks().get(world).get(i);
                        }

                        if (pick != -1) {
                            totalLevelStars += pick;
                            if (pick == 3) {
                                threeStarCount++;
                            }
                        }
                    }

                    awardUnlocked = false;
                    int currentAward;
                    if (hardMode) {
                        currentAward = progress.getHardWorldAwards().get(world);
                    } else {
                        currentAward = progress.getWorldAwards().get(world);
                    }

                    // Raises the award by at most one tier per run: 0 to 1 at 10 picks or 3 golds,
                    // 1 to 2 at 20 or 6, 2 to 3 at 30 or 9. For example, 25 picks with award 0
                    // reach only tier 1. Tier 3 or higher matches no case.
                    switch (currentAward) {
                        case 0:
                            if (totalLevelStars >= 10 || threeStarCount >= 3) {
                                if (hardMode) {
                                    progress.getHardWorldAwards().set(world,1);
                                } else {
                                    progress.getWorldAwards().set(world,1);
                                }
                                awardUnlocked = true;
                            }
                            break;
                        case 1:
                            if (totalLevelStars >= 20 || threeStarCount >= 6) {
                                if (hardMode) {
                                    progress.getHardWorldAwards().set(world,2);
                                } else {
                                    progress.getWorldAwards().set(world,2);
                                }
                                awardUnlocked = true;
                            }
                            break;
                        case 2:
                            if (totalLevelStars >= 30 || threeStarCount >= 9) {
                                if (hardMode) {
                                    progress.getHardWorldAwards().set(world,3);
                                } else {
                                    progress.getWorldAwards().set(world,3);
                                }
                                awardUnlocked = true;
                            }
                            break;
                    }

                    // A new award was unlocked, so mark it as pending delivery for this world.
                    if (awardUnlocked) {
                        progress.setPendingAwardDeliverWorld(world);
                    }
                }

                // Keep the level time only for a three-pick run that beat the saved time
                if (stars == 3 && fastTime) {
                    // Truncates to whole seconds, so 83.7 s is saved as 83. The constructor
                    // compares against this value in seconds.
                    int seconds = (int)(levelTimeMillis/1000.0f);
                    if (hardMode) {
                        progress.getHardLevelTime().get(world).set(previousLevel, seconds);
                    } else {
                        progress.getLevelTime().get(world).set(previousLevel, seconds);
                    }
                }

                // Adds the final, possibly reduced, reward. The counter animation only displays
                // it.
                GameContext.getInstance().addGold(coins);

                // Saves once, after every progress, award, time and gold change above.
                SaveManager.getInstance().saveLocal(true);
            }

            applyBackground(hardMode, world);


            // Add a background to the table
            overlayTable = new Table();
            overlayTable.setFillParent(true);
            overlayTable.setBackground(new ColorBackground(Palette.nightPlum));
            overlayTable.setVisible(true);
            overlayTable.setTouchable(Touchable.enabled);

            // Add the overlay to the stage
            stage3.addActor(overlayTable);

            //Create the Replay Button
            NinePatchDrawable normalBack = new NinePatchDrawable(atlas.createPatch("ui_back_button_full"));
            NinePatchDrawable normalButton = new NinePatchDrawable(atlas.createPatch("ui_button_full"));
            Image replayIcon = new Image(new TextureRegionDrawable(atlas.findRegion("ico_replay")));
            // The replay, next and map buttons share these tinted nine-patches.
            ButtonDrawables normalDrawables = new ButtonDrawables(
                    normalBack.tint(Palette.faintShadow),
                    normalButton.tint(Palette.clear));
            AnimatedButton.AnimatedButtonStyle replayStyle = new AnimatedButton.AnimatedButtonStyle(
                    normalDrawables,
                    Palette.faintShadow, 6f, null,
                    FontSize.FONT_SMALL);
            this.replayButton = new MenuButton(replayIcon, replayStyle, false, SoundManager.getInstance().getButtonSound());
            this.replayButton.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    // Disables the buttons before continueAfterAd, so a second tap during an ad or
                    // transition cannot queue another action.
                    setButtonsDisabled(true);
                    nextAction = 2;
                    continueAfterAd();
                    game.getAnalyticsTracker().logEvent("levelCompletedButton", "replayClicked", "replayClicked", null);
                }
            });

            AnimatedButton.AnimatedButtonStyle nextStyle = new AnimatedButton.AnimatedButtonStyle(
                    normalDrawables,
                    Palette.faintShadow, 6f, FontCache.getInstance().getLuckFont(), 350f, 25f,
                    FontSize.FONT_BUTTON);
            this.nextButton = new MenuButton(i18NBundle.format("next"), nextStyle, false, SoundManager.getInstance().getButtonSound());
            // A final copy so the listener can read whether show() opened the next world.
            final boolean nextEnabled = nextWorldFreezed;
            this.nextButton.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    setButtonsDisabled(true);
                    if (nextEnabled) {
                        GameContext.getInstance().getSceneManager().setWorldUnlocked();
                    }
                    nextAction = 0;
                    continueAfterAd();
                    game.getAnalyticsTracker().logEvent("levelCompletedButton", "nextLevelClicked", "nextLevelClicked", null);
                }
            });

            Image mapIcon = new Image(new TextureRegionDrawable(atlas.findRegion("ico_map")));
            AnimatedButton.AnimatedButtonStyle mapStyle = new AnimatedButton.AnimatedButtonStyle(
                    normalDrawables,
                    Palette.faintShadow, 6f, null,
                    FontSize.FONT_BUTTON_SMALL
            );
            this.mapButton = new MenuButton(mapIcon, mapStyle, false, SoundManager.getInstance().getButtonSound());
            this.mapButton.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    setButtonsDisabled(true);
                    nextAction = 1;
                    continueAfterAd();
                    game.getAnalyticsTracker().logEvent("levelCompletedButton", "mapClicked", "mapClicked", null);
                }
            });

            //Create the Share Button
            AnimatedButton.AnimatedButtonStyle shareStyle = new AnimatedButton.AnimatedButtonStyle(
                    new ButtonDrawables(
                            normalBack.tint(Palette.navy),
                            normalButton.tint(Palette.royalBlue)),
                    Palette.navy, 6f, FontCache.getInstance().getLuckFont(), 450f, 25f,
                    FontSize.FONT_BUTTON);
            this.shareButton = new MenuButton(i18NBundle.format("share"), shareStyle, false, SoundManager.getInstance().getButtonSound());
            this.shareButton.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    Gdx.app.log("", "Share Button Listener");
                    if (!hardMode) {

                        // Normal mode shares the image for the earned tier; with no picks nothing
                        // is shared but the event is still logged. Hard mode always shares the
                        // dark tier.
                        switch (stars) {
                            case 1: {
                                MainGame.getInstance().getGameServices().shareImage(Tier.BRONZE);
                                break;
                            }
                            case 2: {
                                MainGame.getInstance().getGameServices().shareImage(Tier.SILVER);
                                break;
                            }
                            case 3: {
                                MainGame.getInstance().getGameServices().shareImage(Tier.GOLD);
                                break;
                            }
                        }

                    } else {
                        MainGame.getInstance().getGameServices().shareImage(Tier.DARK);
                    }
                    game.getAnalyticsTracker().logEvent("levelCompletedButton", "shareClicked", "shareClicked", null);
                }
            });
            // Offsets start at 0; resize sets the real ones before layoutElements places the
            // bundles.
            replayGroup = new ActorBundle(replayButton, size,0,0);
            nextGroup = new ActorBundle(nextButton, size,0,0);
            mapGroup = new ActorBundle(mapButton, size,0,0);
            shareGroup = new ActorBundle(shareButton, size,0,0);

            emptyPicksContainer = new Container<>(new Image(atlas.findRegion("palhetas_vazias_contorno")));
            emptyPicksContainer.setSize(atlas.findRegion("palhetas_vazias_contorno").originalWidth, atlas.findRegion("palhetas_vazias_contorno").originalHeight);

            silverPick = new FlashDrawable(
                    new TextureRegionDrawable(atlas.findRegion("silver_pick")),
                    new TextureRegionDrawable(atlas.findRegion("silver_pick")),
                    Palette.nearlyOpaqueCream
            );

            silverPickContainer = new Container<>(new Image(silverPick));
            // Each silver layer is enlarged by 345 and 25 and padded by the same amounts on the
            // right and top. The image keeps its own size but sits at the left of a wider frame.
            // Bronze mirrors this with left padding.
            silverPickContainer.setSize(atlas.findRegion("silver_pick").originalWidth  + 345, atlas.findRegion("silver_pick").originalHeight + 25);
            silverStar = new Container<>(new Image(atlas.findRegion("silver_pick_star")));
            silverStar.setSize(atlas.findRegion("silver_pick_star").originalWidth + 345, atlas.findRegion("silver_pick_star").originalHeight + 25);
            silver_pick_glow = new Container<>(new Image(atlas.findRegion("silver_pick_glow")));
            silver_pick_glow.setSize(atlas.findRegion("silver_pick_glow").originalWidth + 345, atlas.findRegion("silver_pick_glow").originalHeight + 25);
            silverPickContainer.padRight(345f).padTop(25f);
            silver_pick_glow.padRight(345f).padTop(25f);
            silverStar.padRight(345f).padTop(25f);
            // Links the flash effect to this container. updateAnimations and resize keep its
            // layout current.
            silverPick.setActor(silverPickContainer);

            bronzePickContainer = new Container<>(new Image(atlas.findRegion("bronze_pick_")));
            bronzePickContainer.setSize(atlas.findRegion("bronze_pick_").originalWidth + 345, atlas.findRegion("bronze_pick_").originalHeight + 25);
            bronze_pick_glow = new Container<>(new Image(atlas.findRegion("bronze_pick_glow")));
            bronze_pick_glow.setSize(atlas.findRegion("bronze_pick_glow").originalWidth + 345, atlas.findRegion("bronze_pick_glow").originalHeight + 25);
            bronze_Star = new Container<>(new Image(atlas.findRegion("bronze_star")));
            bronze_Star.setSize(atlas.findRegion("bronze_pick_").originalWidth + 345, atlas.findRegion("bronze_pick_").originalHeight + 25);
            bronzePickContainer.padLeft(345f).padTop(25f);
            bronze_pick_glow.padLeft(345f).padTop(25f);
            bronze_Star.padLeft(345f).padTop(25f);

            goldPick = new FlashDrawable(
                    new TextureRegionDrawable(atlas.findRegion("gold_pick")),
                    new TextureRegionDrawable(atlas.findRegion("gold_pick")),
                    Palette.brightYellow
            );

            // The gold layers use a small left and bottom pad on the same principle, and
            // computeGoldPickPosition adds the same container offsets.
            goldPickContainer = new Container<>(new Image(goldPick));
            goldPickContainer.setSize(atlas.findRegion("gold_pick").originalWidth + 5, atlas.findRegion("gold_pick").originalHeight + 30);
            gold_pick_glow = new Container<>(new Image(atlas.findRegion("gold_pick_glow")));
            gold_pick_glow.setSize(atlas.findRegion("gold_pick_glow").originalWidth + 5, atlas.findRegion("gold_pick_glow").originalHeight + 30);
            goldStar = new Container<>(new Image(atlas.findRegion("gold_pick_star")));
            goldStar.setSize(atlas.findRegion("gold_pick_star").originalWidth + 5, atlas.findRegion("gold_pick_star").originalHeight + 30);
            goldPickContainer.padLeft(5f).padBottom(30f);
            gold_pick_glow.padLeft(5f).padBottom(30f);
            goldStar.padLeft(5f).padBottom(30f);
            goldPick.setActor(goldPickContainer);

            sparkleIcon = new Container<>(new Image(atlas.findRegion("particle_sparkle")));
            sparkleIcon.setSize(atlas.findRegion("particle_sparkle").originalWidth, atlas.findRegion("particle_sparkle").originalHeight);

            // Holds the outline, the three pick layers, glows, stars and the sparkle, so the
            // emptyPicksContainer runnable can lift them all at once. It is added to the stage
            // only in normal mode.
            picksGroup = new ActorBundle(emptyPicksContainer, size,0,0);
            picksGroup.addActor(silverPickContainer);
            picksGroup.addActor(silver_pick_glow);
            picksGroup.addActor(silverStar);
            picksGroup.addActor(bronzePickContainer);
            picksGroup.addActor(bronze_pick_glow);
            picksGroup.addActor(bronze_Star);
            picksGroup.addActor(goldPickContainer);
            picksGroup.addActor(gold_pick_glow);
            picksGroup.addActor(goldStar);
            picksGroup.addActor(sparkleIcon);

            // Create the title and stack it in order to overlap effects with it
            this.levelTitleStack = LabelFactory.shadowedLabel(
                    i18NBundle.format("level"),
                    new Label.LabelStyle(FontCache.getInstance().getLuckFont(), Palette.amber),
                    6f,
                    Palette.vermilion,
                    FontSize.FONT_BIG.getScale()
            );
            this.levelSubtitleStack = LabelFactory.shadowedLabel(
                    i18NBundle.format("concluida"),
                    new Label.LabelStyle(FontCache.getInstance().getLuckFont(), Palette.amber),
                    6f,
                    Palette.vermilion,
                    FontSize.FONT_BIG.getScale()
            );

            // The title and subtitle bundles use 500 and 400 as starting offsets; resize replaces
            // them with aspect-based values.
            levelTitleGroup = new ActorBundle(levelTitleStack, size, 0, 500);
            levelSubtitleGroup = new ActorBundle(levelSubtitleStack, size, 0, 400);

            // The initial text shows the full reward, but resetElements sets it to 0 before the
            // entrance counts it up.
            coinLabel = new Container<>(new Label(String.valueOf(coins), new Label.LabelStyle(FontCache.getInstance().getLuckFont(), Color.WHITE)));
            coinIcon = new Container<>(new Image(atlas.findRegion("moeda")));
            coinIcon.padLeft(140f).padTop(80f);
            coinLabel.padRight(50f).padTop(80f);
            // The container and the image are both fixed at 220x160, so the coin's size does not
            // depend on its region size.
            coinIcon.setSize(220f, 160f);
            coinIcon.getActor().setSize(220f, 160f);
            List<Actor> actors = new ArrayList<>();
            actors.add(coinLabel);
            actors.add(coinIcon);
            coinGroup = new ActorBundle(actors, size,0,0);

            timeLabel = new Container<>(new Label(formatTime((long)levelTimeMillis), new Label.LabelStyle(FontCache.getInstance().getLuckFont(), Color.WHITE)));
            timeIcon = new Container<>(new Image(atlas.findRegion("time_counter")));
            timeIcon.padRight(140f).padTop(80f);
            timeLabel.padLeft(150f).padTop(80f);
            timeIcon.setSize(atlas.findRegion("time_counter").originalWidth + 140f, atlas.findRegion("time_counter").originalWidth + 80f); // 140 and 80 is padding
            timeIcon.getActor().setSize(220f, 160f);
            List<Actor> timeActors = new ArrayList<>();
            timeActors.add(timeLabel);
            timeActors.add(timeIcon);
            timeGroup = new ActorBundle(timeActors, size, 0, 0);

            instructorAnimation = new AnimatedIcon(size, GameContext.getInstance().getInstructorSelected().getInstructor());
            instructorContainer = new Container<>(new Image(instructorAnimation));

            // In normal mode this actor is never added to the stage, yet layoutElements and
            // updateAnimations still position it.
            darkPickAnimation = new AnimatedIcon("Dark_Pick","animations");
            darkPickContainer = new Container<>(new Image(darkPickAnimation));

            // Stage draws actors in insertion order, so the instructor sits beneath the title,
            // buttons and counters added after it. Emitters added later draw on top of these.
            stage3.addActor(instructorContainer);
            levelTitleGroup.addToStage(stage3);
            levelSubtitleGroup.addToStage(stage3);
            mapGroup.addToStage(stage3);
            nextGroup.addToStage(stage3);
            replayGroup.addToStage(stage3);
            coinGroup.addToStage(stage3);
            timeGroup.addToStage(stage3);
            shareGroup.addToStage(stage3);

            TextureAtlas.AtlasRegion part1 = atlas.findRegion("part_orange");
            TextureAtlas.AtlasRegion part2 = atlas.findRegion("part_yellow");
            TextureAtlas.AtlasRegion part3 = atlas.findRegion("streak");

            // The bronze, silver and gold emitters share this width and spacing; each gets its own
            // fresh position and gravity vectors. resize sets the real positions.
            final float emitterWidth = 20f;
            final float timeBetweenParticles = 0.1f;
            Vector2 position;
            position = new Vector2(0, 0);
            Vector2 gravity;

            gravity = new Vector2(0, -6000);

            this.bronzeConfetti = new ConfettiEmitter(position, emitterWidth, timeBetweenParticles, gravity, 1600f, 2000f, 70f * MathUtils.degreesToRadians, 40f * MathUtils.degreesToRadians, 30, 0.6f, 0.3f, part1, true);
            this.bronzeConfetti.setActive(true);
            stage3.addActor(bronzeConfetti);
            position = new Vector2(0, 0);
            gravity = new Vector2(0, -6000);

            this.silverConfetti = new ConfettiEmitter(position, emitterWidth, timeBetweenParticles, gravity, 1600f, 2000f, 70f * MathUtils.degreesToRadians, 40f * MathUtils.degreesToRadians, 30, 0.6f, 0.3f, part2, true);
            this.silverConfetti.setActive(true);
            stage3.addActor(silverConfetti);

            position = new Vector2(0, 0);
            gravity = new Vector2(0, -4500);
            this.streakEmitter = new ConfettiEmitter(position, 30f, 0.05f, gravity, 1800f, 2000f, 70f * MathUtils.degreesToRadians, 40f * MathUtils.degreesToRadians, 20, 0.4f, 0.4f, part3, false);
            this.streakEmitter.setActive(true);
            stage3.addActor(streakEmitter);

            position = new Vector2(0, 0);
            gravity = new Vector2(0, -2000);
            // Gold confetti falls slowly over a full half-circle of angles, tinted cream at 0.7
            // alpha. It fires only from the gold pick's pop.
            this.goldConfetti = new ConfettiEmitter(position, emitterWidth, timeBetweenParticles, gravity, 200f, 800f, 0f, 180f * MathUtils.degreesToRadians, 70, 0.3f, 0.2f, part3, false);
            goldConfetti.setActive(true);
            goldConfetti.setAlpha(0.7f);
            goldConfetti.setTint(CREAM);
            // Normal mode shows the gold confetti and the pick rows. Hard mode shows only the dark
            // pick, hidden until its 0.2 s action reveals it.
            if(!hardMode){
                stage3.addActor(goldConfetti);
                picksGroup.addToStage(stage3);
            } else{
                stage3.addActor(darkPickContainer);
                darkPickContainer.setVisible(false);
            }

            //Create the glossary button
            AnimatedButton.AnimatedButtonStyle glossaryStyle = new AnimatedButton.AnimatedButtonStyle(new TextureRegionDrawable(atlas.findRegion("bt_glossary")));
            this.glossaryButton = new MenuButton(glossaryStyle,false, SoundManager.getInstance().getButtonSound());
            this.glossaryButton.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    Gdx.app.log("LevelCompleteScreen", "Collection Button Listener");

                    // Opens the glossary without setting nextAction or disabling buttons. The
                    // callback fades the music back in and moves to the game's next screen.
                    game.showGlossary(new Runnable() {
                        @Override
                        public void run() {
                            MusicPlayer.getInstance().fadeInCurrent(0.8f);
                            game.showNextScreen();
                        }
                    });

                    game.getAnalyticsTracker().logEvent("levelCompletedButton", "glossaryClicked", "glossaryClicked", null);
                }
            });

            glossaryGroup = new ActorBundle(this.glossaryButton, size, 0, 0);
            glossaryGroup.addToStage(stage3);

            // Analytics
            long timeSpent = (long) levelTimeMillis;
            TimeCounter timeCounter = new TimeCounter(timeSpent);
            game.getAnalyticsTracker().logScreen("levelCompleted");
            // The time is formatted from the millis held by the counter, so it matches the label
            // shown on screen.
            String time = formatTime(timeCounter.getMillis());
            // For the stars picks
            game.getAnalyticsTracker().logEvent("levelCompleted", "picks", String.valueOf(stars), (long) stars);
            game.getAnalyticsTracker().logEvent("levelCompleted", "time", time, null);

            // For the world and level
            int worldNumber = LevelSession.getInstance().getScore() + 1;
            int levelNumber = LevelSession.getInstance().getMaxCombo() + 1;
            String levelAndWorldAnalytic = "" + worldNumber + "/" + levelNumber;

            if (!hardMode) {
                game.getAnalyticsTracker().logEvent("levelCompleted", "level", levelAndWorldAnalytic, null);
            } else {
                game.getAnalyticsTracker().logEvent("levelCompleted", "levelHard", levelAndWorldAnalytic, null);
            }

            LevelSession.getInstance().saveCurrentLevel();
        }

        // Starts ENTER_ANIMATION on every show, including later ones that skip the build block.
        animate(AnimationPhase.ENTER_ANIMATION);
    }

    /**
     * Runs the base class transition first and then the phase work. STEADY_FRONT arrives 2.5 s
     * after ENTER_ANIMATION begins.
     */
    @Override
    public void changeAnimation(AnimationPhase phase, final Runnable animationFinishedRunnable) {
        super.changeAnimation(phase, animationFinishedRunnable);
        switch (phase) {
            case ENTER_ANIMATION: {
                Gdx.input.setInputProcessor(null);
                // Reset must come before the delayed playEntranceAnimation, or the zero-alpha and
                // -150 glow setup would run after the timeline started.
                resetElements();

                stage3.addAction(Actions.sequence(Actions.run(new Runnable() {
                    public void run() {
                    }
                }), Actions.delay(0.5f, Actions.run(new Runnable() {
                    public void run() {
                        MainGame.getInstance().removeOverlay();
                        playEntranceAnimation();
                    }
                })),Actions.delay(2f, Actions.run(new Runnable() {
                    public void run() {
                    animate(AnimationPhase.STEADY_FRONT);
                    }
                }))));
                break;
            }
            case STEADY_FRONT:
                // Only here do touches reach the stage, through the pointer filter built in the
                // constructor.
                Gdx.input.setInputProcessor(inputMultiplexer);
                break;
            case EXIT_ANIMATION:
                Gdx.input.setInputProcessor(null);
                break;
        }
    }
}
