/*
 * Gives each text role the font scale that getScale returns.
 */
package br.com.fennenex.apalhetaperdida.Enums;

/**
 * Scale applied to the bitmap fonts (fontLuckDefault and fontRobotoDefault) for each use.
 */
public enum FontSize {

    /**
     * Below 1 the font shrinks and above 1 it grows: FONT_TITLE at 1.4 draws 40% larger. Several
     * roles share a value, such as 0.9 for the button sizes, so the scale alone cannot tell them
     * apart.
     */
    FONT_ULTRA_SMALL         (0.45f),
    FONT_SMALL               (0.55f),
    FONT_BALLOON_SMALL       (0.6f),
    FONT_BUTTON_ULTRA_SMALL  (0.55f),
    FONT_HINTBOX             (0.65f),
    FONT_BALLOON_AUDIO       (0.65f),
    FONT_BUTTON_SMALL        (0.7f),
    FONT_NORMAL              (0.75f),
    FONT_BALLOON             (0.75f),
    FONT_BUTTON              (0.9f),
    FONT_GAME_BUTTON         (0.9f),
    FONT_GAME_BUTTON_GRAY    (0.9f),
    FONT_GAME_BUTTON_GREEN   (0.9f),
    FONT_REWARD_YELLOW       (1.0f),
    FONT_OPEN_CASE           (1.1f),
    FONT_BIG                 (1.2f),
    FONT_TITLE               (1.4f),
    FONT_ARIAL_DEFAULT       (0.75f);

    private float scale;

    FontSize(float scale) {
        this.scale = scale;
    }

    public float getScale() {
        return scale;
    }
}
