/*
 * Shares one static UnityAds listener among many loaders and routes its callbacks by placement id.
 * initialize starts the SDK once, with the game id from AdConfig and a wrapped Activity made from
 * the context. It then registers the loader under its placement id, or as the fallback when the id
 * is null or empty. Finish, ready and start events go to the loader for the event's placement, or
 * to the fallback when none matches. Errors carry no placement, so they reach every registered
 * loader, or the fallback only when the map is empty.
 */
package com.duapps.ad.reward;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.text.TextUtils;

import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class UnityManager {
    private static final String TAG = UnityManager.class.getSimpleName();

    /**
     * Keyed by placement id; a second initialize with the same id replaces the earlier loader.
     */
    private static Map<String, UnityAdLoader> loaders = new HashMap<String, UnityAdLoader>();
    /**
     * Holds only the latest loader registered with an empty id, and takes events for placements
     * that have no entry in loaders.
     */
    private static UnityAdLoader fallbackLoader;

    private static IUnityAdsListener unityListener = new IUnityAdsListener() {
        @Override
        public final void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String s) {
            // With loaders for "a" and "b" plus a fallback, an error reaches a and b but not the
            // fallback.
            if (loaders.size() > 0) {
                for (Map.Entry<String, UnityAdLoader> e : loaders.entrySet()) {
                    UnityAdLoader loader = e.getValue();
                    if (loader != null) {
                        loader.unityListener.onUnityAdsError(unityAdsError, s);
                    }
                }
            } else {
                if (null != fallbackLoader) {
                    fallbackLoader.unityListener.onUnityAdsError(unityAdsError, s);
                }
            }
        }

        @Override
        public final void onUnityAdsFinish(String placementId, UnityAds.FinishState finishState) {
            // With only a fallback registered, a finish for placement "x" finds no entry and goes
            // to the fallback.
            UnityAdLoader loader = loaders.get(placementId);
            if (null != loader) {
                loader.unityListener.onUnityAdsFinish(placementId, finishState);
            } else {
                if (null != fallbackLoader) {
                    fallbackLoader.unityListener.onUnityAdsFinish(placementId, finishState);
                }
            }
        }

        @Override
        public final void onUnityAdsReady(String placementId) {
            UnityAdLoader loader = loaders.get(placementId);
            if (null != loader) {
                loader.unityListener.onUnityAdsReady(placementId);
            } else {
                if (null != fallbackLoader) {
                    fallbackLoader.unityListener.onUnityAdsReady(placementId);
                }
            }
        }

        @Override
        public final void onUnityAdsStart(String placementId) {
            UnityAdLoader loader = loaders.get(placementId);
            if (null != loader) {
                loader.unityListener.onUnityAdsStart(placementId);
            } else {
                if (null != fallbackLoader) {
                    fallbackLoader.unityListener.onUnityAdsStart(placementId);
                }
            }
        }
    };

    /**
     * Set before the SDK call, so later calls only register their loader; the game id and context
     * of the first call are the ones the SDK keeps.
     */
    private static boolean initialized = false;

    public static void initialize(Context context, UnityAdLoader loader, String placementId) {
        if (!initialized) {
            initialized = true;
            String id = AdConfig.getUnityGameId();
            UnityAds.initialize(new ActivityContextWrapper(context), id, unityListener);
        }

        // Null and "" both end up here as "", so either one registers the fallback.
        if (TextUtils.isEmpty(placementId)) {
            placementId = "";
        }
        // A null loader registers nothing, though the first such call still starts the SDK.
        if (null != loader) {
            if (!TextUtils.isEmpty(placementId)) {
                loaders.put(placementId, loader);
            } else {
                fallbackLoader = loader;
            }
        }
    }

    /**
     * Activity stand-in around a plain Context, for SDK calls that require an Activity.
     */
    static final class ActivityContextWrapper extends Activity {
        private final Context baseContext;

        /**
         * Finds the Application from the context's type, then from getApplicationContext. If none
         * is found it returns early, before attachBaseContext, and the wrapper is left with no
         * Application and no base context.
         */
        public ActivityContextWrapper(Context base) {
            baseContext = base;
            Application app = null;

            if (baseContext instanceof Application) {
                app = (Application) base;
            } else if (baseContext instanceof Activity) {
                app = ((Activity) baseContext).getApplication();
            } else if (baseContext instanceof Service) {
                app = ((Service) baseContext).getApplication();
            } else {
                Context appContext = baseContext.getApplicationContext();
                app = appContext instanceof Application ? (Application) appContext : null;
            }

            if (null == app) {
                return;
            }

            // Activity.getApplication reads a private field that the framework normally fills when
            // it launches an Activity. This object is built directly, so the field is set by
            // reflection: by name first, and if that name is absent, on every declared field of
            // type Application.
            try {
                Field mAppField = Activity.class.getDeclaredField("mApplication");
                mAppField.setAccessible(true);
                mAppField.set(this, app);
            } catch (NoSuchFieldException e) {
                Field[] fields = Activity.class.getDeclaredFields();
                for (Field field : fields) {
                    if (field.getType() == Application.class) {
                        field.setAccessible(true);
                        try {
                            field.set(this, app);
                        } catch (IllegalAccessException e1) {
                        }
                    }
                }
            } catch (IllegalAccessException e2) {
            }

            // Context calls on the wrapper delegate to the wrapped context from here on.
            attachBaseContext(baseContext);
        }

        @Override
        public final Context getApplicationContext() {
            return baseContext;
        }

        @Override
        public final Object getSystemService(String serviceName) {
            return baseContext.getSystemService(serviceName);
        }
    }
}
