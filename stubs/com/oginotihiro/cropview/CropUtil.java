// Stand-in for the oginotihiro CropView library (com.oginotihiro.cropview.CropUtil): writes a
// cropped bitmap as JPEG to a file:// Uri (or any Uri the ContentResolver can open for writing).
package com.oginotihiro.cropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class CropUtil {

    public static void saveOutput(Context context, Uri fileUri, Bitmap bitmap, int quality) {
        if (bitmap == null || fileUri == null) {
            return;
        }
        OutputStream out = null;
        try {
            if (fileUri.getScheme() == null || "file".equals(fileUri.getScheme())) {
                File file = new File(fileUri.getPath());
                File parent = file.getParentFile();
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }
                out = new FileOutputStream(file);
            } else {
                out = context.getContentResolver().openOutputStream(fileUri);
            }
            if (out != null) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            }
        } catch (IOException e) {
            android.util.Log.e("CropUtil", "cannot save " + fileUri, e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
