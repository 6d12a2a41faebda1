/*
 * Runs the whole game: create loads the atlas, UI skin, translations and saved settings, picks and
 * loads a language, starts the menu music and moves to the menu screen. Each frame, render draws
 * the background and lets the active screen render. It then advances the two-second music
 * cross-fade, enforces the music setting and draws the transition stage on top. Screens call
 * transitionTo to swap views behind a scaling overlay image, and isTransitioning reports that
 * animation so input can be blocked meanwhile.
 */
package com.fenvelin.mathmachine;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.fenvelin.mathmachine.util.BooleanCallback;
import com.fenvelin.mathmachine.util.CsvReader;
import com.fenvelin.mathmachine.util.Translations;

import java.io.IOException;
import java.util.Locale;

public final class MathMachineGame extends Game {
    /**
     * Used both as the clear color and as the tint for the background texture.
     */
    public static final Color BACKGROUND_COLOR = new Color(0.4F, 0.4F, 0.4F, 1.0F);
    Skin skin;
    SaveManager settings;
    private SpriteBatch batch;
    private TextureAtlas atlas;
    private Translations strings;
    private AudioManager audio;
    private ScreenTransition transition;
    private TextureRegion backgroundRegion;
    final BooleanCallback platform;

    public MathMachineGame(BooleanCallback platform) {
        this.platform = platform;
    }

    public final String translate(String key) {
        return this.strings.translate(key);
    }

    public final String translate(String key, Object... arguments) {
        // The translated string is a format pattern, so a translation of Level %d with argument 3
        // yields Level 3.
        return String.format(this.strings.translate(key), arguments);
    }

    public final void transitionTo(Screen newScreen) {
        ScreenSwapRunnable action = new ScreenSwapRunnable(this.transition, newScreen);
        // Clearing first drops any transition still running, so a new call restarts the sequence
        // instead of queuing behind it.
        this.transition.transitionImage.clearActions();
        // The image snaps to zero scale, appears, grows to 1.3 over 0.3 seconds, runs the action
        // made from newScreen, shrinks back over 0.3 seconds and hides, about 0.6 seconds in all.
        this.transition.transitionImage.addAction(Actions.sequence(Actions.scaleTo(0.0F, 0.0F), Actions.show(),
                Actions.scaleTo(1.3F, 1.3F, 0.3F, Interpolation.pow2Out), Actions.run(action), Actions.scaleTo(0.0F, 0.0F, 0.3F, Interpolation.pow2In),
                Actions.hide()));
    }

    public final boolean isMusicOn() {
        return this.settings.data.musicOn;
    }

    public final TextureRegion getTexture(String name) {
        TextureAtlas.AtlasRegion region = this.atlas.findRegion(name);
        if (region == null) {
            throw new RuntimeException("Texture " + name + " could not be found!");
        } else {
            return region;
        }
    }

    public final boolean isSoundOn() {
        return this.settings.data.soundOn;
    }

    public final TextButton createButton(String label) {
        TextButton button = new TextButton(this.translate(label), this.skin);
        button.add();
        button.addListener(new ButtonSoundListener(this));
        return button;
    }

    public final boolean isTransitioning() {
        // True as long as the overlay image has any action left, that is, for the whole transition
        // sequence.
        return this.transition.transitionImage.getActions().size > 0;
    }

    public final void create() {
        this.batch = new SpriteBatch();
        this.atlas = new TextureAtlas(Gdx.files.internal("gfx/gfx.atlas"));
        this.skin = new Skin(Gdx.files.internal("ui/uiskin.json"), this.atlas);
        this.strings = new Translations(Gdx.files.internal("ui/loc.csv"));
        this.settings = new SaveManager();
        String pref = this.settings.data.language;
        // With no saved language the device locale's language is tried, and any language absent
        // from the translation table falls back to en.
        if (pref == null) {
            pref = Locale.getDefault().getLanguage();
        }

        if (!this.strings.languages.contains(pref)) {
            pref = "en";
        }

        // Old entries are cleared so only the chosen language remains; if even en is not listed,
        // index is -1 and the table stays empty.
        this.strings.strings.clear();
        int index = this.strings.languages.indexOf(pref);
        if (index != -1) {
            this.strings.language = pref;
            // Column 0 of each row holds the key, so the language at index 1 in the list is read
            // from column 2; rows too short for that column are skipped.
            int column = index + 1;
            CsvReader reader = null;
            try {
                reader = new CsvReader(this.strings.file.reader());
                // skip the header row
                reader.readNext();
                String[] row;
                while ((row = reader.readNext()) != null) {
                    if (row.length > column) {
                        this.strings.strings.put(row[0], row[column]);
                    }
                }
            } catch (Exception e) {
                throw new RuntimeException(e);
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }

        this.audio = new AudioManager(this.settings);
        this.transition = new ScreenTransition(this);
        this.backgroundRegion = this.getTexture("background");
        // The new track starts silent with fade time 0, so render fades it in over two seconds
        // while any earlier track moves to previousMusic and fades out.
        if (!"music_menu".equals(this.audio.currentTrack)) {
            this.audio.currentTrack = "music_menu";
            if (this.audio.previousMusic != null) {
                this.audio.previousMusic.stop();
                this.audio.previousMusic.dispose();
                this.audio.previousMusic = null;
            }
            this.audio.previousMusic = this.audio.currentMusic;
            this.audio.currentMusic = Gdx.audio.newMusic(Gdx.files.internal("audio/music_menu.ogg"));
            this.audio.currentMusic.setLooping(true);
            this.audio.currentMusic.setVolume(0.0F);
            this.audio.currentMusic.play();
            this.audio.musicFadeTime = 0.0F;
        }
        this.transitionTo(new MenuScreen(this));
    }

    public final void playSound(String sound) {
        // The name must be a key loaded by AudioManager; get returns null for any other.
        if (this.audio.settings.data.soundOn) {
            this.audio.sounds.get(sound).play();
        }
    }

    public final void dispose() {
        this.batch.dispose();
        this.skin.dispose();
        for (Sound sound : this.audio.sounds.values()) {
            sound.dispose();
        }
        this.audio.sounds.clear();
        if (this.audio.currentMusic != null) {
            this.audio.currentMusic.dispose();
            this.audio.currentMusic = null;
        }
        if (this.audio.previousMusic != null) {
            this.audio.previousMusic.dispose();
            this.audio.previousMusic = null;
        }
        this.transition.stage.dispose();
    }

    public final void render() {
        Gdx.gl.glClearColor(BACKGROUND_COLOR.r, BACKGROUND_COLOR.g, BACKGROUND_COLOR.b, BACKGROUND_COLOR.a);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        this.batch.begin();
        this.batch.setColor(BACKGROUND_COLOR);
        this.batch.draw(this.backgroundRegion, 0.0F, 0.0F, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        this.batch.end();
        super.render();
        float delta = Gdx.graphics.getDeltaTime();
        // Until the fade time passes two seconds, volume rises linearly: after 0.5 seconds alpha
        // is 0.25, so the new track plays at 0.25 and the old one at 0.75. At alpha 1 the old
        // track is stopped and released.
        if (audio.musicFadeTime <= 2.0F && audio.currentMusic != null) {
            audio.musicFadeTime = audio.musicFadeTime + delta;
            float alpha = Math.min(audio.musicFadeTime / 2.0F, 1.0F);
            audio.currentMusic.setVolume(alpha);
            if (audio.previousMusic != null) {
                audio.previousMusic.setVolume(1.0F - alpha);
                if (alpha >= 1.0F) {
                    audio.previousMusic.stop();
                    audio.previousMusic.dispose();
                    audio.previousMusic = null;
                }
            }
        }

        // With music off, both tracks are muted every frame while the fade timer still advances;
        // once the fade is over and music is on, full volume is restored.
        if (!audio.settings.data.musicOn) {
            if (audio.currentMusic != null) {
                audio.currentMusic.setVolume(0.0F);
            }

            if (audio.previousMusic != null) {
                audio.previousMusic.setVolume(0.0F);
            }
        } else if (audio.currentMusic != null && audio.musicFadeTime > 2.0F) {
            audio.currentMusic.setVolume(1.0F);
        }

        // The transition stage is drawn after the screen so its overlay image covers it.
        this.transition.stage.act();
        this.transition.stage.draw();
    }

    public final void resize(int newWidth, int newHeight) {
        super.resize(newWidth, newHeight);
        this.transition.stage.getViewport().update(newWidth, newHeight, true);
        // The origin moves to the stage center so the overlay scales out from and back into the
        // middle of the screen.
        this.transition.transitionImage.setOrigin(this.transition.stage.getWidth() / 2.0F, this.transition.stage.getHeight() / 2.0F);
    }

    /**
     * Declaration order defines the unlock chain followed by previous and next; EASY has no
     * previous and CHALLENGE no next, both yielding null.
     */
    public enum Difficulty {
        EASY("easy", 4, false),
        NORMAL("normal", 5, false),
        HARD("hard", 6, false),
        CHALLENGE("challenge", 6, true);

        final String label;
        final int count;
        final boolean challenge;

        Difficulty(String label, int count, boolean challenge) {
            this.label = label;
            this.count = count;
            this.challenge = challenge;
        }

        public final Difficulty previous() {
            return this.ordinal() > 0 ? values()[this.ordinal() - 1] : null;
        }

        public final Difficulty next() {
            return this.ordinal() < values().length - 1 ? values()[this.ordinal() + 1] : null;
        }
    }
}
