/*
 * Shows a speech-balloon message from the selected instructor over a dark, touch-blocking overlay,
 * with one button that dismisses it. The constructor builds the balloon, the wrapped text and the
 * button into an ActorBundle but adds nothing to the stage. show() adds the overlay, the bundle
 * and a separate alert image, then queues the slide-in actions. close() slides everything out and,
 * when the button's animation ends, removes the actors and calls the CloseListener, so show() has
 * to run before close(), which removes the overlay and alert image that show() creates. The left
 * flag sets direction, the sign that mirrors every horizontal slide, and onResize reapplies the
 * net offsets that show() leaves on the actors.
 */
package dialogs;

import br.com.fennenex.apalhetaperdida.MainGame;
import br.com.fennenex.apalhetaperdida.Backend.ActorBundle;
import br.com.fennenex.apalhetaperdida.Backend.FontCache;
import br.com.fennenex.apalhetaperdida.Backend.GameContext;
import br.com.fennenex.apalhetaperdida.Backend.Palette;
import br.com.fennenex.apalhetaperdida.Backend.SoundManager;
import br.com.fennenex.apalhetaperdida.Enums.FontSize;

import app.button.AnimatedButton.AnimatedButtonStyle;
import app.button.MenuButton;
import app.drawable.ButtonDrawables;
import app.drawable.ColorBackground;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;

import java.util.ArrayList;
import java.util.List;

public class BalloonDialog {
    /**
     * Set by show() and cleared only when close()'s animation has finished, not at the moment
     * close() is called.
     */
    private boolean isOpen = false;

    private Vector2 screenSize;
    private Stage stage;
    private CloseListener closeCallback;
    /**
     * 1 when the left flag is set, -1 otherwise. With 1, the balloon and text start a screen-width
     * to the left and above, and the alert image starts a screen-width to the right and below; -1
     * swaps the sides.
     */
    private int direction;

    private Container balloonContainer;
    private Table overlay;
    private Container alertContainer;
    private Table textTable;
    /**
     * Net upward move of the button at the end of show(), worked out there and again in onResize
     * from the current world height.
     */
    private float balloonOffsetY;
    private String message;
    private MenuButton actionButton;
    private ActorBundle layout;

    /**
     * Builds the actors without adding them to the stage; the world size is captured once here and
     * replaced only by onResize. The balloon region comes from the atlas of the instructor
     * currently selected in GameContext, so that atlas must already be available from MainGame's
     * assets.
     */
    public BalloonDialog(TextureAtlas skin, Stage stage, boolean left, String message, String buttonText, CloseListener listener) {
        screenSize = new Vector2(stage.getViewport().getWorldWidth(), stage.getViewport().getWorldHeight());
        this.stage = stage;
        this.closeCallback = listener;

        TextureAtlas instructorAtlas = MainGame.getInstance().getAssets().get(GameContext.getInstance().getInstructorSelected().getInstructor().getAsset(), TextureAtlas.class);
        TextureRegion region = new TextureRegion(instructorAtlas.findRegion("balloon"));
        Sprite sprite = new Sprite(region);
        // A horizontal mirror for the left side; direction records the choice for the slides in
        // show() and close().
        if(left) {
            sprite.setFlip(true, false);
            direction = 1;
        }
        else
            direction = -1;

        balloonContainer = new Container(new Image(sprite));
        balloonContainer.setSize(662, 717);

        textTable = new Table();

        this.message = message;

        // Turns on color markup so tags in the message are parsed; the flag lives on the font's
        // data, so it applies to every label drawn with that font object.
        FontCache.getInstance().getLuckFont().getData().markupEnabled = true;

        Label messageLabel = new Label(message, new LabelStyle(FontCache.getInstance().getLuckFont(), Color.WHITE));
        messageLabel.setFontScale(FontSize.FONT_TITLE.getScale());
        // The text column is 70 units narrower than the 662-wide balloon, which gives 592, so
        // wrapped lines stay inside the balloon.
        textTable.add(messageLabel).width(balloonContainer.getWidth() - 70f);
        textTable.padBottom(50f);
        messageLabel.setWrap(true);
        messageLabel.setAlignment(Align.center);
        messageLabel.pack();

        java.util.List<Actor> list = new ArrayList<Actor>();
        list.add(balloonContainer);
        list.add(textTable);

        NinePatchDrawable backButtonDrawable = new NinePatchDrawable(skin.createPatch("ui_back_button_full"));
        NinePatchDrawable middleButtonDrawable = new NinePatchDrawable(skin.createPatch("ui_button_full"));
        ButtonDrawables drawables = new ButtonDrawables(
                backButtonDrawable.tint(Palette.crimson),
                middleButtonDrawable.tint(Palette.coral)
        );

        final AnimatedButtonStyle animatedButtonStyle = new AnimatedButtonStyle(
                drawables,
                Palette.crimson,
                6f,
                FontCache.getInstance().getLuckFont(),
                FontSize.FONT_BUTTON
        );
        animatedButtonStyle.extraWidth = 15f;

        actionButton = new MenuButton(
            buttonText,
            animatedButtonStyle,
            false,
            SoundManager.getInstance().getButtonSound()
        );

        // The button's change event is the dialog's only built-in route to close().
        actionButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                close();
            }
        });

        actionButton.padTop(400f);
        actionButton.padLeft(400f);

        list.add(actionButton);

        layout = new ActorBundle(list, screenSize, 0f, 200f);
    }

    /**
     * Every move here is relative to wherever the bundle placed the actors. Balloon and text jump
     * off-screen, wait 0.3 s, then slide back a full screen in x but only screenSize.y in y after
     * having jumped screenSize.y + 70 up, so they end 70 units above their laid-out place.
     */
    public void show() {
        // Move the balloon off-screen first, then slide it back in
        balloonContainer.addAction(new SequenceAction(
                Actions.moveBy(-screenSize.x * direction, screenSize.y + 70f),
                Actions.delay(0.3f),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        balloonContainer.setVisible(true);
                        textTable.setVisible(true);
                        actionButton.setVisible(true);
                    }
                }),
                Actions.moveBy(screenSize.x * direction, -screenSize.y, 0.3f, Interpolation.exp10Out)
        ));

        // The text follows the balloon's exact path so the message stays inside it; the balloon's
        // run step is what makes it visible.
        textTable.addAction(new SequenceAction(
                Actions.moveBy(-screenSize.x * direction, screenSize.y + 70f),
                Actions.delay(0.3f),
                Actions.moveBy(screenSize.x * direction, -screenSize.y, 0.3f, Interpolation.exp10Out)
        ));

        // Example: with a 1280-high world this is 640 - 358.5 + 70 - 150 = 201.5, the button's
        // final lift after it is first dropped half a screen; onResize works it out again for the
        // new size.
        balloonOffsetY = (screenSize.y / 2 - balloonContainer.getHeight() / 2) + 70f + -150f;
        // The button fades out at once, waits, drops half a screen, then rises by balloonOffsetY
        // while fading in over 0.8 s. With the 201.5 above it ends 640 - 201.5 = 438.5 units below
        // its laid-out place.
        actionButton.addAction(new SequenceAction(
                Actions.fadeOut(0f),
                Actions.delay(0.3f),
                Actions.moveBy(0, -screenSize.y / 2),
                Actions.parallel(
                        Actions.moveBy(0, balloonOffsetY, 0.3f, Interpolation.exp10Out),
                        Actions.fadeIn(0.8f)
                )
        ));

        TextureAtlas instructorAtlas = MainGame.getInstance().getAssets().get(GameContext.getInstance().getInstructorSelected().getInstructor().getAsset(), TextureAtlas.class);
        TextureAtlas.AtlasRegion region2 = instructorAtlas.findRegion("alert_speech");
        // flip() toggles the region, and findRegion returns the atlas's own region object, so this
        // check keeps it mirrored exactly once instead of flipping it back on every other show().
        if(!region2.isFlipX())
            region2.flip(true, false);

        alertContainer = new Container(new Image(region2));
        alertContainer.setSize(region2.originalWidth, region2.originalHeight);
        alertContainer.setTouchable(Touchable.disabled);
        alertContainer.setVisible(false);

        // The balloon is swapped in here with the same flip the constructor set.
        Sprite balloonSprite = new Sprite(instructorAtlas.findRegion("balloon"));
        balloonSprite.setFlip(direction == 1, false);
        balloonContainer.setActor(new Image(balloonSprite));
        balloonContainer.setSize(662, 717);

        // The alert image travels opposite to the balloon, and its two moves cancel out, so it
        // ends where it started.
        alertContainer.addAction(new SequenceAction(
                Actions.moveBy(screenSize.x * direction, -screenSize.y),
                Actions.delay(0.3f),
                Actions.visible(true),
                Actions.moveBy(-screenSize.x * direction, screenSize.y, 0.3f, Interpolation.exp10Out)
        ));

        // These stay hidden until the balloon's run step fires after the 0.3 s delay.
        balloonContainer.setVisible(false);
        textTable.setVisible(false);
        actionButton.setVisible(false);

        overlay = new Table();
        overlay.setFillParent(true);
        // A full-screen dark backdrop with touches enabled, so input aimed at actors underneath
        // lands on it instead.
        overlay.setBackground(new ColorBackground(Palette.inkBlack));
        overlay.setVisible(true);
        overlay.setTouchable(Touchable.enabled);

        // The order of adding sets the drawing order: overlay at the back, then the bundle, with
        // the alert image on top.
        stage.addActor(overlay);
        layout.addToStage(stage);
        stage.addActor(alertContainer);

        isOpen = true;
    }

    /**
     * True from construction until close()'s animation ends, even before show(); isOpen() tells
     * whether show() has run.
     */
    public boolean isShowing() {
        return stage != null;
    }

    public boolean isOpen() {
        return isOpen;
    }

    /**
     * Balloon, text and alert image slide out over 0.3 s. The button's sequence is the longest at
     * 0.4 s, so teardown is chained to its end, after every slide has finished.
     */
    public void close() {
        balloonContainer.addAction(Actions.moveBy(-screenSize.x * direction, screenSize.y, 0.3f, Interpolation.exp10In));
        textTable.addAction(Actions.moveBy(-screenSize.x * direction, screenSize.y, 0.3f, Interpolation.exp10In));
        actionButton.addAction(
                Actions.sequence(
                        Actions.moveBy(0, -screenSize.y / 2, 0.3f, Interpolation.exp10In),
                        Actions.delay(0.1f),
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                overlay.remove();
                                layout.removeFromStage();
                                alertContainer.remove();

                                // The callback runs after the actors are gone but while stage and
                                // isOpen still hold their open values.
                                closeCallback.onClosed();

                                stage = null;
                                isOpen = false;
                            }
                        })
                )
        );

        // Slides back toward the side it entered from, then hides.
        alertContainer.addAction(new SequenceAction(
                Actions.moveBy(screenSize.x * direction, -screenSize.y, 0.3f, Interpolation.exp10In),
                Actions.visible(false)
        ));
    }

    /**
     * Forwards a toggle to the action button, so callers can work it without a touch.
     */
    public void toggleButton() {
        actionButton.toggle();
    }

    /**
     * Reapplies the net offsets that show() left once the bundle has laid the actors out again: 70
     * up for the balloon and text, and for the button half the new height down plus the new
     * balloonOffsetY, for example -640 + 201.5 = -438.5 for a 1280-high world.
     */
    public void onResize(Vector2 newScreenSize) {
        screenSize = newScreenSize;
        layout.updatePosition(screenSize);
        balloonContainer.setPosition(balloonContainer.getX(), balloonContainer.getY() + 70f);
        textTable.setPosition(textTable.getX(), textTable.getY() + 70f);
        balloonOffsetY = (newScreenSize.y / 2 - balloonContainer.getHeight() / 2) + 70f + -150f;
        actionButton.setPosition(actionButton.getX(), actionButton.getY() - newScreenSize.y / 2 + balloonOffsetY);
    }

    /**
     * Called at the end of close()'s animation, after the dialog's actors have been removed from
     * the stage.
     */
    public interface CloseListener {
        void onClosed();
    }
}
