package com.zalneto.fashweky;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.webkit.WebView;

import com.zalneto.fashweky.app.activity.MainActivity;
import com.zalneto.fashweky.common.BaseManager;
import com.zalneto.fashweky.common.LoadImage;
import com.zalneto.fashweky.common.MyDevice;
import com.zalneto.fashweky.common.MyImgUpload;
import com.zalneto.fashweky.common.MyLoadDialog;
import com.zalneto.fashweky.common.SoftUpdate;
import com.zalneto.fashweky.common.other.sina.SinaAPI;
import com.zalneto.fashweky.common.other.tencent.TencentAPI;
import com.zalneto.fashweky.common.other.wx.WxAPI;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import server.Backend;

/**
 * Plays the device's and the page's part: starts the backend replacement, launches MainActivity as
 * the launcher does, and calls the bridge object as the H5 page does.
 */
public final class TestDevice {
    public static final String IMEI = "860000000000001";
    /** The controller of the last launch, for pause and resume. */
    public static ActivityController<MainActivity> controller;

    /**
     * Launches MainActivity in what is, for the app, a new process: the singletons of an earlier
     * launch in this JVM are forgotten. The welcome is still showing.
     */
    public static MainActivity launch() throws Exception {
        Backend.start("stubs/server/data");
        Object[][] singletons = {{TencentAPI.class, "tencentAPI"}, {WxAPI.class, "wxAPI"}, {WxAPI.class, "code"},
                {SinaAPI.class, "sinaAPI"}, {SoftUpdate.class, "softUpdate"}, {MyLoadDialog.class, "mld"},
                {MyImgUpload.class, "mu"}, {LoadImage.class, "loadImage"}, {BaseManager.class, "baseManager"},
                {MyDevice.class, "imei"}};
        for (Object[] s : singletons) {
            Field f = ((Class<?>) s[0]).getDeclaredField((String) s[1]);
            f.setAccessible(true);
            f.set(null, null);
        }
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(IMEI);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        pageStarts(controller.get(), controller.get().getString(R.string.page_main));
        return controller.get();
    }

    /** The WebView's part, which Robolectric's leaves out: a page starts loading. */
    public static void pageStarts(MainActivity a, String url) {
        shadowOf(webView(a)).getWebViewClient().onPageStarted(webView(a), url, null);
    }

    /** Stops the backend replacement, as a network failure would; the next launch starts it again. */
    public static void backendDown() throws Exception {
        Field server = Backend.class.getDeclaredField("server");
        server.setAccessible(true);
        ((HttpServer) server.get(null)).stop(0);
        server.set(null, null);
    }

    /** Launches MainActivity, lets the welcome pass and closes the update dialog that the start-up check shows. */
    public static MainActivity start() throws Exception {
        MainActivity a = launch();
        a.mainHandler.sendEmptyMessage(MainActivity.MSG_HIDE_WELCOME);
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().dismiss();
        return a;
    }

    /** What the page's android.invokeMethod(name, arg) answers. */
    public static String call(MainActivity a, String name, String arg) throws Exception {
        Object bridge = shadowOf(webView(a)).getJavascriptInterface("android");
        Method invoke = bridge.getClass().getMethod("invokeMethod", String.class, String.class);
        invoke.setAccessible(true);
        String answer = (String) invoke.invoke(bridge, name, arg);
        idle();
        return answer;
    }

    public static WebView webView(MainActivity a) {
        return (WebView) a.findViewById(R.id.webView);
    }

    public static String lastUrl(MainActivity a) {
        return shadowOf(webView(a)).getLastLoadedUrl();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until done, for ten seconds at most. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (done.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** The backend's lines from mark on. */
    public static List<String> backendSince(int mark) {
        synchronized (Backend.log) {
            return new ArrayList<String>(Backend.log.subList(mark, Backend.log.size()));
        }
    }

    public static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }
}
