/*
 * Adds a light sweep to the button drawable: a mask nine-patch is drawn through a flash shader
 * whose offset uniform moves across the button's stage width. A Timer sets flashReady five seconds
 * after construction. draw then runs two sweeps and schedules the next five-second wait, so
 * flashes come in bursts. The position and size uniforms come from updatePosition, which needs
 * setTarget first and projects the actor through its stage's viewport.
 */
package app.drawable;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Timer;

public class MenuButtonStyle extends ButtonDrawables
{
    private Actor           target;
    private boolean         flashReady      = false;
    private int             flashCount      = 0;
    /**
     * Starts true so the first updatePosition call computes the position; markPositionDirty forces
     * another computation.
     */
    private boolean         positionDirty   = true;
    private NinePatchDrawable maskDrawable;
    private ShaderProgram   flashShader;
    private Vector2         stagePosition;
    private Vector2         stageSize;
    private float           flashOffset;
    private Timer           flashTimer;

    public void setTarget( Actor target )
    {
        this.target = target;
    }

    public void  markPositionDirty(){
        positionDirty = true;
    }

    public void setStagePosition( Vector2 position )
    {
        stagePosition = position;
    }

    public void setStageSize( Vector2 size )
    {
        stageSize = size;
    }

    public MenuButtonStyle( NinePatchDrawable glow, NinePatchDrawable background, NinePatchDrawable mask ) {
        super( glow , background );
        this.maskDrawable = mask;
        this.stagePosition = new Vector2( 0 , 0 );
        this.stageSize     = new Vector2( 0 , 0 );
        // Each sweep starts at -100 and ends once the offset passes the stage width.
        flashOffset        = -100.0f;
        // Load the flash shader
        FileHandle vertexShader     = Gdx.files.internal( "Shaders/default_vert.glsl" );
        FileHandle flashFragment    = Gdx.files.internal( "Shaders/flash_frag.glsl" );
        flashShader                 = new ShaderProgram( vertexShader , flashFragment );
        // A shader that fails to compile stops construction, with its log in the message.
        if( !flashShader.isCompiled() )
        {
            throw new IllegalArgumentException( "Error compiling shader: " + flashShader.getLog() );
        }
        // Sample the texture from unit 0
        flashShader.setUniformi( "u_texture" , 0 );
        Gdx.gl.glActiveTexture( GL20.GL_TEXTURE0 ); // Set the texture unit
        maskDrawable.getPatch().getTexture().bind(); // Bind the mask texture to that unit
        flashTimer = new Timer();
        flashTimer.scheduleTask( new Timer.Task() {
            @Override
            public void run(){
                flashReady = true;
            }
        } , 5.0f );
    }


    @Override
    public void draw( Batch batch , float x , float y , float width , float height ){
        // Render base drawable
        batch.setBlendFunction( GL20.GL_SRC_ALPHA , GL20.GL_ONE_MINUS_SRC_ALPHA );

        background.draw( batch , x , y , width , height );

        if( flashReady ){
            // Flush what was drawn so far before switching shaders
            batch.flush();
            // Render masked shader
            batch.setShader( flashShader );
            // Update uniforms
            flashShader.setUniformf( "u_offset" , flashOffset );
            flashShader.setUniformf( "u_position" , stagePosition );
            flashShader.setUniformf( "u_width" , stageSize.x );
            maskDrawable.draw( batch , x , y , width , height );
            // Update animation
            flashOffset += ( stageSize.x * 3.0f * Gdx.graphics.getDeltaTime() );
            if( ( flashOffset ) > stageSize.x ){
                flashOffset = -100.0f;
                // flashCount reaches 2 on the second overflow, so each burst is two sweeps before
                // the next 5 s wait.
                if( ++flashCount > 1 ){
                    flashCount = 0;
                    flashReady = false;
                    flashTimer.scheduleTask( new Timer.Task() {
                        @Override
                        public void run(){
                            flashReady = true;
                        }
                    } , 5.0f );
                }
            }
            // Flush the masked draw while the flash shader is set
            batch.flush();
        }
        // Restores the batch's default shader whether or not a flash ran.
        batch.setShader( null );
        // Draw last, so it's rendered over the mask
        glow.draw( batch , x , y , width , height );
    }

    /**
     * Recomputes only while dirty. A null stage, a projected origin of (0, 0) or a zero height
     * leaves it dirty, so later calls retry until the actor is laid out; target must be set first.
     */
    public void updatePosition(){
        if( positionDirty )
        {
            Stage stage = target.getStage();
            if( stage != null )
            {
                stagePosition = stage.getViewport().project( target.localToStageCoordinates( new Vector2( 0 , 0 ) ) );
                if( stagePosition.equals( new Vector2( 0 , 0 ) ) || ( target.getHeight() == 0 ) )
                {
                    positionDirty = true;
                }else{
                    positionDirty = false;
                    setStagePosition( stagePosition );
                    // The width and height vector is projected like a point, through the same
                    // viewport transform.
                    setStageSize( stage.getViewport().project( new Vector2( target.getWidth() , target.getHeight() ) ) );
                }
            }
        }
    }
}
