/*
 * Checked exception for download failures that carries a tag, a short reason and an optional
 * detail alongside the usual message and cause. Instances come only from two factories: create for
 * a plain reason, and fromThrowable to wrap another exception.
 */
package com.quametix.common.http.download;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ai.photoart.fx.StringDecoder;

import java.util.Locale;

public class DownloadException extends Exception {

    @NonNull
    private final String tag;
    @Nullable
    private final String detail;
    @NonNull
    private final String reason;

    public static final String FORMAT_ONE = StringDecoder.decode("", "");
    public static final String FORMAT_TWO = StringDecoder.decode("", "");
    public static final String FORMAT_THREE = StringDecoder.decode("", "");
    public static final String FORMAT_FOUR = StringDecoder.decode("", "");
    public static final String FORMAT_FIVE = StringDecoder.decode("", "");

    public @interface Key {
    }

    private DownloadException(@NonNull @Key String tag,
                              @NonNull String reason,
                              @Nullable String detail,
                              @Nullable Throwable cause) {
        // The message is formatted with Locale.ENGLISH from a decoded pattern taking tag, reason
        // and detail in that order. Detail may be null here, since create passes none.
        super(String.format(Locale.ENGLISH, StringDecoder.decode("", ""), tag, reason, detail), cause);
        this.tag = tag;
        this.reason = reason;
        this.detail = detail;
    }

    public static DownloadException create(@NonNull @Key String tag,
                                           @NonNull String reason) {
        return new DownloadException(tag, reason, null, null);
    }

    public static DownloadException fromThrowable(@NonNull @Key String tag, @NonNull Throwable throwable) {
        // The reason becomes the wrapped exception's simple class name, for example IOException.
        // The detail is its message, which may be null. The original exception is kept as the
        // cause.
        return new DownloadException(tag, throwable.getClass().getSimpleName(), throwable.getMessage(), throwable);
    }

    @NonNull
    public String getTag() {
        return tag;
    }

    @Nullable
    public String getDetail() {
        return detail;
    }

    @NonNull
    public String getReason() {
        return reason;
    }

    @NonNull
    public String formatMessage() {
        // Unlike getMessage, this uses a separate decoded pattern with only tag and reason, so
        // detail is left out.
        return String.format(Locale.ENGLISH, StringDecoder.decode("", ""), tag, reason);
    }
}
