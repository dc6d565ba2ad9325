/*
 * Turns stored template and face-swap records into small integer states for callers. detectStatus
 * reads the record's detection-task tag, and isExpired compares the record's timestamp with a
 * seven-day window. getStatus orders its checks so that a saved result file wins over any error,
 * and an error wins over task progress.
 */
package com.ai.photoart.fx.ui.custom.basic;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.ai.photoart.fx.beans.CustomGenerateRecord;
import com.ai.photoart.fx.beans.CustomTemplateRecord;
import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.beans.DetectTaskStatus;

import java.util.concurrent.TimeUnit;

public class TemplateStatus {

    @DetectStatus
    public static int detectStatus(@NonNull CustomTemplateRecord status) {
        String tag = status.getDetectTaskStatus();
        // A null tag and the processing tag both fall through to NONE; any other non-null tag that
        // is not the success tag counts as FAILED.
        if (DetectTaskStatus.SUCCESS.equals(tag)) {
            return DetectStatus.READY;
        } else if (!DetectTaskStatus.PROCESSING.equals(tag) && tag != null) {
            return DetectStatus.FAILED;
        }

        return DetectStatus.NONE;
    }

    public static boolean isExpired(@NonNull CustomTemplateRecord status) {
        // The comparison is strict, so a record exactly seven days old in milliseconds is not yet
        // expired.
        return System.currentTimeMillis() - status.getTimestamps() > TimeUnit.DAYS.toMillis(7);
    }

    /**
     * The state of a face swap record: 0 not submitted, 1 submitted and not yet asked, 2 waiting for the
     * result, 3 result saved, 4 failed ('failed' is the status the record table's queries use).
     */
    public static int getStatus(@NonNull CustomGenerateRecord record) {
        if (!TextUtils.isEmpty(record.getResultFilePath())) {
            return 3;
        }
        if (!TextUtils.isEmpty(record.getFaceSwapTaskError()) || "failed".equals(record.getFaceSwapTaskStatus())) {
            return 4;
        }
        if (TextUtils.isEmpty(record.getFaceSwapTaskId())) {
            return 0;
        }
        return record.getFaceSwapTaskStatus() == null ? 1 : 2;
    }

    /**
     * Plain int constants grouped in an annotation type; detectStatus returns one of these three
     * values.
     */
    public @interface DetectStatus {
        int NONE = 0;
        int READY = 1;
        int FAILED = 2;
    }
}
