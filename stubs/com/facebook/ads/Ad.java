// Stand-in for Facebook Audience Network's ad type: what every ad callback is handed.
package com.facebook.ads;

public interface Ad {
}
