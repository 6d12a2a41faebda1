/*
 * Runs one MathMachineGame per instance over Gdx globals that each constructor replaces. Graphics
 * have a fixed size and a delta read from the harness's own field, and input keeps the processor
 * the game installs. Audio music reports its volume, and sounds log their file names. Tests call
 * start, step, tap, click and key, which render frames directly; the finders search the current
 * screen's stage by translated text, texture region or user object, and return null when nothing
 * matches.
 */
package com.fenvelin.mathmachine;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.backends.headless.mock.audio.MockAudio;
import com.badlogic.gdx.backends.headless.mock.audio.MockMusic;
import com.badlogic.gdx.backends.headless.mock.audio.MockSound;
import com.badlogic.gdx.backends.headless.mock.graphics.MockGL20;
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;
import com.badlogic.gdx.backends.headless.mock.input.MockInput;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.fenvelin.mathmachine.NumberPuzzle.Operation;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/**
 * Runs MathMachineGame on the headless backend with the renderer stand-in, frame by frame on the
 * test's thread, with a 540x960 screen, input that reaches the screens' processors, and audio
 * that records what it plays.
 */
final class Harness {
    static {
        // The static block runs once, when the class is first used, so Gdx.files and the other
        // globals exist before freshSave or any constructor needs them.
        HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
        // The application only sets up Gdx and the natives; the tests render themselves.
        config.renderInterval = -1;
        new HeadlessApplication(new ApplicationAdapter() { }, config);
    }

    /**
     * Every boolean the game passes to its platform callback, in order.
     */
    final List<Boolean> banner = new ArrayList<>();
    /**
     * Sound file names without extension, in the order they were played; tests clear it to check a
     * single action.
     */
    final List<String> sounds = new ArrayList<>();
    final MathMachineGame game = new MathMachineGame(banner::add);
    /**
     * The last music the game created; each new one replaces it.
     */
    MockMusic music;
    /**
     * Shared by all musics, so it holds the last volume set on any of them.
     */
    float musicVolume;
    /** A binary fraction, so that 32 frames make exactly one second. */
    float delta = 1 / 32f;

    /** A save file prepared before the start, as a previous run would have left it. */
    static SaveManager freshSave() {
        // Calling this static method loads the class, so the static block has set Gdx.files before
        // the delete.
        Gdx.files.local("mathmachine.sav").delete();
        return new SaveManager();
    }

    Harness() {
        // Each constructor replaces the globals, so a new Harness starts with a new handle
        // counter, no input processor and audio tied to its own fields.
        Gdx.gl = Gdx.gl20 = MockGL20.create();
        Gdx.graphics = new MockGraphics() {
            @Override public int getWidth() { return 540; }
            @Override public int getHeight() { return 960; }
            // Read on every frame, so a change to delta applies from the next step.
            @Override public float getDeltaTime() { return delta; }
        };
        Gdx.input = new MockInput() {
            private InputProcessor processor;
            // libGDX's MockInput keeps no processor, so it is stored here for tap and key to call.
            @Override public void setInputProcessor(InputProcessor processor) { this.processor = processor; }
            @Override public InputProcessor getInputProcessor() { return processor; }
        };
        Gdx.audio = new MockAudio() {
            @Override public Music newMusic(FileHandle file) {
                return music = new MockMusic() {
                    @Override public void setVolume(float volume) { musicVolume = volume; }
                };
            }
            @Override public Sound newSound(final FileHandle file) {
                return new MockSound() {
                    @Override public long play() { sounds.add(file.nameWithoutExtension()); return 0; }
                };
            }
        };
    }

    Harness start() {
        game.create();
        game.resize(540, 960);
        // Thirty frames cover the opening transition, after which the menu is the screen.
        return step(30);
    }

    Harness step(int frames) {
        for (int i = 0; i < frames; i++) {
            game.render();
        }
        return this;
    }

    Stage stage() {
        // Valid only while a BaseScreen is shown; during the opening transition the screen can
        // still be null.
        return ((BaseScreen) game.getScreen()).stage;
    }

    GameScreen gameScreen() {
        return (GameScreen) game.getScreen();
    }

    /** The last matching actor, so the newest of several dialogs. */
    Actor find(Predicate<Actor> test) {
        Actor found = null;
        List<Actor> open = new ArrayList<>();
        for (Actor actor : stage().getActors()) open.add(actor);
        // The walk goes level by level, children after all their siblings, so the result is the
        // last match at the deepest level that has any.
        while (!open.isEmpty()) {
            Actor actor = open.remove(0);
            if (test.test(actor)) found = actor;
            if (actor instanceof Group) for (Actor child : ((Group) actor).getChildren()) open.add(child);
        }
        return found;
    }

    TextButton textButton(String key) {
        // The key is translated first, so buttons are found by the text they show in the current
        // language.
        String text = game.translate(key);
        return (TextButton) find(a -> a instanceof TextButton && ((TextButton) a).getText().toString().equals(text));
    }

    Button imageButton(String region) {
        // A button matches only if its up image is the very region that getTexture returns for the
        // name.
        return (Button) find(a -> a instanceof ImageButton
                && ((TextureRegionDrawable) ((ImageButton) a).getStyle().imageUp).getRegion() == game.getTexture(region));
    }

    Button operator(Operation op) {
        // Operator buttons carry their Operation as user object.
        return (Button) find(a -> a.getUserObject() == op);
    }

    Label label(String text) {
        return (Label) find(a -> a instanceof Label && ((Label) a).getText().toString().equals(text));
    }

    /** A tap through the screen's input processors, in screen coordinates. */
    boolean tap(Actor actor) {
        // The actor's centre is converted to screen coordinates, with y pointing down, as the
        // input processor expects.
        Vector2 point = actor.localToScreenCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
        InputProcessor input = Gdx.input.getInputProcessor();
        // The result tells whether the game's input consumed the touch down, which shows whether
        // the transition overlay took it.
        boolean consumed = input.touchDown((int) point.x, (int) point.y, 0, 0);
        input.touchUp((int) point.x, (int) point.y, 0, 0);
        return consumed;
    }

    Harness click(Actor actor) {
        tap(actor);
        // 30 frames of 1/32 s, 0.94 s, let the reaction to the tap finish.
        return step(30);
    }

    Harness key(int keycode) {
        Gdx.input.getInputProcessor().keyDown(keycode);
        Gdx.input.getInputProcessor().keyUp(keycode);
        return step(30);
    }

    /** Opens a difficulty from the menu and waits for the transition. */
    GameScreen play(MathMachineGame.Difficulty difficulty) {
        // The difficulty's label is the translation key of its menu button.
        click(textButton(difficulty.label));
        return gameScreen();
    }

    /** Taps the puzzle's stored solution, one operator at a time. */
    void solve() {
        NumberPuzzle machine = gameScreen().machine;
        // Iterates a copy of the stored solution, and each click steps 30 frames, so a solve of n
        // operators spends 30 n frames before the final 40.
        for (Operation op : new ArrayList<>(machine.operations)) {
            click(operator(op));
        }
        // The next puzzle comes after 1.5 s and its panel slides in.
        step(40);
    }
}
