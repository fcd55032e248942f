/*
 * Receives the current energy together with the time until the next unit.
 */
package services;

/**
 * Told when the energy amount or the time to the next energy changes.
 */
public interface EnergyListener {
    void onEnergyChanged(int energy, long timeToNextEnergy);
}
