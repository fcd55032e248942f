/*
 * Describes one level: an id, a GameType mode, a difficulty, a complete time and a list of
 * ChordQuestion entries, plus gameType, a string copy of the mode's name. The no-arg constructor
 * and setters allow field-by-field filling, such as the libGDX Json reads in LevelConfigIO.
 */
package app.config;

import br.com.fennenex.apalhetaperdida.Enums.GameType;

import java.util.ArrayList;

public class Level {
    /**
     * LevelList uses this id as the level's position in its list.
     */
    private int id;
    private GameType gameMode;
    private int difficulty;
    private int completeTime;
    private ArrayList<ChordQuestion> games;

    private String gameType;

    public Level(){}

    public int getCompleteTime(){
        return completeTime;
    }
    public int getDifficulty(){
        return difficulty;
    }
    public GameType getGameMode(){
        return gameMode;
    }
    public String getGameType(){
        return gameType;
    }
    public ArrayList<ChordQuestion> getGames(){
        return games;
    }
    public int getId(){
        return id;
    }

    public void setCompleteTime(int completeTime){
        this.completeTime = completeTime;
    }
    public void setDifficulty(int difficulty){
        this.difficulty = difficulty;
    }
    public void setGameMode(GameType gameMode){
        this.gameMode = gameMode;
    }
    public void setGameType(String gameType){
        this.gameType = gameType;
    }
    public void setGames(ArrayList<ChordQuestion> games){
        this.games = games;
    }
    public void setId(int id){
        this.id = id;
    }

    public Level(int id, GameType gameMode, int difficulty, int completeTime, ArrayList<ChordQuestion> games){
        this.id = id;
        this.gameMode = gameMode;
        this.difficulty = difficulty;
        this.completeTime = completeTime;
        this.games = games;
        // gameMode must not be null here. setGameMode and setGameType don't update each other, so
        // only this constructor keeps the two values matched.
        this.gameType = gameMode.getName();
    }
}
