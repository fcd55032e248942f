/*
 * Tracks the cooldown before the next reward video and the daily video allowance. As a
 * TimeListener it receives tick lengths in updateTime, subtracts them from the reward-video time
 * left kept in the player's UserData, and pushes the new value to each registered
 * TimeLeftListener. resetTime starts a fresh ten-minute cooldown, and restoreTime rebuilds it from
 * a saved snapshot. Apart from the skip flag and the listener list, all state lives in
 * GameContext's player data.
 */
package br.com.fennenex.apalhetaperdida.Backend;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import services.TimeLeftListener;
import services.TimeListener;

public class RewardVideoTimer implements TimeListener {

    /**
     * Set by resetTime so the first tick after a reset reports the full cooldown instead of
     * subtracting from it.
     */
    private boolean skipNextTick = false;

    private ArrayList<TimeLeftListener> listeners;

    public RewardVideoTimer(){
        listeners = new ArrayList<TimeLeftListener>();
    }

    public void addListener(TimeLeftListener l){

        listeners.add(l);

    }

    public boolean canWatchRewardVideo(){

        long time = TimeManager.getInstance().getGameTime().getMillis();
        Calendar c = Calendar.getInstance();
        Calendar lastWatchedVideo = Calendar.getInstance();
        c.setTime(new Date(time));
        lastWatchedVideo.setTime(new Date(GameContext.getInstance().getPlayerData()
                .getDailyRewardVideoLastDate()));

        int numberOfVideos = GameContext.getInstance().getPlayerData().getNumberOfDailyRewardVideoLastDate();
        boolean newDay = false;

        // A new day is a later day-of-year within the same year or any later year; last watch on
        // day 100 and now day 101 of the same year counts as new.
        if(c.get(Calendar.YEAR) == lastWatchedVideo.get(Calendar.YEAR) && c.get(Calendar.DAY_OF_YEAR) > lastWatchedVideo.get(Calendar.DAY_OF_YEAR)){

            newDay = true;

        }else if(c.get(Calendar.YEAR) > lastWatchedVideo.get(Calendar.YEAR)){

            newDay = true;
        }

        // Allowed on a new day regardless of the count, otherwise only while fewer than three
        // videos are recorded for the last watch date.
        return (newDay || numberOfVideos < 3);
    }

    public void restoreTime(long localPatchTime, long timeLeft){

        // The timer is taken off TimeManager while the saved time is rebuilt and added back at the
        // end.
        TimeManager.getInstance().removeTimedObject(this);

        UserData data = GameContext.getInstance().getPlayerData();

        // Elapsed time compares the device clock with the saved local timestamp: with 600000 ms
        // left and 200000 ms elapsed, 400000 ms remain; with 700000 ms elapsed the cooldown clamps
        // to 0.
        long localTimeDiff = System.currentTimeMillis() - localPatchTime;

        // If the clock reads at or before the saved time, the player data is left as it was rather
        // than gaining time.
        if(localTimeDiff > 0){

            long newTimeLeft = timeLeft - localTimeDiff;

            if(newTimeLeft <= 0){
                data.setRewardVideoTimeLeft(0);
            }else{
                data.setRewardVideoTimeLeft(newTimeLeft);
            }


        }

        TimeManager.getInstance().addTimedObject(this);

    }

    public void resetTime() {

        // Ten minutes in milliseconds.
        GameContext.getInstance().getPlayerData().setRewardVideoTimeLeft(600000L);
        skipNextTick = true;
        System.out.println("Reset Time video:" + GameContext.getInstance().getPlayerData()
                .getRewardVideoTimeLeft());

    }

    @Override
    public void updateTime(long timeInMillis) {

        long time = GameContext.getInstance().getPlayerData().getRewardVideoTimeLeft();

        if(time > 0){

            if(skipNextTick){
                skipNextTick = false;
            }else {
                // Subtraction is not clamped, so a tick can push the stored value below zero; the
                // next tick then takes the else branch, reports 0 and stores 0.
                time -= timeInMillis;
            }

            for(TimeLeftListener l : listeners){

                l.onTimeUpdate(time);

            }

        }else {

            for(TimeLeftListener l : listeners){

                l.onTimeUpdate(0);
            }
            time = 0;
        }

        GameContext.getInstance().getPlayerData().setRewardVideoTimeLeft(time);

    }
}
