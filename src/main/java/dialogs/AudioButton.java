/*
 * Keeps one BalloonDialog so the volume prompt is built and shown at most once per instance.
 * pending is cleared before the balloon is built, so a later showAt returns at once even if that
 * first build threw. Confirmation travels from the balloon's close listener to
 * AudioCallback.onConfirm.
 */
package dialogs;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Stage;

/**
 * One-time volume balloon: the instructor asks to turn the sound up, and its OK button calls the
 * callback. It is shown at most once, and only if it was created pending.
 */
public class AudioButton {
    private final TextureAtlas skin;
    private final Stage stage;
    private final String message;
    private final AudioCallback callback;
    private final boolean left;
    private boolean pending;
    private BalloonDialog balloon;

    public AudioButton(TextureAtlas skin, Stage stage, String message, AudioCallback callback, boolean left, boolean pending) {
        this.skin = skin;
        this.stage = stage;
        this.message = message;
        this.callback = callback;
        this.left = left;
        this.pending = pending;
    }

    /**
     * Builds the balloon and slides it in. The balloon takes the stage's world size, which is
     * screenSize when the caller has just resized the viewport. Later calls do nothing.
     */
    public void showAt(Vector2 screenSize) {
        if (!pending) return;
        pending = false;
        balloon = new BalloonDialog(skin, stage, left, message, "OK!", new BalloonDialog.CloseListener() {
            @Override
            public void onClosed() {
                callback.onConfirm();
            }
        });
        balloon.show();
    }

    /**
     * Returns false before showAt has built the balloon, because balloon is still null. Afterwards
     * it follows the balloon's own open state.
     */
    public boolean isDisplayed() {
        return balloon != null && balloon.isOpen();
    }

    /**
     * Closes the balloon as its OK button does.
     */
    public void dismiss() {
        // Call only after showAt has run. Before that, balloon is null and this throws a
        // NullPointerException, so callers can check isDisplayed first.
        balloon.toggleButton();
    }

    public interface AudioCallback {
        void onConfirm();
    }
}
