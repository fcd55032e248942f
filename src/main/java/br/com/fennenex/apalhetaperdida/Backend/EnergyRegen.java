package br.com.fennenex.apalhetaperdida.Backend;

import java.util.ArrayList;

import services.EnergyListener;
import services.TimeListener;

/**
 * Energy regeneration that implements TimeListener interface to deal with it
 */
public class EnergyRegen implements TimeListener{

    private ArrayList<EnergyListener> listeners;

    /**
     * Short-hand method to add energy capped at 30.
     *
     * @param energy to be added capped at 30
     */
    private void addEnergyCapped(int energy){
        UserData data = GameContext.getInstance().getPlayerData();
        int energyAux = data.getEnergy() + energy;

        if(energyAux > 30)
            energyAux = 30;

        data.setEnergy(energyAux);
        // Audio is enabled on every call, whatever amount was added.
        GameContext.getInstance().enableAudio();
    }

    public EnergyRegen(){
        listeners = new ArrayList<EnergyListener>();
    }

    /**
     * Has no cap; energy can go above 30.
     */
    public void addEnergy(int energy){
        UserData data = GameContext.getInstance().getPlayerData();
        data.setEnergy(data.getEnergy() + energy);
    }

    /**
     * Add listener to energy changes.
     *
     * @param listener to be added
     */
    public void addListener(EnergyListener listener) {
        this.listeners.add(listener);
    }

    /**
     * Gets the time elapsed offline and subtracts it from the energyTimeLeft to restore the energy as if the app had been running.
     *
     * @param savedTimeStamp time at which the app was paused
     * @param energyTimeLeft the energyTimeLeft on the moment of the pause set to userData
     */
    public void restoreEnergyOffline(long savedTimeStamp, long energyTimeLeft){
        //Calculate restored energy time and store it
        TimeManager.getInstance().removeTimedObject(this);
        UserData data = GameContext.getInstance().getPlayerData();
        //Time elapsed while the game is not running
        long timeOffline = System.currentTimeMillis() - savedTimeStamp;
        // A clock set back makes timeOffline zero or negative, and then nothing changes.
        if(timeOffline > 0) {
            energyTimeLeft = energyTimeLeft - timeOffline;

            if (energyTimeLeft <= 0) { //energy had been restored at least once
                // After a restore the countdown restarts at a full period; the part of the period
                // already used offline is not carried over.
                data.setEnergyTimeLeft(360000L); //one unit every 6 minutes
                // One unit for reaching zero plus one per further full period. Example: timeLeft
                // 100000 and 800000 ms offline gives -700000, so 700000 / 360000 = 1, plus 1 = 2
                // units.
                int timesEnergyRestored = (int) (Math.abs(energyTimeLeft) / 360000L) + 1;
                int energy = data.getEnergy() + timesEnergyRestored * 1;

                if (energy > 30)
                    energy = 30;

                data.setEnergy(energy);
            } else {
                data.setEnergyTimeLeft(energyTimeLeft);
            }
        }
        TimeManager.getInstance().addTimedObject(this);
    }

    /**
     * Energy level getter encapsulated.
     *
     * @return energy level of the Player
     */
    public int getEnergy() {
        UserData data = GameContext.getInstance().getPlayerData();
        return data.getEnergy();
    }

    /**
     * Energy level setter encapsulated. It also resets timeLeftToRestory energy to be used to regenerate energy.
     *
     * @param energy level to be set
     */
    public void setEnergy(int energy){
        UserData data = GameContext.getInstance().getPlayerData();
        data.setEnergyTimeLeft(360000L);
        data.setEnergy(energy);
    }

    /**
     * Removes energy and store the value of energy spent offline.
     *
     * @param energy spent by player
     */
    public void spendEnergy(int energy){
        UserData data = GameContext.getInstance().getPlayerData();
        int currentEnergy = data.getEnergy();
        // Does nothing when the player has too little energy.
        if(currentEnergy >= energy) {
            currentEnergy -= energy;
            data.setEnergy(currentEnergy);
            data.addEnergySpentOffline(energy);
        }
    }

    /**
     * The Javadoc below sits after the annotation.
     */
    @Override
    /**
     * Updates energy level if its under 30 (max energy).
     * @param deltaTime that has elapsed since last call
     */
    public void updateTime(long deltaTime) {
        UserData data = GameContext.getInstance().getPlayerData();
        int energy = data.getEnergy();
        long energyTimeLeft = data.getEnergyTimeLeft();

        if(energy < 30) {
            energyTimeLeft += -deltaTime;

            if(energyTimeLeft <= 0) { //energy had been restored at least once
                // Counts the whole periods passed, capped at 30. The remainder carries into the
                // next countdown. Example: -100000 gives 1 unit and 260000 ms left.
                int timesEnergyRestored = (int) (Math.abs(energyTimeLeft) / 360000L) + 1;
                timesEnergyRestored = timesEnergyRestored > 30 ? 30 : timesEnergyRestored;
                energyTimeLeft = 360000L - Math.abs(energyTimeLeft) % 360000L;
                addEnergyCapped(timesEnergyRestored); //Regain energy

            }

            for(EnergyListener listener : this.listeners) {
                // Listeners get the energy read before this update, so a unit gained now shows up
                // on the next tick.
                listener.onEnergyChanged(energy, energyTimeLeft);
            }

        } else {
            energyTimeLeft = 360000L;
            for(EnergyListener listener : this.listeners) {
                // At full energy listeners see 30 and zero time left, while the stored countdown
                // resets to a full period.
                listener.onEnergyChanged(30, 0L);
            }
        } data.setEnergyTimeLeft(energyTimeLeft);
    }
}
