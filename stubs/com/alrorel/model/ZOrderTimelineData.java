// Stand-in for the missing com.alrorel runtime core (DragonBones 5.0 style): draw-order timeline (its frames are not read by this stand-in).
package com.alrorel.model;

import com.alrorel.core.BaseObject;

public class ZOrderTimelineData extends BaseObject {
    @Override
    protected void onClear() {
    }
}
