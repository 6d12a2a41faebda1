/*
 * Plays the button sound each time a widget it is attached to fires a change event, such as a
 * button click.
 */
package com.fenvelin.mathmachine;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;

final class ButtonSoundListener extends ChangeListener {
    final MathMachineGame game;

    ButtonSoundListener(MathMachineGame game) {
        this.game = game;
    }

    public final void changed(ChangeEvent event, Actor actor) {
        game.playSound("button");
    }
}
