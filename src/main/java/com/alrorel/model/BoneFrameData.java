/*
 * Pooled bone keyframe that holds a transform with tween rotation and scale settings; clearing
 * resets them after the base tween frame state.
 */
package com.alrorel.model;

import com.alrorel.geom.Transform;

public class BoneFrameData extends TweenFrameData<BoneFrameData> {
    public boolean tweenScale;
    public float tweenRotate;
    public Transform transform;

    public BoneFrameData() {
        transform = new Transform();
    }

    @Override
    protected void onClear() {
        super.onClear();

        this.tweenScale = false;
        this.tweenRotate = 0.0f;
        this.transform.identity();
    }
}
