/*
 * Gson-mapped record holding the start time of the player's infinite-energy period, stored under
 * key initialTime.
 */
package br.com.fennenex.apalhetaperdida.Backend;

import com.google.gson.annotations.SerializedName;

public class InfiniteEnergyRecord {

    @SerializedName("initialTime")
    private long initialTime;

    public InfiniteEnergyRecord(long initialTime) {
        this.initialTime = initialTime;
    }

    public long getInitialTime() {
        return initialTime;
    }
}
