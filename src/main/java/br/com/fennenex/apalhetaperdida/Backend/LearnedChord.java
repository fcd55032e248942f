/*
 * Gson-mapped record of one chord plus four independent learned flags (sound, shape, string,
 * build), saved under the short keys chord, sound, shape, string and build. The no-argument and
 * single-chord constructors both leave every flag false, so a newly added chord starts fully
 * unlearned, while the five-argument constructor restores a saved combination.
 */
package br.com.fennenex.apalhetaperdida.Backend;

import com.google.gson.annotations.SerializedName;

public class LearnedChord {

    @SerializedName("chord")
    private Chord chord;

    @SerializedName("sound")
    private boolean learnedSound;

    @SerializedName("shape")
    private boolean learnedShape;

    @SerializedName("string")
    private boolean learnedString;

    @SerializedName("build")
    private boolean learnedBuild;

    /**
     * Needed so Gson can build instances when reading saves; the chord stays null and all flags
     * false until set.
     */
    public LearnedChord() {
    }

    public Chord getChord() {
        return chord;
    }

    public boolean isLearnedBuild() {
        return learnedBuild;
    }

    public boolean isLearnedShape() {
        return learnedShape;
    }

    public boolean isLearnedSound() {
        return learnedSound;
    }

    public boolean isLearnedString() {
        return learnedString;
    }

    public void setChord(Chord chord) {
        this.chord = chord;
    }

    public void setLearnedBuild(boolean learnedBuild) {
        this.learnedBuild = learnedBuild;
    }

    public void setLearnedShape(boolean learnedShape) {
        this.learnedShape = learnedShape;
    }

    public void setLearnedSound(boolean learnedSound) {
        this.learnedSound = learnedSound;
    }

    public void setLearnedString(boolean learnedString) {
        this.learnedString = learnedString;
    }

    public LearnedChord(Chord chord) {
        this.chord = chord;

        this.learnedSound = false;
        this.learnedShape = false;
        this.learnedString = false;
        this.learnedBuild = false;
    }

    /**
     * Argument order is shape, sound, build, string, which differs from the field order; callers
     * passing booleans by position must follow this signature or a flag lands in the wrong field.
     */
    public LearnedChord(Chord chord,
                        boolean learnedShape,
                        boolean learnedSound,
                        boolean learnedBuild,
                        boolean learnedString) {

        this.chord = chord;

        this.learnedSound = learnedSound;
        this.learnedShape = learnedShape;
        this.learnedString = learnedString;
        this.learnedBuild = learnedBuild;

    }
}
