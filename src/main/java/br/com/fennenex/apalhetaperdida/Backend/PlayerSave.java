/*
 * Serialized snapshot of a player's whole game state (gold, energy and its timers, language,
 * instructors, learned chords, level progress, three reward-case slots, practice limits and
 * hard-mode choices), mapped to JSON keys through Gson annotations. The constructor fills defaults
 * for a new player, and the getters read stored values back. getWorldsPicks derives per-world pick
 * totals from the progress data. compareTo ranks two saves by advancement through a chain of
 * tie-breakers, so saves can be ordered from least to most advanced.
 */
package br.com.fennenex.apalhetaperdida.Backend;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.google.gson.annotations.SerializedName;

import br.com.fennenex.apalhetaperdida.Enums.CaseSlotState;
import br.com.fennenex.apalhetaperdida.Enums.Language;

import java.util.ArrayList;
import java.util.List;

public class PlayerSave implements Comparable {

    @SerializedName("playerId")
    private String playerId = "";
    @SerializedName("saveVersion")
    private int saveVersion;
    @SerializedName("gold")
    private int gold;
    @SerializedName("language")
    private Language language;
    @SerializedName("energy")
    private int energy;
    @SerializedName("infiniteEnergy")
    private InfiniteEnergyRecord infiniteEnergy;
    @SerializedName("soundOption")
    private boolean soundOption;
    @SerializedName("energySpentOffline")
    private int energySpentOffline;
    @SerializedName("localTime")
    private long localTime;
    @SerializedName("firstHelp")
    private boolean firstHelp;
    @SerializedName("energyTimeLeft")
    private long energyTimeLeft;
    @SerializedName("rewardVideoTimeLeft")
    private long rewardVideoTimeLeft;
    @SerializedName("networkTime")
    private long networkTime;
    @SerializedName("survivalPlayed")
    private int survivalPlayed;
    @SerializedName("timeTrialPlayed")
    private int timeTrialPlayed;
    @SerializedName("instructors")
    private List<InstructorData> instructors;
    @SerializedName("instructorSelected")
    private InstructorData instructorSelected;
    @SerializedName("LearnedChordList")
    private ChordList learnedChordList;

    @SerializedName("progress")
    private SaveData progress;

    @SerializedName("rewardCaseList")
    private ArrayList<AwardSlotSnapshot> rewardCaseList;

    @SerializedName("practiceCooldown")
    private long practiceCooldown;

    @SerializedName("practiceToday")
    private int practiceToday;

    @SerializedName("practiceUnlocked")
    private boolean practiceUnlocked;

    @SerializedName("practiceCooldownEnabled")
    private boolean practiceCooldownEnabled;

    @SerializedName("worldHardSelected")
    private ArrayList<Boolean> worldHardSelected;

    /**
     * Rebuilt from scratch by each getWorldsPicks call, so the stored value is whatever the last
     * call produced.
     */
    @SerializedName("worldsPicks")
    private int[] worldsPicks;

    public PlayerSave() {
        instructors = new ArrayList<InstructorData>();
        learnedChordList = new ChordList();
        // Six minutes in milliseconds.
        energyTimeLeft = 360000L;
        rewardVideoTimeLeft = 0;
        soundOption = true;
        firstHelp = true;
        survivalPlayed =0;
        timeTrialPlayed = 0;
        progress = new SaveData();
        // Exactly three slots are created because compareTo reads indices 0 to 2 of both saves'
        // lists without checking their size.
        rewardCaseList = new ArrayList<AwardSlotSnapshot>(3);
        rewardCaseList.add(new AwardSlotSnapshot());
        rewardCaseList.add(new AwardSlotSnapshot());
        rewardCaseList.add(new AwardSlotSnapshot());
        // One day in milliseconds.
        practiceCooldown = 86400000L;

    }


    public long getNetworkTime() {
        return networkTime;
    }

    public String getPlayerId() {
        return playerId;
    }

    public long getPracticeCooldown() {
        return practiceCooldown;
    }

    public int getPracticeToday() {
        return practiceToday;
    }

    public SaveData getProgress() {
        return progress;
    }

    public ArrayList<AwardSlotSnapshot> getRewardCaseList() {
        return rewardCaseList;
    }

    public long getRewardVideoTimeLeft() {
        return rewardVideoTimeLeft;
    }

    public int getSaveVersion() {
        return saveVersion;
    }

    public int getSurvivalPlayed() {
        return survivalPlayed;
    }

    public int getTimeTrialPlayed() {
        return timeTrialPlayed;
    }

    public ArrayList<Boolean> getWorldHardSelected() {
        return worldHardSelected;
    }

    public int[] getWorldsPicks() {



        // One entry per world from 0 through the unlocked world index, so an unlocked world of 2
        // gives three entries; worlds with no level data stay 0.
        worldsPicks = new int[progress.getUnlockedWorld() + 1];

        Array<IntArray> levels = progress.getLevelPicks();

        // Bounded by both sizes: level rows beyond the array are ignored, and missing rows leave
        // their entries at zero.
        for (int i = 0; i < levels.size && i < worldsPicks.length; i++){

            IntArray result = levels.get(i);

            int total = 0;

            for(int j = 0; j < result.size; j++){

                int num = result.get(j);

                // Negative pick values count as zero, so a world with picks 3, -1 and 2 totals 5.
                if(num <= 0){
                    num = 0;
                }

                total+= num;

            }

            worldsPicks[i] = total;

        }


        return worldsPicks;
    }

    public boolean isFirstHelp() {
        return firstHelp;
    }

    public boolean isPracticeCooldownEnabled() {
        return practiceCooldownEnabled;
    }

    public boolean isPracticeUnlocked() {
        return practiceUnlocked;
    }

    public boolean isSoundOption() {
        return soundOption;
    }

    /**
     * Compares progress, learned chords, instructor cards, reward cases and gold of two player saves.
     *
     * @param o object to compare with.
     * @return a negative number, zero or a positive number indicating if this PlayerSave instance is
     * lesser than, equal to or greater than o.
     */
    @Override
    public int compareTo(Object o) {

        // Comparable is used raw, so anything that is not a PlayerSave fails here with
        // ClassCastException.
        PlayerSave savePlayer = (PlayerSave) o;

        // Progress decides first; each later criterion only breaks a tie left by the one before
        // it.
        int mLevel = this.progress.compareTo(savePlayer.getProgress());

        int result = mLevel;

        if (mLevel == 0) {

            // Next tie-breaker is the number of learned chords; a save with 12 chords against one
            // with 10 gives 2.
            result = this.getLearnedChordList().getChordList().size()
                    - savePlayer.getLearnedChordList().getChordList().size();

            if (result == 0) {
                // Compare instructor cards.
                int mInstructorCount = 0;
                int mCards = 0;
                for (InstructorData instructor : this.instructors) {
                    if (instructor.isCompleted()) {
                        mInstructorCount++;
                    }
                    mCards += instructor.getCurrentCards();
                }
                int savePlayerInstructorCount = 0;
                int savePlayerCards = 0;
                for (InstructorData instructor : savePlayer.getInstructors()) {
                    if (instructor.isCompleted()) {
                        savePlayerInstructorCount++;
                    }
                    savePlayerCards += instructor.getCurrentCards();
                }
                // Completed instructors outrank raw card totals: a save with one completed
                // instructor and 40 cards beats one with none completed and 90 cards, because this
                // difference is already 1.
                result = mInstructorCount - savePlayerInstructorCount;

                if (result == 0) {
                    result = mCards - savePlayerCards;
                }

                if (result == 0) {
                    // Compare chests.
                    int mAwardSlotCount = 0;
                    int savePlayerAwardSlotCount = 0;
                    int mUnlockedChests = 0;
                    int savePlayerUnlockedChests = 0;
                    int mLockedChests = 0;
                    int savePlayerLockedChests = 0;
                    // Walks the three slots of both saves in step; EMPTY slots count toward
                    // nothing, and states other than LOCKED or OPENED count only as occupied.
                    for (int i = 0; i < 3; i++) {
                        CaseSlotState mSlot = this.rewardCaseList.get(i).getCaseSlotState();
                        CaseSlotState savePlayerSlot = savePlayer.getRewardCaseList().get(i)
                                .getCaseSlotState();
                        if (mSlot != CaseSlotState.EMPTY) {
                            mAwardSlotCount++;
                            if (mSlot == CaseSlotState.LOCKED) mLockedChests++;
                            else if (mSlot == CaseSlotState.OPENED) mUnlockedChests++;
                        }
                        if (savePlayerSlot != CaseSlotState.EMPTY) {
                            savePlayerAwardSlotCount++;
                            if (savePlayerSlot == CaseSlotState.LOCKED) savePlayerLockedChests++;
                            else if (savePlayerSlot == CaseSlotState.OPENED)
                                savePlayerUnlockedChests++;
                        }
                    }
                    result = mAwardSlotCount - savePlayerAwardSlotCount;
                    if (result == 0) result = mUnlockedChests - savePlayerUnlockedChests;
                    // Operands are reversed here, so the save with fewer LOCKED chests compares as
                    // greater.
                    if (result == 0) result = savePlayerLockedChests - mLockedChests;
                    // Gold is the last tie-breaker; zero here means the saves match on every
                    // compared field.
                    if (result == 0) result = this.gold - savePlayer.getGold();
                }
            }
        }
        return result;
    }

    public int getEnergy() {
        return energy;
    }

    public int getEnergySpentOffline() {
        return energySpentOffline;
    }

    public long getEnergyTimeLeft() {
        return energyTimeLeft;
    }

    public int getGold() {
        return gold;
    }

    public InfiniteEnergyRecord getInfiniteEnergy() {
        // Supplies a record with initial time 0 when none is stored, such as a save read without
        // that key, so callers never receive null.
        if (infiniteEnergy == null) {
            infiniteEnergy = new InfiniteEnergyRecord(0);
        }
        return infiniteEnergy;
    }

    public InstructorData getInstructorSelected() {
        return instructorSelected;
    }

    public List<InstructorData> getInstructors() {
        return instructors;
    }

    public Language getLanguage() {
        return language;
    }

    public ChordList getLearnedChordList() {
        return learnedChordList;
    }

    public long getLocalTime() {
        return localTime;
    }
}
