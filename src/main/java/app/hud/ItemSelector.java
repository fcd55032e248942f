/*
 * Shows a horizontal row of item markers laid over a slider drawable, so the player can pick one
 * of itemCount slots by tapping or dragging. A capture listener on the whole table turns the touch
 * x into a slot index. Touch-down and drag only highlight a slot and move the slider pointer.
 * Release commits through selectItem, which notifies the SelectorListener and snaps the pointer
 * with placePointer. selectedIndex is shared by highlight and commit, so confirmSelection can
 * later commit whatever the last highlight left there, and drags also report their movement to the
 * listener in item units.
 */
package app.hud;

import app.drawable.SliderDrawable;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import java.util.ArrayList;
import java.util.List;

public class ItemSelector extends Table {
    public interface SelectorListener {
        public void onItemSelected(int itemIndex);

        public void onDrag(float posInItems);
    }

    private HorizontalGroup itemGroup;
    private List<Image> items;
    private SliderDrawable slider;
    private Image sliderImage;
    private TextureRegionDrawable itemDrawable, selectedDrawable;
    private float sliderWidth, padding;
    private int selectedIndex, itemCount;
    private SelectorListener listener;
    private float minimumHeight;
    /**
     * X of the previous touch-down or in-range drag event, used as the base for drag deltas.
     */
    private float lastTouchX;


    public ItemSelector(int itemCount, TextureAtlas atlas, SelectorListener listener) {
        this.listener = listener;
        this.itemCount = itemCount;
        selectedIndex = 0;
        items = new ArrayList<Image>();
        itemDrawable = new TextureRegionDrawable(atlas.findRegion("selector-item"));
        selectedDrawable = new TextureRegionDrawable(atlas.findRegion("selector-selected-item"));
        sliderWidth = atlas.findRegion("selector-slider").getRegionWidth();
        // Splits the width the markers don't cover into equal left and right padding for each
        // slot, so markers plus padding span the slider exactly. Example: a 400 slider, 40 plain
        // marker, 60 selected marker and 5 items give (400 - 160 - 60) / 10 = 18 per side, and 160
        // + 60 + 5 * 36 = 400.
        padding = (sliderWidth -(itemDrawable.getRegion().getRegionWidth()*(itemCount-1))-selectedDrawable.getRegion().getRegionWidth())/ (itemCount * 2f);

        itemGroup = new HorizontalGroup();
        for (int i = 0; i < itemCount; i++) {
            items.add(new Image(itemDrawable));
            Container container = new Container<Image>(items.get(i));
            container.pad(0, padding, 0, padding);
            // Copied into a final local so each click listener keeps its own slot index.
            final int index = i;
            container.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {

                    super.clicked(event, x, y);
                    selectItem(index);
                }
            });
            itemGroup.addActor(container);
        }
        // Marks slot 0 as selected at the start; with an itemCount of 0 the list is empty and
        // get(0) throws.
        items.get(selectedIndex).setDrawable(selectedDrawable);

        slider = new SliderDrawable(atlas, 0, itemDrawable.getRegion().getRegionWidth(), selectedDrawable.getRegion().getRegionWidth(),padding);
        sliderImage = new Image(slider);

        // The Stack draws the slider image under the marker row, so the pointer appears behind the
        // markers.
        Stack stack = new Stack();
        stack.add(sliderImage);
        stack.add(itemGroup);

        add(stack);

        // Reserves the slider's height plus the selected marker's height, which getMinHeight
        // reports to layout.
        minimumHeight = slider.getMinHeight() + selectedDrawable.getRegion().getRegionHeight();
        addCaptureListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {

                // Only touches strictly inside the slider's width move the pointer. The slot is x
                // divided by the width of one slot: a width of 400 with 5 items makes slots 80
                // wide, so x = 250 falls in slot 3.
                if (x > 0 && x < slider.getMinWidth()) {
                    lastTouchX = x;
                    slider.setPointerCenter(x);
                    highlightItem((int) (x / (slider.getMinWidth() / itemCount)));

                }

                return super.touchDown(event, x, y, pointer, button);
            }

            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                super.touchDragged(event, x, y, pointer);

                if (x > 0 && x < slider.getMinWidth()) {
                    // Drag distance since the last event is converted to item units before it
                    // reaches onDrag, so a 40 pixel move on 80 pixel slots reports 0.5. lastTouchX
                    // is then advanced so that the next delta is again relative.
                    float newDiff = x - lastTouchX;
                    listener.onDrag(newDiff / (slider.getMinWidth() / itemCount));
                    lastTouchX = x;
                    slider.setPointerCenter(x);
                    highlightItem((int) (x / (slider.getMinWidth() / itemCount)));
                }
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                super.touchUp(event, x, y, pointer, button);

                // Release is the only touch step that commits. Releasing at or left of the bar's
                // start (x <= 0) picks the first slot, and releasing at or past its right edge
                // picks the last.
                if (x > 0 && x < slider.getMinWidth()) {
                    selectItem((int) (x / (slider.getMinWidth() / itemCount)));
                }
                else
                {
                    if(x <= 0)
                    {
                        selectItem(0);
                    }
                    else
                    {
                        selectItem(itemCount-1);
                    }
                }
            }
        });
    }

    /**
     * Updates selectedIndex and the marker images without notifying the listener or calling
     * placePointer, so the pointer stays where the touch left it.
     */
    private void highlightItem(int itemIndex) {
        selectedIndex = itemIndex;
        for (int i = 0; i < itemCount; i++) {
            if (i != selectedIndex) {
                items.get(i).setDrawable(itemDrawable);
            } else {
                items.get(i).setDrawable(selectedDrawable);
            }
        }
    }

    @Override
    public float getMinHeight() {
        return minimumHeight;
    }

    @Override
    public float getMinWidth() {
        // Layout width follows the slider, which the marker padding was computed to fill.
        return slider.getMinWidth();
    }

    /**
     * Commits the currently highlighted slot, which notifies the listener and snaps the pointer,
     * then returns that index.
     */
    public int confirmSelection() {
        selectItem(selectedIndex);
        return selectedIndex;
    }

    public void selectItem(int itemIndex) {
        // The listener is called before selectedIndex changes, so inside onItemSelected the field
        // still holds the previous slot.
        listener.onItemSelected(itemIndex);
        selectedIndex = itemIndex;
        slider.placePointer(itemIndex);

        for (int i = 0; i < itemCount; i++) {
            if (i != selectedIndex) {
                items.get(i).setDrawable(itemDrawable);
            } else {
                items.get(i).setDrawable(selectedDrawable);
            }
        }
    }

    /**
     * Scales posInSlider from item units to pixels for movePointer, then highlights whichever slot
     * the pointer's resulting center falls in.
     */
    public void setProgress(float posInSlider) {
        slider.movePointer(posInSlider * (slider.getMinWidth() / itemCount));
        highlightItem((int) (slider.getPointerCenter() / (slider.getMinWidth() / itemCount)));
    }

}
