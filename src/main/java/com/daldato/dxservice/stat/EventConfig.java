package com.daldato.dxservice.stat;

public class EventConfig {

    private static final String AES_KEY = "j/VOBJYcKWRko0D3B+t4Mg==";

    /**
     * The fixed 128-bit AES key, in Base64.
     */
    public static String getAESKeyStr() {
        return AES_KEY;
    }
}
