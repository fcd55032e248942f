// Stand-in for the missing com.alrorel runtime core (DragonBones 5.0 style): a bone.
package com.alrorel.armature;

import com.alrorel.geom.Transform;
import com.alrorel.model.BoneData;

/**
 * The local pose is the set-up transform plus the animation's offset (positions and skews add,
 * scales multiply); the global pose is the local one placed in the parent bone's global pose.
 */
public class Bone extends TransformObject {
    public BoneData boneData;
    public final Transform origin = new Transform();
    public final Transform animationPose = new Transform();
    private boolean visible = true;

    public void init(BoneData boneData) {
        this.boneData = boneData;
        this.name = boneData.name;
        this.origin.copyFrom(boneData.transform);
    }

    public boolean isVisible() {
        return visible;
    }

    void update() {
        global.x = origin.x + animationPose.x;
        global.y = origin.y + animationPose.y;
        global.skewX = origin.skewX + animationPose.skewX;
        global.skewY = origin.skewY + animationPose.skewY;
        global.scaleX = origin.scaleX * animationPose.scaleX;
        global.scaleY = origin.scaleY * animationPose.scaleY;
        global.toMatrix(globalTransformMatrix);
        if (parent != null) {
            globalTransformMatrix.concat(parent.globalTransformMatrix);
            global.fromMatrix(globalTransformMatrix);
        }
    }

    @Override
    protected void onClear() {
        super.onClear();

        boneData = null;
        origin.identity();
        animationPose.identity();
        visible = true;
    }
}
