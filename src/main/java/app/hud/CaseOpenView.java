/*
 * Plays the case-opening sequence over a stage: a closed case drops in and shakes, a tap opens it,
 * and each prize in the list is shown in turn above the open case until the last one reveals a
 * confirm button that closes the view. The constructor builds the shared actors and calls reset(),
 * which stages the closed-case layer. retry() starts the reveal chain at prize 0, and
 * revealPrize() rebuilds the prize layer for each index. The flags canTap and busy, together with
 * openedCount, decide whether a tap opens the case, shows the next prize or closes. close() tears
 * everything down and notifies the listener.
 */
package app.hud;

import br.com.fennenex.apalhetaperdida.Backend.ActorBundle;
import br.com.fennenex.apalhetaperdida.Backend.AwardItem;
import br.com.fennenex.apalhetaperdida.Backend.FontCache;
import br.com.fennenex.apalhetaperdida.Backend.LabelFactory;
import br.com.fennenex.apalhetaperdida.Backend.Palette;
import br.com.fennenex.apalhetaperdida.Backend.SoundManager;
import br.com.fennenex.apalhetaperdida.Enums.CaseReward;
import br.com.fennenex.apalhetaperdida.Enums.FontSize;
import br.com.fennenex.apalhetaperdida.Enums.RewardType;
import br.com.fennenex.apalhetaperdida.Enums.TextureAsset;
import br.com.fennenex.apalhetaperdida.MainGame;
import app.button.AnimatedButton;
import app.button.MenuButton;
import app.drawable.ButtonDrawables;
import app.drawable.ColorBackground;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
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
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.utils.Timer;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class CaseOpenView {

    private MainGame                game;
    private Stage                   stage;
    private TextureAtlas            atlas;
    private BitmapFont              font;
    private Vector2                 stageSize;

    /**
     * idleLayer holds the open case, the current prize, its name or card progress and the button;
     * it is rebuilt on every reveal. revealLayer holds the closed case and tap hint and is built
     * once in the constructor.
     */
    private ActorBundle             idleLayer;
    private ActorBundle             revealLayer;

    private MenuButton              openButton;
    private Container               tapHint;
    /**
     * nameLabel and prizeContainer are replaced by new instances for each prize, so the fade-outs
     * in revealPrize act on the previous prize's actors.
     */
    private Container<Label>        nameLabel;
    private Container<Image>        openCase;
    private Container<Image>        closedCase;
    private Container               buttonContainer;
    private Container               prizeContainer;

    /**
     * Rebuilt by each reset() call. Its seven rotations sum to zero degrees, so every repeat ends
     * at the starting angle.
     */
    private SequenceAction          buttonShake;
    private List<AwardItem>         prizes;
    private Table                   backdrop;
    private SpinningTriangles       glow;

    /**
     * Gates both tap listeners. It becomes true only when a drop-in or pop-up animation has
     * finished, and it is cleared when a step begins, so taps during an animation are ignored.
     */
    private boolean                 canTap;
    private boolean                 hasOpened   = false;
    private boolean                 returnToMenu;
    /**
     * True while the closed case is showing, so a tap calls retry() to open it. The reveal timer
     * task clears it once the first prize layer is on stage.
     */
    private boolean                 busy;

    /**
     * openedCount is the number of prizes whose pop-up has finished; it is also the index of the
     * next prize to reveal. When it reaches prizes.size(), a tap closes the view.
     */
    private int                     openedCount;
    private int                     prizeCol;
    private int                     prizeRow;

    private CaseOpenListener        listener;

    // Constructor
    public CaseOpenView (Stage stage, List<AwardItem> prizes, CaseReward caseType, CaseOpenListener listener, boolean caseOpenScreen) {

        this.stage      = stage;
        game            = MainGame.getInstance();
        // Paired with close(), which unloads the same assets only when returnToMenu is true.
        game.loadScreenAssets(TextureAsset.CASEOPEN);
        this.listener   = listener;
        // Stored so the layers can be positioned, and replaced by resize() when the screen
        // changes.
        this.stageSize  = new Vector2(stage.getViewport().getWorldWidth(), stage.getViewport().getWorldHeight());

        I18NBundle bundle           = game.getLocaleBundle();
        this.atlas                  = game.getAssets().get("images/caseOpen_textures.atlas",TextureAtlas.class);

        this.prizes                 = prizes;
        this.canTap                 = false;
        // When true, close() also unloads the CASEOPEN textures.
        this.returnToMenu           = caseOpenScreen;

        // "Tap to open" hint
        font                        = FontCache.getInstance().getLuckFont();
        Label tapHintLabel          = new Label(bundle.format("clickToOpen"), new Label.LabelStyle(font, Color.WHITE));

        tapHintLabel.setFontScale(FontSize.FONT_OPEN_CASE.getScale());
        tapHint                     = new Container<>(tapHintLabel);
        tapHint.padBottom(100);

        // Closed/open case images
        closedCase                  = new Container<>(new Image(atlas.findRegion(caseType.getImageClose())));
        openCase                    = new Container<>(new Image(atlas.findRegion(caseType.getImageOpen())));
        // Both case images share one size, so swapping the closed case for the open one keeps the
        // layout.
        closedCase.setSize(553, 744);
        openCase.setSize(553, 744);

        // Layer with the closed case and the tap hint
        List<Actor> revealedActors  = new ArrayList<Actor>();

        revealedActors.add(tapHint);
        revealedActors.add(closedCase);

        // This padding places the case lower in the layer. The open case gets the same padTop(400)
        // when the idle layer is built.
        closedCase.padTop(400);
        // Offsets 0, 0 are passed to ActorBundle together with the current stage size.
        revealLayer = new ActorBundle(revealedActors, stageSize, 0, 0);

        // Confirm button
        Color faceHighlight         = Palette.coral;
        Color edgeColor             = Palette.crimson;
        BitmapFont buttonFont       = FontCache.getInstance().getLuckFont();

        NinePatchDrawable borderPatch       = new NinePatchDrawable(atlas.createPatch("button_border"));
        NinePatchDrawable insidePatch       = new NinePatchDrawable(atlas.createPatch("button_inside"));
        ButtonDrawables drawables           = new ButtonDrawables(
                borderPatch.tint(edgeColor),
                insidePatch.tint(faceHighlight)
        );
        AnimatedButton.AnimatedButtonStyle buttonStyle = new AnimatedButton.AnimatedButtonStyle(drawables, edgeColor, 0.0f, buttonFont, FontSize.FONT_BUTTON);
        openButton                          = new MenuButton(bundle.format("maneiro"), buttonStyle, false, SoundManager.getInstance().getButtonSound());

        // Follows the same order as the stage listener minus the open-case case: with every prize
        // shown it closes, otherwise it reveals prize openedCount, and only while canTap is true.
        openButton.addListener(new ChangeListener() {

            @Override
            public void changed(ChangeEvent event, Actor actor) {
               if (canTap && openedCount >= prizes.size())
                    close();
               else if (canTap)
                    revealPrize(openedCount);
            }
        });

        buttonContainer = new Container<>(openButton);
        // Puts the button well below the prize. It stays hidden until revealPrize reaches the last
        // prize.
        buttonContainer.padTop(950);

        // Full-screen backdrop behind the panel
        backdrop = new Table();
        backdrop.setFillParent(true);
        backdrop.setBackground(new ColorBackground(Palette.plumShade));
        backdrop.setVisible(true);
        // Touchable so the full-screen backdrop catches taps that fall outside the case actors.
        backdrop.setTouchable(Touchable.enabled);

        // The backdrop is first collapsed to zero scale, then fades in and grows back to full size
        // over 0.4 s with an exp10Out ease.
        backdrop.addAction(
                new SequenceAction(
                        Actions.scaleTo(0f, 0f),
                        Actions.parallel(
                                Actions.fadeIn(0.4f),
                                Actions.scaleTo(1.0f, 1.0f, 0.4f, Interpolation.exp10Out)
                        )
                )
        );
        stage.addActor(backdrop);

        // Tap listener on the whole stage
        this.stage.addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {

                // busy is checked first, so a tap while the closed case is shown opens it rather
                // than revealing a prize. For example, with 3 prizes, once openedCount reaches 3 a
                // tap closes the view.
                if (busy && canTap)
                    retry();
                else if (canTap && openedCount >= prizes.size())
                    close();
                else if (canTap)
                    revealPrize(openedCount);

                return super.touchDown(event, x, y, pointer, button);
            }
        });
        // reset() stages the closed case and sets busy. canTap turns true only after the drop-in
        // animation runs.
        reset();
        busy                            = true;
    }

    /**
     * Shows prize i after a delay, then enables the next tap. An out-of-range index only restores
     * the tap flags, so a call after the last prize does not throw.
     */
    private void revealPrize (final int i) {

        if (i < prizes.size()) {

            // Remove the previous prize display, then animate in the next one
            this.canTap                 = false;

            // The first prize waits 0.6 s so the closed-case squash from retry() can play. Later
            // prizes wait 0.2 s, during which the old prize fades out.
            float     animDurationTemp = (i > 0) ? 0.2f : 0.6f;

            if (i > 0) {
                // The shake is a 0.1 s delay plus seven 0.05 s turns that add up to zero degrees
                // (5−5−3+3−4+6−2). It runs 0.45 s, so it is still going when the 0.2 s timer swaps
                // in the new prize.
                float    shakeDuration  = 0.05f;

                prizeContainer.addAction(Actions.fadeOut(shakeDuration));
                nameLabel.addAction(Actions.fadeOut(shakeDuration));
                openCase.addAction(Actions.sequence(
                                Actions.delay(0.1f),
                                Actions.rotateBy(5.00f, shakeDuration),
                                Actions.rotateBy(-5.00f, shakeDuration),
                                Actions.rotateBy(-3.00f, shakeDuration),
                                Actions.rotateBy(3.00f, shakeDuration),
                                Actions.rotateBy(-4.00f, shakeDuration),
                                Actions.rotateBy(6.00f, shakeDuration),
                                Actions.rotateBy(-2.00f, shakeDuration)
                        ));
            }

            // Runs on libGDX's Timer after animDurationTemp seconds. All actor rebuilding happens
            // here, after the previous prize has faded.
            Timer.schedule(new Timer.Task() {

                                @Override
                                public void run() {

                                    // Clear previous prize reveal UI
                                    if (idleLayer != null)
                                        idleLayer.removeFromStage();

                                    // Card progress values of this prize
                                    prizeCol    = prizes.get(i).getMaxCards();
                                    // Both values come from the prize's card counts (maximum and
                                    // current) and are passed to CardWinProgress only for CARD
                                    // prizes.
                                    prizeRow    = prizes.get(i).getCurrentCards();

                                    // Build the prize name label
                                    nameLabel   = new Container<>(new Label(prizes.get(i).getText(), new Label.LabelStyle(font, Color.WHITE)));
                                    nameLabel.getActor().setFontScale(FontSize.FONT_OPEN_CASE.getScale());
                                    nameLabel.getActor().setWrap(true);
                                    nameLabel.getActor().setAlignment(Align.center);
                                    // The fixed width of 300, with wrapping and centring, keeps
                                    // long prize names inside the panel on several lines.
                                    nameLabel.width(300);

                                    // Build the prize image + reward amount badge
                                    Stack stack             = new Stack();
                                    // The prize image is stacked with the amount badge, so the
                                    // badge draws on top of it.
                                    Container<Image> prize  = new Container<>(prizes.get(i).getImage());
                                    stack.add(prize);

                                    // Coin rewards get a lemon-yellow badge with a violet shadow;
                                    // every other type gets pale green with forest green. The text
                                    // is "+" followed by the amount, e.g. "+50".
                                    Container<Stack> rewardLabel = new Container<>(
                                            LabelFactory.shadowedLabel("+" + prizes.get(i).getAmount(),
                                                    new Label.LabelStyle(
                                                            FontCache.getInstance().getRewardFont(),
                                                            prizes.get(i).getType().equals(RewardType.COIN) ? Palette.lemonYellow : Palette.paleGreen
                                                    ),
                                                    3f,
                                                    prizes.get(i).getType().equals(RewardType.COIN) ? Palette.violet : Palette.forestGreen,
                                                    1f)
                                    );

                                    // Transform must be on for the 15° rotation to draw.
                                    rewardLabel.setTransform(true);
                                    rewardLabel.rotateBy(15);

                                    rewardLabel.padTop(95);
                                    // These paddings inside the stack put the badge toward the
                                    // prize's upper-right area.
                                    rewardLabel.padLeft(316.2f);

                                    stack.add(rewardLabel);
                                    prizeContainer = new Container<Stack>(stack);
                                    prizeContainer.setDebug(true);

                                    // Non-card prizes sit on a prize-holder background at 186×191.
                                    // Cards use a 174×238 portrait size and no holder.
                                    if (prizes.get(i).getType() != RewardType.CARD) {
                                        prizeContainer.background(new TextureRegionDrawable(atlas.findRegion("prize-holder")));
                                        prize.setSize(186, 191);
                                        prizeContainer.setSize(186, 191);
                                    } else {
                                        prize.setSize(174, 238);
                                        prizeContainer.setSize(174, 238);
                                    }

                                    // The closed case leaves the stage only now, when the first
                                    // prize is ready, so it stays visible through the opening
                                    // squash.
                                    revealLayer.removeFromStage();
                                    if (!hasOpened)
                                        hasOpened   = true;

                                    // Only the last prize brings in the button: it is made
                                    // visible, then faded out at once, waits 0.5 s, fades in while
                                    // growing to 1.05×, and settles at 1.0×.
                                    if (i == prizes.size() - 1) {
                                        buttonContainer.setVisible(true);
                                        buttonContainer.addAction(
                                                Actions.sequence(
                                                        Actions.fadeOut(0),
                                                        Actions.delay(0.5f),
                                                        Actions.parallel(
                                                                Actions.fadeIn(0.2f),
                                                                Actions.scaleTo(1.05f, 1.05f, 0.2f)
                                                        ),
                                                        Actions.scaleTo(1.0f, 1.0f, 0.1f)
                                                )
                                        );
                                    }

                                    // Glow behind the prize
                                    if (glow != null)
                                        glow.remove();
                                    else
                                        glow    = new SpinningTriangles(stage.getViewport().getWorldWidth() / 2, stage.getViewport().getWorldHeight() / 2, Palette.semiCream);
                                    // The glow is created on the first reveal at the stage centre.
                                    // Later reveals only remove it and re-add it, which puts it
                                    // above actors added earlier and below the idle layer added
                                    // after it.
                                    stage.addActor(glow);

                                    // Animate the prize container pop-up
                                    prizeContainer.getActions().clear();
                                    // The pop-up starts at zero scale, transparent and 250 units
                                    // low. It then rises back over 0.4 s while fading in over 0.5
                                    // s and growing to 1.05×, and snaps to 1× before the final
                                    // step runs.
                                    prizeContainer.addAction(
                                            Actions.sequence(
                                                    Actions.scaleTo(0f, 0f),
                                                    Actions.fadeOut(0),
                                                    Actions.moveBy(0, -250),
                                                    Actions.parallel(
                                                            Actions.fadeIn(0.5f),
                                                            Actions.moveBy(0, 250, 0.4f, Interpolation.exp10),
                                                            Actions.scaleTo(1.05f, 1.05f, 0.4f)
                                                    ),
                                                    Actions.scaleTo(1f, 1f, 0.01f),
                                                    Actions.run(
                                                            new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    // Counting happens only once the pop-up finishes, so
                                                                    // openedCount never includes a prize still
                                                                    // animating, and the next tap uses the new index.
                                                                    openedCount++;
                                                                    canTap  = true;
                                                                }
                                                            }
                                                    )
                                            )
                                    );

                                    // Assemble the idle layer
                                    openCase.padTop(400);
                                    List<Actor> idleActors  = new ArrayList<>();

                                    // Non-card prizes show the name label, faded in after 0.2 s
                                    // and padded 350 from the bottom. Card prizes show a
                                    // CardWinProgress panel instead of the name.
                                    if (prizes.get(i).getType() != RewardType.CARD) {
                                        nameLabel.addAction(
                                                Actions.sequence(
                                                        Actions.fadeOut(0),
                                                        Actions.delay(0.2f),
                                                        Actions.fadeIn(0.5f)
                                                )
                                        );
                                        nameLabel.padBottom(350);

                                        idleActors.add(nameLabel);
                                        idleActors.add(openCase);
                                        idleActors.add(prizeContainer);
                                    } else {
                                        idleActors.add(openCase);
                                        idleActors.add(prizeContainer);

                                        // Flying card particles animation
                                        final CardWinProgress cardWinProgress   = new CardWinProgress(atlas, prizeCol, prizeRow);
                                        // Lifts the progress panel well above the prize, much as
                                        // the name label is raised for other prizes.
                                        cardWinProgress.padBottom(500);
                                        idleActors.add(cardWinProgress);

                                        // cardTint is the per-icon step, in units, added to each
                                        // icon's flight. timeElapsed is the length of each flight
                                        // phase and of the pause between them.
                                        float cardTint = 10.0f;
                                        float timeElapsed = 0.3f;
                                        List<Container> cardIcons = new ArrayList();
                                        int cardsCount = prizes.get(i).getAmount();

                                        // One icon per card in the amount. Icon j waits 1.5 −
                                        // 0.1·j s, so later icons start earlier. It flies by
                                        // (120+10j, 130+10j), pauses, then moves by (−(120+10j),
                                        // 130−10j) while fading. For j=2 that is (140,150) then
                                        // (−140,110): each icon ends back at its starting x and
                                        // 260 units higher.
                                        for (int j = 0; j < cardsCount; j++) {
                                            cardIcons.add(new Container(new Image(atlas.findRegion("ico_card"))));
                                            cardIcons.get(j).setSize(atlas.findRegion("ico_card").getTexture().getWidth(), atlas.findRegion("ico_card").getTexture().getHeight());
                                            cardIcons.get(j).addAction(
                                                    Actions.sequence(
                                                            Actions.fadeOut(0),
                                                            Actions.moveBy(0, -prizeContainer.getHeight() / 4),
                                                            Actions.sizeBy(0, 0),
                                                            Actions.delay(1.5f - (j * 0.1f)),
                                                            Actions.parallel(
                                                                    Actions.fadeIn(timeElapsed),
                                                                    Actions.moveBy(120 + (cardTint * j), 130 + (cardTint * j), timeElapsed),
                                                                    Actions.sizeBy(1, 1, timeElapsed)
                                                            ),
                                                            Actions.delay(timeElapsed),
                                                            Actions.parallel(
                                                                    Actions.moveBy(-(120 + (cardTint * j)), 130 - (cardTint * j), timeElapsed),
                                                                    Actions.sizeBy(0, 0, timeElapsed),
                                                                    Actions.fadeOut(timeElapsed)
                                                            )
                                                    )
                                            );
                                            idleActors.add(cardIcons.get(j));
                                        }

                                        // Animate the fill progress after cards fly in
                                        Timer.schedule(new Timer.Task() {

                                                            @Override
                                                            public void run() {
                                                                // Fires 1.5 − 0.1·cardsCount + 0.9 s after the layer
                                                                // is built. For 3 cards that is 2.1 s, after the
                                                                // first icons have started flying; only then does
                                                                // the progress panel animate toward the added
                                                                // amount.
                                                                cardWinProgress.animateTo(prizes.get(i).getAmount());
                                                            }
                                                        },
                                                1.5f - (cardsCount * 0.1f) + timeElapsed * 3);
                                    }

                                    // The button joins every idle layer, but it is shown only on
                                    // the last prize.
                                    idleActors.add(buttonContainer);
                                    idleLayer   = new ActorBundle(idleActors, stageSize, 0, 0);
                                    idleLayer.addToStage(stage);
                                    // Clearing busy here, rather than at the pop-up end, means a
                                    // tap after this point never calls retry() again; canTap still
                                    // holds taps back until the pop-up ends.
                                    busy        = false;
                                }
                            },
                    animDurationTemp
            );
        } else {
            // Reached when i is past the list, e.g. an empty prize list on the first retry().
            // Clearing busy and setting canTap lets the next tap close the view.
            busy        = false;
            this.canTap = true;
        }
    }

    /** Shows the closed case again and removes any revealed prize. */
    public void reset () {

        // Taps stay off until the closed case's drop-in runnable sets canTap again.
        canTap  = false;
        if (idleLayer != null)
            idleLayer.removeFromStage();
        if (glow != null)
            glow.remove();
        // The first action fades in after 0.5 s; the second drops in and then shakes. Both are
        // handed to revealLayer together.
        List<Action> revealActions  = new Vector<>();
        revealActions.add(
                Actions.sequence(
                        Actions.fadeOut(0),
                        Actions.delay(0.5f),
                        Actions.fadeIn(0.5f)
                )
        );

        // Each shake cycle is 7 × 0.11 = 0.77 s. Repeated 10 times after a 1 s pause, the shake
        // runs about 7.7 s unless a tap opens the case first.
        float buttonShakeDuration   = 0.11f;
        buttonShake                 = Actions.sequence(
                Actions.rotateBy(5.00f, buttonShakeDuration),
                Actions.rotateBy(-5.00f, buttonShakeDuration),
                Actions.rotateBy(-3.00f, buttonShakeDuration),
                Actions.rotateBy(3.00f, buttonShakeDuration),
                Actions.rotateBy(-4.00f, buttonShakeDuration),
                Actions.rotateBy(6.00f, buttonShakeDuration),
                Actions.rotateBy(-2.00f, buttonShakeDuration)
        );

        // Drop-in, then repeated shake
        revealActions.add(
                Actions.sequence(
                        Actions.sequence(
                                Actions.fadeOut(0),
                                Actions.parallel(
                                        Actions.moveBy(0, 50, 0.3f),
                                        Actions.fadeIn(0.2f)
                                ),
                                Actions.run(
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                canTap  = true;
                                            }
                                        }
                                )
                        ),
                        Actions.delay(1f),
                        Actions.repeat(10,buttonShake)
                )
        );

        // Actions are attached before the layer is added to the stage, so they start on the first
        // frame it is shown.
        revealLayer.addActions(revealActions);
        revealLayer.addToStage(stage);
        // Marks the closed-case state, so the stage listener's next allowed tap calls retry().
        this.busy   = true;
    }

    /** Opens the case and starts revealing the prizes. */
    public void retry() {
        // Blocks further taps at once, so a second tap during the opening cannot start another
        // reveal chain.
        canTap  = false;
        if (listener != null)
            listener.onReset();
        // Clearing first stops the drop-in and repeating shake, so the squash (down 50, shrink to
        // 0.92×, back to 1×) is not mixed with them.
        closedCase.clearActions();
        closedCase.addAction(
                Actions.sequence(
                        Actions.moveBy(0, -50, 0.3f),
                        Actions.scaleTo(0.92f, 0.92f, 0.1f),
                        Actions.delay(0.05f),
                        Actions.scaleTo(1.00f, 1.00f, 0.1f)
                )
        );
        tapHint.addAction(Actions.fadeOut(0.3f));

        // Restarting at 0 makes a repeated open show every prize again from the first.
        openedCount = 0;
        buttonContainer.setVisible(false);

        // Prize 0 appears after revealPrize's 0.6 s delay; the button stays hidden until the last
        // index.
        revealPrize(openedCount);
    }

    /** Closes the case-open view and fires the close callback. */
    public void close() {
        // Disables taps first, so neither listener acts again on this view.
        canTap  = false;
        if (idleLayer != null)
            idleLayer.removeFromStage();
        if (glow != null) {
            glow.remove();
            // The glow's renderer is freed only here; reset() and revealPrize only detach the
            // glow.
            glow.disposeRenderer();
        }
        if (backdrop != null)
            backdrop.remove();
        if (listener != null)
            listener.onClose();
        // Assets are unloaded only when the view was opened with caseOpenScreen true.
        if (returnToMenu)
            game.unloadScreenAssets(TextureAsset.CASEOPEN);
    }

    /** Repositions the view when the screen size changes. */
    public void resize (Vector2 size) {

        // The new size is kept for layers built later, since each ActorBundle takes stageSize when
        // it is created.
        this.stageSize  = size;
        if (revealLayer != null)
            revealLayer.updatePosition(size);
        if (idleLayer != null) {
            idleLayer.updatePosition(size);
            // glow is always set in the same timer task before idleLayer is first assigned, so it
            // is non-null whenever this branch runs. It is recentred on the new stage middle.
            glow.setOffset(size.x / 2, size.y / 2);
        }
    }

    // Interface
    public interface CaseOpenListener {

        public void onClose();
        public void onReset();
    }

}
