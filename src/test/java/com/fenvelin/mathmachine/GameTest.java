/*
 * Plays the game end to end through Harness. Each test finds actors by their translated text, taps
 * or clicks them and steps frames of 1/32 s. It then checks the current screen, the recorded
 * sounds, the music volume, the banner requests and what a new SaveManager reads back from the
 * file. Every test starts from a deleted save, and may change and save it before starting a
 * Harness so that the game begins from that state. Most tests mark the first-game tutorial as seen
 * first.
 */
package com.fenvelin.mathmachine;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.fenvelin.mathmachine.MathMachineGame.Difficulty;
import com.fenvelin.mathmachine.NumberPuzzle.Operation;
import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class GameTest {
    /**
     * Tests change its data and call save() before starting a Harness, so that the game finds that
     * state in the file.
     */
    private SaveManager save;

    @Before
    public void clearSave() {
        // freshSave deletes the save file first, so each test begins with default settings and no
        // progress.
        save = Harness.freshSave();
    }

    /** Starts with the first game's tutorial already seen. */
    private Harness startPastTutorial() {
        save.data.tutorialSeen = true;
        save.save();
        return new Harness().start();
    }

    @Test
    public void startShowsTheMenuAfterTheTransitionAndPlaysItsMusic() {
        Harness h = new Harness();
        h.game.create();
        h.game.resize(540, 960);
        // Right after create and resize no screen is set yet and the opening transition is
        // running; 30 frames later the menu is in place.
        assertNull(h.game.getScreen());
        assertTrue(h.game.isTransitioning());
        h.step(30);
        assertTrue(h.game.getScreen() instanceof MenuScreen);
        assertFalse(h.game.isTransitioning());
        // With a fresh save the menu sends false to the banner callback once, whereas the next
        // test, with the tutorial seen, gets true.
        assertEquals(Arrays.asList(false), h.banner);
        // The menu music fades in over 2 s.
        assertEquals(30 / 32f / 2, h.musicVolume, 1e-4f);
        // After 60 more frames, 90 in all or 2.81 s, the fade is over and the volume stays at
        // exactly 1.
        h.step(60);
        assertEquals(1f, h.musicVolume, 0f);
        assertNotNull(h.textButton("easy"));
        // A key missing from the table comes back between tildes instead of failing.
        assertEquals("~no_such_key~", h.game.translate("no_such_key"));
    }

    @Test
    public void aDifficultyButtonOpensItsGameAndTheBannerFollowsTheMenu() {
        Harness h = startPastTutorial();
        assertEquals(Arrays.asList(true), h.banner);
        MenuScreen menu = (MenuScreen) h.game.getScreen();
        h.tap(h.textButton("easy"));
        h.step(15);
        // The overlay covers the swap and input waits for it.
        assertTrue(h.game.isTransitioning());
        // The tap is consumed, and the new puzzle still holds its 4 numbers afterward, so the move
        // never reached the game.
        assertTrue(h.tap(h.operator(Operation.ADD)));
        h.step(20);
        GameScreen screen = h.gameScreen();
        assertSame(Difficulty.EASY, screen.level);
        assertEquals(4, screen.machine.size());
        // Leaving the menu empties its stage.
        assertEquals(0, menu.stage.getActors().size);
        // Entering the game adds false to the banner requests, after the menu's true.
        assertEquals(Arrays.asList(true, false), h.banner);
    }

    @Test
    public void lockedDifficultiesShowTheProgressOfThePreviousOne() {
        // Five easy wins of the eight needed keep normal locked, and the menu shows that count as
        // 5/8.
        save.data.progress[Difficulty.EASY.ordinal()] = 5;
        save.save();
        Harness h = new Harness().start();
        assertTrue(h.textButton("normal").isDisabled());
        assertNotNull(h.label("5/8"));
        assertFalse(h.textButton("easy").isDisabled());
        // Clicking the disabled button does nothing, so the menu stays.
        h.click(h.textButton("normal"));
        assertTrue(h.game.getScreen() instanceof MenuScreen);
    }

    @Test
    public void winsScoreAndSaveTheBestAndEightUnlockTheNextDifficulty() {
        Harness h = startPastTutorial();
        h.play(Difficulty.EASY);
        NumberPuzzle first = h.gameScreen().machine;
        h.solve();
        assertTrue(h.sounds.contains("win"));
        assertNotSame(first, h.gameScreen().machine);
        // A new SaveManager reads the file, so this proves the win was written at once.
        assertEquals(1, new SaveManager().getProgress(Difficulty.EASY));
        assertTrue(h.game.settings.isLocked(Difficulty.NORMAL));

        String unlocked = h.game.translate("level_unlocked", h.game.translate("normal"));
        // The unlock message sits in a hidden parent until the eighth win.
        assertFalse(h.label(unlocked).getParent().isVisible());
        // Seven more wins bring easy to 8, the count that unlocks normal.
        for (int wins = 2; wins <= 8; wins++) {
            h.solve();
        }
        assertEquals(8, new SaveManager().getProgress(Difficulty.EASY));
        assertTrue(h.label(unlocked).getParent().isVisible());
        // Back in a game asks first; yes returns to the menu, where normal is now enabled.
        h.key(Keys.BACK).click(h.textButton("yes"));
        assertFalse(h.textButton("normal").isDisabled());
    }

    /** A full fold of valid moves that ends away from the answer, or null. */
    private static List<Operation> wrongFold(NumberPuzzle machine, List<Operation> moves) {
        // Solved means one value is left, and the fold counts only if that value misses the
        // answer.
        if (machine.isSolved()) {
            return machine.valueAt(0) != machine.answer ? moves : null;
        }
        for (Operation op : Operation.values()) {
            // Only moves that check as VALID are tried, so the game accepts every move of the
            // returned list.
            if (machine.check(op) == NumberPuzzle.CheckResult.VALID) {
                List<Operation> next = new ArrayList<>(moves);
                next.add(op);
                // The puzzle is rebuilt by replay rather than undone: the branch is built by
                // applying all of next, and after the recursion this level's moves are applied
                // again, so the next operation is tried on the same stack.
                machine.reset();
                for (Operation move : next) machine.apply(move);
                List<Operation> found = wrongFold(machine, next);
                machine.reset();
                for (Operation move : moves) machine.apply(move);
                if (found != null) return found;
            }
        }
        // Null means every full fold from here reaches the answer.
        return null;
    }

    @Test
    public void aWrongFoldLosesAndResetsTheSamePuzzle() {
        Harness h = startPastTutorial();
        NumberPuzzle machine = h.play(Difficulty.EASY).machine;
        List<Operation> wrong = wrongFold(machine, new ArrayList<>());
        machine.reset();
        // The found moves go through the operator buttons, so the screen sees a full wrong fold.
        for (Operation op : wrong) h.click(h.operator(op));
        assertTrue(h.sounds.contains("lose"));
        h.step(30);
        // A loss keeps the same puzzle object and, within 30 frames, resets it to its 4 numbers
        // with nothing to undo and no progress saved.
        assertSame(machine, h.gameScreen().machine);
        assertEquals(4, machine.size());
        assertFalse(machine.canUndo());
        assertEquals(0, new SaveManager().getProgress(Difficulty.EASY));
    }

    @Test
    public void refusedMovesShowTheirMessage() {
        Harness h = startPastTutorial();
        NumberPuzzle machine = h.play(Difficulty.EASY).machine;
        Object[][] cases = {
                {Operation.DIVIDE, 0, 7, "divide_by_zero"},
                {Operation.DIVIDE, 3, 7, "result_not_integer"},
                {Operation.MULTIPLY, 10, 10, "result_too_big"},
                {Operation.SUBTRACT, 7, 3, "result_too_small"}};
        for (Object[] c : cases) {
            // The last element is the top of the stack and the left operand, so {0, 7} asks for 7
            // / 0, {3, 7} for 7 / 3 and {7, 3} for 3 - 7 = -4.
            machine.stack = new ArrayList<>(Arrays.asList((Integer) c[1], (Integer) c[2]));
            h.sounds.clear();
            h.click(h.operator((Operation) c[0]));
            assertNotNull(c[3].toString(), h.label(h.game.translate(c[3].toString())));
            // A refused move plays only the error sound and leaves both numbers on the stack.
            assertEquals(Arrays.asList("error"), h.sounds);
            assertEquals(2, machine.size());
        }
    }

    @Test
    public void undoRestoresTheStackBeforeTheLastMove() {
        Harness h = startPastTutorial();
        NumberPuzzle machine = h.play(Difficulty.EASY).machine;
        h.click(h.operator(machine.operations.get(0)));
        // A copy, so later moves cannot change the expected stack.
        List<Integer> afterFirst = new ArrayList<>(machine.stack);
        // The undo button shows after the first move.
        assertTrue(h.imageButton("undo_out").isVisible());
        h.click(h.operator(machine.operations.get(1)));
        h.click(h.imageButton("undo_out"));
        assertEquals(afterFirst, h.gameScreen().machine.stack);
        // Undo also drops the second operation from the used list, leaving one.
        assertEquals(1, machine.usedOperations.size());
        assertTrue(h.sounds.contains("undo"));
    }

    @Test
    public void theFirstGameWalksThroughTheTutorialAndSavesIt() {
        Harness h = new Harness().start();
        GameScreen screen = h.play(Difficulty.EASY);
        // A fresh save has tutorialSeen false, so the first game starts in tutorial mode.
        assertTrue(screen.tutorialActive);
        for (String key : new String[]{"tutorial1", "tutorial2", "tutorial3"}) {
            assertNotNull(h.label(h.game.translate(key)));
            h.click(h.textButton("okay"));
        }
        NumberPuzzle machine = screen.machine;
        // During the tutorial only the button of the next stored operation is enabled; the loop
        // follows the stored solution on a copy of its list.
        for (Operation expected : new ArrayList<>(machine.operations)) {
            for (Operation op : Operation.values()) {
                Button button = h.operator(op);
                assertEquals(op == expected ? Touchable.enabled : Touchable.disabled, button.getTouchable());
            }
            h.click(h.operator(expected));
        }
        // After the winning fold the tutorial mode ends within 30 frames and the closing pages
        // follow.
        h.step(30);
        assertFalse(screen.tutorialActive);
        for (String key : new String[]{"tutorial4", "tutorial5"}) {
            assertNotNull(h.label(h.game.translate(key)));
            h.click(h.textButton("okay"));
        }
        // The flag is still false in the game's settings after the fifth page; only confirming the
        // sixth page, formatted with 8, saves it.
        assertFalse(h.game.settings.data.tutorialSeen);
        assertNotNull(h.label(h.game.translate("tutorial6", 8)));
        h.click(h.textButton("okay"));
        assertTrue(new SaveManager().data.tutorialSeen);
        // The tutorial win adds no progress.
        assertEquals(0, new SaveManager().getProgress(Difficulty.EASY));

        // The tutorial button turns it on again.
        h.click(h.imageButton("tut_out"));
        h.click(h.textButton("yes"));
        assertTrue(screen.tutorialActive);
    }

    @Test
    public void theChallengeCountsDownAddsTimePerWinAndEndsAtTimeUp() {
        // Eight hard wins unlock the challenge, and startPastTutorial saves this together with the
        // tutorial flag.
        save.data.progress[Difficulty.HARD.ordinal()] = 8;
        Harness h = startPastTutorial();
        h.play(Difficulty.CHALLENGE);
        // Its tutorial holds the countdown and shows once.
        assertNotNull(h.label(h.game.translate("tutorial_challenge", 120, 30)));
        h.delta = 1;
        // With 1 s frames, five frames pass while the tutorial is open and the clock still shows
        // 2:00.
        h.step(5);
        Label time = h.label("2:00");
        h.delta = 1 / 32f;
        // The okay click steps 30 frames of 1/32 s, which is 0.94 s of play.
        h.click(h.textButton("okay"));
        assertTrue(new SaveManager().data.challengeTutorialDone);
        h.delta = 1;
        h.step(10);
        // 0.94 s plus 10 s leave 109.06 s, shown as 1:50, so the display rounds partial seconds
        // up.
        assertEquals("1:50", time.getText().toString());
        h.delta = 1 / 32f;
        h.solve();
        // 109.06 s, less 5 taps of 0.94 s and 1.25 s of waiting, plus 30 s.
        assertEquals("2:14", time.getText().toString());
        // 133.12 s remain, so 130 s later 3.12 s show as 0:04 in red, and the warning has played
        // but not the time-up sound.
        h.delta = 1;
        h.step(130);
        assertEquals("0:04", time.getText().toString());
        assertEquals(Color.RED, time.getColor());
        assertTrue(h.sounds.contains("time_warning"));
        assertFalse(h.sounds.contains("time_up"));
        h.step(4);
        // Four more seconds pass zero, and the time-up sound and message follow.
        assertTrue(h.sounds.contains("time_up"));
        assertNotNull(h.label(h.game.translate("time_up")));
        h.delta = 1 / 32f;
        // 90 short frames, 2.81 s, later the game has returned to the menu.
        h.step(90);
        assertTrue(h.game.getScreen() instanceof MenuScreen);
    }

    @Test
    public void backInAGameAsksThenReturnsToTheMenu() {
        Harness h = startPastTutorial();
        h.play(Difficulty.EASY);
        // Escape and Back both open the same confirmation, and no keeps the game running.
        h.key(Keys.ESCAPE);
        assertNotNull(h.label(h.game.translate("confirm_back_to_menu", 0, 0)));
        h.click(h.textButton("no"));
        assertTrue(h.game.getScreen() instanceof GameScreen);
        h.key(Keys.BACK).click(h.textButton("yes"));
        assertTrue(h.game.getScreen() instanceof MenuScreen);
    }

    @Test
    public void optionsTogglesAreSavedAtOnceAndBackClosesTheDialog() {
        Harness h = startPastTutorial();
        h.click(h.textButton("options"));
        // Each toggle writes the save file at once, as the new SaveManager reads show, and music
        // off sets the volume to 0.
        h.click(h.textButton("music_on"));
        assertFalse(new SaveManager().data.musicOn);
        assertNotNull(h.textButton("music_off"));
        assertEquals(0f, h.musicVolume, 0f);
        h.click(h.textButton("sound_on"));
        assertFalse(new SaveManager().data.soundOn);
        h.sounds.clear();
        // Turning sound back on records no sound for that click.
        h.click(h.textButton("sound_off"));
        assertTrue(new SaveManager().data.soundOn);
        assertTrue(h.sounds.isEmpty());
        // The first Back closes the options dialog, and the second asks to leave the game.
        h.key(Keys.BACK);
        assertNull(h.find(a -> a instanceof Dialog));
        h.key(Keys.BACK);
        assertNotNull(h.label(h.game.translate("confirm_exit_game")));
    }

    @Test
    public void aDeviceLanguageThatTheTableLacksFallsBackToEnglish() {
        Locale device = Locale.getDefault();
        // Japanese is not in the translation table, so English text is used.
        Locale.setDefault(Locale.JAPANESE);
        try {
            Harness h = new Harness().start();
            assertEquals("Okay", h.game.translate("okay"));
        } finally {
            // The device default is restored even if the test fails, so later tests see the usual
            // locale.
            Locale.setDefault(device);
        }
    }
}
