/*
 * Works out what the asset list shows for an AssetEntity. getStatusCode maps the local status
 * strings from AssetStatusMapper to small int codes. getDescription chooses between the server's
 * rejection reason and a fallback string resource. formatSize renders a length in milliseconds as
 * minutes and seconds.
 */
package util;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.ai.photoart.fx.asset.db.AssetEntity;
import com.generator.art.ai.R;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import status.AssetStatusMapper;

/** What the asset list shows of an asset: its review state as a code, the texts of a rejection, its length. */
public final class AssetFormatter {

    /** Review state unknown. */
    public static final int STATUS_UNKNOWN = 0;
    public static final int STATUS_PENDING = 1;
    public static final int STATUS_APPROVED = 2;
    public static final int STATUS_REJECTED = 3;

    private AssetFormatter() {
    }

    /**
     * Compares exactly, so a raw server value such as "active", or a null status, falls through to
     * STATUS_UNKNOWN.
     */
    public static int getStatusCode(@NonNull AssetEntity asset) {
        String status = asset.readStatus();
        if (AssetStatusMapper.PENDING_REVIEW.equals(status)) {
            return STATUS_PENDING;
        }
        if (AssetStatusMapper.APPROVED.equals(status)) {
            return STATUS_APPROVED;
        }
        if (AssetStatusMapper.REJECTED.equals(status)) {
            return STATUS_REJECTED;
        }
        return STATUS_UNKNOWN;
    }

    @NonNull
    public static String getTitle(@NonNull Context context, @NonNull AssetEntity asset) {
        return context.getString(R.string.asset_library_status_rejected);
    }

    /** The server's reason when it gave one, else the general review-failed text. */
    @NonNull
    public static String getDescription(@NonNull Context context, @NonNull AssetEntity asset) {
        String reason = asset.readRejectReasonCode();
        // TextUtils.isEmpty treats null and "" alike, so either one shows the general text; any
        // other reason is shown as it is stored.
        return TextUtils.isEmpty(reason) ? context.getString(R.string.result_video_review_failed_desc) : reason;
    }

    /** A length in milliseconds as m:ss. */
    @NonNull
    public static String formatSize(long durationMs) {
        // toSeconds truncates, and minutes are not capped at 60: 125900 ms gives 125 s, shown as
        // "2:05", and 3723000 ms gives "62:03".
        long seconds = TimeUnit.MILLISECONDS.toSeconds(durationMs);
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }
}
