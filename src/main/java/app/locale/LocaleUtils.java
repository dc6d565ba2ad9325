/*
 * Sets the app's display language and records the choice in shared preferences through SpUtils.
 * setAppLanguage tries an explicit language index, then a fallback index, and otherwise follows
 * the system locale. An explicit choice is stored under KEY_LOCALE as language$country and then
 * applied to the Resources configuration. The configuration is left alone when its language and
 * country already match. Following the system only rewrites the configuration with
 * Locale.getDefault() and stores nothing.
 */
package app.locale;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import androidx.annotation.NonNull;

import com.luck.picture.lib.language.LocaleTransform;
import com.luck.picture.lib.utils.SpUtils;

import java.lang.ref.WeakReference;
import java.util.Locale;

/**
 * LocaleUtils
 */
public class LocaleUtils {
    /**
     * Stored in place of a language$country value when the setting means follow the system.
     */
    private static final String valueFollowSystem = "VALUE_FOLLOW_SYSTEM";
    /**
     * Preference key that holds the saved choice.
     */
    private static final String keyLocale = "KEY_LOCALE";

    /**
     * Throwing here also blocks creating an instance through reflection.
     */
    private LocaleUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    /**
     * 应用语言
     */
    private static void applyLocale(@NonNull Context context, @NonNull Locale locale) {
        // Passing false saves the concrete language$country value rather than the follow-system
        // marker.
        persistLocale(context, locale, false);
    }

    /**
     * 持久化语言
     */
    private static void persistLocale(@NonNull Context context,
                                      @NonNull Locale locale, boolean isFollowSystem) {
        if (isFollowSystem) {
            SpUtils.putString(context, keyLocale, valueFollowSystem);
        } else {
            // For example, Locale("zh","CN") is stored as "zh$CN", and a locale with no country
            // gives "zh$".
            SpUtils.putString(context, keyLocale, locale.getLanguage() + "$" + locale.getCountry());
        }
        // Runs after the preference write, so the choice is saved even when updateLocale returns
        // early.
        updateLocale(context, locale);
    }

    /**
     * 比较语言
     */
    private static boolean equalsChars(CharSequence s1, CharSequence s2) {
        // Same reference, including both null, counts as equal.
        if (s1 == s2) return true;
        if (s1 == null || s2 == null) return false;
        final int length = s1.length();
        if (length != s2.length()) return false;
        // Two Strings are compared with equals; other CharSequence types fall back to a
        // char-by-char loop once the lengths match.
        if (s1 instanceof String && s2 instanceof String) {
            return s1.equals(s2);
        }
        for (int i = 0; i < length; i++) {
            if (s1.charAt(i) != s2.charAt(i)) return false;
        }
        return true;
    }

    /**
     * 设置app语言
     *
     * @param locale   语言
     * @param fallback 候选语言，locale 小于 0 时使用；两者都小于 0 时跟随系统语言
     */
    public static void setAppLanguage(Context context,
                                      int locale, int fallback) {
        // The reference is read at once within the same call while the caller still holds the
        // context, so get() returns it here.
        WeakReference<Context> ctx = new WeakReference<>(context);

        // A negative index means unset. With locale -1 and fallback 2, language 2 is applied; with
        // both -1, the system locale is followed.
        if (locale >= 0) {
            applyLocale(ctx.get(), LocaleTransform.getLanguage(locale));
        } else if (fallback >= 0) {
            applyLocale(ctx.get(), LocaleTransform.getLanguage(fallback));
        } else {
            followSystemLocale(ctx.get());
        }
    }

    /**
     * 跟随系统语言
     */
    private static void followSystemLocale(Context context) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        DisplayMetrics metrics = resources.getDisplayMetrics();

        configuration.setLocale(Locale.getDefault());
        // The returned context is discarded; the visible change comes from updateConfiguration on
        // the existing Resources.
        context.createConfigurationContext(configuration);
        resources.updateConfiguration(configuration, metrics);
    }

    /**
     * 更新语言
     */
    private static void updateLocale(Context context, Locale locale) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        // Only language and country are compared, so a locale that differs only in variant or
        // script does not trigger an update.
        Locale oldLocale = configuration.locale;

        // update locale
        if (equalsChars(oldLocale.getLanguage(), locale.getLanguage()) && equalsChars(oldLocale.getCountry(), locale.getCountry())) {
            return;
        }

        DisplayMetrics metrics = resources.getDisplayMetrics();
        configuration.setLocale(locale);
        context.createConfigurationContext(configuration);
        resources.updateConfiguration(configuration, metrics);
    }
}
