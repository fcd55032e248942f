/*
 * Holds a chord name, a shape string, a list of candidate answers and a Chord built either from
 * name and shape or from an int matrix. The no-arg constructor and setters allow field-by-field
 * filling, as libGDX Json does when LevelConfigIO reads Level data.
 */
package app.config;

import br.com.fennenex.apalhetaperdida.Backend.Chord;

import java.util.ArrayList;
import java.util.Collections;

public class ChordQuestion{
    private String chordName;
    private String shape;
    private ArrayList<String> possibleAnswers;
    private Chord chord;

    public ChordQuestion(){}

    public Chord getChord(){
        // Builds the Chord only when none is set, so a Chord from a constructor or setChord is
        // never replaced, even if shape or name changes later.
        if(chord == null) chord = new Chord(shape, chordName);
        return chord;
    }
    public String getChordName(){
        return chordName;
    }
    public ArrayList<String> getPossibleAnswers(){
        return possibleAnswers;
    }
    public String getShape(){
        return shape;
    }

    public void setChord(Chord chord){
        this.chord = chord;
    }
    public void setChordName(String chordName){
        this.chordName = chordName;
    }
    public void setPossibleAnswers(ArrayList<String> possibleAnswers){
        this.possibleAnswers = possibleAnswers;
    }
    public void setShape(String shape){
        this.shape = shape;
    }

    /**
     * Shuffles the stored list in place, so a list passed to a constructor or setter is reordered
     * for its owner too.
     */
    public void shuffleAnswers(){
        if(possibleAnswers != null)
            Collections.shuffle(possibleAnswers);
    }

    public ChordQuestion(String name, String shape, ArrayList<String> answers){
        chordName = name;
        this.shape = shape;
        if(answers != null) possibleAnswers = answers;
        chord = new Chord(shape, name);
    }

    /**
     * Leaves shape null; getChord still works because chord is set here.
     */
    public ChordQuestion(String name, ArrayList<String> answers, int[] matrix){
        chordName = name;
        if(answers != null) possibleAnswers = answers;
        chord = new Chord(matrix,name);
    }
}
