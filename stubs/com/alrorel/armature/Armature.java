// Stand-in for the missing com.alrorel runtime core (DragonBones 5.0 style): an armature: bones, slots and the animation that moves them.
package com.alrorel.armature;

import com.alrorel.animation.Animation;
import com.alrorel.core.BaseObject;
import com.alrorel.event.EventObject;
import com.alrorel.event.IEventDispatcher;
import com.alrorel.model.ArmatureData;
import com.alrorel.model.SkinData;
import com.alrorel.texture.TextureAtlasData;

import java.util.ArrayList;
import java.util.List;

/**
 * Bones are kept parent first and slots in draw order (ascending zOrder).
 */
public class Armature extends BaseObject {
    private ArmatureData armatureData;
    private SkinData skinData;
    private Object display;
    private IArmatureDisplay proxy;
    private IEventDispatcher<EventObject> eventManager;
    private Animation animation;
    private Object replacedTexture;
    private TextureAtlasData replaceTextureAtlasData;
    private final List<Bone> bones = new ArrayList<>();
    private final List<Slot> slots = new ArrayList<>();

    public void init(ArmatureData armatureData, SkinData skinData, Object display, IArmatureDisplay proxy,
                     IEventDispatcher<EventObject> eventManager) {
        this.armatureData = armatureData;
        this.skinData = skinData;
        this.display = display;
        this.proxy = proxy;
        this.eventManager = eventManager;
    }

    /** The parent, when named, must have been added before. */
    public void addBone(Bone bone, String parentName) {
        bone.armature = this;
        bone.parent = parentName != null ? getBone(parentName) : null;
        bones.add(bone);
    }

    public void addSlot(Slot slot, String parentName) {
        slot.init(this, getBone(parentName));
        int index = slots.size();
        while (index > 0 && slots.get(index - 1).getzOrder() > slot.getzOrder()) {
            index--;
        }
        slots.add(index, slot);
    }

    public Bone getBone(String boneName) {
        for (Bone bone : bones) {
            if (bone.name.equals(boneName)) {
                return bone;
            }
        }
        return null;
    }

    public Slot getSlot(String slotName) {
        for (Slot slot : slots) {
            if (slot.name.equals(slotName)) {
                return slot;
            }
        }
        return null;
    }

    public List<Bone> getBones() {
        return bones;
    }

    public List<Slot> getSlots() {
        return slots;
    }

    /** Moves the animation on by passedTime seconds (times its time scale), then poses bones and slots. */
    public void advanceTime(float passedTime) {
        animation.advanceTime(passedTime);
        for (Bone bone : bones) {
            bone.update();
        }
        for (Slot slot : slots) {
            slot.update();
        }
    }

    public ArmatureData getArmatureData() {
        return armatureData;
    }

    public Animation getAnimation() {
        return animation;
    }

    public void setAnimation(Animation animation) {
        this.animation = animation;
    }

    public Object getReplacedTexture() {
        return replacedTexture;
    }

    public TextureAtlasData getReplaceTextureAtlasData() {
        return replaceTextureAtlasData;
    }

    public void setReplaceTextureAtlasData(TextureAtlasData value) {
        replaceTextureAtlasData = value;
    }

    @Override
    protected void onClear() {
        for (Slot slot : slots) {
            slot.returnToPool();
        }
        for (Bone bone : bones) {
            bone.returnToPool();
        }
        if (animation != null) {
            animation.returnToPool();
        }

        armatureData = null;
        skinData = null;
        display = null;
        proxy = null;
        eventManager = null;
        animation = null;
        replacedTexture = null;
        replaceTextureAtlasData = null;
        bones.clear();
        slots.clear();
    }
}
