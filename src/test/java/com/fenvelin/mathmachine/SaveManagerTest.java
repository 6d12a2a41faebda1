/*
 * Tests SaveManager against the real local save file through HeadlessFiles. Every field must
 * survive a save and a second instance's read, a file that cannot be read must give defaults, and
 * each difficulty must unlock at 8 wins of the one before.
 */
package com.fenvelin.mathmachine;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessFiles;
import com.badlogic.gdx.files.FileHandle;
import com.fenvelin.mathmachine.MathMachineGame.Difficulty;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class SaveManagerTest {
    private FileHandle file;

    @Before
    public void clearSave() {
        // Setting Gdx.files directly lets these tests run without starting an application.
        Gdx.files = new HeadlessFiles();
        file = Gdx.files.local("mathmachine.sav");
        file.delete();
    }

    @Test
    public void aSaveIsEncryptedAndReadBackByTheNextStart() {
        SaveManager saved = new SaveManager();
        saved.data.musicOn = false;
        saved.data.tutorialSeen = true;
        saved.data.challengeTutorialDone = true;
        saved.data.language = "de";
        saved.data.progress[Difficulty.NORMAL.ordinal()] = 5;
        saved.save();
        // The field name does not appear in the written text.
        assertFalse(file.readString().contains("tutorialSeen"));

        SaveManager read = new SaveManager();
        assertFalse(read.data.musicOn);
        // soundOn was not changed, so it keeps its default of true.
        assertTrue(read.data.soundOn);
        assertTrue(read.data.tutorialSeen);
        assertTrue(read.data.challengeTutorialDone);
        assertEquals("de", read.data.language);
        // One entry per difficulty, in Difficulty order.
        assertArrayEquals(new int[]{0, 5, 0, 0}, read.data.progress);
    }

    @Test
    public void anUnreadableFileGivesDefaults() {
        // Content that cannot be read falls back to defaults instead of throwing.
        file.writeString("not a save file", false);
        SaveManager read = new SaveManager();
        assertTrue(read.data.musicOn);
        assertFalse(read.data.tutorialSeen);
        assertNull(read.data.language);
        assertEquals(0, read.getProgress(Difficulty.EASY));
    }

    @Test
    public void aDifficultyUnlocksAtEightOfThePreviousOne() {
        SaveManager settings = new SaveManager();
        // Easy is open even with no progress at all.
        assertFalse(settings.isLocked(Difficulty.EASY));
        settings.data.progress[Difficulty.EASY.ordinal()] = 7;
        assertTrue(settings.isLocked(Difficulty.NORMAL));
        settings.data.progress[Difficulty.EASY.ordinal()] = 8;
        assertFalse(settings.isLocked(Difficulty.NORMAL));
        // Hard depends on normal, which still has no wins.
        assertTrue(settings.isLocked(Difficulty.HARD));
    }
}
