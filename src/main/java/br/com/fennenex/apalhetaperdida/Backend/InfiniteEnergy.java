/*
 * Tracks a timed infinite-energy bonus that stacks in whole-day periods, or a permanent one once
 * forever is set. isInfiniteEnergyActive checks the bonus against TimeManager's device clock. When
 * a timed bonus has lapsed, the same call also zeroes count and initialTime and re-enables audio
 * through GameContext.
 */
package br.com.fennenex.apalhetaperdida.Backend;

import com.google.gson.annotations.SerializedName;

public class InfiniteEnergy {

    /**
     * 86400000 ms is 24 hours, and each unit of count adds one such period.
     */
    public static final long DURATION_TIME = 86400000;

    @SerializedName("initialTime")
    private long initialTime;

    @SerializedName("count")
    private int count;

    @SerializedName("forever")
    private boolean forever;

    public InfiniteEnergy(long initialTime, int count) {
        this.initialTime = initialTime;
        this.count = count;
    }

    /**
     * Grants 30 energy, then either extends a running bonus by one day or restarts it from now.
     * The activity check may reset an expired bonus before the else branch runs. Example: with
     * count 2 started at t0 and a call at t0 + 100000000, count becomes 3 and the bonus ends at t0
     * + 259200000.
     */
    public void addInfiniteEnergy() {
        GameContext.getInstance().addEnergy(30);

        if (isInfiniteEnergyActive()) {
            this.count++;

            if (count == 1) {
                this.initialTime = TimeManager.getInstance().getDeviceTime().getMillis();
            }
        } else {
            this.count = 1;
            this.initialTime = TimeManager.getInstance().getDeviceTime().getMillis();
        }
    }

    public int getCount() {
        return count;
    }

    public long getInitialTime() {
        return initialTime;
    }

    public long getTotalDuration() {
        // DURATION_TIME is a long, so the product is computed in long arithmetic; -1 marks a bonus
        // with no end.
        return this.forever ? -1 : this.count * DURATION_TIME;
    }

    public boolean isForever() {
        return forever;
    }

    public boolean isInfiniteEnergyActive() {
        boolean active;

        if (this.forever) {
            active = true;
        } else {
            long currentTime = TimeManager.getInstance().getDeviceTime().getMillis();
            // When count is 0 this is already true as soon as currentTime is not behind
            // initialTime.
            boolean timeHasEnded = (currentTime - initialTime) >= (count * DURATION_TIME);

            active = !timeHasEnded;
        }

        if (!active && count > 0) {
            this.initialTime = 0;
            this.count = 0;

            GameContext.getInstance().enableAudio();
        }

        return active;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setInfiniteEnergyForever() {
        GameContext.getInstance().addEnergy(30);

        this.forever = true;
    }

    public void setInitialTime(long initialTime) {
        this.initialTime = initialTime;
    }

    public InfiniteEnergy(long initialTime, int count, boolean forever) {
        this.initialTime = initialTime;
        this.count = count;
        this.forever = forever;
    }

    public InfiniteEnergy() {

    }
}
