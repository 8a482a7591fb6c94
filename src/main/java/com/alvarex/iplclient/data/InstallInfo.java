/*
 * Immutable record whose values are set once by the constructor and read back through getters.
 * Only the installer is looked up live, from the package manager, each time getInstaller is
 * called.
 */
package com.alvarex.iplclient.data;

import android.content.Context;

import com.daldato.library.notify.utils.PackageUtils;

/**
 * The install facts DefaultSender.reportInstallInfo reports.
 */
public class InstallInfo {

    private final long installTime;
    private final String sign;
    private final String lc;
    private final String referrer;
    private final String deepLink;
    private final long deepLinkTime;
    private final int deepLinkRetry;
    private final String androidId;
    private final String advertisingId;

    /**
     * Each value is stored exactly as passed; nothing is checked or defaulted, so null strings
     * stay null and a zero time stays zero.
     */
    public InstallInfo(long installTime, String sign, String lc, String referrer, String deepLink,
                       long deepLinkTime, int deepLinkRetry, String androidId, String advertisingId) {
        this.installTime = installTime;
        this.sign = sign;
        this.lc = lc;
        this.referrer = referrer;
        this.deepLink = deepLink;
        this.deepLinkTime = deepLinkTime;
        this.deepLinkRetry = deepLinkRetry;
        this.androidId = androidId;
        this.advertisingId = advertisingId;
    }

    public long getInstallTime() {
        return installTime;
    }

    public String getSign() {
        return sign;
    }

    public String getLc() {
        return lc;
    }

    public String getReferrer() {
        return referrer;
    }

    public String getDeepLink() {
        return deepLink;
    }

    public long getDeepLinkTime() {
        return deepLinkTime;
    }

    public int getDeepLinkRetry() {
        return deepLinkRetry;
    }

    public String getAndroidId() {
        return androidId;
    }

    public String getAdvertisingId() {
        return advertisingId;
    }

    /**
     * Asks for the installer of the calling app's own package on every call; PackageUtils answers
     * null when the package manager rejects the name, and the platform's own null result is passed
     * through unchanged.
     */
    public String getInstaller(Context context) {
        return PackageUtils.getPackageInstaller(context, context.getPackageName());
    }
}
