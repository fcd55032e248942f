/*
 * Plays one chord at a time and swaps a play icon for a listening icon while it sounds. Chords are
 * kept by name, each with a FadeSequence. Playing schedules that sequence's fade-in and arms
 * hideTimer, whose task clears the listening flag, restores the play icon and invokes the
 * completion callback. stopPlayback ends playback early and cancels the timer, so the callback
 * does not run then. The listening flag blocks any new play until one of these two paths clears
 * it.
 */
package app.hud;

import app.core.FadeSequence;

import br.com.fennenex.apalhetaperdida.Backend.Chord;
import br.com.fennenex.apalhetaperdida.Backend.SoundCache;
import br.com.fennenex.apalhetaperdida.Backend.TaskTimer;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SongBox extends Stack {
    //depois q dar play agenda um evento pra esconder o listeningIcon  apos n sei qts segundos
    public interface SongBoxCallback
    {
        void onComplete();
    }
	// play signaling Stuff
    private SoundCache service;
    /**
     * Stack order matters: the body is added first so it sits underneath, and the two icons share
     * the space above it, with only one visible at a time.
     */
    private Container<Image> playIcon, listeningIcon;
    private boolean listening;
    private Chord currentSong;
    private Map<String, FadeSequence> songViews;
    private TaskTimer hideTimer;

    public SongBox(TextureAtlas atlas, List<Chord> chords, final SongBoxCallback callback)
    {
        service = SoundCache.getInstance();
        playIcon  = new Container<Image>(new Image(atlas.findRegion("song_box_play")));
        listeningIcon = new  Container<Image>(new Image(atlas.findRegion("song_box_listening")));
        playIcon.size(atlas.findRegion("song_box_play").originalWidth,atlas.findRegion("song_box_play").originalHeight);
        listeningIcon.size(atlas.findRegion("song_box_listening").originalWidth,atlas.findRegion("song_box_listening").originalHeight);
        //size width e height do container

        Container<Image> body = new Container<Image>(new Image(atlas.findRegion("song_box_body")));
        body.size(atlas.findRegion("song_box_body").originalWidth,atlas.findRegion("song_box_body").originalHeight);

        playIcon.setVisible(true);
        listeningIcon.setVisible(false);

        add(body);
        add(listeningIcon);
        add(playIcon);

        listening = false;
        createSongViews(chords);
        // The first chord becomes current, so an empty list fails at chords.get(0).
        this.currentSong = chords.get(0);

        hideTimer = new TaskTimer(new Runnable() {
            @Override
            public void run() {
                listening = false;
                updateIcons();
                if (callback != null) callback.onComplete();
            }
        });
    }

    private void updateIcons () {
        if (listening) {
            playIcon.setVisible(false);
            listeningIcon.setVisible(true);
        } else {
            playIcon.setVisible(true);
            listeningIcon.setVisible(false);
        }
    }

    private void createSongViews(List<Chord> chords) {
        // Keyed by chord name, so a later chord with the same name replaces the earlier one's
        // sequence.
        songViews = new HashMap<String, FadeSequence>();
        FadeSequence fade;
        for (Chord chord : chords) {
            fade = new FadeSequence(chord, service);
            songViews.put(chord.getName(), fade);
        }
    }

    public void playCurrent()
    {
        // Does nothing while a chord is already sounding, or when the current chord has no view,
        // e.g. after setCurrentSong with a chord that was not in the constructor list.
        if(songViews.containsKey(currentSong.getName()) && !listening) {
            songViews.get(currentSong.getName()).scheduleFadeIn();
            listening = true;
            this.updateIcons();
            hideTimer.scheduleTask(1500);
        }
    }

    public void play(Chord chord) {
        // Same guard as playCurrent, but on success the given chord also becomes current.
        if (songViews.containsKey(chord.getName()) && !listening) {
            listening = true;
            this.currentSong = chord;
            songViews.get(chord.getName()).scheduleFadeIn();
            this.updateIcons();
            hideTimer.scheduleTask(1500);
        }
    }

    /**
     * Only changes which chord playCurrent uses; it does not stop a chord that is sounding.
     */
    public void setCurrentSong(Chord chord) {

        this.currentSong = chord;
    }

    public void stopPlayback(boolean finished) {
        if(listening == true) {
            listening = false;
            if (songViews.get(currentSong.getName()) != null) {
                // A finished playback calls startAll on the sequence, while an interrupted one
                // calls stopAll.
                if (finished) songViews.get(currentSong.getName()).startAll();
                else songViews.get(currentSong.getName()).stopAll();
            }
            hideTimer.cancelTask();
            updateIcons();
        }
    }
}
