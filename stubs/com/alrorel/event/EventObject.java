// Stand-in for the missing com.alrorel runtime core (DragonBones 5.0 style): an armature event (this stand-in dispatches none).
package com.alrorel.event;

import com.alrorel.core.BaseObject;

public class EventObject extends BaseObject {
    @Override
    protected void onClear() {
    }
}
