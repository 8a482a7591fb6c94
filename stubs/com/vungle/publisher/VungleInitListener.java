// Stand-in for Vungle's init listener: the stand-in VunglePub answers init through it on the main looper.
package com.vungle.publisher;

public interface VungleInitListener {
    void onSuccess();

    void onFailure(Throwable throwable);
}
