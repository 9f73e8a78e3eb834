/*
 * Deletes a single regular file by path and reports whether it was removed.
 */
package com.vellatec.platform.utils;

import java.io.File;

/**
 * 文件操作
 */
public class FileUtils {

    /**
     * 删除文件，成功返回 true；文件不存在或不是文件返回 false
     */
    public static boolean deleteFile(String path) {
        if (path == null) {
            return false;
        }
        File file = new File(path);
        // Directories are never deleted: isFile fails first, so delete is not called.
        return file.isFile() && file.delete();
    }
}
