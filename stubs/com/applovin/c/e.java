// Stand-in for AppLovin's ad reward listener (obfuscated as c.e).
package com.applovin.c;

import java.util.Map;

public interface e {
    void userDeclinedToViewAd(a ad);

    void userOverQuota(a ad, Map<String, String> response);

    void userRewardRejected(a ad, Map<String, String> response);

    void userRewardVerified(a ad, Map<String, String> response);

    void validationRequestFailed(a ad, int errorCode);
}
