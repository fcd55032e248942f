/*
 * Loads every background track and interface sound from the internal assets at construction and
 * hands them out through getters, with one manager cached in a lazily created static field.
 * Background tracks are libGDX Music objects, which stream from their files, while short effects
 * are Sound objects wrapped in SoundEffect. The manager owns all of this native audio until
 * release stops and frees each piece, nulls every field and clears the cache, so the next
 * getInstance call loads everything again. Construction reads through Gdx.files and Gdx.audio, so
 * it needs a running libGDX application.
 */
package br.com.fennenex.apalhetaperdida.Backend;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.files.FileHandle;

public class SoundManager {

    /**
     * Seven tracks, each created once in the constructor and non-null until release.
     */
    private Music noiseMusic;                     
    private Music cityMusic;                    
    private Music graveyardMusic;               
    private Music tropicaliaMusic;              
    private Music futuristMusic;                
    private Music tavernMusic;                  
    private Music pirateMusic;

    /**
     * Eight effects, each wrapping a Sound created in the constructor; release calls stopFadeOut
     * and then release on each.
     */
    private SoundEffect buttonSound;               
    private SoundEffect closeSound;                
    private SoundEffect wrongAnswerSound;          
    private SoundEffect winSound;                 
    private SoundEffect lockSound;                 
    private SoundEffect goldSound;                 
    private SoundEffect silverSound;               
    private SoundEffect bronzeSound;              
    
    
    /**
     * Null before the first getInstance call and again after release.
     */
    private static SoundManager instance;
    

    /**
     * Builds the manager on the first call and returns that same object on every later call until
     * release clears the cache.
     */
    public static SoundManager getInstance() {
        if (instance == null) {
            instance = new SoundManager();
        }
        return instance;
    }

    /**
     * The constructor is public, so new SoundManager() loads a second, independent set of audio
     * that getInstance never returns and that needs its own release. Each file is opened as it is
     * reached. If one cannot be loaded, the libGDX loader throws, and construction stops at that
     * file.
     */
    public SoundManager() {

        FileHandle fileHandle;

        fileHandle = Gdx.files.internal("Sounds/ActionSounds/Botoes_Geral.mp3");
        buttonSound = new SoundEffect(Gdx.audio.newSound(fileHandle));

        fileHandle = Gdx.files.internal("Sounds/ActionSounds/Botoes_Fechar.mp3");
        closeSound = new SoundEffect(Gdx.audio.newSound(fileHandle));

        fileHandle = Gdx.files.internal("Sounds/ActionSounds/Resposta_Errada.mp3");
        wrongAnswerSound = new SoundEffect(Gdx.audio.newSound(fileHandle));

        // From here on, tracks go through newMusic instead of newSound, so they are played, looped
        // and stopped through the Music object itself rather than through a SoundEffect.
        fileHandle = Gdx.files.internal("Sounds/BGSounds/Background_Noise.mp3");
        noiseMusic = Gdx.audio.newMusic(fileHandle);
        
        fileHandle = Gdx.files.internal("Sounds/BGSounds/fase_2_cemiterio_thriller_v2.mp3");
        graveyardMusic = Gdx.audio.newMusic(fileHandle);
        
        fileHandle = Gdx.files.internal("Sounds/BGSounds/fase_3_tropicalia_curto_v2.mp3");
        tropicaliaMusic = Gdx.audio.newMusic(fileHandle);
        
        fileHandle = Gdx.files.internal("Sounds/BGSounds/fase_1_palhetopolis_v1.mp3");
        cityMusic = Gdx.audio.newMusic(fileHandle);
        
        fileHandle = Gdx.files.internal("Sounds/BGSounds/fase_4_futurista.mp3");
        futuristMusic = Gdx.audio.newMusic(fileHandle);
        
        fileHandle = Gdx.files.internal("Sounds/BGSounds/fase_5_taverna.mp3");
        tavernMusic = Gdx.audio.newMusic(fileHandle);
        
        fileHandle = Gdx.files.internal("Sounds/BGSounds/fase_6_pirata.mp3");
        pirateMusic = Gdx.audio.newMusic(fileHandle);

        fileHandle = Gdx.files.internal("Sounds/ActionSounds/win.mp3");
        winSound = new SoundEffect(Gdx.audio.newSound(fileHandle));

        fileHandle = Gdx.files.internal("Sounds/ActionSounds/bronze.mp3");
        bronzeSound = new SoundEffect(Gdx.audio.newSound(fileHandle));
        
        fileHandle = Gdx.files.internal("Sounds/ActionSounds/silver.mp3");
        silverSound = new SoundEffect(Gdx.audio.newSound(fileHandle));
        
        fileHandle = Gdx.files.internal("Sounds/ActionSounds/gold.mp3");
        goldSound = new SoundEffect(Gdx.audio.newSound(fileHandle));
        

        fileHandle = Gdx.files.internal("Sounds/ActionSounds/cadeado.mp3");
        lockSound = new SoundEffect(Gdx.audio.newSound(fileHandle));
    }

    /* RELEASES SOUNDS */

    public void release() {
        // Clearing the cache first means the next getInstance builds and loads a fresh manager,
        // even while this object is still referenced elsewhere; the cache is cleared even when
        // release runs on a manager other than the cached one. Every field is null-checked and
        // then nulled, so a second release call frees nothing twice.
        instance = null;             		  // Resets the instance

        if (buttonSound != null) {
            buttonSound.stopFadeOut();
            buttonSound.release();
            buttonSound = null;
        }
        if(closeSound != null) {
            closeSound.stopFadeOut();
            closeSound.release();
            closeSound = null;         
        }
        if (wrongAnswerSound != null) {
            wrongAnswerSound.stopFadeOut();
            wrongAnswerSound.release();
            wrongAnswerSound = null;
        }
        if (lockSound != null) {
            lockSound.stopFadeOut();
            lockSound.release();
            lockSound = null;
        }
        if (winSound != null) {
            winSound.stopFadeOut();
            winSound.release();
            winSound = null;
        }
        if (bronzeSound != null) {
            bronzeSound.stopFadeOut();
            bronzeSound.release();
            bronzeSound = null;
        }
        if (silverSound != null) {
            silverSound.stopFadeOut();
            silverSound.release();
            silverSound = null;
        }
        if (goldSound != null) {
            goldSound.stopFadeOut();
            goldSound.release();
            goldSound = null;
        }
        // Each track is stopped before dispose so that playback ends before its resources are
        // freed.
        if (cityMusic != null) {
            cityMusic.stop();
            cityMusic.dispose();
            cityMusic = null;    
        }
        if (futuristMusic != null) {
            futuristMusic.stop();
            futuristMusic.dispose();
            futuristMusic = null;    
        }
        if (tavernMusic != null) {
            tavernMusic.stop();
            tavernMusic.dispose();
            tavernMusic = null;
        }
        if (graveyardMusic != null) {
            graveyardMusic.stop();
            graveyardMusic.dispose();
            graveyardMusic = null;
        }
        if (tropicaliaMusic != null) {
            tropicaliaMusic.stop();
            tropicaliaMusic.dispose();
            tropicaliaMusic = null;
        }
        if (noiseMusic != null) {
            noiseMusic.stop();
            noiseMusic.dispose();
            noiseMusic = null; 
        }
        if (pirateMusic != null) {
            pirateMusic.stop();
            pirateMusic.dispose();
            pirateMusic = null;
        }
    } 
    
    /**
     * Getters return the managed object itself, so callers play and pause it directly. After
     * release they return null, so code that keeps this manager must call getInstance again.
     */
    public Music getGraveyardMusic() {
        return graveyardMusic;       
    }
    
    public Music getFuturistMusic() {
        return futuristMusic;
    }
    
    public Music getNoiseMusic() {
        return noiseMusic;
    }

    public Music getCityMusic() {
        return cityMusic;
    }
    
    public Music getPirateMusic() {
        return pirateMusic;
    }
    
    public Music getTavernMusic() {
        return tavernMusic;
    }

    public Music getTropicaliaMusic() {
        return tropicaliaMusic;
    }

    /**
     * Effect getters likewise return null once release has run.
     */
    public SoundEffect getBronzeSound() {
        return bronzeSound;
    }

    public SoundEffect getButtonSound() {
        return buttonSound;
    }

    public SoundEffect getCloseSound() {
        return closeSound;
    }
    
    public SoundEffect getWrongAnswerSound() {
        return wrongAnswerSound;
    }
    
    public SoundEffect getGoldSound() {
        return goldSound;
    }
    
    public SoundEffect getSilverSound() {
        return silverSound;
    }

    public SoundEffect getLockSound() {
        return lockSound;
    }
    
    public SoundEffect getWinSound() {
        return winSound;
    }

}
