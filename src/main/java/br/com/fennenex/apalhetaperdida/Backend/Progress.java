/*
 * Stores one player's progress over the worlds and levels, in normal and hard mode: unlocked
 * worlds and levels, pick counts and times per level, and awards per world. Gson reads and writes
 * the fields by their @SerializedName keys, and there is also a constructor that copies from
 * SaveData. Lists can come in shorter than NUMBER_OF_WORLDS by NUMBER_OF_LEVELS, so most getters
 * and setters pad them in place to full size with default values. As a result, these getters
 * change the stored state as well as returning it. compareTo ranks two Progress objects by how far
 * the player got, and isEqual checks whether the unlocked levels and their picks match.
 */
package br.com.fennenex.apalhetaperdida.Backend;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.IntArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import com.google.gson.annotations.SerializedName;

public class Progress implements Comparable {

    /**
     * These sizes are what the constructor builds and what the getters, setters and update methods
     * pad every per-world and per-level list up to.
     */
    public static final int NUMBER_OF_WORLDS = 6;
    public static final int NUMBER_OF_LEVELS = 12;

    public static final int PICKS_FOR_SECOND_AWARD = 20;
    public static final int PICKS_FOR_FIRST_AWARD = 10;
    public static final int PICKS_FOR_THIRD_AWARD = 30;
    public static final int GOLD_PICKS_FOR_FIRST_AWARD = 3;
    public static final int GOLD_PICKS_FOR_SECOND_AWARD = 6;
    public static final int GOLD_PICKS_FOR_THIRD_AWARD = 9;

    /**
     * A played level holds 0 to 3 picks. LEVEL_NOT_PLAYED (-1) fills the slots of levels that have
     * not been played.
     */
    public static final int MAX_NUMBER_OF_PICKS = 3;
    public static final int MIN_NUMBER_OF_PICKS = 0;
    public static final int LEVEL_NOT_PLAYED = -1;

    public static final int RECEIVED_NO_AWARD = 0;
    public static final int RECEIVED_FIRST_AWARD = 1;
    public static final int RECEIVED_SECOND_AWARD = 2;
    public static final int RECEIVED_MAX_AWARD = 3;

    /**
     * This is the index of the highest unlocked world. setUnlockedWorld only ever raises it, but
     * setProgress can set it to any value.
     */
    @SerializedName("unlockedWorld")
    private int unlockedWorld;

    @SerializedName("unlockedWorldAnimationPlayed")
    private int unlockedWorldAnimationPlayed;

    /**
     * Holds one entry per world: the highest unlocked level index in that world. compareTo and
     * isEqual loop from 0 up to this value inclusive.
     */
    @SerializedName("unlockedLevel")
    private IntArray unlockedLevel;

    @SerializedName("unlockedHardWorld")
    private int unlockedHardWorld;

    @SerializedName("unlockedHardLevel")
    private IntArray unlockedHardLevel;

    /**
     * Each world's IntArray holds NUMBER_OF_LEVELS pick counts, with -1 for levels not played.
     */
    @SerializedName("levelPicks")
    private ArrayList<IntArray> levelPicks; // one for each world

    @SerializedName("hardLevelPicks")
    private ArrayList<IntArray> hardLevelPicks; // one for each world

    /**
     * Each slot starts at Integer.MAX_VALUE, which is the same filler used when the time lists are
     * padded.
     */
    @SerializedName("levelTime")
    private ArrayList<IntArray> levelTime; // one for each world

    @SerializedName("hardLevelTime")
    private ArrayList<IntArray> hardLevelTime; // one for each world

    @SerializedName("worldAwards")
    private IntArray worldAwards;
    @Deprecated
    @SerializedName("numWorlds")
    private int numWorlds;

    @SerializedName("hardWorldAwards")
    private IntArray hardWorldAwards;

    /**
     * Starts at -1, and only its getter and setter use it.
     */
    @SerializedName("pendingAwardDeliverWorld")
    private int pendingAwardDeliverWorld = -1;

    /**
     * Builds a new game state: world 0 unlocked, level 0 unlocked in every world, every pick set
     * to -1, every time set to Integer.MAX_VALUE and every award set to 0.
     */
    public Progress() {
        super();
        unlockedWorld = 0;
        unlockedWorldAnimationPlayed = 0;
        unlockedLevel = new IntArray();
        unlockedHardWorld = 0;
        unlockedHardLevel = new IntArray();
        for (int i = 0; i < NUMBER_OF_WORLDS; i++) {
            unlockedLevel.add(0);
            unlockedHardLevel.add(0);
        }
        levelPicks = new ArrayList<IntArray>();
        hardLevelPicks = new ArrayList<IntArray>();
        for (int i = 0; i < NUMBER_OF_WORLDS; i++) {
            levelPicks.add(new IntArray());
            hardLevelPicks.add(new IntArray());
            for (int j = 0; j < NUMBER_OF_LEVELS; j++) {
                levelPicks.get(i).add(LEVEL_NOT_PLAYED);
                hardLevelPicks.get(i).add(LEVEL_NOT_PLAYED);
            }
        }

        levelTime = new ArrayList<IntArray>();
        for(int i = 0; i < NUMBER_OF_WORLDS; i++){
            levelTime.add(new IntArray());
            for(int j = 0; j < NUMBER_OF_LEVELS; j++){
                levelTime.get(i).add(Integer.MAX_VALUE);
            }
        }

        hardLevelTime = new ArrayList<IntArray>();
        for(int i = 0; i < NUMBER_OF_WORLDS; i++){
            hardLevelTime.add(new IntArray());
            for(int j = 0; j < NUMBER_OF_LEVELS; j++){
                hardLevelTime.get(i).add(Integer.MAX_VALUE);
            }
        }

        worldAwards = new IntArray();
        for(int i = 0; i < NUMBER_OF_WORLDS; i++) worldAwards.add(0);
        hardWorldAwards = new IntArray();
        for (int i = 0; i < NUMBER_OF_WORLDS; i++) hardWorldAwards.add(0);
    }

    /**
     * Copies each value from SaveData. The four nested lists are built from the items arrays that
     * SaveData returns.
     */
    public Progress(SaveData saveData){
        super();
        this.unlockedWorld = saveData.getUnlockedWorld();
        this.unlockedHardWorld = saveData.getUnlockedHardWorld();
        this.unlockedWorldAnimationPlayed = saveData.getUnlockedWorldAnimationPlayed();
        this.unlockedLevel = saveData.getUnlockedLevel();
        this.unlockedHardLevel = saveData.getUnlockedHardLevel();
        // The whole items array is wrapped, so any null slots it holds also end up in the list.
        // The list getters remove nulls before they pad or return the list.
        this.levelPicks = new ArrayList(Arrays.asList(saveData.getLevelPicks().items));
        this.hardLevelPicks = new ArrayList(Arrays.asList(saveData.getHardLevelPicks().items));
        this.levelTime = new ArrayList(Arrays.asList(saveData.getLevelTime().items));
        this.hardLevelTime = new ArrayList(Arrays.asList(saveData.getHardLevelTime().items));
        this.worldAwards = saveData.getWorldAwards();
        this.hardWorldAwards = saveData.getHardWorldAwards();
        this.pendingAwardDeliverWorld = saveData.getPendingAwardDeliverWorld();
    }

    /**
     * Orders by unlockedWorld first. On a tie it compares the sum of unlockedLevel over worlds
     * 0..unlockedWorld. If that also ties, it compares the sum of picks. The cast throws
     * ClassCastException for anything that is not a Progress.
     */
    @Override
    public int compareTo(Object other) {
        Progress otherProgress = (Progress) other;
        if (unlockedWorld == otherProgress.getUnlockedWorld()) {
            int myAllLevelUnlocked = 0;
            int otherAllLevelUnlocked = 0;
            for(int i = 0; i <= unlockedWorld; i++){
                myAllLevelUnlocked += unlockedLevel.get(i);
                otherAllLevelUnlocked += otherProgress.unlockedLevel.get(i);
            }
            if(myAllLevelUnlocked == otherAllLevelUnlocked){
                int myTotalPicks = 0;
                int otherTotalPicks = 0;
                // Both sums use this object's unlockedLevel as the bound, and -1 entries are added
                // as they are. For example, if world 0 has unlockedLevel 2 and picks [3, 2, -1],
                // it adds 3 + 2 - 1 = 4.
                for (int i = 0; i <= unlockedWorld; i++) {
                     for(int j = 0; j <= unlockedLevel.get(i); j++){
                         myTotalPicks += levelPicks.get(i).get(j);
                         otherTotalPicks += otherProgress.getLevelPicks().get(i).get(j);
                     }
                }
                return myTotalPicks - otherTotalPicks;
            } else{
                return myAllLevelUnlocked - otherAllLevelUnlocked;
            }
        } else {
            return unlockedWorld - otherProgress.getUnlockedWorld();
        }
    }

    /**
     * First removes null worlds, then pads to NUMBER_OF_WORLDS worlds of NUMBER_OF_LEVELS entries.
     * It returns the live list, so a caller's edits change this Progress.
     */
    public ArrayList<IntArray> getHardLevelPicks() {
        if (hardLevelPicks.contains(null)) hardLevelPicks.removeAll(Collections.singleton(null));
        updateHardLevelPicks();
        return hardLevelPicks;
    }

    /**
     * Removes null worlds, then adds any missing worlds filled with Integer.MAX_VALUE. It does not
     * lengthen worlds that are already present but too short.
     */
    public ArrayList<IntArray> getHardLevelTime() {
        if(hardLevelTime.contains(null)) hardLevelTime.removeAll(Collections.singleton(null));
        if(hardLevelTime.size() < NUMBER_OF_WORLDS){
            for(int i = hardLevelTime.size(); i < NUMBER_OF_WORLDS; i++){
                hardLevelTime.add(new IntArray());
                for(int j = 0; j < NUMBER_OF_LEVELS; j++){
                    hardLevelTime.get(i).add(Integer.MAX_VALUE);
                }
            }
        }
        return hardLevelTime;
    }

    /**
     * Pads with 0 up to NUMBER_OF_WORLDS entries and returns the stored IntArray itself.
     */
    public IntArray getHardWorldAwards() {
        int size = hardWorldAwards.size;
        if (size < NUMBER_OF_WORLDS) {
            for (int i = size; i < NUMBER_OF_WORLDS; i++) {
                hardWorldAwards.add(0);
            }
        }
        return hardWorldAwards;
    }

    public ArrayList<IntArray> getLevelPicks() {
        if(levelPicks.contains(null)) levelPicks.removeAll(Collections.singleton(null));
        updateLevelPicks();
        return levelPicks;
    }

    public ArrayList<IntArray> getLevelTime() {
        if(levelTime.contains(null)) levelTime.removeAll(Collections.singleton(null));
        if(levelTime.size() < NUMBER_OF_WORLDS){
            for(int i = levelTime.size(); i < NUMBER_OF_WORLDS; i++){
                levelTime.add(new IntArray());
                for(int j = 0; j < NUMBER_OF_LEVELS; j++){
                    levelTime.get(i).add(Integer.MAX_VALUE);
                }
            }
        }
        return levelTime;
    }

    public int getPendingAwardDeliverWorld() {
        return pendingAwardDeliverWorld;
    }

    /**
     * Adds up every stored pick count and treats LEVEL_NOT_PLAYED (-1) as 0. A fresh Progress
     * returns 0. It reads through getLevelPicks, so null world entries are removed first.
     */
    public int getTotalPicks(){
        int picks = 0;
        // Only normal-mode picks are summed. hardLevelPicks is not included.
        for(IntArray ar : getLevelPicks()){
            for(int i = 0; i < ar.size; i++){
                int level = ar.get(i);
                if(level < 0) level = 0;
                picks += level;
            }
        }
        return picks;
    }

    /**
     * Pads with 0 so that every world index up to NUMBER_OF_WORLDS - 1 can be read.
     */
    public IntArray getUnlockedHardLevel() {
        int size = unlockedHardLevel.size;
        if (size < NUMBER_OF_WORLDS) {
            for (int i = size; i < NUMBER_OF_WORLDS; i++) {
                unlockedHardLevel.add(0);
            }
        }
        return unlockedHardLevel;
    }

    public int getUnlockedHardWorld() {
        return unlockedHardWorld;
    }

    /**
     * Pads with 0 in place. For example, a loaded array [5, 3] becomes [5, 3, 0, 0, 0, 0].
     */
    public IntArray getUnlockedLevel() {
        int size = unlockedLevel.size;
        if (size < NUMBER_OF_WORLDS) {
            for (int i = size; i < NUMBER_OF_WORLDS; i++) {
                unlockedLevel.add(0);
            }
        }
        return unlockedLevel;
    }

    public int getUnlockedWorld() {
        return unlockedWorld;
    }

    public int getUnlockedWorldAnimationPlayed() {
        return unlockedWorldAnimationPlayed;
    }

    public IntArray getWorldAwards() {
        int size = worldAwards.size;
        if (size < NUMBER_OF_WORLDS) {
            for (int i = size; i < NUMBER_OF_WORLDS; i++) {
                worldAwards.add(0);
            }
        }
        return worldAwards;
    }

    /**
     * Progress with different unlockedWorld values are not equal. For a matching world, only
     * worlds 0..unlockedWorld and levels 0..unlockedLevel
     * inclusive are checked; times, awards and hard-mode data are ignored.
     */
    public boolean isEqual(Progress otherProgress) {
        if (unlockedWorld == otherProgress.getUnlockedWorld()) {
            // Reading the other side through its getters pads its arrays before they are indexed.
            IntArray otherUnlockedLevel = otherProgress.getUnlockedLevel();
            for(int i = 0; i <= unlockedWorld; i++){
                if(unlockedLevel.get(i) != otherUnlockedLevel.get(i)) return false;
            }

            ArrayList<IntArray> otherLevelPicks = otherProgress.getLevelPicks();
            for (int i = 0; i <= unlockedWorld; i++) {
                for(int j = 0; j <= unlockedLevel.get(i); j++) {
                     if(levelPicks.get(i).get(j) != otherLevelPicks.get(i).get(j)) return false;
                }
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * Stores the caller's list itself, then pads it in place, so the caller's list grows too.
     * Nulls are not removed here. That only happens in getHardLevelPicks.
     */
    public void setHardLevelPicks(ArrayList<IntArray> hardLevelPicks) {
        this.hardLevelPicks = hardLevelPicks;
        updateHardLevelPicks();
    }

    /**
     * Pads the given list before storing it as hardLevelTime. Missing worlds get Integer.MAX_VALUE
     * entries.
     */
    public void setHardLevelTime(ArrayList<IntArray> levelTime) {
        if(levelTime.size() < NUMBER_OF_WORLDS){
            for(int i = levelTime.size(); i < NUMBER_OF_WORLDS; i++){
                levelTime.add(new IntArray());
                for(int j = 0; j < NUMBER_OF_LEVELS; j++){
                    levelTime.get(i).add(Integer.MAX_VALUE);
                }
            }
        }
        this.hardLevelTime = levelTime;
    }

    /**
     * Pads the caller's IntArray with 0 before keeping it.
     */
    public void setHardWorldAwards(IntArray hardWorldAwards) {
        int size = hardWorldAwards.size;
        if (size < NUMBER_OF_WORLDS) {
            for (int i = size; i < NUMBER_OF_WORLDS; i++) {
                hardWorldAwards.add(0);
            }
        }
        this.hardWorldAwards = hardWorldAwards;
    }

    public void setLevelPicks(ArrayList<IntArray> levelPicks) {
        this.levelPicks = levelPicks;
        updateLevelPicks();
    }


    public void setLevelTime(ArrayList<IntArray> levelTime) {
        if(levelTime.size() < NUMBER_OF_WORLDS){
            for(int i = levelTime.size(); i < NUMBER_OF_WORLDS; i++){
                levelTime.add(new IntArray());
                for(int j = 0; j < NUMBER_OF_LEVELS; j++){
                    levelTime.get(i).add(Integer.MAX_VALUE);
                }
            }
        }
        this.levelTime = levelTime;
    }

    public void setPendingAwardDeliverWorld(int pendingAwardDeliverWorld) {
        this.pendingAwardDeliverWorld = pendingAwardDeliverWorld;
    }

    /**
     * Assigns every value directly, with no padding and without the only-increase rule of
     * setUnlockedWorld, so unlockedWorld can go down. hardLevelPicks, unlockedWorldAnimationPlayed
     * and pendingAwardDeliverWorld keep their previous values.
     */
    public void setProgress(int unlockedWorld, int unlockedHardWorld, IntArray unlockedLevel, IntArray unlockedHardLevel, ArrayList<IntArray> levelPicks, ArrayList<IntArray> levelTime, ArrayList<IntArray> hardLevelTime, IntArray worldAwards, IntArray hardWorldAwards) {
        this.unlockedWorld = unlockedWorld;
        this.unlockedLevel = unlockedLevel;

        this.levelPicks = levelPicks;

        this.levelTime = levelTime;
        this.worldAwards = worldAwards;
        this.hardWorldAwards = hardWorldAwards;
        this.hardLevelTime = hardLevelTime;
        this.unlockedHardWorld = unlockedHardWorld;
        this.unlockedHardLevel = unlockedHardLevel;
    }

    /**
     * A null argument is stored as null and padding is skipped. In that case a later
     * getUnlockedHardLevel fails when it reads size.
     */
    public void setUnlockedHardLevel(IntArray unlockedHardLevel) {
        this.unlockedHardLevel = unlockedHardLevel;
        if(unlockedHardLevel != null) {
            int size = unlockedHardLevel.size;
            if (size < NUMBER_OF_WORLDS) {
                for (int i = size; i < NUMBER_OF_WORLDS; i++) {
                    this.unlockedHardLevel.add(0);
                }
            }
        }
    }

    /**
     * The value can only go up. If the current value is 2, passing 1 leaves it at 2 and passing 3
     * sets it to 3. A negative value is logged through Gdx.app.error and ignored.
     */
    public void setUnlockedHardWorld(int unlockedHardWorld) {
        if (unlockedHardWorld >= 0) {
            if (unlockedHardWorld > this.unlockedHardWorld)
                this.unlockedHardWorld = unlockedHardWorld;
        } else {
            Gdx.app.error("Progress", "World can't be less than zero.");
        }
    }

    /**
     * There is no null check here, so a null argument is assigned first and then fails when size
     * is read.
     */
    public void setUnlockedLevel(IntArray unlockedLevel) {
        this.unlockedLevel = unlockedLevel;
        int size = unlockedLevel.size;
        if (size < NUMBER_OF_WORLDS) {
            for (int i = size; i < NUMBER_OF_WORLDS; i++) this.unlockedLevel.add(0);
        }
    }

    /**
     * Same rule as setUnlockedHardWorld: the value is only raised, equal or lower values are
     * ignored silently, and negative values are logged.
     */
    public void setUnlockedWorld(int unlockedWorld) {
        if (unlockedWorld >= 0) {
            if (unlockedWorld > this.unlockedWorld) this.unlockedWorld = unlockedWorld;
        } else {
            Gdx.app.error("Progress", "World can't be less than zero.");
        }
    }

    public void setUnlockedWorldAnimationPlayed(int unlockedWorldAnimationPlayed) {
        this.unlockedWorldAnimationPlayed = unlockedWorldAnimationPlayed;
    }

    /**
     * Pads the caller's IntArray with 0 before keeping it.
     */
    public void setWorldAwards(IntArray worldAwards) {
        int size = worldAwards.size;
        if (size < NUMBER_OF_WORLDS) {
            for (int i = size; i < NUMBER_OF_WORLDS; i++) {
                worldAwards.add(0);
            }
        }
        this.worldAwards = worldAwards;
    }

    /**
     * Appends empty worlds up to NUMBER_OF_WORLDS and tops each world up to NUMBER_OF_LEVELS with
     * -1. Longer lists are never trimmed. For example, 4 worlds of 10 entries become 6 worlds: the
     * old worlds gain two -1 entries each, and the new worlds get twelve -1 entries. A null world
     * entry would throw here, which is why the getter removes nulls first.
     */
    public void updateHardLevelPicks(){
        for(int i = 0; i < NUMBER_OF_WORLDS; i++){
            if(i >= hardLevelPicks.size()) hardLevelPicks.add(new IntArray());
            if(hardLevelPicks.get(i).size < NUMBER_OF_LEVELS){
                for(int j = hardLevelPicks.get(i).size; j < NUMBER_OF_LEVELS; j++){
                    hardLevelPicks.get(i).add(LEVEL_NOT_PLAYED);
                }
            }
        }
    }

    /**
     * Pads levelPicks the same way as updateHardLevelPicks. It is run by getLevelPicks and
     * setLevelPicks, and through them by getTotalPicks and isEqual.
     */
    public void updateLevelPicks(){
        for(int i = 0; i < NUMBER_OF_WORLDS; i++){
            if(i >= levelPicks.size()) levelPicks.add(new IntArray());
            if(levelPicks.get(i).size < NUMBER_OF_LEVELS){
                for(int j = levelPicks.get(i).size; j < NUMBER_OF_LEVELS; j++){
                    levelPicks.get(i).add(LEVEL_NOT_PLAYED);
                }
            }
        }
    }
}
