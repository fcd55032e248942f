/*
 * Builds the game's menu buttons on top of AnimatedButton and ties a MenuButtonStyle background to
 * the button it decorates. Each constructor hands its content to the superclass, and the
 * content-only forms then pin the cell's minimum size and recentre the origin. applyStyle makes
 * the button the sweep's target, and act refreshes the sweep's position every frame. After the
 * button moves or resizes, refreshLayout must be called so the centre and the sweep's cached
 * position are found again.
 */
package app.button;

import br.com.fennenex.apalhetaperdida.Backend.SoundEffect;

import app.drawable.MenuButtonStyle;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Layout;

/**
 * The menu button used across the screens: an AnimatedButton with text, an icon, a table or only
 * its background. When the style's background is a MenuButtonStyle, the button is its target and
 * keeps the sweep's screen position up to date.
 */
public class MenuButton extends AnimatedButton {

    public MenuButton(String text, AnimatedButtonStyle style, boolean autoCenter, SoundEffect soundEffect) {
        super(text, style, autoCenter, soundEffect);
    }

    public MenuButton(Image icon, String text, AnimatedButtonStyle style, boolean autoCenter, SoundEffect soundEffect) {
        super(icon, text, style, autoCenter, soundEffect);
    }

    public MenuButton(Table table, AnimatedButtonStyle style, boolean autoCenter, SoundEffect soundEffect) {
        super(table, style, autoCenter, soundEffect);
    }

    /**
     * Background only (return, close, pause...): the picture is also the button's content, at its
     * own size, so the callers' paddings place it and it takes taps where it shows, sized or not.
     */
    public MenuButton(AnimatedButtonStyle style, boolean autoCenter, SoundEffect soundEffect) {
        super(null, null, null, false, style, autoCenter, soundEffect);
        // The minimum comes from the drawable itself, so a 64x64 background gets a cell of at
        // least 64x64.
        add(new Image(style.background)).minSize(style.background.getMinWidth(), style.background.getMinHeight());
        // Recentres the origin once the content is in place, so scaling pivots on the middle of
        // the picture.
        centerOrigin();
    }

    /**
     * Icon only; the style's fontColor tints the icon's offset copy.
     */
    public MenuButton(Image icon, AnimatedButtonStyle style, boolean autoCenter, SoundEffect soundEffect) {
        super(null, icon, null, false, style, autoCenter, soundEffect);
        // As above, the icon keeps its own size, so it takes taps where it shows, sized or not.
        Layout content = (Layout) getCells().peek().getActor();
        getCells().peek().minSize(content.getPrefWidth(), content.getPrefHeight());
        // The new minimum takes effect only when the table lays itself out again.
        invalidate();
        centerOrigin();
    }

    private void attachFlash() {
        if (style.background instanceof MenuButtonStyle) {
            ((MenuButtonStyle) style.background).setTarget(this);
        }
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // Runs after super.act, so the sweep reads the position after this frame's actions have
        // moved the button.
        if (style.background instanceof MenuButtonStyle) {
            ((MenuButtonStyle) style.background).updatePosition();
        }
    }

    /**
     * Also runs from AnimatedButton's constructor, so the target is set from the first style on.
     */
    @Override
    public void applyStyle(AnimatedButtonStyle style) {
        super.applyStyle(style);
        attachFlash();
    }

    /**
     * After the button moved or changed size: pivots on the new centre and has the sweep find the
     * button's screen position again.
     */
    public void refreshLayout() {
        centerOrigin();
        if (style.background instanceof MenuButtonStyle) {
            ((MenuButtonStyle) style.background).markPositionDirty();
        }
    }

    /**
     * Recolours the text's front label; a later applyStyle sets it back to white.
     */
    public void setHighlightColor(Color color) {
        // Makes a new LabelStyle on each call from the current style's font, so other labels that
        // share the old style keep their colour.
        highlightLabel.setStyle(new Label.LabelStyle(style.font, color));
    }

    /**
     * Replaces the content of a table button and restyles it.
     */
    public void setCardContent(Table content, AnimatedButtonStyle style) {
        // clearChildren drops every cell before the new table is added. applyStyle then points the
        // new style's background at this button.
        clearChildren();
        add(content);
        applyStyle(style);
        centerOrigin();
    }

    /**
     * Marks the button as the selected one (its checked state) without firing a change event.
     */
    public void setActive(boolean active) {
        // With programmatic change events off, setChecked notifies no ChangeListener. They are
        // switched back on afterwards, even if they were off before the call.
        setProgrammaticChangeEvents(false);
        setChecked(active);
        setProgrammaticChangeEvents(true);
    }

    public void setClickable(boolean clickable) {
        // A disabled button gets no touch input, so neither taps nor presses reach it until it is
        // enabled again.
        setTouchable(clickable ? Touchable.enabled : Touchable.disabled);
    }
}
