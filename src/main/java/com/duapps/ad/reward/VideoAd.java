package com.duapps.ad.reward;

import android.content.Context;

/**
 * 激励广告实体, 激励广告存储、传递时使用此类型
 *
 */

public interface VideoAd {
    //检查广告是否有效
    boolean isReady();

    //播放广告
    void show(Context context, int slotId);

    //此广告使用完毕, 销毁此广告
    boolean destroy();

    //获取广告来源渠道
    String getChannelName();
}
