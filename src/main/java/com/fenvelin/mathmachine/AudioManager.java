/*
 * Loads each short sound effect once into a map keyed by file name without extension. It also
 * holds the two music streams and the fade timer that the game's render loop uses to cross-fade
 * between tracks.
 */
package com.fenvelin.mathmachine;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;

import java.util.HashMap;
import java.util.Map;

final class AudioManager {
    String currentTrack;
    Music previousMusic;
    Music currentMusic;
    float musicFadeTime;
    final Map<String, Sound> sounds;
    final SaveManager settings;

    public AudioManager(SaveManager settings) {
        currentTrack = "";
        musicFadeTime = 0.0F;

        sounds = new HashMap<>();
        this.settings = settings;

        loadSound("button.wav");
        loadSound("win.wav");
        loadSound("lose.wav");
        loadSound("error.wav");
        loadSound("operation_success.wav");
        loadSound("undo.wav");
        loadSound("tutorial.wav");
        loadSound("time_warning.wav");
        loadSound("time_up.wav");
    }

    private void loadSound(String file) {
        // The key drops the last four characters, so button.wav is stored as button and read from
        // audio/button.wav.
        sounds.put(file.substring(0, file.length() - 4), Gdx.audio.newSound(Gdx.files.internal("audio/" + file)));
    }
}
