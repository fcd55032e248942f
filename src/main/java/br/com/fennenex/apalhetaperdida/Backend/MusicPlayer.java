package br.com.fennenex.apalhetaperdida.Backend;

import br.com.fennenex.apalhetaperdida.MainGame;

import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.utils.Timer;

/**
 * Singleton that plays music with fades and plays sound effects.
 */
public class MusicPlayer {

    /**
     * Volume that music fades in to by default.
     */
    public static final float BGM_FADEIN_DEF_TIME = 0.8f;

    private static MusicPlayer instance;

    private Music music;

    private Timer.Task fadeInTask, fadeOutTask;

    private float savedVolume;

    /**
     * enabled is the user setting; active marks the stored music as playing; dimmed and
     * dimmedByLevel feed isMuted.
     */
    private boolean enabled = true, active = false, dimmed = false, dimmedByLevel = false;

    /**
     * Also used as the timer interval in seconds, so each fade changes the volume by 0.01 every
     * 0.01 s.
     */
    private float volumeStep = 0.01f;

    public static MusicPlayer getInstance() {
        if (instance == null)
            instance = new MusicPlayer();
        return instance;
    }

    public void setEnabled(boolean enabled) {
        if (!enabled) {
            stopMusic();
            this.enabled = enabled;
        } else {
            if (!this.enabled) {
                this.enabled = enabled;
                resumeMusic();
            }
        }

    }

    public void fadeIn(final Music music, float currentMusicVolume, final float targetMusicVolume) {

        // Cancels the previous task only when it is not scheduled; a fade already running keeps
        // going.
        if (fadeInTask != null) {
            synchronized (fadeInTask) {
                if (!fadeInTask.isScheduled())
                    fadeInTask.cancel();
            }
        }

        //Play the music at the given volume and step it up towards the target
        music.setVolume(currentMusicVolume);
        music.play();

        fadeInTask = Timer.schedule(new Timer.Task() {
            @Override
            public void run() {

                // Stepping stops at 0.8 whatever target was asked for.
                float max = 0.8f;

                if(music.getVolume() <= max)
                    music.setVolume(music.getVolume() + volumeStep);
                else{
                    cancel();
                }
            }
        },0f, volumeStep, (int) ((targetMusicVolume - currentMusicVolume) / volumeStep));
    }

    public void fadeInCurrent(float targetMusicVolume) {
        if (enabled)
            fadeIn(music, music.getVolume(), targetMusicVolume);
    }

    /**
     * Will fade out the given music and stop it.
     *
     * @param music        to be faded out
     * @param finalVolume volume on which the music must stop
     */
    public void fadeOut(final Music music, final float finalVolume) {

        if (fadeOutTask != null) {
            synchronized (fadeOutTask) {
                if (fadeOutTask.isScheduled())
                    fadeOutTask.cancel();
            }
        }
        float delta = Math.abs(music.getVolume() - finalVolume);
        fadeOutTask = Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
                // Steps down until under one step and then stops the music, so the fade runs
                // towards silence whatever finalVolume was.
                if(music.getVolume() >= volumeStep) {
                    music.setVolume(music.getVolume() - volumeStep);
                }
                else {
                    music.stop();
                    cancel();
                }
            }
        }, 0f, volumeStep, (int) (delta / volumeStep) + 1);
    }

    public void fadeOutCurrent(float finalVolume) {
        if (enabled)
            fadeOut(music, finalVolume);
    }

    public float getVolumeLevel() {
        // Reads the device music volume from the status provider.
        return MainGame.getInstance().getNetworkState().getVolume();
    }

    public boolean isAudible() {
        return !this.isMuted();
    }

    /**
     * Will pause the music and hold the volume
     */
    public void pauseMusic() {
        if (music != null) {
            savedVolume = music.getVolume();
            music.pause();
        }
    }

    /**
     * Will play the already loaded Music if not null.
     */
    public void resumeMusic() {
        if (music != null) {
            playMusic(music);
        }
    }

    /**
     * Loops the given Music with the default volume
     *
     * @param musicAsset music to play
     */
    public void playMusic(Music musicAsset) {
        playMusicAt(musicAsset, 0.8f);
    }

    /**
     * Loops the given Music with the given volume
     *
     * @param musicAsset music to play
     * @param volume     to set on the Music
     */
    public void playMusicAt(Music musicAsset, float volume) {

        if (enabled) {
            // Swapping tracks fades the old one out to a stop while the new one fades in.
            if (music != null && !music.equals(musicAsset))
                fadeOut(music, 0);
            // Restarts unless this same music is already active.
            if (musicAsset != null && !(music != null && music.equals(musicAsset) && active)) {
                musicAsset.setLooping(true);
                fadeIn(musicAsset, 0, volume);
                music = musicAsset;
                active = true;
                // Sets dimmed from the network level at the moment playback starts.
                dimmed = getVolumeLevel() > 0.2f;
         } else if (musicAsset != null && musicAsset.equals(music) && musicAsset.getVolume() != volume)
                if (musicAsset.getVolume() - volume > 0f)
                    fadeOut(musicAsset, volume);
                else
                    fadeIn(musicAsset, musicAsset.getVolume(), volume);
        } else
            this.music = musicAsset;
    }

    /**
     * Plays the Sound with its stored volume
     *
     * @param sound to play
     */
    public void playSound(SoundEffect sound) {
        if (sound != null) {
            sound.play();
        }
    }

    /**
     * Plays the Sound with the given volume
     *
     * @param sound  to play
     * @param volume to set on the Sound
     */
    public void playSoundAt(SoundEffect sound, float volume) {
        if (sound != null)
            sound.playWithVolume(volume);
    }

    public boolean isMuted() {
        return dimmedByLevel || dimmed;
    }

    public void restartMusic() {
        if (music != null) {
            music.setVolume(0);
            music.play();
            // Fades back towards the volume saved by pauseMusic.
            fadeInCurrent(savedVolume);
        }
    }

    public void updateDimmed() {
        if (getVolumeLevel() > 0.2f)
            dimmedByLevel = true;
        else
            dimmedByLevel = false;
    }

    /**
     * Will fade out the currently playing Music stored internally.
     */
    public void stopMusic() {

        if (music != null) {
            active = false;
            fadeOut(music, 0);
        }
    }
}
