/*
 * Lets the user pick a time range of an audio file, preview that range on a loop, and export it as
 * an audio-only file that is handed back as this chain step's result. onCreate reads the step
 * input and sends metadata and waveform extraction to a single background thread. The results
 * return to the UI thread, which sets up the player and the range view. Range-view callbacks
 * update startMs and endMs and pause or resume the preview. The continue button runs a clipping
 * export into a cache file; when it completes, resultCallback checks the size limit and completes
 * the step. Two self-reposting runnables on mainHandler, one for playback and one for export
 * progress, share the flags playing, exporting and exportCancelled, and must be removed on pause
 * and destroy so none runs against a released player.
 */
package com.ai.photoart.fx.ui.custom.basic;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.OptIn;
import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.common.util.UnstableApi;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.transformer.Composition;
import androidx.media3.transformer.EditedMediaItem;
import androidx.media3.transformer.ExportException;
import androidx.media3.transformer.ExportResult;
import androidx.media3.transformer.ProgressHolder;
import androidx.media3.transformer.Transformer;

import com.ai.photoart.fx.common.utils.WaveformExtractor;
import com.ai.photoart.fx.common.utils.AnalyticsUtils;
import com.ai.photoart.fx.common.utils.FileUtils;
import com.ai.photoart.fx.common.utils.MediaFileUtils;
import com.ai.photoart.fx.contract.basic.NonNullResultCallback;
import com.ai.photoart.fx.contract.chain.ChainHostActivity;
import com.ai.photoart.fx.contract.media.config.AudioTrimConfig;
import com.ai.photoart.fx.contract.media.step.AudioTrimStep;
import com.ai.photoart.fx.databinding.ActivityAudioTrimBinding;
import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.ui.dialog.CommonDialogFragment;
import com.ai.photoart.fx.widget.AudioWaveformView;
import com.generator.art.ai.R;
import com.quametix.common.utils.LogUtils;

import java.io.File;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Opting in to UnstableApi covers the Media3 player and Transformer calls below, several of which
 * carry that marker.
 */
@OptIn(markerClass = UnstableApi.class)
public class AudioTrimActivity extends ChainHostActivity<AudioTrimStep.Input, AudioTrimStep.Output>
        implements AudioWaveformView.TrimRangeListener {

    private static final String TAG = StringDecoder.decode("", "");

    /**
     * Playback position is checked this often, so the preview can run past endMs by roughly one
     * interval before it jumps back to startMs.
     */
    private static final int PLAYBACK_POLL_INTERVAL_MS = 20;
    private static final int COMPRESS_POLL_INTERVAL_MS = 500;
    /**
     * The waveform gets 128 samples for each maxDurationMs window of audio, clamped to
     * [MIN_SAMPLE_COUNT, MAX_SAMPLE_COUNT]; see extractMetadataAndWaveform for a worked value.
     */
    private static final int DEFAULT_SAMPLE_COUNT = 128;
    private static final int MIN_SAMPLE_COUNT = 128;
    private static final int MAX_SAMPLE_COUNT = 16384;

    private ActivityAudioTrimBinding binding;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A single daemon thread runs the metadata and waveform work off the UI thread; onDestroy
     * calls shutdownNow to interrupt it.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor(
            r -> {
                Thread t = new Thread(r, StringDecoder.decode("", ""));
                t.setDaemon(true);
                return t;
            });

    /**
     * Stays null until valid metadata has been applied and again after onDestroy, which is why
     * each user null-checks it.
     */
    private ExoPlayer player;
    /**
     * Non-null only while an export is running; the progress poller stops once it is cleared.
     */
    private Transformer transformer;

    private Uri audioUri;
    /**
     * Copied from the step config; loadInputConfig rejects maxDurationMs <= 0, while minDurationMs
     * <= 0 falls back to one second and maxSizeBytes <= 0 disables the size check.
     */
    private long maxDurationMs;
    private long minDurationMs;
    private long maxSizeBytes;
    private String businessType;
    /**
     * Stays 0 until metadata passes every check, and both export and waveform updates refuse to
     * run while it is 0.
     */
    private long totalDurationMs;

    /**
     * Selected range in milliseconds, starting as [0, min(total, max)] and then driven by
     * onRangeChanged.
     */
    private long startMs;
    private long endMs;
    /**
     * The user's intended play state, not the player's: dragging pauses the player but leaves this
     * true, so playback resumes once the drag ends.
     */
    private boolean playing;
    // 进入后台时正在播放，回到前台时恢复
    private boolean resumePlaying;
    /**
     * Cache path of the running export, cleared and deleted on cancel, on error and on destroy.
     */
    private String tempOutputPath;
    private boolean exporting;
    /**
     * Set before transformer.cancel() so that any listener callback arriving after a cancel skips
     * UI work and discards the file.
     */
    private boolean exportCancelled;

    /**
     * Receives the exported file path from onCompleted and routes it to onOutputReady for the size
     * check.
     */
    @NonNull
    public final NonNullResultCallback<String> resultCallback = this::onOutputReady;

    /**
     * Reposts itself every PLAYBACK_POLL_INTERVAL_MS and stops by itself once player is null.
     */
    private final Runnable playbackProgressTask = new Runnable() {
        @Override
        public void run() {
            if (player == null) {
                return;
            }
            long currentPos = player.getCurrentPosition();
            // 循环播放截取范围 [startMs, endMs]
            if (currentPos > endMs || currentPos < startMs) {
                // Example: with a range of [5000, 15000], a position of 15020 seeks back to 5000.
                // A position before 5000, for example after a seek, is also pulled into range.
                player.seekTo(startMs);
                currentPos = startMs;
            }
            binding.flClip.setProgress(currentPos);
            mainHandler.postDelayed(this, PLAYBACK_POLL_INTERVAL_MS);
        }
    };

    /**
     * One holder is reused on every poll; Transformer writes a percentage into it only when
     * progress is available, so the label can show the previous value for a while.
     */
    private final ProgressHolder progressHolder = new ProgressHolder();
    private final Runnable compressProgressTask = new Runnable() {
        @Override
        public void run() {
            // Ends the polling loop once the export finishes, fails or is cancelled, since each of
            // those paths sets transformer to null.
            if (transformer == null) {
                return;
            }
            transformer.getProgress(progressHolder);
            binding.tvLoading.setText(String.format(Locale.getDefault(),
                    StringDecoder.decode("", ""),
                    getString(R.string.compressing), progressHolder.progress));
            mainHandler.postDelayed(this, COMPRESS_POLL_INTERVAL_MS);
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Finishing before the layout is inflated leaves binding null, so the return is needed to
        // skip every step that uses it.
        if (!loadInputConfig()) {
            finish();
            return;
        }
        binding = ActivityAudioTrimBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        bindListeners();
        // Reading metadata and decoding the waveform can block, so it runs on the executor; the
        // results come back through runOnUiThread.
        executor.execute(this::extractMetadataAndWaveform);
    }

    private void bindListeners() {
        binding.btnBack.setOnClickListener(this::onBackClicked);
        // The playback marker stays hidden until the first range drag ends, when onRangeChanged
        // shows it.
        binding.flClip.setProgressVisibility(false);
        binding.flClip.setCallback(this);
        binding.btnPlayPause.setOnClickListener(this::onPlayPauseClicked);
        binding.btnContinue.setOnClickListener(this::onTrimClicked);
        binding.ivCompressingClose.setOnClickListener(this::onCancelClicked);
    }

    private void onBackClicked(View v) {
        onBackPressed();
    }

    private void onPlayPauseClicked(View v) {
        togglePlayback();
    }

    private void onTrimClicked(View v) {
        startTrimExport();
    }

    private void onCancelClicked(View v) {
        // Taps on the close icon are ignored when no export is running.
        if (!exporting) {
            return;
        }
        // The flags change before cancel() so the Transformer listener sees the cancellation if it
        // is still called.
        exportCancelled = true;
        exporting = false;
        hideExportProgress();
        mainHandler.removeCallbacks(compressProgressTask);
        if (transformer != null) {
            try {
                transformer.cancel();
            } catch (Exception ignore) {
            }
            transformer = null;
        }
        // Removes any partly written output, because the export will not finish it.
        deleteFileQuietly(tempOutputPath);
        tempOutputPath = null;
        binding.btnContinue.setEnabled(true);
    }

    /**
     * Returns false when the input, the config or the audio URI is missing, or when maxDurationMs
     * <= 0; the caller then finishes the activity.
     */
    private boolean loadInputConfig() {
        if (input == null) {
            return false;
        }
        audioUri = input.getAudioUri();
        AudioTrimConfig config = input.getConfig();
        if (config == null) {
            return false;
        }
        maxDurationMs = config.getMaxDurationMs();
        minDurationMs = config.getMinDurationMs();
        maxSizeBytes = config.getMaxSizeBytes();
        businessType = input.getBusinessType();
        return audioUri != null && maxDurationMs > 0;
    }

    /**
     * Runs on the executor. durationMs stays -1 when the source cannot be read, the key is missing
     * or the value cannot be parsed, and the UI is told either way so it can show the error.
     */
    private void extractMetadataAndWaveform() {
        long durationMs = -1L;
        byte[] cover = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(this, audioUri);
            String durationStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (!TextUtils.isEmpty(durationStr)) {
                durationMs = Long.parseLong(durationStr);
            }
            cover = retriever.getEmbeddedPicture();
        } catch (Exception e) {
            LogUtils.verbose(TAG, StringDecoder.decode("", "") + e);
        } finally {
            try {
                retriever.release();
            } catch (Exception ignore) {
            }
        }
        long finalDurationMs = durationMs;
        byte[] finalCover = cover;
        // Metadata is posted before waveform extraction starts, so applyMetadata can set
        // totalDurationMs before any samples arrive.
        runOnUiThread(() -> onMetadataLoaded(finalDurationMs, finalCover));
        // No waveform is decoded for audio with an unknown duration, because onMetadataLoaded
        // already shows an error for it.
        if (durationMs <= 0) {
            return;
        }
        // Example: 95000 ms of audio with a 30000 ms maximum gives ceil(3.17) = 4, so 4 * 128 =
        // 512 samples; a 10000 ms file gives ceil(0.33) = 1, so 128 samples.
        int sampleCount = (int) (DEFAULT_SAMPLE_COUNT * Math.ceil((double) durationMs / maxDurationMs));
        sampleCount = Math.min(MAX_SAMPLE_COUNT, Math.max(MIN_SAMPLE_COUNT, sampleCount));
        try {
            // The listener may be called from the extraction thread, so postWaveform moves each
            // result onto the UI thread.
            WaveformExtractor.extractWaveformWithListener(this, audioUri, sampleCount, this::postWaveform);
        } catch (Exception e) {
            LogUtils.verbose(TAG, StringDecoder.decode("", "") + e);
        }
    }

    private void onMetadataLoaded(long durationMs, byte[] coverBytes) {
        applyMetadata(durationMs, coverBytes);
    }

    private void applyMetadata(long durationMs, byte[] coverBytes) {
        // The posted runnable can run after the user has left, when the views must no longer be
        // touched.
        if (isDestroyed() || isFinishing()) {
            return;
        }
        if (durationMs <= 0) {
            showErrorDialog(getString(R.string.upload_failed_desc));
            return;
        }
        // Example: with minDurationMs at 0 the limit is 1000 ms, so an 800 ms file is rejected
        // with "1" in the tip; the seconds value is truncated, so a 2500 ms minimum shows 2.
        if (durationMs < getEffectiveMinDuration()) {
            CommonDialogFragment.showTextDialog(getSupportFragmentManager(),
                    getString(R.string.audio_duration_too_short_tip, (int) (getEffectiveMinDuration() / 1000L)),
                    null,
                    new CommonDialogFragment.Callback() {
                        @Override
                        public void onConfirm() {
                            finish();
                        }

                        @Override
                        public void onDismiss() {
                            // After onConfirm the dialog is also dismissed, and this check avoids
                            // calling finish a second time.
                            if (!isFinishing()) {
                                finish();
                            }
                        }
                    });
            return;
        }
        if (coverBytes != null) {
            try {
                Bitmap bm = BitmapFactory.decodeByteArray(coverBytes, 0, coverBytes.length);
                if (bm != null) {
                    binding.ivCover.setImageBitmap(bm);
                }
            } catch (Exception e) {
                LogUtils.verbose(TAG, StringDecoder.decode("", "") + e);
            }
        }
        // Example: a 95000 ms file with a 30000 ms maximum starts with the range [0, 30000]; a
        // 12000 ms file starts with [0, 12000].
        totalDurationMs = durationMs;
        startMs = 0;
        endMs = Math.min(durationMs, maxDurationMs);

        setupPlayer();
        // The view starts with an empty waveform, and samples streamed in by updateWaveform fill
        // it later.
        binding.flClip.post(this::loadWaveform);
        updateDurationLabel();
        binding.btnContinue.setEnabled(true);
    }

    private void updateWaveform(float[] samples) {
        if (isDestroyed() || isFinishing()) {
            return;
        }
        // Samples are dropped when the metadata was rejected, because totalDurationMs is then
        // still 0.
        if (totalDurationMs <= 0) {
            return;
        }
        binding.flClip.setWaveformSamples(samples);
    }

    private void postWaveform(float[] samples) {
        // The UI thread gets its own copy, so later writes by the extracting thread cannot change
        // what is drawn.
        float[] snapshot = samples.clone();
        runOnUiThread(() -> updateWaveform(snapshot));
    }

    private void loadWaveform() {
        // The minimum and maximum durations passed here limit how narrow or wide the user can drag
        // the range.
        binding.flClip.initWaveform(new float[0], totalDurationMs, DEFAULT_SAMPLE_COUNT, getEffectiveMinDuration(), maxDurationMs);
    }

    private void setupPlayer() {
        player = new ExoPlayer.Builder(this).build();
        player.addListener(new Player.Listener() {
            @Override
            public void onPlayerError(@NonNull PlaybackException error) {
                LogUtils.verbose(StringDecoder.decode("", ""), StringDecoder.decode("", "") + error);
                if (!isDestroyed() && !isFinishing()) {
                    showErrorDialog(getString(R.string.upload_failed_desc));
                }
            }
        });
        player.setMediaItem(MediaItem.fromUri(audioUri));
        player.prepare();
        player.seekTo(0);
        // Playback starts on its own, so the playing flag and the pause icon are set to match, and
        // the poller begins looping the range.
        player.setPlayWhenReady(true);
        playing = true;
        binding.btnPlayPause.setImageResource(R.drawable.custom_audio_trim_ic_pause);
        mainHandler.post(playbackProgressTask);
    }

    /**
     * Switches the player, the playing flag and the button icon together; does nothing before the
     * player exists.
     */
    private void togglePlayback() {
        if (player == null) {
            return;
        }
        if (playing) {
            player.pause();
            playing = false;
            binding.btnPlayPause.setImageResource(R.drawable.custom_audio_trim_ic_play);
        } else {
            player.play();
            playing = true;
            binding.btnPlayPause.setImageResource(R.drawable.custom_audio_trim_ic_pause);
        }
    }

    private void updateDurationLabel() {
        // Shows the range length in seconds as a float; for example, a range of [5000, 30000]
        // gives 25.0.
        binding.tvClipTime.setText(String.format(Locale.getDefault(), StringDecoder.decode("", ""), (endMs - startMs) / 1000f));
    }

    private long getEffectiveMinDuration() {
        // When the config sets no minimum, one second is used.
        return minDurationMs > 0 ? minDurationMs : TimeUnit.SECONDS.toMillis(1);
    }

    /**
     * Pauses while the marker is being dragged and resumes on release only if the user had
     * playback on. The seek happens in both cases, and the poller pulls any target outside the
     * range back to startMs.
     */
    @Override
    public void onSeek(long startMillSec, boolean finished) {
        if (player == null) {
            return;
        }
        // 跳转时暂停播放
        if (!finished) {
            player.pause();
        }
        // 跳转后恢复播放
        if (finished && playing) {
            player.play();
        }
        player.seekTo(startMillSec);
    }

    @Override
    public void onRangeChanged(long startMillSec, long endMillSec, boolean finished) {
        // The range is stored first so that the playback poller loops over the new bounds at once.
        startMs = startMillSec;
        endMs = endMillSec;
        updateDurationLabel();
        // 拖动时始终暂停播放
        if (!finished) {
            binding.flClip.setProgressVisibility(false);
            if (player != null) {
                player.pause();
            }
        } else {
            binding.flClip.setProgressVisibility(true);
            // 拖动结束后恢复播放
            if (playing && player != null) {
                player.play();
            }
        }
    }

    private void startTrimExport() {
        if (exporting) {
            return;
        }
        // Rejects taps that come before metadata is loaded and ranges that are empty, reversed or
        // beyond the file; for example, start 5000 with end 5000 is refused.
        if (totalDurationMs <= 0 || startMs < 0 || endMs > totalDurationMs || endMs <= startMs) {
            LogUtils.verbose(TAG, StringDecoder.decode("", "") + startMs + StringDecoder.decode("", "") + endMs + StringDecoder.decode("", "") + totalDurationMs);
            return;
        }
        exporting = true;
        exportCancelled = false;
        tempOutputPath = MediaFileUtils.createCacheFilePath();
        binding.btnContinue.setEnabled(false);
        AnalyticsUtils.logPairEvent(StringDecoder.decode("", ""),
                new Pair<>(StringDecoder.decode("", ""), StringDecoder.decode("", "")),
                new Pair<>(StringDecoder.decode("", ""), String.valueOf(totalDurationMs / 1000)));

        // The clipping configuration keeps only [startMs, endMs], and removing video drops any
        // picture track, so the output holds audio alone.
        MediaItem mediaItem = new MediaItem.Builder()
                .setUri(audioUri)
                .setClippingConfiguration(new MediaItem.ClippingConfiguration.Builder()
                        .setStartPositionMs(startMs)
                        .setEndPositionMs(endMs)
                        .build())
                .build();
        EditedMediaItem editedMediaItem = new EditedMediaItem.Builder(mediaItem)
                .setRemoveVideo(true)
                .build();

        // The Transformer is built on the UI thread, so its listener callbacks arrive on the main
        // looper and may touch the views directly.
        transformer = new Transformer.Builder(this)
                .setAudioMimeType(StringDecoder.decode("", ""))
                .addListener(new Transformer.Listener() {
                    @Override
                    public void onCompleted(@NonNull Composition composition, @NonNull ExportResult exportResult) {
                        mainHandler.removeCallbacks(compressProgressTask);
                        transformer = null;
                        // A completion that arrives after a cancel discards the file without
                        // touching the UI, which onCancelClicked or onDestroy has already reset.
                        if (exportCancelled) {
                            exporting = false;
                            deleteFileQuietly(tempOutputPath);
                            tempOutputPath = null;
                            return;
                        }
                        exporting = false;
                        hideExportProgress();
                        binding.btnContinue.setEnabled(true);
                        // The path is captured before the field is cleared, because the callback
                        // and analytics below still need it.
                        String output = tempOutputPath;
                        tempOutputPath = null;
                        AnalyticsUtils.logPairEvent(StringDecoder.decode("", ""),
                                new Pair<>(StringDecoder.decode("", ""), StringDecoder.decode("", "")),
                                new Pair<>(StringDecoder.decode("", ""), String.valueOf((endMs - startMs) / 1000)),
                                new Pair<>(StringDecoder.decode("", ""), String.valueOf(FileUtils.getSize(new File(output)) / 1024)));
                        resultCallback.onActivityResult(output);
                    }

                    @Override
                    public void onError(@NonNull Composition composition,
                                        @NonNull ExportResult exportResult,
                                        @NonNull ExportException exportException) {
                        // On failure the partial file is always deleted; the overlay and button
                        // are restored only when the user did not cancel.
                        mainHandler.removeCallbacks(compressProgressTask);
                        transformer = null;
                        exporting = false;
                        deleteFileQuietly(tempOutputPath);
                        tempOutputPath = null;
                        if (exportCancelled) {
                            return;
                        }
                        hideExportProgress();
                        binding.btnContinue.setEnabled(true);
                        LogUtils.verbose(StringDecoder.decode("", ""), StringDecoder.decode("", "") + exportException);
                    }
                }).build();
        // Polling starts after start() so that transformer is set when the first progress read
        // runs.
        transformer.start(editedMediaItem, tempOutputPath);
        mainHandler.post(compressProgressTask);
        showExportProgress();
    }

    private void showExportProgress() {
        binding.lyLoadingContainer.setVisibility(View.VISIBLE);
        binding.tvLoading.setText(String.format(Locale.getDefault(), StringDecoder.decode("", ""), getString(R.string.compressing)));
    }

    private void hideExportProgress() {
        binding.lyLoadingContainer.setVisibility(View.GONE);
    }

    /**
     * A null path or a missing file is ignored, and a failed delete is neither reported nor
     * retried.
     */
    private static void deleteFileQuietly(String path) {
        if (path == null) {
            return;
        }
        try {
            File file = new File(path);
            if (file.exists()) {
                //noinspection ResultOfMethodCallIgnored
                file.delete();
            }
        } catch (Exception ignore) {
        }
    }

    private void onOutputReady(String outputPath) {
        // 校验文件大小
        if (maxSizeBytes > 0) {
            File outputFile = new File(outputPath);
            if (outputFile.length() > maxSizeBytes) {
                // The oversized file is deleted and the activity stays open with the button
                // already re-enabled, so the user can choose a shorter range and export again.
                deleteFileQuietly(outputPath);
                CommonDialogFragment.showSimpleDialog(getSupportFragmentManager(),
                        getString(R.string.audio_size_limit_tip, maxSizeBytes / 1024 / 1024 + StringDecoder.decode("", "")),
                        null);
                return;
            }
        }
        // Completing the step hands the exported path and business type to the chain host.
        complete(new AudioTrimStep.Output(outputPath, businessType));
    }

    /**
     * Both confirming and dismissing close the activity, since the error leaves nothing usable on
     * screen.
     */
    private void showErrorDialog(String message) {
        CommonDialogFragment.showTextDialog(getSupportFragmentManager(), message, null, new CommonDialogFragment.Callback() {
            @Override
            public void onConfirm() {
                finish();
            }

            @Override
            public void onDismiss() {
                if (!isFinishing()) {
                    finish();
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The user's play state is saved first, because togglePlayback sets playing to false.
        resumePlaying = playing;
        if (playing) {
            togglePlayback();
        }
        // Stops the 20 ms poller while the activity is in the background; onResume posts it again.
        mainHandler.removeCallbacks(playbackProgressTask);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (player != null) {
            // 加载完成于后台时 setupPlayer 已启动轮询：只保留一份
            mainHandler.removeCallbacks(playbackProgressTask);
            mainHandler.post(playbackProgressTask);
        }
        // togglePlayback restarts playback here because onPause left playing false.
        if (resumePlaying) {
            resumePlaying = false;
            togglePlayback();
        }
    }

    @Override
    protected void onDestroy() {
        // All pending pollers are removed first so none runs against the player released below.
        mainHandler.removeCallbacksAndMessages(null);
        // shutdownNow interrupts any extraction still running, and its results would be dropped
        // anyway by the isDestroyed checks.
        executor.shutdownNow();

        if (player != null) {
            try {
                player.release();
            } catch (Exception ignore) {
            }
            player = null;
        }

        if (transformer != null) {
            // The flag is set before cancel() so that a listener callback arriving later does not
            // update the views of the destroyed activity.
            exportCancelled = true;
            try {
                transformer.cancel();
            } catch (Exception ignore) {
            }
            transformer = null;
            deleteFileQuietly(tempOutputPath);
            tempOutputPath = null;
        }
        super.onDestroy();
    }

}
