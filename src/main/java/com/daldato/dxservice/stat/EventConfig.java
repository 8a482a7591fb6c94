package com.daldato.dxservice.stat;

import android.util.Base64;

import java.security.SecureRandom;

public class EventConfig {

    /**
     * One shared generator serves every key; SecureRandom may be used from several threads at
     * once.
     */
    private static final SecureRandom random = new SecureRandom();

    /**
     * A new random 128-bit AES key, in Base64: the app holds no fixed key.
     */
    public static String getAESKeyStr() {
        byte[] key = new byte[16];
        random.nextBytes(key);
        // The 16 bytes encode to 24 characters, and DEFAULT adds a trailing newline.
        return Base64.encodeToString(key, Base64.DEFAULT);
    }
}
