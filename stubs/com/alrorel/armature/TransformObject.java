// Stand-in for the missing com.alrorel runtime core (DragonBones 5.0 style): base of bones and slots.
package com.alrorel.armature;

import com.alrorel.core.BaseObject;
import com.alrorel.geom.Matrix;
import com.alrorel.geom.Transform;

/**
 * global and globalTransformMatrix hold the object's pose in armature space (y down), as worked out
 * by the last Armature.advanceTime.
 */
public abstract class TransformObject extends BaseObject {
    public String name;
    public final Transform global = new Transform();
    public final Matrix globalTransformMatrix = new Matrix();
    protected Armature armature;
    protected Bone parent;

    public Armature getArmature() {
        return armature;
    }

    public Bone getParent() {
        return parent;
    }

    @Override
    protected void onClear() {
        name = null;
        global.identity();
        globalTransformMatrix.identity();
        armature = null;
        parent = null;
    }
}
