package br.com.fennenex.apalhetaperdida.Backend;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import br.com.fennenex.apalhetaperdida.Enums.Achievement;
import br.com.fennenex.apalhetaperdida.Enums.Instructor2;
import br.com.fennenex.apalhetaperdida.MainGame;

/**
 * Runtime instructor card state; reaching maxCards unlocks the matching achievement and reports
 * the completed count.
 */
public class Instructor {

    /**
     * transient keeps this out of the Gson output; maxCards per instance is what actually counts.
     */
    public static final transient int MAX_CARDS = 50;
    @SerializedName("currentCards")
    private int currentCards;

    @SerializedName("maxCards")
    private int maxCards;

    @SerializedName("instructorImage")
    private String instructorImage;

    @SerializedName("instructor")
    private Instructor2 instructor;


    public Instructor() {
    }

    /**
     * Adds given value to instructor current card quantity.
     *
     * @param quantity quantity of cards to be added.
     */
    public void addCards(int quantity) {

        currentCards += quantity;

        // Fires on every add while at or over the max, so achievements and analytics can repeat
        // for an instructor that is already complete.
        if (currentCards >= maxCards) {

            switch (instructor) {

                case LEO_EYMARD:

                    MainGame.getInstance().getGameServices().unlockAchievement(Achievement.LEO_UNLOCK);

                    break;

                case FOFAO:

                    MainGame.getInstance().getGameServices().unlockAchievement(Achievement.FOFAO_UNLOCK);
                    break;

                case ZOMBIE:

                    MainGame.getInstance().getGameServices().unlockAchievement(Achievement.ZUMBI_UNLOCK);
                    break;

                case A_CHORD:

                    MainGame.getInstance().getGameServices().unlockAchievement(Achievement.A_CHORD_UNLOCK);
                    break;

            }

            // Counts completed instructors across the whole player list, which depends on this
            // instructor being in that list.
            List<Instructor> instructors = GameContext.getInstance().getPlayerData().getInstructors();
            int counter = 0;

            for(int i = 0; i < instructors.size(); i++){

                Instructor ins = instructors.get(i);

                if(ins.instructorCompleted()){
                    counter+=1;
                }


            }

            MainGame.getInstance().getAnalyticsTracker().logEvent("instructors", "instructorsComplete", String.valueOf(counter),
                    (long) counter);


        }

    }

    /**
     * Returns the difference between maximum card amount and current card amount if maximum card
     * amount is greater than current card amount. Else, returns 0.
     *
     * @return difference between maximum card amount and current card amount, or 0 if current card
     * amount is greater than or equal to maximum card amount.
     */
    public int cardsToComplete() {
        return maxCards > currentCards ? maxCards - currentCards : 0;
    }

    public int getCurrentCards() {
        return currentCards;
    }

    /**
     * Return instructor.
     *
     * @return Instructor2 instructor.
     */
    public Instructor2 getInstructor() {
        return instructor;
    }

    /**
     * Return instructor image string notation.
     *
     * @return instructor image string notation.
     */
    public String getInstructorImageString() {
        return instructorImage;
    }

    public String getInstructorName() {
        return instructor.getInstructorName();
    }

    /**
     * Returns maximum card amount needed to complete this instructor.
     *
     * @return maximum card amount needed to complete this instructor.
     */
    public int getMaxCards() {
        return maxCards;
    }

    /**
     * Returns true if current card amount is greater or equal than maximum card amount needed for
     * instructor. Returns false otherwise.
     *
     * @return true if current card amount is greater or equal than maximum card amount needed for
     * instructor. False otherwise.
     */
    public boolean instructorCompleted() {
        return currentCards >= maxCards;
    }

    public void setCurrentCards(int currentCards) {
        this.currentCards = currentCards;
    }

    /**
     * Sets instructor.
     *
     * @param instructor instructor to be set.
     */
    public void setInstructor(Instructor2 instructor) {
        this.instructor = instructor;
    }

    /**
     * Sets instructor image string notation.
     *
     * @param instructorImage instructor image string notation to be set.
     */
    public void setInstructorImage(String instructorImage) {
        this.instructorImage = instructorImage;
    }

    /**
     * Sets maximum card amount need to complete instructor.
     *
     * @param maxCards maximum card amount need to complete instructor.
     */
    public void setMaxCards(int maxCards) {
        this.maxCards = maxCards;
    }

    /**
     * Copies a saved InstructorData record into a live instructor.
     */
    public Instructor(InstructorData instructorData){
        this.currentCards = instructorData.getCurrentCards();
        this.maxCards = instructorData.getMaxCards();
        this.instructorImage = instructorData.getInstructorImage();
        this.instructor = instructorData.getInstructor();

    }

    public Instructor(int currentCards, int maxCards, String instructorImage,
                      Instructor2 instructor) {
        this.currentCards = currentCards;
        this.maxCards = maxCards;
        this.instructorImage = instructorImage;
        this.instructor = instructor;
    }


}
