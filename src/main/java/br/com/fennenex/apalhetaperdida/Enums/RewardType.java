/*
 * Tells which of three kinds a granted reward hands out.
 */
package br.com.fennenex.apalhetaperdida.Enums;

/**
 * What one granted reward gives: instructor cards, gold or energy.
 */
public enum RewardType {

    CARD,
    COIN,
    ENERGY;

}
