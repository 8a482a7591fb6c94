// Stand-in for IronSource's log listener (obfuscated as d.e).
package com.ironsource.b.d;

public interface e {
    void onLog(c.a tag, String message, int level);
}
