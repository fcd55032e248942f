/*
 * Builds a purchase confirmation popup on the board that PopupBase provides. The board holds a
 * title, a wrapped message with the shop item's localized name and value, and one buy button.
 * Pressing the button runs the supplied callback once and then fades the popup out. The buyPending
 * flag blocks repeat presses until removeActor clears it.
 */
package dialogs;

import br.com.fennenex.apalhetaperdida.Backend.Palette;
import br.com.fennenex.apalhetaperdida.Backend.FontCache;
import br.com.fennenex.apalhetaperdida.Backend.SoundManager;
import br.com.fennenex.apalhetaperdida.Enums.FontSize;
import br.com.fennenex.apalhetaperdida.Enums.ShopItem;
import br.com.fennenex.apalhetaperdida.MainGame;
import app.button.AnimatedButton;
import app.button.MenuButton;
import app.drawable.ButtonDrawables;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.I18NBundle;

public class BuyConfirmPopup extends PopupBase {

    private MenuButton buyButton;
    private Label message;
    /**
     * Keeps a second tap from running the callback again while the fade-out is still playing;
     * removeActor resets it.
     */
    private boolean buyPending = false;

    public BuyConfirmPopup(TextureAtlas textures, Runnable onYesCallback, ShopItem item, ChangeListener exit) {

        super(textures, exit, true, null, null);

        MainGame game = MainGame.getInstance();
        I18NBundle gelocator = game.getLocaleBundle();


        Label title = new Label(gelocator.format("loadConfirmationTitle"),
                new Label.LabelStyle(FontCache.getInstance().getLuckFont(), Palette.brown));
        title.setFontScale(FontSize.FONT_TITLE.getScale());
        board.add(title).align(Align.center);
        board.row();

        BitmapFont fnt = FontCache.getInstance().getLuckFont();
        // Turns on color markup parsing in the font data that FontCache returns, so markup tags in
        // the localized message are read as formatting and not shown as text.
        fnt.getData().markupEnabled = true;
        Label.LabelStyle labelStyle = new Label.LabelStyle(fnt, Color.WHITE);
        message = new Label(
                gelocator.format("goldBuyConfirmation", gelocator.format(item.getNameKey()), item.getValue()),
                labelStyle
        );
        message.setFontScale(FontSize.FONT_NORMAL.getScale());
        message.setWrap(true);
        message.setAlignment(Align.center);
        // The fixed width lets the label wrap, e.g. a base width of 1080 gives a 648-wide message
        // cell.
        board.add(message).pad(20).width(MainGame.getBaseWidth() * 0.6f);
        board.row();

        // Cria o estilo do botão
        NinePatchDrawable lb1 = new NinePatchDrawable(textures.createPatch("ui_back_button_full"));
        NinePatchDrawable lbs2 = new NinePatchDrawable(textures.createPatch("ui_button_full"));

        // The back-button patch is tinted crimson and the face patch coral; together they form the
        // button's two layers.
        ButtonDrawables buttonDrawables = new ButtonDrawables(lb1.tint(Palette.crimson), lbs2.tint(Palette.coral));

        AnimatedButton.AnimatedButtonStyle a2 = new AnimatedButton.AnimatedButtonStyle(buttonDrawables,
                Palette.crimson,
                6f,
                FontCache.getInstance().getLuckFont(),
                null,
                25f,
                FontSize.FONT_TITLE);

        // Cria um botão para confirmar a compra da mercadoria
        buyButton = new MenuButton(
                gelocator.format("buy"),
                a2,
                false,
                SoundManager.getInstance().getButtonSound()
        );
        buyButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // Verifica se o callback foi fornecido e se não há compra pendente
                if (onYesCallback != null && !buyPending) {
                    buyPending = true;
                    onYesCallback.run();
                    fadeOut(0);
                }
            }
        });
        board.add(buyButton);
    }

    @Override
    void onDismissed() {
    }

    @Override
    public boolean removeActor(Actor actor) {

        // Any child removal clears the flag before delegating, so a popup that is shown again
        // accepts a new purchase.
        buyPending = false;

        return super.removeActor(actor);
    }
}
