/*
 * Wraps an AlroRel skeletal armature as a scene2d drawable. Each constructor loads skeleton data
 * and a texture atlas into the shared GdxFactory under one name, then builds the armature from
 * that name. draw advances the animation by the frame delta and renders the armature at the stored
 * position and scale. playAnimation or playDefaultAnimation start clips, and fadeOut lowers the
 * same scale field from a repeating Timer task.
 */
package app.drawable;

import br.com.fennenex.apalhetaperdida.Enums.Instructor2;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.utils.BaseDrawable;
import com.badlogic.gdx.utils.Timer;
import com.alrorel.armature.Armature;
import com.alrorel.libgdx.GdxAlrorelRenderer;
import com.alrorel.libgdx.GdxFactory;

/**
 * Draws a AlroRel armature and advances its animation once per draw call. The bounds passed to
 * draw are ignored; position and scale decide placement.
 */
public class AnimatedIcon extends BaseDrawable
{
    private float scale;
    private Vector2 position;
    private boolean fading;
    private boolean playStarted;
    private GdxAlrorelRenderer renderer;
    private Armature armature;
    private Instructor2 instructor;

    public AnimatedIcon(String instructorName, String skeletonFolder)
    {
        scale       = 1f;
        fading      = false;
        playStarted = false;
        position    = new Vector2(0, 0);
        renderer    = new GdxAlrorelRenderer();
        GdxFactory factory =  GdxFactory.getInstance();

        factory.loadAlroRelData(Gdx.files.internal(skeletonFolder+"/"+instructorName+"/"+instructorName+"_ske.json"), instructorName );
        factory.loadTextureAtlas(
                                Gdx.files.internal(skeletonFolder+"/"+instructorName+"/"+instructorName+"_tex.json"),
                                Gdx.files.internal(skeletonFolder+"/"+instructorName+"/"+instructorName+"_tex.png"),
                                instructorName
        );
        armature = factory.buildArmature( instructorName );
    }


    @Override
    public void draw(Batch batch, float x, float y, float width, float height)
    {
        // Time advances only when draw runs, so an icon that isn't drawn holds its frame.
        armature.advanceTime( Gdx.graphics.getDeltaTime() );
        renderer.render(batch, armature, position, scale);
    }

    /**
     * The fade runs in ticks of 0.01 s, each lowering scale by 1/ticks, so from scale 1 it takes
     * about the given time: 0.5 s gives 50 ticks of 0.02. Anything under 0.01 s clamps to a single
     * tick that drops scale by 1.
     */
    public void fadeOut( float seconds ) {
        int   repeats          = ( int ) ( seconds / 0.01f );
        if (repeats < 1) {
          repeats = 1;
        }
        final float fadeSpeed = 1.0f / repeats;
        fading = true;

        Timer.schedule( new Timer.Task() {
            @Override
            public void run() {
                // Stops once scale reaches zero or fading is cleared; the clamp keeps the last
                // step from going negative.
                if (scale > 0 && fading ) {
                    scale -= fadeSpeed;
                    if (scale < 0) {
                        scale = 0;
                    }
                } else {
                    cancel();
                }
            }
        }, 0.0f, 0.01f, repeats );
    }

    public void playAnimation( String animation, int loops, boolean restart )
    {
        // A running clip is left alone unless restart is set, so calling this every frame doesn't
        // keep restarting it.
        if ( !armature.getAnimation().isPlaying() || restart)
        {
            armature.getAnimation().play( animation, loops );
            playStarted = true;
        }
    }

    public void playDefaultAnimation()
    {
        // Plays the instructor's clip once, and only when idle; it needs the instructor passed to
        // the Vector2 constructor.
        if ( !armature.getAnimation().isPlaying() )
        {
            armature.getAnimation().play( instructor.getAnimationName(), 1 );
        }
    }

    public boolean getPlayStarted() {
        return playStarted;
    }

    /** A negative scale plays the next clip backwards, from its end to its start. */
    public void setTimeScale( float timeScale )
    {
        armature.getAnimation().timeScale = timeScale;
    }

    /** True once the last clip played has run all its loops. */
    public boolean isFinished()
    {
        return armature.getAnimation().isCompleted();
    }

    public void setScale( float newScale )
    {
        scale = newScale;
    }

    public void setPosition( Vector2 newPosition )
    {
        position = newPosition;
    }

    public AnimatedIcon( Vector2 startPosition, Instructor2 selectedInstructor)
    {
        scale       = 1f;
        fading      = false;
        playStarted = false;
        instructor = selectedInstructor;
        // The given vector is stored as the position itself, so later changes to that vector move
        // the icon.
        position    = startPosition;
        renderer    = new GdxAlrorelRenderer();
        GdxFactory factory =  GdxFactory.getInstance();

        factory.loadAlroRelData(
            Gdx.files.internal(instructor.getSkeletonFile() ),
            instructor.getInstructorFileName()
        );
        factory.loadTextureAtlas(
            Gdx.files.internal(instructor.getTextureJsonFile()),
            Gdx.files.internal(instructor.getTextureImageFile()),
            instructor.getInstructorFileName()
        );
        armature = factory.buildArmature(instructor.getInstructorFileName() );
    }
}
