// Stand-in for the missing com.alrorel runtime core (DragonBones 5.0 style): one region of a texture atlas.
package com.alrorel.texture;

import com.alrorel.core.BaseObject;
import com.alrorel.geom.Rectangle;

/**
 * region is the area in the atlas image (pixels, y down); frame, when the region was trimmed, is
 * the untrimmed size and the region's offset in it, otherwise null.
 */
public class TextureData extends BaseObject {
    public boolean rotated;
    public String name;
    public final Rectangle region = new Rectangle();
    public Rectangle frame;
    public TextureAtlasData parent;

    public void copyFrom(TextureData value) {
        rotated = value.rotated;
        name = value.name;
        region.x = value.region.x;
        region.y = value.region.y;
        region.width = value.region.width;
        region.height = value.region.height;
        if (value.frame != null) {
            frame = new Rectangle();
            frame.x = value.frame.x;
            frame.y = value.frame.y;
            frame.width = value.frame.width;
            frame.height = value.frame.height;
        } else {
            frame = null;
        }
    }

    @Override
    protected void onClear() {
        rotated = false;
        name = null;
        region.clear();
        frame = null;
        parent = null;
    }
}
