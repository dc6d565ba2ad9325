/*
 * Turns the server's free-form review status into one of three fixed local strings and answers two
 * questions about a stored local status. isReviewFinished and isApproved compare exact local
 * strings, so they only make sense on what toLocalStatus returned: isApproved("active") is false.
 */
package status;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * The review state of a library asset: the server's status (volc_asset_status) mapped to the
 * status the asset table keeps. PENDING_REVIEW is the table's default and what its pending query
 * looks for; an asset stays there until the server calls it active or failed.
 */
public final class AssetStatusMapper {

    public static final String PENDING_REVIEW = "PENDING_REVIEW";
    public static final String APPROVED = "APPROVED";
    public static final String REJECTED = "REJECTED";

    private static final String REMOTE_ACTIVE = "active";
    private static final String REMOTE_FAILED = "failed";
    private static final String REMOTE_REJECTED = "rejected";

    private AssetStatusMapper() {
    }

    @NonNull
    public static String toLocalStatus(@Nullable String remoteStatus) {
        if (remoteStatus == null) {
            return PENDING_REVIEW;
        }
        // Whitespace and case are ignored, so " Active " trims to "Active" and matches active,
        // giving APPROVED.
        String status = remoteStatus.trim();
        if (REMOTE_ACTIVE.equalsIgnoreCase(status)) {
            return APPROVED;
        }
        if (REMOTE_FAILED.equalsIgnoreCase(status) || REMOTE_REJECTED.equalsIgnoreCase(status)) {
            return REJECTED;
        }
        // Any other text, including an empty string, stays PENDING_REVIEW, so an unknown server
        // status keeps the asset waiting instead of finishing its review.
        return PENDING_REVIEW;
    }

    public static boolean isReviewFinished(@Nullable String localStatus) {
        return APPROVED.equals(localStatus) || REJECTED.equals(localStatus);
    }

    public static boolean isApproved(@Nullable String localStatus) {
        return APPROVED.equals(localStatus);
    }
}
