// Stand-in for Google UMP's UserMessagingPlatform: consent can't be asked here (no consent service), so every
// request and form reports a failure on the main looper, and the consent status stays unknown.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class UserMessagingPlatform {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final String NO_SERVICE = "Consent service is not available.";
    private static ConsentInformation information;

    private UserMessagingPlatform() {
    }

    public static synchronized ConsentInformation getConsentInformation(Context context) {
        if (information == null) {
            information = new ConsentInformation() {
                @Override
                public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                                     OnConsentInfoUpdateSuccessListener successListener,
                                                     OnConsentInfoUpdateFailureListener failureListener) {
                    // Every update fails on the main looper and the success listener is never
                    // called, unlike UMP, which fetches the consent status and calls the success
                    // listener once it has it.
                    if (failureListener != null) {
                        MAIN.post(() -> failureListener.onConsentInfoUpdateFailure(
                                new FormError(FormError.ErrorCode.INTERNET_ERROR, NO_SERVICE)));
                    }
                }

                @Override
                public boolean canRequestAds() {
                    // Always false in this stub, while in UMP it turns true once consent is
                    // obtained or not required.
                    return false;
                }

                @Override
                public int getConsentStatus() {
                    return ConsentStatus.UNKNOWN;
                }

                @Override
                public PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus() {
                    return PrivacyOptionsRequirementStatus.UNKNOWN;
                }

                @Override
                public boolean isConsentFormAvailable() {
                    return false;
                }

                @Override
                public void reset() {
                }
            };
        }
        return information;
    }

    public static void loadAndShowConsentFormIfRequired(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        dismissWithError(listener);
    }

    public static void showPrivacyOptionsForm(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        dismissWithError(listener);
    }

    private static void dismissWithError(ConsentForm.OnConsentFormDismissedListener listener) {
        if (listener != null) {
            MAIN.post(() -> listener.onConsentFormDismissed(new FormError(FormError.ErrorCode.INTERNET_ERROR, NO_SERVICE)));
        }
    }
}
