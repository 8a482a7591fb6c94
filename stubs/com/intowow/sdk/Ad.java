// Stand-in for Intowow's ad type: what the stand-in's listener callbacks hand back as the ad.
package com.intowow.sdk;

public interface Ad {
}
