/*
 * Each instructor constant bundles its index, a card limit, three animation asset paths (skeleton
 * JSON, texture JSON, texture PNG), the base file name, the animation name, a display name, a
 * texture atlas path and three layout offsets. The constructor's parameter order differs from the
 * field order: maxCards comes second, and textureJsonFile comes before textureImageFile.
 * fromOrdinal turns a stored integer back into a constant and falls back to SELINA for unknown
 * values.
 */
package br.com.fennenex.apalhetaperdida.Enums;

public enum Instructor2 {
    /**
     * Arguments follow the constructor order: index, maxCards, skeleton, texture JSON, texture
     * image, file name, animation name, display name, atlas, padY, padYTablet, padX.
     */
    SELINA (
        0,
        0,
        "animations/selina/Selina_Animations_ske.json",
        "animations/selina/Selina_Animations_tex.json",
        "animations/selina/Selina_Animations_tex.png",
        "Selina_Animations",
        "win_anim",
        "CELINA",
        "images/selina_textures.atlas",
        120, 0, 50
    ),
    /**
     * The tablet vertical offset can be negative, as with CHARLES's -30.
     */
    CHARLES (
        1,
        0,
        "animations/charles/Charles_Animations_ske.json",
        "animations/charles/Charles_Animations_tex.json",
        "animations/charles/Charles_Animations_tex.png",
        "Charles_Animations",
        "win_anim",
        "CHARLES",
        "images/charles_textures.atlas",
        90, -30, 50
    ),
    ZOMBIE (
        2,
        25,
        "animations/zombie/Zombie_Animations_ske.json",
        "animations/zombie/Zombie_Animations_tex.json",
        "animations/zombie/Zombie_Animations_tex.png",
        "Zombie_Animations",
        "win_anim",
        "ZOMBIE",
        "images/zombie_textures.atlas",
        160, 110, 50
    ),
    LEO_EYMARD (
        3,
        50,
        "animations/leo/Leo_Animations_ske.json",
        "animations/leo/Leo_Animations_tex.json",
        "animations/leo/Leo_Animations_tex.png",
        "Leo_Animations",
        "win_anim",
        "LEO",
            "images/leo_textures.atlas",
            210, 150, 50
    ),
    FOFAO (
            4,
            50,
                "animations/fofao/Fofao_Animations_ske.json",
                "animations/fofao/Fofao_Animations_tex.json",
                "animations/fofao/Fofao_Animations_tex.png",
                "Fofao_Animations",
                "win_anim",
                "FOFÃO",
            "images/fofao_textures.atlas",
            300, 250, 50
    ),
    /**
     * A_CHORD is the only constant with an animationPadX of 0; every other constant uses 50.
     */
    A_CHORD (
        5,
        50,
        "animations/chord/Chord_Animation_ske.json",
        "animations/chord/Chord_Animation_tex.json",
        "animations/chord/Chord_Animation_tex.png",
        "Chord_Animation",
        "win_anim",
        "A-CHORD",
        "images/chord_textures.atlas",
        120, 0, 0
    ),
    CAPTAIN (
        6,
        50,
        "animations/captain/Captain_Roof_ske.json",
        "animations/captain/Captain_Roof_tex.json",
        "animations/captain/Captain_Roof_tex.png",
        "Captain_Roof",
        "win_anim",
        "CAPTAIN",
        "images/captain_textures.atlas",
        280, 270, 50
    );

    /**
     * For every constant this index equals the constant's ordinal (0 to 6), so getIndex and
     * fromOrdinal agree.
     */
    private int index;
    private String skeletonFile;
    private String textureImageFile;
    private String textureJsonFile;
    private String fileName;
    private String animationName;
    private String asset;
    private String instructorName;
    /**
     * In every constant the tablet offset is less than or equal to the normal one, for example
     * SELINA 120 versus 0 and CAPTAIN 280 versus 270.
     */
    private float animationPadY;
    private float animationPadYTablet;
    private int maxCards;
    private float animationPadX;
    /**
     * Fields are assigned by name, so the argument order only matters inside the constant list.
     * Swapping the two adjacent texture String arguments would still compile, but it would mix up
     * the JSON and PNG paths.
     */
    Instructor2(
            int index,
            int maxCards,
            String skeletonFile,
            String textureJsonFile,
            String textureImageFile,
            String fileName,
            String animationName,
            String instructorName,
            String asset,
            float animationPadY,
            float animationPadYTablet,
            float animationPadX
    ) {
        this.index = index;
        this.skeletonFile = skeletonFile;
        this.textureImageFile = textureImageFile;
        this.textureJsonFile = textureJsonFile;
        this.fileName = fileName;
        this.animationName = animationName;
        this.asset = asset;
        this.instructorName = instructorName;
        this.animationPadY = animationPadY;
        this.animationPadYTablet = animationPadYTablet;
        this.maxCards = maxCards;
        this.animationPadX = animationPadX;
    }

    /**
     * An explicit switch is used instead of values()[ordinal], so a negative or out-of-range
     * number yields SELINA rather than throwing. A new constant needs a case here, or it will map
     * to SELINA.
     */
    public static Instructor2 fromOrdinal(int ordinal) {
        switch(ordinal){
            case 0: return Instructor2.SELINA;
            case 1: return Instructor2.CHARLES;
            case 2: return Instructor2.ZOMBIE;
            case 3: return Instructor2.LEO_EYMARD;
            case 4: return Instructor2.FOFAO;
            case 5: return Instructor2.A_CHORD;
            case 6: return Instructor2.CAPTAIN;
            default: return Instructor2.SELINA;
        }
    }

    /**
     * Every constant gives "win_anim".
     */
    public String getAnimationName() {
        return animationName;
    }

    public float getAnimationPadX() {
        return animationPadX;
    }

    public float getAnimationPadY() {
        return animationPadY;
    }

    public float getAnimationPadYTablet() {
        return animationPadYTablet;
    }

    public String getAsset() {
        return asset;
    }

    public int getIndex() {
        return index;
    }

    /**
     * Returns the base name that the three animation paths share; for example, "Selina_Animations"
     * prefixes "Selina_Animations_ske.json".
     */
    public String getInstructorFileName() {
        return fileName;
    }

    /**
     * The display name can differ from the constant name, as with SELINA giving "CELINA" and FOFAO
     * giving "FOFÃO" with an accent.
     */
    public String getInstructorName() {
        return instructorName;
    }

    public int getMaxCards() {
        return maxCards;
    }

    public String getSkeletonFile() {
        return skeletonFile;
    }

    public String getTextureImageFile() {
        return textureImageFile;
    }

    public String getTextureJsonFile() {
        return textureJsonFile;
    }

}
