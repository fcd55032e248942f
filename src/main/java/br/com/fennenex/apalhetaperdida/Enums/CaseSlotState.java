/*
 * Lists the states a case slot can be in, each recoverable from its ordinal.
 */
package br.com.fennenex.apalhetaperdida.Enums;

/**
 * State of a reward-case slot. EMPTY is ordinal 0, the value a fresh save reads.
 */
public enum CaseSlotState {

    EMPTY,
    LOCKED,
    OPENING,
    OPENED;

    public static CaseSlotState fromOrdinal(int ordinal) {
        return values()[ordinal];
    }
}
