/*
 * Holds one world name per language, in the pt, en and es fields.
 */
package app.config;

/**
 * A world's name in each language, as the level data writes it.
 */
public class LocalizedName {
    private String pt;
    private String en;
    private String es;

    public LocalizedName(){}

    public void setPt(String pt){
        this.pt = pt;
    }
}
