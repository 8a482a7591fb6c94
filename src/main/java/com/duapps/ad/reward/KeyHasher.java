/*
 * Turns a key into a file name: the decimal string of the key's hashCode.
 */
package com.duapps.ad.reward;

public final class KeyHasher implements FileNameGenerator {
    @Override
    public final String generate(String key) {
        return String.valueOf(key.hashCode());
    }
}
