package com.duapps.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.duapps.ad.admob.AdmobInterstitialLoader;
import com.duapps.ad.banner.AdmobBannerAdapter;
import com.duapps.ad.base.AdIdStore;
import com.duapps.ad.base.NetworkUtils;
import com.duapps.ad.entity.strategy.AdStrategy;
import com.duapps.ad.entity.strategy.ChannelCallBack;
import com.duapps.ad.entity.strategy.NativeAd;
import com.duapps.ad.mopub.load.MopubDataSource;

import java.util.ArrayList;
import java.util.List;

/**
 * The native ad of a sid: its channels, in the configured order, load ads into their caches.
 */
public class DuNativeAd {
    private static final long LOAD_TIMEOUT = 5000;

    private final List<AdStrategy> channels = new ArrayList<>();
    // per channel, in order: its last load has ended without an ad
    private final List<Boolean> channelFailed = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Context context;
    private DuAdListener listener;
    private NativeAd duAdData;
    // the ad the last load answered with, until getCacheAd takes it
    private NativeAd untakenAd;
    private boolean loading;

    private final DuAdDataCallBack dataCallback = new DuAdDataCallBack() {
        @Override
        public void onAdDisplayed() {
        }

        @Override
        public void onAdDismissed() {
        }

        @Override
        public void onAdClick() {
            if (listener != null) {
                listener.onClick(DuNativeAd.this);
            }
        }
    };

    // a channel may call back before its ad is in its cache: the check runs after the callback
    private final ChannelCallBack channelCallback = new ChannelCallBack() {
        @Override
        public void loadAdTimeout(String channel, int position) {
            channelFailed.set(position, true);
            mainHandler.post(DuNativeAd.this::checkLoaded);
        }

        @Override
        public void loadAdSuccess(String channel, int position) {
            channelFailed.set(position, false);
            mainHandler.post(DuNativeAd.this::checkLoaded);
        }

        @Override
        public void loadAdError(String channel, int position) {
            channelFailed.set(position, true);
            mainHandler.post(DuNativeAd.this::checkLoaded);
        }
    };

    public DuNativeAd(Context context, int sid) {
        this(context, sid, 1);
    }

    public DuNativeAd(Context context, int sid, int cacheSize) {
        Context appContext = context.getApplicationContext();
        this.context = appContext;
        for (String name : AdIdStore.getInstance(appContext).getChannels(sid)) {
            AdStrategy channel;
            if ("admobis".equals(name)) {
                channel = new AdmobInterstitialLoader(appContext, sid, LOAD_TIMEOUT, cacheSize);
            } else if ("admobb".equals(name)) {
                channel = new AdmobBannerAdapter(appContext, sid, LOAD_TIMEOUT, channels.size());
                channel.setCacheSize(cacheSize);
            } else if ("mopub".equals(name)) {
                channel = new MopubDataSource(appContext, sid, LOAD_TIMEOUT, cacheSize);
            } else {
                continue;
            }
            channel.channelCallback = channelCallback;
            channel.mAdPosition = channels.size();
            channel.mDataCallback = dataCallback;
            channels.add(channel);
            channelFailed.add(false);
        }
    }

    public void setMobulaAdListener(DuAdListener listener) {
        this.listener = listener;
    }

    /** Tops up the channels' caches. */
    public void fill() {
        for (AdStrategy channel : channels) {
            channel.refresh();
        }
    }

    /**
     * Loads an ad: the listener hears onAdLoaded once a channel, taken in order, has one, or onError when
     * every channel failed or timed out.
     */
    public void load() {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            notifyError(AdError.NETWORK_ERROR);
            return;
        }
        untakenAd = null;
        duAdData = getCacheAd();
        if (duAdData != null) {
            notifyLoaded();
            return;
        }
        loading = true;
        for (int i = 0; i < channels.size(); i++) {
            channelFailed.set(i, false);
        }
        fill();
        mainHandler.post(this::checkLoaded);
    }

    private void checkLoaded() {
        if (!loading) {
            return;
        }
        for (int i = 0; i < channels.size(); i++) {
            AdStrategy channel = channels.get(i);
            if (channel.getCachedCount() > 0) {
                duAdData = (NativeAd) channel.fetchAd();
                if (duAdData != null) {
                    loading = false;
                    notifyLoaded();
                    return;
                }
            }
            if (!channelFailed.get(i)) {
                return;
            }
        }
        loading = false;
        notifyError(AdError.NO_FILL);
    }

    private void notifyLoaded() {
        untakenAd = duAdData;
        if (listener != null) {
            listener.onAdLoaded(this);
        }
    }

    private void notifyError(AdError error) {
        if (listener != null) {
            listener.onError(this, error);
        }
    }

    /** The ad the last load answered with. */
    public NativeAd getDuAdData() {
        return duAdData;
    }

    /** Takes the ad the last load answered with, else the first cached ad in channel order, null when none. */
    public NativeAd getCacheAd() {
        if (untakenAd != null) {
            NativeAd ad = untakenAd;
            untakenAd = null;
            return ad;
        }
        for (AdStrategy channel : channels) {
            if (channel.getCachedCount() > 0) {
                NativeAd ad = (NativeAd) channel.fetchAd();
                if (ad != null) {
                    return ad;
                }
            }
        }
        return null;
    }

    /** The number of cached ads of all channels, the last load's ad included until it is taken. */
    public int getTotal() {
        int total = untakenAd == null ? 0 : 1;
        for (AdStrategy channel : channels) {
            total += channel.getCachedCount();
        }
        return total;
    }

    public void destroy() {
        listener = null;
        loading = false;
        untakenAd = null;
        for (AdStrategy channel : channels) {
            channel.clearCache();
        }
    }
}
