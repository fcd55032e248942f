/*
 * Manages a row of three reward-case slots: it builds one RewardCaseWidget per entry of the
 * player's reward case list and routes each widget's state callbacks to opening, paying or
 * claiming logic. A table-level click listener toggles a tapped slot when the player is signed in,
 * and otherwise shows a dimmed connection-error overlay. The busy flag blocks taps while a dialog
 * it raised is up, and most paths that set it clear it again from a dialog callback. When a new
 * case arrives and no slot is empty, the case is kept in pendingCase and freeSlotPending stays set
 * until a slot is emptied and resumePendingCase places it.
 */
package app.hud;

import br.com.fennenex.apalhetaperdida.Backend.AwardCaseSlot;
import br.com.fennenex.apalhetaperdida.Backend.GameContext;
import br.com.fennenex.apalhetaperdida.Backend.Palette;
import br.com.fennenex.apalhetaperdida.Backend.SaveManager;
import br.com.fennenex.apalhetaperdida.Backend.TimeManager;
import br.com.fennenex.apalhetaperdida.Enums.CaseSlotState;
import br.com.fennenex.apalhetaperdida.LevelSelectScreen;
import br.com.fennenex.apalhetaperdida.MainGame;
import br.com.fennenex.apalhetaperdida.WorldSelectScreen;
import app.drawable.ColorBackground;
import services.GameServicesListener;
import dialogs.ConnectionErrorDialog;
import dialogs.LoginDialog;
import dialogs.MessageDialog;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.I18NBundle;

import java.util.ArrayList;
import java.util.List;

public class CaseSlotsTable extends Table implements SaveManager.SaveListener {
    /**
     * Holds the three widgets in the same order as the first three entries of the player's reward
     * case list, so a widget index is also a list index.
     */
    private List<RewardCaseWidget> slots;

    // UI
    private MessageDialog nowPopup;
    private MessageDialog openingPopup;
    private MessageDialog freeSlotPopup;
    private ConnectionErrorDialog overlay;
    private LoginDialog adDialog;
    private TextureAtlas atlas;
    private Stage stage;
    private I18NBundle bundle;
    /**
     * Set whenever a confirmation or login dialog is shown; while it is true, taps on the slots
     * are ignored by the table's click listener.
     */
    private boolean busy = false;
    /**
     * Cached result of the last isAnyOpening scan; it is rewritten on every call to that method.
     */
    private boolean anyOpening;
    private TextureRegion glowRegion;

    // State
    private MainGame game = MainGame.getInstance();
    /**
     * Case waiting to be put into a slot; it is written by addCase and read by placePendingCase
     * and resumePendingCase.
     */
    private AwardCaseSlot pendingCase;
    /**
     * True while the free-slot popup asks the player to empty a slot; every path that empties a
     * slot checks it to hide that popup.
     */
    private boolean freeSlotPending = false;

    /**
     * Requires the player's reward case list to hold at least three entries, because entries 0 to
     * 2 are cast and wrapped without a size check; the same atlas regions and nine-patches are
     * shared by all three widgets.
     */
    public CaseSlotsTable(Stage stage, final RewardCaseWidget.CaseClaimListener claimListener, TextureAtlas atlas, I18NBundle i18n) {
        this.stage = stage;
        this.atlas = atlas;
        glowRegion = atlas.findRegion("case-slot-opened-glow");

        TextureAtlas.AtlasRegion caseLockedTexture  = atlas.findRegion("case-slot-locked");
        TextureAtlas.AtlasRegion caseOpenedTexture  = atlas.findRegion("case-slot-opened");
        TextureAtlas.AtlasRegion caseOpeningTexture = atlas.findRegion("case-slot-opening");
        TextureAtlas.AtlasRegion goldTextureRegion  = atlas.findRegion("ico_coin");

        this.bundle = i18n;

        NinePatchDrawable buttonBorder = new NinePatchDrawable(atlas.createPatch("button_border_small"));
        NinePatchDrawable buttonInside = new NinePatchDrawable(atlas.createPatch("button_inside_small"));

        // callbacks shared by all slots
        RewardCaseWidget.CaseSlotCallback caseSlotCallback = new RewardCaseWidget.CaseSlotCallback() {
            // The widget reports its own state through these three methods, each carrying the slot
            // index, which is passed on unchanged to the matching handler below.
            @Override
            public void onOpening(int index) {
               onOpenRequested(index);
            }

            @Override
            public void onOpened(int index) {
                openSlotFree(index);
            }

            @Override
            public void onLocked(int idx) {
                onSlotClicked(idx);
            }
        };

        slots = new ArrayList<RewardCaseWidget>();

        // Builds one widget per list entry, indices 0 to 2, all sharing claimListener and the
        // single callback object.
        for (int i = 0; i < 3; i++) {
            // add visual slots
            RewardCaseWidget slot = new RewardCaseWidget( (AwardCaseSlot) GameContext.getInstance().getPlayerData().getRewardCaseList().get(i),
                    claimListener,
                    caseSlotCallback,
                    caseLockedTexture,
                    glowRegion,
                    caseOpenedTexture,
                    caseOpeningTexture,
                    atlas,
                    goldTextureRegion,
                    i18n,
                    buttonBorder,
                    buttonInside);

            slots.add(slot);
        }

        // One listener on the whole table handles taps for all slots, instead of one listener per
        // widget.
        this.addListener(new ClickListener() {
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                super.touchUp(event, x, y, pointer, button);

                // Only the first touch pointer is handled, so a second finger cannot trigger a
                // slot.
                if (pointer != 0) return;

                // Coordinates are local to this table; hit returns the deepest touchable actor, so
                // the slot is acted on only when that actor is the widget itself.
                Actor hit = hit(x, y, true);

                if (hit == null) return;
                if (!(hit instanceof RewardCaseWidget)) return;
                if (busy) return;

                RewardCaseWidget caseSlot = (RewardCaseWidget)hit;

                // Tapping an empty slot does nothing.
                if (caseSlot.getState().equals(CaseSlotState.EMPTY)) return;

                // A signed-in player toggles the slot directly; otherwise a full-screen overlay
                // and a connection-error dialog are stacked on the stage.
                if (CaseSlotsTable.this.game.getGameServices().isSignedIn()) {
                    ((RewardCaseWidget) hit).toggle();
                } else {

                    float sw = CaseSlotsTable.this.stage.getViewport().getWorldWidth();
                    float sh = CaseSlotsTable.this.stage.getViewport().getWorldHeight();

                    // Touchable, stage-filling backdrop that takes touches so the controls behind
                    // it cannot be used while the dialog is up.
                    Table overlayTable = new Table();

                    overlayTable.setFillParent(true);
                    overlayTable.setBackground(new ColorBackground(Palette.inkBlack));
                    overlayTable.setTouchable(Touchable.enabled);

                    CaseSlotsTable.this.overlay = new ConnectionErrorDialog(CaseSlotsTable.this.atlas, overlayTable);

                    CaseSlotsTable.this.overlay.setFillParent(true);
                    CaseSlotsTable.this.overlay.setOrigin(sw / 2.0f, sh / 2.0f);

                    CaseSlotsTable.this.stage.addActor(overlayTable);
                    CaseSlotsTable.this.stage.addActor(CaseSlotsTable.this.overlay);

                    overlayTable.setVisible(true);
                    // Starts the backdrop fully transparent, then fades it to 0.8 alpha over 0.2
                    // seconds.
                    overlayTable.addAction(Actions.sequence(
                            Actions.alpha(0.0f),
                            Actions.alpha(0.8f, 0.2f)));

                    CaseSlotsTable.this.overlay.fadeIn(0.0f);
                }
            }
        });

        // Fixes each cell to its widget's preferred width, so the three slots sit side by side at
        // their natural size.
        add(slots.get(0)).width(slots.get(0).getPrefWidth());
        add(slots.get(1)).width(slots.get(1).getPrefWidth());
        add(slots.get(2)).width(slots.get(2).getPrefWidth());
        padBottom(15.0f);
    }

    /**
     * Creates the login dialog lazily and only once; later calls reuse the same instance.
     */
    private void ensureAdDialog() {
        if (adDialog == null) {
            adDialog = new LoginDialog(null, atlas, new Runnable() {
                @Override
                public void run() {
                    // Sign-in success and failure both close the dialog and clear busy, so the
                    // slots become tappable again either way.
                    game.getGameServices().addListener(new GameServicesListener() {
                        @Override
                        public void onSignIn() {
                            adDialog.dismiss();
                            adDialog.fadeOut(0.0f);
                            busy = false;
                        }

                        @Override
                        public void onSignInFailed() {
                            adDialog.dismiss();
                            adDialog.fadeOut(0.0f);
                            busy = false;
                        }

                        @Override
                        public void onSignOut() { }

                        @Override
                        public void onOnlineSaveLoaded(byte[] data) { }
                    });

                    adDialog.show(stage);

                    // Sign-in is started only after the listener is registered and the dialog is
                    // shown.
                    game.getGameServices().signIn();
                }
            }, new ChangeListener() {
                // This second listener also clears busy, so the dialog can release the slots
                // without a sign-in attempt.
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    busy = false;
                }
            }, null);
        }
    }

    /**
     * Returns the lowest index whose widget is EMPTY, or -1 when none is. For example, states
     * OPENING, EMPTY, EMPTY give 1, because the loop stops once ret is set.
     */
    private int findEmptySlot() {
        int ret = -1;

        for (int i = 0; i < slots.size() && ret < 0; i++) {
            if (slots.get(i).getState().equals(CaseSlotState.EMPTY))
                ret = i;
        }

        return ret;
    }

    /**
     * Scans all slots, the one being handled included, and stops at the first OPENING state it
     * finds.
     */
    private boolean isAnyOpening() {
        anyOpening = false;

        for (RewardCaseWidget crs: slots) {
            if (crs.getState().equals(CaseSlotState.OPENING)) {
                anyOpening = true;
                break;
            }
        }
        return anyOpening;
    }

    /**
     * Claims a slot that has finished opening: logs the event, claims the case, then resets the
     * widget to EMPTY with zero time. Without game services ready, the login dialog is shown
     * instead.
     */
    private void openSlotFree(int idx) {
        if (game.isServicesReady()) {
            game.getAnalyticsTracker().logEvent("case", "open", "time", 0L);

            slots.get(idx).claim();
            slots.get(idx).applyState(CaseSlotState.EMPTY, 0L);

            // An emptied slot satisfies a pending free-slot request, so that popup is hidden here.
            if (this.freeSlotPending)
                this.freeSlotPopup.hide();

            notifyGameUpdate();

            // Called only to refresh the anyOpening field after the slot has changed.
            isAnyOpening();
        } else {
            // This login-dialog block is repeated in every handler that needs game services; it
            // fills the stage and is centred on it.
            ensureAdDialog();

            busy = true;

            adDialog.setFillParent(true);
            adDialog.setOrigin(stage.getWidth() / 2.0f, stage.getHeight() / 2.0f);

            stage.addActor(adDialog);

            adDialog.fadeIn(0.0f);
        }
    }

    /**
     * Handles the opening callback. If any slot is in the OPENING state, it shows a popup with the
     * slot's current price; otherwise it moves the slot straight to OPENED.
     */
    private void onOpenRequested (final int idx) {
        final AwardCaseSlot slot = (AwardCaseSlot) GameContext.getInstance().getPlayerData().getRewardCaseList().get(idx);

        if (game.isServicesReady()) {

            // isAnyOpening also counts slot idx itself.
            if (isAnyOpening()) {
                nowPopup = new MessageDialog(atlas,
                        game,
                        stage,
                        bundle.format("titleCase_1"),
                        bundle.format("openNowPopup", slot.getCurrentPrice()),
                        slot.getCurrentPrice(),
                        null,
                        false,
                        new MessageDialog.DialogCallback() {
                            @Override
                            public void onConfirm() {
                                busy = false;
                            }

                            @Override
                            public void onCancel() {
                                // The onCancel path logs a paid open, claims the case and empties
                                // the slot, while onConfirm only releases busy.
                                game.getAnalyticsTracker().logEvent("case", "open", "pay", 0L);
                                busy = false;

                                slots.get(idx).claim();
                                slots.get(idx).applyState(CaseSlotState.EMPTY, 0L);

                                if (freeSlotPending)
                                    freeSlotPopup.hide();

                                notifyGameUpdate();
                            }
                        });

                busy = true;

                nowPopup.show();
            } else {
            // it is ok to open case immediately
                slots.get(idx).applyState(CaseSlotState.OPENED, 0L);
            }
        } else {
            ensureAdDialog();

            busy = true;

            adDialog.setFillParent(true);
            adDialog.setOrigin(stage.getWidth() / 2.0f, stage.getHeight() / 2.0f);

            stage.addActor(adDialog);

            adDialog.fadeIn(0.0f);
        }
    }

    /**
     * Refreshes the award display on the next screen. Only WorldSelectScreen and LevelSelectScreen
     * are handled; any other screen type is left as it is.
     */
    private void notifyGameUpdate() {
        if (game.getNextScreen() instanceof WorldSelectScreen)
           ((WorldSelectScreen)game.getNextScreen()).resetAwardPanel();
        else if (game.getNextScreen() instanceof LevelSelectScreen)
            ((LevelSelectScreen)game.getNextScreen()).refreshRewards();
    }

    /**
     * Handles a tap on a locked slot. If another case is opening or a free slot is pending, it
     * offers an instant open at the current price; otherwise it starts the timed opening with the
     * award size's full time-to-open.
     */
    private void onSlotClicked (final int idx) {
        final AwardCaseSlot slot = (AwardCaseSlot) GameContext.getInstance().getPlayerData().getRewardCaseList().get(idx);

        if (game.isServicesReady()) {
            // if a case is already opening or a slot must be freed, opening now costs the current price
            if (isAnyOpening() || freeSlotPending) {

                // The pending free-slot request takes precedence when choosing the message text;
                // both texts are formatted with the slot's current price.
                String message = freeSlotPending ?
                        bundle.format("openNowPopup", slot.getCurrentPrice()) :
                        bundle.format("isOpeningPopup", slot.getCurrentPrice());

                openingPopup = new MessageDialog(atlas,
                        game,
                        stage,
                        bundle.format("titleCase_1"),
                        message,
                        slot.getCurrentPrice(),
                        null,
                        false,
                        new MessageDialog.DialogCallback() {
                            @Override
                            public void onConfirm() {
                                busy = false;
                            }

                            @Override
                            public void onCancel() {
                                // As in onOpenRequested, onCancel claims and empties the slot;
                                // onConfirm only releases busy.
                                busy = false;
                                slots.get(idx).claim();
                                slots.get(idx).applyState(CaseSlotState.EMPTY, 0L);

                                if (freeSlotPending)
                                    freeSlotPopup.hide();

                                notifyGameUpdate();
                            }
                        });

                busy = true;

                openingPopup.show();
            } else {
                // it is ok to open
                slots.get(idx).applyState(CaseSlotState.OPENING, slot.getAwardSize().getTimeToOpen());

                // Enables audio only on the path where a timed opening starts.
                GameContext.getInstance().enableAudio();
            }
        } else {
            ensureAdDialog();

            busy = true;

            adDialog.setFillParent(true);
            adDialog.setOrigin(stage.getWidth() / 2.0f, stage.getHeight() / 2.0f);

            stage.addActor(adDialog);

            adDialog.fadeIn(0.0f);
        }
    }

    /**
     * Queues newCase as pendingCase. It is placed at once in the first empty slot; if all three
     * slots are full, the free-slot popup is shown and placement waits for resumePendingCase.
     */
    public void addCase(AwardCaseSlot newCase) {
        if (game.isServicesReady()) {
            pendingCase = newCase;

            int idx = findEmptySlot();

            if (idx >= 0) {
                placePendingCase(idx);
            } else {
                freeSlotPopup = new MessageDialog(
                        atlas,
                        game,
                        stage,
                        bundle.format("titleCase_2"),
                        bundle.format("freeSlotPopup"),
                        0,
                        bundle.format("freeSlotButton"),
                        true,
                        new MessageDialog.DialogCallback() {
                            @Override
                            public void onConfirm() {
                            }

                            @Override
                            public void onCancel() {
                                // Declining the popup drops the pending request, but pendingCase
                                // keeps its last value.
                                freeSlotPending = false;
                            }
                        });

                freeSlotPopup.show();

                // Set after show, so the flag is true only once the popup is visible.
                freeSlotPending = true;

                // Remove this table from its parent and add it again on the stage,
                // so it will be drawn on top of everything
                this.remove();
                stage.addActor(this);
            }
        } else {
            ensureAdDialog();

            busy = true;

            adDialog.setFillParent(true);
            adDialog.setOrigin(stage.getWidth() / 2.0f, stage.getHeight() / 2.0f);

            stage.addActor(adDialog);

            adDialog.fadeIn(0.0f);
        }
    }

    /**
     * Acts on at most one dialog, checked in this order: the open-now popup, then the opening
     * popup, then the connection overlay.
     */
    public void dismissPopup() {
        if (nowPopup != null && nowPopup.isShowing())
            nowPopup.onBackPressed();
        else if (openingPopup != null && openingPopup.isShowing())
            openingPopup.onBackPressed();
        else if (overlay != null && overlay.hasParent())
            overlay.toggleOkButton();
    }

    /**
     * Reports true while any of the four dialogs is visible; the overlay counts as open for as
     * long as it is attached to a parent.
     */
    public boolean hasOpenPopup() {
        return (nowPopup != null && nowPopup.isShowing()) ||
                (openingPopup != null && openingPopup.isShowing()) ||
                (freeSlotPopup != null && freeSlotPopup.isShowing()) ||
                (overlay != null && overlay.hasParent());
    }

    /**
     * Uses reference comparison, which is correct for enum constants.
     */
    public boolean allSlotsEmpty() {
        for (RewardCaseWidget slot: slots) {
            if (slot.getState() != CaseSlotState.EMPTY)
                return false;
        }

        return true;
    }

    /**
     * Rebinds each widget to the current entry at its index; only the first three entries are
     * read.
     */
    public void refreshSlots() {
        List updatedCases = GameContext.getInstance().getPlayerData().getRewardCaseList();

        for (int i = 0; i < 3; i++)
            slots.get(i).setCase((AwardCaseSlot) updatedCases.get(i));
    }

    /**
     * Runs only while a free-slot request is pending and clears it first. The steps match
     * placePendingCase, so an empty slot must exist, because the index is used without a check.
     */
    public void resumePendingCase() {
        if (freeSlotPending) {
            freeSlotPending = false;

            int idx = findEmptySlot();

            pendingCase.setCurrentTime(pendingCase.getAwardSize().getTimeToOpen());
            pendingCase.setId(idx);
            GameContext.getInstance().getPlayerData().getRewardCaseList().set(idx, pendingCase);
            slots.get(idx).replaceCase(pendingCase);
        }
    }

    /**
     * Resets the case timer to its full time-to-open and sets the case id to the slot index. The
     * case is written into the player's list before the widget is rebound, so the saved data and
     * the UI hold the same object at idx.
     */
    public void placePendingCase(int idx) {
        pendingCase.setCurrentTime(pendingCase.getAwardSize().getTimeToOpen());
        pendingCase.setId(idx);
        GameContext.getInstance().getPlayerData().getRewardCaseList().set(idx, pendingCase);
        slots.get(idx).replaceCase(pendingCase);
    }

    @Override
    public void onSaveLoaded() {
        // After a save loads, each widget is rebound to the loaded case, and each case is
        // registered with TimeManager so its timer keeps advancing.
        for (int i = 0; i < 3; ++i) {
            AwardCaseSlot slot = (AwardCaseSlot) GameContext.getInstance().getPlayerData().getRewardCaseList().get(i);
            slots.get(i).replaceCase(slot);

            TimeManager.getInstance().addTimedObject(slot);
        }

        game.restoreStore();
    }

    @Override
    public void onSaveRefreshed() {
        // A refreshed save only restores the store; the slots keep their current cases.
        game.restoreStore();
    }

    /**
     * Both the minimum and the preferred height equal the glow region's pixel height, so the row
     * is always as tall as a glowing slot.
     */
    @Override
    public float getMinHeight() {
        return glowRegion.getRegionHeight();
    }

    @Override
    public float getPrefHeight() {
        return glowRegion.getRegionHeight();
    }

    /**
     * Fixed preferred width of 768 units, independent of the slot widths.
     */
    @Override
    public float getPrefWidth() {
        return 768f;
    }
}
