// Stand-in for the missing com.alrorel runtime core (DragonBones 5.0 style): user data attached to data objects (not read by this stand-in).
package com.alrorel.model;

import com.alrorel.core.BaseObject;

public class CustomData extends BaseObject {
    @Override
    protected void onClear() {
    }
}
