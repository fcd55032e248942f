/*
 * Lazily loads and caches bitmap fonts in a single process-wide instance. Each getter loads its
 * font on the first call, applies a scale and sometimes a color, and returns that same object on
 * later calls. disposeAll frees the cached fonts. Most getters read the same .fnt file, but each
 * creates its own BitmapFont, so changing the scale or color of one font leaves the others
 * unchanged. loadAll warms up six fonts through their getters, while the small font is loaded only
 * when first requested.
 */
package br.com.fennenex.apalhetaperdida.Backend;

import br.com.fennenex.apalhetaperdida.Enums.FontSize;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class FontCache {

    /**
     * Created on the first getInstance call and kept afterwards; disposeAll frees the fonts but
     * keeps this instance.
     */
    private static FontCache instance;

    private BitmapFont luckFont, buttonFont, grayButtonFont, greenButtonFont, arialFont, rewardFont, smallFont;

    public static FontCache getInstance() {
        if (instance == null) {
            instance = new FontCache();
        }
        return instance;
    }

    /**
     * Loads a bitmap font and sets linear filtering on its textures
     *
     * @param path internal path of the .fnt file
     * @return the loaded BitmapFont
     */
    private static BitmapFont loadFont(String path) {

        BitmapFont loadedFont = new BitmapFont(Gdx.files.internal(path));
        // Linear filtering smooths the glyph textures when text is drawn at a non-native scale,
        // which every getter except getLuckFont sets up.
        for (TextureRegion t : loadedFont.getRegions()) {
            t.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        }

        return loadedFont;
    }

    /**
     * Loads the fonts used up front, all except the small font
     */
    public void loadAll() {
        getArialFont();
        getRewardFont();
        getGrayButtonFont();
        getGreenButtonFont();
        getLuckFont();
        getButtonFont();
    }

    /**
     * Frees all fonts memory and set to null.
     */
    public void disposeAll() {
        // Each font is nulled after dispose so the next getter call reloads it rather than
        // returning a disposed font, and the null checks let disposeAll run more than once without
        // disposing twice.
        if (luckFont != null) {
            luckFont.dispose();
            luckFont = null;
        }
        if (arialFont != null) {
            arialFont.dispose();
            arialFont = null;
        }
        if (buttonFont != null) {
            buttonFont.dispose();
            buttonFont = null;
        }
        if (greenButtonFont != null) {
            greenButtonFont.dispose();
            greenButtonFont = null;
        }
        if (rewardFont != null) {
            rewardFont.dispose();
            rewardFont = null;
        }
        if (grayButtonFont != null) {
            grayButtonFont.dispose();
            grayButtonFont = null;
        }
        if (smallFont != null) {
            smallFont.dispose();
            smallFont = null;
        }
    }

    public BitmapFont getArialFont() {
        if (arialFont == null) {
            // Reads the Roboto .fnt file, while every other getter reads the Luck .fnt file.
            arialFont = loadFont("fonts/bitmaps/fontRobotoDefault.fnt");
            arialFont.getData().setScale(FontSize.FONT_ARIAL_DEFAULT.getScale());
        }
        return arialFont;
    }

    public BitmapFont getRewardFont() {
        if (rewardFont == null) {
            rewardFont = loadFont("fonts/bitmaps/fontLuckDefault.fnt");
            rewardFont.getData().setScale(FontSize.FONT_REWARD_YELLOW.getScale());
            // The color is set on the font itself, so it becomes the default tint for any text
            // drawn with this font.
            rewardFont.setColor(Palette.lemonYellow);
        }
        return rewardFont;
    }

    public BitmapFont getLuckFont() {
        // Unlike the other getters, this one keeps the font's native scale and color.
        if (luckFont == null) {

                luckFont = loadFont("fonts/bitmaps/fontLuckDefault.fnt");

        }
        return luckFont;
    }

    public BitmapFont getButtonFont() {
        if (buttonFont == null) {
            buttonFont = loadFont("fonts/bitmaps/fontLuckDefault.fnt");

            buttonFont.getData().setScale(FontSize.FONT_GAME_BUTTON.getScale());
            buttonFont.setColor(Palette.greyBeige);

        }
        return buttonFont;
    }

    public BitmapFont getGrayButtonFont() {
        if (grayButtonFont == null) {
            grayButtonFont = loadFont("fonts/bitmaps/fontLuckDefault.fnt");

            grayButtonFont.getData().setScale(FontSize.FONT_GAME_BUTTON_GRAY.getScale());
            grayButtonFont.setColor(Palette.ashGray);

        }
        return grayButtonFont;
    }

    public BitmapFont getGreenButtonFont() {
        if (greenButtonFont == null) {
            greenButtonFont = loadFont("fonts/bitmaps/fontLuckDefault.fnt");

            greenButtonFont.getData().setScale(FontSize.FONT_GAME_BUTTON_GREEN.getScale());
            greenButtonFont.setColor(Palette.paleGreen);

        }
        return greenButtonFont;
    }

    public BitmapFont getSmallFont() {
        if (smallFont == null) {

            smallFont = loadFont("fonts/bitmaps/fontLuckDefault.fnt");

            smallFont.getData().setScale(FontSize.FONT_SMALL.getScale());

        }
        return smallFont;
    }
}
