// Stand-in for MoPub's ad format enum: names the kind of ad a request is for.
package com.mopub.common;

public enum AdFormat {
    NATIVE
}
