// Stand-in for the missing com.alrorel runtime core (DragonBones 5.0 style): a skin: the displays of each slot.
package com.alrorel.model;

import com.alrorel.core.BaseObject;

import java.util.HashMap;
import java.util.Map;

public class SkinData extends BaseObject {
    public String name;
    public Map<String, SkinSlotData> slots = new HashMap<>();

    public void addSlot(SkinSlotData value) {
        slots.put(value.slot.name, value);
    }

    public SkinSlotData getSlot(String slotName) {
        return slots.get(slotName);
    }

    @Override
    protected void onClear() {
        for (SkinSlotData slot : slots.values()) {
            slot.returnToPool();
        }

        name = null;
        slots.clear();
    }
}
