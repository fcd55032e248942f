// Stand-in for the missing com.alrorel runtime core (DragonBones 5.0 style): reads the skeleton (_ske.json) and atlas (_tex.json) files.
package com.alrorel.parser;

import com.alrorel.core.AlroRel;
import com.alrorel.core.BaseObject;
import com.alrorel.geom.ColorTransform;
import com.alrorel.geom.Rectangle;
import com.alrorel.geom.Transform;
import com.alrorel.model.AlroRelData;
import com.alrorel.model.AnimationData;
import com.alrorel.model.ArmatureData;
import com.alrorel.model.BoneData;
import com.alrorel.model.BoneFrameData;
import com.alrorel.model.BoneTimelineData;
import com.alrorel.model.DisplayData;
import com.alrorel.model.FrameData;
import com.alrorel.model.SkinData;
import com.alrorel.model.SkinSlotData;
import com.alrorel.model.SlotData;
import com.alrorel.model.SlotFrameData;
import com.alrorel.model.SlotTimelineData;
import com.alrorel.model.TweenFrameData;
import com.alrorel.texture.TextureAtlasData;
import com.alrorel.texture.TextureData;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

import java.util.List;

/**
 * Reads armatures (bones, slots, skins with image displays, animations with bone and slot
 * timelines) and texture atlases (SubTexture regions). Durations in the file count frames at the
 * armature's frame rate; angles are degrees; colour multipliers are percentages.
 */
public class JSONDataParser extends DataParser {

    @Override
    public AlroRelData parseAlroRelData(String rawData, float scale) {
        JsonValue root = new JsonReader().parse(rawData);
        AlroRelData data = BaseObject.borrowObject(AlroRelData.class);
        data.name = root.getString("name", null);
        data.version = root.getString("version", null);
        data.frameRate = root.getInt("frameRate", 24);
        for (JsonValue armature : children(root, "armature")) {
            data.addArmature(parseArmature(armature, data.frameRate, scale));
        }
        return data;
    }

    @Override
    public void parseTextureAtlasData(String rawData, TextureAtlasData textureAtlasData, float scale) {
        JsonValue root = new JsonReader().parse(rawData);
        textureAtlasData.name = root.getString("name", null);
        textureAtlasData.imagePath = root.getString("imagePath", null);
        textureAtlasData.width = root.getFloat("width", 0.0f);
        textureAtlasData.height = root.getFloat("height", 0.0f);
        textureAtlasData.scale = scale;
        for (JsonValue subTexture : children(root, "SubTexture")) {
            TextureData texture = textureAtlasData.generateTextureData();
            texture.name = subTexture.getString("name");
            texture.rotated = subTexture.getBoolean("rotated", false);
            texture.region.x = subTexture.getFloat("x", 0.0f);
            texture.region.y = subTexture.getFloat("y", 0.0f);
            texture.region.width = subTexture.getFloat("width", 0.0f);
            texture.region.height = subTexture.getFloat("height", 0.0f);
            if (subTexture.has("frameWidth")) {
                texture.frame = new Rectangle();
                texture.frame.x = subTexture.getFloat("frameX", 0.0f);
                texture.frame.y = subTexture.getFloat("frameY", 0.0f);
                texture.frame.width = subTexture.getFloat("frameWidth", 0.0f);
                texture.frame.height = subTexture.getFloat("frameHeight", 0.0f);
            }
            textureAtlasData.addTexture(texture);
        }
    }

    private ArmatureData parseArmature(JsonValue json, int defaultFrameRate, float scale) {
        ArmatureData armature = BaseObject.borrowObject(ArmatureData.class);
        armature.name = json.getString("name");
        armature.frameRate = json.getInt("frameRate", defaultFrameRate);
        if (armature.frameRate <= 0) {
            armature.frameRate = defaultFrameRate;
        }
        armature.scale = scale;
        armature.type = parseArmatureType(json.getString("type", "Armature"));
        JsonValue aabb = json.get("aabb");
        if (aabb != null) {
            armature.aabb.x = aabb.getFloat("x", 0.0f) * scale;
            armature.aabb.y = aabb.getFloat("y", 0.0f) * scale;
            armature.aabb.width = aabb.getFloat("width", 0.0f) * scale;
            armature.aabb.height = aabb.getFloat("height", 0.0f) * scale;
        }

        for (JsonValue boneJson : children(json, "bone")) {
            BoneData bone = BaseObject.borrowObject(BoneData.class);
            bone.name = boneJson.getString("name");
            bone.length = boneJson.getFloat("length", 0.0f) * scale;
            bone.inheritTranslation = boneJson.getBoolean("inheritTranslation", true);
            bone.inheritRotation = boneJson.getBoolean("inheritRotation", true);
            bone.inheritScale = boneJson.getBoolean("inheritScale", true);
            parseTransform(boneJson.get("transform"), bone.transform, scale);
            armature.addBone(bone, boneJson.getString("parent", null));
        }

        int zOrder = 0;
        for (JsonValue slotJson : children(json, "slot")) {
            SlotData slot = BaseObject.borrowObject(SlotData.class);
            slot.name = slotJson.getString("name");
            slot.parent = armature.getBone(slotJson.getString("parent", null));
            slot.displayIndex = slotJson.getInt("displayIndex", 0);
            slot.zOrder = zOrder++;
            slot.blendMode = "add".equals(slotJson.getString("blendMode", null))
                    ? AlroRel.BlendMode.ADD : AlroRel.BlendMode.NORMAL;
            parseColor(slotJson.get("color"), slot.color);
            armature.addSlot(slot);
        }

        for (JsonValue skinJson : children(json, "skin")) {
            SkinData skin = BaseObject.borrowObject(SkinData.class);
            skin.name = skinJson.getString("name", "");
            if (skin.name.isEmpty()) {
                skin.name = "default";
            }
            for (JsonValue skinSlotJson : children(skinJson, "slot")) {
                SkinSlotData skinSlot = BaseObject.borrowObject(SkinSlotData.class);
                skinSlot.slot = armature.getSlot(skinSlotJson.getString("name"));
                for (JsonValue displayJson : children(skinSlotJson, "display")) {
                    skinSlot.displays.add(parseDisplay(displayJson, scale));
                }
                skin.addSlot(skinSlot);
            }
            armature.addSkin(skin);
        }

        for (JsonValue animationJson : children(json, "animation")) {
            armature.addAnimation(parseAnimation(animationJson, armature, scale));
        }
        return armature;
    }

    private DisplayData parseDisplay(JsonValue json, float scale) {
        DisplayData display = BaseObject.borrowObject(DisplayData.class);
        display.name = json.getString("name", "");
        String type = json.getString("type", "image");
        if ("armature".equals(type)) {
            display.type = AlroRel.DisplayType.ARMATURE;
        } else if ("mesh".equals(type)) {
            display.type = AlroRel.DisplayType.MESH;
        } else if ("boundingBox".equals(type)) {
            display.type = AlroRel.DisplayType.BOUNDING_BOX;
        } else {
            display.type = AlroRel.DisplayType.IMAGE;
        }
        parseTransform(json.get("transform"), display.transform, scale);
        JsonValue pivot = json.get("pivot");
        display.pivot.x = pivot != null ? pivot.getFloat("x", 0.5f) : 0.5f;
        display.pivot.y = pivot != null ? pivot.getFloat("y", 0.5f) : 0.5f;
        return display;
    }

    private AnimationData parseAnimation(JsonValue json, ArmatureData armature, float scale) {
        float frameRate = armature.frameRate;
        AnimationData animation = BaseObject.borrowObject(AnimationData.class);
        animation.name = json.getString("name", "default");
        animation.frameCount = json.getInt("duration", 1);
        animation.playTimes = json.getInt("playTimes", 1);
        animation.duration = animation.frameCount / frameRate;
        animation.fadeInTime = json.getFloat("fadeInTime", 0.0f);

        for (JsonValue timelineJson : children(json, "bone")) {
            BoneTimelineData timeline = BaseObject.borrowObject(BoneTimelineData.class);
            timeline.bone = armature.getBone(timelineJson.getString("name"));
            if (timeline.bone != null) {
                timeline.originTransform.copyFrom(timeline.bone.transform);
            }
            float position = 0.0f;
            for (JsonValue frameJson : children(timelineJson, "frame")) {
                BoneFrameData frame = BaseObject.borrowObject(BoneFrameData.class);
                position = parseFrame(frameJson, frame, position, frameRate);
                frame.tweenRotate = frameJson.getFloat("tweenRotate", 0.0f);
                frame.tweenScale = frameJson.getBoolean("tweenScale", true);
                parseTransform(frameJson.get("transform"), frame.transform, scale);
                timeline.frames.add(frame);
            }
            linkFrames(timeline.frames);
            animation.addBoneTimeline(timeline);
        }

        for (JsonValue timelineJson : children(json, "slot")) {
            SlotTimelineData timeline = BaseObject.borrowObject(SlotTimelineData.class);
            timeline.slot = armature.getSlot(timelineJson.getString("name"));
            float position = 0.0f;
            for (JsonValue frameJson : children(timelineJson, "frame")) {
                SlotFrameData frame = BaseObject.borrowObject(SlotFrameData.class);
                position = parseFrame(frameJson, frame, position, frameRate);
                frame.displayIndex = frameJson.getInt("displayIndex", 0);
                parseColor(frameJson.get("color"), frame.color);
                timeline.frames.add(frame);
            }
            linkFrames(timeline.frames);
            animation.addSlotTimeline(timeline);
        }
        return animation;
    }

    /** Reads duration and easing; returns the position, in frames, where the next frame starts. */
    private static float parseFrame(JsonValue json, TweenFrameData<?> frame, float position, float frameRate) {
        int duration = json.getInt("duration", 1);
        frame.position = position / frameRate;
        frame.duration = duration / frameRate;
        JsonValue tweenEasing = json.get("tweenEasing");
        if (tweenEasing != null && !tweenEasing.isNull()) {
            frame.tweenEasing = tweenEasing.asFloat();
        }
        JsonValue curve = json.get("curve");
        if (curve != null && curve.isArray() && curve.size > 0) {
            frame.curve = curve.asFloatArray();
        }
        return position + duration;
    }

    /** Links each frame to its neighbours; the last frame's next is the first. */
    private static <T extends FrameData<T>> void linkFrames(List<T> frames) {
        int count = frames.size();
        for (int i = 0; i < count; i++) {
            frames.get(i).prev = frames.get((i + count - 1) % count);
            frames.get(i).next = frames.get((i + 1) % count);
        }
    }

    private static void parseTransform(JsonValue json, Transform transform, float scale) {
        transform.identity();
        if (json == null) {
            return;
        }
        transform.x = json.getFloat("x", 0.0f) * scale;
        transform.y = json.getFloat("y", 0.0f) * scale;
        transform.skewX = json.getFloat("skX", 0.0f) * DEG_RAD;
        transform.skewY = json.getFloat("skY", 0.0f) * DEG_RAD;
        transform.scaleX = json.getFloat("scX", 1.0f);
        transform.scaleY = json.getFloat("scY", 1.0f);
    }

    private static void parseColor(JsonValue json, ColorTransform color) {
        color.identity();
        if (json == null) {
            return;
        }
        color.alphaMultiplier = json.getFloat("aM", 100.0f) * 0.01f;
        color.redMultiplier = json.getFloat("rM", 100.0f) * 0.01f;
        color.greenMultiplier = json.getFloat("gM", 100.0f) * 0.01f;
        color.blueMultiplier = json.getFloat("bM", 100.0f) * 0.01f;
    }

    private static AlroRel.ArmatureType parseArmatureType(String value) {
        if ("MovieClip".equals(value)) {
            return AlroRel.ArmatureType.MOVIE_CLIP;
        } else if ("Stage".equals(value)) {
            return AlroRel.ArmatureType.STAGE;
        }
        return AlroRel.ArmatureType.ARMATURE;
    }

    /** The entries of the array under name; none when it is absent. */
    private static JsonValue children(JsonValue json, String name) {
        JsonValue array = json.get(name);
        return array != null ? array : new JsonValue(JsonValue.ValueType.array);
    }
}
