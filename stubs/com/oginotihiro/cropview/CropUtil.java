// Stand-in for the oginotihiro CropView library (com.oginotihiro.cropview.CropUtil): writes a
// cropped bitmap as JPEG to a file:// Uri in an existing folder.
package com.oginotihiro.cropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class CropUtil {

    /** Writes nothing when there is no bitmap (the crop view had no image). */
    public static void saveOutput(Context context, Uri fileUri, Bitmap bitmap, int quality) {
        if (bitmap == null) {
            return;
        }
        try (OutputStream out = new FileOutputStream(fileUri.getPath())) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (IOException e) {
            android.util.Log.e("CropUtil", "cannot save " + fileUri, e);
        }
    }
}
