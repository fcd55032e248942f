/*
 * Draws a slider bar 10 units below the given y and a pointer whose x offset marks a slot. The
 * pointer is either placed on a slot index or moved freely by its center or by a delta.
 */
package app.drawable;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.utils.BaseDrawable;

/**
 * Slider bar with a pointer placed over evenly spaced slots
 */
public class SliderDrawable extends BaseDrawable {
	private TextureRegion pointerRegion;
	private TextureRegion sliderRegion;
	private int slotWidth;
	private float gap;
	private float pointerX;
	private int slotPadding;
	public SliderDrawable(TextureAtlas atlas, int selectedSlot, int slotWidth, int slotPadding, float gap){
		this.slotWidth = slotWidth;
		this.slotPadding = slotPadding;
		this.gap = gap;
		pointerRegion = atlas.findRegion("selector-pointer");
		sliderRegion = atlas.findRegion("selector-slider");
		placePointer(selectedSlot);
		pointerX = slotWidth*selectedSlot + slotPadding/2 + 2*selectedSlot*gap + gap - pointerRegion.getRegionWidth()/2;
	}
	public float getPointerCenter(){
		return pointerX + pointerRegion.getRegionWidth()/2;
	}
	public void setPointerCenter(float x){
		pointerX = x - pointerRegion.getRegionWidth()/2;
	}
	public void placePointer(int selectedSlot){
		// The pointer center is slotWidth*slot + slotPadding/2 + (2*slot+1)*gap, with integer
		// halving of the padding and the pointer width. For example, slotWidth 40, padding 10, gap
		// 5 and slot 2 give a center of 80+5+20+5 = 110.
		pointerX = slotWidth*selectedSlot + slotPadding/2 + 2*selectedSlot*gap + gap - pointerRegion.getRegionWidth()/2;
	}
	public void movePointer(float x){
		pointerX += x;
	}
	@Override
	public float getMinHeight(){
		// The height follows the pointer, which is drawn at y, not the bar drawn below it.
		return pointerRegion.getRegionHeight();
	}
	@Override
	public float getMinWidth(){
		return sliderRegion.getRegionWidth();
	}
	@Override
	public void draw(Batch batch, float x, float y, float width,
			float height) {
		super.draw(batch, x, y, width, height);
		if(sliderRegion!=null)
			batch.draw(sliderRegion, x, y - 10);
		if(pointerRegion!=null)
			batch.draw(pointerRegion, x + pointerX, y);
	}
	
}
