/*
 * Measures and deletes the "cache/" folder under BaseManager's base path. getSize walks the tree
 * recursively to add up file lengths and formats the total as KB or MB text; clear deletes the
 * tree depth first, children before their folder.
 */
package com.zalneto.fashweky.common;

import com.zalneto.fashweky.app.activity.MainActivity;

import java.io.File;
import java.math.BigDecimal;

/**
 * 缓存管理类
 *
 */
public class MyCacheManager {
    /**
     * 缓存大小
     *
     * @param mainActivity
     * @return
     */
    public static String getSize(MainActivity mainActivity) {
        String size = "";
        File f = new File(BaseManager.getInstance(mainActivity).getPath("cache/"));
        long ss = getDirectorySize(f);
        if (ss > 0) {
            // Integer division truncates to whole KB, so under 1024 bytes shows "0KB", just like
            // an empty or missing folder.
            ss = ss / 1024;
            // Above 1024 KB the size is shown in MB, rounded half up to two places, e.g. 1,600,000
            // bytes gives 1562 KB, then 1.53MB; exactly 1024 KB still shows as "1024KB", and
            // doubleValue drops trailing zeros, so 1.50 prints as "1.5MB".
            if (ss > 1024) {
                double s = ss / 1024.0;
                BigDecimal decimal = new BigDecimal(s);
                decimal = decimal.setScale(2, BigDecimal.ROUND_HALF_UP);
                s = decimal.doubleValue();
                size = s + "MB";
            } else {
                size = ss + "KB";
            }
        } else {
            size = "0KB";
        }
        return size;
    }

    /**
     * 清除缓存
     *
     * @param mainActivity
     */
    public static void clear(MainActivity mainActivity) {
        File f = new File(BaseManager.getInstance(mainActivity).getPath("cache/"));
        deleteDirectory(f);
    }

    /**
     * 计算文件或文件夹大小
     *
     * @param f
     * @return
     */
    private static long getDirectorySize(File f) {
        long size = 0;
        if (f != null) {
            if (f.isDirectory()) {
                File files[] = f.listFiles();
                if (files != null) {
                    for (File file : files) {
                        size += getDirectorySize(file);
                    }
                }
            } else {
                // A missing path is not a directory, and length() returns 0 for it, so it adds
                // nothing.
                size = f.length();
            }
        }
        return size;
    }

    /**
     * 删除文件夹及其内容
     *
     * @param f
     */
    private static void deleteDirectory(File f) {
        if (f != null) {
            if (f.isDirectory()) {
                File files[] = f.listFiles();
                if (files != null) {
                    for (File file : files) {
                        deleteDirectory(file);
                    }
                }
                // Children are removed first because File.delete fails on a folder that is not
                // empty; a failed delete is not reported.
                f.delete();
            } else {
                f.delete();
            }
        }
    }

}
