/*
 * Draws a vertical 700-unit line centered in the given bounds, over a wider glow in the palette's
 * faintShadow color, and fades both in or out over time. draw suspends the caller's batch and
 * draws with its own ShapeRenderer in the stage camera's projection, then restarts the batch.
 * fadeIn and fadeOut each schedule a repeating Timer task that walks the shared alpha toward 1 or
 * 0. The fadingIn and fadingOut flags make a task started by the other method cancel itself on its
 * next tick.
 */
package app.drawable;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.utils.BaseDrawable;
import com.badlogic.gdx.utils.Timer;
import br.com.fennenex.apalhetaperdida.Backend.Palette;

public class FadingLineDrawable extends BaseDrawable{
	private Color lineColor;
	private Color glowColor;
	private boolean fadingOut = false;
	private boolean fadingIn;
	private ShapeRenderer renderer;
	private float alpha;
	private Stage stage;
	private float lineWidth;
	public FadingLineDrawable(float lineWidth, Color lineColor, Stage stage, float initialAlpha){
		// own copy, so scaling its alpha leaves the shared palette color untouched
		glowColor = new Color(Palette.faintShadow); 
		this.lineWidth = lineWidth;
		this.lineColor= new Color(lineColor);
		renderer = new ShapeRenderer();
		this.stage = stage;
		alpha = initialAlpha;
	}
	@Override
	public void draw(Batch batch, float x, float y, float width,
			float height) {
		super.draw(batch, x, y, width, height);
		// Shapes are given in stage coordinates, so the renderer must use the same camera as the
		// stage that draws this drawable.
		renderer.setProjectionMatrix(stage.getCamera().combined);
		batch.flush();
		// The batch cannot stay open while the ShapeRenderer draws; it is reopened at the end so
		// the caller finds it active again.
		batch.end();
		GL20 gl = Gdx.graphics.getGL20();
		
		gl.glEnable(GL20.GL_BLEND);
		gl.glBlendFunc(GL20.GL_SRC_ALPHA,
		GL20.GL_ONE_MINUS_SRC_ALPHA);
		renderer.begin(ShapeRenderer.ShapeType.Filled);
			// The glow keeps the palette's own alpha scaled by the fade, so it fades in step with
			// the line.
			glowColor.a = Palette.faintShadow.a*alpha;
			renderer.setColor(glowColor);
			renderer.rectLine(x + width/2, y+5, x + width/2, y+5+700, lineWidth+6);
			lineColor.a = alpha;
			renderer.setColor(lineColor);
			renderer.rectLine(x + width/2,y+5,x + width/2,y+5+700, lineWidth);
		renderer.end();
		batch.begin();	
		
	}
	
	public void fadeIn(float totalTime){
		// Ticks run every 0.01 s, so a totalTime of 1 gives about 100 steps of 0.01 alpha; any
		// totalTime below 0.01 becomes one full step.
		int steps = (int)(totalTime/0.01f);
		if(steps < 1)steps = 1;
		final float step = 1f/steps;
		fadingOut = false;
		fadingIn = true;
		Timer.schedule(new Timer.Task(){
			@Override
			public void run() {
				if(alpha < 1 && fadingIn){
					alpha += step;
					lineColor.a = alpha;
					renderer.setColor(lineColor);
					if(alpha > 1)alpha = 1;
				}
				else this.cancel();
			}
		}, 0, 0.01f, steps);	
	}

	public void fadeOut(float totalTime){
		int steps = (int)(totalTime/0.01f);
		if(steps < 1)steps = 1;
		final float step = 1f/steps;
		fadingOut = true;
		fadingIn = false;
		Timer.schedule(new Timer.Task(){
			@Override
			public void run() {
				if(alpha > 0 && fadingOut){
					alpha -= step;
					if(alpha < 0){
						alpha = 0;
					}
				}
				else this.cancel();
			}
		}, 0, 0.01f, steps);	
	}
	
	
	
}
