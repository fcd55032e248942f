/*
 * Keeps levels in a list sorted by id and treats each id as the level's position. The class is its
 * own comparator, ordering by id difference. setLevels and the first addLevelArray call sort the
 * list they receive in place.
 */
package app.config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class LevelList implements Comparator<Level> {

    private ArrayList<Level> levels;

    public LevelList(){
        levels = new ArrayList<Level>();
    }

    public void addLevel (Level level){
        int index = level.getId();
        // An id at or past the end appends, so id 7 added to a three-element list lands at
        // position 3; a smaller id replaces the level at that position.
        if(index >= levels.size()){
            levels.add(level);
        }else{
            levels.remove(index);
            levels.add(index, level);
        }
    }
    public void addLevelArray (ArrayList<Level> levelArray){
        if(levels.size() == 0){
            // The given list is adopted rather than copied, so the caller's list is sorted and
            // then shared with this one.
            levels = levelArray;
            sort();
        }else{
            LevelList tempArray = new LevelList();
            tempArray.setLevels(levelArray);
            for(Level level : tempArray.getLevels()){
                int index = level.getId();
                if(index >= levels.size()){
                    levels.add(level);
                }else{
                    levels.remove(index);
                    levels.add(index, level);
                }
            }
        }
    }

    public ArrayList<Level> getLevels(){
        return levels;
    }

    public void setLevels(ArrayList<Level> levels){
        this.levels = levels;
        sort();
    }

    public void sort(){
        Collections.sort(levels, this);
    }

    @Override
    public int compare(Level lhs, Level rhs) {
        return lhs.getId()-rhs.getId();
    }
}
