// Stand-in for the missing com.alrorel runtime core (DragonBones 5.0 style): one parsed skeleton file.
package com.alrorel.model;

import com.alrorel.core.AlroRel;
import com.alrorel.core.BaseObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AlroRelData extends BaseObject {
    public int frameRate;
    public String name;
    public String version;
    public Map<String, ArmatureData> armatures = new HashMap<>();
    public List<Float> cachedFrames = new ArrayList<>();

    public void addArmature(ArmatureData value) {
        if (value == null || value.name == null || armatures.containsKey(value.name)) {
            AlroRel.gdxAssert(false, "Argument error.");
            return;
        }

        value.parent = this;
        armatures.put(value.name, value);
    }

    public ArmatureData getArmature(String armatureName) {
        return armatures.get(armatureName);
    }

    @Override
    protected void onClear() {
        for (ArmatureData armature : armatures.values()) {
            armature.returnToPool();
        }

        frameRate = 0;
        name = null;
        version = null;
        armatures.clear();
        cachedFrames.clear();
    }
}
