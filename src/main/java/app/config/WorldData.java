/*
 * Describes one world: its levels, stars needed to unlock it, coin and cash prices, id, a
 * localized name and a cached set of chord names. The no-arg constructor and setters allow
 * field-by-field filling by libGDX Json, while WorldData(int) creates an empty world named after
 * its id.
 */
package app.config;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class WorldData {
    private ArrayList<Level> levels;
    private HashSet<String> chords;
    private int starsToUnlock;
    private int coinPrice;
    private float cashPrice;
    private int id;
    private LocalizedName name;

    public WorldData(){}

    public float getCashPrice(){
        return cashPrice;
    }

    public Set<String> getChords(){
        String chord;
        // Built once from the chord names of every question in every level, then cached. Later
        // changes to levels are not reflected, and a chords value already read from JSON is
        // returned without rebuilding.
        if(chords == null){
            chords = new HashSet<String>();
            for(int ii = 0; ii < levels.size(); ii++){
                ArrayList<ChordQuestion> games = levels.get(ii).getGames();
                for(int jj = 0; jj < games.size(); jj++){
                    chord = games.get(jj).getChordName();
                    if(!chords.contains(chord)) chords.add(chord);
                }
            }
        }

        return chords;
    }
    public int getCoinPrice(){
        return coinPrice;
    }

    public int getId(){
        return id;
    }

    public ArrayList<Level> getLevels(){
        return levels;
    }

    public LocalizedName getName(){
        return name;
    }

    public int getStarsToUnlock(){
        return starsToUnlock;
    }

    public void setCashPrice(float cashPrice){
        this.cashPrice = cashPrice;
    }

    public void setCoinPrice(int coinPrice){
        this.coinPrice = coinPrice;
    }

    public void setId(int id){
        this.id = id;
    }

    public void setLevels(ArrayList<Level> levels){
        this.levels = levels;
    }

    public void setName(LocalizedName name){
        this.name = name;
    }

    public void setStarsToUnlock(int starsToUnlock){
        this.starsToUnlock = starsToUnlock;
    }

    public WorldData(int id){
        this.id = id;
        this.levels = new ArrayList<Level>();
        this.name = new LocalizedName();
        // setPt receives the decimal id, so id 3 becomes "3".
        name.setPt(String.valueOf(id));
    }
}
