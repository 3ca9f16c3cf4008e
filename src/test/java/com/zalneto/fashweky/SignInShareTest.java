/*
 * Robolectric tests of signing in through QQ and WeChat and of sharing to WeChat, Sina Weibo, QQ,
 * QZone and QQ Weibo. The test plays the other app: QQ and Sina answer through receiveResult on
 * the activity the app started for a result, while WeChat answers by building WXEntryActivity with
 * the answer intent and then pausing and resuming MainActivity. Server effects are read from
 * Backend.log after a mark, page callbacks from lastUrl, and outcomes from toasts.
 */
package com.zalneto.fashweky;

import static com.zalneto.fashweky.TestDevice.backendSince;
import static com.zalneto.fashweky.TestDevice.call;
import static com.zalneto.fashweky.TestDevice.lastUrl;
import static com.zalneto.fashweky.TestDevice.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zalneto.fashweky.app.activity.MainActivity;
import com.zalneto.fashweky.common.BaseManager;
import com.zalneto.fashweky.common.other.tencent.TencentAPI;
import com.zalneto.fashweky.wxapi.WXEntryActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import server.Backend;

@RunWith(RobolectricTestRunner.class)
public class SignInShareTest {
    /**
     * QQ's sign-in answer with a placeholder for openid; its nickname and gender reappear in the
     * server's registration line.
     */
    private static final String QQ_ANSWER = "{\"openid\":\"%s\",\"access_token\":\"AT1\",\"expires_in\":\"7776000\","
            + "\"nickname\":\"Ann\",\"figureurl_qq_2\":\"http://localhost:8765/files/icon.png\",\"gender\":\"女\"}";

    /** QQ's sign-in screen answers the request the app started. */
    private static void qqAnswers(MainActivity a, String scope, int result, Intent answer) {
        // Takes the sign-in request the app just started and checks the permission scope it asked
        // for before answering it.
        IntentForResult login = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(scope, login.intent.getStringExtra("scope"));
        shadowOf(a).receiveResult(login.intent, result, answer);
        TestDevice.idle();
    }

    private static void qqSignsIn(MainActivity a, String scope, String openId) {
        qqAnswers(a, scope, Activity.RESULT_OK, new Intent().putExtra("response", String.format(QQ_ANSWER, openId)));
    }

    @Test
    public void qqSignInRegistersUserAndCallsPage() throws Exception {
        MainActivity a = TestDevice.start();
        int mark = Backend.log.size();
        // A dotted callback name such as app.onLogin is accepted and called with true.
        call(a, "login", "qq,app.onLogin");
        qqSignsIn(a, "get_simple_userinfo", "OPENID1");
        assertEquals("javascript:app.onLogin(true)", lastUrl(a));
        assertTrue(backendSince(mark).contains("login/qq registered openId=OPENID1 nickName=Ann sex=女 imei=" + TestDevice.IMEI));
    }

    @Test
    public void qqSignInRefusedCancelledOrWithBadCallback() throws Exception {
        MainActivity a = TestDevice.start();
        call(a, "login", "qq,onLogin");
        // An empty openid, an error extra and a cancelled result each end in their own toast.
        qqSignsIn(a, "get_simple_userinfo", "");
        assertEquals("缺少openId", ShadowToast.getTextOfLatestToast());
        call(a, "login", "qq,onLogin");
        qqAnswers(a, "get_simple_userinfo", Activity.RESULT_OK, new Intent().putExtra("error", "denied"));
        assertEquals("授权错误", ShadowToast.getTextOfLatestToast());
        call(a, "login", "qq,onLogin");
        qqAnswers(a, "get_simple_userinfo", Activity.RESULT_CANCELED, null);
        assertEquals("用户取消", ShadowToast.getTextOfLatestToast());
        String before = lastUrl(a);
        // A callback name like alert(1) gets no page call, so lastUrl stays as it was.
        call(a, "login", "qq,alert(1)");
        qqSignsIn(a, "get_simple_userinfo", "OPENID2");
        assertEquals(before, lastUrl(a));
    }

    /** WeChat answers the sign-in by starting the app's WXEntryActivity; the app then comes back. */
    private static void weChatAnswers(Intent answer) {
        // WXEntryActivity must finish during setup; pausing and resuming MainActivity then plays
        // the user coming back from WeChat.
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get().isFinishing());
        TestDevice.controller.pause().resume();
        TestDevice.idle();
    }

    @Test
    public void weChatSignInPostsCodeOnResumeAndCallsPage() throws Exception {
        MainActivity a = TestDevice.start();
        call(a, "login", "wx,onWx");
        Intent request = shadowOf(a).getNextStartedActivity();
        // The request goes straight to the WeChat package asking for scope snsapi_userinfo; its
        // state is echoed back in the answer.
        assertEquals("com.tencent.mm", request.getPackage());
        assertEquals("snsapi_userinfo", request.getStringExtra("scope"));
        int mark = Backend.log.size();
        weChatAnswers(new Intent().putExtra("errCode", 0).putExtra("code", "CODE1").putExtra("state", request.getStringExtra("state")));
        assertEquals("javascript:onWx(true)", lastUrl(a));
        assertTrue(backendSince(mark).contains("login/wx code=CODE1 imei=" + TestDevice.IMEI));
    }

    @Test
    public void weChatCodeUsedTwiceIsRefusedAndDeniedSignInPostsNothing() throws Exception {
        MainActivity a = TestDevice.start();
        call(a, "login", "wx,onWx");
        // The same code sent twice: the server turns the second down, shown as the invalid-code
        // toast.
        weChatAnswers(new Intent().putExtra("errCode", 0).putExtra("code", "CODE2"));
        weChatAnswers(new Intent().putExtra("errCode", 0).putExtra("code", "CODE2"));
        assertEquals("无效的code", ShadowToast.getTextOfLatestToast());
        int mark = Backend.log.size();
        // errCode -4 is not a success, so WXEntryActivity stores no code and the resume posts no
        // login/wx line.
        weChatAnswers(new Intent().putExtra("errCode", -4));
        assertTrue(backendSince(mark).stream().noneMatch(l -> l.startsWith("login/wx")));
    }

    @Test
    public void signInWithServerDownSaysSystemError() throws Exception {
        MainActivity a = TestDevice.start();
        // With the server down, the QQ and the WeChat sign-in both end in the system error toast.
        TestDevice.backendDown();
        call(a, "login", "qq,onLogin");
        qqSignsIn(a, "get_simple_userinfo", "OPENID5");
        assertEquals("系统错误", ShadowToast.getTextOfLatestToast());
        // Clearing toasts keeps the WeChat check from passing on the toast QQ left behind.
        ShadowToast.reset();
        call(a, "login", "wx,onWx");
        weChatAnswers(new Intent().putExtra("errCode", 0).putExtra("code", "CODE3"));
        assertEquals("系统错误", ShadowToast.getTextOfLatestToast());
    }

    private static Bitmap thumbnail(Intent share) {
        // Decodes the thumbnail bytes the share intent carries.
        byte[] thumb = share.getByteArrayExtra("thumbData");
        return BitmapFactory.decodeByteArray(thumb, 0, thumb.length);
    }

    @Test
    public void weChatShareSendsWebPageWithThumbnail() throws Exception {
        MainActivity a = TestDevice.start();
        call(a, "shareSoft", "wx");
        Intent share = shadowOf(a).getNextStartedActivity();
        // shareSoft wx shares the app's own page to scene 0, with title, text and page URL taken
        // from resources.
        assertEquals(0, share.getIntExtra("scene", -1));
        assertEquals(a.getString(R.string.softshare_title), share.getStringExtra("title"));
        assertEquals(a.getString(R.string.softshare_content), share.getStringExtra("description"));
        assertEquals(a.getString(R.string.softshare_pageUrl), share.getStringExtra("webpageUrl"));
        // In both shares the thumbnail's longer side is 100 pixels: 100 by 66 here, 66 by 100 for
        // the poster below.
        assertEquals(100, thumbnail(share).getWidth());
        assertEquals(66, thumbnail(share).getHeight());

        // sharepage takes target, title, description, picture URL and page URL separated by
        // commas; the target wxfriend goes to scene 1.
        call(a, "sharepage", "wxfriend,Look,New in,http://localhost:8765/files/poster/poster1.png,http://localhost:8765/p");
        share = shadowOf(a).getNextStartedActivity();
        assertEquals(1, share.getIntExtra("scene", -1));
        assertEquals("Look", share.getStringExtra("title"));
        assertEquals("http://localhost:8765/p", share.getStringExtra("webpageUrl"));
        assertEquals(66, thumbnail(share).getWidth());
        assertEquals(100, thumbnail(share).getHeight());

        call(a, "sharepage", "wx,Look,New in,http://localhost:8765/files/missing.png,http://localhost:8765/p");
        // A picture that cannot be fetched still sends the share, only without thumbData.
        assertNull(shadowOf(a).getNextStartedActivity().getByteArrayExtra("thumbData"));
    }

    @Test
    public void sinaShareSignsInSavesTokenThenPosts() throws Exception {
        MainActivity a = TestDevice.start();
        call(a, "shareSoft", "sina");
        // No token is saved yet, so the share first starts sign-in with the app key from
        // resources.
        IntentForResult signIn = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(a.getString(R.string.sina_appkey), signIn.intent.getStringExtra("appKey"));
        shadowOf(a).receiveResult(signIn.intent, Activity.RESULT_OK,
                new Intent().putExtra("uid", "U1").putExtra("access_token", "SINA1").putExtra("expires_in", "86400"));
        waitFor(() -> ShadowToast.showedToast("分享成功"));
        // After success the token is in preferences sina_token, where AccessTokenKeeper keeps it.
        assertEquals("SINA1", a.getSharedPreferences("sina_token", Context.MODE_PRIVATE).getString("access_token", null));
    }

    @Test
    public void sinaShareWithSavedTokenPostsDirectlyAndToastsServiceError() throws Exception {
        MainActivity a = TestDevice.start();
        // expires_in is a time in millis one minute ahead, so the saved token is used and no
        // sign-in activity starts.
        a.getSharedPreferences("sina_token", Context.MODE_PRIVATE).edit().putString("access_token", "SINA2")
                .putLong("expires_in", System.currentTimeMillis() + 60000).commit();
        call(a, "sharepage", "sina,Look,New in,http://localhost:8765/files/missing.png,http://localhost:8765/p");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // The failure toast carries the error text of the picture fetch.
        assertEquals("分享失败：cannot fetch http://localhost:8765/files/missing.png", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void qqAndQzoneShareStartQqWithParams() throws Exception {
        MainActivity a = TestDevice.start();
        TencentAPI.getInstance(a).shareToQQ("Look", "New in", "http://localhost:8765/files/icon.png", "http://localhost:8765/p");
        Intent qq = shadowOf(a).getNextStartedActivity();
        assertEquals("Look", qq.getStringExtra("title"));
        assertEquals("New in", qq.getStringExtra("summary"));
        assertEquals("http://localhost:8765/p", qq.getStringExtra("targetUrl"));
        assertEquals(a.getString(R.string.app_name), qq.getStringExtra("appName"));
        TencentAPI.getInstance(a).shareToQZone("Look", "New in", "http://localhost:8765/files/icon.png", "http://localhost:8765/p");
        Intent qzone = shadowOf(a).getNextStartedActivity();
        // QZone gets the picture URL as the first entry of the imageUrl list.
        assertEquals("http://localhost:8765/files/icon.png", qzone.getStringArrayListExtra("imageUrl").get(0));
    }

    @Test
    public void qqWeiboShareSignsInThenSendsIconPicture() throws Exception {
        MainActivity a = TestDevice.start();
        // A null picture means the app's icon is sent; sign-in asks for scope add_pic_t, and the
        // icon is saved to cache/img/icon.png on the way.
        TencentAPI.getInstance(a).shareToQQWeibo("hello", null);
        qqSignsIn(a, "add_pic_t", "OPENID3");
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(BaseManager.getInstance(a).getPath("cache/img/icon.png")).length() > 0);
    }

    @Test
    public void qqWeiboShareOfPictureThatFailsIsAFailure() throws Exception {
        MainActivity a = TestDevice.start();
        TencentAPI.getInstance(a).shareToQQWeibo("hello", "http://localhost:8765/files/missing.png");
        qqSignsIn(a, "add_pic_t", "OPENID4");
        assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
        // A failed picture fetch leaves no empty file behind in cache/img.
        assertEquals(0, new File(BaseManager.getInstance(a).getPath("cache/img/")).listFiles(f -> f.length() == 0).length);
    }
}
