/*
 * Maps a path to a MIME type by trying the platform's extension table first and the JDK's
 * name-based guess second.
 */
package fileutil;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.net.URLConnection;
import java.util.Locale;

/**
 * Works out a file's content type from its name.
 */
public class FileNameUtil {

    private FileNameUtil() {
    }

    /**
     * The MIME type of the file at path, from its extension; defaultType when unknown.
     */
    public static String resolve(String path, String defaultType) {
        String type = null;
        if (!TextUtils.isEmpty(path)) {
            int dot = path.lastIndexOf('.');
            // Requires a dot that is not the last character; photo.JPG gives jpg and so
            // image/jpeg, while photo. or photo skips to the name-based guess.
            if (dot >= 0 && dot < path.length() - 1) {
                String extension = path.substring(dot + 1).toLowerCase(Locale.ROOT);
                type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            }
            if (type == null) {
                type = URLConnection.guessContentTypeFromName(path);
            }
        }
        // A null or empty path skips both lookups and returns defaultType.
        return type != null ? type : defaultType;
    }
}
