/*
 * Robolectric tests of bridge methods the page calls through TestDevice.call that answer at once:
 * key/value storage, handling of unknown methods and malformed arguments, device and app details,
 * and the cache size report. Answers are read from the call's return value or from the javascript:
 * URL loaded last.
 */
package com.zalneto.fashweky;

import static com.zalneto.fashweky.TestDevice.call;
import static com.zalneto.fashweky.TestDevice.lastUrl;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.zalneto.fashweky.app.activity.MainActivity;
import com.zalneto.fashweky.common.BaseManager;

import java.io.File;
import java.io.RandomAccessFile;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PageStorageTest {

    @Test
    public void pageStoresReadsRemovesAndClearsItems() throws Exception {
        MainActivity a = TestDevice.start();
        // setItem takes key@@value; the items live in the private preferences file data, as the
        // direct read below checks.
        call(a, "setItem", "name@@Ann");
        call(a, "setItem", "city@@杭州");
        assertEquals("Ann", call(a, "getItem", "name"));
        // An empty value after @@ reads back as an empty string; the key is then set again so
        // getAllItem counts two keys.
        call(a, "setItem", "name@@");
        assertEquals("", call(a, "getItem", "name"));
        call(a, "setItem", "name@@Ann");
        assertEquals("杭州", a.getSharedPreferences("data", Context.MODE_PRIVATE).getString("city", null));
        JSONObject all = new JSONObject(call(a, "getAllItem", ""));
        assertEquals(2, all.length());
        assertEquals("杭州", all.getString("city"));
        call(a, "removeItem", "name");
        // A removed key reads as the empty string.
        assertEquals("", call(a, "getItem", "name"));
        call(a, "clear", "");
        assertEquals("{}", call(a, "getAllItem", ""));
    }

    @Test
    public void bridgeIgnoresUnknownMethodsAndShortArguments() throws Exception {
        MainActivity a = TestDevice.start();
        assertEquals("", call(a, "noSuchMethod", "x"));
        // A null argument, an argument without @@, and calls missing their callback part all do
        // nothing: no item is stored and no activity is started.
        assertEquals("", call(a, "getItem", null));
        call(a, "setItem", "keyOnly");
        assertEquals("{}", call(a, "getAllItem", ""));
        call(a, "login", "qq");
        call(a, "uploadHead", "1");
        call(a, "call", "");
        assertNull(shadowOf(a).getNextStartedActivity());
        // A page whose host only begins with localhost:8765 gets an empty answer from getImei.
        TestDevice.pageStarts(a, "http://localhost:8765.example.com/");
        assertEquals("", call(a, "getImei", ""));
    }

    @Test
    public void pageReadsDeviceAndAppInfo() throws Exception {
        MainActivity a = TestDevice.start();
        assertEquals(TestDevice.IMEI, call(a, "getImei", ""));
        // getImei both returns the value and pushes it into the page as GLOBAL.imei.
        assertEquals("javascript:GLOBAL.imei=\"" + TestDevice.IMEI + "\"", lastUrl(a));
        assertEquals("1.0", call(a, "getSoftVersion", ""));

        a.getSharedPreferences("pagePara", Context.MODE_PRIVATE).edit().putString("hash", "#mine").commit();
        assertEquals("#mine", call(a, "getHash", ""));
        // The hash is handed out once: the second read is empty.
        assertEquals("", call(a, "getHash", ""));

        assertEquals("0", call(a, "isHaveWX", ""));
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        // isHaveWX answers 1 only once a package named com.tencent.mm is installed.
        shadowOf(a.getPackageManager()).installPackage(wechat);
        assertEquals("1", call(a, "isHaveWX", ""));
    }

    @Test
    public void cacheSizeInKbOrMbAndClearDeletesIt() throws Exception {
        MainActivity a = TestDevice.start();
        File cache = new File(BaseManager.getInstance(a).getPath("cache/"));
        new File(cache, "img").mkdirs();
        call(a, "getCacheSize", "onSize");
        assertEquals("javascript:onSize('0KB')", lastUrl(a));
        // 1 MiB is still shown in KB, as 1024KB; adding 256 KiB plus 100 bytes makes 1310820
        // bytes, and 1310820 / 1048576 ≈ 1.2501 is shown as 1.25MB.
        grow(new File(cache, "img/a.jpg"), 1024 * 1024);
        call(a, "getCacheSize", "onSize");
        assertEquals("javascript:onSize('1024KB')", lastUrl(a));
        grow(new File(cache, "b.dat"), 256 * 1024 + 100);
        call(a, "getCacheSize", "onSize");
        assertEquals("javascript:onSize('1.25MB')", lastUrl(a));

        call(a, "clearCache", "");
        // clearCache removes the cache directory itself, not only its contents.
        assertFalse(cache.exists());
    }

    /**
     * setLength makes a file of the exact size without writing any data, which is all a size count
     * needs.
     */
    private static void grow(File f, long size) throws Exception {
        try (RandomAccessFile r = new RandomAccessFile(f, "rw")) {
            r.setLength(size);
        }
    }
}
