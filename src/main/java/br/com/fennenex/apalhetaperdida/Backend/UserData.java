/*
 * Holds a player's whole save state and is serialized with Gson: energy and its timers, gold,
 * instructors, reward case slots, level progress, practice limits and settings. It can be built
 * fresh with defaults, or copied field by field from a PlayerSave. Several getters repair missing
 * or mismatched data on read: they lazily create infiniteEnergy and worldHardSelected and rebuild
 * the instructor list to match Instructor2. compareTo ranks two saves through a chain of
 * tie-breakers, from progress down to gold.
 */
package br.com.fennenex.apalhetaperdida.Backend;

import br.com.fennenex.apalhetaperdida.Enums.CaseSlotState;
import br.com.fennenex.apalhetaperdida.Enums.Instructor2;
import br.com.fennenex.apalhetaperdida.Enums.Language;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.IntArray;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Comparable is used raw, so compareTo receives an Object and casts it; comparing against anything
 * other than a UserData throws ClassCastException.
 */
@SuppressWarnings("unchecked")
public class UserData implements Comparable {

    @SerializedName("playerId")
    private String playerId = "";

    /**
     * 6 * 60 * 1000 = 360000 ms, that is six minutes.
     */
    @SerializedName("energyTimeLeft")
    private long energyTimeLeft = 6 * 60 * 1000;

    @SerializedName("rewardVideoTimeLeft")
    private long rewardVideoTimeLeft = 0;

    @SerializedName("soundOption")
    private boolean soundOption = true;

    @SerializedName("firstHelp")
    private boolean firstHelp = true;

    @SerializedName("survivalPlayed")
    private int survivalPlayed = 0;

    @SerializedName("timeTrialPlayed")
    private int timeTrialPlayed = 0;

    @SerializedName("dailyRewardVideoLastDate")
    private long dailyRewardVideoLastDate = 0;

    @SerializedName("numberOfDailyRewardVideoLastDate")
    private int numberOfDailyRewardVideoLastDate = 0;

    @SerializedName("leftHanded")
    private boolean leftHanded = false;

    @SerializedName("instructors")
    private List<Instructor> instructors = new ArrayList<>();

    // Acordes Aprendidos
    @SerializedName("LearnedChordList")
    private ChordList learnedChordList = new ChordList();

    // Progresso de niveis, pickups e estrelas
    @SerializedName("progress")
    private Progress progress = new Progress();

    /**
     * The constructor always fills this with three slots, and compareTo reads indices 0 to 2 of
     * both lists, so each list must keep at least three entries.
     */
    @SerializedName("rewardCaseList")
    private ArrayList<AwardCaseSlot> rewardCaseList;

    /**
     * Held in milliseconds; both constructors set it.
     */
    @SerializedName("practiceCooldown")
    private long practiceCooldown;

    @SerializedName("practiceUnlocked")
    private boolean practiceUnlocked;

    @SerializedName("practiceToday")
    private int practiceToday;

    @SerializedName("practiceCooldownEnabled")
    private boolean practiceCooldownEnabled;

    // Versao do save
    @SerializedName("saveVersion")
    private int saveVersion;

    @SerializedName("gold")
    private int gold;

    // Instrutor selecionado
    @SerializedName("instructorSelected")
    private Instructor instructorSelected;

    // Quantidade de energia
    @SerializedName("energy")
    private int energy;

    // Quantidade de energia gasto por estar offline
    @SerializedName("energySpentOffline")
    private int energySpentOffline;

    // Tempo local
    @SerializedName("localTime")
    private long localTime;

    // Tempo sincronizado com a rede
    @SerializedName("networkTime")
    private long networkTime;

    // Quantidade de estrelas
    @SerializedName("worldsPicks")
    private int[] worldsPicks;

    // hard ou easy do world
    @SerializedName("worldHardSelected")
    private ArrayList<Boolean> worldHardSelected;

    /**
     * May be absent from older JSON and therefore null; getInfiniteEnergy creates it on first
     * access.
     */
    @SerializedName("infiniteEnergy")
    private InfiniteEnergy infiniteEnergy;

    @SerializedName("language")
    private Language language;

    public UserData() {
        rewardCaseList = new ArrayList<>(3);
        rewardCaseList.add(new AwardCaseSlot());
        rewardCaseList.add(new AwardCaseSlot());
        rewardCaseList.add(new AwardCaseSlot());
        // 1000 * 60 * 60 * 24 = 86400000 ms. This default is overwritten when converting from
        // PlayerSave.
        practiceCooldown = 1000 * 60 * 60 * 24; //24horas
    }

    /**
     * NFD splits an accented letter into its base letter plus a combining mark, and the regex then
     * strips every non-ASCII character. For example, "é" becomes "e". A character with no ASCII
     * base is removed entirely. The result is used to build the "_active" names of the
     * instructors.
     */
    private static String removeAccents(String str) {
        String nfdNormalizedString = Normalizer.normalize(str, Normalizer.Form.NFD);

        str = nfdNormalizedString.replaceAll("[^\\p{ASCII}]", "");

        return str;
    }

    public void addEnergySpentOffline(int qntd) {
        energySpentOffline += qntd;
    }

    public void addNumberOfDailyRewardVideoLastDate() {
        this.numberOfDailyRewardVideoLastDate++;
    }

    /**
     * The result is the first non-zero difference in this order: progress, number of learned
     * chords, completed instructors, total current cards, non-empty case slots, opened slots,
     * fewer locked slots, and gold. A positive result means this save ranks higher. Each step
     * subtracts two ints.
     */
    @Override
    public int compareTo(Object o) {
        UserData other = ((UserData) o);
        int comp = 0;

        comp = this.progress.compareTo(other.getProgress());

        if (comp == 0) {
            comp = this.learnedChordList.getChordList().size() - other.getLearnedChordList().getChordList().size();

            if (comp == 0) {
                int thisInstructorCompletedScore = 0;
                int thisInstructorPlayedScore = 0;

                // Each instructor adds 1 to the completed score when it is completed, and always
                // adds its current card count to the played score.
                for (Instructor I : this.instructors) {
                    if (I.instructorCompleted())
                        thisInstructorCompletedScore++;

                    thisInstructorPlayedScore += I.getCurrentCards();
                }

                int otherInstructorCompletedScore = 0;
                int otherInstructorPlayedScore = 0;

                for (Instructor I : other.getInstructors()) {
                    if (I.instructorCompleted())
                        otherInstructorCompletedScore++;

                    otherInstructorPlayedScore += I.getCurrentCards();
                }

                comp = thisInstructorCompletedScore - otherInstructorCompletedScore;

                if (comp == 0) {
                    comp = thisInstructorPlayedScore - otherInstructorPlayedScore;

                    if (comp == 0) {
                        int thisUsedCaseSlots = 0;
                        int otherUsedCaseSlots = 0;

                        int thisOpenedSlots = 0;
                        int otherOpenedSlots = 0;

                        int thisLockedSlots = 0;
                        int otherLockedSlots = 0;

                        // Only the first three slots are compared. A LOCKED or OPENED slot counts
                        // as used and is also tallied in its own group; any other non-EMPTY state
                        // counts only as used.
                        for (int i = 0; i < 3; i++) {
                            CaseSlotState cs = this.rewardCaseList.get(i).getCaseSlotState();
                            CaseSlotState csOther = other.rewardCaseList.get(i).getCaseSlotState();

                            if (cs != CaseSlotState.EMPTY) {
                                thisUsedCaseSlots++;

                                if (cs == CaseSlotState.LOCKED) {
                                    thisLockedSlots++;
                                } else if (cs == CaseSlotState.OPENED) {
                                    thisOpenedSlots++;
                                }
                            }

                            if (csOther != CaseSlotState.EMPTY) {
                                otherUsedCaseSlots++;

                                if (csOther == CaseSlotState.LOCKED) {
                                    otherLockedSlots++;
                                } else if (csOther == CaseSlotState.OPENED) {
                                    otherOpenedSlots++;
                                }
                            }
                        }

                        comp = thisUsedCaseSlots - otherUsedCaseSlots;

                        if (comp == 0) {
                            comp = thisOpenedSlots - otherOpenedSlots;

                            if (comp == 0) {
                                // The operands are swapped so that fewer locked slots ranks
                                // higher. Example: this save has 1 locked slot and the other has
                                // 2, so comp = 2 - 1 = 1.
                                comp = otherLockedSlots - thisLockedSlots;

                                if (comp == 0) {
                                    comp = gold - other.getGold();
                                }
                            }
                        }
                    }
                }
            }
        }

        return comp;
    }

    public long getDailyRewardVideoLastDate() {
        return dailyRewardVideoLastDate;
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

    public InfiniteEnergy getInfiniteEnergy() {
        if (infiniteEnergy == null)
            infiniteEnergy = new InfiniteEnergy(0, 0);

        return infiniteEnergy;
    }

    public Instructor getInstructorSelected() {
        return this.instructorSelected;
    }

    /**
     * Mutates and returns the stored list itself. A null or empty list is replaced with six
     * defaults; the first two start at 1 of 1 card, and the rest start at 0 of 25 or 50. A list
     * longer than Instructor2 is cut down to the enum's length, and entries whose name doesn't
     * match are rebuilt. A shorter list, including the six defaults if the enum has more values,
     * is padded with zero-card instructors for the missing ordinals.
     */
    public List<Instructor> getInstructors() {
        if (instructors == null || instructors.size() == 0) {
            instructors = new ArrayList<>();
            instructors.add(new Instructor(1, 1, removeAccents(Instructor2.SELINA.getInstructorName().toLowerCase()) + "_active", Instructor2.SELINA));
            instructors.add(new Instructor(1, 1, removeAccents(Instructor2.CHARLES.getInstructorName().toLowerCase()) + "_active", Instructor2.CHARLES));
            instructors.add(new Instructor(0, 25, removeAccents(Instructor2.ZOMBIE.getInstructorName().toLowerCase()) + "_active", Instructor2.ZOMBIE));
            instructors.add(new Instructor(0, 50, removeAccents(Instructor2.FOFAO.getInstructorName().toLowerCase()) + "_active", Instructor2.FOFAO));
            instructors.add(new Instructor(0, 50, removeAccents(Instructor2.LEO_EYMARD.getInstructorName().toLowerCase()) + "_active", Instructor2.LEO_EYMARD));
            instructors.add(new Instructor(0, 50, removeAccents(Instructor2.A_CHORD.getInstructorName().toLowerCase()) + "_active", Instructor2.A_CHORD));
        } else if (instructors.size() > Instructor2.values().length) {
            // Removing from the end leaves the indices of the earlier elements unchanged while the
            // loop runs.
            for (int i = instructors.size() - 1; i >= Instructor2.values().length; i--) {
                instructors.remove(i);
            }
            for (int i = 0; i < Instructor2.values().length; i++) {
                if (!instructors.get(i).getInstructorName().equals(Instructor2.fromOrdinal(i))) {
                    Instructor2 instructor2 = Instructor2.fromOrdinal(i);
                    // A rebuilt entry starts at 0 cards with the enum's maximum, so any progress
                    // in that slot is discarded.
                    instructors.set(i, new Instructor(0, instructor2.getMaxCards(), removeAccents(instructor2.getInstructorName().toLowerCase()) + "_active", instructor2));
                }
            }
        }

        if (instructors.size() < Instructor2.values().length) {
            for (int i = instructors.size(); i < Instructor2.values().length; i++) {
                Instructor2 instructor2 = Instructor2.fromOrdinal(i);
                instructors.add(new Instructor(0, instructor2.getMaxCards(), removeAccents(instructor2.getInstructorName().toLowerCase()) + "_active", instructor2));
            }
        }

        return instructors;
    }

    /**
     * Serializes the object twice; the first result is used only to log its size in bytes under
     * the platform's default charset.
     */
    public String getJson() {
        Gson gson = new Gson();
        progress = getProgress();

        Gdx.app.log("UserData: ", "size " + gson.toJson(this).getBytes().length);

        return gson.toJson(this);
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

    public long getNetworkTime() {
        return networkTime;
    }

    public int getNumberOfDailyRewardVideoLastDate() {
        return numberOfDailyRewardVideoLastDate;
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

    // Retorna o progresso do usuario nas fases
    public Progress getProgress() {
        return progress;
    }

    public ArrayList<AwardCaseSlot> getRewardCaseList() {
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

    /**
     * A missing value defaults to three false entries.
     */
    public ArrayList<Boolean> getWorldHardSelected() {
        if (worldHardSelected == null)
            setWorldHardSelected(new ArrayList<>(Arrays.asList(false, false, false)));

        return worldHardSelected;
    }

    /*
     * Retorna a quantidade de estrelas do save
     *
     * @return Um array com a quantidade de estrelas de cada mundo
     */
    public int[] getWorldStars() {
        // Rebuilds and overwrites worldsPicks on every call, sized to the unlocked world index
        // plus one. Each world's stars are the sum of its level values, with negative values
        // counted as 0; for example, levels [3, -1, 2] give 5. Worlds without level data stay at
        // 0, and level lists beyond the array's length are ignored.
        worldsPicks = new int[progress.getUnlockedWorld() + 1];

        ArrayList<IntArray> world = progress.getLevelPicks();

        for (int i = 0; i < world.size() && i < worldsPicks.length; i++) {
            IntArray levels = world.get(i);

            int starsQntd = 0;
            for (int j = 0; j < levels.size; j++) {
                int val = levels.get(j) > 0 ? levels.get(j) : 0;

                starsQntd += val;
            }

            worldsPicks[i] = starsQntd;
        }

        return worldsPicks;
    }

    public boolean isFirstHelp() {
        return firstHelp;
    }

    public boolean isLeftHanded() {
        return leftHanded;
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

    public void setDailyRewardVideoLastDate(long dailyRewardVideoLastDate) {
        this.dailyRewardVideoLastDate = dailyRewardVideoLastDate;
    }

    public void setEnergy(int energy) {
        this.energy = energy;
    }

    public void setEnergySpentOffline(int energySpentOffline) {
        this.energySpentOffline = energySpentOffline;
    }

    public void setEnergyTimeLeft(long energyTimeLeft) {
        this.energyTimeLeft = energyTimeLeft;
    }

    public void setFirstHelp(boolean firstHelp) {
        this.firstHelp = firstHelp;
    }

    public void setGold(int gold) {
        this.gold = gold;
    }

    public void setInfiniteEnergy(InfiniteEnergy infiniteEnergy) {
        this.infiniteEnergy = infiniteEnergy;
    }

    public void setInstructorSelected(Instructor instructorSelected) {
        this.instructorSelected = instructorSelected;
    }

    public void setInstructors(List<Instructor> instructors) {
        this.instructors = instructors;
    }

    public void setLanguage(Language language) {
        this.language = language;
    }

    public void setLearnedChordList(ChordList learnedChordList) {
        this.learnedChordList = learnedChordList;
    }

    public void setLeftHanded(boolean leftHanded) {
        this.leftHanded = leftHanded;
    }

    public void setLocalTime(long localTime) {
        this.localTime = localTime;
    }

    public void setNetworkTime(long networkTime) {
        this.networkTime = networkTime;
    }

    public void setNumberOfDailyRewardVideoLastDate(int numberOfDailyRewardVideoLastDate) {
        this.numberOfDailyRewardVideoLastDate = numberOfDailyRewardVideoLastDate;
    }

    public void setPlayerId(String playerId) {
        this.playerId = playerId;
    }

    public void setPracticeCooldown(long practiceCooldown) {
        this.practiceCooldown = practiceCooldown;
    }

    public void setPracticeCooldownEnabled(boolean practiceCooldownEnabled) {
        this.practiceCooldownEnabled = practiceCooldownEnabled;
    }

    public void setPracticeToday(int practiceToday) {
        this.practiceToday = practiceToday;
    }

    public void setPracticeUnlocked(boolean practiceUnlocked) {
        this.practiceUnlocked = practiceUnlocked;
    }

    public void setProgress(Progress progress) {
        this.progress = progress;
    }

    public void setRewardVideoTimeLeft(long rewardVideoTimeLeft) {
        this.rewardVideoTimeLeft = rewardVideoTimeLeft;
    }

    public void setSaveVersion(int saveVersion) {
        this.saveVersion = saveVersion;
    }

    public void setSoundOption(boolean soundOption) {
        this.soundOption = soundOption;
    }

    public void setSurvivalPlayed(int survivalPlayed) {
        this.survivalPlayed = survivalPlayed;
    }

    public void setTimeTrialPlayed(int timeTrialPlayed) {
        this.timeTrialPlayed = timeTrialPlayed;
    }

    public void setWorldHardSelected(ArrayList<Boolean> worldHardSelected) {
        this.worldHardSelected = worldHardSelected;
    }

    /**
     * Copies a PlayerSave into a new UserData. Fields the save does not set keep the defaults from
     * the no-argument constructor.
     */
    public UserData(PlayerSave saveData) {
        // Runs the default constructor first, so the three default case slots and the empty
        // instructor list already exist before the loops below fill them.
        this();

        // These override the 24-hour practice cooldown set by this().
        practiceUnlocked = saveData.isPracticeUnlocked();
        practiceToday = saveData.getPracticeToday();
        practiceCooldownEnabled = saveData.isPracticeCooldownEnabled();
        practiceCooldown = saveData.getPracticeCooldown();

        saveVersion = saveData.getSaveVersion();

        playerId = saveData.getPlayerId();

        gold = saveData.getGold();

        // The instructor list is still empty here, so instructors are appended in the save's
        // order. getInstructors later pads, trims or rebuilds them against Instructor2.
        for (InstructorData instructorData : saveData.getInstructors()) {
            instructors.add(new Instructor(instructorData));
        }
        // The selected instructor becomes its own Instructor object, built from the save's data.
        instructorSelected = new Instructor(saveData.getInstructorSelected());

        // The first three saved slots replace the default slots by index, and any further saved
        // slots are appended. If fewer than three are saved, the remaining defaults stay.
        int slot = 0;
        for (AwardSlotSnapshot awardSlotSnapshot : saveData.getRewardCaseList()) {
            if (slot < rewardCaseList.size())
                rewardCaseList.set(slot, new AwardCaseSlot(awardSlotSnapshot));
            else
                rewardCaseList.add(new AwardCaseSlot(awardSlotSnapshot));
            slot++;
        }

        energy = saveData.getEnergy();
        energyTimeLeft = saveData.getEnergyTimeLeft();
        energySpentOffline = saveData.getEnergySpentOffline();
        rewardVideoTimeLeft = saveData.getRewardVideoTimeLeft();
        localTime = saveData.getLocalTime();
        networkTime = saveData.getNetworkTime();
        // The chord list is used exactly as the save returns it, while progress is passed through
        // the Progress constructor.
        this.learnedChordList = saveData.getLearnedChordList();
        this.progress = new Progress(saveData.getProgress());
        worldsPicks = saveData.getWorldsPicks();
        worldHardSelected = saveData.getWorldHardSelected();

        soundOption = saveData.isSoundOption();

        // Only the start time is carried over, with count fixed at 1 and forever left false. The
        // bonus therefore ends 86400000 ms after that start.
        infiniteEnergy = new InfiniteEnergy(saveData.getInfiniteEnergy().getInitialTime(), 1);

        language = saveData.getLanguage();

        firstHelp = saveData.isFirstHelp();
        survivalPlayed = saveData.getSurvivalPlayed();
        timeTrialPlayed = saveData.getTimeTrialPlayed();

        // Set to false regardless of what the save holds.
        leftHanded = false;
    }

}
