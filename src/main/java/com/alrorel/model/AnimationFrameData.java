/*
 * Animation keyframe that carries the actions and events that fire on it; clearing returns each
 * action and event to its pool before the lists are emptied.
 */
package com.alrorel.model;

import java.util.ArrayList;
import java.util.List;

public class AnimationFrameData extends FrameData<AnimationFrameData> {
    public List<ActionData> actions;
    public List<EventData> events;

    public AnimationFrameData() {
        actions = new ArrayList<>();
        events = new ArrayList<>();
    }

    @Override
    protected void onClear() {
        super.onClear();

        for (ActionData a : actions)
            a.returnToPool();

        for (EventData e : events)
            e.returnToPool();

        actions.clear();
        events.clear();
    }
}
