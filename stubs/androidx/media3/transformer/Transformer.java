// Stand-in for media3 transformer's Transformer (not served): exports the clipping range of the item's media
// to the output path for real with MediaTrimmer (samples copied, not re-encoded), on a background thread, and
// reports to its listeners on the main thread.
package androidx.media3.transformer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.media3.common.C;
import androidx.media3.common.MediaItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public final class Transformer {

    public static final int PROGRESS_STATE_NOT_STARTED = 0;
    public static final int PROGRESS_STATE_WAITING_FOR_AVAILABILITY = 1;
    public static final int PROGRESS_STATE_AVAILABLE = 2;

    public interface Listener {
        default void onCompleted(@NonNull Composition composition, @NonNull ExportResult exportResult) {
        }

        default void onError(@NonNull Composition composition, @NonNull ExportResult exportResult,
                             @NonNull ExportException exportException) {
        }
    }

    private final Context context;
    private final List<Listener> listeners;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final AtomicInteger progress = new AtomicInteger();
    private volatile AtomicBoolean running;

    private Transformer(Builder builder) {
        this.context = builder.context;
        this.listeners = new ArrayList<>(builder.listeners);
    }

    /**
     * A second start while an export is running is accepted here, and both exports go on and
     * report to the listeners; media3 throws IllegalStateException instead.
     */
    public void start(@NonNull EditedMediaItem editedMediaItem, @NonNull String path) {
        MediaItem item = editedMediaItem.mediaItem;
        long startUs = item.clippingConfiguration.startPositionUs;
        long endUs = item.clippingConfiguration.endPositionUs == C.TIME_END_OF_SOURCE ? 0 : item.clippingConfiguration.endPositionUs;
        Composition composition = new Composition(editedMediaItem);
        AtomicBoolean cancelled = new AtomicBoolean();
        running = cancelled;
        progress.set(0);
        new Thread(() -> {
            Exception failure = null;
            try {
                MediaTrimmer.trim(context, item.localConfiguration.uri, path, startUs, endUs,
                        !editedMediaItem.removeVideo, true, cancelled, progress);
            } catch (Exception e) {
                failure = e;
            }
            Exception error = failure;
            mainHandler.post(() -> {
                if (cancelled.get()) {
                    return;
                }
                running = null;
                ExportResult result = new ExportResult(new File(path).length());
                for (Listener listener : listeners) {
                    if (error == null) {
                        listener.onCompleted(composition, result);
                    } else {
                        listener.onError(composition, result, new ExportException(String.valueOf(error.getMessage()), error));
                    }
                }
            });
        }, "Transformer").start();
    }

    public int getProgress(@NonNull ProgressHolder progressHolder) {
        if (running == null) {
            return PROGRESS_STATE_NOT_STARTED;
        }
        progressHolder.progress = progress.get();
        return PROGRESS_STATE_AVAILABLE;
    }

    public void cancel() {
        AtomicBoolean cancelled = running;
        if (cancelled != null) {
            cancelled.set(true);
        }
        running = null;
    }

    public static final class Builder {
        private final Context context;
        private final List<Listener> listeners = new ArrayList<>();

        public Builder(@NonNull Context context) {
            this.context = context.getApplicationContext();
        }

        @NonNull
        public Builder setVideoMimeType(@NonNull String videoMimeType) {
            // The MIME type is ignored in this stub; media3 transcodes the output video to it.
            return this;
        }

        @NonNull
        public Builder setAudioMimeType(@NonNull String audioMimeType) {
            // The MIME type is ignored in this stub; media3 encodes the output audio to it.
            return this;
        }

        @NonNull
        public Builder addListener(@NonNull Listener listener) {
            listeners.add(listener);
            return this;
        }

        @NonNull
        public Transformer build() {
            return new Transformer(this);
        }
    }
}
