/*
 * Draws a progress bar as a backdrop, then a frame, then a fill drawn through a shader that gets
 * the current progress and the fill region's V bounds. setTarget starts a linear move from the
 * current progress to a new target. Each draw advances it by the frame delta, so progress moves
 * only while the bar is being drawn.
 */
package app.drawable;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.scenes.scene2d.utils.BaseDrawable;

public class LoadingBarDrawable extends BaseDrawable{
	private ShaderProgram shader;
	private TextureRegion frame;
	private TextureRegion backdrop;
	private TextureRegion fill;
	private float progress = 0;
	private float fromProgress = 0;
	private float toProgress = 0;
	private float insetX;
	private float insetY;
	private float elapsed = 0;
	private float totalDuration = 0.3f;
	private float[] uvCoords;
	public LoadingBarDrawable(TextureRegion backdrop, TextureRegion frame, TextureRegion fill){
		this.backdrop = backdrop;
		this.frame = frame;
		this.fill = fill;
		// Centers the fill and backdrop in the frame: a 200-wide frame and a 180-wide fill give
		// insetX 10.
		insetX = (frame.getRegionWidth()-fill.getRegionWidth())/2f;
		insetY = (frame.getRegionHeight()-fill.getRegionHeight())/2f;
		setMinWidth(frame.getRegionWidth());
		setMinHeight(frame.getRegionHeight());
		FileHandle vertexShader = Gdx.files.internal("Shaders/default_vert.glsl");
		FileHandle fragmentShader = Gdx.files.internal("Shaders/loading_frag.glsl");
		shader = new ShaderProgram(vertexShader, fragmentShader);
		if(!shader.isCompiled()){
			throw new IllegalArgumentException("Error compiling shader: " + shader.getLog());
		}
		shader.setUniformi("u_texture", 0);
		Gdx.gl.glActiveTexture(GL20.GL_TEXTURE0);
		fill.getTexture().bind();
		uvCoords = new float[]{
				fill.getV(),
				fill.getV2()
		};
	}
	private void updateProgress(){
		float timedProgress = toProgress - fromProgress;
		elapsed += Gdx.graphics.getDeltaTime();
		// Clamping the ratio at 1 holds progress on the target. Moving from 0.2 to 0.8, after 0.15
		// s of the 0.3 s the ratio is 0.5 and progress is 0.5.
		float ratio = Math.min((elapsed/totalDuration), 1);
		progress = fromProgress + ratio * timedProgress;
	}
	public void setTarget(float progress){
		fromProgress = this.progress;
		toProgress = progress;
		elapsed = 0;
	}
	@Override
	public void draw(Batch batch, float x, float y, float width,
			float height) {
		super.draw(batch, x, y, width, height);
		batch.draw(backdrop, insetX + x, insetY + y);
		batch.draw(frame, x, y);
		// Flushing here draws the backdrop and frame with the default shader before the shader
		// switch.
		batch.flush();
		// Progress (with effect)
		updateProgress();		
		batch.setShader(shader);
		shader.setUniform2fv("u_textureV", uvCoords, 0, 2);
		shader.setUniformf("u_progress", progress);
		batch.draw(fill, x + insetX, y + insetY);
		batch.flush();
		batch.setShader(null);
	}
	
}
