/*
 * Guitar chord shape: a name and one fret number per string across six strings, where -1 marks a
 * string not played. It is built from a space-separated text, from a fret array, or empty and then
 * filled through setters.
 */
package br.com.fennenex.apalhetaperdida.Backend;

public class Chord {
    private static int NUMBER_OF_STRINGS = 6;
    private String chordName;
    private int[] frets;

    public Chord() {}

    public int[] getFrets() {
        return frets;
    }

    public String getName() {
        return chordName;
    }

    public void setFrets(int[] frets) {
        this.frets = frets;
    }

    public void setName(String chordName) {
        this.chordName = chordName;
    }

    /**
     * Parses "X 3 2 0 1 0" into {-1,3,2,0,1,0}, and "P3" becomes 3. Any other token count returns
     * early with six zero frets. A token that is not a number throws NumberFormatException.
     */
    public Chord(String chord, String chordName){
        this.chordName = chordName;

        frets = new int[NUMBER_OF_STRINGS];
        chord = chord.trim();
        String[] frets = chord.split(" ");

        if(frets.length != NUMBER_OF_STRINGS)
            return;

        for(int i = 0; i < NUMBER_OF_STRINGS; ++i)
            if(frets[i].equals("X") || frets[i].equals("x"))
                this.frets[i] = -1; //String not played
            else if(frets[i].contains("P"))
                this.frets[i] = Integer.valueOf(frets[i].replace("P",""));
            else
                this.frets[i] = Integer.valueOf(frets[i]);

    }

    public Chord(int[] frets, String chordName){
        // Cloned, so later changes to the caller's array do not change the chord.
        this.frets = frets.clone();

        if(chordName != null)
            this.chordName = chordName;

    }
}
