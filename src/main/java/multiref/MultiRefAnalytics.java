/*
 * Sends one analytics event per violation. The broken limit is told only by the violation's class
 * name, so renaming a LimitViolation subclass changes the logged value.
 */
package multiref;

import androidx.annotation.NonNull;

import app.multiref.MultiRefValidator;

import com.ai.photoart.fx.common.utils.AnalyticsUtils;

/**
 * Logs a multi-reference input that broke a limit (which screen, and which limit).
 */
public final class MultiRefAnalytics {

    private MultiRefAnalytics() {
    }

    public static void logViolation(@NonNull String source, @NonNull MultiRefValidator.LimitViolation violation) {
        AnalyticsUtils.logStringEvent("multi_ref_violation",
                "source", source,
                "violation", violation.getClass().getSimpleName());
    }
}
