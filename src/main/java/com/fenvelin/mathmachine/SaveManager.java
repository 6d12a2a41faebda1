/*
 * Keeps the player's settings and progress as JSON encrypted with AES in a local file. The
 * constructor reads and decrypts the file if it exists and falls back to default values when
 * reading, decrypting or parsing fails. save serializes all of data and overwrites the file.
 * Progress is stored per difficulty and also decides which difficulties are unlocked.
 */
package com.fenvelin.mathmachine;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Json;
import com.fenvelin.mathmachine.util.CryptoKeys;

import javax.crypto.Cipher;

public final class SaveManager {
    SaveData data = new SaveData();
    private final FileHandle saveFile = Gdx.files.local("mathmachine.sav");
    private final Json json = new Json();

    static class SaveData {
        boolean musicOn = true;
        boolean soundOn = true;
        boolean tutorialSeen = false;
        boolean challengeTutorialDone = false;
        boolean hintsEnabled = false;
        /**
         * Null means no language was chosen, so the game falls back to the device locale.
         */
        String language = null;
        /**
         * Indexed by Difficulty ordinal, with one slot per difficulty.
         */
        final int[] progress = new int[MathMachineGame.Difficulty.values().length];

        SaveData() {
        }
    }

    public SaveManager() {
        if (this.saveFile.exists()) {
            try {
                byte[] encrypted = this.saveFile.readBytes();
                Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
                cipher.init(Cipher.DECRYPT_MODE, CryptoKeys.createKey());
                byte[] decrypted = cipher.doFinal(encrypted);
                String plain = new String(decrypted);
                this.data = this.json.fromJson(SaveData.class, plain);
            } catch (Exception e) {
                e.printStackTrace();
                this.data = new SaveData();
            }
        }
    }

    public final int getProgress(MathMachineGame.Difficulty difficulty) {
        return this.data.progress[difficulty.ordinal()];
    }

    final void save() {
        try {
            // Both this encoding and the decoding in the constructor use the platform default
            // charset.
            byte[] plain = this.json.toJson(this.data).getBytes();
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, CryptoKeys.createKey());
            byte[] encrypted = cipher.doFinal(plain);
            this.saveFile.writeBytes(encrypted, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // A difficulty stays locked until the previous one has reached a progress of 8.
    public final boolean isLocked(MathMachineGame.Difficulty difficulty) {
        // EASY has no previous level and is never locked; NORMAL stays locked while EASY's
        // progress is 7 or less.
        return (difficulty.previous() != null) && (getProgress(difficulty.previous()) < 8);
    }
}
