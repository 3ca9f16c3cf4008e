/*
 * Exposes native features to the web page hosted in MainActivity through a reflection dispatcher:
 * invokeMethod finds a public method by name that takes one String and returns its result as text.
 * Most handlers split their single argument on "@@" or ",", then either use the private "data"
 * preferences store, opened lazily into dataSP, or pass the work to shared helpers for sharing,
 * login, images and updates. Results that come later are pushed into the page by calling loadUrl
 * with a "javascript:" URL that names a callback. Every handler returns a String, empty when there
 * is nothing to report.
 */
package com.zalneto.fashweky.common;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.os.Environment;

import com.zalneto.fashweky.R;
import com.zalneto.fashweky.app.activity.MainActivity;
import com.zalneto.fashweky.common.other.sina.SinaAPI;
import com.zalneto.fashweky.common.other.tencent.TencentAPI;
import com.zalneto.fashweky.common.other.wx.WxAPI;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JS工具类，用于调用Native 功能。
 *
 */
public class JsTool {
    /**
     * Host activity, used for preferences, string resources, starting intents and running
     * JavaScript in the page.
     */
    private MainActivity mainActivity = null;
    /**
     * Opened by the first storage handler that needs it; all storage handlers share this one
     * handle to the "data" file.
     */
    private SharedPreferences dataSP = null;

    public JsTool(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    /**
     * 调用该对象里方法
     *
     * @param methodName
     * @param para
     * @return
     */
    public String invokeMethod(String methodName, String para) {
        String jsStr = "";
        try {
            // Only public methods whose sole parameter is a String can be found; a failed lookup,
            // an exception thrown by the handler or a null result all give an empty string.
            Method method = getClass().getMethod(methodName, String.class);
            Object result = method.invoke(this, para);
            if (result != null) {
                jsStr = result.toString();
            }
        } catch (Exception e) {

        }
        return jsStr;
    }

    /**
     * H5向Native保存数据
     *
     * @param para
     * @return
     */
    public String setItem(String para) {
        if (para != null) {
            // Limit -1 keeps trailing empty strings, so "key@@" stores an empty value rather than
            // splitting into one element and being skipped; text after a second "@@" is ignored,
            // e.g. "a@@b@@c" stores "b" under "a".
            String[] ps = para.split("@@", -1);
            if (ps.length >= 2) {
                if (dataSP == null) {
                    dataSP = mainActivity.getSharedPreferences("data", Context.MODE_PRIVATE);
                }
                Editor editor = dataSP.edit();
                editor.putString(ps[0], ps[1]);
                // commit writes synchronously, so the value is saved before the page gets its
                // reply.
                editor.commit();
            }
        }
        return "";
    }

    /**
     * 是否安装微信
     *
     * @param para
     * @return
     */
    public String isHaveWX(String para) {
        return WxAPI.isWXAppInstalled() ? "1" : "0";
    }

    /**
     * H5从Native获取数据
     *
     * @param para
     * @return
     */
    public String getItem(String para) {

        if (para != null) {
            // Only the text before the first "@@" is used as the key, e.g. "token@@x" reads
            // "token"; a key that is not stored gives an empty string.
            String[] ps = para.split("@@");
            if (ps.length >= 1) {
                if (dataSP == null) {
                    dataSP = mainActivity.getSharedPreferences("data", Context.MODE_PRIVATE);
                }
                return dataSP.getString(ps[0], "");
            }
        }
        return "";
    }

    /**
     * H5删除Native数据
     *
     * @param para
     * @return
     */
    public String removeItem(String para) {

        if (para != null) {
            // Key parsing is the same as in getItem.
            String[] ps = para.split("@@");
            if (ps.length >= 1) {
                if (dataSP == null) {
                    dataSP = mainActivity.getSharedPreferences("data", Context.MODE_PRIVATE);
                }
                Editor editor = dataSP.edit();
                editor.remove(ps[0]);
                editor.commit();
            }
        }
        return "";
    }

    /**
     * H5清除Native全部数据
     *
     * @param para
     * @return
     */
    public String clear(String para) {
        // The argument is ignored, and every key in the "data" store is removed.
        if (dataSP == null) {

            dataSP = mainActivity.getSharedPreferences("data", Context.MODE_PRIVATE);
        }

        Editor editor = dataSP.edit();
        editor.clear();
        editor.commit();

        return "";
    }

    /**
     * H5获取Native全部数据（JSON格式）
     *
     * @param para
     * @return
     */
    public String getAllItem(String para) {
        if (dataSP == null) {

            dataSP = mainActivity.getSharedPreferences("data", Context.MODE_PRIVATE);
        }

        JSONObject jo = new JSONObject();
        // getAll returns each value with its stored type, and JSONObject keeps that type, so
        // strings saved by setItem appear as JSON strings; a key that put rejects is left out.
        Map<String, ?> dataMap = dataSP.getAll();
        Set<String> dataKey = dataMap.keySet();
        Iterator<String> dataKeyI = dataKey.iterator();
        String key = null;
        while (dataKeyI.hasNext()) {
            key = dataKeyI.next();
            try {
                jo.put(key, dataMap.get(key));
            } catch (JSONException e) {

            }
        }
        return jo.toString();
    }

    /**
     * H5获取Native手机设备码
     *
     * @param method
     * @return
     */
    public String getImei(String method) {

        // The device code is both set as GLOBAL.imei in the page and returned to the caller.
        String imei = MyDevice.getImei(mainActivity);
        mainActivity.loadUrl("javascript:GLOBAL.imei=\"" + imei + "\"");
        return imei;
    }

    /**
     * H5获取Native Hash值
     *
     * @param method
     * @return
     */
    public String getHash(String method) {

        // Reads "hash" from the "pagePara" preferences and then clears that whole file, so the
        // value can be read once: a second call returns an empty string until something stores it
        // again.
        SharedPreferences pagePara = mainActivity.getSharedPreferences("pagePara", Context.MODE_PRIVATE);
        String hash = pagePara.getString("hash", "");
        Editor editor = pagePara.edit();
        editor.clear();
        editor.commit();

        return hash;
    }

    /**
     * H5获取Native应用版本号
     *
     * @param method
     * @return
     */
    public String getSoftVersion(String method) {
        return SoftParameter.getVersion();
    }

    /**
     * H5设置Native更新应用指令
     *
     * @param url
     * @return
     */
    public String updateSoft(String url) {
        // The argument is the download address passed to the shared SoftUpdate instance.
        SoftUpdate softUp = SoftUpdate.getInstance(mainActivity);
        softUp.startDown(url);
        return "";
    }

    /**
     * H5获取Native 缓存数据大小
     *
     * @param method
     * @return
     */
    public String getCacheSize(String method) {
        // Here the argument is the name of a JavaScript function, not data: e.g. "showSize" with
        // 1.5 MB cached runs showSize('1.5MB') in the page.
        String size = MyCacheManager.getSize(mainActivity);
        mainActivity.loadUrl("javascript:" + method + "('" + size + "')");
        return "";
    }

    /**
     * H5清除Native缓存指令
     *
     * @param method
     * @return
     */
    public String clearCache(String method) {
        // Deletes the same "cache/" folder that getCacheSize measures, including the folder
        // itself.
        MyCacheManager.clear(mainActivity);
        return "";
    }

    /**
     * H5设置Native上传头像
     *
     * @param para
     * @return
     */
    public String uploadHead(String para) {

        if (para != null && !"".equals(para)) {
            // Expects "mode,value": mode "1" takes a photo, "2" picks from the gallery and any
            // other mode does nothing; the value is passed on along with the fixed numbers 1, 1,
            // 100, 100.
            String[] ps = para.split(",");

            if (ps != null && ps.length >= 2) {
                if ("1".equals(ps[0])) {// 拍照

                    MyImgUpload.getInstance(mainActivity).take(1, 1, 100, 100, ps[1]);

                } else if ("2".equals(ps[0])) {// 相册

                    MyImgUpload.getInstance(mainActivity).choose(1, 1, 100, 100, ps[1]);

                }
            }
        }
        return "";
    }

    /**
     * H5设置Native第三方登陆
     *
     * @param para
     * @return
     */
    public String login(String para) {

        if (para != null) {
            // Expects "provider,value" where provider is "qq" or "wx"; other providers, or fewer
            // than two parts, do nothing.
            String[] ps = para.split(",");
            if (ps.length >= 2) {
                if ("qq".equals(ps[0])) {// QQ

                    TencentAPI.getInstance(mainActivity).login(ps[1]);

                } else if ("wx".equals(ps[0])) {// 微信

                    WxAPI.getInstance(mainActivity).login(ps[1]);

                }
            }

        }
        return "";
    }

    /**
     * H5设置Native 分享应用
     *
     * @param para
     * @return
     */
    public String shareSoft(String para) {
        // Only the first comma part is used, to choose wx, wxfriend or sina; the page URL, title,
        // text and icon come from string resources, and the two WeChat targets differ only in the
        // last argument, 0 or 1.
        String[] ps = para.split(",");
        if (ps != null) {
            if ("wx".equals(ps[0])) {// 微信

                WxAPI
                        .getInstance(mainActivity)
                        .shareWebPage(mainActivity.getString(R.string.softshare_pageUrl), mainActivity
                                        .getString(R.string.softshare_title),
                                mainActivity.getString(R.string.softshare_content),
                                mainActivity.getString(R.string.softshare_iconUrl), 0);

            } else if ("wxfriend".equals(ps[0])) {// 微信朋友圈

                WxAPI
                        .getInstance(mainActivity)
                        .shareWebPage(mainActivity.getString(R.string.softshare_pageUrl), mainActivity
                                        .getString(R.string.softshare_title),
                                mainActivity.getString(R.string.softshare_content),
                                mainActivity.getString(R.string.softshare_iconUrl), 1);

            } else if ("sina".equals(ps[0])) {// 新浪微博

                SinaAPI
                        .getInstance(mainActivity)
                        .share(mainActivity.getString(R.string.softshare_content),
                                mainActivity.getString(R.string.softshare_iconUrl));

            }
        }
        return "";
    }

    /**
     * H5设置Native 分享页面
     *
     * @param para
     * @return
     */
    public String sharepage(String para) {

        if (para != null) {
            // Fields map as in shareSoft's resources: ps[1] title, ps[2] text, ps[3] icon URL,
            // ps[4] page URL. Because the split is on commas, a title or URL that contains a comma
            // shifts every later field.
            String[] ps = para.split(",");
            if (ps.length >= 5) {
                if ("wx".equals(ps[0])) {// 微信

                    WxAPI.getInstance(mainActivity).shareWebPage(ps[4], ps[1], ps[2], ps[3], 0);

                } else if ("wxfriend".equals(ps[0])) {// 微信朋友圈

                    WxAPI.getInstance(mainActivity).shareWebPage(ps[4], ps[1], ps[2], ps[3], 1);

                } else if ("sina".equals(ps[0])) {// 新浪微博

                    // Sina gets the title and page URL joined with no separator, plus the icon
                    // URL.
                    SinaAPI.getInstance(mainActivity).share(ps[1] + ps[4], ps[3]);

                }
            }
        }
        return "";

    }

    /**
     * H5设置 Native 拨打电话
     *
     * @param para
     * @return
     */
    public String call(String para) {

        if (para != null && !"".equals(para)) {

            // ACTION_DIAL opens the dialer with the number filled in rather than placing the call,
            // so the user still has to confirm it.
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + para));
            mainActivity.startActivity(intent);
        }
        return "";
    }

    /**
     * H5设置 Native 从网络上加载图片，并存放在本地
     *
     * @param para
     * @return
     */
    public String getImg(String para) {

        if (para != null) {

            // Expects "imageUrl,callback,type,index", passed in that order to LoadImage.load,
            // which reports back later through the named callback.
            String[] ps = para.split(",");

            if (ps.length >= 4) {
                LoadImage.getInstance(mainActivity)
                        .load(ps[0], ps[1], ps[2], ps[3]);
            }
        }

        return "";
    }

    /**
     * H5设置 Native 弹出退出对话框
     *
     * @param para
     * @return
     */
    public String exit(String para) {
        MyExitDialog.alert(mainActivity);
        return "";
    }

    /**
     * H5通知 Native 调用 keyUp
     *
     * @param para
     * @return
     */
    public String keyUp(String para) {
        mainActivity.keyUp();
        return "";
    }


    /**
     * H5通知 Native 调用 keyDown
     *
     * @param para
     * @return
     */
    public String keyDown(String para) {

        mainActivity.keyDown();
        return "";
    }

    /**
     * H5获取 Poster 文件夹下的图片路径。
     *
     * @param para
     * @return
     */
    public String getPoster(String para) {

        String imgUrl = "";
        // Uses the external storage root directly, not BaseManager's base path; the "poster"
        // folder is created if it is missing.
        File sdcardDir = Environment.getExternalStorageDirectory();
        String path = sdcardDir.getPath() + "/poster";
        File file = new File(path);
        if (!file.exists()) {
            file.mkdir();
        }
        // Returns the first entry listFiles gives, or an empty string when the folder is empty or
        // cannot be listed; listFiles has no set order, so with several files the one chosen is
        // not fixed.
        File[] files = file.listFiles();
        if (files != null) {
            if (files.length != 0) {
                File f = files[0];
                imgUrl = f.getAbsolutePath();
            }
        }
        return imgUrl;
    }
}
