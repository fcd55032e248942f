package br.com.fennenex.apalhetaperdida.Backend;

import br.com.fennenex.apalhetaperdida.MainGame;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.google.gson.annotations.SerializedName;

/**
 * Serializable class that will be transformed into JSON data, in order to acts
 * as a snapshot to all player's progress.
 */
public class SaveData implements Comparable{
    @SerializedName("pendingAwardDeliverWorld")
    private int pendingAwardDeliverWorld = -1;
    @SerializedName("unlockedWorld")
    private int unlockedWorld; //All levels on this world are unlocked
    @SerializedName("unlockedWorldAnimationPlayed")
    private int unlockedWorldAnimationPlayed;
    @SerializedName("unlockedLevel")
    private IntArray unlockedLevel; //Corresponds to one world, all index bellow it are unlocked as well
    @SerializedName("unlockedHardWorld")
    private int unlockedHardWorld; //All hard levels on this world are unlocked
    @SerializedName("unlockedHardLevel")
    private IntArray unlockedHardLevel; //Corresponds to one world, all index bellow it are unlocked as well
    @SerializedName("levelPicks")
    private Array<IntArray> levelPicks; //Array has world index, than IntArray has level index
    @SerializedName("hardLevelPicks")
    private Array<IntArray> hardLevelPicks; //Array has hard world index, than IntArray has hard level index
    @SerializedName("levelTime")
    private Array<IntArray> levelTime; //Array has world index, than IntArray has level index
    @SerializedName("hardLevelTime")
    private Array<IntArray> hardLevelTime; //Array has hard world index, than IntArray has hard level index
    @SerializedName("worldAwards")
    private IntArray worldAwards;   //The array has the world number index
    @SerializedName("hardWorldAwards")
    private IntArray hardWorldAwards;   //The array has the hard world number index

    public SaveData()
    {
        // The returned size is discarded; the world count used below is fixed at 3.
        MainGame.getInstance().getWorldData().getWorlds().size();
        int nOfWorlds = 3;
        unlockedWorld = 0;
        unlockedWorldAnimationPlayed = 0;
        unlockedLevel = new IntArray();
        unlockedHardWorld = 0;
        unlockedHardLevel = new IntArray();
        // Every per-world array is filled to 3 worlds so index-by-world reads never go out of
        // range on a new save.
        for(int i = 0; i < nOfWorlds; ++i) //First level of each world, first hard level of each hard world unlocked
        {
            unlockedLevel.add(0);
            unlockedHardLevel.add(0);
        }

        levelPicks = new Array<IntArray>(); //At start, all levels are with initial pick (-1)
        hardLevelPicks = new Array<IntArray>(); //At start, all levels are with initial pick (-1)
        for(int i = 0; i < nOfWorlds; ++i)
        {
            levelPicks.add(new IntArray());
            hardLevelPicks.add(new IntArray());
            for(int j = 0; j < 12; ++j)
            {
                levelPicks.get(i).add(-1);
                hardLevelPicks.get(i).add(-1);
            }
        }
        levelTime = new Array<IntArray>(); //At start, all levels are with initial time
        for(int i = 0; i < nOfWorlds; ++i)
        {
            levelTime.add(new IntArray());
            for(int j = 0; j < 12; ++j)
                levelTime.get(i).add(Integer.MAX_VALUE);
        }
        hardLevelTime = new Array<IntArray>(); //At start, all hard levels are with initial time
        for(int i = 0; i < nOfWorlds; ++i)
        {
            hardLevelTime.add(new IntArray());
            for(int j = 0; j < 12; ++j)
                hardLevelTime.get(i).add(Integer.MAX_VALUE);
        }

        worldAwards = new IntArray();
        for(int i = 0; i < nOfWorlds; ++i)
            worldAwards.add(0);
        hardWorldAwards = new IntArray();
        for(int i = 0; i < nOfWorlds; ++i)
            hardWorldAwards.add(0);
    }

    //Getters
    public int getUnlockedWorldAnimationPlayed() {
        return unlockedWorldAnimationPlayed;
    }

    /**
     * Older saves with fewer than 3 worlds are padded with 0 on read.
     */
    public IntArray getWorldAwards() {
        //Verifies if world awards array can be increased
        if(worldAwards.size < 3)
            for(int i = worldAwards.size; i < 3; ++i)
                worldAwards.add(0);
        return worldAwards;
    }

    @Override
    public int compareTo(Object otherSaveData_)
    {
        SaveData otherSaveData = (SaveData) otherSaveData_;
        if(unlockedWorld == otherSaveData.getUnlockedWorld())
        {
            int thisTotalLevel = 0;
            int otherTotalLevel = 0;
            // Only worlds up to unlockedWorld are summed; both saves must have that many entries.
            for(int i = 0; i <= unlockedWorld; ++i)
            {
                thisTotalLevel+=unlockedLevel.get(i);
                otherTotalLevel+=otherSaveData.unlockedLevel.get(i);
            }
            if(thisTotalLevel == otherTotalLevel)
            {
                int thisTotalPicks = 0;
                int otherTotalPicks = 0;
                for(int i = 0; i <= unlockedWorld; ++i)
                    for(int j = 0; j <= unlockedLevel.get(i); ++j)
                    {
                        // Unplayed levels hold -1, so they lower the pick total.
                        thisTotalPicks+=levelPicks.get(i).get(j);
                        otherTotalPicks+=otherSaveData.getLevelPicks().get(i).get(j);
                    }
                // Difference of totals; a negative value means this save has less progress.
                return thisTotalPicks - otherTotalPicks;
            }
            else
                return thisTotalLevel - otherTotalLevel;
        }
        else
            return unlockedWorld - otherSaveData.getUnlockedWorld();
    }

    public Array<IntArray> getHardLevelPicks() {
        return hardLevelPicks;
    }

    public Array<IntArray> getHardLevelTime() {
        //Verifies if hard level time array can be increased
        if(hardLevelTime.size < 3)
            for(int i = hardLevelTime.size; i < 3; ++i)
            {
                hardLevelTime.add(new IntArray());
                for(int j = 0; j < 12; ++j)
                    hardLevelTime.get(i).add(Integer.MAX_VALUE);
            }
        return hardLevelTime;
    }

    public IntArray getHardWorldAwards() {
        //Verifies if hard world awards array can be increased
        if(hardWorldAwards.size < 3)
            for(int i = hardWorldAwards.size; i < 3; ++i)
                hardWorldAwards.add(0);
        return hardWorldAwards;
    }

    public Array<IntArray> getLevelPicks() {
        return levelPicks;
    }

    /**
     * Saves loaded with fewer than 3 worlds get the missing worlds filled with unrecorded times.
     */
    public Array<IntArray> getLevelTime() {
        //Verifies if level time array can be increased
        if(levelTime.size < 3)
            for(int i = levelTime.size; i < 3; ++i)
            {
                levelTime.add(new IntArray());
                for(int j = 0; j < 12; ++j)
                    levelTime.get(i).add(Integer.MAX_VALUE);
            }
        return levelTime;
    }

    public int getPendingAwardDeliverWorld() {
        return pendingAwardDeliverWorld;
    }

    public IntArray getUnlockedHardLevel() {
        return unlockedHardLevel;
    }

    public int getUnlockedHardWorld() {
        return unlockedHardWorld;
    }

    public IntArray getUnlockedLevel() {
        return unlockedLevel;
    }

    public int getUnlockedWorld() {
        return unlockedWorld;
    }

}
