/*
 * Maps channel names from slot configuration to loader objects and filters configured names down
 * to supported ones. AdSlot.initChannels calls filterChannels first, and
 * VideoAdManager.createChannels then calls createChannel for each remaining name.
 */
package com.duapps.ad.reward;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 渠道工厂, 创建渠道和过滤渠道
 *
 */

public class ChannelFactory {
    private static final String TAG = "ChannelFactory";

    /**
     * 创建渠道对象, 渠道sdk的类不存在时返回null
     */
    public static AdChannel<VideoAd> createChannel(int slotId, String channel, Context cxt) {
        // Every network except "download" is created only when ClassUtil.hasClass reports its SDK
        // class. A known name whose class is absent logs a warning, and an unknown name returns
        // null silently. "admob" and "admobv" give the same loader.
        String msg;
        if ("download".equals(channel)) {
            return new VideoCacheAdLoader(cxt, slotId);
        } else if ("facebook".equals(channel)) {
            if (ClassUtil.hasClass("com.facebook.ads.RewardedVideoAdListener")) {
                return new FacebookRewardAdLoader(cxt, slotId);
            }
            msg = "Facebook rewarded video ad class not found";
        } else if ("admobv".equals(channel) || "admob".equals(channel)) {
            if (ClassUtil.hasClass("com.google.android.gms.ads.reward.RewardedVideoAd")) {
                return new AdmobRewardLoader(cxt, slotId);
            }
            msg = "AdMob rewarded video ad class not found";
        } else if ("unity".equals(channel)) {
            if (ClassUtil.hasClass("com.unity3d.ads.IUnityAdsListener")) {
                return new UnityAdLoader(cxt, slotId);
            }
            msg = "Unity rewarded video ad class not found";
        } else if ("vungle".equals(channel)) {
            if (ClassUtil.hasClass("com.vungle.publisher.VungleAdEventListener")) {
                return new VungleAdLoader(cxt, slotId);
            }
            msg = "Vungle rewarded video ad class not found";
        } else if ("intowow".equals(channel)) {
            if (ClassUtil.hasClass("com.intowow.sdk.RewardedVideoAd")) {
                return new IntowowAdLoader(cxt, slotId);
            }
            msg = "Intowow rewarded video ad class not found";
        } else if ("ironsource".equals(channel)) {
            if (ClassUtil.hasClass("com.ironsource.mediationsdk.sdk.RewardedVideoListener")) {
                return new IronSourceAdLoader(cxt, slotId);
            }
            msg = "IronSource rewarded video ad class not found";
        } else if ("applovinvideo".equals(channel)) {
            if (ClassUtil.hasClass("com.applovin.sdk.AppLovinSdk")) {
                return new ApplovinVideoLoader(cxt, slotId);
            }
            msg = "Applovin rewarded video ad class not found";
        } else {
            return null;
        }
        // Reached only after a class check failed; every such branch sets msg.
        Log.w("AD_CHANNEL_ERROR", msg);
        return null;
    }

    static List<String> filterChannels(List<String> list) {
        // Keeps configured order and duplicates, drops names missing from SupportedChannels.names
        // and rewrites "admob" to "admobv". Example: ["admob", "x", "unity"], with "x" unsupported
        // and the other two listed, gives ["admobv", "unity"].
        List<String> pl = new ArrayList<>(SupportedChannels.names.length);
        List<String> sup = Arrays.asList(SupportedChannels.names);
        for (int i = 0; i < list.size(); i++) {
            String channel = list.get(i);
            // The check uses the name before rewriting, so "admob" must itself be listed to be
            // kept.
            if (sup.contains(channel)) {
                if ("admob".equals(channel)) {
                    channel = "admobv";
                }
                pl.add(channel);
            }
        }
        return pl;
    }
}
