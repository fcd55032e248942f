/*
 * Holds the data for one animation and its bone, slot, FFD and z-order timelines, keyed by name so
 * that lookups stay direct. The add methods reject null and duplicate entries through an assertion
 * and keep the first entry. cacheFrames sizes the per-frame cache lists once, with one -1 slot per
 * frame for each bone and slot timeline present at that moment, so timelines must be added first.
 * onClear returns every owned timeline to its pool and resets the object for reuse.
 */
package com.alrorel.model;

import com.alrorel.core.AlroRel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AnimationData extends TimelineData<AnimationFrameData> {
    public int frameCount;
    public int playTimes;
    public float duration;
    public float fadeInTime;
    public float cacheFrameRate;
    public String name;
    public Map<String, BoneTimelineData> boneTimelines;
    public Map<String, SlotTimelineData> slotTimelines;
    /**
     * Nested by skin name, then by the slot's own slot name, then by display name.
     */
    public Map<String, Map<String, Map<String, FFDTimelineData>>> ffdTimelines;
    /**
     * One flag per cached frame; cacheFrames sizes it.
     */
    public List<Boolean> cachedFrames;
    public Map<String, List<Integer>> boneCachedFrameIndices;
    public Map<String, List<Integer>> slotCachedFrameIndices;
    public ZOrderTimelineData zOrderTimeline;

    public AnimationData() {
        boneTimelines = new HashMap<>();
        slotTimelines = new HashMap<>();
        ffdTimelines = new HashMap<>();
        cachedFrames = new ArrayList<>();
        boneCachedFrameIndices = new HashMap<>();
        slotCachedFrameIndices = new HashMap<>();
    }

    /**
     * Keyed by the bone's name; a null timeline, a timeline with no bone, or a second timeline for
     * the same bone trips the assertion and leaves the map unchanged.
     */
    public void addBoneTimeline(BoneTimelineData timeline) {
        if (timeline == null || timeline.bone == null || boneTimelines.containsKey(timeline.bone.name)) {
            AlroRel.gdxAssert(false, "Argument error.");
            return;
        }

        boneTimelines.put(timeline.bone.name, timeline);
    }

    public void addSlotTimeline(SlotTimelineData timeline) {
        if (timeline == null || timeline.slot == null || slotTimelines.containsKey(timeline.slot.name)) {
            AlroRel.gdxAssert(false, "Argument error.");
            return;
        }

        slotTimelines.put(timeline.slot.name, timeline);
    }

    /**
     * Creates the skin map and slot map on demand, so the first FFD timeline for a skin and slot
     * builds both levels; a second timeline for the same display name trips the assertion and the
     * first one is kept.
     */
    public void addFFDTimeline(FFDTimelineData timeline) {
        if (timeline == null || timeline.skin == null || timeline.slot == null) {
            AlroRel.gdxAssert(false, "Argument error.");
            return;
        }

        Map<String, Map<String, FFDTimelineData>> skinFFDTimelines = null;
        if (ffdTimelines.containsKey(timeline.skin.name)) {
            skinFFDTimelines = ffdTimelines.get(timeline.skin.name);
        } else {
            ffdTimelines.put(timeline.skin.name, new HashMap<String, Map<String, FFDTimelineData>>());
            skinFFDTimelines = ffdTimelines.get(timeline.skin.name);
        }

        Map<String, FFDTimelineData> slotFFFDTimelines = null;
        if (skinFFDTimelines.containsKey(timeline.slot.slot.name)) {
            slotFFFDTimelines = skinFFDTimelines.get(timeline.slot.slot.name);
        } else {
            skinFFDTimelines.put(timeline.slot.slot.name, new HashMap<String, FFDTimelineData>());
            slotFFFDTimelines = skinFFDTimelines.get(timeline.slot.slot.name);
        }

        if (!slotFFFDTimelines.containsKey(timeline.display.name)) {
            slotFFFDTimelines.put(timeline.display.name, timeline);
        } else {
            AlroRel.gdxAssert(false, "Argument error.");
        }
    }

    /**
     * A positive cacheFrameRate means caching already ran, so later calls do nothing until onClear
     * sets the rate back to zero.
     */
    public void cacheFrames(float value) {
        if (cacheFrameRate > 0) {
            return;
        }

        // Example: value 24 and the inherited scale 1 give a rate of 24; with duration 1.5, the
        // count is ceil(36) + 1 = 37 frames. The rate never drops below 1.
        cacheFrameRate = (float)Math.max((float)Math.ceil(value * this.scale), 1.0f);
        int cacheFrameCount = (int)Math.ceil(cacheFrameRate * duration) + 1; // Cache one more frame.
        // The first call resizes the list to zero and the second sizes it to the frame count, with
        // false as the fill value in both.
        AlroRel.resizeList(cachedFrames, 0, Boolean.FALSE);

        AlroRel.resizeList(cachedFrames, cacheFrameCount, false);
        // Each bone timeline gets a fresh list of cacheFrameCount entries, all -1, which replaces
        // any list stored under that name.
        for (String k : boneTimelines.keySet()) {
            boneCachedFrameIndices.put(k, new ArrayList<Integer>(cacheFrameCount));
            List<Integer> boneCachedFrameIndice = boneCachedFrameIndices.get(k);
            for (int i = 0; i < cacheFrameCount; ++i) {
                boneCachedFrameIndice.add(-1);
            }
        }

        for (String k : slotTimelines.keySet()) {
            slotCachedFrameIndices.put(k, new ArrayList<Integer>(cacheFrameCount));
            List<Integer> slotCachedFrameIndice = slotCachedFrameIndices.get(k);
            for (int i = 0; i < cacheFrameCount; ++i) {
                slotCachedFrameIndice.add(-1);
            }
        }
    }

    public BoneTimelineData getBoneTimeline(String timelineName) {
        return boneTimelines.containsKey(timelineName) ? boneTimelines.get(timelineName) : null;
    }

    public SlotTimelineData getSlotTimeline(String timelineName) {
        return slotTimelines.containsKey(timelineName) ? slotTimelines.get(timelineName) : null;
    }

    /**
     * Returns the display-name map for one skin and slot, or null when either the skin or the slot
     * has no FFD timelines.
     */
    public Map<String, FFDTimelineData> getFFDTimeline(String skinName, String slotName) {
        Map<String, FFDTimelineData> slotFFDTimelines = null;
        Map<String, Map<String, FFDTimelineData>> skinFFDTimelines = null;

        if (ffdTimelines.containsKey(skinName)) {
            skinFFDTimelines = ffdTimelines.get(skinName);
            if (skinFFDTimelines.containsKey(slotName)) {
                if (skinFFDTimelines.containsKey(slotName)) {
                    slotFFDTimelines = skinFFDTimelines.get(slotName);
                } else {
                    slotFFDTimelines = null;
                }
            }
        }

        return slotFFDTimelines;
    }

    public List<Integer> getBoneCachedFrameIndices(String boneName) {
        return boneCachedFrameIndices.containsKey(boneName) ? boneCachedFrameIndices.get(boneName) : null;
    }

    public List<Integer> getSlotCachedFrameIndices(String slotName) {
        return slotCachedFrameIndices.containsKey(slotName) ? slotCachedFrameIndices.get(slotName) : null;
    }

    /**
     * Each timeline goes back to its pool before the maps are cleared, because the maps hold the
     * only references to them here.
     */
    @Override
    protected void onClear() {
        super.onClear();

        for (Map.Entry<String, BoneTimelineData> e : boneTimelines.entrySet()) {
            e.getValue().returnToPool();
        }

        for (Map.Entry<String, SlotTimelineData> e : slotTimelines.entrySet()) {
            e.getValue().returnToPool();
        }

        for (Map.Entry<String, Map<String, Map<String, FFDTimelineData>>> e : ffdTimelines.entrySet()) {
            for (Map.Entry<String, Map<String, FFDTimelineData>> e1 : e.getValue().entrySet()) {
                for (Map.Entry<String, FFDTimelineData> e2 : e1.getValue().entrySet()) {
                    e2.getValue().returnToPool();
                }
            }
        }

        this.frameCount = 0;
        this.playTimes = 0;
        this.duration = 0.0f;
        this.fadeInTime = 0.0f;
        this.cacheFrameRate = 0.0f;
        this.name = null;

        this.boneTimelines.clear();
        this.slotTimelines.clear();
        this.ffdTimelines.clear();
        this.cachedFrames.clear();

        this.boneCachedFrameIndices.clear();
        this.slotCachedFrameIndices.clear();

        this.zOrderTimeline = null;
    }
}
