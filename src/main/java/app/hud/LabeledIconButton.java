/*
 * Builds a button with an icon and a reward label drawn under it in one Stack. A capture listener
 * on the button's container stops touch events and drives the press animation, release animation
 * and toggle itself. The two shorter constructors fill in defaults and delegate to the full one,
 * and the full one lays the icon and label out by fractions of the button's preferred size.
 */
package app.hud;

import br.com.fennenex.apalhetaperdida.Backend.FontCache;
import br.com.fennenex.apalhetaperdida.Backend.Palette;
import br.com.fennenex.apalhetaperdida.Backend.SoundManager;
import br.com.fennenex.apalhetaperdida.Enums.FontSize;

import app.button.AnimatedButton;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;

public class LabeledIconButton extends Table {
    // button and label
    private AnimatedButton button;

    private Container<Button> container;

    public LabeledIconButton(String ownerName,
                             AnimatedButton.AnimatedButtonStyle buttonStyle,
                             int reward,
                             Drawable iconDrawable,
                             boolean enabled) {

        // Turns the numeric reward into text and uses the normal font size with no horizontal
        // offset.
        this(ownerName, buttonStyle, String.valueOf(reward), iconDrawable, FontSize.FONT_NORMAL, 0.0f, enabled);
    }

    @Override
    public void clearActions() {
        // Also clears the inner button's actions, so any press or release animation stops along
        // with this table's actions.
        super.clearActions();
        button.clearActions();
    }

    public void setDisabled(boolean disabled) {
        this.button.setDisabled(disabled);
    }

    public LabeledIconButton(String ownerName,
                             AnimatedButton.AnimatedButtonStyle buttonStyle,
                             String rewardText,
                             Drawable iconDrawable,
                             FontSize fontSize,
                             float horizontalOffset,
                             boolean enabled) {

        // Passes a null border image to the full constructor.
        this(null, ownerName, buttonStyle, rewardText, iconDrawable, fontSize, horizontalOffset, enabled);
    }

    public LabeledIconButton(Image borderImage,
                             String ownerName,
                             AnimatedButton.AnimatedButtonStyle buttonStyle,
                             String rewardText,
                             Drawable iconDrawable,
                             FontSize fontSize,
                             float horizontalOffset,
                             boolean enabled) {
        button = new AnimatedButton(borderImage, ownerName, buttonStyle, enabled, SoundManager.getInstance().getButtonSound());

        container = new Container<Button>(button);
        container.setTouchable(Touchable.enabled);

        // Capture listeners run before the button's own listeners; stopping the event here leaves
        // press and toggle handling to this listener alone.
        container.addCaptureListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                event.stop();

                LabeledIconButton.this.button.animatePress();

                return super.touchDown(event, x, y, pointer, button);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                super.touchUp(event, x, y, pointer, button);

                event.stop();

                LabeledIconButton.this.button.animateToggle();

                // Toggles only when the release point lies strictly inside the container's bounds,
                // so dragging off the button cancels the tap; the release animation still runs
                // either way.
                if (y > 0 && y < container.getHeight() && x > 0 && x < container.getWidth()) {
                    // toggles only if the button is enabled
                    if (!LabeledIconButton.this.button.isDisabled()) {
                        LabeledIconButton.this.button.toggle();
                    }
                }
            }
        });
        // end: button

        container.align(Align.top);

        Container<Image> icon = new Container<Image>(new Image(iconDrawable));
        icon.size(iconDrawable.getMinWidth(), iconDrawable.getMinHeight());

        // With a button preferred height of 100, the icon starts 65 units down and the label
        // starts 85 units down, so the label sits below the icon.
        float padTop = this.button.getPrefHeight() * 0.65f;
        Stack iconStack = new Stack(icon.padTop(padTop));

        Label.LabelStyle labelStyle = new Label.LabelStyle(FontCache.getInstance().getLuckFont(), Palette.brown);
        Label rewardLabel = new Label(rewardText, labelStyle);
        rewardLabel.setFontScale(fontSize.getScale());
        rewardLabel.setAlignment(Align.left);
        rewardLabel.setWrap(true);

        float rewardLabelSpace = this.button.getPrefHeight() * 0.85f;
        Table tblReward = new Table();
        // The label starts half the icon's width plus horizontalOffset from the left, and it wraps
        // within 35% of the button's preferred width.
        tblReward.add(rewardLabel).padTop(rewardLabelSpace).padLeft(iconDrawable.getMinWidth() * 0.5f + horizontalOffset).width(button.getPrefWidth() * 0.35f);

        iconStack.add(tblReward);

        // add stacks
        Stack stack = new Stack();
        // The icon and label are added first, so they are drawn behind the button container, and
        // the container on top receives the touches.
        stack.add(iconStack);
        stack.add(container);

        add(stack);
    }
}
