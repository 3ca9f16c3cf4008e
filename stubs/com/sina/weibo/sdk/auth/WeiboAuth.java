// Stand-in for the Weibo SDK (the Weibo app and service are not here): the app's key, redirect url and scope.
package com.sina.weibo.sdk.auth;

import android.content.Context;
import android.os.Bundle;

public class WeiboAuth {
    private final Bundle authInfo = new Bundle();

    public WeiboAuth(Context context, String appKey, String redirectUrl, String scope) {
        authInfo.putString("appKey", appKey);
        authInfo.putString("redirectUri", redirectUrl);
        authInfo.putString("scope", scope);
    }

    public Bundle getAuthBundle() {
        return authInfo;
    }
}
