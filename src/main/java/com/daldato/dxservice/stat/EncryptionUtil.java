package com.daldato.dxservice.stat;

import com.daldato.library.securestorage.utils.HexUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA-1 digests are always 20 bytes, so a successful call gives 40 hex characters.
 */
public class EncryptionUtil {

    /**
     * The SHA-1 of the data, in hex.
     */
    public static String encryptSHA1(byte[] data) {
        try {
            return HexUtils.byteArrayToHexString(MessageDigest.getInstance("SHA-1").digest(data));
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must support SHA-1, so callers should not normally see this
            // empty string.
            return "";
        }
    }
}
