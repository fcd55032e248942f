/*
 * Lazily created singleton that drives the instructor speech bubble, the sign-in prompt, a dark
 * overlay dialog shown when there is no network, and the save-conflict dialogs, all on whichever
 * stage was last handed to it. showInstructorPopup and showInstructorPreview store the stage and
 * atlas in fields, and later no-argument calls such as showLoadConfirm, showTitleCard,
 * showVersionTooNew and refreshInstructorPopup reuse them, so one of those show methods must run
 * first. As the save manager's conflict-popup provider it builds the load-game, load-confirm,
 * title-card and update dialogs once in showConflictPopup. setCloudAhead then chains those dialogs
 * through small static runnable and Timer task classes that wait 0.3 seconds after a dialog is
 * removed before taking the next step. Bubble text comes from InstructorMessage entries, picked by
 * chooseHelpType from progress, energy and the current screen, and decorated for three instructors
 * by addInstructorTalk.
 */
package br.com.fennenex.apalhetaperdida.Backend;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.utils.Timer;
import br.com.fennenex.apalhetaperdida.MainGame;
import br.com.fennenex.apalhetaperdida.LevelSelectScreen;
import br.com.fennenex.apalhetaperdida.Enums.Instructor2;
import br.com.fennenex.apalhetaperdida.Enums.InstructorMessage;
import br.com.fennenex.apalhetaperdida.Enums.InstructorTalk;
import app.hud.CaseSlotsTable;
import app.drawable.ColorBackground;
import services.GameServicesListener;
import dialogs.ConfirmDialog;
import dialogs.ConfirmDialog2;
import dialogs.ConnectionErrorDialog;
import dialogs.HintBox;
import dialogs.LoginDialog;

/**
 * Singleton class to easily manage all the loading Popups, Dialogs and Cards
 *
 */
public class InstructorPopupManager implements SaveManager.ConflictPopup, SaveManager.SaveListener {
    /**
     * Shared instance, created on the first getInstance call and cleared by resetInstance, after
     * which the next call builds a fresh manager with no stage, atlas or dialogs.
     */
    private static InstructorPopupManager instance;
    /**
     * The one speech bubble reused by every instructor method; it is created lazily by the show
     * methods or createInstructorDialog, and showInstructorHelp dereferences it directly, so it
     * must exist before that method is called.
     */
    private HintBox instructorDialog;
    private I18NBundle bundle;
    /**
     * Case slots table stored by showInstructorPopup; refreshInstructorPopup, the overlay
     * runnable, the login callbacks and the help dismiss animation all read it back from here.
     */
    CaseSlotsTable instructorActor;
    LoginDialog loginPopup;
    /**
     * onLoad runnable from the most recent showConflictPopup call; LoadGameShowTask runs it when
     * the player confirms the load dialog while the cloud-ahead flag is false.
     */
    Runnable onLoadDismissed;
    private ConfirmDialog2 needUpdateDialog;
    /**
     * Both dialogs are built once in showConflictPopup and then reused; setCloudAhead swaps the
     * load dialog's button actions on every call.
     */
    ConfirmDialog2 loadGameDialog, loadConfirmDialog;
    private ConfirmDialog titleCard;
    /**
     * Stage from the last showInstructorPopup or showInstructorPreview call with a non-null stage;
     * the no-argument show methods add their actors to it.
     */
    private Stage stage;
    TextureAtlas atlas;
    private ConnectionErrorDialog fadeOverlay;
    private Table overlayTable;
    /**
     * Flag for callers to query whether popups may be shown, written through setBlocked and read
     * through isBlocked.
     */
    private boolean blocked;

    /**
     * Registration happens once per manager object, so each manager built after resetInstance
     * registers itself again.
     */
    private InstructorPopupManager() {
        blocked = false;
        GameContext.getInstance().getAudioManager().addSaveListener(this);
    }

    /**
     * Private method to generate a 0f-1f chance of something happening given its
     * probability i.e. 0.7f for a 70% chance
     *
     * @param chance float (0f .. 1f)
     * @return boolean
     */
    private boolean randomChance(float chance) {
        // nextFloat returns a value in [0, 1), so a chance of 0 never passes and a chance of 1
        // always passes; a chance of 0.05 passes on about one draw in twenty.
        if (MathUtils.random.nextFloat() < chance) return true;
        return false;
    }

    /**
     * Get the Singleton Instance
     *
     * @return The Singleton instance of this class
     */
    public static InstructorPopupManager getInstance() {
        // The first call also runs the constructor, which registers the manager as a save
        // listener.
        if (instance == null) instance = new InstructorPopupManager();
        return instance;
    }

    /**
     * Private method to add the InstructorTalk talk parts to the instructor message
     * If the instructor message is shorter than 110 characters, the talk part is randomly
     * appended after an ellipsis or prepended to the sentence; otherwise the message is unchanged
     *
     * @param dialog InstructorDialog String
     * @param tag    InstructorTalk corresponding to the given Instructor Enum
     * @return The modified dialog string
     */
    private String addInstructorTalk(String dialog, InstructorTalk tag) {
        // The limit counts raw characters, colour tags included; a 120-character message is
        // returned untouched, while a 40-character one is decorated.
        if (dialog.length() < 110) {
            String talk;
            // Two independent coin flips: the first picks talk A or talk B, the second picks
            // suffix or prefix, giving four equally likely layouts.
            if (randomChance(0.5f)) {
                talk = tag.getTalkA();
            } else {
                talk = tag.getTalkB();
            }
            // With message "Hi" and talk "Arr" the result is either "Hi[#60360c] ...Arr" or
            // "[#60360c]Arr Hi"; in the prefix form " ".concat(dialog) is evaluated first, then
            // joined to the tag and talk, and the string starts with a libGDX font markup colour
            // tag.
            if (randomChance(0.5f))
                dialog = dialog.concat("[#60360c] ..." + talk);
            else
                dialog = "[#60360c]" + talk + " ".concat(dialog);
        }
        // Messages of 110 characters or more come back exactly as passed in.
        return dialog;
    }

    /**
     * Based on the tutorial state, progress, energy and the given world, choose which help message to show
     *
     * @param worldIndex Index of the world
     * @return The help type to use
     */
    private InstructorMessage chooseHelpType(int worldIndex) {
        // Indexes equal to or larger than size are clamped to the last world, so the get() below
        // stays in range.
        if (worldIndex >= GameContext.getInstance().getProgress().getUnlockedLevel().size) {
            worldIndex = GameContext.getInstance().getProgress().getUnlockedLevel().size - 1;
        }
        // isFirstTime is forced true in all-levels mode and otherwise depends only on world 0's
        // progress, whichever world is asked about.
        boolean isFirstTime = false;
        int levelNum, difficulty;
        boolean prepend;
        // With all levels enabled the unlocked-level list is not read at all; level 11 and difficulty
        // 1 are assumed, and the first-time path is forced.
        if (MainGame.getInstance().isAllLevelsEnabled()) {
            levelNum = 11;
            difficulty = 1;
            isFirstTime = true;
        } else {
            levelNum = GameContext.getInstance().getProgress().getUnlockedLevel().get(worldIndex);
            // True once world 0's unlocked level exceeds 5; for example a value of 6 makes it
            // true, a value of 5 leaves it false.
            isFirstTime = GameContext.getInstance().getProgress().getUnlockedLevel().get(0) > 5;
            // Difficulty is read only when the world's unlocked level is 11, from entry 11 of that
            // world's picks; for any other level it stays 0, so the end-of-world branch below
            // cannot fire.
            prepend = levelNum == 11;
            difficulty = 0;
            if (prepend) {
                difficulty = GameContext.getInstance().getProgress().getLevelPicks().get(worldIndex).get(11);
            }
        }
        // Level 10 outranks every other rule, energy included; in all-levels mode levelNum is 11,
        // so this return is skipped there.
        if (levelNum == 10) return InstructorMessage.HELP_UPSIDE;
        // Checks run in priority order: energy from 5 to 10 inclusive always gives an energy
        // message; below 5 gives a training-energy message only when isFirstTime; otherwise the
        // random branches follow. With energy 7 the energy enum is returned, while energy 3 with
        // isFirstTime false falls through.
        if (GameContext.getInstance().getEnergy() <= 10 && GameContext.getInstance().getEnergy() >= 5) {
            return InstructorMessage.randomEnergyEnum();
        } else if (GameContext.getInstance().getEnergy() < 5 && isFirstTime) {
            return InstructorMessage.randomEnergyTrainingEnum();
        } else if (difficulty > 0 && randomChance(0.05f)) {
            if (LevelSession.getInstance().isPracticeMode()) return InstructorMessage.HELP_END_HARD;
            else return InstructorMessage.HELP_END_NORMAL;
        } else if (isFirstTime && randomChance(0.05f))
            return InstructorMessage.HELP_TRAINING;
        else if (MainGame.getInstance().getCurrentScreen() instanceof LevelSelectScreen) {
            int levelPlayed = worldIndex;
            if (levelPlayed == 0) {
                if (LevelSession.getInstance().isPracticeMode())
                    return InstructorMessage.randomUpsidePalhetopolisEnum();
                else
                    return InstructorMessage.randomPalhetopolisEnum();
            } else if (levelPlayed == 1) {
                if (LevelSession.getInstance().isPracticeMode())
                    return InstructorMessage.randomUpsideCemiterioEnum();
                else
                    return InstructorMessage.randomCemiterioEnum();
            } else if (levelPlayed == 2) {
                if (LevelSession.getInstance().isPracticeMode())
                    return InstructorMessage.randomUpsideTropicalEnum();
                else
                    return InstructorMessage.randomTropicalEnum();
            } else if (levelPlayed == 3) {
                if (LevelSession.getInstance().isPracticeMode())
                    return InstructorMessage.randomUpsideFuturopolisEnum();
                else
                    return InstructorMessage.randomFuturopolisEnum();
            } else if (levelPlayed == 4) {
                if (LevelSession.getInstance().isPracticeMode())
                    return InstructorMessage.randomUpsideTavernaEnum();
                else
                    return InstructorMessage.randomTavernaEnum();
            } else if (levelPlayed == 5) {
                if (LevelSession.getInstance().isPracticeMode())
                    return InstructorMessage.randomUpsidePirataEnum();
                else
                    return InstructorMessage.randomPirataEnum();
            }
        }
        // Reached when no earlier rule returned, including off the level select screen or for an
        // index above 5.
        return InstructorMessage.randomDefaultEnum();
    }

    /**
     * Sets the blocked flag
     * @param blocked Whether or not popups are blocked
     */
    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    public void showLoadConfirm() {
        // Relies on showConflictPopup having built loadConfirmDialog and on a stored stage.
        stage.addActor(loadConfirmDialog);
        loadConfirmDialog.show(0.2f);
    }

    public void showFadeOverlay() {
        // The overlay table and dialog are built once and reused; the dialog's runnable reads
        // stage, atlas and instructorActor from the fields when it runs, so it reopens the popup
        // with whatever values are current then.
        if (fadeOverlay == null) {
            overlayTable = new Table();
            overlayTable.setFillParent(true);
            overlayTable.setBackground(new ColorBackground(Palette.inkBlack));
            overlayTable.setTouchable(Touchable.enabled);
            fadeOverlay = new ConnectionErrorDialog(atlas, overlayTable, new Runnable() {
                @Override
                public void run() {
                    showInstructorPopup(stage, atlas, instructorActor);
                }
            });
        }
        fadeOverlay.setFillParent(true);
        // Origin is recomputed on every call from the current viewport so the dialog scales about
        // the screen centre.
        fadeOverlay.setOrigin(stage.getViewport().getWorldWidth() / 2f, stage.getViewport().getWorldHeight() / 2f);
        // Hiding the table and clearing its actions first means a repeated call restarts the fade
        // from zero instead of stacking a second sequence.
        overlayTable.setVisible(false);
        overlayTable.clearActions();
        // Alpha is set to 0 while still hidden, the table is made visible, then it fades to 0.8
        // over 0.2 seconds so the dark layer never appears at full opacity.
        overlayTable.addAction(Actions.sequence(Actions.alpha(0.0f), Actions.run(new Runnable() {
            @Override
            public void run() {
                overlayTable.setVisible(true);
            }
        }), Actions.alpha(0.8f, 0.2f)));
        // The table is added before the dialog so the dialog draws above the dark layer.
        stage.addActor(overlayTable);
        stage.addActor(fadeOverlay);
        fadeOverlay.fadeIn(0.0f);
    }

    /**
     * Shows an Instructor on the given stage with instructor Previews
     *
     * @param stage           The given stage to show the Instructor and the Dialog
     * @param atlas           The TextureAtlas containing the Instructor's image regions
     * @param instructor      The Instructor Object to be shown
     * @return True if the preview is shown or already showing, False if the stage is null
     */
    public boolean showInstructorPreview(final Stage stage,
                                         final TextureAtlas atlas,
                                         final Instructor instructor) {
        // Atlas and audio listener are stored even when the stage is null and false is returned.
        this.atlas = atlas;
        MainGame mainGame = MainGame.getInstance();
        GameContext.getInstance().getAudioManager().setListener(this);

        // When the bubble is already showing on this same stage the method returns without
        // changing its text.
        if (instructorDialog != null && instructorDialog.getStage() == stage && instructorDialog.isShowing())
            return true; // Instructor is Showing
        if (stage != null) {
            this.stage = stage;
            // Add bubble background
            instructorDialog = new HintBox(stage, "", true, false, null);
            bundle = mainGame.getLocaleBundle();

            String message;
            InstructorMessage messageType;

            // Preview text depends only on whether the instructor is completed.
            if (!instructor.instructorCompleted()) {
                messageType = InstructorMessage.INSTRUCTOR_INCOMPLETE_PREVIEW;
            } else {
                messageType = InstructorMessage.INSTRUCTOR_COMPLETE_PREVIEW;
            }
            // Only these three instructors get the random talk decoration from addInstructorTalk;
            // every other instructor gets the plain message.
            if (instructor.getInstructor().equals(Instructor2.ZOMBIE) || instructor.getInstructor().equals(Instructor2.A_CHORD)
                    || instructor.getInstructor().equals(Instructor2.CAPTAIN)) {
                String instructorTalk = messageType.getInstructorString(instructor.getInstructorName());
                message = addInstructorTalk(instructorTalk, InstructorTalk.fromInstructors(instructor.getInstructor()));
            } else {
                message = messageType.getInstructorString(instructor.getInstructorName());
            }

            // Final copy so the anonymous listener below can read the chosen type.
            final InstructorMessage type = messageType;
            instructorDialog.setCloseVisible(true);

            // Sets the Instructor Text
            instructorDialog.setText(message);

            // Tap-to-dismiss is enabled only when the message carries a click action, which
            // onConfirm then runs.
            if (messageType.getClickListener() != null)
                instructorDialog.setDismissOnTap(true);
            else
                instructorDialog.setDismissOnTap(false);

            instructorDialog.setListener(new HintBox.CloseListener() {
                @Override
                public void onConfirm() {
                    if (type.getClickListener() != null)
                        type.getClickListener().run();
                }

                @Override
                public void onDismiss() {
                }
            });
            // Unlike the popup path, the preview shows the bubble together with the instructor's
            // character.
            instructorDialog.showWithCharacter(true, stage, instructor);
            return true;
        }
        return false;
    }

    /**
     * Shows an Instructor on the given stage with valid contents, getting the assets from the given atlas
     *
     * @param stage           The given stage to show the Instructor and the Dialog
     * @param atlas           The Textureatlas containing the Instructor's image regions
     * @param caseSlotsSprite The Hint Slots of the Instructor
     * @return True if the instructor dialog was handled, False otherwise (no instructor selected,
     * null objects passed as parameters, or the case slots are shown instead)
     */
    public boolean showInstructorPopup(final Stage stage,
                                       final TextureAtlas atlas,
                                       final CaseSlotsTable caseSlotsSprite) {
        // Without a selected instructor nothing is shown and even the atlas is left unchanged.
        if (GameContext.getInstance().getInstructorSelected() == null) {
            return false;
        }
        this.atlas = atlas;
        MainGame mainGame = MainGame.getInstance();
        GameContext.getInstance().getAudioManager().setListener(this);

        // The early return also needs a signed-in player, so a bubble already showing while signed
        // out is rebuilt with the sign-in prompt.
        if (instructorDialog != null && instructorDialog.getStage() == stage && instructorDialog.isShowing() && mainGame.getGameServices().isSignedIn())
            return true; // Instructor is Showing
        if (stage != null && atlas != null && caseSlotsSprite != null) {
            this.stage = stage;
            // The bubble is shown when the coin flip passes, all slots are empty, or the player is
            // signed out; otherwise the slots fade in and false is returned. A signed-in player
            // with one filled slot gets each outcome about half the time.
            if (randomChance(0.5f) || caseSlotsSprite.allSlotsEmpty() || !mainGame.getGameServices().isSignedIn()) {
                // Add bubble background
                if (instructorDialog == null) {
                    if (GameContext.getInstance().getInstructorSelected() == null) {
                        GameContext.getInstance().selectInstructorByName(Instructor2.SELINA.getInstructorName());
                        mainGame.refreshInstructorAssets(null);
                    }
                    // Created only when absent, so an existing bubble keeps the stage it was built
                    // with.
                    instructorDialog = new HintBox(stage, "", true,
                            false, null);
                }
                instructorActor = caseSlotsSprite;
                bundle = mainGame.getLocaleBundle();
                String message;
                if (!mainGame.getGameServices().isSignedIn()) {
                    // A new login dialog is built on each pass through here, replacing any earlier
                    // one; its first runnable starts sign-in, and its second closes the dialog and
                    // reruns this method with the same arguments.
                    loginPopup = new LoginDialog(null, atlas, new LoginPopupRunnable(this, stage, atlas, caseSlotsSprite), new Runnable() {
                        @Override
                        public void run() {
                            loginPopup.dismiss();
                            loginPopup.fadeOut(0f);
                            showInstructorPopup(stage, atlas, caseSlotsSprite);
                        }
                    });
                    loginPopup.setFillParent(true);
                    // The dialog stays hidden until LoginPopupRunnable calls show on it.
                    loginPopup.setVisible(false);
                    caseSlotsSprite.setVisible(false);
                    Instructor2 instructor = GameContext.getInstance().getInstructorSelected().getInstructor();
                    if (instructor.equals(Instructor2.ZOMBIE) || instructor.equals(Instructor2.A_CHORD)
                            || instructor.equals(Instructor2.CAPTAIN))
                        message = addInstructorTalk(this.bundle.format("loginPopUp"), InstructorTalk.fromInstructors(instructor));
                    else
                        message = this.bundle.format("loginPopUp");
                    instructorDialog.setText(message);
                    // The sign-in prompt has no close button; it can only be tapped, which
                    // triggers onConfirm below.
                    instructorDialog.setCloseVisible(false);
                    instructorDialog.setDismissOnTap(true);
                    instructorDialog.setListener(new HintBox.CloseListener() {
                        @Override
                        public void onConfirm() {
                            // Without a network the dark overlay is shown instead of the login
                            // dialog.
                            if (!MainGame.getInstance().getGameServices().isNetworkAvailable())
                                showFadeOverlay();
                            else
                                showLoginDialog(stage);
                        }

                        @Override
                        public void onDismiss() {
                        }
                    });
                    instructorDialog.show(true, stage);
                } else if (GameContext.getInstance().getProgress().getPendingAwardDeliverWorld() < 0) {
                    caseSlotsSprite.setVisible(false);
                    // The session score is passed as the world index, so it is clamped inside
                    // chooseHelpType to the unlocked-level range.
                    final InstructorMessage help = chooseHelpType(LevelSession.getInstance().getScore());

                    Instructor2 instructor = GameContext.getInstance().getInstructorSelected().getInstructor();
                    if (instructor.equals(Instructor2.ZOMBIE) || instructor.equals(Instructor2.A_CHORD)
                            || instructor.equals(Instructor2.CAPTAIN))
                        message = addInstructorTalk(help.getInstructorString(), InstructorTalk.fromInstructors(instructor));
                    else
                        message = help.getInstructorString();
                    // A close button appears only when some slot holds something, giving the
                    // player a way back to the slots.
                    instructorDialog.setCloseVisible(!caseSlotsSprite.allSlotsEmpty());
                    instructorDialog.setText(message);

                    if (help.getClickListener() != null)
                        instructorDialog.setDismissOnTap(true);
                    else
                        instructorDialog.setDismissOnTap(false);
                    // On dismiss this listener fades the case slots back in.
                    instructorDialog.setListener(new InstructorHelpListener(this, help, caseSlotsSprite));
                    instructorDialog.show(true, stage);
                }
                return true;
            } else {
                // Shows Case Stack
                if (!caseSlotsSprite.isVisible()) {
                    // fadeOut(0) sets alpha to 0 instantly before the slots become visible, then
                    // they fade in over one second with exp10Out easing.
                    caseSlotsSprite.addAction(Actions.sequence(Actions.fadeOut(0.0f), Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            caseSlotsSprite.setVisible(true);
                        }
                    }), Actions.fadeIn(1.0f, Interpolation.exp10Out)));
                }
                return false;
            }
        }
        return false;
    }

    /**
     * Shows the Login Popup on the current stage
     */
    public void showLoginPopupDefault() {
        // Uses the stage stored by an earlier show call.
        showLoginDialog(stage);
    }

    public void showLoginDialog(final Stage stage) {
        // An existing login dialog is reused as is, which may be the one from showInstructorPopup
        // bound to LoginPopupRunnable; a new one is bound to this stage through
        // LoginDialogRunnable.
        if (loginPopup == null) {
            loginPopup = new LoginDialog(null, atlas, new LoginDialogRunnable(this, stage), new Runnable() {
                @Override
                public void run() {
                    loginPopup.dismiss();
                    loginPopup.fadeOut(0f);
                    showInstructorPopup(stage, atlas, instructorActor);
                }
            });
            loginPopup.setFillParent(true);
            loginPopup.setVisible(false);
        }
        // Origin is taken from the passed stage's size on every call so scaling stays centred.
        loginPopup.setOrigin(stage.getWidth() / 2f, stage.getHeight() / 2f);
        loginPopup.fadeIn(0f);
        stage.addActor(loginPopup);
    }

    /**
     * Shows the Title Card on the current stage
     */
    public void showTitleCard() {
        // titleCard is built in showConflictPopup, which must have run first.
        titleCard.setOrigin(Align.center);
        stage.addActor(titleCard);
        titleCard.show(0.2f);
    }

    /**
     * Moves the dialog to the given position
     *
     * @param dialogPosition A Vector2 with the position of the dialog
     */
    public void moveInstructorDialog(Vector2 dialogPosition) {
        // Does nothing when no bubble has been created yet.
        if (instructorDialog != null) {
            instructorDialog.setSize2(dialogPosition);
        }
    }

    @Override
    public void onSaveLoaded() {
        // After a save loads, the store state is rebuilt from it.
        MainGame.getInstance().restoreStore();
    }

    @Override
    public boolean isPopupShowing() {
        // Reports true once any stage has been stored, not whether a dialog is currently visible.
        return stage != null;
    }

    @Override
    public void showConflictPopup(I18NBundle bundle, int saveSlot, String data, final Runnable onLoad, final Runnable onCancel) {
        // Stored on every call, while the title card's cancel runnable keeps the onLoad of the
        // call that built it and the confirm dialog keeps that call's onCancel.
        onLoadDismissed = onLoad;
        MainGame.getInstance();

        // Set up popups
        if (loadGameDialog == null) {
            // Built only once, so its title and message come from the first call's saveSlot and
            // data; later calls leave the text unchanged.
            loadGameDialog = new ConfirmDialog2(atlas, null, null, null);

            loadGameDialog.setTitle(bundle.format("loadGameTitle"));
            // A negative saveSlot, for example -1, selects the no-online-save message instead of
            // the slot description.
            if (saveSlot >= 0)
                loadGameDialog.setMessage(bundle.format("loadGameDescription", saveSlot, data));
            else
                loadGameDialog.setMessage(bundle.format("noSaveOnlineDescription"));

            loadGameDialog.setConfirmText(bundle.format("yes"));
            loadGameDialog.setCancelText(bundle.format("no"));

            loadGameDialog.resetState();
            loadGameDialog.setOrigin(stage.getWidth() / 2f, stage.getHeight() / 2f);
            loadGameDialog.setFillParent(true);
        }

        if (loadConfirmDialog == null) {
            // Sets the load confirmation popup
            Runnable confirmRunnable = new Runnable() {
                @Override
                public void run() {
                    loadConfirmDialog.remove();
                    if (onCancel != null)
                        onCancel.run();
                }
            };
            // Declining removes the confirmation and, after 0.3 seconds, reopens the load dialog
            // with the cloud-ahead flag false.
            Runnable cancelRunnable = new Runnable() {
                @Override
                public void run() {
                    loadConfirmDialog.clearActions();
                    loadConfirmDialog.remove();
                    if (loadGameDialog != null) {
                        // Reopens the load game dialog
                        Timer.schedule(new Timer.Task() {
                            @Override
                            public void run() {
                                setCloudAhead(false);
                            }
                        }, 0.3f);
                    }
                }
            };
            loadConfirmDialog = new ConfirmDialog2(atlas, null,
                    confirmRunnable, cancelRunnable);
            loadConfirmDialog.setTitle(bundle.format("loadConfirmationTitle"));
            loadConfirmDialog.setMessage(bundle.format("loadConfirmationDescription"));
            loadConfirmDialog.setConfirmText(bundle.format("yes"));
            loadConfirmDialog.setCancelText(bundle.format("no"));
            loadConfirmDialog.resetState();
            loadConfirmDialog.setOrigin(stage.getWidth() / 2f, stage.getHeight() / 2f);
            loadConfirmDialog.setFillParent(true);
        }
        if (titleCard == null) {
            // Sets the Title Card
            ChangeListener confirmListener = new ChangeListener() {
                @Override
                public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                    // Confirming the title card reopens the load dialog with the flag true, hides
                    // the card and refreshes level select.
                    setCloudAhead(true);
                    titleCard.hide(0f);
                    MainGame.getInstance().refreshLevelSelect(true, true);
                }
            };
            Runnable cancelRunnable = new Runnable() {
                @Override
                public void run() {
                    onLoad.run();
                }
            };
            // The title card's cancel runs the onLoad captured when the card was built.
            titleCard = new ConfirmDialog(stage, atlas, confirmListener, cancelRunnable);
            Vector2 stageSize = new Vector2(stage.getViewport().getWorldWidth(), stage.getViewport().getWorldHeight());
            // Centred on the viewport's world size rather than the stage size used by the other
            // dialogs.
            titleCard.setPosition(stageSize.x / 2f, stageSize.y / 2f);
        }

        if (needUpdateDialog == null) {
            // The extra constructor flag is true only when running on iOS.
            needUpdateDialog = new ConfirmDialog2(atlas, null, null, null,
                    Gdx.app.getType().equals(Application.ApplicationType.iOS));
            needUpdateDialog.setTitle(bundle.format("needUpdateTitle"));
            needUpdateDialog.setMessage(bundle.format("needUpdateMessage"));
            needUpdateDialog.setConfirmText(bundle.format("needUpdateConfirm"));
            needUpdateDialog.setCancelText(bundle.format("needUpdateCancel"));
            needUpdateDialog.resetState();
            needUpdateDialog.markBusy();

            // Configures Listeners
            needUpdateDialog.addConfirmListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent changeEvent, Actor actor) {
                    // Confirm opens the store page; cancel below exits the application.
                    MainGame.getInstance().getGameServices().openStorePage();
                }
            });
            needUpdateDialog.addCancelListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent changeEvent, Actor actor) {
                    Gdx.app.exit();
                }
            });

            needUpdateDialog.setOrigin(stage.getWidth() / 2f, stage.getHeight() / 2f);
            needUpdateDialog.setFillParent(true);
        }
    }

    @Override
    public void onSaveRefreshed() {
        // Any login dialog still on the stage is closed before the store is restored.
        if (loginPopup != null && loginPopup.hasParent()) {
            loginPopup.dismiss();
            loginPopup.fadeOut(0f);
        }
        MainGame.getInstance().restoreStore();
    }

    @Override
    public void setCloudAhead(boolean titleCard) {
        // Hide other popups to avoid sequence problems
        if (loginPopup != null && loginPopup.hasParent()) {
            loginPopup.dismiss();
            loginPopup.fadeOut(0f);
        }
        // Needs loadGameDialog and the stage from earlier calls; both button actions are replaced
        // on each call, so the flag from the latest call governs both.
        stage.addActor(loadGameDialog);
        loadGameDialog.setCancelAction(new LoadGameHideRunnable(this, titleCard));
        loadGameDialog.setConfirmAction(new LoadGameShowRunnable(this, titleCard));

        loadGameDialog.show(0.2f);
    }

    @Override
    public void showVersionTooNew() {
        // needUpdateDialog is built in showConflictPopup, which must have run first.
        stage.addActor(needUpdateDialog);
        needUpdateDialog.show(0.2f);
    }

    public void hideInstructorDialog() {
        // Only refreshes the bubble's avatar; the bubble itself stays on screen.
        if (instructorDialog != null)
            instructorDialog.refreshAvatar();
    }

    public void showInstructorHelp(final InstructorMessage help) {
        if (GameContext.getInstance().getInstructorSelected() == null) return;
        String instructorText;
        Instructor2 instructor = GameContext.getInstance().getInstructorSelected().getInstructor();
        if (instructor.equals(Instructor2.ZOMBIE) || instructor.equals(Instructor2.A_CHORD)
                || instructor.equals(Instructor2.CAPTAIN)) {
            instructorText = addInstructorTalk(help.getInstructorString(), InstructorTalk.fromInstructors(instructor));
            // Decorated text changes randomly on every call, so the check uses the undecorated
            // string: if the bubble already shows this message, text and listener are left as they
            // are.
            if (!instructorDialog.getText().contains(help.getInstructorString())) {
                instructorDialog.changeText(instructorText);
                if (help.getClickListener() != null)
                    instructorDialog.setDismissOnTap(true);
                else
                    instructorDialog.setDismissOnTap(false);
                instructorDialog.setListener(new HintBox.CloseListener() {
                    @Override
                    public void onConfirm() {
                        if (help.getClickListener() != null)
                            help.getClickListener().run();
                    }

                    @Override
                    public void onDismiss() {
                        // Dismissing fades instructorActor back in, so showInstructorPopup must
                        // have stored it.
                        instructorActor.addAction(Actions.sequence(Actions.fadeOut(0.0f), Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                instructorActor.setVisible(true);
                            }
                        }), Actions.fadeIn(1.0f, Interpolation.exp10Out)));
                    }
                });
            }
        } else {
            // The plain path always replaces the text and listener, even when the message is
            // unchanged.
            instructorDialog.changeText(help.getInstructorString());
            if (help.getClickListener() != null)
                instructorDialog.setDismissOnTap(true);
            else
                instructorDialog.setDismissOnTap(false);
            instructorDialog.setListener(new HintBox.CloseListener() {
                @Override
                public void onConfirm() {
                    if (help.getClickListener() != null)
                        help.getClickListener().run();
                }

                @Override
                public void onDismiss() {
                    instructorActor.addAction(Actions.sequence(Actions.fadeOut(0.0f), Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            instructorActor.setVisible(true);
                        }
                    }), Actions.fadeIn(1.0f, Interpolation.exp10Out)));
                }
            });
        }
    }

    public void resetInstance() {
        // The next getInstance call builds a new manager, which registers itself again as a save
        // listener.
        instance = null;
    }

    public boolean isBlocked() {
        return blocked;
    }

    /**
     * Creates the bubble only if none exists; an existing bubble keeps its own stage.
     */
    public void createInstructorDialog(Stage stage, CaseSlotsTable caseSlots) {
        if (instructorDialog == null) {
            instructorDialog = new HintBox(stage, "", true, false, null);
        }
    }

    public void refreshInstructorPopup() {
        // Reruns the popup with the stored stage, atlas and case slots, so it can again show
        // either the bubble or the slots.
        showInstructorPopup(stage, atlas, instructorActor);
    }

    public void closeInstructorDialog(boolean animate) {
        if (instructorDialog != null) {
            // Passes a null callback, so nothing is notified when hiding ends.
            instructorDialog.hide(animate, null);
        }
    }

    /**
     * Hides the instructor dialog, or runs the callback right away when there is no dialog
     */
    public void closeInstructorDialogWithCallback(boolean animate, HintBox.HideCallback callback) {
        if (instructorDialog != null) {
            instructorDialog.hide(animate, callback);
        } else {
            // With no bubble the callback runs immediately, so callers always get onHidden.
            callback.onHidden();
        }
    }

    /**
     * Runs 0.3 seconds after the load dialog is cancelled: with the flag false it shows the load
     * confirmation, with it true it asks game services to load the saved game.
     */
    static class LoadGameHideTask extends Timer.Task {
        final LoadGameHideRunnable runnable;

        LoadGameHideTask(LoadGameHideRunnable r) {
            runnable = r;
        }

        @Override
        public void run() {
            if (!runnable.cloudAhead) {
                runnable.manager.showLoadConfirm();
            } else {
                MainGame.getInstance().getGameServices().loadSavedGame();
            }
        }
    }

    /**
     * Cancel action of the load dialog; it removes the dialog and, when the confirmation dialog
     * exists, schedules LoadGameHideTask.
     */
    static class LoadGameHideRunnable implements Runnable {
        final InstructorPopupManager manager;
        final boolean cloudAhead;

        LoadGameHideRunnable(InstructorPopupManager manager, boolean cloudAhead) {
            this.manager = manager;
            this.cloudAhead = cloudAhead;
        }

        @Override
        public void run() {
            manager.loadGameDialog.clearActions();
            manager.loadGameDialog.remove();
            if (manager.loadConfirmDialog != null) {
                // Continues once the dialog has been removed
                Timer.schedule(new LoadGameHideTask(this), 0.3f);
            }
        }
    }

    /**
     * Runs 0.3 seconds after the load dialog is confirmed: with the flag false it runs the stored
     * onLoad, with it true it shows the title card.
     */
    static class LoadGameShowTask extends Timer.Task {
        final LoadGameShowRunnable runnable;

        LoadGameShowTask(LoadGameShowRunnable r) {
            runnable = r;
        }

        @Override
        public void run() {
            if (!runnable.cloudAhead) {
                runnable.manager.onLoadDismissed.run();
            } else
                runnable.manager.showTitleCard();
        }
    }

    /**
     * Confirm action of the load dialog; it removes the dialog and schedules LoadGameShowTask.
     */
    static class LoadGameShowRunnable implements Runnable {
        final InstructorPopupManager manager;
        final boolean cloudAhead;

        LoadGameShowRunnable(InstructorPopupManager manager, boolean cloudAhead) {
            this.manager = manager;
            this.cloudAhead = cloudAhead;
        }

        @Override
        public void run() {
            manager.loadGameDialog.clearActions();
            manager.loadGameDialog.remove();
            if (manager.loadGameDialog != null) {
                // Continues once the dialog has been removed
                Timer.schedule(new LoadGameShowTask(this), 0.3f);
            }
        }
    }

    /**
     * Start-sign-in action for the login dialog built in showInstructorPopup; it keeps that call's
     * stage, atlas and slots for the callback.
     */
    static class LoginPopupRunnable implements Runnable {
        final InstructorPopupManager manager;
        final Stage stage;
        final TextureAtlas atlas;
        final CaseSlotsTable caseSlots;

        LoginPopupRunnable(InstructorPopupManager manager, Stage stage, TextureAtlas atlas, CaseSlotsTable caseSlots) {
            this.manager = manager;
            this.stage = stage;
            this.atlas = atlas;
            this.caseSlots = caseSlots;
        }

        @Override
        public void run() {
            // Each run adds another listener, and it is added before signIn so it is already
            // registered when sign-in reports back.
            MainGame.getInstance().getGameServices().addListener(new LoginPopupCallback(this));
            manager.loginPopup.show(stage);
            MainGame.getInstance().getGameServices().signIn();
        }
    }

    static class LoginPopupCallback implements GameServicesListener {
        final LoginPopupRunnable runnable;

        LoginPopupCallback(LoginPopupRunnable r) {
            runnable = r;
        }

        @Override
        public void onSignIn() {
            runnable.manager.loginPopup.dismiss();
            runnable.manager.loginPopup.fadeOut(0f);
            runnable.manager.showInstructorPopup(runnable.stage, runnable.atlas,
                    runnable.caseSlots);
        }

        @Override
        public void onSignInFailed() {
        }

        @Override
        public void onSignOut() {
        }

        @Override
        public void onOnlineSaveLoaded(byte[] inspect) {
        }
    }

    /**
     * Listener for help bubbles opened by showInstructorPopup; it runs the message's click action
     * on confirm and brings the case slots back on dismiss.
     */
    static class InstructorHelpListener implements HintBox.CloseListener {
        final InstructorMessage help;
        final CaseSlotsTable caseSlots;

        InstructorHelpListener(InstructorPopupManager manager, InstructorMessage help,
                               CaseSlotsTable caseSlots) {
            this.help = help;
            this.caseSlots = caseSlots;
        }

        @Override
        public void onConfirm() {
            if (help.getClickListener() != null)
                help.getClickListener().run();
        }

        @Override
        public void onDismiss() {
            // Same fade as elsewhere: alpha 0 at once, slots made visible by the runnable, then a
            // one-second exp10Out fade in.
            caseSlots.addAction(Actions.sequence(Actions.fadeOut(0.0f),
                    Actions.run(new InstructorHelpShowRunnable(this)),
                    Actions.fadeIn(1.0f, Interpolation.exp10Out)));
        }
    }

    static class InstructorHelpShowRunnable implements Runnable {
        final InstructorHelpListener listener;

        InstructorHelpShowRunnable(InstructorHelpListener l) {
            listener = l;
        }

        @Override
        public void run() {
            listener.caseSlots.setVisible(true);
        }
    }

    /**
     * Same sign-in flow as LoginPopupRunnable, but it keeps only the stage; its callback reads
     * atlas and case slots from the manager when sign-in completes.
     */
    static class LoginDialogRunnable implements Runnable {
        final InstructorPopupManager manager;
        final Stage stage;

        LoginDialogRunnable(InstructorPopupManager manager, Stage stage) {
            this.manager = manager;
            this.stage = stage;
        }

        @Override
        public void run() {
            MainGame.getInstance().getGameServices().addListener(new LoginDialogCallback(this));
            manager.loginPopup.show(stage);
            MainGame.getInstance().getGameServices().signIn();
        }
    }

    static class LoginDialogCallback implements GameServicesListener {
        final LoginDialogRunnable runnable;

        LoginDialogCallback(LoginDialogRunnable r) {
            runnable = r;
        }

        @Override
        public void onSignIn() {
            runnable.manager.loginPopup.dismiss();
            runnable.manager.loginPopup.fadeOut(0f);
            // Atlas and slots are read from the manager's fields at callback time, so they reflect
            // the latest show call.
            runnable.manager.showInstructorPopup(runnable.stage, runnable.manager.atlas, runnable.manager.instructorActor);
        }

        @Override
        public void onSignInFailed() {
        }

        @Override
        public void onSignOut() {
        }

        @Override
        public void onOnlineSaveLoaded(byte[] inspect) {
        }
    }
}
