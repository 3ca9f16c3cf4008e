/*
 * Robolectric tests of the work MainActivity does over the network and on disk: the online report
 * timer, poster download, release check and install, avatar capture, crop and upload, and the
 * image cache. Server effects are checked through Backend.log: a test saves its size as mark
 * before an action and reads only later lines through backendSince(mark). Background results are
 * awaited with waitFor, and page callbacks are read from lastUrl.
 */
package com.zalneto.fashweky;

import static com.zalneto.fashweky.TestDevice.backendSince;
import static com.zalneto.fashweky.TestDevice.call;
import static com.zalneto.fashweky.TestDevice.lastUrl;
import static com.zalneto.fashweky.TestDevice.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;

import com.zalneto.fashweky.app.activity.MainActivity;
import com.zalneto.fashweky.common.BaseManager;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.time.Duration;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.Backend;

@RunWith(RobolectricTestRunner.class)
public class NetworkJobsTest {
    /**
     * The log line the server writes for each online report from this device.
     */
    private static final String ONLINE = "online imei=" + TestDevice.IMEI;

    @Test
    public void onlineStateIsPostedEveryFiveMinutesWhileActive() throws Exception {
        // A fresh mark is taken before each phase, so a report from an earlier phase cannot
        // satisfy a later check.
        int mark = Backend.log.size();
        TestDevice.start();
        assertTrue(backendSince(mark).contains(ONLINE));
        mark = Backend.log.size();
        // idleFor moves the main looper's clock five minutes ahead and runs what falls due, which
        // must include one more report.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        assertTrue(backendSince(mark).contains(ONLINE));
        // After pause, ten minutes, two full periods, pass with no report, so the timer stops
        // while the activity is paused.
        TestDevice.controller.pause();
        mark = Backend.log.size();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        assertFalse(backendSince(mark).contains(ONLINE));
    }

    @Test
    public void posterIsSavedAtStartAndItsPathGivenToPage() throws Exception {
        MainActivity a = TestDevice.start();
        File poster = new File(Environment.getExternalStorageDirectory(), "poster/poster1.png");
        // The download runs in the background, so the test waits for a non-empty file before
        // asking the bridge for its path.
        waitFor(() -> poster.length() > 0);
        assertEquals(poster.getAbsolutePath(), call(a, "getPoster", ""));
    }

    @Test
    public void posterReplacesOlderOnesAndKeepsPresentOne() throws Exception {
        MainActivity a = TestDevice.start();
        File dir = new File(Environment.getExternalStorageDirectory(), "poster");
        File poster = new File(dir, "poster1.png");
        waitFor(() -> poster.length() > 0);
        // Removing poster1 and writing poster0 sets up both cases at once: getSDPath must delete
        // the older poster and fetch the current one again before it returns, since the checks
        // follow the call directly.
        poster.delete();
        File old = new File(dir, "poster0.png");
        Files.write(old.toPath(), new byte[] {1});
        a.getSDPath();
        assertFalse(old.exists());
        assertTrue(poster.length() > 0);
        // Overwriting poster1 with the single byte 7 and finding it unchanged after the second
        // call shows that a present poster is kept and not downloaded again.
        Files.write(poster.toPath(), new byte[] {7});
        a.getSDPath();
        assertArrayEquals(new byte[] {7}, Files.readAllBytes(poster.toPath()));
    }

    @Test
    public void newerReleaseIsOfferedDownloadedAndInstalled() throws Exception {
        MainActivity a = TestDevice.start();
        // The release check runs during start, so its offer is already the latest alert dialog;
        // the server reports version 1.1 with the notes quoted in the message.
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("软件更新", shadowOf(offer).getTitle());
        assertEquals("发现新版本1.1，是否更新？\n本次更新内容：\n修复已知问题(2处)，页面加载更快", shadowOf(offer).getMessage());
        // getButton returns null until the dialog has been shown, so show must come before the
        // click.
        offer.show();
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent install = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The APK must land at this fixed path under the app's base directory, byte for byte equal
        // to the file the server serves.
        File apk = new File(BaseManager.getInstance(a).getPath("cache/software/download/Fashweky.apk"));
        assertEquals(Uri.fromFile(apk), install.getData());
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/data/Fashweky-1.1.apk")), Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void updateWithoutExternalStorageInstallsTheFileWritten() throws Exception {
        MainActivity a = TestDevice.start();
        // The test assumes no location here: it takes the file's path from the install intent and
        // compares only its bytes.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        call(a, "updateSoft", "http://localhost:8765/files/Fashweky-1.1.apk");
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        File apk = new File(shadowOf(a).getNextStartedActivity().getData().getPath());
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/data/Fashweky-1.1.apk")), Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void manualCheckSaysLatestAndFailedDownloadSaysSo() throws Exception {
        // Setting the installed versionName to 1.1 before launch makes it equal to the version the
        // server offers, so the check must report that the app is up to date.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("com.zalneto.fashweky").versionName = "1.1";
        // launch is used instead of start, and the test sends the welcome-hiding message and the
        // update request itself, with arg1 and arg2 both 0.
        MainActivity a = TestDevice.launch();
        a.mainHandler.sendEmptyMessage(MainActivity.MSG_HIDE_WELCOME);
        a.mainHandler.sendMessage(Message.obtain(a.mainHandler, MainActivity.MSG_SOFT_UPDATE, 0, 0));
        waitFor(() -> ShadowToast.showedToast("当前版本1.1已是最新版本"));
        // The progress dialog shown during the check must be closed once the answer arrives.
        ProgressDialog checking = (ProgressDialog) TestDevice.latestDialog();
        assertEquals("正在检测更新...", shadowOf(checking).getMessage());
        assertFalse(checking.isShowing());

        // A URL the server does not have must end in the download error toast and start no
        // installer.
        call(a, "updateSoft", "http://localhost:8765/files/missing.apk");
        waitFor(() -> ShadowToast.showedToast("下载异常"));
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void avatarFromCameraIsCroppedAndUploaded() throws Exception {
        MainActivity a = TestDevice.start();
        // Argument "1,onHead" opens the camera; the test writes icon.png to the uri the app put in
        // EXTRA_OUTPUT, as a camera would, before returning RESULT_OK.
        call(a, "uploadHead", "1,onHead");
        IntentForResult camera = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.copy(Paths.get("stubs/server/data/icon.png"), Paths.get(photo.getPath()), StandardCopyOption.REPLACE_EXISTING);
        shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());

        // The crop uses the photo uri as both input and output, with an output width of 100, and
        // comes back under REQ_CROP.
        IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(MainActivity.REQ_CROP, crop.requestCode);
        assertEquals(photo, crop.intent.getData());
        assertEquals(photo, crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        assertEquals(100, crop.intent.getIntExtra("outputX", 0));
        int mark = Backend.log.size();
        // The crop result carries the crop intent's own extras back, EXTRA_OUTPUT among them.
        shadowOf(a).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtras(crop.intent));
        waitFor(() -> lastUrl(a).startsWith("javascript:onHead(\""));
        // substring(18, length - 1) cuts off "javascript:onHead(", 11 + 7 = 18 characters, and the
        // closing parenthesis; wrapping the rest in brackets lets JSONArray unescape the quoted
        // string argument.
        String url = new JSONArray("[" + lastUrl(a).substring(18, lastUrl(a).length() - 1) + "]").getString(0);
        assertTrue(url, url.startsWith("http://localhost:8765/uploads/"));
        // The server must have logged an upload whose line ends with the same URL the page was
        // given.
        assertTrue(backendSince(mark).stream().anyMatch(l -> l.startsWith("uploadimage ") && l.endsWith(url)));
    }

    @Test
    public void avatarFromGalleryIsCroppedInPlace() throws Exception {
        MainActivity a = TestDevice.start();
        call(a, "uploadHead", "3,onHead");
        // Source 3 starts no activity at all, while source 2 opens the picker.
        assertNull(shadowOf(a).getNextStartedActivity());
        call(a, "uploadHead", "2,onHead");
        IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(picked, crop.intent.getData());
        // A picked image is cropped in place: its content uri is both the crop's input and its
        // output.
        assertEquals(picked, crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
    }

    @Test
    public void imageIsCachedUnderMd5OfUrl() throws Exception {
        MainActivity a = TestDevice.start();
        String url = "http://localhost:8765/files/icon.png";
        byte[] md5 = MessageDigest.getInstance("MD5").digest(url.getBytes(StandardCharsets.UTF_8));
        // %032x on a positive BigInteger gives the digest's 32 lowercase hex digits with leading
        // zeros kept, the same form MD5Transform produces, so the cached file is that hex plus
        // .png under imgs/.
        File cached = new File(BaseManager.getInstance(a).getPath("imgs/"), String.format("%032x", new BigInteger(1, md5)) + ".png");
        call(a, "getImg", url + ",onImg,head,3");
        waitFor(() -> lastUrl(a).startsWith("javascript:onImg("));
        // The callback gets the file URL of the cached copy and the fourth argument, 3, echoed
        // back as a string.
        assertEquals("javascript:onImg(\"file://" + cached + "\",\"3\")", lastUrl(a));
        assertTrue(cached.length() > 0);
    }

    @Test
    public void imageWithoutUrlOrThatFailsAnswersEmptyCallback() throws Exception {
        MainActivity a = TestDevice.start();
        call(a, "getImg", ",onImg,head,1");
        // An empty URL answers at once, without any wait, with a call that carries no arguments.
        assertEquals("javascript:onImg()", lastUrl(a));
        call(a, "getImg", "http://localhost:8765/files/missing.png,onMissing,head,2");
        waitFor(() -> lastUrl(a).startsWith("javascript:onMissing("));
        assertEquals("javascript:onMissing()", lastUrl(a));
        // Asking again for the same missing image must answer again; a new callback name lets
        // waitFor tell this answer from the previous one.
        call(a, "getImg", "http://localhost:8765/files/missing.png,onAgain,head,2");
        waitFor(() -> lastUrl(a).startsWith("javascript:onAgain("));
        assertEquals("javascript:onAgain()", lastUrl(a));
    }
}
