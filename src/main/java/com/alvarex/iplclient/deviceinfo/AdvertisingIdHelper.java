package com.alvarex.iplclient.deviceinfo;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;
import android.text.TextUtils;

import com.alvarex.iplclient.util.LogUtil;
import com.alvarex.iplclient.util.Settings;

import java.lang.reflect.Method;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Retrieve GAID.
 */
public class AdvertisingIdHelper {

    /**
     * Set after the first lookup. A failed lookup stores "", and only a non-empty value
     * short-circuits, so a failure is retried on the next call.
     */
    private static String cachedAdId;

    /**
     * Any exception, including one thrown by the target method, becomes null, so callers treat
     * null as "not available".
     */
    static Object invokeSafely(Object instance, Method method, Object[] args) {
        try {
            return method.invoke(instance, args);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * This is a blocking function and should not be called on the UI thread.
     */
    public static String getAdvertisingId(Context context) {
        String adId;

        // The cache is checked before the main-thread guard, so a cached value is returned even on
        // the main thread.
        if (!TextUtils.isEmpty(cachedAdId)) {
            return cachedAdId;
        }

        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Cannot get advertising info on main thread.");
        }

        // The reflection path works only when the ads client class is on the classpath. The direct
        // service binding is tried when it yields null or empty.
        adId = fetchViaPlayServicesReflection(context);
        if (TextUtils.isEmpty(adId)) adId = fetchViaBinder(context);

        // Never returns null; a complete failure yields "".
        if (adId == null) {
            adId = "";
        }
        if (Settings.DEBUG) {
            LogUtil.debug("GMS", "getAdvertisingId = " + adId);
        }
        cachedAdId = adId;
        return adId;
    }

    /**
     * Returns null instead of throwing. getMethod finds only public methods, inherited ones
     * included.
     */
    static Method findMethod(Class<?> klass, String method, Class<?>[] args) {
        try {
            return klass.getMethod(method, args);
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    static Method findMethodByName(String klass, String method, Class<?>[] args) {
        try {
            return findMethod(Class.forName(klass), method, args);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /**
     * Hand-written proxy for the remote interface. The interface token and the transaction codes 1
     * and 2 must match the service side, or the call fails or reads the wrong reply.
     */
    private static final class AdvertisingIdService implements IInterface {
        private IBinder binder;

        public AdvertisingIdService(IBinder iBinder) {
            binder = iBinder;
        }

        public String getId() throws RemoteException {
            Parcel parcel = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                parcel.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                binder.transact(1, parcel, reply, 0);
                // Rethrows an exception raised on the remote side before anything is read from the
                // reply.
                reply.readException();
                return reply.readString();
            } finally {
                reply.recycle();
                parcel.recycle();
            }
        }

        public boolean isLimitAdTracking(boolean flag) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            boolean limited;

            try {
                data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                // The boolean is sent as int 1 or 0; a nonzero reply int means limited.
                data.writeInt(flag ? 1 : 0);
                this.binder.transact(2, data, reply, 0);
                reply.readException();
                limited = 0 != reply.readInt();
            } finally {
                reply.recycle();
                data.recycle();
            }

            return limited;
        }


        public IBinder asBinder() {
            return binder;
        }

    }

    /**
     * Hands the binder from the callback to the waiting caller. takeBinder may be called only once
     * per connection.
     */
    private static class BinderQueueConnection implements ServiceConnection {
        boolean consumed;
        private final BlockingQueue<IBinder> binderQueue;

        public BinderQueueConnection() {
            this.consumed = false;
            binderQueue = new LinkedBlockingQueue<>();
        }

        public IBinder takeBinder() throws InterruptedException {
            if (consumed) {
                throw new IllegalStateException("Binder already consumed");
            }
            consumed = true;
            // take() has no timeout. It blocks until onServiceConnected delivers a binder or the
            // thread is interrupted.
            return binderQueue.take();
        }

        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            try {
                binderQueue.put(iBinder);
            } catch (InterruptedException e) {
            }
        }

        public void onServiceDisconnected(ComponentName componentName) {
        }
    }

    /**
     * Service connection callbacks arrive on the main thread. Waiting for the binder there would
     * block the very thread that must deliver it, so this refuses to run there. Returns null when
     * binding fails or any step throws.
     */
    public static AdInfo fetchAdInfo(Context context) {
        AdInfo adInfo;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Cannot be called from the main thread");
        } else {
            BinderQueueConnection connection = new BinderQueueConnection();
            Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
            // An explicit package is needed because bindService rejects implicit intents on newer
            // Android versions.
            intent.setPackage("com.google.android.gms");
            boolean bound = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
            if (bound) {
                try {
                    AdvertisingIdService service = new AdvertisingIdService(connection.takeBinder());
                    adInfo = new AdInfo(service.getId(), service.isLimitAdTracking(true));
                } catch (Exception e) {
                    adInfo = null;
                } finally {
                    // Runs only when binding succeeded, and also when the transactions throw.
                    context.unbindService(connection);
                }
            } else {
                adInfo = null;
            }
            return adInfo;
        }
    }


    /**
     * Returns null at the first missing step. Both getId and isLimitAdTrackingEnabled must exist,
     * though only getId's result is used.
     */
    private static String fetchViaPlayServicesReflection(Context context) {

        /**
         * Get AdInfo
         *
         */
        Method advertisingGetMethod = findMethodByName(
                "com.google.android.gms.ads.identifier.AdvertisingIdClient", "getAdvertisingIdInfo",
                new Class<?>[]{Context.class});

        if (advertisingGetMethod == null) {
            if (Settings.DEBUG) {
                LogUtil.debug("GMS", "getAdvertisingIdInfo =  null");
            }
            return null;
        }
        // getAdvertisingIdInfo is static, hence the null instance.
        Object advertisingInfo = invokeSafely(null, advertisingGetMethod,
                new Object[]{context});
        if (advertisingInfo == null) {
            if (Settings.DEBUG) {
                LogUtil.debug("GMS", "advertisingInfo =  null");
            }
            return null;
        }

        Method getId = findMethod(advertisingInfo.getClass(), "getId", new Class<?>[]{});
        Method isAdTrackingDisable = findMethod(advertisingInfo.getClass(),
                "isLimitAdTrackingEnabled", new Class<?>[]{});
        if (getId == null || isAdTrackingDisable == null) {
            if (Settings.DEBUG) {
                LogUtil.debug("GMS", "getId =  null or isLimitAdTrackingEnabled = null");
            }
            return null;
        }

        return (String) invokeSafely(advertisingInfo, getId, new Object[]{});
    }


    /**
     * Get advertisingId, must be called in non-ui thread.
     *
     */
    private static String fetchViaBinder(Context context) {
        // Any failure, including a null AdInfo from fetchAdInfo, ends in a null return.
        try {
            AdInfo adInfo = fetchAdInfo(context);
            return adInfo.getId();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    public static final class AdInfo {

        private final String id;
        private final boolean limitAdTracking;

        AdInfo(String adId, boolean limitAdTracking) {
            this.id = adId;
            this.limitAdTracking = limitAdTracking;
        }

        public String getId() {
            return this.id;
        }

        public boolean isLimitAdTracking() {
            return this.limitAdTracking;
        }
    }


}
