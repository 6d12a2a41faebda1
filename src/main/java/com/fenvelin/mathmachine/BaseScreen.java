/*
 * Base for the game's screens: each owns a stage on a 1080 by 1920 extend viewport, acts and draws
 * it every frame, and disposes it with the screen. On show it installs an input chain in which a
 * back-key handler sees events before the stage. That handler sends Escape and Back to the
 * subclass's onBackPressed and swallows all other input while the game reports a transition in
 * progress.
 */
package com.fenvelin.mathmachine;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.ScreenAdapter;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.viewport.ExtendViewport;

abstract class BaseScreen extends ScreenAdapter {
    final MathMachineGame game;
    final Stage stage;

    BaseScreen(MathMachineGame game) {
        this.game = game;
        this.stage = new Stage(new ExtendViewport(1080.0F, 1920.0F));
    }

    /**
     * Return true to consume the key; false lets the stage receive it as well.
     */
    protected abstract boolean onBackPressed();

    public void dispose() {
        this.stage.dispose();
    }

    public void render(float delta) {
        this.stage.act(delta);
        this.stage.draw();
    }

    public void resize(int newWidth, int newHeight) {
        // Passing true recenters the camera so the virtual area stays centered after a resize.
        this.stage.getViewport().update(newWidth, newHeight, true);
    }

    public void show() {
        super.show();
        // Without catching the back key, Android would handle Back itself instead of delivering it
        // here.
        Gdx.input.setCatchBackKey(true);
        Gdx.input.setInputProcessor(new InputMultiplexer(new BackKeyProcessor(), this.stage));
    }

    private final class BackKeyProcessor implements InputProcessor {
        private BackKeyProcessor() {
        }

        /**
         * During a transition keys pass on to the stage unhandled; otherwise only Escape and Back
         * are acted on.
         */
        public final boolean keyDown(int keycode) {
            if (BaseScreen.this.game.isTransitioning()) {
                return false;
            } else if (keycode != Keys.ESCAPE && keycode != Keys.BACK) {
                return false;
            } else {
                return BaseScreen.this.onBackPressed();
            }
        }

        /**
         * The remaining handlers return true only while transitioning, which stops the multiplexer
         * from passing the event on to the stage.
         */
        public final boolean mouseMoved(int screenX, int screenY) {
            return BaseScreen.this.game.isTransitioning();
        }

        public final boolean keyUp(int keycode) {
            return BaseScreen.this.game.isTransitioning();
        }

        public final boolean scrolled(float amountX, float amountY) {
            return BaseScreen.this.game.isTransitioning();
        }

        public final boolean touchUp(int screenX, int screenY, int pointer, int button) {
            return BaseScreen.this.game.isTransitioning();
        }

        public final boolean touchDragged(int screenX, int screenY, int pointer) {
            return BaseScreen.this.game.isTransitioning();
        }

        public final boolean keyTyped(char character) {
            return BaseScreen.this.game.isTransitioning();
        }

        public final boolean touchDown(int screenX, int screenY, int pointer, int button) {
            return BaseScreen.this.game.isTransitioning();
        }
    }
}
