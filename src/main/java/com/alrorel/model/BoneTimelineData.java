/*
 * Pooled timeline of bone keyframes linked to one bone and its origin transform, both reset when
 * the timeline is cleared.
 */
package com.alrorel.model;

import com.alrorel.geom.Transform;

public class BoneTimelineData extends TimelineData<BoneFrameData> {
    public BoneData bone;
    public Transform originTransform;

    public BoneTimelineData() {
        originTransform = new Transform();
    }

    @Override
    protected void onClear() {
        super.onClear();

        this.bone = null;
        this.originTransform.identity();
    }
}
