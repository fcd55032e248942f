/*
 * Scrolls vertically from libGDX gestures by moving a camera's y position and shifting a list of
 * actors by the same amount, keeping the camera within [minY, maxY]. Gestures arrive through the
 * detector from getGestureDetector. pan moves at once, while fling only stores a velocity and
 * timer that applyFling consumes, so applyFling must be called every frame for flings to move.
 * touchDown and pan cancel a running fling, and taps go to the given InputAdapter.
 */
package br.com.fennenex.apalhetaperdida.Backend;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Actor;

import java.util.List;

public class CameraScrollListener implements GestureDetector.GestureListener {

    private GestureDetector gestureDetector;
    private Camera camera;
    private List<Actor> scrollActors;
    /**
     * flingVelocity is the y offset applied per applyFling call. flingTimer falls by each
     * applyFling dt, and the fling runs only while it is above zero.
     */
    private float flingVelocity, flingTimer;
    private float minY, maxY;

    private InputAdapter inputAdapter;

    /**
     * scrollActors may hold nulls; every loop skips them.
     */
    public CameraScrollListener(Camera camera, float minY, float maxY, InputAdapter inputAdapter, List<Actor> scrollActors) {
        this.maxY = maxY;
        this.minY = minY;
        gestureDetector = new GestureDetector(this);
        this.camera = camera;
        this.inputAdapter = inputAdapter;
        this.scrollActors = scrollActors;
    }

    /**
     * Each call first decays the velocity by the fraction dt (v=10, dt=0.016 gives 9.84), then
     * moves the camera by the new value.
     */
    public void applyFling(float dt) {

        //Run fling
        if (flingTimer > 0f) {
            flingVelocity -= flingVelocity * dt;
            float vel = flingVelocity;
            flingTimer -= dt;
            camera.position.set(camera.position.x, camera.position.y + vel, camera.position.z);

            // The range is checked after the move, so a step that overshoots is caught and clamped
            // below.
            if (camera.position.y >= minY && camera.position.y <= maxY) {
                for (Actor actor : scrollActors)
                    if (actor != null)
                        actor.setY(actor.getY() + flingVelocity);
            } else {
                // At a bound the fling stops, and actors are set to the bound itself as an
                // absolute y, not shifted by an offset.
                if (camera.position.y > maxY) {
                    camera.position.y = maxY;
                    flingTimer = 0f;
                    for (Actor actor : scrollActors)
                        if (actor != null)
                            actor.setY(maxY);
                }
                else if (camera.position.y < minY) {
                    camera.position.y = minY;
                    flingTimer = 0f;
                    for (Actor actor : scrollActors)
                        if (actor != null)
                            actor.setY(minY);
                }
            }
        }
    }

    public GestureDetector getGestureDetector() {
        return gestureDetector;
    }

    public void setMinY(float minY) {
        this.minY = minY;
    }

    public void setMaxY(float maxY) {
        this.maxY = maxY;
    }

    @Override
    public boolean fling(float velocityX, float velocityY, int button) {
        // Turns the gesture's per-second velocity into a per-call offset using this frame's delta
        // (600 at 1/60 s gives 10). The timer of 2 caps how long applyFling keeps scrolling.
        flingTimer = 2;
        flingVelocity = velocityY * Gdx.graphics.getDeltaTime();
        return true;
    }

    @Override
    public boolean pan(float x, float y, float deltaX, float deltaY) {
        // Direct dragging overrides any fling still running.
        flingTimer = 0f;

        // Moves only from inside the range; the checks below then clamp any overshoot.
        if (camera.position.y >= minY && camera.position.y <= maxY) {
            camera.position.set(camera.position.x, camera.position.y + deltaY, camera.position.z);

            for (Actor actor : scrollActors)
                if (actor != null)
                    actor.setY(actor.getY() + deltaY);
        }


        // Clamping again sets actors to the absolute bound value.
        if (camera.position.y > maxY) {
            camera.position.y = maxY;

            for (Actor actor : scrollActors)
                if (actor != null)
                    actor.setY(maxY);
        }

        if (camera.position.y < minY) {
            camera.position.y = minY;

            for (Actor actor : scrollActors)
                if (actor != null)
                    actor.setY(minY);
        }


        return false;
    }

    @Override
    public boolean panStop(float x, float y, int pointer, int button) {
        // Clears only the velocity. A remaining timer lets applyFling keep running with zero
        // movement.
        flingVelocity = 0f;
        return true;
    }

    @Override
    public boolean tap(float x, float y, int count, int button) {
        // Replays the tap as a touch down then up at the truncated coordinates, passing the tap
        // count as the pointer argument.
        inputAdapter.touchDown((int) x, (int) y, count, button);
        inputAdapter.touchUp((int) x, (int) y, count, button);
        return false;
    }

    @Override
    public boolean touchDown(float x, float y, int pointer, int button) {
        // A new touch stops a fling at once.
        flingTimer = 0f;
        return true;
    }

    @Override
    public boolean longPress(float x, float y) {
        return false;
    }

    @Override
    public boolean pinch(Vector2 initialPointer1, Vector2 initialPointer2, Vector2 pointer1, Vector2 pointer2) {
        return false;
    }

    @Override
    public void pinchStop() {
    }

    @Override
    public boolean zoom(float initialDistance, float distance) {
        return false;
    }

}
