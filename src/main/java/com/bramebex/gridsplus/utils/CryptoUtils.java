/*
 * Encrypts and decrypts short strings under a key string; encrypt's output is decrypt's input, and
 * both derive the same key through keySpec.
 */
package com.bramebex.gridsplus.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES for the saved login: the key string is hashed with SHA-256 to a 128-bit key; the text is
 * Base64 of a random 12-byte IV followed by the AES/GCM cipher text. A wrong key throws on decrypt.
 */
public class CryptoUtils {

    private static final String TRANSFORMATION = "AES/GCM/NoPadding";

    public static String encrypt(String key, String plain) throws Exception {
        byte[] iv = new byte[12];
        // A fresh random IV on each call, so the same text and key give a different result every
        // time.
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, keySpec(key), new GCMParameterSpec(128, iv));
        byte[] body = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
        // GCM appends a 16-byte tag: 5 bytes of UTF-8 give 12 + 5 + 16 = 33 bytes, which is 44
        // Base64 characters.
        byte[] out = new byte[iv.length + body.length];
        System.arraycopy(iv, 0, out, 0, iv.length);
        System.arraycopy(body, 0, out, iv.length, body.length);
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    public static String decrypt(String key, String text) throws Exception {
        byte[] in = Base64.decode(text, Base64.NO_WRAP);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        // The first 12 decoded bytes are the IV and the rest is cipher text plus tag; any changed
        // byte fails the tag check and throws.
        cipher.init(Cipher.DECRYPT_MODE, keySpec(key), new GCMParameterSpec(128, in, 0, 12));
        return new String(cipher.doFinal(in, 12, in.length - 12), StandardCharsets.UTF_8);
    }

    private static SecretKeySpec keySpec(String key) throws Exception {
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
        // Only the first 16 of the 32 hash bytes are used.
        return new SecretKeySpec(hash, 0, 16, "AES");
    }
}
