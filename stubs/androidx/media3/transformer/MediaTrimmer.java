// Helper of the stand-ins for media3 Transformer and Mp4Composer (neither library is served): cuts a time
// range out of a media file for real, by copying the samples of that range from MediaExtractor into
// MediaMuxer (no re-encoding, so scaling, frame rate and codec choices are not applied).
package androidx.media3.transformer;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.net.Uri;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public final class MediaTrimmer {

    private MediaTrimmer() {
    }

    /**
     * @param endUs end of the range, or a value <= 0 for the end of the source
     * @param progress set to 0..100 while running
     */
    public static void trim(@NonNull Context context, @NonNull Uri source, @NonNull String outputPath,
                            long startUs, long endUs, boolean keepVideo, boolean keepAudio,
                            @NonNull AtomicBoolean cancelled, @NonNull AtomicInteger progress) throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        MediaMuxer muxer = null;
        try {
            extractor.setDataSource(context, source, null);
            int trackCount = extractor.getTrackCount();
            int[] muxerTracks = new int[trackCount];
            int bufferSize = 1024 * 1024;
            muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            boolean any = false;
            for (int i = 0; i < trackCount; i++) {
                muxerTracks[i] = -1;
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                boolean video = mime != null && mime.startsWith("video/");
                boolean audio = mime != null && mime.startsWith("audio/");
                if ((video && keepVideo) || (audio && keepAudio)) {
                    extractor.selectTrack(i);
                    muxerTracks[i] = muxer.addTrack(format);
                    if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
                        bufferSize = Math.max(bufferSize, format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE));
                    }
                    any = true;
                }
            }
            if (!any) {
                throw new IOException("No track to keep in " + source);
            }
            muxer.start();
            if (startUs > 0) {
                // SEEK_TO_PREVIOUS_SYNC starts at the sync sample at or before startUs, so earlier
                // samples are copied too, their shifted times clamped to 0.
                extractor.seekTo(startUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            }
            ByteBuffer buffer = ByteBuffer.allocate(bufferSize);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            while (!cancelled.get()) {
                int track = extractor.getSampleTrackIndex();
                if (track < 0) {
                    break;
                }
                long timeUs = extractor.getSampleTime();
                // Samples come interleaved across the selected tracks, so the first one past endUs
                // on any track ends the copy for all.
                if (endUs > 0 && timeUs > endUs) {
                    break;
                }
                int size = extractor.readSampleData(buffer, 0);
                if (size < 0) {
                    break;
                }
                if (muxerTracks[track] >= 0) {
                    info.set(0, size, Math.max(0, timeUs - startUs), extractor.getSampleFlags());
                    muxer.writeSampleData(muxerTracks[track], buffer, info);
                }
                // When endUs is 0 or below, or not past startUs, progress skips straight to 100 at
                // the end.
                if (endUs > startUs) {
                    progress.set((int) Math.min(100, Math.max(0, (timeUs - startUs) * 100 / (endUs - startUs))));
                }
                if (!extractor.advance()) {
                    break;
                }
            }
            muxer.stop();
            progress.set(100);
        } finally {
            extractor.release();
            if (muxer != null) {
                try {
                    muxer.release();
                } catch (RuntimeException ignored) {
                }
            }
        }
    }
}
