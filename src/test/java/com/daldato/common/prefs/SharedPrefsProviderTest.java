package com.daldato.common.prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SharedPrefsProviderTest {

    /**
     * Every request goes to this authority; only the "shared_prefs" path has a known type, as the
     * last test checks.
     */
    private static final Uri URI = Uri.parse("content://com.duapps.ad.provider.toolbox.configs/shared_prefs");

    private final Context context = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = context.getContentResolver();

    /**
     * Form for call(): filename, key and type travel as extras. All tests use the one "prefs_test"
     * file, so a later request reads what an earlier one wrote. Type codes as used here: 1 int, 2
     * long, 3 boolean, 4 float, 5 string.
     */
    private static Bundle extras(String key, int type) {
        Bundle b = new Bundle();
        b.putString("filename", "prefs_test");
        b.putString("key", key);
        b.putInt("type", type);
        return b;
    }

    /**
     * Form for insert() and update(): the value travels as a string. The method sits in "method"
     * for insert, but update takes it as the selection argument.
     */
    private static ContentValues values(String method, String key, int type, String value) {
        ContentValues v = new ContentValues();
        v.put("method", method);
        v.put("filename", "prefs_test");
        v.put("key", key);
        v.put("type", type);
        v.put("value", value);
        return v;
    }

    /**
     * Only the key is asked about; type 0 still answers for a key stored as a string.
     */
    private boolean contains(String key) {
        return resolver.call(URI, "contains", null, extras(key, 0)).getBoolean("value");
    }

    @Test
    public void valuePutThroughOneFormIsReadThroughAnother() {
        Bundle put = extras("name", 5);
        put.putString("value", "alice");
        assertTrue(resolver.call(URI, "put", null, put).getBoolean("result"));

        // insert answers with the stored value as the Uri's text; the default "none" is not used
        // because the key exists.
        assertEquals("alice", resolver.insert(URI, values("get", "name", 5, "none")).toString());
        assertEquals("true", resolver.insert(URI, values("contains", "name", 5, null)).toString());
        // The provider writes through to the app's real SharedPreferences file of that name.
        assertEquals("alice", context.getSharedPreferences("prefs_test", Context.MODE_PRIVATE).getString("name", null));

        // update answers 1 when the put happened; type 1 turns the string "7" into an int.
        assertEquals(1, resolver.update(URI, values(null, "count", 1, "7"), "put", null));
        assertEquals(7, resolver.call(URI, "get", null, extras("count", 1)).getInt("value"));
    }

    @Test
    public void eachTypeRoundTrips() {
        Bundle b = extras("i", 1);
        b.putInt("value", 42);
        resolver.call(URI, "put", null, b);
        b = extras("l", 2);
        b.putLong("value", 1L << 40);
        resolver.call(URI, "put", null, b);
        b = extras("b", 3);
        b.putBoolean("value", true);
        resolver.call(URI, "put", null, b);
        b = extras("f", 4);
        b.putFloat("value", 1.5f);
        resolver.call(URI, "put", null, b);
        resolver.update(URI, values(null, "s", 5, "text"), "put", null);

        assertEquals(42, resolver.call(URI, "get", null, extras("i", 1)).getInt("value"));
        assertEquals(1L << 40, resolver.call(URI, "get", null, extras("l", 2)).getLong("value"));
        assertTrue(resolver.call(URI, "get", null, extras("b", 3)).getBoolean("value"));
        assertEquals(1.5f, resolver.call(URI, "get", null, extras("f", 4)).getFloat("value"), 0f);
        assertEquals("text", resolver.call(URI, "get", null, extras("s", 5)).getString("value"));

        assertEquals("42", resolver.insert(URI, values("get", "i", 1, "0")).toString());
        assertEquals(String.valueOf(1L << 40), resolver.insert(URI, values("get", "l", 2, "0")).toString());
        assertEquals("true", resolver.insert(URI, values("get", "b", 3, "false")).toString());
        assertEquals("1.5", resolver.insert(URI, values("get", "f", 4, "0")).toString());
        // A missing key with a null default answers no Uri at all.
        assertNull(resolver.insert(URI, values("get", "missing", 5, null)));
    }

    @Test
    public void removeAndClearDropKeys() {
        resolver.update(URI, values(null, "a", 5, "1"), "put", null);
        resolver.update(URI, values(null, "b", 5, "2"), "put", null);
        resolver.call(URI, "remove", null, extras("a", 0));
        assertFalse(contains("a"));
        assertTrue(contains("b"));

        resolver.call(URI, "clear", null, extras(null, 0));
        assertFalse(contains("b"));

        resolver.update(URI, values(null, "c", 5, "3"), "put", null);
        assertEquals(1, resolver.update(URI, values(null, "c", 0, null), "remove", null));
        assertFalse(contains("c"));
        resolver.update(URI, values(null, "d", 5, "4"), "put", null);
        assertEquals(1, resolver.update(URI, values(null, null, 0, null), "clear", null));
        assertFalse(contains("d"));
    }

    @Test
    public void unknownTypePutsNothing() {
        Bundle b = extras("x", 9);
        b.putString("value", "v");
        // 9 is none of the type codes, so call answers false, update answers 0 and nothing is
        // stored.
        assertFalse(resolver.call(URI, "put", null, b).getBoolean("result"));
        assertEquals(0, resolver.update(URI, values(null, "x", 9, "v"), "put", null));
        assertFalse(contains("x"));
    }

    @Test
    public void incompleteRequestsAnswerNothing() {
        // The provider is called directly so that a null method reaches it; ContentResolver.call
        // rejects a null method first.
        SharedPrefsProvider provider = (SharedPrefsProvider) resolver.acquireContentProviderClient(URI).getLocalContentProvider();
        assertNull(provider.call("get", null, null));
        assertNull(provider.call(null, null, extras("k", 5)));
        assertNull(resolver.call(URI, "unknown", null, extras("k", 5)));
        // An empty selection counts as an unknown method and updates nothing.
        assertEquals(0, resolver.update(URI, values(null, "k", 5, "v"), "", null));
        assertNull(resolver.insert(URI, values("other", "k", 5, "v")));
    }

    @Test
    public void typeIsKnownOnlyForThePrefsPath() {
        assertEquals("shared_prefs", resolver.getType(URI));
        assertEquals("none", resolver.getType(Uri.parse("content://com.duapps.ad.provider.toolbox.configs/other")));
    }
}
