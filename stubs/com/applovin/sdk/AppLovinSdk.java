// Stand-in for AppLovin's SDK handle, which ChannelFactory checks for by name and com.applovin.c.n hands out.
package com.applovin.sdk;

public class AppLovinSdk {
}
