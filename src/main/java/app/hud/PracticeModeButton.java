/*
 * Card for one practice game: an icon with a selection highlight behind it, a display-only train
 * button overlaid low on the icon, and a wrapped title beneath. The game type picks the atlas icon
 * and the localized title. Every child is made untouchable so touches land on the card itself. The
 * owning screen calls setSelected to switch the highlight and title colour, and toggle to play the
 * button press and then run the onSelect callback after a short delay. Its preferred and minimum
 * size are fixed at 174 by 300.
 */
package app.hud;

import app.button.AnimatedButton;
import app.button.MenuButton;
import app.drawable.ButtonDrawables;
import br.com.fennenex.apalhetaperdida.Backend.FontCache;
import br.com.fennenex.apalhetaperdida.Backend.Palette;
import br.com.fennenex.apalhetaperdida.Backend.SoundManager;
import br.com.fennenex.apalhetaperdida.Enums.FontSize;
import br.com.fennenex.apalhetaperdida.Enums.GameType;
import br.com.fennenex.apalhetaperdida.MainGame;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.Timer;

public class PracticeModeButton extends Table {

    private Image selectorImage;
    private MenuButton trainButton;
    private Label.LabelStyle selectedStyle;
    private Label.LabelStyle normalStyle;
    private Label titleLabel;
    private Runnable onSelect;

    private boolean selected = false;

    public PracticeModeButton(GameType practiceGame, Runnable onSelect) {
        this.onSelect = onSelect;

        MainGame mainGame = MainGame.getInstance();
        TextureAtlas atlas = mainGame.getAssets().get("images/practice_textures.atlas", TextureAtlas.class);
        I18NBundle bundle = mainGame.getLocaleBundle();

        // Scaling.none keeps the highlight at its region size. It starts hidden because selected
        // starts false.
        selectorImage = new Image(new TextureRegionDrawable(atlas.findRegion("active_selector")), Scaling.none);
        selectorImage.setVisible(selected);

        String title;
        TextureAtlas.AtlasRegion iconRegion;
        // Each game maps to an indexed region of the same name; for example, BUILD_CHORD uses
        // index 2 of bt_t. Any other type falls to default, leaving an empty title and a null icon
        // region.
        switch (practiceGame) {
            case IDENTIFY_CHORD:
                iconRegion = atlas.findRegion("bt_t", 1);
                title = bundle.format("identify");
                break;
            case BUILD_CHORD:
                iconRegion = atlas.findRegion("bt_t", 2);
                title = bundle.format("build");
                break;
            case SELECT_STRINGS:
                iconRegion = atlas.findRegion("bt_t", 3);
                title = bundle.format("selectString");
                break;
            case LISTEN_CHORD:
                iconRegion = atlas.findRegion("bt_t", 4);
                title = bundle.format("listenChord");
                break;
            default:
                title = "";
                iconRegion = null;
                break;
        }

        // Stack layers children in insertion order, so the highlight is drawn behind the icon and
        // the train button on top of both.
        Stack stack = new Stack();
        Container<Image> mainImageContainer = new Container<>(new Image(iconRegion));
        stack.add(selectorImage);
        stack.add(mainImageContainer);

        NinePatchDrawable normalDrawable = new NinePatchDrawable(atlas.createPatch("button_border_small"));
        NinePatchDrawable pressedDrawable = new NinePatchDrawable(atlas.createPatch("button_inside_small"));
        BitmapFont font = FontCache.getInstance().getLuckFont();
        ButtonDrawables drawables = new ButtonDrawables(
                normalDrawable.tint(Palette.crimson),
                pressedDrawable.tint(Palette.coral));
        AnimatedButton.AnimatedButtonStyle style = new AnimatedButton.AnimatedButtonStyle(
                drawables,
                Palette.crimson, 3f, font, 150f, FontSize.FONT_BUTTON_SMALL);
        trainButton = new MenuButton(bundle.format("train"), style, false, SoundManager.getInstance().getButtonSound());

        Container trainBtnContainer = new Container(trainButton);
        // Top padding pushes the train button down over the lower part of the icon instead of
        // centring it.
        trainBtnContainer.padTop(140);
        stack.add(trainBtnContainer);

        add(stack).row();

        selectedStyle = new Label.LabelStyle(FontCache.getInstance().getLuckFont(), Palette.coral);
        normalStyle = new Label.LabelStyle(FontCache.getInstance().getLuckFont(), Color.BLACK);
        titleLabel = new Label(title, normalStyle);
        titleLabel.setFontScale(FontSize.FONT_ULTRA_SMALL.getScale());
        titleLabel.setAlignment(Align.center);
        titleLabel.setWrap(true);
        // The fixed 120 width makes the wrapped title break onto several lines instead of widening
        // the card.
        add(titleLabel).width(120);

        // With the children untouchable, hits inside the card fall to this table, so a listener on
        // the card receives every touch. The train button only animates when toggle calls it.
        stack.setTouchable(Touchable.disabled);
        titleLabel.setTouchable(Touchable.disabled);
        trainButton.setTouchable(Touchable.disabled);
        this.setTouchable(Touchable.enabled);
    }

    /**
     * Shows the highlight and switches the title to coral when selected, and back to black
     * otherwise.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
        if (selected) {
            selectorImage.setVisible(true);
            titleLabel.setStyle(selectedStyle);
        } else {
            selectorImage.setVisible(false);
            titleLabel.setStyle(normalStyle);
        }
    }

    /**
     * Fixed sizes make the parent layout give every card the same cell, whatever the icon or title
     * length.
     */
    @Override
    public float getPrefWidth() {
        return 174;
    }

    @Override
    public float getPrefHeight() {
        return 300;
    }

    @Override
    public float getMinWidth() {
        return 174;
    }

    @Override
    public float getMinHeight() {
        return 300;
    }

    /**
     * Does nothing at all, not even the animation, when onSelect is null. Otherwise the callback
     * runs 0.4 seconds later through libGDX Timer. Each call schedules a new task, so two quick
     * calls run the callback twice.
     */
    public void toggle() {
        if (onSelect != null) {
            trainButton.animatePress();

            // run the action after a short delay so the press animation is visible
            Timer.schedule(new Timer.Task() {
                @Override
                public void run() {
                    onSelect.run();
                }
            }, 0.4f);
        }

    }
}
