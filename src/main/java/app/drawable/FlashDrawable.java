/*
 * Draws a base region and, while a flash is active, draws an overlay again through a shader that
 * gets the flash color, a moving offset, and the overlay's screen position and width. startFlash
 * resets the offset and turns flashing on. Each draw then moves the offset forward until it passes
 * the width, which ends the flash. updateLayout turns the actor's stage origin and size into
 * screen coordinates with the stage viewport, but only while the drawable is marked dirty.
 * setActor must come before startFlash or updateLayout.
 */
package app.drawable;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.utils.BaseDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

/**
 * Drawable that sweeps a colored flash across an overlay using a shader.
 */
public class FlashDrawable extends BaseDrawable{
	private float[] flashColor;
	private TextureRegionDrawable region;
	private ShaderProgram shader;
	private boolean flashing;
	private Drawable overlay;
	private Vector2 position;
	private Vector2 size;
	private float flashOffset;
	private Actor actor;
	/**
	 * Set when position and size need recomputing; it stays set while the actor has no stage or is
	 * not yet laid out.
	 */
	private boolean dirty;
	public void setActor(Actor actor){
		this.actor = actor;
	}
	public void markDirty(){
		dirty = true;
	}
	public void setPosition(Vector2 position){
		this.position = position;
	}
	public void setSize(Vector2 size){
		this.size = size;
	}
	/**
	 * @param region base image
	 * @param overlay image drawn with the flash shader
	 * @param color flash color  
	 */
	public FlashDrawable(TextureRegionDrawable region, Drawable overlay, Color color){
		super(region);
		flashing=false;
		dirty=true;
		this.region = region;
		this.overlay = overlay;
		position = new Vector2(0,0);
		size = new Vector2(region.getRegion().getRegionWidth(), region.getRegion().getRegionHeight()); 
		flashOffset = -100;
		FileHandle vertexShader = Gdx.files.internal("Shaders/default_vert.glsl");
		FileHandle fragmentShader = Gdx.files.internal("Shaders/flash_pick_frag.glsl");
		shader = new ShaderProgram(vertexShader, fragmentShader);
		if(!shader.isCompiled()){
			// A shader that fails to compile stops construction, and the GLSL log goes in the
			// message.
			throw new IllegalArgumentException("Error compiling shader: " + shader.getLog());
		}
		shader.setUniformi("u_texture", 0);
		flashColor = new float[3];
		flashColor[0] = color.r;
		flashColor[1] = color.g;
		flashColor[2] = color.b;
		Gdx.gl.glActiveTexture(GL20.GL_TEXTURE0);
		region.getRegion().getTexture().bind();
	}
	@Override
	public void draw(Batch batch, float x, float y, float width,
			float height) {
		region.draw(batch, x, y, width, height);
		batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
		if(flashing){
			batch.flush();
			batch.setShader(shader);
			shader.setUniform3fv("u_flashColor", flashColor, 0, 3);
			shader.setUniformf("u_offset", flashOffset);
			shader.setUniformf("u_position", position);
			shader.setUniformf("u_width", size.x);
			overlay.draw(batch, x, y, width, height);
			// advance the flash until it has crossed the whole width
			flashOffset += size.x*3*Gdx.graphics.getDeltaTime();
			if(flashOffset > size.x)flashing=false;
			batch.flush();
		}
		// The default shader is restored on every call, flashing or not, so later batch draws are
		// unaffected.
		batch.setShader(null);
	}
	public void startFlash(){
		markDirty();
		flashOffset = -100;
		flashing=true;
		updateLayout();
	}
	public void updateLayout(){
		if(!dirty)return;
		Stage s = actor.getStage();
		if(s != null){
			position = s.getViewport().project(actor.localToStageCoordinates(new Vector2(0,0)));
			// A projected origin of (0,0) or a zero height is taken to mean layout is not ready,
			// so dirty stays true and the next call retries.
			if(position.equals(new Vector2(0,0)) || actor.getHeight()==0){
				dirty = true;
				return;
			}
			dirty=false;
			setPosition(position);
			Vector2 projectedSize =  s.getViewport().project(new Vector2(actor.getWidth(),actor.getHeight()));
			setSize(projectedSize);
		}
	}
	
}
