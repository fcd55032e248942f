/*
 * A fixed-size settings row with a localized label on the left and a SwitchTile on the right. A
 * click anywhere on the row flips the left-handed flag, moves the switch to match and saves the
 * value to the player's data. The constructor's value only sets the flag and switch; nothing is
 * saved until the first click.
 */
package app.button;

import br.com.fennenex.apalhetaperdida.MainGame;
import br.com.fennenex.apalhetaperdida.Backend.FontCache;
import br.com.fennenex.apalhetaperdida.Backend.GameContext;
import br.com.fennenex.apalhetaperdida.Backend.Palette;
import br.com.fennenex.apalhetaperdida.Enums.FontSize;

import app.drawable.ToggleSwitchDrawable;
import app.hud.SwitchTile;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

public class LeftHandedToggle extends Table{

    private SwitchTile switchControl;
    /**
     * Local copy of the setting, and the source for both the switch position and the saved player
     * value.
     */
    private boolean leftHanded;

    /**
     * Static, so shared by every instance; width and height are the preferred size whatever the
     * content needs.
     */
    private static float padding = 50f;
    private static float width = 524f;
    private static float height = 141f;

    public LeftHandedToggle(boolean leftHanded, TextureRegionDrawable backgroundDrawable, ToggleSwitchDrawable toggleSwitchDrawable){
        this.leftHanded = leftHanded;
        setBackground(backgroundDrawable);
        // Lets the whole row, background included, receive the click, not only the label and
        // switch.
        setTouchable(Touchable.enabled);


        Label.LabelStyle tutorialLabelStyle = new Label.LabelStyle(FontCache.getInstance().getLuckFont(), Palette.brown);

        Label tutorialLabel = new Label(
                MainGame.getInstance().getLocaleBundle().format("leftHanded"),
                tutorialLabelStyle);
        tutorialLabel.setFontScale(FontSize.FONT_BUTTON.getScale());

        switchControl = new SwitchTile(leftHanded, toggleSwitchDrawable);

        addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                LeftHandedToggle.this.leftHanded = !LeftHandedToggle.this.leftHanded;
                // The flag is flipped first so the switch and the stored setting both get the new
                // value.
                switchControl.setOn(LeftHandedToggle.this.leftHanded);
                GameContext.getInstance().getPlayerData().setLeftHanded(LeftHandedToggle.this.leftHanded);
            }
        });

        // expandX on both cells splits the spare width, keeping the label at the left edge and the
        // switch at the right, each inset by padding.
        add(tutorialLabel).left().expandX().padLeft(padding);
        add(switchControl).right().expandX().padRight(padding);

    }

    /**
     * Fixed size from the static fields, ignoring the size of the label and switch.
     */
    @Override
    public float getPrefHeight() {
        return height;
    }

    @Override
    public float getPrefWidth() {
        return width;
    }
}
