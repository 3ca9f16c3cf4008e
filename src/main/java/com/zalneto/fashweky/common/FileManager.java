/*
 * Writes a string to a file path as UTF-8 bytes, replacing any earlier content; any exception is
 * caught and the method returns normally.
 */
package com.zalneto.fashweky.common;

import java.io.FileOutputStream;

/**
 * 文件操作管理类
 *
 */
public class FileManager {
    /**
     * 保存字符串到文件
     *
     * @param content
     * @param filePath
     */
    public static void writeFile(String content, String filePath) {
        FileOutputStream fileOS = null;
        try {
            fileOS = new FileOutputStream(filePath);

            fileOS.write(content.getBytes("utf8"));
            fileOS.close();
        } catch (Exception e) {

        } finally {
            // This second close covers the case where the write threw before the close inside the
            // try.
            if (fileOS != null) {
                try {
                    fileOS.close();
                } catch (Exception e) {

                }
            }
        }
    }
}
