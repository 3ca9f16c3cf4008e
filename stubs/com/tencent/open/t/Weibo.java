// Stand-in for the QQ SDK's QQ Weibo (the service is not here): sendPicText reads the picture and
// answers {"ret":0,...} as the service does, a non-zero ret for an empty picture, or onError when the
// picture can't be read.
package com.tencent.open.t;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.io.File;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public class Weibo {

    public Weibo(Context context, QQToken token) {
    }

    public void sendPicText(String text, String picPath, IUiListener listener) {
        byte[] pic;
        try {
            pic = Files.readAllBytes(new File(picPath).toPath());
        } catch (Exception e) {
            listener.onError(new UiError(-1, "cannot read " + picPath, null));
            return;
        }
        Map<String, Object> answer = new LinkedHashMap<String, Object>();
        answer.put("ret", pic.length > 0 ? 0 : 4);
        answer.put("msg", pic.length > 0 ? "ok" : "empty picture");
        answer.put("text", text);
        answer.put("picSize", pic.length);
        listener.onComplete(new JSONObject(answer));
    }
}
