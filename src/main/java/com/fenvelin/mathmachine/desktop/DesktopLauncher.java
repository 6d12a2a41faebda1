/*
 * Opens MathMachineGame in a portrait 540 by 960 window on the LWJGL3 backend, the same screen
 * size that the headless test Harness reports to the game.
 */
package com.fenvelin.mathmachine.desktop;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.fenvelin.mathmachine.MathMachineGame;

public final class DesktopLauncher
{
    public static void main(String[] args)
    {
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle("Math Machine");
        config.setWindowedMode(540, 960);
        // The desktop has no ad banner, so the platform callback does nothing.
        new Lwjgl3Application(new MathMachineGame(result -> { }), config);
    }
}
