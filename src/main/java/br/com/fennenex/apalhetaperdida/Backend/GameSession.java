/*
 * Holds the state of one game run (world, level, game number, chord questions, time, score, hard
 * mode) together with the device hour it was saved at, so a caller can tell whether more than 24
 * hours have passed since. setData fills every field and stamps that hour from TimeManager, which
 * must already be initialized.
 */
package br.com.fennenex.apalhetaperdida.Backend;

import java.util.List;

import app.config.ChordQuestion;

public class GameSession {

    /**
     * Hours allowed between saving and resuming; missedSaveTime is true only when the gap is
     * strictly greater.
     */
    private static final int LOSE_SAVE_TIME = 24;

    private boolean isPlaying = false;
    private int world;
    private int level;
    private int gameNum;
    private List<ChordQuestion> chordList;
    private float time;
    private int score;
    private boolean hardMode;
    /**
     * Hour count from TimeCounter.getHours at save time; stays 0 after the no-arg constructor
     * unless setDeviceTime or setData is called.
     */
    private float deviceTime;

    public GameSession() {
    }

    public GameSession(boolean isPlaying, int world, int level, int gameNum, List<ChordQuestion> chordList, float time, int score, boolean hardMode) {
        setData(isPlaying, world, level, gameNum, chordList, time, score, hardMode);
    }

    public void setData(boolean isPlaying, int world, int level, int gameNum, List<ChordQuestion> chordList, float time, int score, boolean hardMode) {
        this.isPlaying = isPlaying;
        this.world = world;
        this.gameNum = gameNum;
        // Keeps the caller's list itself, so later changes to it show here.
        this.chordList = chordList;
        this.time = time;
        this.level = level;
        this.score = score;
        this.hardMode = hardMode;
        this.deviceTime = TimeManager.getInstance().getDeviceTime().getHours();
    }

    public List<ChordQuestion> getChordList() {
        return chordList;
    }

    public float getDeviceTime() {
        return deviceTime;
    }

    public int getGameNum() {
        return gameNum;
    }

    public int getLevel() {
        return level;
    }

    public int getScore() {
        return score;
    }

    public float getTime() {
        return time;
    }

    public int getWorld() {
        return world;
    }

    public boolean isHardMode() {
        return hardMode;
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    public boolean missedSaveTime() {
        // Example: saved at 100 and now 125 gives 25, true; now 124 gives exactly 24, false.
        return (TimeManager.getInstance().getDeviceTime().getHours() - deviceTime > LOSE_SAVE_TIME);
    }

    public void setChordList(List<ChordQuestion> chordList) {
        this.chordList = chordList;
    }

    public void setDeviceTime(float deviceTime) {
        this.deviceTime = deviceTime;
    }

    public void setGameNum(int gameNum) {
        this.gameNum = gameNum;
    }

    public void setHardMode(boolean hardMode) {
        this.hardMode = hardMode;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setPlaying(boolean isPlaying) {
        this.isPlaying = isPlaying;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setTime(float time) {
        this.time = time;
    }

    public void setWorld(int world) {
        this.world = world;
    }

}
