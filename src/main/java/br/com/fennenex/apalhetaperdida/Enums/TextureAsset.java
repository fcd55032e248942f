/*
 * Each constant pairs a texture image path with its atlas descriptor path for one screen or popup.
 * The two paths share a base name and differ only in the .png and .atlas extensions; for example,
 * CASEOPEN uses images/caseOpen_textures. The getters return the stored strings unchanged.
 */
package br.com.fennenex.apalhetaperdida.Enums;

public enum TextureAsset {

    CASEOPEN("images/caseOpen_textures.png", "images/caseOpen_textures.atlas"),
    COLLECTION("images/collection_textures.png", "images/collection_textures.atlas"),
    ENERGYPOPUP("images/energyPopup_textures.png", "images/energyPopup_textures.atlas"),
    GLOSSARY("images/glossary_textures.png", "images/glossary_textures.atlas"),
    GOLDPOPUP("images/goldPopup_textures.png", "images/goldPopup_textures.atlas"),
    /**
     * This path uses lowercase "levelcompleted", while its neighbours use camelCase, so the file
     * name must match that exact casing.
     */
    LEVELCOMPLETED("images/levelcompleted_textures.png", "images/levelcompleted_textures.atlas"),
    LEVELSELECTSCREEN("images/levelSelectScreen_textures.png", "images/levelSelectScreen_textures.atlas"),
    PAUSESCREEN("images/pauseScreen_textures.png", "images/pauseScreen_textures.atlas"),
    PRACTICE("images/practice_textures.png", "images/practice_textures.atlas"),
    PRACTICECOMPLETED("images/practiceCompleted_textures.png", "images/practiceCompleted_textures.atlas"),
    STARTSCREEN("images/startScreen_textures.png", "images/startScreen_textures.atlas"),
    STORESCREEN("images/storeScreen_textures.png", "images/storeScreen_textures.atlas"),
    TIMEPOPUP("images/timePopup_textures.png", "images/timePopup_textures.atlas"),
    WORLDSELECTSCREEN("images/worldSelectScreen_textures.png", "images/worldSelectScreen_textures.atlas"),
    /**
     * LOADSCREEN breaks the name-to-path pattern, because its files are named loading_textures.
     */
    LOADSCREEN("images/loading_textures.png", "images/loading_textures.atlas"),
    PREVIEWER("images/previewer_textures.png", "images/previewer_textures.atlas");

    private String assetPath;
    private String assetAtlas;
    /**
     * The image path comes first and the atlas second, matching the order of every constant's
     * arguments.
     */
    TextureAsset(String assetPath, String assetAtlas) {
        this.assetPath = assetPath;
        this.assetAtlas = assetAtlas;
    }

    public String getAssetAtlas() {
        return assetAtlas;
    }

    public String getAssetPath() {
        return assetPath;
    }

}
