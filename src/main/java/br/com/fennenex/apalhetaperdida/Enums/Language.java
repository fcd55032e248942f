/*
 * Each language pairs a resource bundle base path with its display name, written in that language.
 * fromName and fromOrdinal turn a stored name or number back into a constant, and both fall back
 * to ENGLISH.
 */
package br.com.fennenex.apalhetaperdida.Enums;

import com.google.gson.annotations.SerializedName;

public enum Language {

    PORTUGUESE(
        "i18n/StringBundle_pt",
        "português"
    ),
    ENGLISH(
        "i18n/StringBundle_en",
        "English"
    ),
    ESPANOL(
        "i18n/StringBundle_es",
        "español"
    );

    @SerializedName("key")
    private String key;
    @SerializedName("name")
    private String name;

    Language (String key, String name)
    {
        this.key = key;
        this.name = name;
    }

    /**
     * Despite the method's name, this returns the bundle path key, not a number.
     */
    public String getIndex()
    {
        return this.key;
    }
    public String getName()
    {
        return this.name;
    }
    /**
     * Matching is exact and case-sensitive. Any other string, including "English", gives ENGLISH,
     * and a null name throws at equals.
     */
    public static Language fromName(String name) {
        if(name.equals("español")){
            return ESPANOL;
        }if(name.equals("português")){
            return PORTUGUESE;
        }
        return ENGLISH;
    }
    /**
     * Numbers 0 to 2 follow the declaration order.
     */
    public static Language fromOrdinal(int ordinal) {
        switch(ordinal){
            case 0: return Language.PORTUGUESE;
            case 1: return Language.ENGLISH;
            case 2: return Language.ESPANOL;
            default: return Language.ENGLISH;
        }
    }
}
