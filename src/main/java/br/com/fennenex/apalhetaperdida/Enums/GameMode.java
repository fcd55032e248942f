/*
 * Tells which kind of session a level runs as.
 */
package br.com.fennenex.apalhetaperdida.Enums;

/**
 * NORMAL is a campaign level; TIME_TRIAL and SURVIVAL are the practice modes.
 */
public enum GameMode {

    NORMAL,
    TIME_TRIAL,
    SURVIVAL;

}
