// Stand-in for IronSource's error (obfuscated as d.b): an error code and message.
package com.ironsource.b.d;

public class b {

    private final int code;
    private final String message;

    public b(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int a() {
        return code;
    }

    public String b() {
        return message;
    }

    @Override
    public String toString() {
        return code + ": " + message;
    }
}
