/*
 * Pooled setup data for one bone: inheritance flags, IK chain settings, its local transform and
 * links to its parent and IK target bones; clearing resets all of them for reuse.
 */
package com.alrorel.model;

import com.alrorel.core.BaseObject;
import com.alrorel.geom.Transform;

public class BoneData extends BaseObject {
    public boolean inheritTranslation;
    public boolean inheritRotation;
    public boolean inheritScale;
    public boolean bendPositive;
    public int chain;
    public int chainIndex;
    public float weight;
    public float length;
    public String name;
    public Transform transform;
    public BoneData parent;
    public BoneData ik;
    public CustomData userData;

    public BoneData() {
        transform = new Transform();
    }

    @Override
    protected void onClear() {
        // Only userData is returned to its pool, while parent and ik are just dropped; the
        // armature returns its bones itself. The transform is reset in place, not replaced.
        if (userData != null) {
            userData.returnToPool();
        }

        this.inheritTranslation = false;
        this.inheritRotation = false;
        this.inheritScale = false;
        this.bendPositive = false;
        this.chain = 0;
        this.chainIndex = 0;
        this.weight = 0.0f;

        this.length = 0.0f;
        this.name = null;
        this.transform.identity();
        this.parent = null;
        this.ik = null;
        this.userData = null;
    }
}
