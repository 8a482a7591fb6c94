/*
 * Serves one app's SharedPreferences to callers in other processes through a content provider.
 * Requests arrive in two forms. call() takes a method name and a Bundle, is handled by CallImpl,
 * and answers with a Bundle. insert() and update() take ContentValues, are handled by
 * UpdateInsertImpl, and either pack a read result into a Uri's string or return a row count for
 * writes. Both forms name the preferences file by "filename" with an optional "filemode", and use
 * "key", a numeric "type" and "value". setProviderAuthorities must run before sSharedPrefsUri is
 * set and before getType can match anything.
 */
package com.daldato.common.prefs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

public class SharedPrefsProvider extends ContentProvider implements NamesAndValues {

    /**
     * Starts with no patterns; setProviderAuthorities registers the only pattern, with code 1.
     */
    private static final UriMatcher sUriMatcher = new UriMatcher(
            UriMatcher.NO_MATCH);

    private static String sAuthorities;

    /**
     * Content Uri built by setProviderAuthorities; it is null until that method runs.
     */
    static Uri sSharedPrefsUri;

    public static void setProviderAuthorities(String authorities) {
        sAuthorities = authorities;
        sUriMatcher.addURI(sAuthorities, "shared_prefs", 1);

        StringBuilder sb = new StringBuilder("content");
        sb.append("://").append(sAuthorities).append("/").append("shared_prefs");
        sSharedPrefsUri = Uri.parse(sb.toString());
    }

    public static boolean isProviderProcess(Context context) {
        return false;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Removal is handled by update() with the "remove" or "clear" selection, not here.
        throw new UnsupportedOperationException("delete");
    }

    @Override
    public String getType(Uri uri) {
        // Only a Uri registered by setProviderAuthorities matches code 1. Any other Uri, or any
        // Uri before registration, gets "none".
        int match = sUriMatcher.match(uri);
        switch (match) {
            case 1: {
                return "shared_prefs";
            }

            default:
                break;
        }
        return "none";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        sUriMatcher.match(uri);

        // Reads go through insert so that a result can come back as the returned Uri. "method"
        // picks the read; null values or any other method name give null.
        if (values != null) {
            String method = values.getAsString("method");
            Context context = getContext();
            if ("get".equals(method)) {
                return UpdateInsertImpl.queryValue(context, values);
            } else if ("contains".equals(method)) {
                return UpdateInsertImpl.queryContains(context, values);
            }
        }

        return null;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        throw new UnsupportedOperationException("query");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // The operation name travels in selection rather than in values. An empty selection, null
        // values or an unknown name returns 0 rows.
        if (values == null || TextUtils.isEmpty(selection)) {
            return 0;
        }
        sUriMatcher.match(uri);

        Context context = getContext();
        if ("put".equals(selection)) {
            // TYPE - KEY - VALUE
            return UpdateInsertImpl.applyPut(context, values);
        } else if ("clear".equals(selection)) {
            return UpdateInsertImpl.applyClear(context, values);
        } else if ("remove".equals(selection)) {
            // KEY
            return UpdateInsertImpl.applyRemove(context, values);
        }

        return 0;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (method == null || extras == null) {
            return null;
        }

        Context context = getContext();

        if ("get".equals(method)) {
            return CallImpl.handleGet(context, extras);
        } else if ("put".equals(method)) {
            return CallImpl.handlePut(context, extras);
        } else if ("contains".equals(method)) {
            return CallImpl.handleContains(context, extras);
        } else if ("remove".equals(method)) {
            return CallImpl.handleRemove(context, extras);
        } else if ("clear".equals(method)) {
            return CallImpl.handleClear(context, extras);
        }

        return null;
    }

    /**
     * Each handler opens the named preferences file, acts on it and returns a new Bundle whose
     * "result" flag is set on success, with any read value under "value".
     */
    static final class CallImpl implements NamesAndValues {

        private CallImpl() {
        };

        /**
         * The type code picks the getter: 1 int, 2 long, 3 boolean, 4 float, 5 String. The
         * caller's "value" serves as the default; when it is absent, the Bundle's own default (0,
         * false or null) is used. For example, type 1 with no stored key and value 7 gives
         * result=true, value=7. An unknown type returns an empty Bundle with no "result" entry.
         */
        static Bundle handleGet(Context context, Bundle extras) {
            String prefsKey = extras.getString("key");
            int prefsType = extras.getInt("type");
            SharedPreferences prefs = getPreferences(context, extras);

            Bundle result = new Bundle();
            switch (prefsType) {
                case 1: {
                    int defValue = extras.getInt("value");
                    int value = prefs.getInt(prefsKey, defValue);

                    result.putBoolean("result", true);
                    result.putInt("value", value);
                    break;
                }
                case 2: {
                    long defValue = extras.getLong("value");
                    long value = prefs.getLong(prefsKey, defValue);

                    result.putBoolean("result", true);
                    result.putLong("value", value);
                    break;
                }
                case 3: {
                    boolean defValue = extras.getBoolean("value");
                    boolean value = prefs.getBoolean(prefsKey, defValue);

                    result.putBoolean("result", true);
                    result.putBoolean("value", value);
                    break;
                }
                case 4: {
                    float defValue = extras.getFloat("value");
                    float value = prefs.getFloat(prefsKey, defValue);

                    result.putBoolean("result", true);
                    result.putFloat("value", value);
                    break;
                }

                case 5: {
                    String defValue = extras.getString("value");
                    String value = prefs.getString(prefsKey, defValue);

                    result.putBoolean("result", true);
                    result.putString("value", value);
                    break;
                }
            }

            return result;
        }

        /**
         * An unknown type returns before apply(), so nothing is written and "result" is absent
         * from the reply.
         */
        static Bundle handlePut(Context context, Bundle extras) {
            String prefsKey = extras.getString("key");
            int prefsType = extras.getInt("type");
            SharedPreferences prefs = getPreferences(context, extras);
            SharedPreferences.Editor edit = prefs.edit();

            Bundle result = new Bundle();
            switch (prefsType) {
                case 1: {
                    int prefsValue = extras.getInt("value");
                    edit.putInt(prefsKey, prefsValue);
                    break;
                }

                case 2: {
                    long prefsValue = extras.getLong("value");
                    edit.putLong(prefsKey, prefsValue);
                    break;
                }

                case 3: {
                    boolean prefsValue = extras.getBoolean("value");
                    edit.putBoolean(prefsKey, prefsValue);
                    break;
                }

                case 4: {
                    float prefsValue = extras.getFloat("value");
                    edit.putFloat(prefsKey, prefsValue);
                    break;
                }

                case 5: {
                    String prefsValue = extras.getString("value");
                    edit.putString(prefsKey, prefsValue);
                    break;
                }

                default: {
                    return result;
                }
            }

            // apply() updates the in-memory preferences at once and writes to disk in the
            // background, so result=true does not mean the file is already saved.
            edit.apply();

            result.putBoolean("result", true);
            return result;
        }

        /**
         * Answered for any key; a key that is not stored gives value=false.
         */
        static Bundle handleContains(Context context, Bundle extras) {
            String prefsKey = extras.getString("key");
            SharedPreferences prefs = getPreferences(context, extras);

            Bundle result = new Bundle();
            result.putBoolean("result", true);
            result.putBoolean("value", prefs.contains(prefsKey));
            return result;
        }

        static Bundle handleRemove(Context context, Bundle extras) {
            String prefsKey = extras.getString("key");
            SharedPreferences prefs = getPreferences(context, extras);
            SharedPreferences.Editor edit = prefs.edit();
            edit.remove(prefsKey);
            edit.apply();

            Bundle result = new Bundle();
            result.putBoolean("result", true);

            return result;
        }

        /**
         * Clears every key in the named file; any "key" entry in the Bundle is ignored.
         */
        static Bundle handleClear(Context context, Bundle extras) {
            SharedPreferences prefs = getPreferences(context, extras);
            SharedPreferences.Editor edit = prefs.edit();
            edit.clear();
            edit.apply();

            Bundle result = new Bundle();
            result.putBoolean("result", true);

            return result;
        }

        /**
         * filemode falls back to MODE_PRIVATE when the Bundle has no such entry. Both request
         * paths must pass the same filename to reach the same file.
         */
        static SharedPreferences getPreferences(Context context, Bundle extras) {
            String filename = extras.getString("filename");
            int filemode = extras.getInt("filemode", Context.MODE_PRIVATE);
            return context.getSharedPreferences(filename, filemode);
        }
    }

    /**
     * Offers the same operations as CallImpl for the insert/update path. Reads return the value as
     * a Uri whose string form the caller must parse back; writes return 1 when queued and 0 when
     * not.
     */
    static final class UpdateInsertImpl implements NamesAndValues {

        private UpdateInsertImpl() {
        };

        /**
         * Returns the Uri "true" or "false".
         */
        static Uri queryContains(Context context, ContentValues values) {
            SharedPreferences prefs = getPreferences(context, values);
            String prefsKey = values.getAsString("key");
            boolean contains = prefs.contains(prefsKey);
            return Uri.parse(Boolean.toString(contains));
        }

        /**
         * Type codes match CallImpl. "type" must be present because the Integer is unboxed, and
         * the same holds for "value" with types 1 to 4. For example, a stored long 1500 read with
         * type 2 returns the Uri "1500".
         */
        static Uri queryValue(Context context, ContentValues values) {
            SharedPreferences prefs = getPreferences(context, values);
            int prefsType = values.getAsInteger("type");
            String prefsKey = values.getAsString("key");

            if (1 == prefsType) {
                int defValue = values.getAsInteger("value");
                int value = prefs.getInt(prefsKey, defValue);

                return Uri.parse(Integer.toString(value));
            } else if (2 == prefsType) {
                long defValue = values.getAsLong("value");
                long value = prefs.getLong(prefsKey, defValue);

                return Uri.parse(Long.toString(value));
            } else if (3 == prefsType) {
                boolean defValue = values.getAsBoolean("value");
                boolean value = prefs.getBoolean(prefsKey, defValue);

                return Uri.parse(Boolean.toString(value));
            } else if (4 == prefsType) {
                float defValue = values.getAsFloat("value");
                float value = prefs.getFloat(prefsKey, defValue);

                return Uri.parse(Float.toString(value));
            } else if (5 == prefsType) {
                String defValue = values.getAsString("value");
                String value = prefs.getString(prefsKey, defValue);

                // A missing string with a null default comes back as a null Uri, the same reply as
                // an unknown type.
                if (value == null) {
                    return null;
                }
                return Uri.parse(value);
            }

            return null;
        }

        /**
         * Returns 0 for an unknown type without calling apply(); otherwise it queues the write and
         * returns 1.
         */
        static int applyPut(Context context, ContentValues values) {
            SharedPreferences prefs = getPreferences(context, values);
            int prefsType = values.getAsInteger("type");
            String prefsKey = values.getAsString("key");
            SharedPreferences.Editor edit = prefs.edit();

            if (1 == prefsType) {
                int prefsValue = values.getAsInteger("value");
                edit.putInt(prefsKey, prefsValue);
            } else if (2 == prefsType) {
                long prefsValue = values.getAsLong("value");
                edit.putLong(prefsKey, prefsValue);
            } else if (3 == prefsType) {
                boolean prefsValue = values.getAsBoolean("value");
                edit.putBoolean(prefsKey, prefsValue);
            } else if (4 == prefsType) {
                float prefsValue = values.getAsFloat("value");
                edit.putFloat(prefsKey, prefsValue);
            } else if (5 == prefsType) {
                String prefsValue = values.getAsString("value");
                edit.putString(prefsKey, prefsValue);
            } else {
                return 0;
            }

            edit.apply();
            return 1;
        }

        /**
         * Returns 1 whatever the file held, including when it was already empty.
         */
        static int applyClear(Context context, ContentValues values) {
            SharedPreferences prefs = getPreferences(context, values);
            SharedPreferences.Editor edit = prefs.edit();
            edit.clear();
            edit.apply();

            return 1;
        }

        static int applyRemove(Context context, ContentValues values) {
            SharedPreferences prefs = getPreferences(context, values);
            String prefsKey = values.getAsString("key");
            SharedPreferences.Editor edit = prefs.edit();
            edit.remove(prefsKey);
            edit.apply();

            return 1;
        }

        /**
         * ContentValues gives null for a missing filemode, so the null is checked before falling
         * back to MODE_PRIVATE.
         */
        static SharedPreferences getPreferences(Context context, ContentValues values) {
            String filename = values.getAsString("filename");
            Integer filemode = values.getAsInteger("filemode");
            return context.getSharedPreferences(filename,
                    filemode != null ? filemode : Context.MODE_PRIVATE);
        }
    }
}
