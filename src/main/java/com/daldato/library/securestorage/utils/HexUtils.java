/*
 * Turns bytes into lowercase hex, two digits per byte, so n bytes give 2n characters.
 */
package com.daldato.library.securestorage.utils;

public class HexUtils {

    private static final char[] DIGITS = "0123456789abcdef".toCharArray();

    public static String byteArrayToHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // The masks drop the sign bits that the shift carries: byte -1 (0xff) gives digits 15
            // and 15, which is "ff".
            sb.append(DIGITS[(b >> 4) & 0xf]).append(DIGITS[b & 0xf]);
        }
        return sb.toString();
    }
}
