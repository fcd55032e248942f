/*
 * Holds an armature's bones, slots, skins and animations by name, and keeps sorted bone and slot
 * lists that are rebuilt lazily. The add methods set dirty flags, and getSortedBones or
 * getSortedSlots re-sorts only when its flag is set. Bones may arrive before their parents:
 * addBone parks them under the missing parent's name and links them when that parent is added. The
 * first skin and the first animation added become the defaults that an empty-name lookup returns.
 * Cached bone transforms are stored as ten floats per entry in the parent data's shared
 * cachedFrames list.
 */
package com.alrorel.model;

import com.alrorel.core.BaseObject;
import com.alrorel.core.AlroRel;
import com.alrorel.geom.Matrix;
import com.alrorel.geom.Rectangle;
import com.alrorel.geom.Transform;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ArmatureData extends BaseObject implements Comparator<SlotData> {
    public int frameRate;
    public int cacheFrameRate;
    public float scale;
    public AlroRel.ArmatureType type;
    public String name;
    public Rectangle aabb;
    public Map<String, BoneData> bones;
    public Map<String, SlotData> slots;
    public Map<String, SkinData> skins;
    public Map<String, AnimationData> animations;
    public List<ActionData> actions;
    public AlroRelData parent;
    public CustomData userData;

    /**
     * Set by addBone and addSlot and cleared by the getter that re-sorts, so repeated reads don't
     * sort again.
     */
    private boolean boneDirty;
    private boolean slotDirty;
    private List<String> animationNames;
    private List<BoneData> sortedBones;
    private List<SlotData> sortedSlots;
    /**
     * Bones waiting for a parent that hasn't been added yet, keyed by that parent's name.
     */
    private Map<String, List<BoneData>> bonesChildren;
    private SkinData defaultSkin;
    private AnimationData defaultAnimation;

    public ArmatureData() {
        aabb = new Rectangle();
        bones = new HashMap<>();
        slots = new HashMap<>();
        skins = new HashMap<>();
        animations = new HashMap<>();
        actions = new ArrayList<>();
        animationNames = new ArrayList<>();
        sortedBones = new ArrayList<>();
        sortedSlots = new ArrayList<>();
        bonesChildren = new HashMap<>();
    }

    private void sortBones() {
        int total = sortedBones.size();
        if (total < 1) {
            return;
        }

        // The bones are copied out and the list is refilled in dependency order.
        BoneData[] sortHelper = new BoneData[(int)sortedBones.size()];
        sortedBones.toArray(sortHelper);
        sortedBones.clear();
        // Cycle through the bones until each one has been placed after its parent and ik target.
        for (int i = 0, count = 0; count < total; ) {
            // The index wraps to 0, so bones skipped in one pass are retried in the next. Example:
            // added as [child C of P, root P], C is skipped, P is placed, then C is placed on the
            // wrap.
            BoneData bone = sortHelper[i++];
            if (i >= total) {
                i = 0;
            }

            if (sortedBones.contains(bone)) {
                continue;
            }

            if (bone.parent != null && !sortedBones.contains(bone.parent)) {
                continue;
            }

            if (bone.ik != null && !sortedBones.contains(bone.ik)) {
                continue;
            }

            // The bone that closes an IK chain is inserted right after its parent instead of at
            // the end, so it comes before that parent's other children.
            if (bone.ik != null && bone.chain > 0 && bone.chainIndex == bone.chain) {
                sortedBones.add(sortedBones.indexOf(bone.parent) + 1, bone); // ik, parent, bone, children.
            } else {
                sortedBones.add(bone);
            }

            count++;
        }
    }

    private void sortSlots() {
        Collections.sort(this.sortedSlots, this);
    }

    /**
     * The name is also appended to animationNames, which keeps insertion order.
     */
    public void addAnimation(AnimationData animation) {
        if (animation == null || animation.name == null || animation.name.isEmpty() || animations.containsKey(animation.name)) {
            AlroRel.gdxAssert(false, "Argument error.");
            return;
        }

        animations.put(animation.name, animation);
        animationNames.add(animation.name);

        if (defaultAnimation == null) {
            defaultAnimation = animation;
        }
    }

    public void addBone(BoneData bone, String parentName) {
        if (bone == null || bone.name == null || bone.name.isEmpty() || bones.containsKey(bone.name)) {
            AlroRel.gdxAssert(false, "Argument error.");
            return;
        }

        // A parent that exists is linked now; otherwise the bone is queued under parentName until
        // addBone receives a bone with that name.
        if (parentName != null) {
            BoneData parent = getBone(parentName);
            if (parent != null) {
                bone.parent = parent;
            } else {

                if (!bonesChildren.containsKey(parentName)) {
                    bonesChildren.put(parentName, new ArrayList<BoneData>());
                }

                bonesChildren.get(parentName).add(bone);
            }
        }

        // Any bones that were waiting on this name get this bone as their parent, and the queue
        // entry is removed.
        if (bonesChildren.containsKey(bone.name)) {
            List<BoneData> children = bonesChildren.get(bone.name);
            for (BoneData child : children) {
                child.parent = bone;
            }

            bonesChildren.remove(bone.name);
        }

        bones.put(bone.name, bone);
        sortedBones.add(bone);

        boneDirty = true;
    }

    public void addSlot(SlotData slot) {
        if (slot == null || slot.name == null || slot.name.isEmpty() || slots.containsKey(slot.name)) {
            AlroRel.gdxAssert(false, "Argument error.");
            return;
        }

        slots.put(slot.name, slot);

        sortedSlots.add(slot);

        slotDirty = true;
    }

    public void addSkin(SkinData skin) {
        if (skin == null || skin.name == null || skin.name.isEmpty() || skins.containsKey(skin.name)) {
            AlroRel.gdxAssert(false, "Argument error.");
            return;
        }

        skins.put(skin.name, skin);

        if (defaultSkin == null) {
            defaultSkin = skin;
        }
    }

    /**
     * Runs once while cacheFrameRate is zero and passes the rate to every animation present at
     * that time.
     */
    public void cacheFrames(int value) {
        if (this.cacheFrameRate > 0) {
            return;
        }

        this.cacheFrameRate = value;
        for (AnimationData k : this.animations.values()) {
            k.cacheFrames(this.cacheFrameRate);
        }
    }

    /**
     * Appends ten floats (matrix a, b, c, d, tx, ty, then skewX, skewY, scaleX, scaleY) and
     * returns the index of the first one. Example: a list of 20 floats returns 20 and fills
     * indices 20 to 29.
     */
    public int setCacheFrame(Matrix globalTransformMatrix, Transform transform) {
        List<Float> cacheFrames = this.parent.cachedFrames;
        int dataOffset = cacheFrames.size();
        cacheFrames.add(globalTransformMatrix.a);
        cacheFrames.add(globalTransformMatrix.b);
        cacheFrames.add(globalTransformMatrix.c);
        cacheFrames.add(globalTransformMatrix.d);
        cacheFrames.add(globalTransformMatrix.tx);
        cacheFrames.add(globalTransformMatrix.ty);
        cacheFrames.add(transform.skewX);
        cacheFrames.add(transform.skewY);
        cacheFrames.add(transform.scaleX);
        cacheFrames.add(transform.scaleY);

        return dataOffset;
    }

    /**
     * Reads the ten-float layout written by setCacheFrame; x and y are not stored separately and
     * are copied from tx and ty.
     */
    public void getCacheFrame(Matrix globalTransformMatrix, Transform transform, int arrayOffset) {
        List<Float> cacheFrames = this.parent.cachedFrames;
        globalTransformMatrix.a = cacheFrames.get(arrayOffset);
        globalTransformMatrix.b = cacheFrames.get(arrayOffset + 1);
        globalTransformMatrix.c = cacheFrames.get(arrayOffset + 2);
        globalTransformMatrix.d = cacheFrames.get(arrayOffset + 3);
        globalTransformMatrix.tx = cacheFrames.get(arrayOffset + 4);
        globalTransformMatrix.ty = cacheFrames.get(arrayOffset + 5);

        transform.skewX = cacheFrames.get(arrayOffset + 6);
        transform.skewY = cacheFrames.get(arrayOffset + 7);
        transform.scaleX = cacheFrames.get(arrayOffset + 8);
        transform.scaleY = cacheFrames.get(arrayOffset + 9);
        transform.x = globalTransformMatrix.tx;
        transform.y = globalTransformMatrix.ty;
    }

    public BoneData getBone(String boneName) {
        return boneName != null && !boneName.isEmpty() && bones.containsKey(boneName) ? bones.get(boneName) : null;
    }

    public SlotData getSlot(String slotName) {
        return slotName  != null && !slotName.isEmpty() && slots.containsKey(slotName) ? slots.get(slotName)  : null;
    }

    /**
     * A null or empty name gives the default skin, while an unknown name gives null.
     */
    public SkinData getSkin(String skinName) {
        return (skinName  == null || skinName.isEmpty()) ? defaultSkin : (skins.containsKey(skinName) ? skins.get(skinName) : null);
    }

    public SkinData getDefaultSkin() {
        return defaultSkin;
    }

    public AnimationData getAnimation(String animationName) {
        return (animationName == null || animationName.isEmpty()) ? defaultAnimation : (animations.containsKey(animationName) ? animations.get(animationName) : null);
    }

    public AnimationData getDefaultAnimation() {
        return defaultAnimation;
    }

    public List<BoneData> getSortedBones() {
        if (boneDirty) {
            boneDirty = false;
            sortBones();
        }

        return sortedBones;
    }

    public List<SlotData> getSortedSlots() {
        if (slotDirty) {
            slotDirty = false;
            sortSlots();
        }

        return sortedSlots;
    }

    /**
     * Every bone, slot, skin, animation and action is returned to its pool; the default skin and
     * the default animation are held in those maps, so they are not returned a second time.
     */
    @Override
    protected void onClear() {
        for (Map.Entry<String, BoneData> e : bones.entrySet()) {
            e.getValue().returnToPool();
        }

        for (Map.Entry<String, SlotData> e : slots.entrySet()) {
            e.getValue().returnToPool();
        }

        for (Map.Entry<String, SkinData> e : skins.entrySet()) {
            e.getValue().returnToPool();
        }

        for (Map.Entry<String, AnimationData> e : animations.entrySet()) {
            e.getValue().returnToPool();
        }

        for (ActionData a : actions) {
            a.returnToPool();
        }

        if (userData != null) {
            userData.returnToPool();
            userData = null;
        }

        this.frameRate = 0;
        this.type = AlroRel.ArmatureType.NONE;
        this.cacheFrameRate = 0;
        this.scale = 1.0f;
        this.name = null;
        this.aabb.clear();
        this.bones.clear();
        this.slots.clear();
        this.skins.clear();
        this.animations.clear();
        this.actions.clear();
        this.parent = null;

        this.boneDirty = false;
        this.slotDirty = false;
        this.animationNames.clear();
        this.sortedBones.clear();
        this.sortedSlots.clear();
        this.bonesChildren.clear();
        this.defaultSkin = null;
        this.defaultAnimation = null;
    }

    @Override
    public int compare(SlotData slot1, SlotData slot2) {
        return slot1.zOrder > slot2.zOrder ? 1 : -1;
    }
}
