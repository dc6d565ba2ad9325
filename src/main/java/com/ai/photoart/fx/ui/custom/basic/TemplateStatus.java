package com.ai.photoart.fx.ui.custom.basic;

import androidx.annotation.NonNull;

import com.ai.photoart.fx.beans.CustomTemplateRecord;
import com.ai.photoart.fx.StringDecoder;

import java.util.concurrent.TimeUnit;

public class TemplateStatus {

    @DetectStatus
    public static int detectStatus(@NonNull CustomTemplateRecord status) {
        String tag = status.getDetectTaskStatus();
        if (StringDecoder.decode("", "").equals(tag)) {
            return DetectStatus.PENDING;
        } else if (!StringDecoder.decode("", "").equals(tag) && tag != null) {
            return DetectStatus.DONE;
        }

        return DetectStatus.NONE;
    }

    public static boolean isExpired(@NonNull CustomTemplateRecord status) {
        return System.currentTimeMillis() - status.getTimestamps() > TimeUnit.DAYS.toMillis(7);
    }

    public @interface DetectStatus {
        int NONE = 0;
        int PENDING = 1;
        int DONE = 2;
    }
}
