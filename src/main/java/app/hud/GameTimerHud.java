/*
 * Top-of-screen HUD row that pairs a GameHud widget with a pause button, laid out per GameMode,
 * and runs a countdown in act. In NORMAL mode the countdown shows as an energy fraction and only
 * the paused flag stops it. In the other modes it drives the widget's dial angle and whole seconds
 * left, and it also stops while locked. The timer starts paused and locked, so resume and unlock,
 * or pause, which clears both, must be called before time advances. onComplete fires once elapsed
 * reaches duration.
 */
package app.hud;

import app.button.AnimatedButton;
import app.button.MenuButton;
import br.com.fennenex.apalhetaperdida.Backend.SoundManager;
import br.com.fennenex.apalhetaperdida.Enums.GameMode;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;

public class GameTimerHud extends Table {

    private MenuButton pauseButton;
    // Current count accumulated since start.
    private float elapsed;
    /**
     * Countdown length in seconds; shrinkDuration lowers it in small steps.
     */
    private float duration;
    private GameHud timerWidget;
    /**
     * While true, act does not advance elapsed and the pause button does not post its callback.
     */
    private boolean paused;
    /**
     * Blocks time from advancing only outside NORMAL mode.
     */
    private boolean locked;
    // Time added to the timer during the game.
    private float bonus;
    // Assists in the logic to guarantee it runs only once.
    private boolean finished;
    private Runnable onComplete;
    private GameMode mode;

    public GameTimerHud(GameMode mode,TextureAtlas uiAtlas, float duration, Runnable onPause, Runnable onComplete) {
        this.duration = duration;
        this.onComplete = onComplete;
        this.mode = mode;

        timerWidget = new GameHud(mode,uiAtlas);
        TextureRegion pauseTexture = uiAtlas.findRegion("bt_pause");
        TextureRegionDrawable drawable = new TextureRegionDrawable(pauseTexture);
        AnimatedButton.AnimatedButtonStyle btPauseStyle = new AnimatedButton.AnimatedButtonStyle(drawable);

        pauseButton = new MenuButton(btPauseStyle,true,SoundManager.getInstance().getButtonSound());
        pauseButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                if(onPause!=null){
                    // Skipped while already paused; postRunnable defers the callback to the start
                    // of the next frame on the render thread.
                    if(!paused){
                        Gdx.app.postRunnable(onPause);
                    }
                }
            }
        });

        if(mode==GameMode.SURVIVAL) {
            add(timerWidget).padTop(30f);
            add(pauseButton).padTop(30f).padLeft(50f);
        }else if(mode==GameMode.TIME_TRIAL){
            add(timerWidget).padTop(30f);
            add(pauseButton).padTop(30f).padLeft(197f);
        }else{
            // Other modes shift the timer right by the pause texture width plus 30, the same space
            // the button takes with its own padding.
            add(timerWidget).padTop(30f).padLeft(pauseTexture.getRegionWidth()+30);
            add(pauseButton).padTop(30f).padLeft(30f);
        }
        elapsed = 0;
        align(Align.top);
        setFillParent(true);
        bonus = 0;
        paused = true;
        locked = true;
        finished = false;
    }

    /**
     * Unpauses the timer.
     */
    public void resume(){
        // Leaves locked unchanged, so non-NORMAL modes also need unlock or pause before the count
        // moves.
        paused = false;
        finished = false;
        pauseButton.setDisabled(false);
    }

    public void unlock(){
        locked = false;
    }

    public void reset(float duration){
        paused = true;
        finished = false;
        this.duration = duration;
    }

    /**
     * Sets the score value.
     * @param newScore Value to be displayed in the score.
     */
    public void setScore(int newScore){
        timerWidget.setScore(newScore);
    }

    /**
     * Sets the energy bar filling.
     * @param energy Percentage of the fill (1 = 100%).
     */
    public void setEnergy(float energy) {
        timerWidget.setEnergy(energy);
    }

    /**
     * Sets the reward value.
     * @param reward Reward value.
     */
    public void setReward(int reward){
        timerWidget.setReward(reward);
    }

    public void setRemaining(float remainingSeconds) {
        paused = true;
        finished = false;
        // Example: a duration of 60 with 45 seconds left gives elapsed 15 and energy 0.75; the
        // timer is also paused.
        elapsed = duration - remainingSeconds;
        setEnergy(1f-(elapsed/duration));
    }

    /**
     * Unpauses and unlocks the timer.
     */
    public void pause(){
        // Clears both flags; unlike resume, it neither re-enables the button nor resets finished.
        paused = false;
        locked = false;
    }
    
    @Override
    public void act(float delta) {
        super.act(delta);
        if (mode == GameMode.NORMAL) {
            if (!paused) {
                // The clamp is tested before adding, so one frame may overshoot duration; the next
                // frame pins elapsed back to duration.
                elapsed = (elapsed >= duration) ? duration : elapsed + delta;
                if (elapsed < duration) {
                    setEnergy(1 - (elapsed / duration));
                } else {
                    setEnergy(0f);
                    // finished limits onComplete to one call until resume, reset, restart or
                    // another setter clears it.
                    if (onComplete != null && !finished) {
                        finished = true;
                        onComplete.run();
                    }
                }
            }
        } else {
            if (!paused && !locked) {
                elapsed = (elapsed >= duration) ? duration : elapsed + delta;
                // The dial runs from 360 degrees at the start to 0 at the end; at 15 of 60 seconds
                // it is 270, and the seconds shown are (int) 45.
                float ang = MathUtils.lerp(360, 0, (elapsed / duration));
                if (elapsed < duration) {
                    timerWidget.setTimer((int) ang, (int) (duration - elapsed));
                } else {
                    timerWidget.setTimer(0, 0);
                    if (onComplete != null && !finished) {
                        // Only TIME_TRIAL sets finished, so in other modes onComplete runs on
                        // every act call while the timer stays unpaused and unlocked at its end.
                        if (mode == GameMode.TIME_TRIAL) {
                            finished = true;
                        }
                        onComplete.run();
                    }
                }
            }
        }
    }

    public void addBonus(int amount) {
        paused = true;
        finished = false;
        bonus += amount;
        // Example: elapsed 20 with amount 5 gives 15, and elapsed 3 with amount 5 gives 0. bonus
        // still grows by the full amount, and the call pauses the timer.
        elapsed = elapsed - amount > 0 ? elapsed - (float) amount : 0f;
        setEnergy(1f - (elapsed / duration));
    }

    public void shrinkDuration() {
        // Each call takes 0.1875 seconds off; 16 calls remove 3 seconds.
        this.duration -= 0.1875f;
    }

    public int getCount(){
        return timerWidget.loseLife();
    }

    public float getElapsedTotal() {
        // Adds back the time granted by addBonus, so bonuses do not shrink the reported total.
        return elapsed + bonus;
    }

    public float getRemaining() {
        return duration - elapsed;
    }

    public void disablePause(){
        // Together with paused below, this blocks both time advance and the button callback.
        pauseButton.setDisabled(true);
        paused = true;
    }

    public void lock() {
        locked = true;
    }

    public void restart() {
        // Leaves paused and locked as they are.
        elapsed = 0;
        setEnergy(1f);
        finished = false;
    }

    public void resetElapsed(){
        // Unlike restart, this does not refresh the energy bar.
        elapsed = 0;
    }
}
