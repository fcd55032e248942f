// Stand-in for the missing com.alrorel runtime core (DragonBones 5.0 style): one display of a slot.
package com.alrorel.model;

import com.alrorel.core.AlroRel;
import com.alrorel.core.BaseObject;
import com.alrorel.geom.Point;
import com.alrorel.geom.Transform;
import com.alrorel.texture.TextureData;

/**
 * transform places the display in its bone's space; pivot is the display's anchor as a fraction
 * of its size (0.5, 0.5 is the centre).
 */
public class DisplayData extends BaseObject {
    public String name;
    public AlroRel.DisplayType type = AlroRel.DisplayType.IMAGE;
    public TextureData texture;
    public final Point pivot = new Point();
    public final Transform transform = new Transform();

    @Override
    protected void onClear() {
        name = null;
        type = AlroRel.DisplayType.IMAGE;
        texture = null;
        pivot.clear();
        transform.identity();
    }
}
