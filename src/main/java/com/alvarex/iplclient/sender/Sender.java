package com.alvarex.iplclient.sender;

import android.content.Context;

import com.alvarex.iplclient.data.InstallInfo;
import com.alvarex.iplclient.data.InstallReferrer;

import org.json.JSONObject;

/**
 * Send reports to backend.
 */

public interface Sender {

    /**
     * The active level for the report.
     */
    enum ActiveLevel {
        LEVEL_1,
        LEVEL_2,
        LEVEL_3,
        LEVEL_4,
        LEVEL_5,
        LEVEL_6,
    }

    /**
     * Report active info.
     */
    void reportActive(ActiveLevel al);

    /**
     * Report alive info.
     */
    void reportAlive();

    /**
     * Report referrer.
     */
    void reportReferrer(String url);

    /**
     * Report organic status and TK status.
     */
    void reportOrganicStatus();

    /**
     * Report installer package.
     */
    void reportInstaller(Context context);

    /**
     * Report install info
     */
    void reportInstallInfo(InstallInfo info);

    /**

     * Report install_referrer info
     */
    void reportInstallReferrer(InstallReferrer referrer);

    /**
     * Report signed info.
     */
    void reportSigned(String signed);

    /**
     * Report a key-value pair.
     */
    void report(String key, String value);

    /**
     * Report custom json
     */
    void reportJson(JSONObject json);
}
