/*
 * Builds the store's top bar: a coin badge with a count label, overlaid by a back button aligned
 * to the left, all pinned to the top with 30 units of padding. Pressing the button runs the onBack
 * callback when one is given. The count starts at the coins argument. setCoins adds to the shared
 * game gold and shows the total it returns, while setCoinsValue changes only the displayed number.
 */
package app.hud;

import br.com.fennenex.apalhetaperdida.Backend.FontCache;
import br.com.fennenex.apalhetaperdida.Backend.GameContext;
import br.com.fennenex.apalhetaperdida.Backend.Palette;
import br.com.fennenex.apalhetaperdida.Backend.SoundManager;
import br.com.fennenex.apalhetaperdida.Enums.FontSize;

import app.button.AnimatedButton;
import app.button.MenuButton;
import app.drawable.ButtonDrawables;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;

/**
 * Header da loja.
 */
public class StoreHeader extends Table {

    //  ===========================================================
    //      Internal
    //  ===========================================================

    private int coinCount = 0;
    /**
     * Built with only the return-image style; toggleBack and resetBack forward to it.
     */
    private MenuButton toggleButton;
    private Image coinIcon;
    private Label coinLabel;

    //  ===========================================================
    //      Methods
    //  ===========================================================

    public StoreHeader(TextureAtlas atlas, Runnable onBack, Runnable onExtra, int coins) {

        NinePatchDrawable backNp = new NinePatchDrawable(atlas.createPatch("ui_back_button_full"));
        NinePatchDrawable buttonNp = new NinePatchDrawable(atlas.createPatch("ui_button_full"));
        BitmapFont font = FontCache.getInstance().getLuckFont();
        ButtonDrawables styleDrawable = new ButtonDrawables(backNp.tint(Palette.backTint), buttonNp.tint(Palette.buttonTint));
        AnimatedButton.AnimatedButtonStyle style = new AnimatedButton.AnimatedButtonStyle(styleDrawable, Palette.backTint, 6f, font, FontSize.FONT_BUTTON_SMALL);


        TextureRegionDrawable returnDrawable = new TextureRegionDrawable(atlas.findRegion("bt_return"));
        AnimatedButton.AnimatedButtonStyle activeStyle = new AnimatedButton.AnimatedButtonStyle(returnDrawable);
        toggleButton = new MenuButton(activeStyle, false, SoundManager.getInstance().getButtonSound());
        // Logs each change event and runs onBack only when it is not null.
        toggleButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                Gdx.app.log("StoreScreenHeader", "Back Button Listener");
                if (onBack != null) {
                    onBack.run();
                }
            }
        });

        coinIcon = new Image(atlas.findRegion("coin_spot"));
        Container<Image> coinIconContainer = new Container<>(coinIcon);
        coinIconContainer.align(Align.center);

        Label.LabelStyle labelStyle = new Label.LabelStyle(FontCache.getInstance().getLuckFont(), Palette.caramel);
        // Shows the constructor's coins value, while coinCount stays 0 until one of the setters
        // runs; from then on, updateLabel shows coinCount.
        coinLabel = new Label(String.valueOf(coins), labelStyle);
        coinLabel.setFontScale(FontSize.FONT_SMALL.getScale());
        coinLabel.setAlignment(Align.center);

        Container<Label> coinLabelContainer = new Container<>(coinLabel);
        // The 50-unit left pad moves the number right of the icon's center, since both sit in the
        // same stack.
        coinLabelContainer.padLeft(50);

        Stack iconStack = new Stack();
        iconStack.add(coinIconContainer);
        iconStack.add(coinLabelContainer);
        Container<Stack> iconContainer = new Container<>(iconStack);

        // Header superior.
        Stack topStack = new Stack();

        // The coin badge goes in first and the button container second, so the button is drawn
        // over the badge where they overlap. The button is aligned left while the badge stays
        // centered.
        topStack.add(iconContainer);

        Container<MenuButton> activeContainer = new Container<>(toggleButton);
        activeContainer.padLeft(10);
        activeContainer.align(Align.left);
        topStack.add(activeContainer);

        // fillX and expandX stretch the stack across the table width, so the left-aligned button
        // sits at the table's left edge.
        add(topStack).fillX().expandX();

        // Alinha todo o header no topo da tela
        align(Align.top);
        padTop(30);
    }

    private void updateLabel(){
        coinLabel.setText(String.valueOf(coinCount));
    }

    public void setCoins(int coins) {
        // Adds coins to the shared gold through GameContext and shows the value it returns. The
        // argument is therefore an amount to add rather than a total, and calling twice adds it
        // twice.
        coinCount = GameContext.getInstance().addGold(coins);
        updateLabel();
    }

    public void toggleBack() {
        toggleButton.toggle();
    }

    public void resetBack() {
        toggleButton.resetScale();
    }

    public void setCoinsValue(int coins) {
        // Sets the shown number directly, without changing the shared gold as setCoins does.
        coinCount = coins;
        updateLabel();
    }
}
