/*
 * Works out one base folder for the app's files and shares it through a single instance. The first
 * getInstance call creates the instance and picks the folder: a named folder on external storage
 * when it is mounted, created if absent, or else the app's internal files folder. getPath then
 * appends a relative suffix to that base, which ends in "/".
 */
package com.zalneto.fashweky.common;

import android.content.Context;
import android.os.Environment;

import com.zalneto.fashweky.R;

import java.io.File;

/**
 * 基础管理类，生成应用运行基础文件夹。
 *
 */
public class BaseManager {
    /**
     * 运行基础路径
     */
    private String path;
    /**
     * BaseManager 对象
     */
    private static BaseManager baseManager;

    /**
     * 获取 BaseManager 对象
     *
     * @param context
     * @return
     */
    public static BaseManager getInstance(Context context) {
        // The first caller's context fixes the base path for the rest of the process; contexts
        // passed on later calls are ignored.
        if (baseManager == null) {
            baseManager = new BaseManager();
            baseManager.initPath(context);
        }
        return baseManager;
    }

    /**
     * 获取路径
     *
     * @param path
     * @return
     */
    public String getPath(String path) {
        // Plain string joining, so the suffix should not start with "/": a base of ".../app/" plus
        // "imgs/" gives ".../app/imgs/", and null returns the base itself.
        return (path != null ? this.path + path : this.path);
    }

    /**
     * 是否存在SD卡
     *
     * @return
     */
    public boolean existSDcard() {
        return Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED);
    }

    /**
     * 初始化基础路径
     *
     * @param context
     */
    private void initPath(Context context) {
        if (existSDcard()) {
            // The folder name comes from a string resource, and mkdirs also creates any missing
            // parent folders.
            this.path = Environment.getExternalStorageDirectory() + "/"
                    + context.getString(R.string.basepath) + "/";
            File file = new File(this.path);
            if (!file.exists()) {
                file.mkdirs();
            }
        } else {
            // Used when external storage is not mounted; the trailing slash keeps suffixes from
            // getPath joinable here too.
            this.path = context.getFilesDir() + "/";
        }
    }

}
