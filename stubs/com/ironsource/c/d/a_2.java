// Stand-in for IronSource's own ad Activity (obfuscated as c.d.a_2); the stand-in SDK never starts it.
package com.ironsource.c.d;

import android.app.Activity;

public class a_2 extends Activity {
}
