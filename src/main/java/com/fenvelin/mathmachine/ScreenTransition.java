/*
 * Builds a stage with a 1080 by 1920 extend viewport that holds one hidden, full-screen image of
 * the "transition" texture, tinted with the game's background color. ScreenSwapRunnable reads the
 * game field to swap screens.
 */
package com.fenvelin.mathmachine;

import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.viewport.ExtendViewport;

final class ScreenTransition
{
    final MathMachineGame game;
    final Stage stage;
    final Image transitionImage;

    public ScreenTransition(MathMachineGame game)
    {
        this.game = game;

        stage = new Stage(new ExtendViewport(1080, 1920));

        transitionImage = new Image(game.getTexture("transition"));
        transitionImage.setFillParent(true);
        transitionImage.setScaling(Scaling.fill);
        // The origin is set to half the stage's current size, so scaling or rotating the image
        // pivots around that point.
        transitionImage.setOrigin(stage.getWidth() / 2, stage.getHeight() / 2);
        transitionImage.setVisible(false);
        transitionImage.setColor(MathMachineGame.BACKGROUND_COLOR);
        stage.addActor(transitionImage);
    }
}
