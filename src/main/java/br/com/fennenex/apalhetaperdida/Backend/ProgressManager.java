package br.com.fennenex.apalhetaperdida.Backend;

import br.com.fennenex.apalhetaperdida.MainGame;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.utils.IntArray;

/**
 * Manages player progress throughout the game.
 * Acts as a middleware between the player's GameContext and the rest of the code.
 */
public class ProgressManager {
    /**
     * Lazily created singleton; creation is not synchronized, so the first call is expected from
     * one thread.
     */
    private static ProgressManager instance;

    private ProgressManager()
    {

    }

    public static ProgressManager getInstance()
    {
        if(instance == null)
            instance = new ProgressManager();
        return instance;
    }

    //Unlocks a certain hard world progress.
    private void unlockHardWorld(int worldNo)
    {
        // Hard worlds have no upper bound check here, unlike unlockWorld which limits worldNo to
        // [0,5].
        Progress progress = GameContext.getInstance().getProgress();

        //Verifies if the "worldNo" wasn't already unlocked
        if(worldNo > progress.getUnlockedHardWorld())
        {
            progress.setUnlockedHardWorld(worldNo);
            //When array size is equal to the world number
            if(progress.getUnlockedHardLevel().size == worldNo)
            {
                progress.getUnlockedHardLevel().add(0); //0 to keep the right size
                IntArray levelPicks = new IntArray();
                // The new picks array starts with a single -1 entry for level 0; later picks are
                // appended one level at a time by recordLevelPick.
                levelPicks.add(-1);
                progress.getHardLevelPicks().add(levelPicks);
                IntArray levelTime = new IntArray();
                // Integer.MAX_VALUE marks a level with no recorded time, so any real time compares
                // as smaller.
                for(int i = 0; i < 12; ++i) //Initial time of each level
                    levelTime.add(Integer.MAX_VALUE);
                progress.getHardLevelTime().add(levelTime);

                progress.getHardWorldAwards().add(0);
            }
        }
    }

    //Unlocks a certain hard level progress.
    private void unlockHardLevel(int worldNo, int levelNo)
    {
        Progress progress = GameContext.getInstance().getProgress();

        //Verifies if the "levelNo" is bigger than possible
        if(levelNo >= 0 && levelNo < 12)
        {
            unlockHardWorld(worldNo);

            //Verifies if the "levelNo" wasn't already unlocked
            if(levelNo > progress.getUnlockedHardLevel().get(worldNo))
            {
                progress.getUnlockedHardLevel().set(worldNo, levelNo);
                IntArray levelsTime = progress.getHardLevelTime().get(worldNo);
                // A time slot is appended only when levelNo is the next index, keeping the time
                // array contiguous.
                if(levelsTime.size == levelNo)
                    levelsTime.add(Integer.MAX_VALUE);
            }
        }
        else
            Gdx.app.error("Progress Manager", "Level number must be range [0," + String.valueOf(12-1) + "]");
    }

    //Unlocks a certain level progress.
    private void unlockLevel(int worldNo, int levelNo)
    {
        Progress progress = GameContext.getInstance().getProgress();

        //Verifies if the "levelNo" is bigger than possible
        if(levelNo >= 0 && levelNo < 12 && !MainGame.getInstance().isAllLevelsEnabled())
        {
            unlockWorld(worldNo);

            //Verifies if the "levelNo" wasn't already unlocked
            if (levelNo > progress.getUnlockedLevel().get(worldNo)) {
                progress.getUnlockedLevel().set(worldNo, levelNo);
                IntArray levelsTime = progress.getLevelTime().get(worldNo);
                if (levelsTime.size == levelNo)
                    levelsTime.add(Integer.MAX_VALUE);
            }
        }
        else
            Gdx.app.error("Progress Manager", "Level number must be range [0," + String.valueOf(12-1) + "]");
    }

    //Unlocks a certain world progress.
    private void unlockWorld(int worldNo)
    {
        Progress progress = GameContext.getInstance().getProgress();

        //Verifies if the "worldNo" is bigger than possible
        if(worldNo >= 0 && worldNo < 6)
        {
            //Verifies if the "worldNo" wasn't already unlocked
            if(worldNo > progress.getUnlockedWorld())
            {
                progress.setUnlockedWorld(worldNo);
                //When array size is equal to the world number
                if(progress.getUnlockedLevel().size == worldNo)
                {
                    // Unlike the hard path, no picks array is appended here; the picks lists for
                    // normal worlds come only from SaveData construction.
                    progress.getUnlockedLevel().add(0); //0 to keep the right size
                    IntArray levelPicks = new IntArray();
                    // This adds one extra slot before the 12 initial times, so a world added here
                    // gets 13 entries.
                    levelPicks.add(Integer.MAX_VALUE);
                    for(int i = 0; i < 12; ++i) //Initial time of each level
                        levelPicks.add(Integer.MAX_VALUE);
                    progress.getLevelTime().add(levelPicks);

                    progress.getWorldAwards().add(0);
                }
            }
        }
        else
            Gdx.app.error("Progress Manager", "World number must be in range [0," + String.valueOf(6-1) + "]");
    }

    public void resetWorldUnlock(){
        Preferences pref = Gdx.app.getPreferences("unlocked");
        pref.putBoolean("unlockedWorld",false);
        pref.flush();
    }

    public boolean isWorldUnlocked() {
        Preferences pref = Gdx.app.getPreferences("unlocked");
        return pref.getBoolean("unlockedWorld", false);
    }

    public void setWorldUnlocked(){
        Preferences pref = Gdx.app.getPreferences("unlocked");
        pref.putBoolean("unlockedWorld",true);
        pref.flush();
    }

    //Records the level pick of a certain level ("pick" between [0,3] or -1).
    public void recordLevelPick(int worldNo, int levelNo, int pick, boolean hardLevel)
    {
        Progress progress = GameContext.getInstance().getProgress();

        //Verifies if the "pick" is correct
        if(((pick >= 0 && pick <= 3) || pick == -1) && !MainGame.getInstance().isAllLevelsEnabled())
        {
            IntArray levelPicks;

            if(hardLevel) {
                // Unlocking first makes sure the world's arrays exist before they are read below.
                unlockHardLevel(worldNo, levelNo);
                levelPicks = progress.getHardLevelPicks().get(worldNo);
            }
            else {
                unlockLevel(worldNo, levelNo);
                levelPicks = progress.getLevelPicks().get(worldNo);
            }

            //Verifies if the array size is bigger than the level number
            if(levelPicks.size > levelNo)
            {
                //Verifies if the "pick" wasn't already recorded
                if(pick > levelPicks.get(levelNo))
                    levelPicks.set(levelNo, pick);
            }
            else if(levelPicks.size == levelNo)
                levelPicks.add(pick); //When they are equal, just add to the end
        }
    }
}
