/*
 * Shows a full-screen popup with an animated guitar diagram for one chord from a list, along with
 * its name, a listen button, arrow buttons and a close button. When the locale bundle has a
 * translation, the name includes it in parentheses. The constructor builds every actor and
 * installs input handling, show() adds them to the stage with a grow-and-fade entrance, and hide()
 * reverses that and unmounts them. slide() can be reached from the arrows or from a horizontal
 * fling; it moves the diagram off-screen, swaps in the neighbouring chord and brings it back,
 * while navigable blocks further moves until it ends. shown and closing let a back press made
 * during the entrance animation put off hide() until that animation finishes.
 */
package dialogs;

import br.com.fennenex.apalhetaperdida.Backend.ActorBundle;
import br.com.fennenex.apalhetaperdida.Backend.Chord;
import br.com.fennenex.apalhetaperdida.Backend.FontCache;
import br.com.fennenex.apalhetaperdida.Backend.GameContext;
import br.com.fennenex.apalhetaperdida.Backend.LearnedChord;
import br.com.fennenex.apalhetaperdida.Backend.Palette;
import br.com.fennenex.apalhetaperdida.Backend.SoundCache;
import br.com.fennenex.apalhetaperdida.Backend.SoundManager;
import br.com.fennenex.apalhetaperdida.Enums.FontSize;
import br.com.fennenex.apalhetaperdida.Enums.GameType;
import br.com.fennenex.apalhetaperdida.MainGame;
import app.button.AnimatedButton.AnimatedButtonStyle;
import app.button.MenuButton;
import app.core.FadeSequence;
import app.drawable.ButtonDrawables;
import app.drawable.ColorBackground;
import app.hud.GuitarDiagram;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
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
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.utils.Timer;

import java.util.ArrayList;
import java.util.List;
import java.util.MissingResourceException;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.*;

/**
 * Represents a chord tutorial popup that displays an animated chord diagram of a given chord. The
 * user can swipe the chord diagram to display the next or previous chord in a given list of chords.
 * <p/>
 * A listener passed to the {@code ChordTutorial} instance is notified when the tutorial is closed.
 *
 * To show the tutorial popup, call the {@code show()} method passing the vertical offset amount.
 * The {@code hide()} method closes the chord tutorial popup.
 */
public class ChordTutorial {

    /**
     * Listener for notifications regarding tutorial closing.
     */
    public interface ChordTutorialListener {
        /**
         * Called when the back button is pressed by the user, closing the tutorial popup.
         */
        public void onBack();
    }

    /**
     * World width and height of the stage viewport, replaced by resize(); slide() uses the x value
     * to compute its off-screen and centre positions.
     */
    private Vector2 size;
    private Stage stage;
    private ActorBundle layout;
    private Container<GuitarDiagram> diagramContainer;
    private Label nameLabel;
    private MenuButton listenButton;
    private MenuButton nextButton;
    private MenuButton prevButton;
    private I18NBundle bundle;
    private GuitarDiagram diagram;
    private SoundCache player;
    private List<LearnedChord> chords;
    private boolean listening = true;
    /**
     * False while a slide animation runs; slide() refuses to start another and the listen button
     * skips playback until the last step of the slide sets it back to true.
     */
    private boolean navigable = true;
    /**
     * Position in chords of the chord on display; slide() changes it before animating, so it
     * already names the incoming chord while the old diagram is still moving away.
     */
    private int index;
    private ActorGestureListener gestureListener;
    /**
     * True from show() until the background's entrance animation finishes; while it is true, a
     * back press only records closing instead of hiding at once.
     */
    private boolean shown;
    private Table background;
    /**
     * Set by a back press and reset once hide() has unmounted every actor; the end of the entrance
     * animation checks it to run a deferred hide().
     */
    private boolean closing;
    /**
     * Plays the current chord when listen is pressed; slide() rebuilds it for the new chord each
     * time it swaps the diagram.
     */
    private FadeSequence playback;

    /**
     * Builds a new chord popup instance.
     * @param stage stage instance used to push actors to the screen.
     * @param chordIndex the starting chord index to be displayed.
     * @param chordList the list of chords available to be seen.
     * @param listener listener that will be called when the tutorial is closed.
     */
    public ChordTutorial(final Stage stage, int chordIndex, List<LearnedChord> chordList,
                         final ChordTutorialListener listener) {
        // The starting chord is read first, so an index outside the list fails here, before any
        // input processor or actor is set up.
        Chord chord = chordList.get(chordIndex).getChord();
        this.chords = chordList;
        this.index = chordIndex;

        // Sits ahead of the stage in the multiplexer, so it sees each event first, and returning
        // true consumes the event. Touches from any pointer but the first, or from any mouse
        // button but the primary one, therefore never reach the stage.
        InputAdapter inputAdapter = new InputAdapter() {
            @Override
            public boolean touchDown(int screenX, int screenY, int pointer, int button) {
                return (pointer != 0 || button != 0);
            }

            @Override
            public boolean touchDragged(int screenX, int screenY, int pointer) {
                return (pointer != 0);
            }

            @Override
            public boolean touchUp(int screenX, int screenY, int pointer, int button) {
                return (pointer != 0 || button != 0);
            }

            @Override
            public boolean keyUp(int keycode) {
                // The back key notifies the listener at once. If the entrance animation is still
                // running (shown is true), hide() is left to the end of that animation, which sees
                // closing and calls it.
                if (keycode == Input.Keys.BACK) {
                    listener.onBack();
                    closing = true;
                    if (!shown) {
                        hide();
                    }

                    return true;
                }

                return false;
            }
        };

        // Replaces the active input processor, so the adapter above filters every event before the
        // stage receives it.
        Gdx.input.setInputProcessor(new InputMultiplexer(inputAdapter, stage));

        size = new Vector2(stage.getViewport().getWorldWidth(), stage.getViewport().getWorldHeight());
        this.stage = stage;
        MainGame game = MainGame.getInstance();
        TextureAtlas atlas = game.getAssets()
                .get("images/glossary_textures.atlas", TextureAtlas.class);

        // mounts the chord name label.
        bundle = game.getLocaleBundle();

        // if no translation is available for the given chord name, just use the original name.
        String name;
        try {
            // bundle.format throws MissingResourceException for an absent key, which the catch
            // turns into the bare name; a chord named C with a key shows "C (translated text)",
            // and without a key just "C".
            name = chord.getName() + " (" + bundle.format(chord.getName()) + ")";
        }
        catch (MissingResourceException missingResourceException) {
            name = chord.getName();
        }

        Table table = new Table();
        nameLabel = new Label(name,
                new Label.LabelStyle(FontCache.getInstance().getLuckFont(), Palette.tangerine));
        nameLabel.setFontScale(FontSize.FONT_BUTTON.getScale());
        // The fixed 500-unit cell width plus wrapping makes a long translated name break onto
        // extra centred lines rather than widen the table.
        table.add(nameLabel).width(500);
        nameLabel.setWrap(true);
        nameLabel.setAlignment(Align.center);
        nameLabel.pack();

        // mounts the guitar diagram.
        TextureAtlas instructorAtlas =
                game.getAssets()
                .get(GameContext.getInstance().getInstructorSelected().getInstructor().getAsset(), TextureAtlas.class);
        // The table and finger art come from the atlas of the currently selected instructor, while
        // the string tokens come from the shared glossary atlas.
        TextureRegion guitarTable = new TextureRegion(instructorAtlas.findRegion("diagram_table"));
        TextureRegion fingerToken = new TextureRegion(instructorAtlas.findRegion("finger_token"));
        TextureRegion stringTokenDontPlay =
                new TextureRegion(atlas.findRegion("token_string_dont_play"));
        TextureRegion stringTokenPlay =
                new TextureRegion(atlas.findRegion("token_string_play"));
        TextureRegion stringTokenStrongest =
                new TextureRegion(atlas.findRegion("token_string_strongest"));
        NinePatchDrawable capoDrawable =
                new NinePatchDrawable(instructorAtlas.createPatch("finger"));

        diagram =
                new GuitarDiagram(GameType.IDENTIFY_CHORD, guitarTable, fingerToken, stringTokenDontPlay,
                        stringTokenPlay, stringTokenStrongest, capoDrawable, stage, 0.f);
        diagramContainer = new Container<>();
        diagramContainer.setActor(diagram);

        // Play-on-select is switched off while the fingering is applied and synced, then switched
        // back on, so the chord is set from code with it disabled; slide() repeats these same four
        // steps.
        diagram.setPlayOnSelect(false);
        diagram.setFingering(chord);
        diagram.syncButtons();
        diagram.setPlayOnSelect(true);

        // mounts the navigation buttons.
        List<Actor> actors = new ArrayList<>();
        actors.add(table);

        ButtonDrawables style =
                new ButtonDrawables(
                        new NinePatchDrawable(atlas.createPatch("ui_back_button_full")).tint(Palette.burntOrange),
                        new NinePatchDrawable(atlas.createPatch("ui_button_full")).tint(Palette.orange));

        AnimatedButtonStyle buttonStyle =
                new AnimatedButtonStyle(style,
                        Palette.burntOrange, 6.0f, 25f,
                        FontCache.getInstance().getLuckFont(),
                        FontSize.FONT_TITLE);

        player = SoundCache.getInstance();

        this.playback = new FadeSequence(chord, player);
        // Each press flips listening and, unless a slide is running, schedules the fade-in of the
        // current playback; a press during a slide only flips the flag.
        listenButton = new MenuButton(bundle.format("listen"), buttonStyle, false, null);
        listenButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                listening = !listening;
                if (navigable) {
                    playback.scheduleFadeIn();
                }
            }
        });
        // Actors inside the layout are placed through padding rather than coordinates; the arrows
        // also get 500 units of padding on opposite sides.
        listenButton.padTop(1000);

        nextButton =
                new MenuButton(new Image(
                        atlas.findRegion("arrow_right")),
                        buttonStyle, false, null);
        nextButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                slide(true);
            }
        });

        prevButton =
                new MenuButton(new Image(atlas.findRegion("arrow_left")),
                        buttonStyle, false, null);
        prevButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                slide(false);
            }
        });

        nextButton.padTop(1000);
        nextButton.padLeft(500);
        prevButton.padTop(1000);
        prevButton.padRight(500);

        // hides navigation buttons that can't be used at the current time.
        if (chordIndex == chordList.size() - 1) {
            nextButton.setVisible(false);
        }
        else {
            nextButton.setVisible(true);
        }

        if (chordIndex == 0) {
            prevButton.setVisible(false);
        }
        else {
            prevButton.setVisible(true);
        }

        // mounts the close button.
        TextureRegion textureRegion = atlas.findRegion("bt_return");
        TextureRegionDrawable button = new TextureRegionDrawable(textureRegion);
        AnimatedButtonStyle closeStyle = new AnimatedButtonStyle(button, null, null, null, null);
        MenuButton closeButton =
                new MenuButton(closeStyle, false, SoundManager.getInstance().getButtonSound());
        closeButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // Notifies and then calls hide() directly, without the shown check that the back
                // key makes.
                listener.onBack();
                hide();
            }
        });
        // Padding is derived from the world size; a 1280-wide world and a 100-wide region give
        // padRight 1280 - 110 - 100 = 1070, and a 720-high world gives padBottom 520.
        closeButton.padRight((stage.getViewport().getWorldWidth() - 110) - textureRegion.getRegionWidth());
        closeButton.padBottom(stage.getViewport().getWorldHeight() - 200);
        table.padBottom(1000);

        actors.add(listenButton);
        actors.add(closeButton);
        actors.add(nextButton);
        actors.add(prevButton);

        // Holds the name table, listen, close, next and previous buttons; show() and hide() build
        // one action per actor in this bundle.
        layout = new ActorBundle(actors, size, 0, 0);
        // The diagram starts fully faded, so nothing of it shows before show() fades it in.
        diagramContainer.getActor().fadeOut(0);

        // allows the user to navigate between chords by swiping on the screen.
        gestureListener = new ActorGestureListener() {
            @Override
            public void fling(InputEvent event, float velocityX, float velocityY, int button) {
                super.fling(event, velocityX, velocityY, button);

                // Only flings made with the primary button are acted on.
                if (button == 0) {
                    // A fling faster than 1000 units per second in either direction counts as a
                    // swipe; leftward (negative) goes to the next chord, and animatePress() animates the
                    // matching arrow as if tapped.
                    if (velocityX < -1000f) {
                        nextButton.animatePress();
                        slide(true);
                    }
                    else if (velocityX > 1000f) {
                        prevButton.animatePress();
                        slide(false);
                    }
                }
            }
        };

        // Registered as a capture listener, so a fling is seen before the actors under the pointer
        // handle it, even when the swipe starts on a button.
        stage.addCaptureListener(gestureListener);
        // Created empty here; show() gives it its fill, colour and entrance animation each time.
        background = new Table();
    }

    /**
     * Transitions the user from the currently shown guitar diagram to the selected one.
     * @param forward true to slide left; false to slide right.
     */
    private void slide(boolean forward) {
        // don't allow the user to navigate if it won't change the current chord.
        if (navigable && ((forward && (index < chords.size() - 1)) ||
                (!forward && (index > 0)))) {
            // prevents the diagram container to be navigated again before the current slide has
            // ended.
            listenButton.setDisabled(true);
            nextButton.setDisabled(true);
            prevButton.setDisabled(true);

            // Cleared here and set back only by the last step of the return animation, so presses
            // or flings arriving in between fail the guard above.
            navigable = false;
            // The exit side and entry side are opposite. With a 1280-wide world, a forward slide
            // moves the container to x = -1 × 1280 = -1280, jumps it to 2 × 1280 = 2560, then
            // glides it to 640, the centre used by show() and resize(); a backward slide does the
            // reverse.
            int deltaX = forward ? -1 : 2;
            final int inDeltaX = forward ? 2 : -1;

            // index changes before any animation, so the runnable and timer task below read the
            // incoming chord; going forward from 0 over three chords gives 1.
            index = forward ? index + 1 : index - 1;

            // moves the diagram container to the left or right, showing the new chord diagram
            // after that's done.
            diagramContainer.addAction(
                    sequence(
                            delay(0.1f),
                            moveTo(deltaX * size.x, diagramContainer.getY(), 0.1f),
                            run(new Runnable() {
                                @Override
                                public void run() {
                                    // Runs when the exit move ends, 0.2 s in, with the diagram
                                    // off-screen so the swap is not seen; the fresh FadeSequence
                                    // makes listen play the new chord.
                                    diagram.setPlayOnSelect(false);
                                    diagram.setFingering(chords.get(index).getChord());
                                    diagram.syncButtons();
                                    diagram.setPlayOnSelect(true);
                                    playback = new FadeSequence(chords.get(index).getChord(), player);
                                }
                            })
                    )
            );

            // The name fades out alongside the exit move and only fades back in after the new text
            // is set in the last step.
            nameLabel.addAction(sequence(delay(0.1f), fadeOut(0.1f)));

            /*
             * If the user has reached any of the list edges, hide the corresponding navigation
             * button.
             */
            Timer.schedule(new Timer.Task() {
                @Override
                public void run() {
                    // The task fires 0.3 s after the slide starts, after the exit and swap at 0.2
                    // s. At the last chord, next shrinks and fades and is then made invisible so
                    // it can't be hit; otherwise it is made visible first, because an invisible
                    // actor would not draw its fade-in.
                    if (index == chords.size() - 1) {
                        nextButton.addAction(sequence(parallel(scaleTo(0, 0, 0.2f), fadeOut(0.2f)),
                                Actions.run(new Runnable() {
                                    @Override
                                    public void run() {
                                        nextButton.setVisible(false);
                                    }
                                })));
                    }
                    else {
                        nextButton.setVisible(true);
                        nextButton.addAction(sequence(parallel(scaleTo(1, 1, 0.2f), fadeIn(0.2f))));
                    }

                    // The same rule applies to the previous arrow at index 0.
                    if (index == 0) {
                        prevButton.addAction(sequence(parallel(scaleTo(0, 0, 0.2f), fadeOut(0.2f)),
                                Actions.run(new Runnable() {
                                    @Override
                                    public void run() {
                                        prevButton.setVisible(false);
                                    }
                                })));
                    }
                    else {
                        prevButton.setVisible(true);
                        prevButton.addAction(sequence(parallel(scaleTo(1, 1, 0.2f), fadeIn(0.2f))));
                    }

                    // after hiding the corresponding navigation button, moves the diagram container
                    // to its initial position. at this time, the user can perform navigation again
                    // safely.
                    diagramContainer.addAction(
                            sequence(
                                    delay(0.1f),
                                    moveTo(inDeltaX * size.x, diagramContainer.getY()),
                                    moveTo(size.x / 2, diagramContainer.getY(), 0.2f),
                                    Actions.run(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Reached after the 0.1 s delay, the instant jump to
                                            // the entry side and the 0.2 s glide to centre; only
                                            // at this point do navigation and the three buttons
                                            // come back.
                                            navigable = true;

                                            String name = chords.get(index).getChord().getName();

                                            // if no translation is available for the given chord
                                            // name, just use the original name.
                                            try {
                                                // Same fallback as the constructor: on a missing key
                                                // the catch leaves name as the bare chord name.
                                                name = name + " (" + bundle.format(name) + ")";
                                            }
                                            catch (MissingResourceException missingResourceException) {
                                                // does nothing.
                                            }

                                            // updates the chord name.
                                            nameLabel.setText(name);
                                            nameLabel.addAction(sequence(fadeIn(0.1f)));
                                            listenButton.setDisabled(false);
                                            nextButton.setDisabled(false);
                                            prevButton.setDisabled(false);
                                        }
                                    })
                            )
                    );
                }
            }, 0.3f);
        }
    }

    /**
     * Resizes the current chord tutorial popup.
     * @param size the new viewport size.
     * @param offset the vertical displaying offset.
     */
    public void resize(Vector2 size, float offset) {
        // Stores the new size so later slides use the new width; the background and container are
        // repositioned directly, while the layout recomputes its own actors with the offset.
        this.size = size;

        if (background != null) {
            background.setPosition(0, offset);
        }

        // The container sits at the world centre shifted up by offset, the same spot show() uses
        // and the x that slide() returns to.
        diagramContainer.setPosition(size.x / 2f, size.y / 2f + offset);
        layout.setOffset(offset, 0);
        layout.updatePosition(size);
    }

    /**
     * Shows the chord tutorial popup invoking all mounted actors.
     * @param offset the vertical displaying offset.
     */
    public void show(float offset) {
        // Marks the entrance as running; the background's final runnable clears it.
        shown = true;
        layout.updatePosition(size);
        // Clearing pending actions first stops an unfinished exit from hide() from shrinking
        // layout actors that are being shown again.
        layout.clearAllActions();

        // Registered again here because hide() removes it.
        stage.addCaptureListener(gestureListener);

        List<Action> actions = new ArrayList<>();

        // Each layout actor gets its own entrance: it snaps to scale 0, then fades in while
        // growing to full size over 0.4 s with exp10Out easing, the same as the background.
        for (int i = 0; i < layout.getActors().size(); i++) {
            actions.add(
                    new SequenceAction(
                            scaleTo(0, 0),
                            parallel(
                                    fadeIn(0.4f),
                                    scaleTo(
                                            1, 1,
                                            0.4f, Interpolation.exp10Out
                                    )
                            )
                    )
            );
        }

        layout.addActions(actions);

        diagram.addAction(
                new SequenceAction(
                        scaleTo(0, 0),
                        parallel(
                                fadeIn(0.4f)
                        )
                )
        );

        diagram.fadeIn(0.8f);

        background.setFillParent(true);
        background.setBackground(new ColorBackground(Palette.nearlyOpaqueCream));
        background.setVisible(true);
        // The background fills the stage and accepts touches, so taps between the popup's actors
        // land on it rather than on actors beneath.
        background.setTouchable(Touchable.enabled);
        background.addAction(
                new SequenceAction(
                        scaleTo(0, 0),
                        parallel(
                                fadeIn(0.4f),
                                scaleTo(1, 1, 0.4f, Interpolation.exp10Out)
                        ),
                        run(new Runnable() {
                            @Override
                            public void run() {
                                // When the entrance ends, shown is cleared, and a back press
                                // recorded during it through closing now runs hide().
                                shown = false;
                                if (closing) {
                                    hide();
                                }
                            }
                        })
                )
        );

        background.setPosition(0, offset);
        diagramContainer.setPosition(size.x / 2f, size.y / 2f + offset);
        layout.setOffset(offset, 0);

        // The background is added first, then the container, then the layout, so later actors draw
        // above the background and receive touches before it.
        stage.addActor(background);
        stage.addActor(diagramContainer);
        layout.addToStage(stage);
    }

    /**
     * Hides the chord tutorial popup and unmounts all actors from the stage after the process ends.
     */
    public void hide() {
        // The exit mirrors show(): each layout actor fades out while shrinking to 0 over 0.4 s.
        List<Action> actions = new ArrayList<>();

        for (int i = 0; i < layout.getActors().size(); i++) {
            actions.add(
                    new SequenceAction(
                            parallel(
                                    fadeOut(0.4f),
                                    scaleTo(
                                            0, 0,
                                            0.4f, Interpolation.exp10Out
                                    )
                            )
                    )
            );
        }

        // The diagram vanishes at once and its container fades over 0.2 s, ahead of the 0.4 s exit
        // of the other actors.
        diagram.fadeOut(0);
        diagramContainer.addAction(fadeOut(0.2f));

        background.addAction(
                new SequenceAction(
                        parallel(
                                fadeOut(0.4f),
                                scaleTo(
                                        0, 0,
                                        0.4f, Interpolation.exp10Out
                                )
                        ),
                        run(new Runnable() {
                            @Override
                            public void run() {
                                // Unmounting waits for the end of the background's 0.4 s exit, and
                                // closing is reset here so that a later back press is handled
                                // afresh.
                                layout.removeFromStage();
                                background.remove();
                                diagramContainer.remove();
                                closing = false;
                            }
                        })
                )
        );

        // Removed at once, so flings during the exit can't start a slide.
        stage.removeCaptureListener(gestureListener);
        layout.addActions(actions);
    }
}
