// Stand-in for the missing com.alrorel runtime core (DragonBones 5.0 style): timeline of keyframes.
package com.alrorel.model;

import com.alrorel.core.BaseObject;

import java.util.ArrayList;
import java.util.List;

public abstract class TimelineData<T extends FrameData<T>> extends BaseObject {
    public float scale = 1.0f;
    public List<T> frames = new ArrayList<>();

    @Override
    protected void onClear() {
        for (T frame : frames) {
            frame.returnToPool();
        }
        scale = 1.0f;
        frames.clear();
    }
}
