// Stand-in for the Mobula report SDK's channel setting (obfuscated as i).
package com.baidu.mobula.reportsdk;

public class i {

    static String channel;

    public static void b(String reportChannel) {
        channel = reportChannel;
    }
}
