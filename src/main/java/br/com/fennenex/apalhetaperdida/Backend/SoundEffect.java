/*
 * Wraps a libGDX Sound together with a volume and the id of its most recent playback, so the
 * instance started last can be faded out and stopped.
 */
package br.com.fennenex.apalhetaperdida.Backend;

import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.utils.Timer;

public class SoundEffect {

	private Sound sound;
    /**
     * Stays -1 until play or playWithVolume runs, and fadeOut does nothing while it is -1. Each
     * play overwrites the id, so only the latest instance is faded.
     */
    private long soundId;
	private float volume = 0.8f;

	public SoundEffect (Sound sound, float volume) {
        this.sound = sound;
        this.volume = volume;
        this.soundId = -1;
    }

    public SoundEffect (Sound sound) {
        this.sound = sound;
        this.volume = 1f;
        this.soundId = -1;
    }

	public void release() {
		if(sound != null){
			sound.dispose();
			sound = null;
		}
	}

    public void fadeOut() {
        if(soundId != -1){
            Timer.schedule(new Timer.Task(){
                @Override
                public void run() {
                    if (sound == null) {
                        cancel();
                        return;
                    }
                    // Lowers the volume by 0.02 every 0.01 s for up to 51 runs; from 0.8 it drops
                    // below zero on the 41st run and the sound stops. The lowered value stays in
                    // the field, so later play calls use it.
                    volume -= 0.02F;
                    if(volume >= 0f) {
                        sound.setVolume(soundId, volume);
                    }
                    else {
                        sound.stop();
                        cancel();
                    }
                }
            }, 0f, 0.01f, 50);

        }
    }

	public Sound getSound() {
		return sound;
	}

	public void play() {
		if (sound != null)
			soundId = sound.play(volume);
	}
	public void playWithVolume(float volume) {
        this.volume = volume;
        if (sound != null)
            soundId = sound.play(this.volume);
    }

    public void stopFadeOut() {
        fadeOut();
    }
}
