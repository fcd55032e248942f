// Stand-in for the missing com.alrorel runtime core (DragonBones 5.0 style): slot set-up data.
package com.alrorel.model;

import com.alrorel.core.AlroRel;
import com.alrorel.core.BaseObject;
import com.alrorel.geom.ColorTransform;

public class SlotData extends BaseObject {
    public int displayIndex;
    public int zOrder;
    public String name;
    public AlroRel.BlendMode blendMode = AlroRel.BlendMode.NORMAL;
    public BoneData parent;
    public ColorTransform color = new ColorTransform();

    @Override
    protected void onClear() {
        displayIndex = 0;
        zOrder = 0;
        name = null;
        blendMode = AlroRel.BlendMode.NORMAL;
        parent = null;
        color.identity();
    }
}
