/*
 * Draws one reward case slot as a stack of layered images and labels, and keeps it in step with
 * its AwardCaseSlot. applyState is the only place the state changes: it switches between the
 * opening, opened, locked and empty looks and writes the new state into the player's reward case
 * list in GameContext. It also adds the slot to TimeManager when opening and removes it once
 * opened. On every act the slot's remaining time goes to updateTimer, which refreshes the
 * countdown and the falling open-now price and moves the slot to OPENED when the time runs out.
 * toggle and claim pass the slot index on to the callback or the claim listener.
 */
package app.hud;

import app.button.AnimatedButton;
import app.button.MenuButton;
import app.drawable.ButtonDrawables;

import br.com.fennenex.apalhetaperdida.MainGame;
import br.com.fennenex.apalhetaperdida.Backend.AwardCaseSlot;
import br.com.fennenex.apalhetaperdida.Backend.FontCache;
import br.com.fennenex.apalhetaperdida.Backend.GameContext;
import br.com.fennenex.apalhetaperdida.Backend.Palette;
import br.com.fennenex.apalhetaperdida.Backend.SoundManager;
import br.com.fennenex.apalhetaperdida.Backend.TimeCounter;
import br.com.fennenex.apalhetaperdida.Backend.TimeManager;
import br.com.fennenex.apalhetaperdida.Enums.CaseReward;
import br.com.fennenex.apalhetaperdida.Enums.CaseSlotState;
import br.com.fennenex.apalhetaperdida.Enums.FontSize;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.utils.Scaling;

public class RewardCaseWidget extends Table {

    /**
     * A callback interface for caseslot state changes
     */
    public interface CaseSlotCallback {
        /**
         * toggle calls one of these with slotIndex according to the current state; updateTimer
         * also calls onOpening when the countdown reaches zero, after the state is already OPENED.
         */
        void onOpening(int slotNumber);
        void onOpened(int slotNumber);
        void onLocked(int slotNumber);
    }

    /**
     * When the claim button is clicked, define what to do with the claimed
     * case
     */
    public interface CaseClaimListener {
        /**
         * Called by claim with slotIndex; the widget does not change its own state when claiming.
         */
        void onClaim(int slotNumber);
    }

    /**
     * Assigned only in applyState and read by toggle, showControls and updateTimer to choose what
     * to do.
     */
    private CaseSlotState state;    // The state of the CaseSlot shown

    // Case slot textures
    private TextureRegion   closedRegion,
                            openedRegion,
                            openingRegion,
                            lockedRegion;

    private CaseSlotCallback callback;
    private CaseClaimListener listener;
    /**
     * Set once from caseData.getId(); setCase and replaceCase swap caseData but keep this index,
     * which is used both for callbacks and as the position passed to get on the player's reward
     * case list.
     */
    private int slotIndex;
    private AwardCaseSlot caseData;

    private I18NBundle bundle;

    // Reward Case Widget components
    private Image   awardImage,
                    normalAwardImage,
                    epicAwardImage;

    // Case slot background image
    private Container<Image>    backgroundContainer;

    // The action button
    private MenuButton      actionButton;

    // Containers for the award image and the award icon
    private Container<Image>    awardContainer,
                                awardIconContainer;

    // Container for the price label
    private Label               countLabel;
    private Container<Label>    countContainer;

    // Status label
    private Label       statusLabel;

    // Image for the state TextureRegion
    private Image       stateImage;

    public RewardCaseWidget(
            AwardCaseSlot caseData,
            CaseClaimListener listener,
            CaseSlotCallback callback,
            final TextureRegion lockedRegion,
            final TextureRegion closedRegion,
            final TextureRegion openedRegion,
            final TextureRegion openingRegion,
            TextureAtlas uiAtlas,
            TextureRegion awardIconRegion,
            I18NBundle bundle,
            NinePatchDrawable caseBackgorund,
            NinePatchDrawable actionBackground) {

        super();

        // Set the new listener
        this.listener = listener;
        this.lockedRegion   = lockedRegion;
        this.closedRegion   = closedRegion;
        this.openedRegion   = openedRegion;
        this.openingRegion  = openingRegion;

        this.callback = callback;
        // Because of the list lookups in applyState, the case id must be a valid position in the
        // player's reward case list before the constructor's final applyState runs.
        this.slotIndex = caseData.getId();

        this.caseData = caseData;


        this.bundle = bundle;

        // Get award case textures
        normalAwardImage = new Image(uiAtlas.findRegion(
                CaseReward.NORMAL_AWARD.getImage()));
        epicAwardImage = new Image(uiAtlas.findRegion(
                CaseReward.EPIC_AWARD.getImage()));

        // Award icon image
        awardImage = new Image(awardIconRegion);

        // Case slot background image
        Stack withDrawable = new Stack();
        backgroundContainer = new Container<Image>(
                new Image(new TextureRegionDrawable(this.closedRegion),
                            Scaling.none));
        // Negative padding gives the background image 10 more units than the container's bounds on
        // each side.
        backgroundContainer.pad(-10);

        // Initialize and define the open button
        final Color sageGreenColor = Palette.crimson;
        final Color greenMintColor = Palette.coral;

        // tint returns new drawables, so the caller's nine-patches keep their own colours.
        NinePatchDrawable normalBackground = caseBackgorund.tint(sageGreenColor);
        NinePatchDrawable selectedBackground = actionBackground.tint(greenMintColor);
        final ButtonDrawables actionButtonStyle = new ButtonDrawables(
                normalBackground,
                selectedBackground
        );

        final AnimatedButton.AnimatedButtonStyle actionAnimatedButtonStyle =
                new AnimatedButton.AnimatedButtonStyle(
                        actionButtonStyle,
                        sageGreenColor,
                        3f,
                        FontCache.getInstance().getLuckFont(),
                        215f,
                        FontSize.FONT_BUTTON_ULTRA_SMALL);
        // Created with empty text; applyState fills it in for every state except empty.
        actionButton = new MenuButton(
                "",
                actionAnimatedButtonStyle,
                false,
                SoundManager.getInstance().getButtonSound());

        BitmapFont font = FontCache.getInstance().getLuckFont();
        // This changes the font data object returned by the cache, so every label drawing with
        // that font object gets colour markup parsing, not only the status label.
        font.getData().markupEnabled = true;
        Label.LabelStyle awardStyle = new Label.LabelStyle(font, Color.WHITE);
        // Container for the action button
        Container<MenuButton> actionContainer = new Container<>(actionButton);
        actionContainer.align(Align.bottom);

        // Container for the award image
        awardContainer = new Container<Image>(normalAwardImage);
        awardContainer.align(Align.left);
        awardContainer.pad(30f, 25f,
                            0f, 0f);
        // Transform must be on, or the scaleTo pulses added in applyState would not change how the
        // award image is drawn.
        awardContainer.setTransform(true);
        float cwidth = uiAtlas.findRegion(CaseReward.NORMAL_AWARD.getImage()).originalWidth
                        - awardContainer.getPadLeft() - awardContainer.getPadRight();
        float cheight = uiAtlas.findRegion(CaseReward.NORMAL_AWARD.getImage()).originalHeight
                        - awardContainer.getPadBottom() - awardContainer.getPadTop();
        // The pivot is the centre of the normal award region inside the padding; for example, a
        // 200x160 region with left pad 25 and top pad 30 gives cwidth 175 and cheight 130, so the
        // origin is (112.5, 65). The epic image reuses this origin.
        awardContainer.setOrigin(
                awardContainer.getPadLeft() + ((cwidth) / 2f),
                awardContainer.getPadBottom() + ((cheight) / 2f));

        // Container for the award icon
        awardIconContainer = new Container<Image>(awardImage);
        awardIconContainer.align(Align.bottom);
        awardIconContainer.pad(0f,
                35f,
                70f, 0f
        );

        // Container for the funds label
        BitmapFont luckFont = FontCache.getInstance().getLuckFont();
        Label.LabelStyle priceStyle = new Label.LabelStyle(luckFont, Color.WHITE);

        // Starts at 0 and is only replaced with a real price while the slot is OPENING.
        countLabel = new Label(String.valueOf(0), priceStyle);
        countLabel.setFontScale(FontSize.FONT_BUTTON_ULTRA_SMALL.getScale());
        countContainer = new Container<>(countLabel);
        countContainer.align(Align.bottomRight);
        countContainer.pad(
                0f,
                0f,
                65f,
                30f
        );

        // Container for the case status
        statusLabel = new Label("", awardStyle);
        statusLabel.setFontScale(FontSize.FONT_ULTRA_SMALL.getScale());
        // Starts with no drawable; applyState sets the texture that matches the state.
        stateImage = new Image(null, Scaling.none);

        Container<Label> statusContainer = new Container<Label>(statusLabel);
        statusContainer.align(Align.center);
        statusContainer.padBottom(180f);

        // Stack up all our components
        withDrawable.add(backgroundContainer);
        // Stack draws children in the order they are added, so the state image covers the
        // background and the action button container, added last, is drawn on top.
        withDrawable.add(stateImage);
        withDrawable.add(countContainer);
        withDrawable.add(statusContainer);
        withDrawable.add(awardContainer);
        withDrawable.add(awardIconContainer);
        withDrawable.add(actionContainer);
        add(withDrawable);
        // Clicks go to the widget itself, not to its children
        actionButton.setTouchable(Touchable.disabled);
        withDrawable.setTouchable(Touchable.disabled);
        setTouchable(Touchable.enabled);

        // Building the widget runs the full state switch, so it already writes to GameContext and,
        // for an opening case, registers caseData with TimeManager.
        applyState(caseData.getCaseSlotState(), caseData.getCurrentTime());
    }

    // Calculates the current price for opening the case
    private int calculatePrice(long currentTime) {
        // Price per second is the full price divided by the whole seconds of opening time; for
        // example, price 600 over 3,600,000 ms gives about 0.1667, and 1,800,000 ms left (1800 s)
        // gives 300.
        double priceSeconds = (float) caseData.getAwardSize().getPrice()/
                (caseData.getAwardSize().getTimeToOpen()/1000L);
        double secsLeft = (float)(currentTime/1000L);

        double secondsToMillis = priceSeconds * secsLeft;
        // The result never drops below 50; with 120 s left in the example above, 20 is raised to
        // 50.
        return (int)Math.max(50.0, secondsToMillis);
    }

    // Format the remaining time for opening the case
    private String formatTimeLeft(long timeLeft) {
        TimeCounter timeCounter = new TimeCounter(timeLeft);

        long hours, minutes;
        // Any leftover seconds round minutes up. The modulo wraps 60 to 0, and then hours is
        // raised by one; for example 1h59m30s shows as 2h 0m.
        if (timeCounter.getSeconds()%60L > 0)
            minutes = (timeCounter.getMinutes()+1)%60L;
        else
            minutes = timeCounter.getMinutes()%60L;

        // Correct for minutes roll over
        if (minutes == 0 && timeCounter.getSeconds()%60L > 0)
            hours = timeCounter.getHours()+1;
        else
            hours = timeCounter.getHours();

        // The hours-and-minutes text is used only when the rounded hours are positive; 45m10s
        // becomes 46 minutes with no hours and uses the minutes-only text.
        if (hours > 0)
            return bundle.format("openingHM", hours, minutes);
        else
            return bundle.format("openingM", minutes);
    }

    @Override
    public float getMinWidth() {
        // Width comes from the closed texture, whatever the state, so every slot lays out 70 units
        // narrower than that region; for example, a 300-pixel region gives 230.
        return closedRegion.getRegionWidth() + -70f;
    }

    @Override
    public float getPrefWidth() {
        return closedRegion.getRegionWidth() + -70f;
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        // Running on every act keeps the countdown, price and control visibility current while the
        // widget is on a stage.
        updateTimer(caseData.getCurrentTime());
    }

    // Get the state of this RewardCaseWidget
    public CaseSlotState getState() {
        return state;
    }

    // Hide the open and price components
    public void hideControls() {
        awardIconContainer.setVisible(false);
        actionButton.setVisible(false);
    }

    // Call the appropriate listener method based
    // on the RewardCaseWidget's state
    public void toggle() {
        actionButton.resetScale();
        // Only EMPTY is handled inside the widget; the other states leave the reaction to the
        // callback.
        switch (state) {
            case OPENING:
                callback.onOpening(slotIndex);
                break;

            case OPENED:
                callback.onOpened(slotIndex);
                break;

            case LOCKED:
                callback.onLocked(slotIndex);
                break;

            case EMPTY:
                // Re-applies EMPTY, which re-hides the controls and writes EMPTY to the player's
                // list again.
                applyState(CaseSlotState.EMPTY, 0L);
                break;
        }
    }

    // Claim that a case is opened
    // Call the listener's onClaim method
    public void claim() {
        listener.onClaim(slotIndex);
    }

    // Replace the shown case with another and animate it
    public void replaceCase(final AwardCaseSlot newCase) {
        this.caseData = newCase;

        // caseData changes at once, but the new state is applied from inside the action, so the
        // visual switch happens when awardContainer next acts rather than during this call.
        awardContainer.addAction(Actions.sequence(
                Actions.fadeOut(0f),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        applyState(newCase.getCaseSlotState(), newCase.getCurrentTime());
                    }
                }),
                Actions.moveBy(0f, 60f, 0f),
                Actions.parallel(
                        Actions.fadeIn(0.5f),
                        Actions.moveBy(0f, -60f,
                                0.5f,
                                Interpolation.exp10Out))
        ));

    }

    public void setCase(final AwardCaseSlot newCase) {
        // Same as replaceCase but applies the new state straight away, with no animation.
        this.caseData = newCase;

        applyState(newCase.getCaseSlotState(), newCase.getCurrentTime());
    }

    // Apply the given state to this RewardCaseWidget
    public void applyState(
            final CaseSlotState newState,
            long currentTime) {
        // Set the new state
        state = newState;
        // The award picture follows the case's reward size: EPIC_AWARD shows the epic image, and
        // any other size shows the normal one.
        awardContainer.removeActor(awardContainer.getActor());
        awardContainer.setActor(
                (caseData.getAwardSize() == CaseReward.EPIC_AWARD) ? epicAwardImage : normalAwardImage);

        // Set the opening status string according to the
        // state of the reward case widget
        String status = "",
                action = "";
        switch (newState) {

            case OPENING:
                // In this state currentTime is the remaining time, and it drives both the status
                // text and the price.
                status = formatTimeLeft(currentTime);

                action = bundle.format("openNow");
                stateImage.setDrawable(new TextureRegionDrawable(openingRegion));
                backgroundContainer.setVisible(false);
                actionButton.setVisible(true);
                actionButton.setDisabled(false);
                actionButton.setText(bundle.format("openNow"));
                awardContainer.clearActions();
                // The award pulses forever: a wait of 4.0 to 4.9 s, then 0.95 s each to shrink to
                // 0.95, grow to 1.05 and settle at 1. The random part is drawn once per call, so
                // separate slots get different waits and do not pulse in step.
                awardContainer.addAction(Actions.forever(Actions.sequence(
                        Actions.delay(
                                (MathUtils.random.nextInt(10)/10f)
                                        +4f),
                        Actions.scaleTo(0.95f,
                                0.95f,
                                0.95f),
                        Actions.scaleTo(1.05f,
                                1.05f,
                                0.95f),
                        Actions.scaleTo(1f, 1f, 0.95f)
                )));
                awardContainer.setVisible(true);
                awardIconContainer.setVisible(true);
                countContainer.setVisible(true);

                countLabel.setText(String.valueOf(calculatePrice(currentTime)));


                // Set the state in the GameContext
                GameContext.getInstance().getPlayerData().getRewardCaseList().get(slotIndex)
                        .setCaseSlotState(CaseSlotState.OPENING);

                // Registering with TimeManager here and removing in OPENED keeps only opening
                // cases in its list; LOCKED and EMPTY leave it unchanged.
                TimeManager.getInstance().addTimedObject(caseData);
                break;

            case OPENED:
                action = bundle.format("open");
                stateImage.setDrawable(new TextureRegionDrawable(openedRegion));
                backgroundContainer.setVisible(true);
                status = bundle.format("done");
                actionButton.setVisible(true);
                actionButton.setDisabled(false);
                actionButton.setText(bundle.format("open"));
                awardContainer.clearActions();
                awardContainer.addAction(Actions.forever(Actions.sequence(
                        Actions.delay((MathUtils.random.nextInt(10)/10f)
                                            +4f),
                        Actions.scaleTo(0.95f,
                                0.95f,
                                0.95f),
                        Actions.scaleTo(1.05f,
                                1.05f,
                                0.95f),
                        Actions.scaleTo(1f, 1f, 0.95f)
                )));
                awardContainer.setVisible(true);
                awardIconContainer.setVisible(false);
                countContainer.setVisible(false);

                GameContext.getInstance().getPlayerData().getRewardCaseList().get(slotIndex)
                        .setCaseSlotState(CaseSlotState.OPENED);

                TimeManager.getInstance().removeTimedObject(caseData);
                break;

            // Unlike the opening and opened branches, this one does not clear the award
            // container's actions, so a pulse started before stays running.
            case LOCKED:
                action = bundle.format("unlock");
                stateImage.setDrawable(new TextureRegionDrawable(lockedRegion));
                backgroundContainer.setVisible(false);
                status = bundle.format("locked");
                actionButton.setVisible(true);
                actionButton.setDisabled(false);
                actionButton.setText(bundle.format("unlock"));
                awardContainer.setVisible(true);
                awardIconContainer.setVisible(false);
                countContainer.setVisible(false);

                GameContext.getInstance().getPlayerData().getRewardCaseList().get(slotIndex)
                        .setCaseSlotState(CaseSlotState.LOCKED);
                break;

            // Handles EMPTY and any other state not listed above: everything is hidden and the
            // button is disabled.
            default:
                status = bundle.format("empty");
                stateImage.setDrawable(new TextureRegionDrawable(lockedRegion));
                backgroundContainer.setVisible(false);
                actionButton.setVisible(false);
                actionButton.setDisabled(true);
                awardContainer.setVisible(false);
                awardIconContainer.setVisible(false);
                countContainer.setVisible(false);

                GameContext.getInstance().getPlayerData().getRewardCaseList().get(slotIndex)
                        .setCaseSlotState(CaseSlotState.EMPTY);
                break;
        }

        // For the first three branches this repeats the text already set; for the default branch
        // action is still empty, so the button text is cleared.
        actionButton.setText(action);
        statusLabel.setText(status);
    }

    // Show the open and price components
    public void showControls() {
        // The price icon is shown only while opening; this method never hides it, so other states
        // rely on applyState having hidden it.
        if (state == CaseSlotState.OPENING)
            awardIconContainer.setVisible(true);
        actionButton.setVisible(true);
    }

    // Update the opening timer of the RewardCaseWidget,
    // the given number being the case's remaining time
    public void updateTimer(long currentTime) {
        // Set the remaining opening time
        if (state == CaseSlotState.OPENING) {
            // Set the remaining time only if the services are ready
            if (MainGame.getInstance().isServicesReady()) {
                // Runs only in OPENING; the displayed price is also stored on caseData through
                // setCurrentPrice.
                statusLabel.setText(formatTimeLeft(currentTime));

                // Set the price label according to the remaining time
                int price = calculatePrice(currentTime);
                countLabel.setText(String.valueOf(price));
                caseData.setCurrentPrice(price);

                // Handle the end of the opening time
                if ((currentTime) <= 0) {
                    // A remaining time of zero or less ends the countdown: the slot switches to
                    // OPENED and leaves TimeManager.
                    applyState(CaseSlotState.OPENED, 0L);
                    callback.onOpening(slotIndex);
                }
            } else {
                // Until services are ready, a generic opening text replaces the countdown and the
                // price is blanked.
                statusLabel.setText(bundle.format("opening"));
                countLabel.setText("");
            }

        }

        // Show and enable or hide and disable the case slot's buttons
        if (MainGame.getInstance().isServicesReady()
                && actionButton != null) {
            // Because act calls this on every act, the button's visibility follows this rule
            // rather than what applyState set: shown for any non-empty state once services are
            // ready, hidden otherwise.
            if (state != CaseSlotState.EMPTY)
                showControls();
            else
                hideControls();
        }
        else {
            hideControls();
        }
    }
}
