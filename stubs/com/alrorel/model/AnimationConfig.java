// Stand-in for the missing com.alrorel runtime core (DragonBones 5.0 style): play settings of an action (not read by this stand-in).
package com.alrorel.model;

import com.alrorel.core.BaseObject;

public class AnimationConfig extends BaseObject {
    @Override
    protected void onClear() {
    }
}
