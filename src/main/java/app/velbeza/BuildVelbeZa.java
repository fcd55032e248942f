/*
 * Runs a chord-building practice mode in two phases on one scene2d stage. When the HUD is visible,
 * the player first browses the learned chords: a hand indicator walks the GuitarDiagram fret by
 * fret while the chord sounds, and arrows, flings, finish and skip move through the list. Finish
 * or skip calls resetSession, which clears the stage and starts the quiz: a random learned chord
 * is named, the player fingers it, and the play button checks it. Answers update counters, hearts
 * and the countdown, and endSession picks the completion screen or the failure dialog. The
 * canAdvance flag is shared by the arrows, flings, finish and play buttons so they cannot start a
 * second transition while one runs.
 */
package app.velbeza;

import br.com.fennenex.apalhetaperdida.Backend.ActorBundle;
import br.com.fennenex.apalhetaperdida.Backend.Chord;
import br.com.fennenex.apalhetaperdida.Backend.FontCache;
import br.com.fennenex.apalhetaperdida.Backend.GameContext;
import br.com.fennenex.apalhetaperdida.Backend.LearnedChord;
import br.com.fennenex.apalhetaperdida.Backend.MusicPlayer;
import br.com.fennenex.apalhetaperdida.Backend.Palette;
import br.com.fennenex.apalhetaperdida.Backend.ChordManager;
import br.com.fennenex.apalhetaperdida.Backend.SoundCache;
import br.com.fennenex.apalhetaperdida.Backend.SoundManager;
import br.com.fennenex.apalhetaperdida.Enums.AnimationPhase;
import br.com.fennenex.apalhetaperdida.Enums.FontSize;
import br.com.fennenex.apalhetaperdida.Enums.GameMode;
import br.com.fennenex.apalhetaperdida.Enums.GameType;
import br.com.fennenex.apalhetaperdida.GameScreen;
import br.com.fennenex.apalhetaperdida.MainGame;

import app.button.AnimatedButton;
import app.button.MenuButton;
import app.core.FadeSequence;
import app.core.PracticeCompletedScreen;
import app.drawable.AnimatedIcon;
import app.drawable.ButtonDrawables;
import app.hud.GuitarDiagram;
import app.hud.SpinningTriangles;
import app.config.ChordQuestion;
import dialogs.BalloonDialog;

import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.ParallelAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.Timer;

import java.util.ArrayList;
import java.util.List;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.*;

/**
 * Chord Practice game mode for the buildChord chords
 */

public class BuildVelbeZa extends GameScreen implements GuitarDiagram.ChangeCallback{

    /* Chords whose shape the player has learned */
    private List<Chord> chords = new ArrayList<Chord>();

    /* Navigation buttons */
    private MenuButton nextButton, previousButton, finishButton;

    /**
     * Returned to the screen host by getExtraInputProcessor.
     */
    private InputProcessor inputProcessor;

    /* Places the play button on the stage */
    private ActorBundle hintOverlay;

    /**
     * Quiz submit button; it is created in initLayout and created again in resetSession with its
     * own listener.
     */
    private MenuButton playButton;
    /**
     * Browse-phase button that jumps straight to the quiz without the canAdvance check the finish
     * button has.
     */
    private MenuButton skipButton;
    /**
     * Added in the browse phase and kept centred by updateLayoutActors.
     */
    private SpinningTriangles pulseEffect;

    /* Play button styles */
    private AnimatedButton.AnimatedButtonStyle enabledPlayStyle, disabledPlayStyle, skipStyle;
    /**
     * Heading and chord name above the diagram; the text and font scale differ between the browse
     * phase and the quiz.
     */
    private Label chordIsLabel, chordNameLabel;
    /**
     * Backdrop behind the two labels: 133 high while browsing, 190 high in the quiz.
     */
    private Image enunciadoBox;

    /* Hand indicator */
    Container<Image> handIndicator;

    /* Fret and string pairs the hand indicator walks through */
    private List<Vector2> fretPositions;
    /**
     * Fingers above the barre fret, filled by strumChord only for barre chords.
     */
    private List<Vector2> otherFretPositions;
    /**
     * Reset to 0 each time a barre demo starts.
     */
    private int strumIndex;
    /**
     * Stage position the hand was last sent towards, updated as strumChord builds its moves.
     */
    private Vector2 lastPosition;

    /**
     * World size of the stage viewport, refreshed in initLayout and resize; every layout offset is
     * measured from its centre.
     */
    private Vector2 screenSize;

    /**
     * Selects the hint layout branch in updateLayoutActors and blocks flings; initLayout sets it
     * to false.
     */
    private boolean hintShown = false;
    private I18NBundle bundle;
    private Label.LabelStyle titleStyle, nameStyle;
    private NinePatchDrawable backDrawable, buttonDrawable;

    /* True if allowed to advance to next chord */
    private boolean canAdvance = true;

    /* Swipe navigation */
    private ActorGestureListener gestureListener;

    /* Instructor */
    private AnimatedIcon mascot;
    private Container<Image> mascotContainer;

    /* Sliding animation */
    private boolean mascotSliding = false;
    /**
     * Seconds since the mascot slide began; updateStage advances it and uses it to place the
     * mascot.
     */
    private float slideTime = 0;

    /* Input Enabled */
    private boolean inputEnabled = true;

    /**
     * Result of recordPracticeSession on the tenth correct answer, later handed to
     * PracticeCompletedScreen.
     */
    private boolean chordUnlocked = false;

    /* Style buttons */
    private ButtonDrawables grayButtonSkin, enabledButtonSkin, disabledButtonSkin;

    private Stage stage;
    /**
     * False until initLayout runs and again after dispose; show builds the layout only while it is
     * false.
     */
    private boolean initialized;
    private MainGame game;
    private AssetManager assets;
    private TextureAtlas atlas;
    /**
     * Current quiz question; isChordMatched compares the diagram against its frets.
     */
    private ChordQuestion targetChord;
    /**
     * Chord picked last by pickNextChord, left out of the next pick when another chord exists.
     */
    private Chord previousChord;
    private SoundCache audio;

    /**
     * Answer counters for the quiz; resetSession zeroes both, and correctCount is also the score
     * passed to endSession.
     */
    private int correctCount;
    private int wrongCount;
    /**
     * Position in chords while browsing; strumChord's audio, getFretPositions and
     * getFirstFretPosition all read chords at this index.
     */
    private int chordIndex;
    /**
     * Failure text built with 10, the same number of correct answers endSession requires.
     */
    private String instructorMessage;
    private String okButtonText;
    /**
     * Wraps the diagram so the slide animations can move it as one actor.
     */
    private Container<GuitarDiagram> practiceContainer;
    GuitarDiagram fretboard;


    /**
     * GameScreen receives 60 for time trial and 5 for every other mode. Only chords whose shape is
     * marked learned are kept, in the order the learned list returns them; chordIndex indexes into
     * this list, and both the browse demo and pickNextChord read from it, so they need at least
     * one entry.
     */
    public BuildVelbeZa(GameMode gameMode) {
        super(gameMode, gameMode == GameMode.TIME_TRIAL ? 60.0f : 5.0f);
        this.stage = super.getStage2();
        game = MainGame.getInstance();
        assets = game.getAssets();
        audio = SoundCache.getInstance();

        // Unlearned shapes are skipped, so the list can be shorter than the learned chord list.
        for(LearnedChord learnedChord : GameContext.getInstance().getLearnedChordList().getChordList()) {
            if(learnedChord.isLearnedShape())
                chords.add(learnedChord.getChord());
        }
    }

    /**
     * Swaps the quiz to a new target. The name changes at once, the play button and diagram slide
     * off to the left, and after 0.5 s both return with an empty fingering. canAdvance becomes
     * true only when the timer fires, so play presses in between are ignored.
     */
    private void transitionToChord(final Chord nextTargetChord) {

        this.chordNameLabel.setText(nextTargetChord.getName());

        // Leaves after 0.1 s over 0.2 s, keeping its height.
        this.playButton.addAction(sequence(
                delay(0.1f), moveTo(-this.screenSize.x, this.playButton.getY(), 0.2f)
        ));

        // The diagram starts 0.1 s after the button, and gameplay is unlocked only once it is
        // fully off screen, undoing the lock that verifyChord and onSurvivalEnd apply in survival
        // mode.
        this.practiceContainer.addAction(sequence(
                delay(0.2f),
                moveTo(-this.screenSize.x, this.practiceContainer.getY(), 0.2f),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        gameplay.unlock();
                    }
                })
        ));

        // 0.5 s falls after both exits have ended: 0.1 + 0.2 = 0.3 s for the button and 0.2 + 0.2
        // = 0.4 s for the diagram.
        Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
                practiceContainer.addAction(
                        sequence(
                                Actions.run(new Runnable() {
                                    @Override
                                    public void run() {
                                        ((GuitarDiagram) practiceContainer.getActor()).setFingering(new Chord("X X X X X X", null));
                                        // The empty fingering leaves nothing fretted, so the play
                                        // button stays disabled until onChanged sees a string
                                        // above fret 0.
                                        updatePlayButton(false);
                                    }
                                }),
                                moveTo(screenSize.x * 2, practiceContainer.getY()),
                                moveTo(screenSize.x / 2.0f, practiceContainer.getY(), 0.2f)
                        )
                );

                // Neither moveTo has a duration, so after 0.1 s the button reappears at the centre
                // without sliding.
                playButton.addAction(
                        sequence(
                                delay(0.1f),
                                moveTo(screenSize.x * 2, playButton.getY()),
                                moveTo(screenSize.x / 2, playButton.getY())
                        )
                );

                canAdvance = true;
            }
        }, 0.5f);
    }

    /**
     * Browse-phase change to chords[chordIndex]. The diagram leaves in 0.1 s, the labels fade and
     * swap when the timer fires at 0.3 s, and the diagram slides back in 0.2 s; only then does it
     * get the new fingering, replay the demo and re-enable input and canAdvance. The same timer
     * also rearranges the navigation row: on the last chord next gives way to finish, and on the
     * first chord previous hides.
     */
    private void animateChordChange(final Chord nextChord, final boolean forward) {

        /* Screen-width multiples for the diagram to leave to and come back from */
        final int shiftRight = forward ? -1 : 2,
                     shiftLeft  = forward ? 2  : -1;

        // The running demo is stopped and the scale forced back to 1, because the demo uses
        // relative scaleBy steps and a cut-off one would leave the hand the wrong size.
        this.handIndicator.clearActions();
        this.handIndicator.setScale(1);
        this.handIndicator.addAction(fadeOut(0.1f));

        // Going forward it exits to -width, off the left edge; going back it exits to 2 * width,
        // off the right. Example with width 1080: -1080 or 2160.
        this.practiceContainer.addAction(sequence(
                delay(0.1f),
                moveTo(shiftRight * this.screenSize.x, this.practiceContainer.getY(), 0.1f),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        // The old chord's marks are cleared while the diagram is off screen.
                        fretboard.clearSelection();
                        fretboard.uncheckButtons();
                    }
                })
        ));

        this.chordIsLabel.addAction(fadeOut(0.1f));
        this.chordNameLabel.addAction(fadeOut(0.1f));

        final int shift = shiftLeft;

        // Fires after the 0.2 s diagram exit and the 0.1 s label fades have finished.
        Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
                // The heading is reset to the browse text on every change.
                chordIsLabel.setText(bundle.format("chordIs"));
                chordIsLabel.addAction(fadeIn(0.1f));

                chordNameLabel.setText(withLocalizedSuffix(nextChord.getName()));
                chordNameLabel.addAction(fadeIn(0.1f));

                // Labels are re-centred here because their widths follow the new text.
                updateLayoutLabels();

                // Placed instantly on the opposite side (shiftLeft times the width) and slid back
                // to the centre.
                practiceContainer.addAction(sequence(
                        delay(0.1f),
                        moveTo(shift * screenSize.x, practiceContainer.getY()),
                        moveTo(screenSize.x / 2.0f, practiceContainer.getY(), 0.2f),
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                // The fingering is applied only after the slide ends; strumChord
                                // then reads fretPositions, which this task fills a few steps
                                // below, well before this action fires.
                                fretboard.setFingering(nextChord);
                                strumChord(3.0f);
                                inputEnabled = true;
                                canAdvance = true;
                            }
                        })
                ));

                // Built from chords[chordIndex] at once; it does not depend on the diagram's
                // fingering, so it is ready before setFingering runs.
                fretPositions = getFretPositions();

                // Last chord: next shrinks and hides, then finish is scaled to zero, made visible,
                // grown in, and enabled only after its animation ends, so it cannot be pressed
                // mid-animation.
                if (chordIndex == chords.size() - 1) {


                    nextButton.setDisabled(true);
                    nextButton.addAction(sequence(
                            parallel(
                                    scaleTo(0, 0, 0.2f),
                                    fadeOut(0.2f)
                            ),
                            Actions.run(new Runnable() {
                                @Override
                                public void run() {
                                    nextButton.setVisible(false);
                                    finishButton.addAction(sequence(
                                            scaleTo(0, 0),
                                            Actions.run(new Runnable() {
                                                @Override
                                                public void run() {
                                                    finishButton.setVisible(true);
                                                }
                                            }),
                                            parallel(
                                                    scaleTo(1, 1, 0.2f),
                                                    fadeIn(0.2f)
                                            ),
                                            Actions.run(new Runnable() {
                                                @Override
                                                public void run() {
                                                    finishButton.setDisabled(false);
                                                }
                                            })
                                    ));
                                }
                            })
                    ));
                }
                else if (chordIndex == chords.size() - 2 && !forward) {
                    finishButton.setDisabled(true);

                    finishButton.addAction(sequence(
                            parallel(
                                    scaleTo(0, 0, 0.2f),
                                    fadeOut(0.2f)
                            ),
                            Actions.run(new Runnable() {
                                @Override
                                public void run() {
                                    finishButton.setVisible(false);
                                    nextButton.setDisabled(false);
                                    nextButton.setVisible(true);
                                    nextButton.addAction(sequence(
                                            parallel(
                                                    scaleTo(1, 1, 0.2f),
                                                    fadeIn(0.2f)
                                            )
                                    ));
                                }
                            })
                    ));
                }
                else {
                    // Plain case: next is re-enabled and grown to full size, which changes nothing
                    // when it is already full size.
                    nextButton.setDisabled(false);
                    nextButton.setVisible(true);
                    nextButton.addAction(sequence(
                                    parallel(
                                            scaleTo(1, 1, 0.2f),
                                            fadeIn(0.2f)
                                    )
                            )
                    );
                }

                // First chord: previous shrinks and hides. Otherwise it is re-enabled and grows
                // back in after a 0.2 s delay.
                if (chordIndex == 0) {
                    previousButton.setDisabled(true);
                    previousButton.addAction(sequence(
                            parallel(
                                    scaleTo(0, 0, 0.2f),
                                    fadeOut(0.2f)
                            ),
                            Actions.run(new Runnable() {
                                @Override
                                public void run() {
                                    previousButton.setVisible(false);
                                }
                            })
                    ));

                }
                else {
                    previousButton.setDisabled(false);
                    previousButton.setVisible(true);
                    previousButton.addAction(sequence(
                                    delay(0.2f),
                                    parallel(
                                            scaleTo(1, 1, 0.2f),
                                            fadeIn(0.2f)
                                    )
                            )
                    );
                }
            }
        }, 0.3f);
    }

    /**
     * Keeps the disabled flag and the look in step; onChanged, transitionToChord and resetSession
     * all switch the button through here.
     */
    private void updatePlayButton(boolean enabled) {
        playButton.setDisabled(!enabled);
        if(enabled) {
            playButton.applyStyle(enabledPlayStyle);
        }
        else {
            playButton.applyStyle(disabledPlayStyle);
        }
    }

    /**
     * Marks time over at once, so verifyChord and onSurvivalEnd stop reacting, then decides after
     * 1 s. A score of 10 or more opens the completion screen with elapsed time, score, wrongCount,
     * mode and the unlock result; anything lower shows the failure dialog, whose close returns to
     * the main menu. Example: hearts running out at 9 correct shows the dialog.
     */
    private void endSession(final int passingScore) {
        super.setTimeOver(true);
        Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
                if (passingScore >= 10) {
                    animate(AnimationPhase.EXIT_ANIMATION);
                    game.switchScreen(new PracticeCompletedScreen(gameplay.getElapsedTotal(),
                                                                   passingScore,
                                                                   wrongCount,
                                                                   mode2,
                                                                   chordUnlocked));
                }
                else {
                    overlayMenu.show();
                }
            }
        }, 1.0f);
    }

    /**
     * Stage position of the first string of chords[chordIndex] with a fret above 0, scanning
     * strings 0 to 5. Left-handed players get the string mirrored as 5 - i, so string 1 becomes 4.
     * Returns null when chordIndex is past the list or nothing is fretted, and updateLayoutActors
     * then leaves the hand where it is.
     */
    private Vector2 getFirstFretPosition() {
        if (chords.size() > chordIndex) {
            int[] fretPositions = chords.get(chordIndex).getFrets();
            for (int i = 0; i < 6; i++) {
                if (fretPositions[i] > 0) {
                    if (!GameContext.getInstance().getPlayerData().isLeftHanded())
                        return fretboard.getFretCenterStage(fretPositions[i], i);
                    else
                        return fretboard.getFretCenterStage(fretPositions[i], 6 - i - 1);
                }
            }
        }

        return null;
    }


    /**
     * Runnable used for barre chords. It starts a StrumTask that checks the barre fret one string
     * at a time, and in parallel moves the hand from the barre origin to the played string over
     * 0.9 s, the same time the sweep takes, then pulses it. origin holds (fret, starting string)
     * from strumChord; stringIndex is the string the hand ends on.
     */
    private class StrumAnimation implements Runnable {

        final BuildVelbeZa outer;
        final Vector2 origin;
        final int stringIndex;

        StrumAnimation(BuildVelbeZa src, Vector2 from, int stringNumber) {
            outer = src;
            origin = from;
            stringIndex = stringNumber;
        }

        @Override
        public void run() {

            // The interval is 0.9 / (6 - lowest fret index): index 0 gives 0.15 s per string.
            // libGDX runs a task repeatCount + 1 times, so stringIndex 0 gives 5 repeats and 6
            // calls, one per string.
            Timer.schedule(new StrumTask(this), 0.1f,
                           0.90000004f / (6 - fretboard.getLowestFretIndex()),
                           6 - (stringIndex + 1));

            // Target keeps the barre fret and changes only the string, so the hand slides along
            // that fret.
            Vector2 pos = fretboard.getFretCenterStage((int) origin.x, stringIndex);
            // Net scale change here is +0.1, cancelling the -0.1 press strumChord applies just
            // before running this.
            handIndicator.addAction(sequence(
                moveTo(pos.x, pos.y, 0.90000004f, Interpolation.fade),
                scaleBy(0.2f, 0.2f, 0.3f, Interpolation.smoother),
                scaleBy(-0.1f, -0.1f, 0.3f, Interpolation.exp10)
            ));
        }
    }

    /**
     * Each run checks one string at the barre fret and moves the cursor down by one; once the
     * cursor drops below 0, further runs do nothing. Starting at string 5 it covers 5, 4, ..., 0;
     * starting at 0, as left-handed players do, only string 0 is checked.
     */
    private class StrumTask extends Timer.Task {

        final StrumAnimation owner;
        private int stringCursor, fretNumber;

        StrumTask(StrumAnimation src) {
            owner = src;
            stringCursor = (int) src.origin.y;
            fretNumber = (int) src.origin.x;
        }

        @Override
        public void run() {
            if (stringCursor >= 0) {
                owner.outer.fretboard.checkFret(fretNumber, stringCursor);
                stringCursor -= 1;
            }
        }
    }

    /**
     * Checks if the current chord has been matched by the player: every string fretted
     * in the target chord (fretMemory) must be held at the same fret on the diagram.
     * @return true if the diagram matches the target chord
     */
    private boolean isChordMatched() {

        // Strings at fret 0 or below in the target are skipped, so the player may leave them in
        // any state. Example: target {0,3,2,0,1,0} against diagram {0,3,2,2,1,0} still matches,
        // since string 3 is not fretted in the target.
        int[] fretMemory = targetChord.getChord().getFrets();
        // This local holds the diagram's current frets, not the question's.
        int[] targetChord = fretboard.getFrets();
        for(int i = 0; i < 6; i++) {
            if(fretMemory[i] > 0) {
                if(fretMemory[i] != targetChord[i])
                    return false;
            }
        }
        return true;
    }

    /**
     * Advances the stage's actions, then drives the mascot slide by hand: during the first 0.3 s
     * it moves in from width + 150 to 90% of the width, it stays there until 1.3 s, slides back
     * out from 1.3 to 1.6 s, and after 1.6 s the clock and flag reset. Height is fixed at 1050.
     */
    private void updateStage(float delta) {
        if(stage != null)
            stage.act(delta);

        if(mascotSliding) {
            slideTime += delta;

            if(slideTime > 1.6f) {
                slideTime = 0;
                mascotSliding = false;
            }
            else if(slideTime < 0.3f) {
                // Example with width 1080 at 0.15 s: from 1230 towards 972 at fraction 0.5 gives x
                // = 1101.
                float xPos = Interpolation.linear.apply(stage.getWidth() + 150, -(stage.getWidth() * 0.1f) + stage.getWidth(), slideTime / 0.3f);
                mascot.setPosition(new Vector2(xPos, 1050));
            }
            else if(slideTime > 1.3f) {
                // Same path reversed, with the fraction counted from 1.3 s.
                float xPos = Interpolation.linear.apply(-(stage.getWidth() * 0.1f) + stage.getWidth(), stage.getWidth() + 150, (slideTime - 1.3f) / 0.3f);
                mascot.setPosition(new Vector2(xPos, 1050));
            }
        }
    }

    /**
     * Queues one chained action on the hand indicator that demonstrates chords[chordIndex]: place
     * the hand, press each fretted position in turn while checking it on the diagram, then play
     * the chord and fade the hand out. fretPositions must already hold this chord's positions,
     * since its first entry is read directly.
     */
    private void strumChord(float intensity) {

        // SequenceAction is a subclass of ParallelAction in libGDX, so the variable's type is
        // wider but the children still run one after another.
        ParallelAction strumAnimation = new SequenceAction();

        boolean isBarre = fretboard.isBarre();

        // For a barre, the hand first sweeps the lowest fret across the strings through
        // StrumAnimation; the loop below then walks only the fingers above that fret.
        if (isBarre) {

            otherFretPositions = getOtherFretPositions();

            /* Prepare the hand positioning for static chord strumming */
            final Vector2 barreStart = new Vector2(fretboard.getMinFret(),
                                                   GameContext.getInstance().getPlayerData().isLeftHanded() ? 0 : 5);
            // String of the first fretted position; the sweep finishes on it.
            final int playedStringIndex = (int) fretPositions.get(0).y;

            // The hand is hidden instantly, then moved to the barre origin; parallel runs the move
            // at once and holds for 0.3 s overall.
            strumAnimation.addAction(sequence(fadeOut(0.0f),
                                              parallel(delay(0.3f),
                                                       Actions.run(new Runnable() {
                                                           @Override
                                                           public void run() {

                                                               strumIndex = 0;

                                                               Vector2 barreOrigin = fretboard
                                                                           .getFretCenterStage((int) barreStart.x,
                                                                                               (int) barreStart.y);

                                                               // Origin is the minimum fret on string 5, or string
                                                               // 0 for left-handed players.
                                                               handIndicator.setPosition(barreOrigin.x, barreOrigin.y);

                                                           }
                                                       }))));

            /* Sweep the barre across the strings */
            strumAnimation.addAction(
                    sequence(
                        fadeIn(0.3f),
                        sequence(scaleBy(-0.1f, -0.1f, 0.3f, Interpolation.smoother),
                                 delay(0.075f),
                                 Actions.run(new StrumAnimation(BuildVelbeZa.this,
                                                                           barreStart,
                                                                           playedStringIndex)),
                        delay(1.8000001f)
                    )
            ));

            /* Move the hand indicator to the next position */
            strumAnimation.addAction(
                    sequence(
                        Actions.run(new Runnable() {
                            // Fires after the 1.8 s hold that covers the sweep and its pulse, and
                            // glides the hand to the first finger above the barre in 0.6 s.
                            @Override
                            public void run() {
                                lastPosition = fretboard.getFretCenterStage((int) otherFretPositions.get(0).x,
                                                                            (int) otherFretPositions.get(0).y);
                                handIndicator.addAction(
                                        moveTo(lastPosition.x,
                                               lastPosition.y,
                                               0.6f,
                                               Interpolation.fade)
                                );
                            }
                        }),
                        delay(0.3f)
                    )
            );

            // Swaps the walk list for the non-barre fingers, so the loop skips strings the sweep
            // already pressed. Example: frets {1,3,3,2,1,1} with getMinFret returning 1 leaves the
            // entries at frets 3, 3 and 2.
            fretPositions = getOtherFretPositions();


        }
        else {
            // Non-barre chords: hide the hand and place it on the first fretted position.
            strumAnimation.addAction(
                    sequence(
                        fadeOut(0.0f),
                        parallel(delay(0.3f),
                                 Actions.run(new Runnable() {
                                     @Override
                                     public void run() {
                                       Vector2 firstFretPos = fretboard.getFretCenterStage((int) fretPositions.get(0).x,
                                               (int) fretPositions.get(0).y);

                                       handIndicator.setPosition(firstFretPos.x, firstFretPos.y);

                                     }
                                 }))
        ));
        }

        // Per position: fade in (a no-op after the first), press by -0.1, check the fret, grow by
        // 0.2 and settle by -0.1, leaving scale unchanged overall. The runnable reads the
        // fretPositions field when it fires, so it sees whatever list is stored at that moment.
        for (int i = 0; i < fretPositions.size(); i++) {

            final int idx = i;
            strumAnimation.addAction(
                sequence(
                        fadeIn(0.3f),
                        sequence(scaleBy(-0.1f, -0.1f, 0.3f, Interpolation.smoother),
                                 delay(0.075f)),
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                fretboard.checkFret((int) fretPositions.get(idx).x,
                                        (int) fretPositions.get(idx).y);
                            }
                        }),
                        scaleBy(0.2f, 0.2f, 0.3f, Interpolation.smoother),
                        scaleBy(-0.1f, -0.1f, 0.3f, Interpolation.exp10)
            ));

            // Screen positions for the moves are taken now, while the actions are being built.
            Vector2 lastPos = fretboard.getFretCenterStage((int) fretPositions.get(i).x,
                                                 (int) fretPositions.get(i).y);

            // The last position has no next one, so it gets no move, only the pause.
            if (i + 1 < fretPositions.size()) {
                Vector2 nextPos = fretboard.getFretCenterStage((int) fretPositions.get(i + 1).x,
                        (int) fretPositions.get(i + 1).y);

                lastPosition = nextPos;

                // Travel time grows with distance: 200 stage units gives 0.6 s.
                float delay = lastPos.dst(nextPos);
                strumAnimation.addAction(
                        moveTo(nextPos.x, nextPos.y, delay * 0.003f, Interpolation.fade)
                );
            }

            strumAnimation.addAction(
                    delay(0.3f)
            );
        }

        // Plays the browsed chord's audio while the hand fades out; an IllegalArgumentException
        // from FadeSequence is only printed and the demo still ends.
        strumAnimation.addAction(parallel(
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            FadeSequence seq;
                            seq = new FadeSequence(chords.get(chordIndex), audio);
                            seq.scheduleFadeIn();
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        }
                    }
                }),
                fadeOut(0.3f)
        ));

        /* Activate the strumming animation action */
        handIndicator.addAction(strumAnimation);
        // These run immediately, before any queued action, so the diagram starts blank and fills
        // in as each checkFret fires.
        fretboard.clearSelection();
        fretboard.uncheckButtons();
    }

    /**
     * Guarded by the list end and canAdvance, so taps or flings during an animation are ignored.
     * All three navigation buttons are disabled until animateChordChange re-enables the right
     * ones.
     */
    private void nextChord() {
        if (chordIndex < chords.size() - 1 && canAdvance) {
            nextButton.animatePress();
            chordIndex += 1;
            nextButton.setDisabled(true);
            finishButton.setDisabled(true);
            previousButton.setDisabled(true);
            canAdvance = false;
            moveToChord(true);
        }
    }

    /**
     * inputEnabled blocks flings until the new chord's demo begins.
     */
    private void moveToChord(boolean forward) {
        inputEnabled = false;
        animateChordChange(chords.get(chordIndex), forward);
    }


    /**
     * Judges the current fingering once per play press and does nothing after endSession has
     * marked time over. Both outcomes move on to a new chord through transitionToChord unless
     * survival hearts reach zero.
     */
    private void verifyChord() {

        if(!super.isTimeOver()) {
            /* Button skins for a right and a wrong answer */
            ButtonDrawables winSkin = new ButtonDrawables(backDrawable.tint(Palette.forestGreen),
                    buttonDrawable.tint(Palette.limeGreen));
            // Skins built for each press: green for a right answer, charcoal for a wrong one.
            ButtonDrawables loseSkin = new ButtonDrawables(backDrawable.tint(Palette.charcoal),
                    buttonDrawable.tint(Palette.darkGray));

            if(isChordMatched()) {

                this.playButton.applyStyle(new AnimatedButton.AnimatedButtonStyle(winSkin, Palette.forestGreen, 0f, FontCache.getInstance().getGreenButtonFont(), 280f, FontSize.FONT_GAME_BUTTON_GREEN));

                // Sounds the target chord as confirmation; a chord FadeSequence rejects only
                // prints the exception.
                try {
                    FadeSequence seq = new FadeSequence(targetChord.getChord(), audio);
                    seq.scheduleFadeIn();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }

                correctCount++;
                game.getVideoAds().prepareServices();

                /* On ten correct plays, slide the mascot in and record the practice */
                if (correctCount == 10) {
                    this.mascotSliding = true;
                    this.mascot.playAnimation("check_pop", 1, true);

                    // Kept for the completion screen; the mode is also recorded against the
                    // build-chord game type.
                    chordUnlocked = ChordManager.getInstance().recordPracticeSession();
                    ChordManager.getInstance().markModePlayed(mode2, GameType.BUILD_CHORD);
                }

                gameplay.setScore(correctCount);

                /* Get the next chord */
                targetChord = pickNextChord();
                // Counts answered questions; the shrink check at the end of this method uses it.
                stateIndex++;

                /* Reset countdown if mode is survival */
                if (mode2 == GameMode.SURVIVAL) {
                    // Survival: the countdown is locked and reset here, and transitionToChord
                    // unlocks it once the old diagram is off screen.
                    gameplay.lock();
                    gameplay.resetElapsed();
                }

                transitionToChord(targetChord.getChord());
            }

            else {
                /* Mark the answer as wrong */
                this.playButton.applyStyle(new AnimatedButton.AnimatedButtonStyle(loseSkin, Palette.charcoal, 0f, FontCache.getInstance().getGrayButtonFont(), 280f, FontSize.FONT_GAME_BUTTON_GRAY));

                /* Playing the "wrong answer" sound effect */
                MusicPlayer.getInstance().playSoundAt(
                        SoundManager.getInstance().getWrongAnswerSound(), 1.0f);
                // Counted for the completion screen and passed to setReward.
                wrongCount++;
                game.getVideoAds().refreshServices();

                gameplay.setReward(wrongCount);

                /* End the game if there are no more hearts */
                if ((mode2 == GameMode.SURVIVAL) & (gameplay.getCount() == 0)) {
                    // Survival with no hearts left ends the session; correctCount decides between
                    // completion and failure in endSession.
                    endSession(correctCount);
                }
                else {
                /* Advance to next question and play the next */

                    stateIndex++;

                    // Same countdown reset as after a right answer.
                    if (mode2 == GameMode.SURVIVAL) {
                        gameplay.lock();
                        gameplay.resetElapsed();
                    }

                    targetChord = pickNextChord();
                    transitionToChord(targetChord.getChord());
                }
            }

            // stateIndex starts at 1 and rises once per answered question, so in survival the
            // countdown shrinks after answers 2, 5, 8 and so on. Example: going from 2 to 3
            // triggers the first shrink.
            if (stateIndex % 3 == 0) {
                if (mode2 == GameMode.SURVIVAL)
                    gameplay.shrinkDuration();
            }
        }
    }

    /* Fret and string pairs of the current chord's fretted strings */
    private List<Vector2> getFretPositions() {
        // (fret, string) pairs for strings with a fret above 0, in string order; left-handed
        // players get the string mirrored as 5 - i. Example: frets {0,3,2,0,1,0} give (3,1),
        // (2,2), (1,4), or (3,4), (2,3), (1,1) left-handed.
        int[] fretPositions = chords.get(chordIndex).getFrets();

        List<Vector2> pos = new ArrayList<Vector2>();
        for (int i = 0; i < 6; i++) {
            if (fretPositions[i] > 0) {
                if(!GameContext.getInstance().getPlayerData().isLeftHanded())
                    pos.add(new Vector2(fretPositions[i], i));
                else
                    pos.add(new Vector2(fretPositions[i], 6 - i - 1));
            }
        }

        return pos;
    }

    /**
     * Same pairs without those at the diagram's minimum fret, so it only matches this chord once
     * the diagram holds its fingering.
     */
    private List<Vector2> getOtherFretPositions() {
        int[] fretPositions = chords.get(chordIndex).getFrets();

        List<Vector2> pos = new ArrayList<Vector2>();
        for (int i = 0; i < 6; i++) {
            if (fretPositions[i] > 0) {
                if(fretPositions[i] != fretboard.getMinFret())
                    if(!GameContext.getInstance().getPlayerData().isLeftHanded())
                        pos.add(new Vector2(fretPositions[i], i));
                    else
                        pos.add(new Vector2(fretPositions[i], 6 - i - 1));
            }
        }

        return pos;
    }

    /**
     * Mirror of nextChord: guarded by index 0 and canAdvance, and it animates the diagram in the
     * opposite direction.
     */
    private void previousChord() {
        if (chordIndex > 0 && canAdvance) {
            previousButton.animatePress();
            chordIndex -= 1;
            nextButton.setDisabled(true);
            finishButton.setDisabled(true);
            previousButton.setDisabled(true);
            canAdvance = false;
            moveToChord(false);
        }
    }

    /**
     * Diagram callback registered in initLayout: play is enabled as soon as any string has a fret
     * above 0 and disabled when all are cleared.
     */
    @Override
    public void onChanged() {
        int[] frets = fretboard.getFrets();
        boolean hasSomething = false;
        for(int i = 0; i < 6; i++) {
            if(frets[i] > 0) {
                hasSomething = true;
                break;
            }
        }
        updatePlayButton(hasSomething);
    }

    /*
    Picks a random learned chord, avoiding the previous one
    when another chord is available.
     */

    private ChordQuestion pickNextChord() {
        // Works on a copy so removing the last pick leaves chords intact; remove drops the first
        // equal entry. With one learned chord that chord repeats, and an empty list makes get
        // throw.
        List<Chord> targets = new ArrayList<Chord>(chords);
        if (previousChord != null && targets.size() > 1)
            targets.remove(previousChord);
        // MathUtils.random() lies in [0, 1), so the index stays within 0 to size - 1: three
        // candidates and 0.7 give floor(2.1) = 2. The pick is stored for the next call to avoid.
        previousChord = targets.get((int) Math.floor((MathUtils.random() * targets.size())));

        return new ChordQuestion(previousChord.getName(), null, previousChord.getFrets());
    }

    /**
     * Centres each actor horizontally by half its width. Example with height 1920: heading at y
     * 1360, name at 1270, box at 1260, 10 below the name.
     */
    private void updateLayoutLabels() {
        float tposx = (screenSize.x / 2.0f) - chordIsLabel.getWidth()/2.0f;
        float tposy = (screenSize.y / 2.0f) + 400;
        chordIsLabel.setPosition(tposx, tposy);

        float nposx = (screenSize.x / 2.0f) - chordNameLabel.getWidth()/2.0f;
        float nposy = (screenSize.y / 2.0f) + 400 + -90;
        chordNameLabel.setPosition(nposx, nposy);

        float eposx = (screenSize.x / 2.0f) - enunciadoBox.getWidth()/2.0f;
        float eposy = (screenSize.y / 2.0f) + 400 + -100;
        enunciadoBox.setPosition(eposx, eposy);
    }

    /**
     * With hintShown set, it places the hint overlay and labels; otherwise it places the
     * navigation row 545 below centre, skip 545 above, the labels, the hand on the chord's first
     * fretted string and the pulse effect at the centre. Example with 1080x1920: next and finish
     * at (740, 415), previous at (340, 415), skip at (740, 1505).
     */
    private void updateLayoutActors() {

        // The diagram is always placed, 95 below the centre.
        this.practiceContainer.setPosition(screenSize.x / 2.0f, screenSize.y / 2.0f + -95);

        if(hintShown) {

            this.hintOverlay.updatePosition(screenSize);

            float tposx = (screenSize.x / 2.0f) - chordIsLabel.getWidth()/2.0f;
            float tposy = (screenSize.y / 2.0f) + 400;
            chordIsLabel.setPosition(tposx, tposy);

            float nposx = (screenSize.x / 2.0f) - chordNameLabel.getWidth()/2.0f;
            float nposy = (screenSize.y / 2.0f) + 400 + -90;
            chordNameLabel.setPosition(nposx, nposy);

            float eposx = (screenSize.x / 2.0f) - enunciadoBox.getWidth()/2.0f;
            float eposy = (screenSize.y / 2.0f) + 400 + -100;
            enunciadoBox.setPosition(eposx, eposy);
        }
        else {
            float fposx = (screenSize.x / 2.0f) + 200;
            float fposy = (screenSize.y / 2.0f) + -545;
            finishButton.setPosition(fposx, fposy);

            float nposx = (screenSize.x / 2.0f) + 200;
            float nposy = (screenSize.y / 2.0f) + -545;
            nextButton.setPosition(nposx, nposy);

            float pposx = (screenSize.x / 2.0f) - 200;
            float pposy = (screenSize.y / 2.0f) + -545;
            previousButton.setPosition(pposx, pposy);

            float sposx = (screenSize.x / 2.0f) + 200;
            // Subtracting -545 puts skip above the centre, opposite the navigation row.
            float sposy = (screenSize.y / 2.0f) - -545;
            skipButton.setPosition(sposx, sposy);

            updateLayoutLabels();

            Vector2 leftmost = getFirstFretPosition();
            if(leftmost != null) {
                handIndicator.setPosition(leftmost.x, leftmost.y);
            }

            this.pulseEffect.setOffset(screenSize.x / 2.0f, screenSize.y / 2f);
        }
    }

    /**
     * Starts the quiz: clears all browse actors, zeroes the counters, sets stateIndex to 1, picks
     * the first target, and rebuilds the play button and labels for the quiz. The diagram, box and
     * labels are added back and gameplay is initialised on the stage before layout runs, and it
     * ends by pausing and opening the pause menu.
     */
    private void resetSession() {

        // Stage.clear also drops the root's listeners, including the fling capture listener, so
        // swipes stop changing chords.
        stage.clear();

        super.selectBackground(false, 0);

        fretboard.setCellScale(0f);

        /* Reset the answer counters */
        correctCount = 0;

        /* WrongCount reset */
        wrongCount = 0;

        // Starting at 1 makes the first shrink come after the second answer.
        stateIndex = 1;

        targetChord = pickNextChord();
        fretboard.setPlayOnBuild(true);

        /* Play button */
        this.playButton = new MenuButton(bundle.format("play"), enabledPlayStyle, false, null);
        // canAdvance is cleared here on each press and restored by transitionToChord.
        this.playButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                if (canAdvance) {
                    canAdvance = false;
                    verifyChord();
                }
            }
        });

        /* Labels */
        this.chordIsLabel = new Label(bundle.format("buildChord"), titleStyle);
        this.chordIsLabel.setFontScale(FontSize.FONT_BALLOON.getScale());
        this.chordIsLabel.setAlignment(Align.center);

        this.chordNameLabel = new Label(targetChord.getChordName(), nameStyle);
        this.chordNameLabel.setFontScale(FontSize.FONT_BIG.getScale());
        this.chordNameLabel.setAlignment(Align.center);

        this.enunciadoBox.setHeight(190.0f);

        // Blank fingering, and play stays disabled until the player frets a string.
        fretboard.setFingering(new Chord("X X X X X X", null));

        updatePlayButton(false);

        /* Stage-related managements */
        initGameplay(stage);

        stage.addActor(practiceContainer);
        stage.addActor(enunciadoBox);
        stage.addActor(chordIsLabel);
        stage.addActor(chordNameLabel);

        // Bundles the play button with the screen size and an offset of 545 below centre.
        this.hintOverlay = new ActorBundle(
            this.playButton,
            this.screenSize,
            0f,
            -545f
        );

        this.hintOverlay.addToStage(stage);

        /* Move all actors to their corresponding position on layout */
        updateLayoutActors();

        // Finish or skip may have cleared the flag, so it is set again for the first play press to
        // count.
        this.canAdvance = true;

        // Mascot starts off the left edge; updateStage moves it once a slide begins.
        this.mascot = new AnimatedIcon("Icone_Treino", "animations");
        Image m3 = new Image(mascot, Scaling.none);
        mascot.setPosition(new Vector2(-150, 1050));
        mascotContainer = new Container<Image>(m3);

        // A fill-parent table centres the mascot container on the stage.
        Table table = new Table();
        table.setFillParent(true);
        table.add(mascotContainer);
        stage.addActor(table);

        this.tryPause();

        super.showControls();
        super.openPauseMenu(true);
    }

    @Override
    public void onTimeTrialEnd() {
        // Time trial ends with the same threshold check as running out of hearts.
        endSession(correctCount);
    }

    @Override
    public InputProcessor getExtraInputProcessor() {
        return this.inputProcessor;
    }

    @Override
    public boolean isHudVisible() {
        return super.isHudVisible();
    }

    /**
     * Hides the play button bundle, when it exists, and the diagram.
     */
    @Override
    public void clearGameplay() {
        if (this.hintOverlay != null)
            hintOverlay.setAllVisible(false);
        fretboard.hideFretboard();
    }

    /**
     * Running out of time in survival counts like a wrong answer, except that wrongCount and
     * setReward are left untouched. It still loses to endSession when no hearts remain and shrinks
     * the countdown every third question.
     */
    @Override
    public void onSurvivalEnd() {
        super.onSurvivalEnd();

        /* The countdown ran out in survival mode */
        if ((!super.isTimeOver()) && (mode2 == GameMode.SURVIVAL)) {
            /* Mark the answer as wrong */
            ButtonDrawables loseSkin = new ButtonDrawables(backDrawable.tint(Palette.charcoal),
                                                           buttonDrawable.tint(Palette.darkGray));

            this.playButton.applyStyle(new AnimatedButton.AnimatedButtonStyle(loseSkin, Palette.charcoal, 0f, FontCache.getInstance().getGrayButtonFont(), 280f, FontSize.FONT_GAME_BUTTON_GRAY));

            /* Playing the "wrong answer" sound effect */
            MusicPlayer.getInstance().playSoundAt(SoundManager.getInstance().getWrongAnswerSound(), 1.0f);

            /* End the game if there are no more hearts */
            if (gameplay.getCount() == 0) {
                endSession(correctCount);
            }
            else {
            /* Advance to next question and play the next */

                stateIndex++;

                gameplay.lock();
                gameplay.resetElapsed();
                targetChord = pickNextChord();

                transitionToChord(targetChord.getChord());
            }

            if (stateIndex % 3 == 0)
                gameplay.shrinkDuration();

            game.getVideoAds().refreshServices();
        }
    }

    /**
     * Rebuilds everything through initLayout, so with the HUD visible a restart goes back to the
     * browse phase.
     */
    @Override
    public void onRestart() {

        fretboard.showFretboard();
        fretboard.reset();

        /* Generate a new game */
        initLayout();

        updateLayoutActors();

        this.tryPause();
    }

    /**
     * Clearing initialized makes the next show rebuild the layout; the atlas itself stays owned by
     * the AssetManager.
     */
    @Override
    public void dispose() {
        super.dispose();
        initialized = false;
        atlas = null;
    }

    /**
     * Lets the player touch the diagram again while paused.
     */
    @Override
    public void onPauseEntered() {
        fretboard.enableInteraction();
    }

    @Override
    public void setHudVisible(boolean visible) {
        super.setHudVisible(visible);
    }

    /**
     * Re-shows the diagram and the play button bundle, which clearGameplay hid.
     */
    @Override
    public void onPauseMenuShown() {
        fretboard.showFretboard();

        if (this.hintOverlay != null) {
            hintOverlay.setAllVisible(true);
        }
    }

    @Override
    public boolean isAnimating() { return true; }

    /**
     * Builds the layout, logs the start event and plays the entry animation only on the first show
     * after construction or dispose.
     */
    @Override
    public void show() {
        super.show();

        if (!initialized) {
            initLayout();
            game.getAnalyticsTracker().logEvent("practice-buildChord", "Start BuildVelbeZa", "", null);
            this.animate(AnimationPhase.ENTER_ANIMATION);
        }
    }

    /**
     * Builds what both phases share (diagram, styles, failure dialog, play and skip buttons), then
     * either sets up browsing or goes straight to resetSession. The pause-screen atlas must be
     * loaded before its regions and patches are read, and screenSize must be set before any layout
     * call.
     */
    private void initLayout() {

        stage.clear();

        initialized = true;
		atlas = assets.get("images/pauseScreen_textures.atlas", TextureAtlas.class);

        // World units of the viewport, not pixels, so offsets stay fixed across resolutions.
        this.screenSize = new Vector2(this.stage.getViewport().getWorldWidth(), this.stage.getViewport().getWorldHeight());

        game.refreshInstructorAssets(null);

        this.chordIndex = 0;
        this.setHudVisible(true);
        this.hintShown = false;
        // Empty lists so layout and strum code can run before the first demo fills them.
        this.fretPositions = new ArrayList<Vector2>();
        this.lastPosition = new Vector2();

        String instructorSpritesPath = GameContext.getInstance().getInstructorSelected()
                                                               .getInstructor()
                                                               .getAsset();

        // The diagram table and finger token come from the selected instructor's atlas; the string
        // tokens come from the pause-screen atlas.
        TextureAtlas spriteAtlas = assets.get(instructorSpritesPath, TextureAtlas.class);
        TextureRegion fretRegion = new TextureRegion(spriteAtlas.findRegion("diagram_table"));
        TextureRegion fingerTokenRegion = new TextureRegion(spriteAtlas.findRegion("finger_token"));
        TextureRegion dontPlayRegion = new TextureRegion(atlas.findRegion("token_string_dont_play"));
        TextureRegion playRegion = new TextureRegion(atlas.findRegion("token_string_play"));
        TextureRegion strongestRegion = new TextureRegion(atlas.findRegion("token_string_strongest"));
        NinePatchDrawable fingerToken = new NinePatchDrawable(spriteAtlas.createPatch("finger"));

        this.fretboard = new GuitarDiagram(GameType.BUILD_CHORD, fretRegion, fingerTokenRegion,
                                           dontPlayRegion, playRegion, strongestRegion,
                                           fingerToken, stage, 0f);
        fretboard.fadeIn(0.3f);
        // Routes fingering changes to onChanged.
        fretboard.setChangeCallback(this);

        this.practiceContainer = new Container<GuitarDiagram>(fretboard);

        this.bundle = game.getLocaleBundle();
        this.titleStyle = new Label.LabelStyle(FontCache.getInstance().getLuckFont(), Color.WHITE);
        this.nameStyle = new Label.LabelStyle(FontCache.getInstance().getLuckFont(), Color.WHITE);

        this.enunciadoBox = new Image(atlas.findRegion("game-3-enunciado-box"));

        /* Game is over conditions: No more hearts OR time is over */
        instructorMessage = bundle.format("instructor_practice_failure", 10);
        okButtonText = "OK";

        // Closing returns to the main menu. endSession shows this dialog below 10 correct answers,
        // and the finish button shows it too.
        overlayMenu = new BalloonDialog(atlas, stage, true, instructorMessage, "OK", new BalloonDialog.CloseListener() {
            @Override
            public void onClosed() {
                animate(AnimationPhase.EXIT_ANIMATION);
                game.showMainMenu(true, false);
            }
        });

        this.backDrawable = new NinePatchDrawable(atlas.createPatch("ui_back_button_full"));
        this.buttonDrawable = new NinePatchDrawable(atlas.createPatch("ui_button_full"));

        /* Button skins */
        this.enabledButtonSkin  = new ButtonDrawables(backDrawable.tint(Palette.burntOrange), buttonDrawable.tint(Palette.orange));
        this.disabledButtonSkin  = new ButtonDrawables(backDrawable.tint(Palette.woodBrown), buttonDrawable.tint(Palette.sand));
        this.grayButtonSkin = new ButtonDrawables(backDrawable.tint(Palette.greyBeige), buttonDrawable.tint(Palette.paleCream));

        this.skipStyle = new AnimatedButton.AnimatedButtonStyle(disabledButtonSkin, Palette.woodBrown, 6f, FontCache.getInstance().getLuckFont(), FontSize.FONT_GAME_BUTTON);
        enabledPlayStyle = new AnimatedButton.AnimatedButtonStyle(enabledButtonSkin, Palette.burntOrange, 6.0f, FontCache.getInstance().getLuckFont(), 280f, FontSize.FONT_GAME_BUTTON);
        disabledPlayStyle = new AnimatedButton.AnimatedButtonStyle(grayButtonSkin, Palette.greyBeige, 0.0f, FontCache.getInstance().getButtonFont(), 280f, FontSize.FONT_GAME_BUTTON);

        AnimatedButton.AnimatedButtonStyle arrowStyle = new AnimatedButton.AnimatedButtonStyle(enabledButtonSkin, Palette.burntOrange, 6.0f, FontCache.getInstance().getLuckFont(), 160f, FontSize.FONT_GAME_BUTTON);
        arrowStyle.setPrefHeight(112);

        AnimatedButton.AnimatedButtonStyle finishStyle = new AnimatedButton.AnimatedButtonStyle(enabledButtonSkin, Palette.burntOrange, 6.0f, FontCache.getInstance().getLuckFont(), FontSize.FONT_GAME_BUTTON);
        finishStyle.setPrefHeight(112);

        this.playButton = new MenuButton(bundle.format("play"), enabledPlayStyle, false, null);
        this.skipButton = new MenuButton(bundle.format("skip"), skipStyle, false, SoundManager.getInstance().getButtonSound());

        // Switched off for browsing; resetSession turns it on for the quiz.
        fretboard.setPlayOnBuild(false);

        /* Default background selection */
        super.selectBackground(false, 0);

        // The browse phase only exists when the HUD is visible; otherwise the quiz starts right
        // away.
        if (this.isHudVisible()) {

            this.gestureListener = new ActorGestureListener() {
                @Override
                public void fling(InputEvent event, float velocityX, float velocityY, int button) {
                    super.fling(event, velocityX, velocityY, button);

                    // Ignores flings from a non-primary button, during a chord change, or while
                    // hintShown is set. A left fling faster than 1000 goes to the next chord and a
                    // right one to the previous.
                    if (button != 0 || !inputEnabled || hintShown)
                        return;

                    if (velocityX < -1000) {
                        nextChord();
                    }
                    else if (velocityX > 1000) {
                        previousChord();
                    }
                }
            };
            // A capture listener sees the gesture before child actors do, so a fling counts
            // anywhere on the stage.
            stage.addCaptureListener(gestureListener);

            finishButton = new MenuButton(bundle.format("playWorld"), finishStyle, false, null);
            finishButton.setTransform(true);
            // Ends browsing: stops the demo, locks the navigation, shows the dialog, makes the
            // diagram touchable and starts the quiz.
            finishButton.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    if (canAdvance) {
                        nextButton.setDisabled(true);
                        finishButton.setDisabled(true);
                        previousButton.setDisabled(true);
                        handIndicator.clearActions();
                        canAdvance = false;
                        overlayMenu.show();
                        fretboard.setTouchable(Touchable.enabled);
                        resetSession();
                    }
                }
            });

            nextButton = new MenuButton(new Image(atlas.findRegion("arrow_right")),
                                        arrowStyle, false, null);
            nextButton.setTransform(true);
            nextButton.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    nextChord();
                }
            });

            // With several chords finish starts hidden; with a single chord next is hidden,
            // leaving finish as the way on.
            if (chords.size() > 1) {
                finishButton.setDisabled(true);
                finishButton.setVisible(false);
            }
            else {
                nextButton.setDisabled(true);
                nextButton.setVisible(false);
            }



            previousButton = new MenuButton(new Image(atlas.findRegion("arrow_left")),
                                            arrowStyle, false, null);
            previousButton.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    previousChord();
                }
            });

            previousButton.setTransform(true);
            previousButton.setVisible(false);
            // Browsing starts at chord 0, so previous starts hidden at scale zero and grows in
            // later.
            previousButton.addAction(scaleTo(0, 0));

            handIndicator = new Container<Image>(new Image(atlas.findRegion("hand_indicator")));
            // Transform is on so the demo's scaleBy steps take effect.
            handIndicator.setSize(138, 162);
            handIndicator.setTransform(true);

            this.pulseEffect = new SpinningTriangles(MainGame.getBaseWidth() / 2, MainGame.getBaseHeight() / 2, Palette.faintCream);

            // First demo after 0.1 s: chord 0 goes on the diagram, its positions are computed and
            // strumChord runs.
            handIndicator.addAction(sequence(
                    fadeOut(0.0f),
                    delay(0.1f),
                    Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            fretboard.setFingering(chords.get(0));
                            fretPositions = getFretPositions();
                            strumChord(1.5f);

                        }
                    })
            ));

            // Same hand-over to the quiz as finish, but without the canAdvance check or the
            // dialog.
            this.skipButton.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    finishButton.setDisabled(true);
                    nextButton.setDisabled(true);
                    previousButton.setDisabled(true);
                    handIndicator.clearActions();
                    resetSession();
                    fretboard.setTouchable(Touchable.enabled);
                }
            });

            this.skipButton.setVisible(false);
            // Skip appears after 0.1 s and fades in over 0.3 s.
            this.skipButton.addAction(sequence(
                    delay(0.1f),
                    Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            skipButton.addAction(sequence(
                                    fadeOut(0.0f),
                                    delay(0.1f),
                                    fadeIn(0.3f)
                            ));
                            skipButton.setVisible(true);
                        }
                    })
            ));

            this.chordIsLabel = new Label(bundle.format("chordIs"), titleStyle);
            this.chordIsLabel.setFontScale(FontSize.FONT_SMALL.getScale());
            this.chordIsLabel.setAlignment(Align.center);

            // Browse labels use the smaller font scales; the quiz labels in resetSession use
            // larger ones.
            this.chordNameLabel = new Label(withLocalizedSuffix(chords.get(0).getName()), nameStyle);
            this.chordNameLabel.setFontScale(FontSize.FONT_NORMAL.getScale());
            this.chordNameLabel.setAlignment(Align.center);

            this.enunciadoBox.setHeight(133.0f);

            // Add order sets draw order, so the hand and skip button are drawn over the diagram
            // and labels.
            stage.addActor(pulseEffect);
            stage.addActor(previousButton);
            stage.addActor(finishButton);
            stage.addActor(nextButton);
            stage.addActor(practiceContainer);
            stage.addActor(enunciadoBox);
            stage.addActor(chordIsLabel);
            stage.addActor(chordNameLabel);
            stage.addActor(handIndicator);
            stage.addActor(skipButton);
            updateLayoutLabels();

            // The player cannot edit the diagram while browsing; finish and skip make it touchable
            // again.
            fretboard.setTouchable(Touchable.disabled);
            fretboard.setCellScale(1.0f);

        }
        else {
            // Without the HUD the diagram is blanked and the quiz starts directly.
            fretboard.setFingering(new Chord("X X X X X X", null));
            resetSession();
        }
    }

    @Override
    public void render(float delta) {

        // Actions and the mascot slide advance before drawing, then GameScreen renders its own
        // layer on top.
        updateStage(delta);

        if(stage != null)
            stage.draw();

        super.render(delta);
    }

    @Override
    public void resize(int width, int height) {

        super.resize(width, height);

        // Updating with centreCamera true keeps the world centred; screenSize is then recomputed
        // in world units before everything is laid out again.
        stage.getViewport().update(width, height, true);

        screenSize = new Vector2(this.stage.getViewport().getWorldWidth(), this.stage.getViewport().getWorldHeight());

        overlayMenu.onResize(screenSize);

        updateLayoutActors();
    }

}
