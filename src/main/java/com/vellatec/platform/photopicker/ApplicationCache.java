/*
 * Derives file names and extensions from slash-separated paths and builds new image paths. It also
 * copies files into the public Pictures folder. saveToPhotoPath copies the file, under the same
 * name, into Pictures/SmartBusiness, then broadcasts a media-scan request so the gallery lists it.
 * Any failure there is logged and returned as false rather than thrown.
 */
package com.vellatec.platform.photopicker;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.vellatec.platform.utils.LogUtil;

import company.szkj.smartbusiness.ApplicationLL;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

/**
 * 图片文件名、路径和保存到系统相册
 */
public class ApplicationCache {

    private static final String TAG = "ApplicationCache";
    /** 系统相册 Pictures 下的应用目录 */
    public static final String PHOTO_FOLDER = "SmartBusiness";

    /**
     * 小写扩展名，不带点；没有扩展名返回 ""
     */
    public static String getFileExtension(String path) {
        // Only the last path segment is checked, so a dot in a folder name does not count.
        // Example: a/b.c/photo.JPG gives jpg, while a/b.c/photo and photo. both give an empty
        // string.
        String name = getFileNameFromPath(path);
        int dot = name.lastIndexOf('.');
        if (dot < 0 || dot == name.length() - 1) {
            return "";
        }
        return name.substring(dot + 1).toLowerCase(Locale.ROOT);
    }

    /**
     * 路径的最后一段（文件名）
     */
    public static String getFileNameFromPath(String path) {
        if (path == null) {
            return "";
        }
        // Only '/' counts as a separator. A path without one is returned whole, and a path ending
        // in '/' gives an empty name.
        int slash = path.lastIndexOf('/');
        return slash < 0 ? path : path.substring(slash + 1);
    }

    /**
     * 时光相册目录下以 name 结尾的新完整路径
     */
    public static String getImageFileName(String name) {
        // Delegates entirely to ApplicationLL.
        return ApplicationLL.getRandomImageFileName(name);
    }

    /**
     * 复制文件到 Pictures/SmartBusiness（同名），并通知媒体库扫描；成功返回 true
     */
    public static boolean saveToPhotoPath(Context context, String path) {
        try {
            File source = new File(path);
            // A directory or missing file is rejected before any folder is created. A null path
            // throws inside the try and also ends as false.
            if (!source.isFile()) {
                return false;
            }
            File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), PHOTO_FOLDER);
            // The folder is created on first use. If it is absent and cannot be made, the method
            // returns false.
            if (!dir.exists() && !dir.mkdirs()) {
                return false;
            }
            // A file of the same name already in the folder is overwritten by the copy.
            File target = new File(dir, source.getName());
            // Copying a file onto itself would empty it.
            if (!target.getCanonicalPath().equals(source.getCanonicalPath())) {
                copyFile(source, target);
            }
            // The scan is requested even when no copy was needed, so a file already in the folder
            // is still indexed.
            Intent scan = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            scan.setData(Uri.fromFile(target));
            context.sendBroadcast(scan);
            return true;
        } catch (Exception e) {
            LogUtil.e(TAG, "saveToPhotoPath " + path, e);
            return false;
        }
    }

    private static void copyFile(File source, File target) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(source);
            out = new FileOutputStream(target);
            // Copies in 8 KB chunks until read returns -1, then flushes before closing.
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.flush();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
            // Unlike a failure closing in, a failure closing out propagates, so saveToPhotoPath
            // returns false.
            if (out != null) {
                out.close();
            }
        }
    }
}
