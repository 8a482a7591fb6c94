// Stand-in for the Mobula report SDK's client (obfuscated as e): keeps and logs every report it is handed, sends nothing.
package com.baidu.mobula.reportsdk;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class e {

    /** Every report handed to the client, in order. */
    public static final List<Report> reports = Collections.synchronizedList(new ArrayList<Report>());

    private static e client;

    static int mode;

    public String b = "ipl_ua";

    public static synchronized e b(Context context) {
        if (client == null) {
            client = new e();
        }
        return client;
    }

    public static void a(int reportMode) {
        mode = reportMode;
    }

    public void a(String stype, String content, int flag) {
        reports.add(new Report(stype, content, i.channel));
        Log.i("MobulaReport", stype + " [" + i.channel + "] " + content);
    }

    public static final class Report {
        public final String stype;
        public final String content;
        public final String channel;

        Report(String stype, String content, String channel) {
            this.stype = stype;
            this.content = content;
            this.channel = channel;
        }
    }
}
