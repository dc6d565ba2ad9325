package media;

import android.net.Uri;
import android.text.TextUtils;

/**
 * Tells media URIs (content://, file://, http…) from plain file paths.
 */
public class MediaPathUtils {

    public static boolean isUriPath(String path) {
        return !TextUtils.isEmpty(path) && Uri.parse(path).getScheme() != null;
    }
}
