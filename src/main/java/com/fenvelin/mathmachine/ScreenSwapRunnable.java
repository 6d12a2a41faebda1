/*
 * Runnable that makes the held screen the game's current screen, then disposes the screen it
 * replaced, if there was one.
 */
package com.fenvelin.mathmachine;

import com.badlogic.gdx.Screen;

final class ScreenSwapRunnable implements Runnable
{
    final ScreenTransition transition;
    final Screen screen;

    ScreenSwapRunnable(ScreenTransition transition, Screen screen)
    {
        this.transition = transition;
        this.screen = screen;
    }

    @Override
    public final void run()
    {
        final Screen oldScreen = transition.game.getScreen();
        transition.game.setScreen(screen);

        // Disposed only after setScreen has moved the game off it.
        if (oldScreen != null)
        {
            oldScreen.dispose();
        }
    }
}
