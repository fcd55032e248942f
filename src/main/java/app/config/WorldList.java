/*
 * Keeps worlds in a list sorted by id, treats each id as the world's position, and stores on each
 * world the stars needed to unlock it. Adding, merging or setting worlds places them by id, then
 * recomputes their star thresholds from the worlds before them in the list.
 */
package app.config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class WorldList implements Comparator<WorldData> {

    private ArrayList<WorldData> worlds;

    public WorldList(){
        worlds = new ArrayList<WorldData>();
    }

    // 80% of the stars of all earlier worlds, rounded to the nearest multiple of 5
    private void calculateStarsToUnlock(WorldData world){
        // The loop reads positions 0 to id-1, so a world's id may not exceed the list size. Each
        // earlier level counts 3. Example: earlier worlds with 10 and 12 levels give 66, and times
        // 0.8 truncated that is 52. The remainder is 2, so the result is 50; a scaled value of 58
        // has remainder 3 and becomes 60.
        int index = world.getId();
        int starsToUnlock = 0;
        for(int ii = 0; ii < index; ii++){
            starsToUnlock += worlds.get(ii).getLevels().size()*3;
        }
        starsToUnlock *= 0.8f;
        int temp = starsToUnlock%5;
        if(temp > 2) starsToUnlock += 5;
        starsToUnlock -= temp;
        world.setStarsToUnlock(starsToUnlock);
    }
    private void calculateStarsToUnlock(ArrayList<WorldData> worlds){
        for(WorldData world : worlds) {
            calculateStarsToUnlock(world);
        }
    }

    public void addWorld (WorldData world){
        // Computed before the world is placed, so the count reflects only the worlds already in
        // the list.
        calculateStarsToUnlock(world);
        int index = world.getId();
        if( index >= worlds.size()){
            worlds.add(world);
        }else{
            worlds.remove(index);
            worlds.add(index, world);
        }
    }
    public void addWorldArray (ArrayList<WorldData> worldArray){
        if(worlds.size() == 0){
            worlds = worldArray;
            sort();
        }else{
            WorldList tempArray = new WorldList();
            tempArray.worlds = worldArray;
            tempArray.sort();
            for(WorldData world : tempArray.getWorlds()){
                int index = world.getId();
                if(index >= worlds.size()){
                    worlds.add(world);
                }else{
                    worlds.remove(index);
                    worlds.add(index, world);
                }
            }
        }
        // Must run after the merge, so each incoming world is priced against the merged list. The
        // incoming list is only sorted before the merge, not priced on its own.
        calculateStarsToUnlock(worldArray);
    }

    public ArrayList<WorldData> getWorlds(){
        return worlds;
    }

    public void setWorlds(ArrayList<WorldData> worlds){
        this.worlds = worlds;
        sort();
        calculateStarsToUnlock(worlds);
    }

    public void sort(){
        Collections.sort(worlds, this);
    }

    @Override
    public int compare(WorldData lhs, WorldData rhs) {
        return lhs.getId()-rhs.getId();
    }
}
