// Stand-in for the missing com.alrorel runtime core (DragonBones 5.0 style): keyframe that can tween to the next one.
package com.alrorel.model;

/**
 * tweenEasing is NaN when the frame holds its value until the next frame; curve, when set, holds
 * the control points of a bezier easing.
 */
public abstract class TweenFrameData<T> extends FrameData<T> {
    public float tweenEasing = Float.NaN;
    public float[] curve;

    public boolean hasTween() {
        return !Float.isNaN(tweenEasing) || curve != null;
    }

    @Override
    protected void onClear() {
        super.onClear();

        tweenEasing = Float.NaN;
        curve = null;
    }
}
