/*
 * Wraps Google's User Messaging Platform consent flow behind a lazily created singleton.
 * requestConsentUpdate asks UMP for fresh consent information and logs how long the request took
 * through AdEventTracker. On success it hands off to showConsentFormIfRequired, which loads and
 * shows the form when UMP needs it and records the outcome in a private preferences file.
 * Completion is signalled by posting the object from AppHolder.get() on RxEventBus: on failure,
 * after the form is dismissed, and right away when cached consent already allows ads. The
 * ConsentInformation instance is fetched once and reused by every method that needs it.
 */
package com.vellaria.ad.manager;

import events.AppHolder;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import eventbus.RxEventBus;

import com.ai.photoart.fx.StringDecoder;
import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.vellaria.ad.util.DeviceUtils;

import java.lang.ref.WeakReference;
import java.util.Locale;
import com.ai.photoart.fx.settings.AppSettings;

/**
 * Description: Manages user consent for ads.
 */
public class ConsentManager {


    /**
     * Shared by every instance and opened on first use in getPreferences; it stays null until
     * then.
     */
    private static SharedPreferences preferences;

    /**
     * Lazily opens a private preferences file through AdManager.appContext, so that context must
     * be set before the first call. Any exception is printed and swallowed, and the still-null
     * cache is returned; the next call tries again.
     */
    private SharedPreferences getPreferences() {
        try {
            if (preferences == null) {
                preferences = AdManager.appContext.getSharedPreferences(
                        AppSettings.key(StringDecoder.decode("", ""), "ConsentManager"), Context.MODE_PRIVATE
                );
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return preferences;
    }

    private final String firstConstant = StringDecoder.decode("", "");
    private final String secondConstant = StringDecoder.decode("", "");
    /**
     * Preference key for whether the consent form has been shown to the user
     */
    private final String consentShownKey = AppSettings.key(StringDecoder.decode("", ""), "consentShownKey");

    /**
     * Codes matched by isCountryInList; the comparison ignores case, so entries may be written in
     * either case.
     */
    private final String[] countryCodes = {
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", "")
    };

    /**
     * Held statically so all callers share the cached consentInfo and activityRef.
     */
    private static ConsentManager instance;
    /**
     * Fetched from UMP on first need by getConsentInformation, requestConsentUpdate or
     * requestDebugConsentUpdate, then reused by all of them.
     */
    private ConsentInformation consentInfo;
    private WeakReference<Activity> activityRef;

    /**
     * Creation is guarded by the class lock so concurrent first calls end up with a single
     * instance; the return outside the lock reads the field already set.
     */
    public static ConsentManager getInstance() {
        synchronized (ConsentManager.class) {
            if (instance == null) {
                instance = new ConsentManager();
            }
        }
        return instance;
    }

    /**
     * Checks two separate stores: a string under a decoded key in the app's default preferences,
     * and the shown flag in this class's own preferences file. Either a non-empty string or a set
     * flag counts as stored consent.
     */
    public boolean hasStoredConsent(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String consent = prefs.getString(StringDecoder.decode("", ""), null);
        return !TextUtils.isEmpty(consent) || hasConsentFormBeenShown();
    }

    public ConsentInformation getConsentInformation(Context context) {
        if (consentInfo == null) {
            consentInfo = UserMessagingPlatform.getConsentInformation(context);
        }
        return consentInfo;
    }

    public boolean hasConsentFormBeenShown() {
        return getPreferences().getBoolean(consentShownKey, false);
    }

    /**
     * Returns false when the device reports a null or empty country; otherwise it scans
     * countryCodes for a case-insensitive match, so a code in lower case matches the same code
     * stored in upper case.
     */
    public boolean isCountryInList(Context context) {
        String currentCountry = DeviceUtils.getCountryCode(context);
        StringDecoder.decode("", "");
        new StringBuilder().append(StringDecoder.decode("", "")).append(currentCountry);
        if (!TextUtils.isEmpty(currentCountry)) {
            for (int i = 0; i < countryCodes.length; i++) {
                if (countryCodes[i].toLowerCase(Locale.ENGLISH).equalsIgnoreCase(currentCountry.toLowerCase(Locale.ENGLISH))) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * True only when UMP reports the privacy options entry point as required; before any consent
     * info update UMP reports an unknown status, so this returns false.
     */
    public boolean isPrivacyOptionsRequired(Context context) {
        ConsentInformation mConsentInfo = getConsentInformation(context);
        return mConsentInfo.getPrivacyOptionsRequirementStatus() == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
    }

    /**
     * This method marks that the consent form has been shown
     */
    public void markConsentFormShown() {
        // apply writes to disk asynchronously, but the in-memory value is visible to
        // hasConsentFormBeenShown immediately.
        getPreferences().edit().putBoolean(consentShownKey, true).apply();
    }


    /**
     * Starts an asynchronous UMP consent info update and reacts through its callbacks; the method
     * itself returns before either callback runs.
     */
    public void requestConsentUpdate(Activity activity) {
        // A live stored activity is kept; a new reference is taken only when none is held or the
        // old one was collected.
        if (activityRef == null || activityRef.get() == null) {
            activityRef = new WeakReference<>(activity);
        }

        // Reached with an empty reference only when a null activity was just stored, so no request
        // is made.
        if (activityRef.get() == null) {
            return;
        }

        StringDecoder.decode("", "");
        StringDecoder.decode("", "");

        ConsentDebugSettings debugSettings = new ConsentDebugSettings.Builder(activity)
                .setDebugGeography(ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA)
                .addTestDeviceHashedId(StringDecoder.decode("", ""))
                .build();

        // Only the under-age tag is set here, so this request uses the device's real geography,
        // unlike requestDebugConsentUpdate.
        ConsentRequestParameters params = new ConsentRequestParameters.Builder()
                .setTagForUnderAgeOfConsent(false)
                .build();

        if (consentInfo == null) {
            consentInfo = UserMessagingPlatform.getConsentInformation(activity);
        }

        // Captured before the call so both callbacks can measure elapsed wall time from the same
        // start.
        long reqStart = System.currentTimeMillis();
        consentInfo.requestConsentInfoUpdate(
                activity,
                params,
                new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
                    @Override
                    public void onConsentInfoUpdateSuccess() {
                        long cost = System.currentTimeMillis() - reqStart;
                        // Whole seconds, truncated: 2,900 ms gives 1.
                        long duration = cost / 1000L;
                        String value = String.valueOf(duration);
                        // Above 15 seconds the time is reported as a five-second band. For
                        // example, 17,400 ms gives 17, then base 15, and the value becomes 15 and
                        // 20 joined by a decoded string. Exactly 15 seconds stays "15".
                        if (duration > 15L) {
                            long base = (duration / 5L) * 5L;
                            value = base + StringDecoder.decode("", "") + (base + 5L);
                        }
                        AdEventTracker.logEventWithParams(
                                StringDecoder.decode("", ""),
                                StringDecoder.decode("", ""),
                                StringDecoder.decode("", ""),
                                StringDecoder.decode("", ""),
                                value
                        );

                        StringDecoder.decode("", "");
                        new StringBuilder().append(StringDecoder.decode("", "")).append(value);
                        StringDecoder.decode("", "");
                        StringDecoder.decode("", "");

                        // Only the success path goes on to the form; the form's dismiss listener
                        // posts the completion event.
                        showConsentFormIfRequired(activity);
                    }
                },
                new ConsentInformation.OnConsentInfoUpdateFailureListener() {
                    @Override
                    public void onConsentInfoUpdateFailure(@NonNull FormError formError) {
                        long cost = System.currentTimeMillis() - reqStart;
                        long duration = cost / 1000L;
                        String value = String.valueOf(duration);
                        // Same five-second banding as on success, e.g. 23 seconds becomes the band
                        // 20 to 25.
                        if (duration > 15L) {
                            long base = (duration / 5L) * 5L;
                            value = base + StringDecoder.decode("", "") + (base + 5L);
                        }
                        AdEventTracker.logEventWithParams(
                                StringDecoder.decode("", ""),
                                StringDecoder.decode("", ""),
                                StringDecoder.decode("", ""),
                                StringDecoder.decode("", ""),
                                value
                        );
                        StringDecoder.decode("", "");
                        new StringBuilder().append(StringDecoder.decode("", "")).append(value);

                        // On failure no form is attempted, so this post is the only completion
                        // signal from this path.
                        RxEventBus.getInstance().post(AppHolder.get());

                        StringDecoder.decode("", "");
                        new StringBuilder().append(StringDecoder.decode("", "")).append(formError.getMessage());
                    }
                }
        );

        // Runs right after the request is issued, before either callback, so it reads the consent
        // state UMP kept from an earlier session. When that state already allows ads the event is
        // posted now, and it may be posted again later by a callback.
        if (consentInfo.canRequestAds()) {
            RxEventBus.getInstance().post(AppHolder.get());
            StringDecoder.decode("", "");
            StringDecoder.decode("", "");
        } else {
            StringDecoder.decode("", "");
            StringDecoder.decode("", "");
        }
    }

    /**
     * This method requests user consent update in debug mode. It is used for testing and
     * debugging purposes.
     *
     * @param activity Activity used for context in consent update operations
     * @param callback Runnable callback to be executed after the consent info update succeeds
     */
    public void requestDebugConsentUpdate(Activity activity, Runnable callback) {
        // Forces EEA geography for the listed test device so the consent form can be exercised
        // from any location.
        ConsentDebugSettings debugSettings = new ConsentDebugSettings.Builder(activity)
                .setDebugGeography(ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA)
                .addTestDeviceHashedId(StringDecoder.decode("", ""))
                .build();

        ConsentRequestParameters params = new ConsentRequestParameters.Builder()
                .setTagForUnderAgeOfConsent(false)
                .setConsentDebugSettings(debugSettings)
                .build();

        if (consentInfo == null) {
            consentInfo = UserMessagingPlatform.getConsentInformation(activity);
        }

        // Success runs the callback; failure is dropped by ignoreError, so the callback never runs
        // on failure.
        consentInfo.requestConsentInfoUpdate(
                activity,
                params,
                () -> runCallback(callback),
                formError -> ignoreError(formError)
        );
    }

    private static void runCallback(Runnable callback) {
        StringDecoder.decode("", "");
        StringDecoder.decode("", "");
        // A null callback is allowed and simply skipped.
        if (callback != null) {
            callback.run();
        }
    }

    private static void ignoreError(FormError formError) {
    }

    private static void logFormError(FormError formError) {
        if (formError != null) {
            StringDecoder.decode("", "");
            new StringBuilder().append(StringDecoder.decode("", "")).append(formError.getMessage());
        }
    }

    /**
     * Clears UMP's stored consent through the shared ConsentInformation. The consentShownKey flag
     * in this class's preferences is left as is, so hasConsentFormBeenShown stays true.
     */
    public void resetConsent(Context context) {
        ConsentInformation mConsentInfo = getConsentInformation(context);
        mConsentInfo.reset();
    }

    /**
     * Shows the privacy options form to the user.
     */
    public void showPrivacyOptionsForm(Activity activity) {
        // UMP shows the form over the given activity; any error passed to the listener goes to
        // logFormError, which skips a null error.
        UserMessagingPlatform.showPrivacyOptionsForm(
                activity,
                formError -> logFormError(formError)
        );
    }

    /**
     * This method shows the consent form to the user if required
     */
    private void showConsentFormIfRequired(Activity activity) {
        // UMP loads and shows the form only when consent is required; otherwise it calls the
        // dismiss listener right away with a null error.
        UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                activity,
                new ConsentForm.OnConsentFormDismissedListener() {
                    @Override
                    public void onConsentFormDismissed(@Nullable FormError formError) {
                        StringDecoder.decode("", "");
                        StringDecoder.decode("", "");

                        // A null error, including the case where no form was needed, sets the
                        // shown flag, so later hasStoredConsent calls return true.
                        if (formError != null) {
                            StringDecoder.decode("", "");
                            String.format(StringDecoder.decode("", ""), formError.getErrorCode(), formError.getMessage());
                        } else {
                            // 成功收集同意后，标记为已展示
                            markConsentFormShown();
                        }

                        // 无论成功或失败都发出事件
                        RxEventBus.getInstance().post(AppHolder.get());
                    }
                }
        );
    }
}
