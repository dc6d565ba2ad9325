// Stand-in for Mp4Composer (not served): cuts the asked time range out of the source for real with the media3
// stand-in's MediaTrimmer (samples copied, not re-encoded: size, fill mode and codec are not applied), on a
// background thread; the listener is called from that thread, as the library does.
package com.daasuu.mp4compose.composer;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.media3.transformer.MediaTrimmer;

import com.daasuu.mp4compose.FillMode;
import com.daasuu.mp4compose.VideoFormatMimeType;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class Mp4Composer {

    public interface Listener {
        void onProgress(double progress);

        void onCurrentWrittenVideoTime(long timeUs);

        void onCompleted();

        void onCanceled();

        void onFailed(Exception exception);
    }

    private final Uri srcUri;
    private final String destPath;
    private final Context context;
    private long trimStartMs;
    private long trimEndMs = -1;
    private Listener listener;
    private final AtomicBoolean cancelled = new AtomicBoolean();

    public Mp4Composer(@NonNull Uri srcUri, @NonNull String destPath, @NonNull Context context) {
        this.srcUri = srcUri;
        this.destPath = destPath;
        this.context = context.getApplicationContext();
    }

    public Mp4Composer size(int width, int height) {
        return this;
    }

    public Mp4Composer fillMode(FillMode fillMode) {
        return this;
    }

    public Mp4Composer videoFormatMimeType(VideoFormatMimeType videoFormatMimeType) {
        return this;
    }

    public Mp4Composer trim(long trimStartMs, long trimEndMs) {
        this.trimStartMs = trimStartMs;
        this.trimEndMs = trimEndMs;
        return this;
    }

    public Mp4Composer listener(Listener listener) {
        this.listener = listener;
        return this;
    }

    public Mp4Composer start() {
        new Thread(() -> {
            AtomicInteger progress = new AtomicInteger();
            try {
                MediaTrimmer.trim(context, srcUri, destPath, trimStartMs * 1000, trimEndMs > 0 ? trimEndMs * 1000 : 0,
                        true, true, cancelled, progress);
                if (listener == null) {
                    return;
                }
                if (cancelled.get()) {
                    listener.onCanceled();
                } else {
                    // Progress is reported only once, as 1.0 at the end, and
                    // onCurrentWrittenVideoTime is never called; the library reports both while it
                    // writes.
                    listener.onProgress(1.0);
                    listener.onCompleted();
                }
            } catch (Exception e) {
                if (listener != null) {
                    listener.onFailed(e);
                }
            }
        }, "Mp4Composer").start();
        return this;
    }

    public void cancel() {
        cancelled.set(true);
    }
}
