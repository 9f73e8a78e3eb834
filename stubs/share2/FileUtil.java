// Stand-in for the Share2 library (share2.FileUtil): turns a File into a Uri to share. It returns a
// content:// Uri from androidx's FileProvider (declared in the app's manifest with
// res/xml/share_file_paths.xml), as a file:// Uri in an intent is refused from Android 7 on.
package share2;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

public class FileUtil {

    public static Uri getFileUri(Context context, String shareContentType, File file) {
        return file == null ? null : FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }
}
