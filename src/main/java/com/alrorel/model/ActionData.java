/*
 * Pooled record of one action: an action type with optional bone, slot and animation config;
 * clearing returns the config to its pool and restores the PLAY default.
 */
package com.alrorel.model;

import com.alrorel.core.BaseObject;
import com.alrorel.core.AlroRel;

public class ActionData extends BaseObject {
    public AlroRel.ActionType type;
    public BoneData bone;
    public SlotData slot;
    public AnimationConfig animationConfig;


    public ActionData() {
    }

    @Override
    protected void onClear() {
        if (animationConfig != null) {
            animationConfig.returnToPool();
        }

        type = AlroRel.ActionType.PLAY;
        bone = null;
        slot = null;
        animationConfig = null;
    }
}
