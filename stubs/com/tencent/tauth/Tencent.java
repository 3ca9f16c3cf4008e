// Stand-in for the QQ SDK (the QQ app is not here). login starts QQ's sign-in screen for a result
// and onActivityResult hands its answer to the listener; the shares start the QQ app with their params.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Tencent {
    public static final int REQUEST_LOGIN = 0x5101;
    public static final String ACTION_LOGIN = "com.tencent.qq.action.LOGIN";
    public static final String ACTION_SHARE_QQ = "com.tencent.qq.action.SHARE";
    public static final String ACTION_SHARE_QZONE = "com.tencent.qzone.action.SHARE";

    /** The sign-in answers by openid: UserInfo answers the profile from them. */
    public static final Map<String, JSONObject> accounts = new HashMap<String, JSONObject>();

    private final String appId;
    private IUiListener loginListener;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public void login(Activity activity, String scope, IUiListener listener) {
        loginListener = listener;
        Intent intent = new Intent(ACTION_LOGIN).putExtra("appid", appId).putExtra("scope", scope);
        activity.startActivityForResult(intent, REQUEST_LOGIN);
    }

    /** QQ answers RESULT_OK with the JSON "response", or an "error"; anything else is a cancel. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_LOGIN || loginListener == null) {
            return false;
        }
        IUiListener listener = loginListener;
        loginListener = null;
        String error = data == null ? null : data.getStringExtra("error");
        if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra("response")) {
            try {
                JSONObject answer = new JSONObject(data.getStringExtra("response"));
                accounts.put(answer.optString("openid"), answer);
                listener.onComplete(answer);
            } catch (Exception e) {
                listener.onError(new UiError(-4, e.getMessage(), null));
            }
        } else if (error != null) {
            listener.onError(new UiError(data.getIntExtra("code", -1), error, null));
        } else {
            listener.onCancel();
        }
        return true;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        activity.startActivity(new Intent(ACTION_SHARE_QQ).putExtra("appid", appId).putExtras(params));
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        activity.startActivity(new Intent(ACTION_SHARE_QZONE).putExtra("appid", appId).putExtras(params));
    }
}
