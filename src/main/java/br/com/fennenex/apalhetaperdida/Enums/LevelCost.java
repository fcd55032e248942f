/*
 * Energy costs of a level. fromWorld picks LEVEL_COST_MIN for world 0 and LEVEL_COST_DEFAULT
 * otherwise, and as declared both cost 2.
 */
package br.com.fennenex.apalhetaperdida.Enums;

public enum LevelCost {

    LEVEL_COST_DEFAULT  (2),
    LEVEL_COST_MIN      (2),
    LEVEL_COST_MAX      (8);

    private int energy;

    LevelCost (int energy) {
        this.energy = energy;
    }

    public int getEnergy() {
        return energy;
    }

    public static LevelCost fromWorld(int world) {
        switch (world) {
            case 0:
                return LevelCost.LEVEL_COST_MIN;
            default:
                return LevelCost.LEVEL_COST_DEFAULT;
        }
    }

    /**
     * The world is ignored, since every branch returns this constant's energy.
     */
    public int getEnergy(int world) {
        switch (world) {
            case 0:
            default:
                return energy;
        }
    }

}
