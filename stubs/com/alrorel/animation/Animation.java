// Stand-in for the missing com.alrorel runtime core (DragonBones 5.0 style): plays one animation of an armature.
package com.alrorel.animation;

import com.alrorel.armature.Armature;
import com.alrorel.armature.Bone;
import com.alrorel.armature.Slot;
import com.alrorel.core.AlroRel;
import com.alrorel.core.BaseObject;
import com.alrorel.geom.ColorTransform;
import com.alrorel.geom.Transform;
import com.alrorel.model.AnimationData;
import com.alrorel.model.BoneFrameData;
import com.alrorel.model.BoneTimelineData;
import com.alrorel.model.SlotData;
import com.alrorel.model.SlotFrameData;
import com.alrorel.model.SlotTimelineData;
import com.alrorel.model.TweenFrameData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Plays one animation at a time, a number of times (0: for ever). Time moves by the passed time
 * times timeScale; with a negative timeScale a clip started by play runs from its end back to its
 * start. A clip that has run all its times is completed: it stops on its last pose.
 */
public class Animation extends BaseObject {
    private static final float PI2 = (float) (Math.PI * 2.0);

    public float timeScale = 1.0f;

    private Armature armature;
    private final Map<String, AnimationData> animations = new HashMap<>();
    private AnimationData animationData;
    private int playTimes;
    private float position;
    private boolean playing;
    private boolean completed;
    private final ColorTransform color = new ColorTransform();

    public void setArmature(Armature armature) {
        this.armature = armature;
    }

    public void setAnimations(Map<String, AnimationData> value) {
        animations.clear();
        animations.putAll(value);
    }

    /** Resumes the current clip, replays it when completed, or plays the default animation. */
    public void play() {
        if (animationData == null) {
            AnimationData defaultAnimation = armature.getArmatureData().getDefaultAnimation();
            if (defaultAnimation != null) {
                play(defaultAnimation.name, -1);
            }
        } else if (completed) {
            play(animationData.name, playTimes);
        } else {
            playing = true;
        }
    }

    /** playTimes: how many times to run the clip; 0 for ever, below 0 the count in the data. */
    public void play(String animationName, int playTimes) {
        AnimationData data = animations.get(animationName);
        AlroRel.gdxAssert(data != null, "Non-existent animation: " + animationName);
        if (data == null) {
            return;
        }

        animationData = data;
        this.playTimes = playTimes < 0 ? data.playTimes : playTimes;
        playing = true;
        completed = false;
        if (timeScale < 0.0f) {
            position = this.playTimes > 0 ? data.duration * this.playTimes : data.duration;
        } else {
            position = 0.0f;
        }
    }

    public boolean isPlaying() {
        return playing && !completed;
    }

    public boolean isCompleted() {
        return completed;
    }

    /** Called by Armature.advanceTime before the bones are posed. */
    public void advanceTime(float passedTime) {
        if (animationData == null) {
            return;
        }

        float duration = animationData.duration;
        if (playing && !completed) {
            position += passedTime * timeScale;
            if (playTimes > 0 && position >= duration * playTimes) {
                position = duration * playTimes;
                completed = true;
            } else if (playTimes > 0 && timeScale < 0.0f && position <= 0.0f) {
                position = 0.0f;
                completed = true;
            }
            if (completed) {
                playing = false;
            }
        }

        float time;
        if (duration <= 0.0f) {
            time = 0.0f;
        } else if (completed) {
            time = position > 0.0f ? duration : 0.0f;
        } else {
            time = position - (float) Math.floor(position / duration) * duration;
        }
        apply(time);
    }

    private void apply(float time) {
        for (Bone bone : armature.getBones()) {
            BoneTimelineData timeline = animationData.getBoneTimeline(bone.name);
            if (timeline == null || timeline.frames.isEmpty()) {
                bone.animationPose.identity();
            } else {
                applyBoneTimeline(timeline.frames, time, bone.animationPose);
            }
        }

        for (Slot slot : armature.getSlots()) {
            SlotTimelineData timeline = animationData.getSlotTimeline(slot.name);
            if (timeline == null || timeline.frames.isEmpty()) {
                SlotData slotData = slot.getSlotData();
                slot.setDisplayIndex(slotData.displayIndex);
                slot.setColor(slotData.color);
            } else {
                applySlotTimeline(timeline.frames, time, slot);
            }
        }
    }

    private void applyBoneTimeline(List<BoneFrameData> frames, float time, Transform out) {
        BoneFrameData frame = findFrame(frames, time);
        float progress = tweenProgress(frame, time);
        if (progress < 0.0f) {
            out.copyFrom(frame.transform);
            return;
        }

        Transform from = frame.transform;
        Transform to = frame.next.transform;
        out.x = from.x + (to.x - from.x) * progress;
        out.y = from.y + (to.y - from.y) * progress;
        out.skewX = from.skewX + (shortAngle(to.skewX - from.skewX) + frame.tweenRotate * PI2) * progress;
        out.skewY = from.skewY + (shortAngle(to.skewY - from.skewY) + frame.tweenRotate * PI2) * progress;
        if (frame.tweenScale) {
            out.scaleX = from.scaleX + (to.scaleX - from.scaleX) * progress;
            out.scaleY = from.scaleY + (to.scaleY - from.scaleY) * progress;
        } else {
            out.scaleX = from.scaleX;
            out.scaleY = from.scaleY;
        }
    }

    private void applySlotTimeline(List<SlotFrameData> frames, float time, Slot slot) {
        SlotFrameData frame = findFrame(frames, time);
        slot.setDisplayIndex(frame.displayIndex);
        float progress = tweenProgress(frame, time);
        if (progress < 0.0f) {
            slot.setColor(frame.color);
            return;
        }

        ColorTransform from = frame.color;
        ColorTransform to = frame.next.color;
        color.alphaMultiplier = from.alphaMultiplier + (to.alphaMultiplier - from.alphaMultiplier) * progress;
        color.redMultiplier = from.redMultiplier + (to.redMultiplier - from.redMultiplier) * progress;
        color.greenMultiplier = from.greenMultiplier + (to.greenMultiplier - from.greenMultiplier) * progress;
        color.blueMultiplier = from.blueMultiplier + (to.blueMultiplier - from.blueMultiplier) * progress;
        slot.setColor(color);
    }

    /** The last frame that starts at or before time. */
    private static <T extends TweenFrameData<T>> T findFrame(List<T> frames, float time) {
        T found = frames.get(0);
        for (T frame : frames) {
            if (frame.position > time) {
                break;
            }
            found = frame;
        }
        return found;
    }

    /** 0..1 on the way to the next frame, eased; -1 when the frame holds its value. */
    private static <T extends TweenFrameData<T>> float tweenProgress(T frame, float time) {
        if (!frame.hasTween() || frame.duration <= 0.0f || frame.next == null || frame.next == frame) {
            return -1.0f;
        }
        float progress = Math.min(Math.max((time - frame.position) / frame.duration, 0.0f), 1.0f);
        if (frame.curve != null && frame.curve.length >= 4) {
            return bezier(frame.curve, progress);
        }
        return progress;
    }

    /**
     * Eases by the cubic bezier from (0,0) to (1,1) whose inner control points are the first and
     * the last pair of the curve values: finds where the curve's x is progress, returns its y there.
     */
    private static float bezier(float[] curve, float progress) {
        float x1 = curve[0];
        float y1 = curve[1];
        float x2 = curve[curve.length - 2];
        float y2 = curve[curve.length - 1];
        float low = 0.0f;
        float high = 1.0f;
        float s = progress;
        for (int i = 0; i < 24; i++) {
            s = (low + high) * 0.5f;
            if (cubic(x1, x2, s) < progress) {
                low = s;
            } else {
                high = s;
            }
        }
        return cubic(y1, y2, s);
    }

    private static float cubic(float p1, float p2, float s) {
        float r = 1.0f - s;
        return 3.0f * r * r * s * p1 + 3.0f * r * s * s * p2 + s * s * s;
    }

    private static float shortAngle(float angle) {
        while (angle > Math.PI) {
            angle -= PI2;
        }
        while (angle < -Math.PI) {
            angle += PI2;
        }
        return angle;
    }

    @Override
    protected void onClear() {
        timeScale = 1.0f;
        armature = null;
        animations.clear();
        animationData = null;
        playTimes = 0;
        position = 0.0f;
        playing = false;
        completed = false;
        color.identity();
    }
}
