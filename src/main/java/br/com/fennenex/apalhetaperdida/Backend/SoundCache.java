/*
 * Caches game sounds as a singleton: a 6-by-5 table of numbered sounds loaded from
 * "Sounds/<world>-<note>.mp3", and a map from chord name to "Sounds/<name>.mp3". The constructor
 * loads all 30 numbered sounds and one sound per chord in GameContext's learned chord list, so
 * that list must exist before the first getInstance. Failed loads print the stack trace and leave
 * null. releaseSounds disposes the numbered sounds and clears the singleton, so the next
 * getInstance builds and loads a new cache.
 */
package br.com.fennenex.apalhetaperdida.Backend;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.GdxRuntimeException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SoundCache {
    private static SoundCache instance;

    // Sons Numerados
    private Sound numberedSounds[][] = new Sound[6][];
    private Map<String,Sound> chordSoundMap;

    private SoundCache(){
        for(int i = 0; i < numberedSounds.length; i++)
            numberedSounds[i] = new Sound[5];

        // Carrega sons numerados
        for (int i = 1; i <= 6; i++)
            for (int j = 0; j < 5; j++) {
                getNumberedSound(i, j);
            }

        chordSoundMap = new HashMap<>();
        List<LearnedChord> chords = GameContext.getInstance().getLearnedChordList().getChordList();

        for(int i = 0; i < chords.size(); i++)
            chordSoundMap.put(chords.get(i).getChord().getName(), loadChordSound(chords.get(i).getChord()));
    }

    public static SoundCache getInstance() {
        if (instance == null)
            instance = new SoundCache();

        return instance;
    }

    private Sound loadChordSound(final Chord chord){
        Sound chordSound = null;

        try {
            FileHandle sfx = Gdx.files.internal("Sounds/" + chord.getName() + ".mp3");
            chordSound = Gdx.audio.newSound(sfx);
        }
        catch (GdxRuntimeException e) {
            e.printStackTrace();
        }

        return chordSound;
    }

    public void releaseSounds()
    {
        // Clearing the singleton first makes the next getInstance build a new cache; this object's
        // chord map keeps its sounds.
        instance = null;
        for(int i = 0; i < numberedSounds.length; i++)
        {
            for(int j = 0; j < 5; j++)
            {
                if (numberedSounds[i][j] != null) {
                    numberedSounds[i][j].dispose();
                    numberedSounds[i][j] = null;
                }
            }
        }
    }

    public void reloadChordSounds()
    {
        if(chordSoundMap == null)
            chordSoundMap = new HashMap<>();

        List<LearnedChord> chords = GameContext.getInstance().getLearnedChordList().getChordList();

        for(int i = 0; i < chords.size(); i++)
            chordSoundMap.put(chords.get(i).getChord().getName(), loadChordSound(chords.get(i).getChord()));
    }

    public Sound getNumberedSound(int world, int note) {
        Sound sound = null;
        // A negative note returns null without loading. A world outside 1 to 6 or a note above 4
        // throws an index exception, which is not caught because only GdxRuntimeException is.
        if (note >= 0) {
            try {
                if (numberedSounds[world - 1][note] == null) {
                    FileHandle sfx = Gdx.files.internal("Sounds/" + Integer.toString(world) + "-" + Integer.toString(note) + ".mp3");
                    numberedSounds[world - 1][note] = Gdx.audio.newSound(sfx);
                }
                sound = numberedSounds[world - 1][note];
            }
            catch (GdxRuntimeException e) {
                e.printStackTrace();
            }
        }

        return sound;
    }

    public Sound getChordSound(final Chord chord)
    {
        // containsKey is true even when a failed load stored null, so a failed sound is not
        // retried here; reloadChordSounds loads every listed chord again.
        if(!chordSoundMap.containsKey(chord.getName()))
            chordSoundMap.put(chord.getName(),loadChordSound(chord));

        return chordSoundMap.get(chord.getName());
    }



}
