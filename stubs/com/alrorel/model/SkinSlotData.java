// Stand-in for the missing com.alrorel runtime core (DragonBones 5.0 style): the displays one skin gives one slot.
package com.alrorel.model;

import com.alrorel.core.BaseObject;

import java.util.ArrayList;
import java.util.List;

public class SkinSlotData extends BaseObject {
    public SlotData slot;
    public List<DisplayData> displays = new ArrayList<>();

    /** The first display of that name, or null. */
    public DisplayData getDisplay(String displayName) {
        for (DisplayData display : displays) {
            if (display.name.equals(displayName)) {
                return display;
            }
        }
        return null;
    }

    @Override
    protected void onClear() {
        for (DisplayData display : displays) {
            display.returnToPool();
        }

        slot = null;
        displays.clear();
    }
}
