// Stand-in for the QQ SDK (the QQ app is not here): answers the profile that QQ's sign-in carried
// for the token's account, onError when there is none.
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class UserInfo {
    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(IUiListener listener) {
        JSONObject profile = token.isSessionValid() ? Tencent.accounts.get(token.getOpenId()) : null;
        if (profile != null) {
            listener.onComplete(profile);
        } else {
            listener.onError(new UiError(100030, "no profile for this account", null));
        }
    }
}
