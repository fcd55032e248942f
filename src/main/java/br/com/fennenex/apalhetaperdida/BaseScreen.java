/*
 * Base for game screens: holds the scene2d stage, a size, the current animation phase (starting at
 * ENTER_ANIMATION) and the texture asset mode. changeAnimation here only records the new phase.
 * Subclasses override it to act on the phase and call super so getAnimation stays current. The
 * other lifecycle hooks are empty defaults.
 */
package br.com.fennenex.apalhetaperdida;

import br.com.fennenex.apalhetaperdida.Enums.AnimationPhase;
import br.com.fennenex.apalhetaperdida.Enums.TextureAsset;

import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Stage;

public abstract class BaseScreen implements Screen {

    protected Stage stage;
    protected Vector2 size;
    private AnimationPhase animation = AnimationPhase.ENTER_ANIMATION;
    private TextureAsset mode;


    /**
     * Shorthand for changeAnimation with no completion callback.
     */
    public void animate(AnimationPhase newAnimation){
        changeAnimation(newAnimation, null);
    }

    public void changeAnimation(AnimationPhase newAnimation, Runnable onFinish){
        this.animation = newAnimation;
    }

    public void onEnter(){}

    public abstract boolean isAnimating();

    public Vector2 getSize() { return size; }

    public AnimationPhase getAnimation() { return animation; }

    public TextureAsset getMode() { return mode; }

    public Stage getStage(){ return stage; }

    public void setMode(TextureAsset mode) { this.mode = mode; }

    public void setFocus(boolean hasFocus){}

    public void setInput(InputProcessor input){}

    public void onReset(){}
}
