/*
 * Keeps one boolean in a private SharedPreferences file: isClosed reads false until markClosed has
 * run once, and nothing here sets it back to false.
 */
package tips;

import android.content.Context;

import androidx.annotation.NonNull;

/** Remembers that the user closed the asset library's review tip, so it stays closed. */
public final class TipStore {

    private static final String PREFS_NAME = "asset_library_tips";
    private static final String KEY_CLOSED = "review_tip_closed";

    private TipStore() {
    }

    public static boolean isClosed(@NonNull Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean(KEY_CLOSED, false);
    }

    public static void markClosed(@NonNull Context context) {
        // apply() updates the in-memory preferences at once and writes to disk later, so an
        // isClosed right after already sees true.
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean(KEY_CLOSED, true).apply();
    }
}
