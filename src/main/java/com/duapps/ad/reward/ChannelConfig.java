/*
 * Holds one slot's per-channel JSON settings, built from the string AdConfig.getConfigJson
 * returns. Its "config" field is an object whose keys are channel names, kept in iteration order
 * with each key's object. When that string is empty or fails to parse, a fallback instance is
 * returned instead, and both of its queries answer true for every channel.
 */
package com.duapps.ad.reward;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 渠道的激励视频广告配置
 *
 */

public final class ChannelConfig {
    public boolean fallback = false;
    private int slotId;
    private Map<String, JSONObject> channelConfigs = new HashMap<>();
    private List<String> channelOrder = new LinkedList<>();

    ChannelConfig(int slotId) {
        this.slotId = slotId;
        fallback = true;
    }

    //根据各渠道的配置json构建
    private ChannelConfig(int slotId, JSONObject abPlainJson) {
        this.slotId = slotId;
        Iterator<String> channels = abPlainJson.keys();
        String channelName;
        while (channels.hasNext()) {
            channelName = channels.next();
            channelOrder.add(channelName);
            channelConfigs.put(channelName, abPlainJson.optJSONObject(channelName));
        }
    }

    //读取广告槽位的渠道配置, 失败时返回默认配置
    public static ChannelConfig loadFor(int slotId) {
        try {
            String jsonstr = AdConfig.getConfigJson(slotId);
            if (!TextUtils.isEmpty(jsonstr)) {
                JSONObject obj = new JSONObject(jsonstr);
                // The slot id stored in the JSON, not the requested one, becomes slotId; a missing
                // "sid" gives 0.
                int sid = obj.optInt("sid");
                String abPlainJsonstr = obj.optString("config");
                JSONObject abPlainJson = new JSONObject(abPlainJsonstr);
                return new ChannelConfig(sid, abPlainJson);
            }
        } catch (Exception e) {
            // a config that does not parse falls back to the defaults
        }
        return new ChannelConfig(slotId);
    }

    //判断广告渠道配置是否处于force状态
    public final boolean isForced(String channel) {
        if (fallback) {
            return true;
        }
        try {
            JSONObject json = channelConfigs.get(channel);
            // A channel counts as forced only when its object has a positive "force"; an absent
            // channel or field gives false.
            return json != null && json.optInt("force", 0) > 0;
        } catch (Exception e) {
            return false;
        }
    }

    //判断广告渠道配置的connectEvi是否不为all
    public final boolean needsConnectEvidence(String channel) {
        if (fallback) {
            return true;
        }
        try {
            JSONObject json = channelConfigs.get(channel);
            if (json != null) {
                // Example: {"connectEvi":"wifi"} gives true, while a missing field defaults to
                // "all" and gives false; a channel with no object gives true through the final
                // return.
                return !"all".equals(json.optString("connectEvi", "all"));
            }
        } catch (Exception e) {
            return true;
        }
        return true;
    }
}
