/*
 * Each case size fixes its instant-open gold price, its opening time and its atlas region names.
 * fromOrdinal maps an ordinal back to a size.
 */
package br.com.fennenex.apalhetaperdida.Enums;

/**
 * Size of a reward case: the gold price to open it at once, the time it takes to open (in
 * milliseconds) and its atlas regions (slot icon, closed and open case).
 */
public enum CaseReward {

    /**
     * Times are hours written as milliseconds: 3 x 60 x 60 x 1000 = 10,800,000 ms is three hours.
     * Every price works out to six gold per hour of opening, from 18 for 3 hours to 144 for 24.
     */
    NORMAL_AWARD   (18,  3L * 60 * 60 * 1000,  "case-normal",  "closed_case_standard", "open_case_standard"),
    RARE_AWARD     (48,  8L * 60 * 60 * 1000,  "case-rare",    "closed_case_standard", "open_case_standard"),
    /**
     * EPIC and SUPREME share the mitico case pictures, and NORMAL and RARE share the standard
     * ones.
     */
    EPIC_AWARD     (72,  12L * 60 * 60 * 1000, "case-epic",    "closed_case_mitico",   "open_case_mitico"),
    SUPREME_AWARD  (144, 24L * 60 * 60 * 1000, "case-supreme", "closed_case_mitico",   "open_case_mitico");

    private int price;
    private long timeToOpen;
    private String image;
    private String imageClose;
    private String imageOpen;

    CaseReward(int price, long timeToOpen, String image, String imageClose, String imageOpen) {
        this.price = price;
        this.timeToOpen = timeToOpen;
        this.image = image;
        this.imageClose = imageClose;
        this.imageOpen = imageOpen;
    }

    public int getPrice() {
        return price;
    }

    public long getTimeToOpen() {
        return timeToOpen;
    }

    public String getImage() {
        return image;
    }

    public String getImageClose() {
        return imageClose;
    }

    public String getImageOpen() {
        return imageOpen;
    }

    /**
     * The index is the declaration order, so reordering the constants changes what each ordinal
     * maps to. A number outside 0 to 3 throws ArrayIndexOutOfBoundsException.
     */
    public static CaseReward fromOrdinal(int ordinal) {
        return values()[ordinal];
    }
}
