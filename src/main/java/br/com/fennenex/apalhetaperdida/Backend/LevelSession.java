/*
 * Holds the state of the level being played as a singleton. startLevel overwrites the chord lists,
 * combo, score and practice flag. initialize fetches MainGame once, and saveCurrentLevel depends
 * on it to send a 1-based "world/level" label to analytics. The static shuffleChordsNoRepeat
 * reorders questions so that two with the same chord name sit next to each other only when nothing
 * else is left.
 */
package br.com.fennenex.apalhetaperdida.Backend;

import com.badlogic.gdx.utils.DelayedRemovalArray;
import com.badlogic.gdx.utils.IntArray;

import br.com.fennenex.apalhetaperdida.MainGame;
import br.com.fennenex.apalhetaperdida.Enums.GameType;
import app.config.ChordQuestion;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LevelSession {

    private List<ChordQuestion> chordsToLearn;
    private List<ChordQuestion> chordsLearned;

    private int score;
    private int maxCombo;

    private boolean practiceMode;

    private boolean initialized = false;

    private MainGame mainGame;

    private static LevelSession instance;

    private LevelSession() {
    }

    private String getLevelLabel() {
        int world  = GameContext.getInstance().getProgress().getUnlockedWorld();
        // Example: unlocked world 0 with unlocked level 4 in that world gives "1/5".
        int level = GameContext.getInstance().getProgress().getUnlockedLevel().get(world) + 1;
        return (world + 1) + "/" + level;
    }

    public static LevelSession getInstance() {
        if (instance == null)
            instance = new LevelSession();

        return instance;
    }

    /**
     * Shuffles the chords so that the same chord doesn't come twice in a row whenever possible.
     *
     * Keeps a map from each chord name to the indexes where it appears in the list,
     * and a list with the distinct chord names to pick from.
     */
    public static List<ChordQuestion> shuffleChordsNoRepeat(List<ChordQuestion> chords) {
        // Together with the list below, this splits the input by name: each name maps to all of
        // its positions, and the list holds each name once, in order of first appearance.
        HashMap<String, IntArray> sortedChords = new HashMap<String, IntArray>(); // Guarda os acordes que posso utilizar e seus respectivos index
        DelayedRemovalArray<String> possibleUniqueChords = new DelayedRemovalArray<String>(); // Guarda os tipos de acordes diferentes para eu sortear um

        //Recupera cada acorde podendo repetir e salva o index de todos, e busca apenas os acordes unicos
        for (int index = 0; index < chords.size(); index++) {
            final String chordString = chords.get(index).getChordName();

            // Coletando os indexes
            IntArray temp = sortedChords.get(chordString);

            if (temp != null) {
                temp.add(index);
            } else {
                temp = new IntArray();
                temp.add(index);
                sortedChords.put(chordString, temp);
            }

            // The false argument makes contains compare with equals rather than by identity.
            if (!possibleUniqueChords.contains(chordString, false)) {
                possibleUniqueChords.add(chordString);
            }
        }

        List<ChordQuestion> newChordsOrder = new ArrayList<ChordQuestion>();
        // Name of the chord placed last; both passes below avoid it.
        String mostRecentReusedIndex = "";
        // Counts the picks still to make. It is a float, so the ratio below uses float division.
        float samer = chords.size();
        boolean chordFound;
        int index;

        // Each pass places exactly one question, so the result has as many entries as the input.
        while (samer > 0) {

            int takenChordIdx;

            // Between begin() and end(), removeValue is deferred, so removing a name inside the
            // for loop does not shift the entries still being visited.
            possibleUniqueChords.begin();

            chordFound = false;

            for (int p = 0; p < possibleUniqueChords.size; p++) {
                final String startingIndex = possibleUniqueChords.get(p);
                if (!mostRecentReusedIndex.equals(startingIndex)) {

                    final int amountAvailable = sortedChords.get(startingIndex).size;

                    // A chord holding more than half of the remaining ones is taken first
                    if (amountAvailable / samer > 0.5f) {
                        chordFound = true;
                    }

                    if (chordFound) {
                        // Takes a random one of that name's remaining positions and removes it, so
                        // no question is placed twice.
                        takenChordIdx = sortedChords.get(startingIndex).removeIndex((int) Math.floor(amountAvailable * Math.random()));
                        if (sortedChords.get(startingIndex).size == 0) {
                            sortedChords.remove(startingIndex);
                            possibleUniqueChords.removeValue(startingIndex, false);
                            // remove it from unique chords
                        }
                        final ChordQuestion takenChord = chords.get(takenChordIdx);
                        newChordsOrder.add(takenChord);
                        mostRecentReusedIndex = startingIndex;
                        break;
                    }

                }
            }

            // end() applies the deferred removal, and begin() starts a new deferral for the
            // fallback pick.
            possibleUniqueChords.end();
            possibleUniqueChords.begin();

             if (!chordFound) {
                // Randomly picks any chord different from the most recently used one
                final int amountLeft;

                // When a chord was placed before, one slot is taken out of the random range to
                // stand for it.
                if (mostRecentReusedIndex.isEmpty()) {
                    amountLeft = possibleUniqueChords.size;
                } else {
                    amountLeft = possibleUniqueChords.size - 1;
                }

                index = (int) Math.floor(amountLeft * Math.random());

                final int uniqueChordToIgnore = possibleUniqueChords.indexOf(mostRecentReusedIndex, false);

                // Skips over the excluded name. Example: names [C, G, D], last G at 1, amountLeft
                // 2: index 0 gives C and 1 becomes 2, giving D. When amountLeft is 0, only the
                // last name is left and it is placed again.
                if (uniqueChordToIgnore >= 0 && (index >= uniqueChordToIgnore) && (amountLeft > 0)) {
                    index += 1;
                }

                final String startingIndex = possibleUniqueChords.get(index);
                mostRecentReusedIndex = startingIndex;

                int takenChordIndex;
                final int amountAvailable = sortedChords.get(startingIndex).size;
                takenChordIndex = sortedChords.get(startingIndex).removeIndex((int) Math.floor((amountAvailable) * Math.random()));

                if (sortedChords.get(startingIndex).size == 0) {
                    sortedChords.remove(startingIndex);
                    possibleUniqueChords.removeValue(startingIndex, false);
                }

                newChordsOrder.add(chords.get(takenChordIndex));
            }

            possibleUniqueChords.end();
            samer -= 1;
        }

        return newChordsOrder;
    }

    public int getMaxCombo() {
        return maxCombo;
    }

    public int getScore() {
        return score;
    }

    public void initialize(){
        // Only the first call fetches MainGame; later calls do nothing.
        if (!initialized){
            initialized = true;
            mainGame = MainGame.getInstance();
        }
    }

    public boolean isPracticeMode() {
        return practiceMode;
    }

    public void startLevel(GameType gameType, List<ChordQuestion> chordsToLearn, List<ChordQuestion> chordsLearned, float levelTimeTrial, int comboLength, int score, boolean practiceMode)
    {
        // Stores the given list references as they are and overwrites score and combo, so state
        // from the previous level does not carry over.
        this.chordsToLearn = chordsToLearn;
        this.chordsLearned = chordsLearned;
        this.maxCombo = comboLength;
        this.score = score;
        this.practiceMode = practiceMode;
    }

    public void saveCurrentLevel(){
        // mainGame is set only in initialize, so that must have run first.
        mainGame.getAnalyticsTracker().setUserProperty("currentLevel", getLevelLabel());
    }

    public void setScore(int score){
        this.score = score;
    }

}
