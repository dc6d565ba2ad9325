/*
 * Reads and writes device identifiers and one remote value as strings in a private preferences
 * file named device_cache. Anything not yet saved reads as an empty string, and only the token
 * comes from AppSettings instead. Each getter pairs with a saver under its own key. Writes use
 * apply, so they land in memory at once and on disk later.
 */
package cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.ai.photoart.fx.App;
import com.ai.photoart.fx.settings.AppSettings;

/**
 * Keeps the device ids DeviceUtils works out (device, pseudo, advertising id) and the remote value
 * it fetched, in the app's preferences; gives the stored login token.
 */
public class CacheStore {
    private static final String PREFS_NAME = "device_cache";
    private static final String KEY_DEVICE_ID = "device_id";
    private static final String KEY_PSEUDO_ID = "pseudo_id";
    private static final String KEY_ADVERTISING_ID = "advertising_id";
    private static final String KEY_REMOTE_VALUE = "remote_value";

    private CacheStore() {
    }

    public static String getToken(Context context) {
        return AppSettings.getStoredString(context);
    }

    public static String getDeviceId(Context context) {
        return prefs(context).getString(KEY_DEVICE_ID, "");
    }

    public static void saveDeviceId(Context context, String deviceId) {
        prefs(context).edit().putString(KEY_DEVICE_ID, deviceId).apply();
    }

    public static String getPseudoId(Context context) {
        return prefs(context).getString(KEY_PSEUDO_ID, "");
    }

    public static void savePseudoId(Context context, String pseudoId) {
        prefs(context).edit().putString(KEY_PSEUDO_ID, pseudoId).apply();
    }

    public static String getAdvertisingId(Context context) {
        return prefs(context).getString(KEY_ADVERTISING_ID, "");
    }

    public static void saveAdvertisingId(Context context, String advertisingId) {
        prefs(context).edit().putString(KEY_ADVERTISING_ID, advertisingId).apply();
    }

    public static String getRemoteValue() {
        // Takes no context: prefs(null) falls back to App.context() and opens the same file that
        // any other context would.
        return prefs(null).getString(KEY_REMOTE_VALUE, "");
    }

    public static void saveRemoteValue(String value) {
        prefs(null).edit().putString(KEY_REMOTE_VALUE, value).apply();
    }

    private static SharedPreferences prefs(Context context) {
        // A passed context is used first. Every context opens the same named file, so reads
        // through App.context() and through an activity context see one store.
        Context ctx = context != null ? context : App.context();
        return ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
