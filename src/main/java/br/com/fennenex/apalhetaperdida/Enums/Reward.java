/*
 * Each reward couples a string name with a quantity, for example REWARD_COIN with 10. RETRY and
 * DEFAULT_INTERSTITIAL carry 0.
 */
package br.com.fennenex.apalhetaperdida.Enums;

public enum Reward {

    REWARD_COIN                 ("coin",            10),
    REWARD_ENERGY               ("energy",          5),
    REWARD_TIME                 ("time",            5),
    REWARD_RETRY                ("retry",           0),
    /**
     * The name "double_reward" does not echo the constant name, unlike the other rewards.
     */
    REWARD_PRACTICE             ("double_reward",   2),
    REWARD_DAILY_COIN           ("daily_coin",      30),
    REWARD_DAILY_ENERGY         ("daily_energy",    5),
    REWARD_DEFAULT_INTERSTITIAL ("default_interstitial", 0);

    String name;
    int quantity;

    Reward(String name, int quantity) {
        this.name = name;
        this.quantity = quantity;
    }

    public String getName() {
        return name;
    }

    public int getQuantity() {
        return quantity;
    }
}
