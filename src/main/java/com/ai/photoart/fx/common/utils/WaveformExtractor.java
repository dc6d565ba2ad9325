/*
 * Turns an audio stream into a fixed-length array of amplitudes in the range 0 to 1 for drawing a
 * waveform. extractWaveformWithListener selects a track with MediaExtractor, decodes it through a
 * MediaCodec to PCM, and adds the absolute value of every decoded sample into one of targetN bins.
 * It then divides each bin's mean by a fixed scale. While decoding, it can hand partial arrays to
 * a listener, throttled by time and bin index, and it always releases the codec and extractor at
 * the end. downsampleAbsPeaks is a separate in-memory path that normalizes by the loudest bin
 * instead of the fixed scale.
 */
package com.ai.photoart.fx.common.utils;

import android.content.Context;
import android.media.AudioFormat;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.SystemClock;

import com.ai.photoart.fx.StringDecoder;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public final class WaveformExtractor {

    /**
     * Both dequeue calls wait at most 10 ms, so each loop pass returns quickly enough to notice a
     * thread interrupt.
     */
    private static final long DEQUEUE_TIMEOUT_US = 10_000L;
    /**
     * A bin mean is divided by this, so a mean of 4096 gives 0.5, and any mean of 8192 or more is
     * clamped to 1.
     */
    private static final float AMPLITUDE_SCALE = 8192f;
    /** 进度回调最小间隔 */
    private static final long MIN_UPDATE_INTERVAL_MS = 200L;

    private WaveformExtractor() {
    }

    /** 进度监听：解码过程中回调已完成部分的波形，结束时回调完整波形 */
    public interface WaveformListener {
        void onProgress(float[] partialWaveform);
    }

    /**
     * Splits the samples into targetN contiguous ranges and stores each range's mean absolute
     * value, then divides all values by the largest one, so the loudest bin becomes 1. For S = 10
     * and targetN = 4, the boundaries i*10/4 are 0, 2, 5, 7, 10, giving ranges of 2, 3, 2 and 3
     * samples. When there are fewer samples than bins, some ranges are empty and stay 0. A null or
     * empty input returns all zeros.
     */
    static float[] downsampleAbsPeaks(short[] samples, int targetN) {
        if (targetN <= 0) {
            throw new IllegalArgumentException(StringDecoder.decode("", ""));
        }
        float[] out = new float[targetN];
        if (samples == null || samples.length == 0) {
            return out;
        }
        final int S = samples.length;
        float globalMax = 0f;
        for (int i = 0; i < targetN; i++) {
            // The long casts keep i * S from overflowing int on long inputs.
            int a = (int) ((long) i * S / (long) targetN);
            int b = (int) ((long) (i + 1) * S / (long) targetN);
            if (b <= a) {
                out[i] = 0f;
                continue;
            }
            long sum = 0L;
            for (int j = a; j < b; j++) {
                sum += Math.abs(samples[j]);
            }
            float avg = (float) sum / (float) (b - a);
            out[i] = avg;
            if (avg > globalMax) {
                globalMax = avg;
            }
        }
        // If every sample is 0, globalMax stays 0 and the division is skipped, leaving all zeros
        // instead of NaN.
        if (globalMax > 0f) {
            for (int i = 0; i < targetN; i++) {
                out[i] = out[i] / globalMax;
            }
        }
        return out;
    }

    /**
     * Builds a progress snapshot: only bins below filledBins are computed, with the same scaling
     * and clamp as the final result. Bins past that point, and bins with no samples, stay 0.
     */
    static float[] averageBuckets(long[] bucketSum, long[] bucketCount, int filledBins, int targetN) {
        float[] out = new float[targetN];
        int limit = Math.min(filledBins, targetN);
        for (int i = 0; i < limit; i++) {
            long count = bucketCount[i];
            if (count <= 0L) continue;
            float v = (float) ((double) bucketSum[i] / (double) count) / AMPLITUDE_SCALE;
            if (v > 1f) v = 1f;
            out[i] = v;
        }
        return out;
    }

    public static float[] extractWaveform(
            Context context,
            Uri audioUri,
            int targetN) throws IOException {
        return extractWaveformWithListener(context, audioUri, targetN, null);
    }

    public static float[] extractWaveformWithListener(
            Context context,
            Uri audioUri,
            int targetN,
            WaveformListener listener) throws IOException {
        if (targetN <= 0) {
            throw new IllegalArgumentException(StringDecoder.decode("", ""));
        }
        MediaExtractor extractor = new MediaExtractor();
        MediaCodec codec = null;
        try {
            // Opening the source can throw IOException directly, which propagates after the
            // finally block releases the extractor.
            extractor.setDataSource(context, audioUri, null);
            int audioTrackIndex = -1;
            MediaFormat audioFormat = null;
            // Picks the first track whose format string starts with the decoded prefix; later
            // tracks are never looked at.
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat f = extractor.getTrackFormat(i);
                String mime = f.getString(StringDecoder.decode("", ""));
                if (mime != null && mime.startsWith(StringDecoder.decode("", ""))) {
                    audioTrackIndex = i;
                    audioFormat = f;
                    break;
                }
            }
            if (audioTrackIndex < 0 || audioFormat == null) {
                throw new IOException(StringDecoder.decode("", "") + audioUri);
            }
            extractor.selectTrack(audioTrackIndex);
            // Missing format keys fall back to duration 0, sample rate 0 and one channel. A zero
            // duration or rate leaves the sample-count estimate at 0 and switches binning to the
            // modulo branch below.
            long durationUs = audioFormat.containsKey(StringDecoder.decode("", ""))
                    ? audioFormat.getLong(StringDecoder.decode("", "")) : 0L;
            int sampleRate = audioFormat.containsKey(StringDecoder.decode("", ""))
                    ? audioFormat.getInteger(StringDecoder.decode("", "")) : 0;
            int channelCount = audioFormat.containsKey(StringDecoder.decode("", ""))
                    ? audioFormat.getInteger(StringDecoder.decode("", "")) : 1;
            long totalSamplesEstimate = 0L;
            if (durationUs > 0L && sampleRate > 0) {
                // Counts interleaved samples of all channels. For example, 2,000,000 µs at 44100
                // Hz with 2 channels gives 88200 * 2 = 176400.
                totalSamplesEstimate = (durationUs * sampleRate / 1_000_000L) * channelCount;
            }
            String mime = audioFormat.getString(StringDecoder.decode("", ""));
            codec = MediaCodec.createDecoderByType(mime);
            // Asks the decoder for 16-bit PCM output. The output format may still report another
            // encoding, which the format-change branch picks up.
            audioFormat.setInteger(StringDecoder.decode("", ""), AudioFormat.ENCODING_PCM_16BIT);
            codec.configure(audioFormat, null, null, 0);
            codec.start();

            long[] bucketSum = new long[targetN];
            long[] bucketCount = new long[targetN];
            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
            boolean inputDone = false;
            boolean outputDone = false;
            int pcmEncoding = AudioFormat.ENCODING_PCM_16BIT;
            int currentBucket = 0;
            long sampleIndex = 0L;
            long lastUpdateUptime = 0L;
            int lastReportedBucket = -1;

            // Each pass feeds at most one input buffer and drains at most one output buffer, until
            // an output buffer carries the end-of-stream flag.
            while (!outputDone) {
                // Thread.interrupted also clears the flag. InterruptedIOException is an
                // IOException, so the caller sees it through the declared throws clause.
                if (Thread.interrupted()) {
                    throw new InterruptedIOException(StringDecoder.decode("", ""));
                }
                if (!inputDone) {
                    int inIndex = codec.dequeueInputBuffer(DEQUEUE_TIMEOUT_US);
                    if (inIndex >= 0) {
                        ByteBuffer inputBuffer = codec.getInputBuffer(inIndex);
                        int sampleSize;
                        if (inputBuffer == null) {
                            sampleSize = -1;
                        } else {
                            sampleSize = extractor.readSampleData(inputBuffer, 0);
                        }
                        // A negative read means the extractor has no more samples, so an empty
                        // buffer flagged end-of-stream is queued instead and no further input is
                        // fed.
                        if (sampleSize < 0) {
                            codec.queueInputBuffer(inIndex, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            long pts = extractor.getSampleTime();
                            codec.queueInputBuffer(inIndex, 0, sampleSize, pts, 0);
                            extractor.advance();
                        }
                    }
                }
                int outIndex = codec.dequeueOutputBuffer(bufferInfo, DEQUEUE_TIMEOUT_US);
                // Updates the encoding used to interpret later buffers; continue restarts the
                // loop, since no buffer index comes with this code.
                if (outIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    MediaFormat newFormat = codec.getOutputFormat();
                    if (newFormat.containsKey(StringDecoder.decode("", ""))) {
                        pcmEncoding = newFormat.getInteger(StringDecoder.decode("", ""));
                    }
                    continue;
                }
                if (outIndex >= 0) {
                    ByteBuffer outBuf = codec.getOutputBuffer(outIndex);
                    if (outBuf != null && bufferInfo.size > 0) {
                        ((Buffer) outBuf).position(bufferInfo.offset);
                        ((Buffer) outBuf).limit(bufferInfo.offset + bufferInfo.size);
                        // order changes the byte order of outBuf itself, and the short or float
                        // view covers only position to limit, that is, the valid bytes of this
                        // buffer.
                        ByteBuffer leBuf = outBuf.order(ByteOrder.LITTLE_ENDIAN);
                        boolean isFloat = (pcmEncoding == AudioFormat.ENCODING_PCM_FLOAT);
                        ShortBuffer shortBuf = isFloat ? null : leBuf.asShortBuffer();
                        FloatBuffer floatBuf = isFloat ? leBuf.asFloatBuffer() : null;
                        int n = isFloat ? floatBuf.remaining() : shortBuf.remaining();
                        for (int i = 0; i < n; i++) {
                            int val;
                            if (isFloat) {
                                // Float samples are scaled to the 16-bit range and clamped, so 1.0
                                // becomes 32767 and 0.5 becomes 16384.
                                float f = Math.abs(floatBuf.get()) * 32768f;
                                val = (int) (f > 32767f ? 32767f : f);
                            } else {
                                val = Math.abs(shortBuf.get());
                            }
                            int bin;
                            if (totalSamplesEstimate > 0) {
                                // Maps the running sample position to a bin proportionally. With
                                // targetN = 100 and an estimate of 176400, sample 88200 lands in
                                // bin 50. Samples past the estimate are kept in the last bin.
                                bin = (int) (sampleIndex * targetN / totalSamplesEstimate);
                                if (bin >= targetN) bin = targetN - 1;
                            } else {
                                // Without an estimate, samples go to bins in rotation, 0, 1, …,
                                // targetN-1, 0, …, so every bin receives roughly the same share.
                                bin = (int) (sampleIndex % targetN);
                            }
                            bucketSum[bin] += val;
                            bucketCount[bin]++;
                            sampleIndex++;
                            if (bin != currentBucket) {
                                // 仅在进入新的 bin 时回调，并限制回调频率
                                if (listener != null && bin > lastReportedBucket) {
                                    long now = SystemClock.uptimeMillis();
                                    if (now - lastUpdateUptime >= MIN_UPDATE_INTERVAL_MS) {
                                        lastReportedBucket = bin;
                                        float[] partial = averageBuckets(bucketSum, bucketCount, lastReportedBucket, targetN);
                                        listener.onProgress(partial);
                                        lastUpdateUptime = now;
                                    }
                                }
                                currentBucket = bin;
                            }
                        }
                    }
                    // Every dequeued output buffer is returned to the codec, including empty ones,
                    // so the codec does not run out of output buffers.
                    codec.releaseOutputBuffer(outIndex, false);
                    if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        outputDone = true;
                    }
                }
            }

            // Same scaling as averageBuckets, but over all targetN bins. A bin that received no
            // samples stays 0.
            float[] out = new float[targetN];
            for (int i = 0; i < targetN; i++) {
                if (bucketCount[i] <= 0L) {
                    continue;
                }
                float v = (float) ((double) bucketSum[i] / (double) bucketCount[i]) / AMPLITUDE_SCALE;
                if (v > 1f) v = 1f;
                out[i] = v;
            }
            if (listener != null) {
                // The listener gets a copy, so changes it makes do not reach the array returned to
                // the caller.
                listener.onProgress(out.clone());
            }
            return out;
        } catch (RuntimeException e) {
            // Runtime failures from the codec or extractor are rethrown as IOException with the
            // original as the cause.
            throw new IOException(StringDecoder.decode("", "") + e.getMessage(), e);
        } finally {
            // stop and release are tried separately, and their errors are swallowed, so a failing
            // stop still lets release run and never hides the exception already propagating.
            if (codec != null) {
                try {
                    codec.stop();
                } catch (Exception ignore) {
                }
                try {
                    codec.release();
                } catch (Exception ignore) {
                }
            }
            try {
                extractor.release();
            } catch (Exception ignore) {
            }
        }
    }
}
