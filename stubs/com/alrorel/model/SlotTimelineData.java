// Stand-in for the missing com.alrorel runtime core (DragonBones 5.0 style): timeline for one slot.
package com.alrorel.model;

public class SlotTimelineData extends TimelineData<SlotFrameData> {
    public SlotData slot;

    @Override
    protected void onClear() {
        super.onClear();

        slot = null;
    }
}
