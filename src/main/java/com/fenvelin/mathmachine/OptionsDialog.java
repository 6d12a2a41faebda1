/*
 * Shows a fixed options dialog with music and sound toggles, the credits text and an okay button.
 * Each toggle flips its saved setting, writes it to disk at once and relabels itself. Toggles
 * report false, which result turns into cancel so the dialog stays open, while okay, Back and
 * Escape pass true and close it.
 */
package com.fenvelin.mathmachine;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Align;

final class OptionsDialog
        extends Dialog {
    public OptionsDialog(final MathMachineGame game) {
        super("", game.skin, "dialog");
        setMovable(false);
        pad(32.399998F);
        // Back and Escape close the dialog with result true.
        key(Keys.BACK, true);
        key(Keys.ESCAPE, true);
        getButtonTable().row();
        // The label reflects the current setting, and the render loop applies a changed music flag
        // on the next frame.
        TextButton musicButton = game.createButton(game.isMusicOn() ? "music_on" : "music_off");
        musicButton.addListener(new ChangeListener(){
            public final void changed(ChangeListener.ChangeEvent event, Actor actor) {
                game.settings.data.musicOn = !game.settings.data.musicOn;
                game.settings.save();
                musicButton.setText(game.translate(game.isMusicOn() ? "music_on" : "music_off"));
            }
        });
        button(musicButton, false);
        getButtonTable().row();
        TextButton soundButton = game.createButton(game.isSoundOn() ? "sound_on" : "sound_off");
        soundButton.addListener(new ChangeListener(){
            public final void changed(ChangeListener.ChangeEvent event, Actor actor) {
                game.settings.data.soundOn = !game.settings.data.soundOn;
                game.settings.save();
                soundButton.setText(game.translate(game.isSoundOn() ? "sound_on" : "sound_off"));
            }
        });
        button(soundButton, false);
        getButtonTable().row();
        Label creditsLabel = new Label(game.translate("credits"), game.skin, "small", "black");
        creditsLabel.setAlignment(Align.center);
        getButtonTable().add(creditsLabel).pad(32.399998F);
        getButtonTable().row();
        button(game.createButton("okay"), true);
    }

    protected final void result(Object value) {
        super.result(value);
        // Calling cancel during result keeps the dialog from hiding after the button press.
        if (!(Boolean)value) {
            this.cancel();
        }

    }
}
