// Stand-in for the missing com.alrorel runtime core (DragonBones 5.0 style): keeps parsed skeletons and atlases by name and builds armatures from them.
package com.alrorel.factory;

import com.alrorel.armature.Armature;
import com.alrorel.armature.Bone;
import com.alrorel.armature.Slot;
import com.alrorel.core.AlroRel;
import com.alrorel.core.BaseObject;
import com.alrorel.model.AlroRelData;
import com.alrorel.model.ArmatureData;
import com.alrorel.model.BoneData;
import com.alrorel.model.SkinSlotData;
import com.alrorel.model.SlotData;
import com.alrorel.parser.DataParser;
import com.alrorel.texture.TextureAtlasData;
import com.alrorel.texture.TextureData;
import com.badlogic.gdx.utils.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseFactory {
    protected DataParser dataParser;
    protected Map<String, AlroRelData> alroRelDataMap = new HashMap<>();
    protected Map<String, List<TextureAtlasData>> textureAtlasDataMap = new HashMap<>();

    public BaseFactory() {
        this(null);
    }

    public BaseFactory(DataParser dataParser) {
        this.dataParser = dataParser;
    }

    protected abstract Armature generateArmature(BuildArmaturePackage dataPackage);

    protected abstract Slot generateSlot(BuildArmaturePackage dataPackage, SkinSlotData slotData, Armature armature);

    protected abstract TextureAtlasData generateTextureAtlasData(TextureAtlasData textureAtlasData, Object textureAtlas);

    public AlroRelData getAlroRelData(String name) {
        return alroRelDataMap.get(name);
    }

    /** A null name registers the data under its own name. */
    public void addAlroRelData(AlroRelData data, String name) {
        if (name == null) {
            name = data.name;
        }
        AlroRel.gdxAssert(!alroRelDataMap.containsKey(name), "Same name data: " + name);
        alroRelDataMap.put(name, data);
    }

    /** A null name registers the atlas under its own name; one name can hold several atlases. */
    public void addTextureAtlasData(TextureAtlasData data, String name) {
        if (name == null) {
            name = data.name;
        }
        List<TextureAtlasData> atlases = textureAtlasDataMap.get(name);
        if (atlases == null) {
            atlases = new ArrayList<>();
            textureAtlasDataMap.put(name, atlases);
        }
        atlases.add(data);
    }

    /** The region of that name in the atlases registered under name, or null. */
    public TextureData getTextureData(String name, String textureName) {
        List<TextureAtlasData> atlases = textureAtlasDataMap.get(name);
        if (atlases != null) {
            for (TextureAtlasData atlas : atlases) {
                TextureData texture = atlas.GetTexture(textureName);
                if (texture != null) {
                    return texture;
                }
            }
        }
        return null;
    }

    /** Builds the armature of that name from whichever registered data holds it. */
    public Armature buildArmature(String armatureName) {
        return buildArmature(armatureName, null);
    }

    /**
     * Builds the armature with its default skin, its atlases looked up under the data's name.
     * Returns null when no data holds the armature.
     */
    public Armature buildArmature(String armatureName, String alroRelName) {
        BuildArmaturePackage dataPackage = new BuildArmaturePackage();
        for (Map.Entry<String, AlroRelData> entry : alroRelDataMap.entrySet()) {
            if (alroRelName != null && !alroRelName.equals(entry.getKey())) {
                continue;
            }
            ArmatureData armatureData = entry.getValue().getArmature(armatureName);
            if (armatureData != null) {
                dataPackage.dataName = entry.getKey();
                dataPackage.armature = armatureData;
                dataPackage.skin = armatureData.getDefaultSkin();
                break;
            }
        }
        AlroRel.gdxAssert(dataPackage.armature != null, "No armature data: " + armatureName);
        if (dataPackage.armature == null) {
            return null;
        }

        Armature armature = generateArmature(dataPackage);
        for (BoneData boneData : dataPackage.armature.getSortedBones()) {
            Bone bone = BaseObject.borrowObject(Bone.class);
            bone.init(boneData);
            armature.addBone(bone, boneData.parent != null ? boneData.parent.name : null);
        }
        if (dataPackage.skin != null) {
            for (SlotData slotData : dataPackage.armature.getSortedSlots()) {
                SkinSlotData skinSlotData = dataPackage.skin.getSlot(slotData.name);
                if (skinSlotData != null) {
                    armature.addSlot(generateSlot(dataPackage, skinSlotData, armature), slotData.parent.name);
                }
            }
        }
        // Poses the armature in its set-up pose.
        armature.advanceTime(0.0f);
        return armature;
    }

    /**
     * Forgets all data and atlases; with disposeData they go back to their pools, and atlases that
     * own a texture dispose it.
     */
    public void clear(boolean disposeData) {
        if (disposeData) {
            for (AlroRelData data : alroRelDataMap.values()) {
                data.returnToPool();
            }
            for (List<TextureAtlasData> atlases : textureAtlasDataMap.values()) {
                for (TextureAtlasData atlas : atlases) {
                    if (atlas instanceof Disposable) {
                        ((Disposable) atlas).dispose();
                    }
                    atlas.returnToPool();
                }
            }
        }
        alroRelDataMap.clear();
        textureAtlasDataMap.clear();
    }
}
