/*
 * Holds the armature and animation that GdxFactory links to it while building an armature, and
 * returns them through the display interface. None of the event methods keeps anything. Listeners
 * are never stored, dispatchEvent has no effect, and hasEventListener returns false for every
 * type. onClear and dispose also do nothing, so the held references stay set.
 */
package com.alrorel.libgdx;

import com.alrorel.animation.Animation;
import com.alrorel.armature.Armature;
import com.alrorel.armature.IArmatureDisplay;
import com.alrorel.event.EventObject;
import com.alrorel.event.ListenerDelegate;

import java.util.ArrayList;
import java.util.List;

public class GdxArmatureDisplay implements IArmatureDisplay{

    /**
     * Set by GdxFactory.generateArmature right after the armature is initialised; null before
     * that.
     */
    private Armature armature;

    private Animation animation;

    @Override
    public boolean hasEventListener(String type) {
        return false;
    }

    @Override
    public void addEventListener(String type, ListenerDelegate<EventObject> listener) {

    }

    @Override
    public void removeEventListener(String type, ListenerDelegate<EventObject> listener) {

    }

    private List<ListenerDelegate<EventObject>> listenerDelegateList =new ArrayList<ListenerDelegate<EventObject>>();

    @Override
    public void dispatchEvent(String type, EventObject eventObject) {

    }

    @Override
    public void onClear() {

    }

    @Override
    public void dispose(boolean disposeProxy) {

    }

    @Override
    public Animation getAnimation() {
        return animation;
    }

    @Override
    public Armature getArmature() {
        return armature;
    }

    public void setAnimation(Animation animation) {
        this.animation = animation;
    }

    public void setArmature(Armature armature) {
        this.armature = armature;
    }
}
