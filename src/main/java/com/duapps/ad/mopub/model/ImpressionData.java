package com.duapps.ad.mopub.model;

import org.json.JSONArray;

/**
 * What an impression report needs: the ad's unit id and its impression URLs.
 */
public class ImpressionData {
    public String adUnitId;
    public JSONArray impressionUrls;
}
