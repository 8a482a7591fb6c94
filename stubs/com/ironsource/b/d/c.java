// Stand-in for IronSource's logger holder (obfuscated as d.c), here only holding its log tag enum a.
package com.ironsource.b.d;

public final class c {

    private c() {
    }

    public enum a {
        API,
        NATIVE
    }
}
