// Stand-in for IronSource's public rewarded-video listener name, which ChannelFactory checks for by name; nothing calls it.
package com.ironsource.mediationsdk.sdk;

public interface RewardedVideoListener {
}
