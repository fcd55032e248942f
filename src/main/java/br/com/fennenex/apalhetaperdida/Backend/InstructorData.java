package br.com.fennenex.apalhetaperdida.Backend;

import com.google.gson.annotations.SerializedName;

import br.com.fennenex.apalhetaperdida.Enums.Instructor2;

/**
 * Character guide that the player can take. Each instructor has attribute <em>currentCards</em>,
 * which represents how many cards the player has of the instructor.
 * As an example, if the user collects 5 cards of a certain instructor, <em>currentCards</em> should
 * be equal to 5.
 */
public class InstructorData {

    @SerializedName("currentCards")
    private int currentCards;

    @SerializedName("maxCards")
    private int maxCards;

    @SerializedName("instructorImage")
    private String instructorImage;

    @SerializedName("instructor")
    private Instructor2 instructor;

    public int getCurrentCards() {
        return currentCards;
    }

    public Instructor2 getInstructor() {
        return instructor;
    }

    public String getInstructorImage() {
        return instructorImage;
    }

    public int getMaxCards() {
        return maxCards;
    }

    /**
     * Same rule as Instructor.instructorCompleted: complete once the cards reach the max.
     */
    public boolean isCompleted() {
        return this.currentCards >= this.maxCards;
    }
}
