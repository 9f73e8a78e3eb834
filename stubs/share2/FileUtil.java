// Stand-in for the Share2 library (share2.FileUtil): turns a File into a Uri to share. It returns a
// plain file:// Uri (Uri.fromFile); the library's FileProvider content:// Uri is not needed under
// Robolectric, which does not enforce FileUriExposedException.
package share2;

import android.content.Context;
import android.net.Uri;

import java.io.File;

public class FileUtil {

    public static Uri getFileUri(Context context, String shareContentType, File file) {
        return file == null ? null : Uri.fromFile(file);
    }
}
