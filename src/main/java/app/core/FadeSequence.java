/*
 * Plays a list of sound effects built from a chord's cached sound through the libGDX Timer,
 * starting each step 50 ms after the previous one. The constructor adds a single full-volume step.
 * The stop and start methods act on every step in the list.
 */
package app.core;

import br.com.fennenex.apalhetaperdida.Backend.Chord;
import br.com.fennenex.apalhetaperdida.Backend.SoundCache;
import br.com.fennenex.apalhetaperdida.Backend.SoundEffect;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Timer;

public class FadeSequence {

    private Array<SoundEffect> steps;

    public FadeSequence(Chord chord, SoundCache soundCache) {
        steps = new Array<SoundEffect>();
        steps.add(new SoundEffect(soundCache.getChordSound(chord), 1.0f));
    }

    public void scheduleFadeIn(){
        float delay = 0f;
        for (final SoundEffect step : steps) {
            Timer.schedule(new Timer.Task() {
                @Override
                public void run() {
                    step.playWithVolume(1.0f);
                }
            }, delay);
            // Step n starts at n × 0.05 s, so the first plays at once and a second would start at
            // 0.05 s.
            delay += 50 / 1000.0f;
        }
    }

    public void stopAll(){
        for (SoundEffect step : steps) {
            // Stops the underlying sound object directly, not through the SoundEffect wrapper.
            step.getSound().stop();
        }
    }

    public void startAll(){
        for (SoundEffect step : steps) {
            step.stopFadeOut();
        }
    }
}
