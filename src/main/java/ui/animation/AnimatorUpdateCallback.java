/*
 * Receives only the view, not the animator or its progress.
 */
package ui.animation;

import android.view.View;

/**
 * Told on every frame of a view's property animation.
 */
public interface AnimatorUpdateCallback {
    void onUpdate(View view);
}
