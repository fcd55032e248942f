/*
 * Names each chord exercise and gives it its bit in the practice mask.
 */
package br.com.fennenex.apalhetaperdida.Enums;

/**
 * Each type has one bit of the practice bitmask; ALL is every bit together. The name is the one the
 * level data writes.
 */
public enum GameType {

    IDENTIFY_CHORD  ("IDENTIFY_CHORD", 1),
    LISTEN_CHORD    ("LISTEN_CHORD",   1 << 1),
    BUILD_CHORD     ("BUILD_CHORD",    1 << 2),
    SELECT_STRINGS  ("SELECT_STRINGS", 1 << 3),
    /**
     * << binds tighter than |, so ALL is 1 | 2 | 4 | 8 = 15, which holds every other type's bit.
     */
    ALL             ("ALL",            1 | 1 << 1 | 1 << 2 | 1 << 3);

    private String name;
    private int value;

    GameType(String name, int value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public int getValue() {
        return value;
    }
}
