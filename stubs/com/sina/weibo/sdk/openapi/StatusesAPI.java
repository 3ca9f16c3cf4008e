// Stand-in for the Weibo SDK (the Weibo app and service are not here): uploadUrlText fetches the picture at the
// url, as the service does, then answers the new status, which echoes text and url, or an exception
// whose message is {"error":"..."} when the picture can't be fetched.
package com.sina.weibo.sdk.openapi;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public class StatusesAPI {
    private final Oauth2AccessToken accessToken;

    public StatusesAPI(Oauth2AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public void uploadUrlText(final String status, final String imageUrl, String picIds, String lat, String lon,
            final RequestListener listener) {
        new Thread() {
            @Override
            public void run() {
                int size;
                try (InputStream in = new URL(imageUrl).openStream()) {
                    size = in.readAllBytes().length;
                } catch (Exception e) {
                    String error = "cannot fetch " + imageUrl;
                    listener.onWeiboException(new WeiboException(new JSONObject(Collections.singletonMap("error", error)).toString()));
                    return;
                }
                Map<String, Object> created = new LinkedHashMap<String, Object>();
                created.put("id", System.currentTimeMillis());
                created.put("uid", accessToken.getUid());
                created.put("text", status);
                created.put("original_pic", imageUrl);
                created.put("pic_size", size);
                listener.onComplete(new JSONObject(created).toString());
            }
        }.start();
    }
}
