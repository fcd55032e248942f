/*
 * Builds one world-selection card as a scene2d Table and switches it between a normal look and a
 * hard, inverted look. The constructor picks regions by worldIndex, then layers art, title,
 * details, flash and padlock in rootStack. It hides layers with zero-length fades according to
 * hardMode, normalDone and hardUnlocked, and a negative index instead builds a locked placeholder.
 * The ModeSwitch listener calls flip, which updates the details at once and swaps textures and
 * title under a short flash. breakPadlock reveals the normal art, act positions the padlock and
 * fades the title color, and the min-size overrides size the card from its art.
 */
package app.hud;

import app.button.ModeSwitch;
import app.drawable.AnimatedIcon;

import br.com.fennenex.apalhetaperdida.MainGame;
import br.com.fennenex.apalhetaperdida.Backend.FontCache;
import br.com.fennenex.apalhetaperdida.Backend.GameContext;
import br.com.fennenex.apalhetaperdida.Backend.InstructorPopupManager;
import br.com.fennenex.apalhetaperdida.Backend.LabelFactory;
import br.com.fennenex.apalhetaperdida.Backend.MusicPlayer;
import br.com.fennenex.apalhetaperdida.Backend.Palette;
import br.com.fennenex.apalhetaperdida.Backend.SoundManager;
import br.com.fennenex.apalhetaperdida.Enums.FontSize;
import br.com.fennenex.apalhetaperdida.Enums.InstructorMessage;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.utils.IntArray;

public class WorldCard extends Table {

    private AnimatedIcon padlockAnimation;
    private Stack rootStack;
    private Image cardImage;
    private Container<Image> pickContainer;
    /**
     * Seconds accumulated since breakPadlock started the title color fade. act uses this as the
     * lerp factor while colorFading is true.
     */
    private float colorFadeTime;
    /**
     * Minimum height reported to layout: main art plus description art, less the 20-unit overlap
     * between them. cardWidth is the description art's width.
     */
    private float cardHeight;
    private float cardWidth;
    private Container<Image> flashContainer;
    private Image mainImage;
    private Image descImage;
    private TextureRegion invertedRegion;
    private TextureRegion normalRegion;
    private TextureRegion descRegion;
    private TextureRegion descInvertedRegion;
    private Table detailsTable;
    private Label chordsLabel;
    private Color titleColor;
    private Image descDisabledImage;
    private boolean colorFading;
    /**
     * Set from startAtHardMode, and afterwards only inside flip's delayed runnable, so it lags the
     * switch by 0.15 seconds.
     */
    private boolean hardMode;
    private String title;
    /**
     * Recomputed from progress in the constructor and in flip. When true in hard mode, the padlock
     * is shown and the details table is hidden.
     */
    private boolean hardUnlocked;
    private Label pickCountLabel;
    private Image padlockImage;
    private int maxLevel;
    private Image starCounterImage;
    /**
     * When true in normal mode, the locked art stays visible and the details are hidden;
     * breakPadlock clears it.
     */
    private boolean normalDone;
    private int worldIndex;
    private ModeSwitch flipSwitch;
    private Image pickIcon;
    private Image pickChallengeIcon;
    private TextureAtlas atlas;
    private HorizontalGroup titleGroup;
    private Image lockedWorldImage;
    private Container<Image> padlockContainer;
    private int collectedCount;

    /**
     * WorldCard
     *
     * Card for world selection screen
     */
    public WorldCard(int worldIndex, I18NBundle bundle, String desc, int collectedCount, boolean normalDone, int maxLevel, TextureAtlas atlas, boolean startAtHardMode) {
        colorFading = false;
        this.worldIndex = worldIndex;
        this.normalDone = normalDone;
        this.maxLevel = maxLevel;
        hardMode = startAtHardMode;
        this.collectedCount = collectedCount;
        // With all levels enabled, hardUnlocked is forced false. Otherwise it is true only when
        // worldIndex lies between 0 and the unlocked world, and either that world's unlocked level
        // is not 11 or its level picks at index 11 are at most 0. For example, unlocked level 11
        // with 3 picks at index 11 gives false.
        if (MainGame.getInstance().isAllLevelsEnabled()) {
            hardUnlocked = false;
        } else {
            hardUnlocked = worldIndex <= GameContext.getInstance().getProgress().getUnlockedWorld() && worldIndex >= 0 && (GameContext.getInstance().getProgress().getUnlockedLevel().get(worldIndex) != 11 || ((IntArray) GameContext.getInstance().getProgress().getLevelPicks().get(worldIndex)).get(11) <= 0);
        }
        this.atlas = atlas;
        TextureAtlas.AtlasRegion lockedCardRegion;
        // Indices 1 to 5 map to their own title and regions. 0 and any other value, negatives
        // included, fall to the first world, whose locked region is the normal art itself.
        switch (worldIndex) {
            case 1:
                title = bundle.format("titleWorld2");
                invertedRegion = atlas.findRegion("cemiterio-de-thriller_inverse");
                normalRegion = atlas.findRegion("cemiterio-de-thriller");
                lockedCardRegion = atlas.findRegion("cemiterio-disabled");
                break;
            case 2:
                title = bundle.format("titleWorld3");
                invertedRegion = atlas.findRegion("tropicalia_inverse");
                normalRegion = atlas.findRegion("tropicalia");
                lockedCardRegion = atlas.findRegion("tropicalia_disabled");
                break;
            case 3:
                title = bundle.format("titleWorld4");
                invertedRegion = atlas.findRegion("futuristic_inverse");
                normalRegion = atlas.findRegion("futuristic");
                lockedCardRegion = atlas.findRegion("futuristic_disabled");
                break;
            case 4:
                title = bundle.format("titleWorld5");
                invertedRegion = atlas.findRegion("taverna_inverse");
                normalRegion = atlas.findRegion("taverna");
                lockedCardRegion = atlas.findRegion("taverna_disabled");
                break;
            case 5:
                title = bundle.format("titleWorld6");
                invertedRegion = atlas.findRegion("pirate_island_inverse");
                normalRegion = atlas.findRegion("pirate_island");
                lockedCardRegion = atlas.findRegion("pirate_island_disabled");
                break;
            default:
                title = bundle.format("titleWorld1");
                invertedRegion = atlas.findRegion("palhetopolis_inverse");
                normalRegion = atlas.findRegion("palhetopolis");
                lockedCardRegion = atlas.findRegion("palhetopolis");
                break;
        }

        flashContainer = new Container<>(new Image(atlas.findRegion("switch_flash")));
        flashContainer.setVisible(false);

        descRegion = atlas.findRegion("world-description");
        descInvertedRegion = atlas.findRegion("world-description_inverse");
        TextureAtlas.AtlasRegion descDisabledRegion = atlas.findRegion("world-description_disabled");

        // The starting face decides which art the two swappable images show; flip later replaces
        // their drawables.
        if(hardMode) {
            mainImage = new Image(invertedRegion);
            descImage = new Image(descInvertedRegion);
        } else {
            mainImage = new Image(normalRegion);
            descImage = new Image(descRegion);
        }

        // These hold the locked art. They sit above mainImage and descImage in their stacks, so
        // fading them out reveals the art below.
        cardImage = new Image(lockedCardRegion);
        descDisabledImage = new Image(descDisabledRegion);

        lockedWorldImage = new Image(atlas.findRegion("locked-world-card"));
        starCounterImage = new Image(new NinePatchDrawable(atlas.createPatch("star-counter-field-ninepatch")));

        pickIcon = new Image(atlas.findRegion("pick-icon"));
        pickChallengeIcon = new Image(atlas.findRegion("pick-icon-challenge"));

        new Image(atlas.findRegion("locked-world-chains"));
        padlockImage = new Image(atlas.findRegion("locked-world-padlock"));

        cardWidth = descRegion.getRegionWidth();
        // The -20 matches the padTop(-20) below, which pulls the description up under the main
        // art.
        cardHeight = descRegion.getRegionHeight() + normalRegion.getRegionHeight() + -20.0f;

        // The flash is sized to the region's original width and height rather than its packed
        // size.
        flashContainer.size(atlas.findRegion("switch_flash").originalWidth, atlas.findRegion("switch_flash").originalHeight);
        Container<Image> mainImageContainer = new Container<>(mainImage);
        Container<Image> descriptionImageContainer = new Container<>(descImage);
        Container<Image> cardImageContainer = new Container<>(cardImage);
        Container<Image> pickImageContainer = new Container<>(starCounterImage);
        Container<Image> desctionDisabledImageContainer = new Container<>(descDisabledImage);
        Container<Image> lockedWorldImageContainer = new Container<>(lockedWorldImage);
        pickContainer = new Container<>(pickIcon);
        pickContainer.pad(5.0f, 10.0f, 5.0f, 10.0f);
        pickContainer.align(Align.left);

        final Table rootTable = new Table();
        rootStack = new Stack();

        // Only non-negative indices get a playable card. The else branch builds a placeholder with
        // no switch, details or padlock animation.
        if (worldIndex >= 0) {
            Stack mainImageStack = new Stack();
            mainImageStack.add(mainImageContainer);
            mainImageStack.add(cardImageContainer);
            rootTable.add(mainImageStack).row();

            Stack descriptionImageStack = new Stack();
            descriptionImageStack.add(descriptionImageContainer);
            descriptionImageStack.add(desctionDisabledImageContainer);
            rootTable.add(descriptionImageStack).padTop(-20.0f).row();

            rootStack.add(rootTable);

            // Title color follows the same flags as the layers. Each color is a copy, so act's
            // in-place lerp never changes a palette constant.
            if(normalDone) {
                titleColor = new Color(Palette.charcoal);
            } else {
                if(hardMode) {
                    titleColor = new Color(Palette.eggplant);
                } else {
                    titleColor = new Color(Color.WHITE);
                }
            }
            titleGroup = LabelFactory.arcText(title, new Label.LabelStyle(FontCache.getInstance().getLuckFont(), titleColor), 800.0f, FontSize.FONT_TITLE);

            Label.LabelStyle chordsLabelStyle = new Label.LabelStyle(FontCache.getInstance().getLuckFont(), Palette.brown);
            chordsLabel = new Label(bundle.format("chords"), chordsLabelStyle);
            chordsLabel.setFontScale(FontSize.FONT_NORMAL.getScale());

            Label.LabelStyle descLabelStyle = new Label.LabelStyle(FontCache.getInstance().getLuckFont(), Palette.orange);
            Label descLabel = new Label(desc, descLabelStyle);
            descLabel.setWrap(true);
            descLabel.setAlignment(Align.center);
            descLabel.setFontScale(FontSize.FONT_NORMAL.getScale());

            Label.LabelStyle pickCountLabelStyle = new Label.LabelStyle(FontCache.getInstance().getLuckFont(), Palette.caramel);
            // Normal mode counts picks out of 36, zero-padded, so 7 becomes 07/36.
            pickCountLabel = new Label(String.format("%02d/36", collectedCount), pickCountLabelStyle);
            pickCountLabel.setFontScale(FontSize.FONT_BUTTON_SMALL.getScale());

            Group picksGroup = new HorizontalGroup();
            picksGroup.addActor(pickContainer);
            picksGroup.addActor(pickCountLabel);

            Stack countersStack = new Stack();
            countersStack.add(pickImageContainer);
            countersStack.add(picksGroup);

            Table titleTable = new Table();
            // Centers the title in a 100-unit band that starts 165 units down. A title 60 units
            // high gets a top pad of 20 + 165 = 185.
            float nudgeDown = (100.0f - titleGroup.getHeight()) / 2.0f + 165.0f;
            titleTable.add(titleGroup).pad(nudgeDown, 0.0f, 30.0f, 0.0f).row();

            detailsTable = new Table();
            detailsTable.add(chordsLabel).row();
            detailsTable.add(descLabel).width(460.0f).height(130.0f).row();
            detailsTable.add(countersStack).padTop(10.0f).row();
            titleTable.add(detailsTable).row();

            // Ignores reports that match the current hardMode, so only a real change updates the
            // switch and flips the card.
            ModeSwitch.ModeListener modeListener = new ModeSwitch.ModeListener() {
                @Override
                public void onModeChanged(boolean enabled) {
                    if (enabled != hardMode) {
                        flipSwitch.showChallenge(enabled);
                        flip(enabled);
                    }
                }
            };
            flipSwitch = new ModeSwitch(atlas, modeListener);
            // rootStack layers, back to front: art and description, title with details, flash,
            // then padlock.
            rootStack.add(titleTable.padBottom(50.0f));
            rootStack.add(flashContainer);

            padlockAnimation = new AnimatedIcon("padlock", "animations");
            padlockImage = new Image(padlockAnimation);
            padlockContainer = new Container<>(padlockImage);

            // Zero-duration fades set the initial alpha. In hard mode, hardUnlocked false shows
            // the inverted art and details and keeps the padlock hidden. True keeps the locked
            // art, shows the padlock and hides both switch and details.
            if (hardMode) {
                pickContainer.setActor(pickChallengeIcon);

                int uph = GameContext.getInstance().getProgress().getUnlockedHardLevel().get(worldIndex);
                // Hard progress is shown out of 12. Below 11 the unlocked hard level is shown as
                // is; otherwise the count is 12 if the hard picks at that level are 0 or more, and
                // 11 if negative. An unlocked hard level of 7 gives 07/12.
                int vH = uph < 11 ? uph : ((IntArray) GameContext.getInstance().getProgress().getHardLevelPicks().get(worldIndex)).get(uph) >= 0 ? 12 : 11;
                pickCountLabel.setText(String.format("%02d/12", vH));
                if(!hardUnlocked) {
                    cardImage.addAction(Actions.fadeOut(0));
                    descDisabledImage.addAction(Actions.fadeOut(0));
                    flipSwitch.setVisible(true);
                    flipSwitch.showChallenge(hardMode);
                    rootStack.add(padlockContainer);
                    padlockContainer.setVisible(hardUnlocked);
                } else {
                    flipSwitch.setVisible(false);
                    rootStack.add(padlockContainer);

                    detailsTable.addAction(Actions.fadeOut(0));
                }

            } else {
                // Normal mode mirrors this with normalDone. False reveals the normal art and
                // details and hides the padlock. True fades out the normal art so the locked art
                // shows, keeps the padlock, and hides the switch and details.
                pickContainer.setActor(pickIcon);
                if(!normalDone) {
                    cardImage.addAction(Actions.fadeOut(0));
                    descDisabledImage.addAction(Actions.fadeOut(0));
                    flipSwitch.setVisible(true);
                    flipSwitch.showChallenge(hardMode);
                    rootStack.add(padlockContainer);
                    padlockContainer.setVisible(false);
                } else {
                    flipSwitch.setVisible(false);
                    rootStack.add(padlockContainer);
                    mainImage.addAction(Actions.fadeOut(0));
                    descImage.addAction(Actions.fadeOut(0));

                    detailsTable.addAction(Actions.fadeOut(0));
                }

            }

            add(rootStack).row();
            // The switch sits below the stack and is pulled up 25 units to overlap the card's
            // bottom edge. Being outside rootStack, it is not reached by the gesture listener.
            add(flipSwitch).padTop(-25.0f).size(500.0f, 100.0f);
        } else {
            // Placeholder card: the locked-card frame behind a table holding the unknown-world art
            // and a soon label.
            rootStack = new Stack();
            Table fronsiciousTable = new Table();

            rootStack.add(lockedWorldImageContainer);

            TextureAtlas.AtlasRegion unknownWorldImage = atlas.findRegion("13-unknown_world");
            Image unknwonWorld = new Image(unknownWorldImage);
            fronsiciousTable.add(unknwonWorld).row();

            Label.LabelStyle soonLabelStyle = new Label.LabelStyle(FontCache.getInstance().getLuckFont(), Palette.greyBeige);
            Label soonLabel = new Label(bundle.format("soon"), soonLabelStyle);
            soonLabel.setFontScale(FontSize.FONT_NORMAL.getScale());
            fronsiciousTable.add(soonLabel).padTop(40.0f).row();
            rootStack.add(fronsiciousTable);

            add(rootStack);
        }
    }
    
    public int getWorldIndex() {
        return worldIndex;
    }

    public int getMaxLevel() {
        return maxLevel;
    }

    public boolean isHardMode() {
        return hardMode;
    }

    /**
     * Returns the flag that governs the current face: hardUnlocked in hard mode, normalDone in
     * normal mode.
     */
    public boolean isUnlocked() {
        return hardMode ? hardUnlocked : normalDone;
    }

    /**
     * Both bounce methods do nothing on the placeholder card, where there is no padlock animation.
     * Otherwise they play the named padlock animation, forwarding playBackwards.
     */
    public void playBounceVariant(boolean playBackwards) {
        if(padlockAnimation == null) {
            return;
        }
        padlockAnimation.playAnimation("bounce_2", 1, playBackwards);
    }

    public void playBounce(boolean playBackwards) {
        if(padlockAnimation == null) {
            return;
        }
        padlockAnimation.playAnimation("bounce", 1, playBackwards);
    }

    /**
     * The locked art and disabled description fade out over 1.5 seconds, while the normal art is
     * shown at once and the details fade in over the same time. The title then fades to white in
     * act. Clearing normalDone changes what isUnlocked returns in normal mode and makes later
     * flips to normal mode fade the details in. The switch is made visible even without a padlock
     * animation.
     */
    public void breakPadlock() {
        if(padlockAnimation != null) {
            padlockAnimation.setTimeScale(-1);
            padlockAnimation.playAnimation("break", 1, true);
            MusicPlayer.getInstance().playSound(SoundManager.getInstance().getLockSound());

            cardImage.addAction(Actions.fadeOut(1.5f));
            descDisabledImage.addAction(Actions.fadeOut(1.5f));
            mainImage.addAction(Actions.fadeIn(0));
            descImage.addAction(Actions.fadeIn(0));
            detailsTable.addAction(Actions.fadeIn(1.5f));

            colorFading = true;
            colorFadeTime = 0.0f;

            normalDone = false;
        }
        flipSwitch.setVisible(true);
    }

    /**
     * Registered as a capture listener, so gestures on the card stack reach it before the child
     * actors' own listeners.
     */
    public void addGestureListener(ActorGestureListener actorGestureListener) {
        rootStack.addCaptureListener(actorGestureListener);
    }

    /**
     * Runs in two phases. First it recomputes hardUnlocked from current progress, using the
     * constructor's rule, and sets padlock visibility, pick icon, counter text and details alpha
     * for the target face. The texture and title swap is deferred into an action sequence so it
     * happens under the flash.
     */
    public void flip(final boolean enabled) {
        if(MainGame.getInstance().isAllLevelsEnabled()) {
            hardUnlocked = false;
        } else {
            hardUnlocked = worldIndex <= GameContext.getInstance().getProgress().getUnlockedWorld() && worldIndex >= 0 && (GameContext.getInstance().getProgress().getUnlockedLevel().get(worldIndex) != 11 || ((IntArray) GameContext.getInstance().getProgress().getLevelPicks().get(worldIndex)).get(11) <= 0);
        }
        // In hard mode the padlock shows exactly when hardUnlocked is true, and the details are
        // then hidden. Otherwise the hard counter and challenge icon are set and the details
        // shown.
        if(enabled) {
            padlockContainer.setVisible(hardUnlocked);
            InstructorPopupManager.getInstance().showInstructorHelp(InstructorMessage.CLICK_UPSIDEDOWN_ON);
            if(hardUnlocked) {
                detailsTable.addAction(Actions.fadeOut(0));
            } else {
                int uph = GameContext.getInstance().getProgress().getUnlockedHardLevel().get(worldIndex);
                // Same 12-level count as the constructor: an unlocked hard level of 11 with hard
                // picks of -1 at that level shows 11/12.
                int vH = uph < 11 ? uph : ((IntArray) GameContext.getInstance().getProgress().getHardLevelPicks().get(worldIndex)).get(uph) >= 0 ? 12 : 11;
                pickCountLabel.setText(String.format("%02d/12", vH));
                detailsTable.addAction(Actions.fadeIn(0));
                pickContainer.setActor(pickChallengeIcon);
            }
        } else {
            pickContainer.setActor(pickIcon);
            padlockContainer.setVisible(false);
            pickCountLabel.setText(String.format("%02d/36", collectedCount));
            InstructorPopupManager.getInstance().showInstructorHelp(InstructorMessage.CLICK_UPSIDEDOWN_OFF);
            if(normalDone) {
                detailsTable.addAction(Actions.fadeOut(0));
            } else {
                detailsTable.addAction(Actions.fadeIn(0));
            }
        }

        InstructorPopupManager.getInstance().setBlocked(true);
        // The flash fades in over 0.1 seconds and holds for 0.05, so after the 0.15-second delay
        // the swap runs just as the hold ends. The flash is then hidden.
        addAction(
                Actions.sequence(
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                flashContainer.addAction(Actions.sequence(
                                        Actions.fadeOut(0f),
                                        Actions.fadeIn(0.1f, Interpolation.exp10),
                                        Actions.delay(0.05f),
                                        Actions.fadeOut(0.1f, Interpolation.exp10)
                                ));
                                flashContainer.setVisible(true);
                                // Adding it again moves it to the end of rootStack, so it draws
                                // above the padlock container added after it in the constructor.
                                rootStack.add(flashContainer);
                            }
                        }),
                        Actions.delay(0.15f),
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                if(enabled) {
                                    // Once the padlock animation has finished, as after
                                    // breakPadlock, a fresh animation and image replace it so the
                                    // padlock can be shown again in hard mode.
                                    if(padlockAnimation.isFinished()) {
                                        padlockAnimation = new AnimatedIcon("padlock", "animations");
                                        padlockImage = new Image(padlockAnimation);
                                        padlockContainer.setActor(padlockImage);
                                    }
                                    titleColor = new Color(Palette.eggplant);
                                    mainImage.setDrawable(new TextureRegionDrawable(invertedRegion));
                                    descImage.setDrawable(new TextureRegionDrawable(descInvertedRegion));
                                    Label.LabelStyle libGdxStyle = new Label.LabelStyle(FontCache.getInstance().getLuckFont(), titleColor);
                                    // The title letters are rebuilt with a style in the new color
                                    // and placed inside the existing titleGroup, which keeps its
                                    // table cell.
                                    titleGroup.clearChildren();
                                    titleGroup.addActor(LabelFactory.arcText(title, libGdxStyle, 800.0f, FontSize.FONT_TITLE));
                                } else {
                                    titleColor = new Color(Color.WHITE);
                                    mainImage.setDrawable(new TextureRegionDrawable(normalRegion));
                                    descImage.setDrawable(new TextureRegionDrawable(descRegion));
                                    Label.LabelStyle libGdxStyle = new Label.LabelStyle(FontCache.getInstance().getLuckFont(), titleColor);
                                    titleGroup.clearChildren();
                                    titleGroup.addActor(LabelFactory.arcText(title, libGdxStyle, 800.0f, FontSize.FONT_TITLE));
                                }

                                flashContainer.setVisible(false);
                                // hardMode changes only here, so isHardMode and the listener's
                                // comparison report the old face until the swap. The choice is
                                // then stored in the game context for this world.
                                hardMode = enabled;
                                GameContext.getInstance().setWorldHardSelected(hardMode, worldIndex);
                            }
                        })
                )
        );
    }
    
    @Override
    public void act(float delta) {
        super.act(delta);
        // Once laid out, keeps the padlock animation 27% of the card's height below its origin, so
        // a card 1000 units tall puts it at -270. Before layout (height 0), and on the placeholder
        // card, the padlock image is hidden.
        if(padlockAnimation != null && getHeight() > 0) {
            padlockImage.setVisible(true);
            padlockAnimation.setPosition(new Vector2(0, getHeight() * -0.27f));
        } else {
            padlockImage.setVisible(false);
        }
        // Each frame lerps toward white by the total elapsed time, so the fade speeds up. Once the
        // time passes 1 second it is clamped, and the final lerp with 1 leaves the color exactly
        // white.
        if(colorFading) {
            colorFadeTime += delta;
            if(colorFadeTime > 1.0f) {
                colorFadeTime = 1.0f;
                colorFading = false;
            }
            titleColor.lerp(Color.WHITE, colorFadeTime);
        }
    }

    /**
     * Min size comes from the art, not the children, so layouts give the card at least its full
     * art size.
     */
    @Override
    public float getMinHeight() {
        return cardHeight;
    }

    @Override
    public float getMinWidth() {
        return cardWidth;
    }
}
