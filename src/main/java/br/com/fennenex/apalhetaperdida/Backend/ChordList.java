/*
 * Keeps the player's chord progress as a list of LearnedChord entries, one per chord name, each
 * with four flags, one per game type. addChordList either sets the flag for the played game type
 * on the entry with the same name, or appends a new entry with only that flag set. The two
 * knowChord methods answer whether a name is listed at all, or whether its flag for one game type
 * is set. Every lookup compares Chord.getName(), so different Chord objects with the same name
 * share one entry.
 */
package br.com.fennenex.apalhetaperdida.Backend;

import br.com.fennenex.apalhetaperdida.Enums.GameType;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ChordList {

    /**
     * Gson reads and writes the list under this JSON key, so saved data still loads after the
     * field is renamed as long as the key stays "chordList".
     */
    @SerializedName("chordList")
    private List<LearnedChord> chordList;

    /**
     * Keeps the given list itself rather than a copy; the learn and know methods iterate it, so it
     * must not be null.
     */
    public ChordList(List<LearnedChord> chordShapeList) {
        this.chordList = chordShapeList;
    }

    /**
     * Starts with an empty list, so a new player knows no chord and every knowChord call returns
     * false.
     */
    public ChordList() {
        chordList = new ArrayList<>();
    }

    /**
     * Example: on an empty list, LISTEN_CHORD with "C" appends C with only the sound flag set; a
     * later IDENTIFY_CHORD with "C" finds that entry and sets its shape flag instead of adding a
     * second C. A GameType outside the four cases matches no case and adds nothing.
     */
    public void addChordList(List<Chord> chords, final GameType gt) {

        switch (gt)
        {
            case LISTEN_CHORD:

                for(Chord c : chords)
                {
                    if (knowChord(c))
                        learnSoundChord(c);
                    else
                        chordList.add(new LearnedChord(c, false, true, false, false));
                }
                break;

            case BUILD_CHORD:

                for(Chord c : chords)
                    if (knowChord(c))
                        learnBuildChord(c);
                    else
                        chordList.add(new LearnedChord(c, false, false, true, false));
                break;

            case SELECT_STRINGS:

                for(Chord c : chords)
                {
                    if (knowChord(c))
                        learnStringChord(c);
                    else
                        chordList.add(new LearnedChord(c, false, false, false, true));
                }
                break;

            case IDENTIFY_CHORD:

                for (Chord c : chords)
                {
                    if (knowChord(c))
                        learnShapeChord(c);
                    else
                        chordList.add(new LearnedChord(c, true, false, false, false));
                }
                break;
        }
    }

    /**
     * Each learn helper sets its flag on the first entry with the same name and stops there; if no
     * entry matches, nothing changes.
     */
    private void learnSoundChord(Chord chord)
    {
        for (LearnedChord l : chordList)
        {
            if (chord.getName().equals(l.getChord().getName()))
            {
                l.setLearnedSound(true);
                break;
            }
        }
    }

    private void learnBuildChord(Chord chord)
    {
        for (LearnedChord l : chordList)
        {
            if (chord.getName().equals(l.getChord().getName()))
            {
                l.setLearnedBuild(true);
                break;
            }
        }
    }

    private void learnStringChord(Chord chord)
    {
        for (LearnedChord l : chordList)
        {
            if (chord.getName().equals(l.getChord().getName()))
            {
                l.setLearnedString(true);
                break;
            }
        }
    }

    private void learnShapeChord(Chord chord)
    {
        for (LearnedChord l : chordList)
        {
            if (chord.getName().equals(l.getChord().getName()))
            {
                l.setLearnedShape(true);
                break;
            }
        }
    }

    /**
     * Returns the live list, so a caller's changes show up in this object.
     */
    public List<LearnedChord> getChordList() {
        return chordList;
    }

    public void setChordList(List<LearnedChord> chordList) {
        this.chordList = chordList;
    }

    /**
     * Does the same as setChordList; both replace the whole list.
     */
    public void setChordShapeList(List<LearnedChord> chordShapeList) {
        this.chordList = chordShapeList;
    }

    /**
     * Checks the name only, whatever flags the entry has.
     */
    public boolean knowChord(Chord chordQuestion)
    {
        for(LearnedChord c : chordList)
            if (chordQuestion.getName().equals(c.getChord().getName()))
                return true; //Já sei a chord

        return false;
    }

    /**
     * Returns the flag of the first entry with that name; a missing name, or a type outside the
     * four cases, leaves the switch and gives false.
     */
    public boolean knowChord(Chord chordQuestion, final GameType gt)
    {
        switch (gt){

            case LISTEN_CHORD:

                for(LearnedChord c : chordList)
                    if (chordQuestion.getName().equals(c.getChord().getName()))
                    {
                        return c.isLearnedSound(); //Já sei o som da chord
                    }
                break;

            case BUILD_CHORD:

                for(LearnedChord c : chordList)
                    if (chordQuestion.getName().equals(c.getChord().getName()))
                    {
                        return c.isLearnedBuild();
                    }
                break;

            case SELECT_STRINGS:

                for(LearnedChord c : chordList)
                    if (chordQuestion.getName().equals(c.getChord().getName()))
                    {
                        return c.isLearnedString();
                    }
                break;

            case IDENTIFY_CHORD:

                for(LearnedChord c : chordList)
                    if (chordQuestion.getName().equals(c.getChord().getName()))
                    {
                        return c.isLearnedShape();
                    }
                break;

        }

        return false;
    }
}
