// Stand-in for AppLovin's ad reward listener (obfuscated as c.e).
package com.applovin.c;

import java.util.Map;

public interface e {
    void userDeclinedToViewAd(a_2 ad);

    void userOverQuota(a_2 ad, Map<String, String> response);

    void userRewardRejected(a_2 ad, Map<String, String> response);

    void userRewardVerified(a_2 ad, Map<String, String> response);

    void validationRequestFailed(a_2 ad, int errorCode);
}
