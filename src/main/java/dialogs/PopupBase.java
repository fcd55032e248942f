/*
 * Adds a top-right close button and animated show and hide to the inherited modal panel, with an
 * optional half-transparent black background. Pressing close clears the dim, calls onClose() and
 * queues a 0.2 s fade-and-shrink that ends by removing the popup. It calls onDismissed() as soon
 * as that animation is queued. fadeIn() reveals the popup after a delay and then enables close,
 * applies the dim and runs showAction; fadeOut() plays the same exit and runs closeAction.
 */
package dialogs;

import br.com.fennenex.apalhetaperdida.Backend.SoundManager;
import app.button.AnimatedButton.AnimatedButtonStyle;
import app.button.MenuButton;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.*;

/**
 * Base class for popups containing a close button.
 */
public abstract class PopupBase extends ModalBase {
    protected MenuButton closeButton;
    private Container<MenuButton> closeContainer;
    /**
     * True from a close press until its exit animation finishes; a second press in that window
     * only clears the dim again.
     */
    private boolean closing = false;
    private boolean dimsBackground;

    public PopupBase(TextureAtlas atlas, ChangeListener listener, boolean dimsBackground,
                     Runnable closeAction, Runnable showAction) {
        super(atlas);
        this.closeAction = closeAction;
        this.showAction = showAction;

        this.dimsBackground = dimsBackground;

        TextureRegionDrawable button = new TextureRegionDrawable(atlas.findRegion("bt_close"));
        AnimatedButtonStyle closeStyle = new AnimatedButtonStyle(button);

        closeButton =
                new MenuButton(closeStyle, false, SoundManager.getInstance().getCloseSound());
        closeContainer = new Container<>(closeButton);
        stack.add(closeContainer);
        closeContainer.align(Align.topRight);

        closeButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // The dim is removed before the exit starts, so it does not linger while the panel
                // fades.
                if (dimsBackground) {
                    clearBackground();
                }

                if (!closing) {
                    closing = true;

                    onClose();
                    // Fades to transparent and shrinks to 60% over 0.2 s. The runnable then resets
                    // closing and disables close until the next fadeIn(), and removeActor detaches
                    // the popup.
                    addAction(sequence(parallel(Actions.fadeOut(0.2f), scaleTo(0.6f, 0.6f, 0.2f)), run(new Runnable() {
                        @Override
                        public void run() {
                            closing = false;
                            closeButton.setDisabled(true);
                        }
                    }), Actions.removeActor()));

                    // Called right after the animation is queued, while it is still playing, not
                    // after the popup is removed.
                    onDismissed();
                }
            }
        });

        // The caller's listener is added after the built-in one, so it is notified after the
        // closing logic has started.
        if (listener != null) {
            closeButton.addListener(listener);
        }

        setTouchable(Touchable.enabled);
    }

    private void clearBackground() {
        setBackground((Drawable) null);
    }

    private void applyDimBackground() {
        // A 1×1 pixmap filled with black at 50% alpha becomes a texture that the background
        // drawable stretches over the panel.
        Pixmap pixmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
        pixmap.setColor(new Color(0, 0, 0, 0.5f));
        pixmap.fill();

        setBackground(new TextureRegionDrawable(
                new TextureRegion(new Texture(pixmap))));
    }

    /**
     * Enables the close button for use.
     */
    public void enableClose() {
        closeButton.setDisabled(false);
    }

    /**
     * Makes the popup fade in after the given amount of seconds.
     * @param delay amount of time to wait before fading the popup.
     */
    public void fadeIn(float delay) {
        // Snaps to transparent and scale 0 before making the popup visible, so it never shows at
        // full size during the delay. After growing back over 0.2 s, it enables close, applies the
        // dim and runs showAction if one is set.
        addAction(sequence(Actions.fadeOut(0), scaleTo(0, 0),
                run(new Runnable() {
                    @Override
                    public void run() {
                        setVisible(true);
                    }
                }),
                delay(delay),
                parallel(Actions.fadeIn(0.2f), scaleTo(1, 1, 0.2f)), run(new Runnable() {
                    @Override
                    public void run() {
                        enableClose();

                        if (dimsBackground) {
                            applyDimBackground();
                        }

                        if (showAction != null) {
                            Gdx.app.log("popup", "fade in callback");
                            showAction.run();
                        }
                        else {
                            Gdx.app.log("popup", "fade in callback is null");
                        }
                    }
                })));
    }

    /**
     * Makes the popup fade out after the given delay and removes it from the stage.
     * @param delay amount of time to wait before fading out the popup.
     */
    public void fadeOut(float delay) {
        // The dim is cleared at once, before the delay; the panel waits delay seconds, then fades
        // and shrinks as the close button does, and closeAction runs before removeActor detaches
        // it.
        if (dimsBackground) {
            clearBackground();
        }

        addAction(
                sequence(delay(delay), parallel(Actions.fadeOut(0.2f), scaleTo(0.6f, 0.6f, 0.2f)), run(new Runnable() {
                    @Override
                    public void run() {
                        closeButton.setDisabled(true);
                        if (closeAction != null) {
                            closeAction.run();
                        }
                    }
                }), Actions.removeActor()));
    }

    /**
     * Toggles the checked state of the close button.
     */
    public void toggleCloseButton() {
        closeButton.toggle();
    }

    /**
     * Called after the close button has started the closing animation.
     */
    abstract void onDismissed();

    /**
     * Optional hook called when the close button is clicked.
     */
    protected void onClose() {

    }
}
