/*
 * Wraps a View's property animator behind a weak reference so that every call does nothing once
 * the view is gone, with setters returning this for chaining. Below API 16, setListener2 stores
 * the listener in a view tag and installs a TagAnimatorListener that reads the tag back on each
 * callback. That inner listener also uses the owner's layerType, pendingStartAction and
 * pendingEndAction fields, running each action once and clearing it.
 */
package ui.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.os.Build;
import android.view.View;
import android.view.animation.Interpolator;

import java.lang.ref.WeakReference;

public final class ViewAnimatorCompat {

    /**
     * Run once by TagAnimatorListener when an animation starts, then set to null.
     */
    Runnable pendingStartAction = null;
    /**
     * Run once by TagAnimatorListener when an animation ends, then set to null.
     */
    Runnable pendingEndAction = null;
    /**
     * -1 means no layer type is saved; a non-negative value is restored on the view when the
     * animation ends and then reset to -1.
     */
    int layerType = -1;
    /**
     * Held weakly so the wrapper does not keep the view alive.
     */
    private WeakReference<View> viewRef;

    ViewAnimatorCompat(View view) {
        viewRef = new WeakReference<>(view);
    }

    /**
     * Adapts Animator callbacks to ViewAnimatorListener, passing the view instead of the animator;
     * a null listener removes any earlier listener from the animator.
     */
    private void applyListener(final View view, final ViewAnimatorListener listener) {
        if (listener != null) {
            view.animate().setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationCancel(Animator animator) {
                    listener.onAnimationCancel2(view);
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    listener.onAnimationEnd2(view);
                }

                @Override
                public void onAnimationStart(Animator animator) {
                    listener.onAnimationStart2(view);
                }
            });
        } else {
            view.animate().setListener(null);
        }
    }

    public ViewAnimatorCompat alpha2(float f) {
        View view = viewRef.get();
        if (view != null) {
            view.animate().alpha(f);
        }
        return this;
    }

    public void cancel2() {
        View view = viewRef.get();
        if (view != null) {
            view.animate().cancel();
        }
    }

    public long getDuration2() {
        View view = viewRef.get();
        if (view != null) {
            return view.animate().getDuration();
        }
        // 0 is returned once the view has been collected.
        return 0L;
    }

    public ViewAnimatorCompat setDuration2(long duration) {
        View view = viewRef.get();
        if (view != null) {
            view.animate().setDuration(duration);
        }
        return this;
    }

    public ViewAnimatorCompat setInterpolator2(Interpolator interpolator) {
        View view = viewRef.get();
        if (view != null) {
            view.animate().setInterpolator(interpolator);
        }
        return this;
    }

    public ViewAnimatorCompat setListener2(ViewAnimatorListener viewAnimatorListener) {
        View view = viewRef.get();
        if (view != null) {
            // From API 16 the listener is installed directly, with no tag indirection.
            boolean jellyBeanOrLater = Build.VERSION.SDK_INT >= 16;
            if (jellyBeanOrLater) {
                applyListener(view, viewAnimatorListener);
            } else {
                // Older platforms keep the real listener in a view tag and route callbacks through it.
                view.setTag(2113929216, viewAnimatorListener);
                // The tag key must match the one TagAnimatorListener reads in each callback.
                applyListener(view, new TagAnimatorListener(this));
            }
        }
        return this;
    }

    public ViewAnimatorCompat setStartDelay2(long startDelay) {
        View view = viewRef.get();
        if (view != null) {
            view.animate().setStartDelay(startDelay);
        }
        return this;
    }

    public ViewAnimatorCompat setUpdateListener2(final AnimatorUpdateCallback animatorUpdateCallback) {
        ValueAnimator.AnimatorUpdateListener animatorUpdateListener;
        final View view = viewRef.get();
        if (view != null) {
            // Below API 19 this call has no effect; a null callback clears any earlier update
            // listener.
            boolean kitKatOrLater = Build.VERSION.SDK_INT >= 19;
            if (kitKatOrLater) {
                if (animatorUpdateCallback != null) {
                    animatorUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator valueAnimator) {
                            animatorUpdateCallback.onUpdate(view);
                        }
                    };
                } else {
                    animatorUpdateListener = null;
                }
                view.animate().setUpdateListener(animatorUpdateListener);
            }
        }
        return this;
    }

    public void start2() {
        View view = viewRef.get();
        if (view != null) {
            view.animate().start();
        }
    }

    public ViewAnimatorCompat translationY2(float f) {
        View view = viewRef.get();
        if (view != null) {
            view.animate().translationY(f);
        }
        return this;
    }

    /**
     * Because callbacks read the listener from the view tag each time, changing the tag redirects
     * them without reinstalling this object.
     */
    static class TagAnimatorListener implements ViewAnimatorListener {
        boolean wasStarted;
        ViewAnimatorCompat owner;

        TagAnimatorListener(ViewAnimatorCompat viewAnimatorCompat) {
            this.owner = viewAnimatorCompat;
        }

        @Override
        public void onAnimationCancel2(View view) {
            Object tag = view.getTag(2113929216);
            ViewAnimatorListener listener = (tag instanceof ViewAnimatorListener) ? (ViewAnimatorListener) tag : null;
            if (listener != null) {
                listener.onAnimationCancel2(view);
            }
        }

        @Override
        @SuppressLint("WrongConstant")
        public void onAnimationEnd2(View view) {
            int savedLayerType = this.owner.layerType;
            ViewAnimatorListener listener = null;
            if (savedLayerType > -1) {
                // Restores the layer type saved before the animation and resets the marker, so the
                // next animation does not restore it again.
                view.setLayerType(savedLayerType, null);
                this.owner.layerType = -1;
            }
            // On API 16 and later the end is always forwarded. Below that, wasStarted is cleared
            // at start and set after forwarding, so only the first end after each start gets
            // through.
            if (Build.VERSION.SDK_INT >= 16 || !this.wasStarted) {
                ViewAnimatorCompat viewAnimatorCompat = this.owner;
                Runnable runnable = viewAnimatorCompat.pendingEndAction;
                if (runnable != null) {
                    // The field is cleared before running, so a nested end callback cannot run the
                    // same action twice.
                    viewAnimatorCompat.pendingEndAction = null;
                    runnable.run();
                }
                Object tag = view.getTag(2113929216);
                if (tag instanceof ViewAnimatorListener) {
                    listener = (ViewAnimatorListener) tag;
                }
                if (listener != null) {
                    listener.onAnimationEnd2(view);
                }
                this.wasStarted = true;
            }
        }

        @Override
        public void onAnimationStart2(View view) {
            this.wasStarted = false;
            int savedLayerType = this.owner.layerType;
            if (savedLayerType > -1) {
                // The view uses layer type 2 during the animation whenever a layer type was saved;
                // onAnimationEnd2 puts the saved one back.
                view.setLayerType(2, null);
            }
            ViewAnimatorCompat viewAnimatorCompat = this.owner;
            Runnable runnable = viewAnimatorCompat.pendingStartAction;
            if (runnable != null) {
                // Cleared before running for the same reason as the end action.
                viewAnimatorCompat.pendingStartAction = null;
                runnable.run();
            }
            Object tag = view.getTag(2113929216);
            ViewAnimatorListener viewAnimatorListener = tag instanceof ViewAnimatorListener ? (ViewAnimatorListener) tag : null;
            if (viewAnimatorListener != null) {
                viewAnimatorListener.onAnimationStart2(view);
            }
        }
    }
}
