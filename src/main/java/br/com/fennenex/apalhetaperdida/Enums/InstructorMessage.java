/*
 * Maps each instructor message to its bundle key and fetches the localized text through MainGame's
 * locale bundle when asked. Because the text is looked up at call time, it follows whatever bundle
 * is current. Only LOGIN_POPUP supplies a tap action; every other constant inherits the null
 * default. The static random helpers each pick evenly from a fixed set of two or three messages
 * for one situation, world or upside-down world.
 */
package br.com.fennenex.apalhetaperdida.Enums;

import br.com.fennenex.apalhetaperdida.MainGame;

import com.badlogic.gdx.math.MathUtils;

/**
 * The instructor's hint messages. Each text is read from the i18n bundle under the given key; the
 * preview messages take the instructor's name as {0}. The random pools pick one message of a kind.
 */
public enum InstructorMessage {

    HELP_UPSIDE                      ("instructor_help_upside"),
    HELP_END_HARD                    ("instructor_help_end_hard"),
    HELP_END_NORMAL                  ("instructor_help_end_normal"),
    HELP_TRAINING                    ("instructor_help_training"),
    HELP_SOON                        ("instructor_help_soon"),
    /**
     * The constant body makes LOGIN_POPUP an anonymous subclass of the enum, and it is the only
     * one that overrides getClickListener.
     */
    LOGIN_POPUP                      ("loginPopUp") {
        @Override
        public Runnable getClickListener() {
            // A new Runnable is made on every call. It does nothing until it is run, and then it
            // asks the game services to sign in.
            return new Runnable() {
                @Override
                public void run() {
                    MainGame.getInstance().getGameServices().signIn();
                }
            };
        }
    },
    CLICK_UPSIDEDOWN_ON              ("instructor_click_upsidedown_on"),
    CLICK_UPSIDEDOWN_OFF             ("instructor_click_upsidedown_off"),
    INSTRUCTOR_COMPLETE_PREVIEW      ("instructor_complete_preview"),
    INSTRUCTOR_INCOMPLETE_PREVIEW    ("instructor_incomplete_preview"),

    HELP_ENERGY_1                    ("instructor_help_energy_1"),
    HELP_ENERGY_2                    ("instructor_help_energy_2"),
    HELP_ENERGY_TRAINING_1           ("instructor_help_energy_training_1"),
    HELP_ENERGY_TRAINING_2           ("instructor_help_energy_training_2"),
    HELP_DEFAULT_1                   ("instructor_help_default_1"),
    HELP_DEFAULT_2                   ("instructor_help_default_2"),
    HELP_DEFAULT_3                   ("instructor_help_default_3"),

    HELP_PALHETOPOLIS_1              ("instructor_help_palhetopolis_1"),
    HELP_PALHETOPOLIS_2              ("instructor_help_palhetopolis_2"),
    HELP_CEMITERIO_1                 ("instructor_help_cemiterio_1"),
    HELP_CEMITERIO_2                 ("instructor_help_cemiterio_2"),
    HELP_TROPICAL_1                  ("instructor_help_tropical_1"),
    HELP_TROPICAL_2                  ("instructor_help_tropical_2"),
    HELP_FUTUROPOLIS_1               ("instructor_help_futuropolis_1"),
    HELP_FUTUROPOLIS_2               ("instructor_help_futuropolis_2"),
    HELP_TAVERNA_1                   ("instructor_help_taverna_1"),
    HELP_TAVERNA_2                   ("instructor_help_taverna_2"),
    HELP_PIRATA_1                    ("instructor_help_pirata_1"),
    HELP_PIRATA_2                    ("instructor_help_pirata_2"),

    HELP_UPSIDE_PALHETOPOLIS_1       ("instructor_help_upside_palhetopolis_1"),
    HELP_UPSIDE_PALHETOPOLIS_2       ("instructor_help_upside_palhetopolis_2"),
    HELP_UPSIDE_CEMITERIO_1          ("instructor_help_upside_cemiterio_1"),
    HELP_UPSIDE_CEMITERIO_2          ("instructor_help_upside_cemiterio_2"),
    HELP_UPSIDE_TROPICAL_1           ("instructor_help_upside_tropical_1"),
    HELP_UPSIDE_TROPICAL_2           ("instructor_help_upside_tropical_2"),
    HELP_UPSIDE_FUTUROPOLIS_1        ("instructor_help_upside_futuropolis_1"),
    HELP_UPSIDE_FUTUROPOLIS_2        ("instructor_help_upside_futuropolis_2"),
    HELP_UPSIDE_TAVERNA_1            ("instructor_help_upside_taverna_1"),
    HELP_UPSIDE_TAVERNA_2            ("instructor_help_upside_taverna_2"),
    HELP_UPSIDE_PIRATA_1             ("instructor_help_upside_pirata_1"),
    HELP_UPSIDE_PIRATA_2             ("instructor_help_upside_pirata_2");

    private String key;

    InstructorMessage(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public String getInstructorString() {
        // The bundle is looked up again on every call, so the returned text is never cached.
        return MainGame.getInstance().getLocaleBundle().format(key);
    }

    public String getInstructorString(String instructorName) {
        return MainGame.getInstance().getLocaleBundle().format(key, instructorName);
    }

    /**
     * The action run when the message is tapped, or null when the message has none.
     */
    public Runnable getClickListener() {
        return null;
    }

    private static InstructorMessage randomOf(InstructorMessage... messages) {
        // MathUtils.random(n) returns 0 to n inclusive, so length - 1 keeps the index in range:
        // three messages give 0, 1 or 2, each equally likely. Every caller passes at least two
        // messages.
        return messages[MathUtils.random(messages.length - 1)];
    }

    /**
     * Two energy hints, each returned half the time.
     */
    public static InstructorMessage randomEnergyEnum() {
        return randomOf(HELP_ENERGY_1, HELP_ENERGY_2);
    }

    public static InstructorMessage randomEnergyTrainingEnum() {
        return randomOf(HELP_ENERGY_TRAINING_1, HELP_ENERGY_TRAINING_2);
    }

    /**
     * The only pool of three, so each default hint comes up a third of the time.
     */
    public static InstructorMessage randomDefaultEnum() {
        return randomOf(HELP_DEFAULT_1, HELP_DEFAULT_2, HELP_DEFAULT_3);
    }

    public static InstructorMessage randomPalhetopolisEnum() {
        return randomOf(HELP_PALHETOPOLIS_1, HELP_PALHETOPOLIS_2);
    }

    public static InstructorMessage randomCemiterioEnum() {
        return randomOf(HELP_CEMITERIO_1, HELP_CEMITERIO_2);
    }

    public static InstructorMessage randomTropicalEnum() {
        return randomOf(HELP_TROPICAL_1, HELP_TROPICAL_2);
    }

    public static InstructorMessage randomFuturopolisEnum() {
        return randomOf(HELP_FUTUROPOLIS_1, HELP_FUTUROPOLIS_2);
    }

    public static InstructorMessage randomTavernaEnum() {
        return randomOf(HELP_TAVERNA_1, HELP_TAVERNA_2);
    }

    public static InstructorMessage randomPirataEnum() {
        return randomOf(HELP_PIRATA_1, HELP_PIRATA_2);
    }

    /**
     * The upside-down pools mirror the world pools above, each drawing from that world's two
     * upside keys.
     */
    public static InstructorMessage randomUpsidePalhetopolisEnum() {
        return randomOf(HELP_UPSIDE_PALHETOPOLIS_1, HELP_UPSIDE_PALHETOPOLIS_2);
    }

    public static InstructorMessage randomUpsideCemiterioEnum() {
        return randomOf(HELP_UPSIDE_CEMITERIO_1, HELP_UPSIDE_CEMITERIO_2);
    }

    public static InstructorMessage randomUpsideTropicalEnum() {
        return randomOf(HELP_UPSIDE_TROPICAL_1, HELP_UPSIDE_TROPICAL_2);
    }

    public static InstructorMessage randomUpsideFuturopolisEnum() {
        return randomOf(HELP_UPSIDE_FUTUROPOLIS_1, HELP_UPSIDE_FUTUROPOLIS_2);
    }

    public static InstructorMessage randomUpsideTavernaEnum() {
        return randomOf(HELP_UPSIDE_TAVERNA_1, HELP_UPSIDE_TAVERNA_2);
    }

    public static InstructorMessage randomUpsidePirataEnum() {
        return randomOf(HELP_UPSIDE_PIRATA_1, HELP_UPSIDE_PIRATA_2);
    }
}
