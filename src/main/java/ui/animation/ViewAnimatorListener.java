/*
 * Start, end and cancel arrive as separate callbacks, and each passes only the view.
 */
package ui.animation;

import android.view.View;

/**
 * Told when a view's property animation starts, ends or is cancelled.
 */
public interface ViewAnimatorListener {
    void onAnimationStart2(View view);

    void onAnimationEnd2(View view);

    void onAnimationCancel2(View view);
}
