/*
 * Lists the achievements the game can unlock, each carrying the Android id string that
 * getAndroidId returns.
 */
package br.com.fennenex.apalhetaperdida.Enums;

/**
 * Play Games achievements. The ids are placeholders until the game's console ids are set.
 */
public enum Achievement {

    A_CHORD_UNLOCK               ("achievement_a_chord_unlock"),
    FOFAO_UNLOCK                 ("achievement_fofao_unlock"),
    LEO_UNLOCK                   ("achievement_leo_unlock"),
    ZUMBI_UNLOCK                 ("achievement_zumbi_unlock"),
    THREE_GOLD_PICKS             ("achievement_three_gold_picks"),
    PRACTICE_SURVIVAL            ("achievement_practice_survival"),
    PRACTICE_TIMETRIAL           ("achievement_practice_timetrial"),
    PALHETOPOLIS_DONE            ("achievement_palhetopolis_done"),
    CEMITERIO_DONE               ("achievement_cemiterio_done"),
    TROPICAL_DONE                ("achievement_tropical_done"),
    FUTUROPOLIS_DONE             ("achievement_futuropolis_done"),
    TAVERNA_DONE                 ("achievement_taverna_done"),
    PALHETOPOLIS_UPSIDEDOWN_DONE ("achievement_palhetopolis_upsidedown_done"),
    CEMITERIO_UPSIDEDOWN_DONE    ("achievement_cemiterio_upsidedown_done"),
    TROPICAL_UPSIDEDOWN_DONE     ("achievement_tropical_upsidedown_done"),
    FUTUROPOLIS_UPSIDEDOWN_DONE  ("achievement_futuropolis_upsidedown_done"),
    TAVERNA_UPSIDEDOWN_DONE      ("achievement_taverna_upsidedown_done");

    /**
     * Set once by the constructor; the enum has no setter that changes it.
     */
    private String androidId;

    Achievement(String androidId) {
        this.androidId = androidId;
    }

    /**
     * Returns the id given in the constant's declaration, for example achievement_leo_unlock for
     * LEO_UNLOCK.
     */
    public String getAndroidId() {
        return androidId;
    }
}
