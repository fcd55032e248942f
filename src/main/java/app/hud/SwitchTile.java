/*
 * Fixed-size table whose background is a toggle-switch drawable; construction and setOn both pass
 * the on/off state to that drawable, and layout always asks for 108 by 62.
 */
package app.hud;

import app.drawable.ToggleSwitchDrawable;

import com.badlogic.gdx.scenes.scene2d.ui.Table;

public class SwitchTile extends Table {
    private ToggleSwitchDrawable background;

    /**
     * Static, so every tile shares this preferred size.
     */
    private static float prefWidth = 108;
    private static float prefHeight = 62;

    public SwitchTile(boolean isOn, ToggleSwitchDrawable background) {
        this.background = background;
        setBackground(background);
        background.setOn(isOn);
    }

    @Override
    public float getPrefHeight() {

        return prefHeight;
    }

    @Override
    public float getPrefWidth() {

        return prefWidth;
    }

    public void setOn(boolean isOn) {
        background.setOn(isOn);
    }

}
