/*
 * An AnimatedButton whose background alternates between two drawables each time a ChangeEvent
 * reaches it, such as when a click or toggle() flips its checked state.
 */
package app.button;

import br.com.fennenex.apalhetaperdida.Backend.SoundEffect;
import br.com.fennenex.apalhetaperdida.Enums.FontSize;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

public class ImageSwapButton extends AnimatedButton {

    private ImageSwapButtonStyle styles;
    /**
     * True while firstDrawable is shown; it starts true because the style passed to the superclass
     * uses drawable1 as its background.
     */
    private boolean styleOne = true;

    public ImageSwapButton(Image icon, String text, ImageSwapButtonStyle style, SoundEffect soundEffect) {
        super(icon, text, style, false, soundEffect);

        this.styles = style;

        addListener(new ChangeListener() {
            @Override
            public void changed(final ChangeEvent event, Actor actor) {
                swapStyle();
            }
        });
    }

    /**
     * Each swap builds a style holding only the chosen drawable, so the font and text settings of
     * the original style are not carried over.
     */
    public void swapStyle() {
        styleOne = !styleOne;
        applyStyle(styleOne ? new AnimatedButtonStyle(styles.firstDrawable) : new AnimatedButtonStyle(styles.secondDrawable));
    }

    public static class ImageSwapButtonStyle extends AnimatedButton.AnimatedButtonStyle {

        public Drawable firstDrawable;
        public Drawable secondDrawable;

        public ImageSwapButtonStyle(Drawable drawable1, Drawable drawable2, Color fontColor, Float textOffset, BitmapFont font, FontSize fontSize) {
            super(drawable1, fontColor, textOffset, font, fontSize);
            this.firstDrawable = drawable1;
            this.secondDrawable = drawable2;
        }
    }
}
