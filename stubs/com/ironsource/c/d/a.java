// Stand-in for IronSource's own ad Activity (obfuscated as c.d.a); the stand-in SDK never starts it.
package com.ironsource.c.d;

import android.app.Activity;

public class a extends Activity {
}
