/*
 * Keeps one list of particles: emit fills it, act ages, moves and removes them, and draw renders
 * each one centred on its position with a fading alpha. Everything runs only while the emitter is
 * active. setActive(false) keeps the list, so the particles resume where they stopped when the
 * emitter is switched on again. Tint, alpha and the parent's alpha multiply into every particle's
 * colour.
 */
package app.particles;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;

/**
 * Actor that throws bursts of particles (confetti or streaks) from a point under gravity.
 * Each emit releases a given number of particles from a horizontal strip centred on the emitter
 * position, each one starting within timeBetweenParticles of the emit. A particle leaves at a
 * speed between minSpeed and maxSpeed, at an angle between the two given angles (radians from the
 * horizontal), to the right or mirrored to the left, lives for lifetime seconds and fades out
 * over its last fadeTime seconds. Confetti spins; otherwise a particle points along its velocity.
 */
public class ConfettiEmitter extends Actor {

    private final Vector2 emitterPosition = new Vector2();
    private final float emitterWidth;
    private final float timeBetweenParticles;
    private final Vector2 gravity;
    private final float minSpeed, maxSpeed;
    private final float angleA, angleB;
    private final int particleCount;
    private final float lifetime, fadeTime;
    private final TextureRegion region;
    private final boolean spin;

    private boolean active = false;
    private float alpha = 1f;
    private final Color tint = new Color(Color.WHITE);

    private final Array<Particle> particles = new Array<Particle>();

    private static class Particle {
        final Vector2 position = new Vector2();
        final Vector2 velocity = new Vector2();
        float delay;
        float age;
        float rotation;
        float spinSpeed;
    }

    public ConfettiEmitter(Vector2 position, float emitterWidth, float timeBetweenParticles, Vector2 gravity,
                           float minSpeed, float maxSpeed, float angleA, float angleB, int particleCount,
                           float lifetime, float fadeTime, TextureRegion region, boolean spin) {
        this.emitterPosition.set(position);
        this.emitterWidth = emitterWidth;
        this.timeBetweenParticles = timeBetweenParticles;
        // Copied, so later changes to the caller's vector do not bend particles already in flight.
        this.gravity = new Vector2(gravity);
        this.minSpeed = minSpeed;
        this.maxSpeed = maxSpeed;
        // Sorting the two angles lets MathUtils.random draw between them in whatever order the
        // caller passed them.
        this.angleA = Math.min(angleA, angleB);
        this.angleB = Math.max(angleA, angleB);
        this.particleCount = particleCount;
        this.lifetime = lifetime;
        this.fadeTime = fadeTime;
        this.region = region;
        this.spin = spin;
    }

    public void setEmitterPosition(Vector2 position) {
        emitterPosition.set(position);
    }

    /**
     * An inactive emitter ignores emit and neither moves nor draws its particles.
     */
    public void setActive(boolean active) {
        this.active = active;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public void setTint(Color tint) {
        this.tint.set(tint);
    }

    public void emit() {
        if (!active) return;
        for (int i = 0; i < particleCount; i++) {
            Particle p = new Particle();
            // The start x is spread evenly across emitterWidth; with a width of 40 it falls
            // between 20 left and 20 right of the emitter.
            p.position.set(emitterPosition.x + MathUtils.random(-emitterWidth / 2f, emitterWidth / 2f), emitterPosition.y);
            float angle = MathUtils.random(angleA, angleB);
            // Half the particles mirror their angle about the vertical, so 60 degrees becomes 120.
            // The horizontal speed flips sign and the rise stays the same.
            if (MathUtils.randomBoolean()) angle = MathUtils.PI - angle;
            float speed = MathUtils.random(minSpeed, maxSpeed);
            p.velocity.set(MathUtils.cos(angle) * speed, MathUtils.sin(angle) * speed);
            p.delay = MathUtils.random(0f, timeBetweenParticles);
            // Rotations are in degrees, and the spin speed reaches up to two turns a second in
            // either direction.
            p.rotation = MathUtils.random(0f, 360f);
            p.spinSpeed = MathUtils.random(-720f, 720f);
            particles.add(p);
        }
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if (!active) return;
        // Walks backwards so removeIndex never shifts an unvisited particle into the current slot.
        for (int i = particles.size - 1; i >= 0; i--) {
            Particle p = particles.get(i);
            // A waiting particle neither ages nor moves. Time left over past its delay is dropped,
            // not added to its age.
            if (p.delay > 0) {
                p.delay -= delta;
                continue;
            }
            p.age += delta;
            if (p.age >= lifetime) {
                particles.removeIndex(i);
                continue;
            }
            // Gravity updates the velocity first, and the position then uses the new velocity.
            p.velocity.mulAdd(gravity, delta);
            p.position.mulAdd(p.velocity, delta);
            if (spin) {
                p.rotation += p.spinSpeed * delta;
            } else {
                p.rotation = p.velocity.angleDeg();
            }
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        if (!active) return;
        Color batchColor = batch.getColor();
        float r = batchColor.r, g = batchColor.g, b = batchColor.b, a = batchColor.a;
        float width = region.getRegionWidth(), height = region.getRegionHeight();
        for (Particle p : particles) {
            if (p.delay > 0) continue;
            // Fade stays at 1 until the last fadeTime seconds and then falls linearly; with
            // lifetime 2 and fadeTime 0.5, age 1.8 gives 0.2 / 0.5 = 0.4.
            float fade = Math.min(1f, (lifetime - p.age) / fadeTime);
            batch.setColor(tint.r, tint.g, tint.b, tint.a * alpha * parentAlpha * fade);
            // Each particle is drawn at the region's pixel size, with the origin at its half size
            // so it rotates about its own centre.
            batch.draw(region, p.position.x - width / 2f, p.position.y - height / 2f, width / 2f, height / 2f,
                    width, height, 1f, 1f, p.rotation);
        }
        batch.setColor(r, g, b, a);
    }
}
