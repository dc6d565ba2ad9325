/*
 * Logs a finished task's business type and status as one analytics event. It also keeps a single
 * flag, in its own private preferences file, that records whether the asset-review tips were
 * dismissed. The flag reads false until dismissReviewTips writes true, and nothing here clears it
 * again.
 */
package analytics;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.ai.photoart.fx.common.utils.AnalyticsUtils;
import com.ai.photoart.fx.db.entity.AiPhotoTask;

/**
 * Task-result analytics and the asset-review tips state (shown until the user dismisses them).
 */
public final class AdAnalytics {

    private static final String PREFS = "asset_review_tips";
    private static final String KEY_DISMISSED = "dismissed";

    private AdAnalytics() {
    }

    /** Logs a task whose result came back. */
    public static void onTaskCompleted(@NonNull Context context, @NonNull AiPhotoTask task) {
        AnalyticsUtils.logStringEvent("task_completed",
                "business_type", task.getBusinessType(),
                "status", task.getTaskStatus());
    }

    public static boolean isReviewTipsDismissed(@NonNull Context context) {
        return prefs(context).getBoolean(KEY_DISMISSED, false);
    }

    public static void dismissReviewTips(@NonNull Context context) {
        // apply updates the in-memory preferences at once and writes to disk later, so a read
        // right after this already sees true.
        prefs(context).edit().putBoolean(KEY_DISMISSED, true).apply();
    }

    private static SharedPreferences prefs(@NonNull Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
