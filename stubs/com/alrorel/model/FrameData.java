// Stand-in for the missing com.alrorel runtime core (DragonBones 5.0 style): keyframe base.
package com.alrorel.model;

import com.alrorel.core.BaseObject;

/**
 * One keyframe: position and duration in seconds, and its neighbours in the timeline (the last
 * frame's next is the first frame).
 */
public abstract class FrameData<T> extends BaseObject {
    public float position;
    public float duration;
    public T prev;
    public T next;

    @Override
    protected void onClear() {
        position = 0.0f;
        duration = 0.0f;
        prev = null;
        next = null;
    }
}
