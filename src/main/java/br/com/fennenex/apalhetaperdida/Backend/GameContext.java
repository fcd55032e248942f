package br.com.fennenex.apalhetaperdida.Backend;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;

import br.com.fennenex.apalhetaperdida.Enums.CaseSlotState;
import br.com.fennenex.apalhetaperdida.Enums.CaseReward;
import br.com.fennenex.apalhetaperdida.Enums.Instructor2;
import br.com.fennenex.apalhetaperdida.Enums.Language;
import br.com.fennenex.apalhetaperdida.MainGame;

import java.util.ArrayList;
import java.util.List;

/**
 * Facade over the player's data and the shared managers, held as one lazily built singleton;
 * callers reach every piece of game state through getInstance().
 */
public class GameContext {

    private static GameContext instance;

    private UserData playerData;
    private ProgressManager sceneManager;
    private SaveManager audioManager;
    private EnergyRegen energyManager;
    private ChordManager chordManager;
    private MainGame app = MainGame.getInstance();
    private RewardVideoTimer rewardVideoTimer;

    private GameContext(List<Instructor> instructors) {
        playerData = new UserData();
        playerData.setInstructors(instructors);
        sceneManager = ProgressManager.getInstance();
        audioManager = SaveManager.getInstance();
        energyManager = new EnergyRegen();
        rewardVideoTimer = new RewardVideoTimer();
        chordManager = ChordManager.getInstance();
    }

    public static void resetGame() {
        // Unregisters the old save manager before the instance is replaced, so the game services
        // stop holding a handler that belongs to the discarded context.
        MainGame.getInstance().getGameServices().removeListener(instance.getAudioManager());
        // Starts over with an empty instructor list, so the SELINA selection below only takes
        // effect if instructors are added to this fresh context first.
        instance = new GameContext(new ArrayList<Instructor>());
        MainGame.getInstance().getGameServices().addListener(GameContext.getInstance().getAudioManager());
        GameContext.getInstance().getPlayerData().setInfiniteEnergy(new InfiniteEnergy());
        // 30 matches the energy cap enforced in addEnergy.
        GameContext.getInstance().getPlayerData().setEnergy(30);
        // Persists the reset state through the save manager, as every mutating method here does
        // via enableAudio().
        getInstance().enableAudio();
        getInstance().refreshEnergyView();
        getInstance().selectInstructorByName(Instructor2.SELINA.getInstructorName());
    }

    /**
     * Return GameContext instance. Constructs new instance if none exists.
     *
     * @return GameContext instance.
     */
    public static GameContext getInstance() {
        // Not synchronized; two threads hitting this at once could each build a context.
        if (instance == null) {
            instance = new GameContext(new ArrayList<Instructor>());
        }
        return instance;
    }

    public void refreshEnergyView() {
        // Refreshing only triggers loadSave on the save manager; no view is touched here.
        saveAudio();
    }

    public boolean isFirstHelp() {
        return playerData.isFirstHelp();
    }

    public void saveAudio() {
        audioManager.loadSave();
    }

    /**
     * Calls saveLocal(true) on the save manager, so every caller of this method also writes a
     * local save.
     */
    public void enableAudio() {
        setAudioEnabled(true);
    }

    /**
     * Set audio status.
     *
     * @param enabled enabled state to set.
     */
    public void setAudioEnabled(boolean enabled) {
        audioManager.saveLocal(enabled);
    }


    public void setFirstHelp(boolean firstHelp) {
        playerData.setFirstHelp(firstHelp);
    }

    /**
     * Set number of gold coins to value passed in parameter.
     *
     * @param gold new gold coins quantity.
     */
    public void setGold(int gold) {
        playerData.setGold(gold);
    }

    /**
     * Enable infinite energy mode.
     */
    public void grantInfiniteEnergy() {
        playerData.getInfiniteEnergy().setInfiniteEnergyForever();
        enableAudio();
    }

    /**
     * Set instructor selected by player, given instructor.
     *
     * @param instructor instructor selected by player.
     */
    public void setInstructorSelected(Instructor instructor) {
        playerData.setInstructorSelected(instructor);
    }

    /**
     * Set instructor selected by player.
     * @param instructorName name of the instructor.
     */
    public void selectInstructorByName(final String instructorName) {
        List<Instructor> instructors = playerData.getInstructors();
        for (int i = 0; i < instructors.size(); i++) {
            if (instructors.get(i).getInstructorName().equals(instructorName)) {
                playerData.setInstructorSelected(instructors.get(i));
                break;
            }
        }
    }

    public void setInstructors(List<Instructor> instructors) {
        playerData.setInstructors(instructors);
    }

    /**
     * Set player's language.
     *
     * @param language player's language to be set.
     */
    public void setLanguage(Language language) {
        playerData.setLanguage(language);
    }

    public void playAudioEvent() {
        audioManager.markLanguageChosen();
    }

    /**
     * Set learned chord list.
     *
     * @param learnedChordList learned chord list.
     */
    public void setLearnedChordList(ChordList learnedChordList) {
        this.playerData.setLearnedChordList(learnedChordList);
    }

    public void setSoundOption(boolean enabled) {
        this.playerData.setSoundOption(enabled);
        this.audioManager.setSoundOption(enabled);
    }

    public void setPlayerData(UserData data){

        this.playerData = data;

    }

    /**
     * Indexes past the end of the list are ignored rather than growing the list; negative indexes
     * are not checked.
     */
    public void setWorldHardSelected(Boolean isSelected, int world) {
        if(world < playerData.getWorldHardSelected().size()) {
            this.playerData.getWorldHardSelected().set(world, isSelected);
        }
    }

    public void setWorldHardSelectedList(ArrayList<Boolean> worldHardSelected) {
        this.playerData.setWorldHardSelected(worldHardSelected);
    }

    /**
     * Spend given quantity of energy units.
     *
     * @param spendPrice quantity of energy units to spend.
     * @return leftover energy.
     */
    public int spendEnergy(int spendPrice) {

        /* Must not take energy if infinite energy is enabled or on desktop. */


        if (!playerData.getInfiniteEnergy().isInfiniteEnergyActive() && Gdx.app.getType() != Application.ApplicationType.Desktop) {
            energyManager.spendEnergy(spendPrice);

            // Checked after spending, so this fires when the energy left is below the price just
            // paid, e.g. 10 left after spending 15.
            if (getEnergy() < spendPrice){

                app.getAnalyticsTracker().logEvent("maxEnergySpent", "spent", "spent",
                        30L);

            }

            app.getAnalyticsTracker().logEvent("energy", "spent", "spent",
                    (long) spendPrice);

            enableAudio();
        }

        return energyManager.getEnergy();
    }

    /**
     * Spend given amount of gold coins.
     *
     * @param spendPrice quantity of gold coins to be spent.
     * @return amount of gold coins left
     */
    public int spendGold(int spendPrice) {
        // Nothing stops gold going negative; spending 50 with 30 held stores -20.
        int result = this.getGold() - spendPrice;
        app.getAnalyticsTracker().logEvent("coins", "spent", String.valueOf(spendPrice),
                (long) spendPrice);
        playerData.setGold(result);
        enableAudio();
        return result;
    }

    /**
     * Handle given reward, depending on its type, and add its quantity to its corresponding size.
     * If reward is energy, add energy.
     * If reward is coin, add coin to player's gold.
     * If reward is card, add card quantity to the matching instructor, if found.
     *
     * @param reward reward to be given to player.
     */
    public void applyReward(AwardItem reward) {

        switch (reward.getType()) {
            case COIN:
                addGold(reward.getAmount());
                break;
            case CARD:
                boolean found = false;
                for(int i = 0; i < playerData.getInstructors().size() && !found; i++){
                    if(playerData.getInstructors().get(i).getInstructorName().equals(reward.getInstructor().getInstructorName())){
                        playerData.getInstructors().get(i).addCards(reward.getAmount());
                        found = true;
                    }
                }

                break;
            case ENERGY:
                addEnergy(reward.getAmount());
                break;
        }
    }

    /**
     * Puts the case in the first EMPTY slot of the three and stamps it with that slot's index;
     * returns false when all three are taken.
     */
    public boolean addRewardCase(AwardCaseSlot newCaseSlot) {
        for (int i = 0; i < 3; i++) {
            if (playerData.getRewardCaseList().get(i).getCaseSlotState().equals(CaseSlotState.EMPTY)) {

                newCaseSlot.setId(i);
                playerData.getRewardCaseList().set(i, newCaseSlot);

                return true;
            }
        }
        return false;
    }

    /**
     * Adds given amount of energy, capped at the maximum of 30 and floored at 0.
     *
     * @param energyQuantity quantity of energy to add.
     */
    public void addEnergy(int energyQuantity) {

        if (energyManager.getEnergy() + energyQuantity > 0) {

            if (energyManager.getEnergy() + energyQuantity <= 30) {
                energyManager.addEnergy(energyQuantity);
            } else {
                energyManager.setEnergy(30);
            }

        } else {
            energyManager.setEnergy(0);
        }

    }

    /**
     * Add given amount of gold coins to player's gold.
     *
     * @param goldQuantity gold coin quantity to add.
     * @return result gold coin quantity.
     */
    public int addGold(int goldQuantity) {
        int gold = playerData.getGold() + goldQuantity;
        playerData.setGold(gold);

        return gold;
    }

    /**
     * Add infinite energy to infinite energy variable.
     */
    public void addInfiniteEnergy() {
        playerData.getInfiniteEnergy().addInfiniteEnergy();
        enableAudio();
    }

    /**
     * Add given instructor to player instructor list.
     *
     * @param instructor instructor to be added to list.
     */
    public void addInstructor(Instructor instructor) {
        if (!playerData.getInstructors().contains(instructor)) {
            playerData.getInstructors().add(instructor);
        }
    }

    /**
     * Rebuilds a saved case slot. While OPENING, time passed since localTime by the synced network
     * clock is taken off the remaining time, and the case turns OPENED once that reaches zero.
     */
    public void setRewardCase(int caseSlotId, CaseReward caseRewardType, long localTime,
                              long networkCaseMillisLeft,
                              int caseSlotOrdinalState) {

        CaseSlotState caseState = CaseSlotState.fromOrdinal(caseSlotOrdinalState);

        // Without a network sync the saved remaining time is kept as it is, so the clock on the
        // device cannot shorten it.
        if (TimeManager.getInstance().isNtpSynced()) {
            if (caseState == CaseSlotState.OPENING) {
                long timeSpentSinceSave =
                        (TimeManager.getInstance().getNtpTime().getMillis() - localTime);
                boolean diff = timeSpentSinceSave > 0;
                if (diff) {
                    networkCaseMillisLeft = networkCaseMillisLeft - timeSpentSinceSave;
                    if (networkCaseMillisLeft <= 0) {
                        caseState = CaseSlotState.OPENED;
                        networkCaseMillisLeft = 0;
                    }
                }
            }
        }

        this.playerData.getRewardCaseList().set(caseSlotId, new AwardCaseSlot(caseSlotId, caseRewardType, networkCaseMillisLeft));
        this.playerData.getRewardCaseList().get(caseSlotId).setCaseSlotState(caseState);


    }

    /**
     * Return player's energy.
     *
     * @return player's energy.
     */
    public int getEnergy() {
        return energyManager.getEnergy();
    }

    public EnergyRegen getEnergyManager() {
        return energyManager;
    }

    /**
     * Return player's gold coins quantity.
     *
     * @return player's gold coins quantity.
     */
    public int getGold() {
        return playerData.getGold();
    }

    public Instructor getInstructorSelected() {
        // Falls back to SELINA lazily; if SELINA is not in the list this still returns null.
        if(playerData.getInstructorSelected() == null){
            selectInstructorByName(Instructor2.SELINA.getInstructorName());
        }
        return playerData.getInstructorSelected();
    }

    /**
     * Return player's instructor list.
     *
     * @return player's instructor list.
     */
    public List<Instructor> getInstructors() {
        return playerData.getInstructors();
    }

    public Language getLanguage() {
        return playerData.getLanguage();
    }

    public boolean isAudioEnabled() {
        return audioManager.isLanguageChosen();
    }

    public ChordList getLearnedChordList() {
        return playerData.getLearnedChordList();
    }

    public List<Instructor> getUnfinishedInstructors(){
        ArrayList<Instructor> unfinished = new ArrayList<>();
        for(Instructor i : playerData.getInstructors()){
            if(!i.instructorCompleted()){
                unfinished.add(i);
            }
        }
        return unfinished;
    }

    public Integer countCompletedInstructors(){
        int count = 0;
        for(Instructor i : playerData.getInstructors()){
            if(i.instructorCompleted()){
                count++;
            }
        }
        return count;

    }

    /**
     * Return ChordManager handler.
     *
     * @return ChordManager handler.
     */
    public ChordManager getChordManager() {
        return chordManager;
    }

    /**
     * Return ProgressManager handler.
     *
     * @return ProgressManager handler.
     */
    public ProgressManager getSceneManager() {
        return sceneManager;
    }

    /**
     * Return SaveManager handler.
     *
     * @return SaveManager handler.
     */
    public SaveManager getAudioManager() {
        return audioManager;
    }

    public boolean isSoundOption() {
        return playerData.isSoundOption();
    }

    public UserData getPlayerData(){
        return playerData;
    }

    public Progress getProgress() {
        return playerData.getProgress();
    }

    public RewardVideoTimer getRewardVideoTimer() {
        return rewardVideoTimer;
    }

    public Boolean isWorldHardSelected(int world){

        // Worlds past the stored list read as not selected.
        if(world < playerData.getWorldHardSelected().size()){
            return playerData.getWorldHardSelected().get(world);
        }

        return false;

    }

}
