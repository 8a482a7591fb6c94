/*
 * Reads string lists from the sid's "native" slot of the SDK config: the channel order, and the
 * ids of each channel, with the MoPub ids under "mopub". getInstance ignores its context and
 * returns one shared instance.
 */
package com.duapps.ad.base;

import android.content.Context;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * The native-ad channels and ids of each sid, from the SDK's config.
 */
public class AdIdStore {
    private static final AdIdStore instance = new AdIdStore();

    public static AdIdStore getInstance(Context context) {
        return instance;
    }

    public List<String> getChannels(int sid) {
        return list(sid, "channels");
    }

    public List<String> getAdmobInterstitialIds(int sid) {
        return list(sid, "admobis");
    }

    public List<String> getAdmobBannerIds(int sid) {
        return list(sid, "admobb");
    }

    public List<String> getIds(int sid) {
        return list(sid, "mopub");
    }

    /**
     * Returns a new list on each call. A sid without a slot, or a slot without the key, yields an
     * empty list, since the slot is then an empty object and optJSONArray gives null.
     */
    private List<String> list(int sid, String key) {
        List<String> ids = new ArrayList<>();
        JSONArray array = DuAdNetwork.getSlotConfig("native", sid).optJSONArray(key);
        for (int i = 0; array != null && i < array.length(); i++) {
            ids.add(array.optString(i));
        }
        return ids;
    }
}
