/*
 * Opens the system share chooser to send one file with the given MIME type.
 */
package com.vellatec.platform.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

import share2.FileUtil;

/**
 * 应用相关操作
 */
public class AppUtils {

    /**
     * 调用系统分享发送文件，mime 如 "image/*"、"video/*"
     */
    public static void shareBySystem(Activity activity, String path, String mime) {
        File file = new File(path);
        // FileUtil.getFileUri builds the Uri for the file, and FLAG_GRANT_READ_URI_PERMISSION lets
        // the receiving app read it.
        Uri uri = FileUtil.getFileUri(activity, null, file);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(mime);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, "分享到"));
    }
}
