/*
 * Derives an AES key from the SHA digest of a constant string, so each call yields the same key.
 */
package com.fenvelin.mathmachine.util;

import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.spec.SecretKeySpec;

public final class CryptoKeys
{
    public static Key createKey() throws NoSuchAlgorithmException
    {
        final MessageDigest digest = MessageDigest.getInstance("SHA");
        digest.update("Math 'MathMachine' Machine".getBytes());
        // 128 / 8 keeps the first 16 bytes of the digest as the key.
        return new SecretKeySpec(digest.digest(), 0, 128 / 8, "AES");
    }
}
