package app.drawable;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.utils.BaseDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

public class LayeredDrawable extends BaseDrawable{
	private TextureRegionDrawable base;
	private TextureRegionDrawable middle;
	private TextureRegionDrawable top;
	private Vector2 middleOffset;
	private Vector2 topOffset;
	/**
	 * Layered "image" that renders fixed layers.
	 * @param base bottom layer
	 * @param middle middle layer, centered on the base
	 * @param top top layer, may be null
	 */
	public LayeredDrawable(TextureRegionDrawable base, TextureRegionDrawable middle, TextureRegionDrawable top){
		this.base = base;
		this.middle = middle;
		this.top = top;
		// Integer division floors odd halves, e.g. base 101 and middle 50 give an offset of 50 -
		// 25 = 25.
		middleOffset = new Vector2((base.getRegion().getRegionWidth()/2) - (middle.getRegion().getRegionWidth()/2),
								  (base.getRegion().getRegionHeight()/2) - (middle.getRegion().getRegionHeight()/2));
		// The top layer is centred horizontally and straddles the base's upper edge, half above
		// it.
		if(top != null)
			topOffset = new Vector2((base.getRegion().getRegionWidth()/2) - (top.getRegion().getRegionWidth()/2),
							(base.getRegion().getRegionHeight()) - (top.getRegion().getRegionHeight()/2));
	}
	@Override
	public void draw(Batch batch, float x, float y, float width, float height) {
		// Layers are drawn at their native region sizes, ignoring the width and height passed in.
		base.draw(batch, x, y, base.getRegion().getRegionWidth(), base.getRegion().getRegionHeight());
		// The middle and top offsets are relative to the base and added to x and y.
		middle.draw(batch, x + middleOffset.x, y + middleOffset.y, middle.getRegion().getRegionWidth(), 
					middle.getRegion().getRegionHeight());
		if(top != null)
			top.draw(batch, x + topOffset.x, y + topOffset.y, top.getRegion().getRegionWidth(), 
					top.getRegion().getRegionHeight());
	}
	@Override
	public float getMinHeight(){
		return base.getRegion().getRegionHeight();
	}
	@Override
	public float getMinWidth(){
		return base.getRegion().getRegionWidth();
	}

}
