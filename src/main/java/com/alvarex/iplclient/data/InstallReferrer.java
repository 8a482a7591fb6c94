package com.alvarex.iplclient.data;

/**
 * The install referrer the Play store broadcast.
 */
public class InstallReferrer {

    private final String referrerString;

    public InstallReferrer(String referrerString) {
        this.referrerString = referrerString;
    }

    public String getReferrerString() {
        return referrerString;
    }
}
