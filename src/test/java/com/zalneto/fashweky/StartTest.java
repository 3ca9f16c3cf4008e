/*
 * Robolectric tests of MainActivity that use TestDevice in one of two ways: launch leaves the
 * welcome showing, while start also hides it and dismisses the update dialog. The tests then act
 * as the H5 page through the "android" JavaScript bridge, or as the WebView by calling its
 * WebViewClient callbacks directly. They check WebView state, dialogs, started intents and the
 * request lines logged by server.Backend. Backend.log is static and outlives each launch, so a
 * test records its size as a mark and reads only later lines through backendSince.
 */
package com.zalneto.fashweky;

import static com.zalneto.fashweky.TestDevice.call;
import static com.zalneto.fashweky.TestDevice.lastUrl;
import static com.zalneto.fashweky.TestDevice.latestDialog;
import static com.zalneto.fashweky.TestDevice.waitFor;
import static com.zalneto.fashweky.TestDevice.webView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zalneto.fashweky.app.activity.MainActivity;
import com.zalneto.fashweky.common.MyWebChromeClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import server.Backend;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startShowsWelcomeLoadsMainPageThenChecksForUpdate() throws Exception {
        // Taken before the launch, so that the welcome's duration can later be checked against at
        // least 2000 ms of wall-clock time.
        long launched = System.currentTimeMillis();
        MainActivity a = TestDevice.launch();
        // The mark is taken after launch returns, so the checkupdate line asserted below must be
        // requested after that point.
        int mark = Backend.log.size();
        WebView w = webView(a);
        ImageView welcome = (ImageView) a.findViewById(R.id.welcomeIV);
        assertTrue(a.findViewById(R.id.rl) instanceof RelativeLayout);
        assertEquals(View.VISIBLE, welcome.getVisibility());
        assertEquals(a.getString(R.string.page_main), lastUrl(a));
        assertTrue(w.getSettings().getJavaScriptEnabled() && w.getSettings().getDomStorageEnabled());
        assertTrue(shadowOf(w).getJavascriptInterface("android") != null);
        assertTrue(shadowOf(w).getWebChromeClient() instanceof MyWebChromeClient);
        // The window is full screen while the welcome shows; the flag is expected to be cleared
        // once the welcome is gone.
        assertTrue((a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);

        // waitFor idles the main looper and sleeps for real, for up to ten seconds, so the
        // welcome's delay passes in real time.
        waitFor(() -> welcome.getVisibility() == View.GONE);
        assertTrue(System.currentTimeMillis() - launched >= 2000);
        assertEquals(0, a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The update dialog follows the welcome; the backend answers version 1.0 with version 1.1
        // and its download url.
        waitFor(() -> latestDialog() != null);
        assertTrue(TestDevice.backendSince(mark).contains("checkupdate version=1.0 android -> {\"downUrl\":"
                + "\"http://localhost:8765/files/Fashweky-1.1.apk\",\"version\":\"1.1\",\"updateContent\":\"修复已知问题(2处)，页面加载更快\"}"));
        latestDialog().dismiss();
    }

    @Test
    public void welcomeImageFollowsScreenRatio() throws Exception {
        // Qualifiers and drawables are paired by index; the 360x640 screen is expected to get
        // welcome_560_1000.
        String[] qualifiers = {"w400dp-h600dp", "w480dp-h800dp", "w360dp-h640dp"};
        int[] images = {R.drawable.welcome_400_600, R.drawable.welcome_480_800, R.drawable.welcome_560_1000};
        for (int i = 0; i < images.length; i++) {
            // Set before start, so the activity is created under that screen configuration.
            RuntimeEnvironment.setQualifiers(qualifiers[i]);
            MainActivity a = TestDevice.start();
            ImageView welcome = (ImageView) a.findViewById(R.id.welcomeIV);
            // The qualifier is used as the message, so a failure names its case.
            assertEquals(qualifiers[i], images[i], shadowOf(welcome.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void loadingDialogShowsForNetworkPagesAfterWelcome() throws Exception {
        MainActivity a = TestDevice.launch();
        WebView w = webView(a);
        WebViewClient client = shadowOf(w).getWebViewClient();
        // A page start while the welcome still shows must not open the loading dialog.
        client.onPageStarted(w, "http://localhost:8765/files/main.html", null);
        assertNull(latestDialog());
        // Sending the message directly skips the welcome delay. The update dialog it brings is
        // dismissed, so that the next latestDialog is the loading dialog.
        a.mainHandler.sendEmptyMessage(MainActivity.MSG_HIDE_WELCOME);
        waitFor(() -> latestDialog() != null);
        latestDialog().dismiss();

        client.onPageStarted(w, "http://localhost:8765/files/main.html", null);
        Dialog loading = latestDialog();
        assertTrue(loading.isShowing());
        assertEquals("加载中...", shadowOf((ProgressDialog) loading).getMessage());
        client.onPageFinished(w, "http://localhost:8765/files/main.html");
        assertFalse(loading.isShowing());
        // A local asset page opens no new dialog: the latest stays the hidden network one.
        client.onPageStarted(w, "file:///android_asset/main.html", null);
        assertEquals(loading, latestDialog());

        // Before each check the looper is idled, so that any main-thread work these calls queue
        // has run.
        a.showLoad("正在上传...");
        TestDevice.idle();
        assertEquals("正在上传...", shadowOf((ProgressDialog) latestDialog()).getMessage());
        a.hideLoad();
        TestDevice.idle();
        assertFalse(latestDialog().isShowing());
    }

    @Test
    public void exitDialogSendsOfflineOnOkAndStaysOnCancel() throws Exception {
        MainActivity a = TestDevice.start();
        call(a, "exit", "");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.exit), shadowOf(dialog).getMessage());
        // Cancel closes the dialog and leaves the activity running.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestDevice.idle();
        assertFalse(dialog.isShowing() || a.isFinishing());

        // Marking again here keeps the first round's lines out of the offline check.
        int mark = Backend.log.size();
        call(a, "exit", "");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // waitFor keeps idling the looper, for up to ten seconds, until the activity is finishing.
        waitFor(a::isFinishing);
        assertTrue(TestDevice.backendSince(mark).contains("offline imei=" + TestDevice.IMEI));
    }

    @Test
    public void backGoesBackInPageThenToMainPage() throws Exception {
        MainActivity a = TestDevice.start();
        // The first back press asks the page to go back. The second reloads the main page url.
        a.onBackPressed();
        assertEquals("javascript:$PageHandler.pageBack()", lastUrl(a));
        a.onBackPressed();
        assertEquals(a.getString(R.string.page_main), lastUrl(a));
        // The page name is passed quoted inside a javascript: url.
        a.moveToPage("mine");
        TestDevice.idle();
        assertEquals("javascript:$PageHandler.moveToPage(\"mine\");", lastUrl(a));
    }

    @Test
    public void keyUpShowsAndKeyDownHidesKeyboard() throws Exception {
        MainActivity a = TestDevice.start();
        InputMethodManager imm = (InputMethodManager) a.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Soft keyboard state is read from Robolectric's shadow of InputMethodManager.
        call(a, "keyUp", "");
        assertTrue(shadowOf(imm).isSoftInputVisible());
        call(a, "keyDown", "");
        assertFalse(shadowOf(imm).isSoftInputVisible());
    }

    @Test
    public void callOpensDialScreen() throws Exception {
        MainActivity a = TestDevice.start();
        // An ACTION_DIAL intent only opens the dialer with the number; it places no call.
        call(a, "call", "10086");
        Intent dial = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:10086"), dial.getData());
    }
}
