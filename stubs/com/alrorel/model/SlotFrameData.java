// Stand-in for the missing com.alrorel runtime core (DragonBones 5.0 style): slot keyframe.
package com.alrorel.model;

import com.alrorel.geom.ColorTransform;

public class SlotFrameData extends TweenFrameData<SlotFrameData> {
    public int displayIndex;
    public ColorTransform color = new ColorTransform();

    @Override
    protected void onClear() {
        super.onClear();

        displayIndex = 0;
        color.identity();
    }
}
