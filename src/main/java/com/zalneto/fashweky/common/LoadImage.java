/*
 * Downloads an image for the page, stores it as a PNG in the "imgs/" folder under the base path,
 * named by a digest string MD5Transform derives from the URL, and reports the local file back
 * through a JavaScript callback. One shared instance keeps the first MainActivity passed in, and
 * load returns at once while a new thread does the work. When the file already exists, it is
 * reported without a new download.
 */
package com.zalneto.fashweky.common;

import android.graphics.Bitmap;

import com.zalneto.fashweky.app.activity.MainActivity;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 导入图片工具类
 *
 */
public class LoadImage {
    /**
     * 主要Activity
     */
    private MainActivity mainActivity;
    /**
     * 对象
     */
    private static LoadImage loadImage;

    /**
     * 获取对象
     *
     * @param mainActivity
     * @return
     */
    public static LoadImage getInstance(MainActivity mainActivity) {
        // Later calls that pass a different activity still get the instance bound to the first
        // one.
        if (loadImage == null) {
            loadImage = new LoadImage(mainActivity);
        }
        return loadImage;
    }

    /**
     * 私有构造函数
     *
     * @param mainActivity
     */
    private LoadImage(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    public void load(final String imageUrl, final String cb, final String type, final String index) {

        // A null or empty URL runs the callback with no arguments, the same signal the page gets
        // when a download fails.
        if (imageUrl == null || "".equals(imageUrl)) {
            mainActivity.loadUrl("javascript:" + cb + "()");
            return;
        }

        new Thread() {

            public void run() {

                String md5 = MD5Transform
                        .EncoderByMd5(imageUrl, "utf-8");

                String basePath = BaseManager.getInstance(mainActivity)
                        .getPath("imgs/");

                File dir = new File(basePath);
                if (!dir.exists()) {
                    dir.mkdirs();
                }

                // When EncoderByMd5 gives the same name for a URL, the exists check below finds
                // the earlier file and skips the download.
                String filePath = basePath + md5 + ".png";

                File file = new File(filePath);

                if (!file.exists()) {

                    Bitmap bitmap = LoadManager
                            .loadNetBitMap(imageUrl);

                    FileOutputStream fileOS = null;

                    try {
                        fileOS = new FileOutputStream(file);

                        // If the download failed, loadNetBitMap returned null and this line
                        // throws; the catch then deletes the empty file, so it is not taken as
                        // cached next time, and calls cb() with no arguments.
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOS);

                    } catch (Exception e) {

                        file.delete();
                        mainActivity.loadUrl("javascript:" + cb + "()");
                        return;

                    } finally {
                        if (fileOS != null) {
                            try {
                                fileOS.close();
                            } catch (Exception e) {

                            }
                        }

                    }

                }

                mainActivity.loadUrl("javascript:" + cb + "(\"file://"
                        + file + "\",\"" + index + "\")");

            }
        }.start();
    }
}
