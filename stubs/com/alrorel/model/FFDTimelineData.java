// Stand-in for the missing com.alrorel runtime core (DragonBones 5.0 style): mesh-deform timeline key (its frames are not read by this stand-in).
package com.alrorel.model;

import com.alrorel.core.BaseObject;

public class FFDTimelineData extends BaseObject {
    public SkinData skin;
    public SkinSlotData slot;
    public DisplayData display;

    @Override
    protected void onClear() {
        skin = null;
        slot = null;
        display = null;
    }
}
