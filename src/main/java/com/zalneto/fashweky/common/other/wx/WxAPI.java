/*
 * Wraps the WeChat SDK for one MainActivity. init registers the app id and sets the static IWXAPI
 * that sharing, login and the install check all use, so it must run first. Sharing wraps text or a
 * web page in a message, attaches an optional thumbnail built from a network image, and sends it
 * to the timeline or a chat. Login sends an auth request and stores a JavaScript callback name.
 * Once the static code field is filled elsewhere, loginCB posts that code to the server and either
 * calls the callback in the page or shows a toast.
 */
package com.zalneto.fashweky.common.other.wx;

import android.graphics.Bitmap;

import com.zalneto.fashweky.R;
import com.zalneto.fashweky.app.activity.MainActivity;
import com.zalneto.fashweky.common.LoadManager;
import com.zalneto.fashweky.common.MyDataHandler;
import com.zalneto.fashweky.common.MyDevice;
import com.zalneto.fashweky.common.Util;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class WxAPI {
    private static WxAPI wxAPI;
    private static IWXAPI iWxAPI = null;
    /**
     * Written from outside this class; loginCB reads it and clears it after one attempt.
     */
    public static String code = null;

    private MainActivity mainActivity;
    /**
     * Name of a page JavaScript function, stored by login and called with true by loginCB on
     * success.
     */
    private String loginCB = null;

    /**
     * The first call fixes the activity; later calls ignore their argument and return the same
     * instance.
     */
    public static WxAPI getInstance(MainActivity mainActivity) {
        if (wxAPI == null) {
            wxAPI = new WxAPI(mainActivity);
        }
        return wxAPI;
    }

    private WxAPI(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    public void init() {
        iWxAPI = WXAPIFactory.createWXAPI(mainActivity, mainActivity.getString(R.string.wx_appid));
        iWxAPI.registerApp(mainActivity.getString(R.string.wx_appid));
    }

    /**
     * Relies on init having set iWxAPI first.
     */
    public static boolean isWXAppInstalled() {
        return iWxAPI.isWXAppInstalled();
    }

    public void shareText(String text, String desc, String imageUrl, int scene) {
        WXTextObject textObj = new WXTextObject();
        textObj.text = text;

        handle(textObj, text, desc, imageUrl, scene);
    }

    public void shareWebPage(String url, String text, String desc, String imageUrl, int scene) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        handle(webpage, text, desc, imageUrl, scene);
    }

    private void handle(WXMediaMessage.IMediaObject mediaObj, String text, String desc, String imageUrl, int scene) {
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = mediaObj;
        msg.title = text;
        msg.description = desc;
        if (!(imageUrl == null || "".equals(imageUrl))) {
            Bitmap bitmap = LoadManager.loadNetBitMap(imageUrl);
            if (bitmap != null) {
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                // Scale the thumbnail so its longer side is at most 100px
                if (width > 100 && width >= height) {
                    // Keeps the aspect ratio with integer division, e.g. 400x200 gives height
                    // 200*100/400 = 50, so the result is 100x50.
                    height = bitmap.getHeight() * 100 / bitmap.getWidth();
                    width = 100;
                    bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
                } else if (height > 100 && height >= width) {
                    // For example, 150x300 gives width 150*100/300 = 50, so the result is 50x100;
                    // images with both sides at most 100 are left unscaled.
                    width = bitmap.getWidth() * 100 / bitmap.getHeight();
                    height = 100;
                    bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
                }
                msg.thumbData = Util.bmpToByteArray(bitmap);
            }
        }
        // 构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.message = msg;
        // The current time in milliseconds, as a string, tags this request.
        req.transaction = String.valueOf(System.currentTimeMillis());
        // Only 1 selects the timeline; any other value, including 0, sends to a chat session.
        req.scene = (1 == scene) ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        iWxAPI.sendReq(req);

    }

    public void login(String loginCB) {
        this.loginCB = loginCB;
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "fashweky_wxlogin";
        iWxAPI.sendReq(req);
    }

    public void loginCB() {
        if (code != null) {
            try {
                Map<String,String> map = new HashMap<>();
                map.put("code", code);
                map.put("imei", MyDevice.getImei(mainActivity));
                map.put("systemName", "android");
                String result = LoadManager.httpPost(mainActivity.getString(R.string.url_login_wx), map);
                result = MyDataHandler.filterCallback(result);
                JSONObject jo = new JSONObject(result);
                // Success needs success true and result equal to the string "1"; a missing result
                // defaults to "1" and counts as success.
                if (jo.optBoolean("success", false) && "1".equals(jo.optString("result", "1"))) {
                    mainActivity.loadUrl("javascript:" + loginCB + "(true)");
                } else {
                    // On failure, result is read as an object whose errors field becomes the toast
                    // text.
                    JSONObject jobj = jo.optJSONObject("result");
                    // Shown when result is not an object.
                    String errors = "系统错误";
                    if (jobj != null) {
                        errors = jobj.optString("errors");
                    }
                    mainActivity.showToast(errors);
                }
            } catch (Exception e) {
                // Any exception, from the request, the filter or JSON parsing, shows the same
                // generic message.
                mainActivity.showToast("系统错误");
            }
            // Cleared whether or not login succeeded, so further calls do nothing until a new code
            // arrives.
            code = null;
        }
    }
}
