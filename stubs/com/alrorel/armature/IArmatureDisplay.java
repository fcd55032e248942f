// Stand-in for the missing com.alrorel runtime core (DragonBones 5.0 style): the display side of an armature.
package com.alrorel.armature;

import com.alrorel.animation.Animation;
import com.alrorel.event.EventObject;
import com.alrorel.event.IEventDispatcher;

public interface IArmatureDisplay extends IEventDispatcher<EventObject> {
    void onClear();

    void dispose(boolean disposeProxy);

    Animation getAnimation();

    Armature getArmature();
}
