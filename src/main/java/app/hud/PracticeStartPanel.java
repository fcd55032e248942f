/*
 * Panel introducing a practice game: a background image, a picture overlapping its left edge, then
 * a title, a wrapped message and a start button. The whole panel acts as one button. Its children
 * are untouchable, and a click anywhere on it plays the start button's press animation and then
 * runs onClick.
 */
package app.hud;

import app.button.AnimatedButton;
import app.button.MenuButton;
import br.com.fennenex.apalhetaperdida.Backend.FontCache;
import br.com.fennenex.apalhetaperdida.Backend.Palette;
import br.com.fennenex.apalhetaperdida.Backend.SoundManager;
import br.com.fennenex.apalhetaperdida.Enums.FontSize;
import br.com.fennenex.apalhetaperdida.MainGame;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;

public class PracticeStartPanel extends Table {

    public PracticeStartPanel(String title, String message, TextureRegionDrawable textureRegionDrawable, Drawable bgDrawable, AnimatedButton.AnimatedButtonStyle buttonStyle, final Runnable onClick) {
        Stack stack = new Stack();
        Container<Image> bgContainer = new Container<>(new Image(bgDrawable, Scaling.none));
        Container<Image> imageContainer = new Container<>(new Image(textureRegionDrawable, Scaling.none));

        // The picture is shifted left by a fifth of its region width, using integer division, so a
        // 263-pixel-wide region gets -52 padding and overhangs the background, which is itself
        // inset by 105.
        int regionWidth = textureRegionDrawable.getRegion().getRegionWidth();
        bgContainer.padLeft(105f);
        imageContainer.padLeft(-(regionWidth / 5));
        stack.add(bgContainer);

        Table innerTable = new Table();
        innerTable.add(imageContainer);

        Table labelTable = new Table();
        labelTable.align(Align.topLeft);
        Label.LabelStyle labelStyle = new Label.LabelStyle(FontCache.getInstance().getLuckFont(), Color.WHITE);
        Label titleLabel = new Label(title, labelStyle);
        titleLabel.setFontScale(FontSize.FONT_BUTTON_SMALL.getScale());
        labelTable.add(titleLabel).left().row();

        Label.LabelStyle labelStyle2 = new Label.LabelStyle(FontCache.getInstance().getLuckFont(), Palette.darkBrown);
        Label messageLabel = new Label(message, labelStyle2);
        messageLabel.setFontScale(FontSize.FONT_ULTRA_SMALL.getScale());
        messageLabel.setWrap(true);

        // The fixed 350 width gives the wrapped message its line length.
        labelTable.add(messageLabel).width(350).left().row();

        final MenuButton startButton = new MenuButton(MainGame.getInstance().getLocaleBundle().format("start"), buttonStyle, false, SoundManager.getInstance().getButtonSound());
        // The start button is indented under the text; it is display-only and never receives input
        // itself.
        labelTable.add(startButton).padLeft(200).left();

        innerTable.add(labelTable).padTop(40).padLeft(10);
        stack.add(innerTable);

        add(stack);

        // Disabling touch on every child makes hits land on the panel, so the click listener below
        // catches taps on any part of it.
        titleLabel.setTouchable(Touchable.disabled);
        messageLabel.setTouchable(Touchable.disabled);
        startButton.setTouchable(Touchable.disabled);
        innerTable.setTouchable(Touchable.disabled);
        stack.setTouchable(Touchable.disabled);
        this.setTouchable(Touchable.enabled);

        this.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                // The start button is only animated here; the action comes from onClick, and a
                // null onClick leaves just the animation.
                startButton.animatePress();
                if (onClick != null)
                    onClick.run();
            }
        });
    }

}
