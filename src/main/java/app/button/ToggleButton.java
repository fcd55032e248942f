/*
 * Wraps an ImageSwapButton in a Container inside this Table and presents the button's checked
 * state and scale settings as the toggle's own. Every query and setter forwards straight to the
 * inner button, so the table keeps no state of its own. The table's ClickListener picks up taps
 * that land on the container instead of the button and toggles for them.
 */
package app.button;

import br.com.fennenex.apalhetaperdida.Backend.SoundEffect;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

/**
 * A two-image toggle: a Table holding a Container with an ImageSwapButton, whose background swaps
 * on every change. The button sits two levels below this table (button, container, table), so
 * a hit on the button reaches the ToggleButton as its parent's parent. Change events of the
 * button bubble up through this table.
 */
public class ToggleButton extends Table {

    /**
     * The only inner button; every state query reads it.
     */
    private ImageSwapButton button;
    private Container<ImageSwapButton> container;

    public ToggleButton(ImageSwapButton.ImageSwapButtonStyle style, SoundEffect soundEffect) {
        button = new ImageSwapButton(null, null, style, soundEffect);
        // The container places and sizes the button in this table's single cell.
        container = new Container<ImageSwapButton>(button);
        add(container);
        // The container takes the touches that miss the button (at rest scale 0 it is out of a
        // finger's reach), so a tap on the cell toggles it and a sweep finds it; a tap on the
        // button itself is left to the button's own click.
        container.setTouchable(Touchable.enabled);
        addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // The target is the deepest actor that was hit. Skipping the button keeps one tap
                // from toggling twice: once by the button's own click and once here.
                if (event.getTarget() != button) toggle();
            }
        });
    }

    public boolean isChecked() {
        return button.isChecked();
    }

    public void setChecked(boolean checked) {
        button.setChecked(checked);
    }

    public void toggle() {
        button.toggle();
    }

    public void setDisabled(boolean disabled) {
        button.setDisabled(disabled);
    }

    public void resetScale() {
        button.resetScale();
    }

    public void setRestScale(float restScale) {
        button.setRestScale(restScale);
    }

    public void setPressScale(float pressScale) {
        button.setPressScale(pressScale);
    }

    public void setToggleScale(float toggleScale) {
        button.setToggleScale(toggleScale);
    }
}
