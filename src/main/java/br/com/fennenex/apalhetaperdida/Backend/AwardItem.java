/*
 * Holds one reward entry for display: its image, type, label, amount and card progress (current
 * and max), plus an optional Instructor. Fields are set only by the constructors and read through
 * getters.
 */
package br.com.fennenex.apalhetaperdida.Backend;

import br.com.fennenex.apalhetaperdida.Enums.RewardType;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

public class AwardItem {

    private Image image;
    private RewardType type;
    private int amount;
    private int currentCards;
    private int maxCards;
    private String text;

    /**
     * Null when the item was built with the shorter constructor.
     */
    private Instructor instructor;

    public int getCurrentCards() {
        return currentCards;
    }

    public Instructor getInstructor() {
        return instructor;
    }

    public int getAmount() {
        return amount;
    }

    public String getText() {
        return text;
    }

    public RewardType getType() {
        return type;
    }

    public int getMaxCards() {
        return maxCards;
    }

    public Image getImage() {
        return image;
    }

    /**
     * Used for rewards not tied to an instructor; RewardGenerator builds energy and coin items
     * this way.
     */
    public AwardItem(Image image, RewardType type, String text, int amount, int maxCards, int currentCards) {
        this(image, type, text, amount, null, maxCards, currentCards);
    }

    public AwardItem(Image image, RewardType type, String text, int amount, Instructor instructor, int maxCards, int currentCards) {
        this.image = image;
        this.type = type;
        this.text = text;
        this.amount = amount;
        this.instructor = instructor;
        this.maxCards = maxCards;
        this.currentCards = currentCards;
    }

}
