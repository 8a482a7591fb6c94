package com.alvarex.iplclient.sender;

import android.content.Context;

import com.baidu.mobula.reportsdk.e;
import com.baidu.mobula.reportsdk.i;
import com.daldato.dxservice.stat.EncryptionUtil;
import com.daldato.dxservice.stat.EventConfig;
import com.daldato.library.notify.utils.PackageUtils;
import android.util.Base64;
import com.daldato.library.securestorage.utils.HexUtils;
import com.alvarex.iplclient.basic.IPLLib;
import com.alvarex.iplclient.data.InstallInfo;
import com.alvarex.iplclient.data.InstallReferrer;
import com.alvarex.iplclient.deviceinfo.TkHelper;
import com.alvarex.iplclient.util.LogUtil;
import com.alvarex.iplclient.util.Settings;

import java.lang.reflect.Field;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public class DefaultSender implements Sender {

    /**
     * Computed once at class load and sent as field "a" with every payload. It is the hash of the
     * same key string passed to encryptRsa, so the two must change together.
     */
    private static final String keyHash = EncryptionUtil.encryptSHA1("MIGfMA0GCScMGDw5JCDXBZVVB3MHXYQXwQMSbDBM9C8P11rOjlL51j7pv1ZenXoXXVKNa0ljwd8UKD59njAgGflfYHpNp2aQ6Ldg+2NjrmdbfWfsQUacokAjJo7QzCVE/6IDiPf6+dDkiaNlbNSGchrHS7JgvSOKjkbEMhVjcYg/RHpfWsc1R3na7xIoiZAiiykDcymnb+LVhDA95RQEHZWI".getBytes());
    /**
     * Both are set only by the constructor. The static callbacks and report methods depend on
     * them, so a DefaultSender must be constructed before anything is reported.
     */
    private static Context appContext;
    private static e reportClient;

    /**
     * TK status callback.
     */
    private static final IPLLib.Callback<JSONObject> tkCallback = new IPLLib.Callback<JSONObject>() {
        @Override
        public void onResult(JSONObject json) {
            if (json != null) {
                try {
                    JSONObject tkReport = new JSONObject();
                    // The TK result is nested under "ipl_tk" rather than merged into the payload.
                    tkReport.put("ipl_tk", json);
                    reportUa(tkReport);
                } catch (JSONException e) {
                    if (Settings.DEBUG) {
                        LogUtil.debug("IPLLibDefaultSender", "TK status report error", e);
                    }
                }
            } else {
                if (Settings.DEBUG) {
                    LogUtil.warn("IPLLibDefaultSender", "TK json not ready");
                }
            }
        }
    };

    /**
     * Organic status callback.
     */
    private static final IPLLib.Callback<Boolean> organicCallback = new IPLLib.Callback<Boolean>() {
        @Override
        public void onResult(Boolean isOrg) {
            // A null Boolean throws NullPointerException on unboxing.
            reportKeyValue("ipl_org", isOrg ? "isorg" : "notorg");
        }
    };

    public DefaultSender(Context context, IPLLib.Config config) {
        // appContext must be set before checkMobulaCompat, which passes it to e.b. The constructor
        // throws IllegalStateException when that check fails.
        appContext = context.getApplicationContext();
        checkMobulaCompat();
        reportClient = e.b(appContext);
        e.a(Settings.MOBULA_MODE);

        i.b(config.channel);
    }

    /**
     * Blank input and any failure return the content unchanged, not encrypted. Output is hex, two
     * characters per byte. For example, a 10-byte UTF-8 string pads to one 16-byte block, giving
     * 32 hex characters.
     */
    public static synchronized String encryptAes(String content, String keyStr) {
        // data May be null or empty.
        if (content == null || content.trim().length() == 0) {
            return content;
        }
        try {
            byte[] keyBytes = Base64.decode(keyStr, Base64.DEFAULT);
            SecretKeySpec scs = new SecretKeySpec(keyBytes, "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, scs);
            byte[] encrypted = cipher.doFinal(content.getBytes("utf-8"));
            return HexUtils.byteArrayToHexString(encrypted);
        } catch (Exception e) {
            if (Settings.DEBUG) {
                LogUtil.debug("stat.EncryptionUtil", "Failed to encrypt via AES.", e);
            }
            return content;
        }
    }

    private static void reportUa(JSONObject json) {
        reportClient.a("ipl_ua", buildEncryptedJson(json), 0);
    }

    private static String buildEncryptedJson(JSONObject raw) {
        JSONObject encrypted = new JSONObject();
        try {
            // This mutates the caller's object by adding "et" and "v".
            raw.put("et", System.currentTimeMillis());
            raw.put("v", "2.4.0.1");
            if (Settings.DEBUG) {
                LogUtil.debug("IPLLibDefaultSender", "time: " + System.currentTimeMillis() + " stype: " + "ipl_ua" + " js: " + raw.toString());
            }
            // A fresh AES key is made per message. RSA encrypts only this short key, and AES
            // encrypts the JSON, which can be far longer than RSA allows.
            String aesKey = generateAesKey();
            String rsaKey = encryptRsa(aesKey, "MIGfMA0GCScMGDw5JCDXBZVVB3MHXYQXwQMSbDBM9C8P11rOjlL51j7pv1ZenXoXXVKNa0ljwd8UKD59njAgGflfYHpNp2aQ6Ldg+2NjrmdbfWfsQUacokAjJo7QzCVE/6IDiPf6+dDkiaNlbNSGchrHS7JgvSOKjkbEMhVjcYg/RHpfWsc1R3na7xIoiZAiiykDcymnb+LVhDA95RQEHZWI");//RSA
            encrypted.put("a", keyHash); // Key hash
            encrypted.put("b", rsaKey); // RSA encrypted AES key
            encrypted.put("c", encryptAes(raw.toString(), aesKey)); // AES encrypted json
        } catch (JSONException e) {
            if (Settings.DEBUG) {
                LogUtil.error("IPLLibDefaultSender", e.toString());
            }
        }
        if (Settings.DEBUG) {
            LogUtil.debug("IPLLibDefaultSender", "time: " + System.currentTimeMillis() + " Encrypted json: " + encrypted.toString());
        }
        return encrypted.toString();
    }

    /**
     * Throws IllegalStateException unless e has a public String field "b" whose value on
     * e.b(appContext) is "ipl_ua". That is the same string later passed to reportClient.a.
     */
    private void checkMobulaCompat() {
        try {
            Field stypeField = e.class.getField("b");
            String stype = String.class.getName();
            final boolean stypeMatch = stypeField.getType().getName().equals(stype) &&
                    "ipl_ua".equals(stypeField.get(e.b(appContext)));

            if (stypeMatch) {
                return;

            } else {
                throw new IllegalStateException("Mobula stype for ipl does not match.");
            }

        } catch (NoSuchFieldException e) {
            throw new IllegalStateException("Mobula report sdk does not support.");

        } catch (IllegalAccessException e) {
            throw new IllegalStateException("Mobula stype access failed.");
        }
    }

    private static void reportKeyValue(String key, String value) {
        try {
            JSONObject json = new JSONObject();
            json.put(key, value);
            reportClient.a("ipl_ua", buildEncryptedJson(json), 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 128 bits is 16 bytes, which Base64.DEFAULT encodes as 24 characters plus a trailing newline.
     * On failure the key falls back to EventConfig.getAESKeyStr().
     */
    private static String generateAesKey() {
        String aesKey = null;
        try {
            KeyGenerator keygen = KeyGenerator.getInstance("AES");

            keygen.init(128);
            SecretKey key = keygen.generateKey();
            byte[] bytes = key.getEncoded();
            aesKey = new String(Base64.encode(bytes, Base64.DEFAULT));
        } catch (Exception e) {
            if (Settings.DEBUG) {
                LogUtil.error("IPLLibDefaultSender", e.toString());
            }
            aesKey = EventConfig.getAESKeyStr();
        }

        return aesKey;
    }

    /**
     * PKCS#1 padding limits the plaintext to the modulus size minus 11 bytes. Blank input and any
     * failure return the content unchanged.
     */
    private static synchronized String encryptRsa(String content, String keyStr) {
        // data May be null or empty.
        if (content == null || content.trim().length() == 0) {
            return content;
        }

        try {
            byte[] keyBytes = Base64.decode(keyStr.getBytes(), Base64.DEFAULT);
            X509EncodedKeySpec x509keySpec = new X509EncodedKeySpec(keyBytes);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            PublicKey pubKey = keyFactory.generatePublic(x509keySpec);
            Cipher cipher = Cipher.getInstance("RSA/NONE/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, pubKey);
            byte[] encrypted = cipher.doFinal(content.getBytes("utf-8"));
            return HexUtils.byteArrayToHexString(encrypted);
        } catch (Exception e) {
            if (Settings.DEBUG) {
                LogUtil.debug("stat.EncryptionUtil", "Failed to encrypt via RSA.", e);
            }
            return content;
        }
    }


    public void reportStart() {
        if (Settings.DEBUG) {
            LogUtil.info("IPLLibDefaultSender", "report start");
        }
        reportKeyValue("ipl_start", "start");
    }

    @Override
    public void reportInstaller(Context context) {
        String installer = PackageUtils.getPackageInstaller(context, context.getPackageName());
        // A null installer is sent as "".
        report("ipl_installer", installer == null? "":installer);
    }

    @Override
    public void reportActive(ActiveLevel al) {
        if (Settings.DEBUG) {
            LogUtil.info("IPLLibDefaultSender", "report active" + al.name());
        }

        reportKeyValue("ipl_active", al.name());

        // Every level except LEVEL_6 also sends a start report and triggers the period status
        // check.
        if (!al.equals(ActiveLevel.LEVEL_6)) {
            reportStart();
            IPLLib.tryReportPeriodStatus();
        }
    }

    @Override
    public void reportAlive() {
        if (Settings.DEBUG) {
            LogUtil.info("IPLLibDefaultSender", "report alive");
        }
        reportKeyValue("ipl_alive", "alive");

    }

    @Override
    public void reportReferrer(String url) {
        // JSONObject.put with a null value removes the key. A null url therefore sends a payload
        // holding only "et" and "v".
        reportKeyValue("ipl_referrer", url);
    }

    @Override
    public void reportInstallInfo(InstallInfo info) {
        try {
            JSONObject installInfo = new JSONObject();
            installInfo.put("install_time", info.getInstallTime());
            installInfo.put("sign", info.getSign());
            installInfo.put("lc", info.getLc());
            installInfo.put("referrer", info.getReferrer());
            installInfo.put("deep_link", info.getDeepLink());
            installInfo.put("deep_link_time", info.getDeepLinkTime());
            installInfo.put("deep_link_retry", info.getDeepLinkRetry());
            installInfo.put("aid", info.getAndroidId());
            installInfo.put("gaid", info.getAdvertisingId());
            installInfo.put("installer", info.getInstaller(appContext));
            JSONObject out = new JSONObject();
            // The install info is stored as JSON text, not as a nested object.
            out.put("ipl_install_info", installInfo.toString());
            reportUa(out);
        } catch (JSONException e) {
            if (Settings.DEBUG) {
                LogUtil.debug("IPLLibDefaultSender", e.toString(),e);
            }
        }
    }

    @Override
    public void reportInstallReferrer(InstallReferrer referrer) {
        reportKeyValue("ipl_install_referrer", referrer.getReferrerString());
    }

    @Override
    public void reportJson(JSONObject json) {
        reportUa(json);
    }

    @Override
    public void report(String key, String value) {
        reportKeyValue(key, value);
    }

    @Override
    public void reportOrganicStatus() {
        if (Settings.DEBUG) {
            LogUtil.debug("IPLLibDefaultSender", "Start confirming organic status...now: " + IPLLib.isOrganicUser());
        }
        // Both results arrive through callbacks, and each sends its own report.
        IPLLib.confirmIsOrganicUser(organicCallback);
        TkHelper.fetchStatus(appContext, tkCallback);
    }

    @Override
    public void reportSigned(String signed) {
        reportKeyValue("ipl_sign", signed);
    }
}
