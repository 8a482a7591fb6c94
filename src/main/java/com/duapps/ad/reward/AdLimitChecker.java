/*
 * Decides whether another ad pull is allowed today, using a per-day limit, a last-pull timestamp
 * and a pull count stored in the "_toolbox_prefs" shared preferences. A null context, a zero
 * limit, no recorded pull, or a last pull more than 24 hours ago all allow the pull. Otherwise the
 * stored count must be below the limit.
 */
package com.duapps.ad.reward;

import android.content.Context;
import android.content.SharedPreferences;

public class AdLimitChecker {

   private static final String TAG = "AdLimitChecker";
   /**
    * 检查当日拉取次数是否仍在限制以内，未设置限制时也返回 true
    */

   public static boolean isWithinLimit(Context context) {
      if (context == null) {
         return true;
      }
      final Context appContext = context.getApplicationContext();
      int perdayLimit = getIntPref(appContext, "impl_limit");
      if (perdayLimit == 0) {
         return true;
      }
      // The loop below appends each entry followed by "_", giving the key "impl_limit_native_".
      // The timestamp key is then "impl_limit_native__pull_time".
      String[] sourceArray = {
                  "impl_limit",
                  "native"
            };
      StringBuilder sb = new StringBuilder();
      for (int i = 0; i < sourceArray.length; i++) {
         if (i > 0) {
            sb.append(sourceArray[i]);
            sb.append("_");
         } else {
            sb.append(sourceArray[i]);
            sb.append("_");
         }
      }
      String key = sb.toString();
      String lastPullTime = key + "_" + "pull_time";
      SharedPreferences pref = appContext.getSharedPreferences("_toolbox_prefs", Context.MODE_PRIVATE);
      long lastPullTs = pref.getLong(lastPullTime, 0);
      long currentTs = System.currentTimeMillis();
      if (lastPullTs == 0) {
         return true;
      }

      long interval = currentTs - lastPullTs;
      // 24 * 60 * 60 * 1000 = 86,400,000 ms, which still fits in int arithmetic.
      if (lastPullTs != 0 && interval > (24 * 60 * 60 * 1000)) {
         return true;
      }
      int alreadyCount = getIntPref(appContext, key);
      if (interval <= (24 * 60 * 60 * 1000) && alreadyCount < perdayLimit) {
         return true;
      }
      return false;
   }

   private static int getIntPref(Context context, final String key) {
      SharedPreferences sp = context.getSharedPreferences("_toolbox_prefs", Context.MODE_PRIVATE);
      return sp.getInt(key, 0);
   }
}
