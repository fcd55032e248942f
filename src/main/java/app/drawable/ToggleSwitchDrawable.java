package app.drawable;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.utils.BaseDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Timer;

/**
 * Toggle switch button implementation
 */
public class ToggleSwitchDrawable extends BaseDrawable {
	private TextureRegionDrawable body;
	private TextureRegionDrawable pin;
	private boolean on;
	private static float onOffsetX = 45;
	private static float offOffsetX = 0;
	private static float pinWidth = 63;
	private static float pinHeight = 62;
	private float currentX;
	private Timer.Task animTask;
	private static float animDuration = 0.25f; 
	private static float stepInterval = 0.016f;
	private float stepSize;
	private Color onColor;
	private Color offColor;
	private float onX;
	private float offX;
	private boolean initialized=false;
	/**
	 * Constructor
	 * @param atlas texture atlas for toggle switch button
	 * @param onColor color of sliding pin on on state
	 * @param offColor color of sliding pin on off state
	 */
	public ToggleSwitchDrawable(TextureAtlas atlas, Color onColor, Color offColor) {
		this.body = new TextureRegionDrawable(atlas.findRegion("switch_body"));
		this.pin = new TextureRegionDrawable(atlas.findRegion("switch_pin"));
		this.onColor = onColor;
		this.offColor = offColor;
	}
	
	@Override
	public void draw(Batch batch, float x, float y, float width, float height) {
		super.draw(batch, x, y, width, height);
		// Positions are captured from the first draw only, so moving the drawable later leaves the
		// pin at the old on and off positions.
		if(!initialized){
			initialized=true;
			onX = x + onOffsetX;
			offX = x + offOffsetX;
			currentX = on ? onX : offX;
			// The pin moves half the width per step count: width 120 gives 60/15 = 4 per step, as
			// 0.25/0.016 truncates to 15 steps.
			stepSize = (width/2f)/((int)(animDuration/stepInterval));
		}
		body.draw(batch, x, y, width, height);
		pin.tint(on ? onColor : offColor).draw(batch, currentX, y, pinWidth, pinHeight);
	}
	
	/**
	 * Sets on/off state of button. Play an animation of sliding pin to correspondent state.
	 * @param on on/off state
	 */
	public void setOn(boolean on){
		this.on = on;
		// Before the first draw only the state is stored; the first draw places the pin directly
		// without animating.
		if(initialized){
			if(on){
				// Cancelling the running task stops an opposite slide from fighting the new one
				// over currentX.
				if(animTask != null)animTask.cancel();
				animTask = new Timer.Task() {
					@Override
					public void run() {
						currentX += stepSize;
						// Clamping keeps the pin from overshooting when the step count would carry
						// it past the end stop.
						if(currentX > onX)currentX = onX;
					}
				};
				Timer.schedule(animTask, 0, stepInterval, (int)(animDuration/stepInterval));
			}
			else{
				if(animTask!=null)animTask.cancel();
				animTask = new Timer.Task() {
					@Override
					public void run() {
						currentX -= stepSize;
						if(currentX < offX)currentX = offX;
					}
				};
				Timer.schedule(animTask, 0, stepInterval, (int)(animDuration/stepInterval));
			}
		}
	}
}
