/*
 * Lets the user choose a time range of a video, previews it looping inside that range, and exports
 * the trimmed clip to a cache file whose path becomes the step output. onCreate reads the input
 * config, and loadVideoMetadata reads size, rotation and duration and wires the views. The trim
 * callbacks keep startPositionMs and endPositionMs current and refresh the duration or credit-cost
 * label. Export goes through checkLimit to startExport, which probes hardware encoders and runs
 * Mp4Composer, falling back to Media3 Transformer when no encoder fits or the composer fails. Both
 * paths end in resultCallback, then deliverResult.
 */
package com.ai.photoart.fx.ui.custom.basic;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.OptIn;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.media3.common.MediaItem;
import androidx.media3.common.util.UnstableApi;
import androidx.media3.effect.ScaleAndRotateTransformation;
import androidx.media3.transformer.Composition;
import androidx.media3.transformer.EditedMediaItem;
import androidx.media3.transformer.Effects;
import androidx.media3.transformer.ExportException;
import androidx.media3.transformer.ExportResult;
import androidx.media3.transformer.ProgressHolder;
import androidx.media3.transformer.Transformer;

import com.ai.photoart.fx.IntroCatalog;
import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.beans.LimitCondition;
import com.ai.photoart.fx.billing.BillingManager;
import com.ai.photoart.fx.billing.beans.BillingUtm;
import com.ai.photoart.fx.common.utils.AnalyticsUtils;
import com.ai.photoart.fx.common.utils.FileUtils;
import com.ai.photoart.fx.common.utils.ImageAspectUtils;
import com.ai.photoart.fx.common.utils.MediaFileUtils;
import com.ai.photoart.fx.contract.basic.NonNullResultCallback;
import com.ai.photoart.fx.contract.chain.ChainHostActivity;
import com.ai.photoart.fx.contract.media.config.VideoTrimConfig;
import com.ai.photoart.fx.contract.media.step.VideoTrimStep;
import com.ai.photoart.fx.databinding.ActivityVideoTrimBinding;
import com.ai.photoart.fx.material.limits.DimensionFitter;
import com.ai.photoart.fx.material.limits.MediaDimensionLimits;
import com.ai.photoart.fx.material.limits.PixelSize;
import com.ai.photoart.fx.settings.AppSettings;
import com.ai.photoart.fx.ui.dialog.CommonDialogFragment;
import com.ai.photoart.fx.ui.dialog.CreditsChargeDialogFragment;
import com.ai.photoart.fx.users.UserInfo;
import com.ai.photoart.fx.users.UserManager;
import com.ai.photoart.fx.widget.ClipFrameView;
import com.ai.photoart.fx.widget.ExoPlayerVideoView;
import com.daasuu.mp4compose.FillMode;
import com.daasuu.mp4compose.VideoFormatMimeType;
import com.daasuu.mp4compose.composer.Mp4Composer;
import com.generator.art.ai.R;
import com.google.common.collect.ImmutableList;
import com.quametix.common.utils.LogUtils;

import app.business.BusinessTypes;

import java.io.File;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class VideoTrimActivity extends ChainHostActivity<VideoTrimStep.Input, VideoTrimStep.Output>
		implements ClipFrameView.TrimListener, ExoPlayerVideoView.ProgressListener {

	private static final String billingPlacement = StringDecoder.decode("", "");

	private ActivityVideoTrimBinding binding;

	// 输入配置
	private Uri videoUri;
	/**
	 * Must be positive or loadInputConfig rejects the input; it is passed to the clip frame view
	 * as the longest selectable range.
	 */
	private long maxDurationMs;
	private long minDurationMs;
	/**
	 * A value of zero or less turns off the size check in deliverResult.
	 */
	private long maxSizeBytes;
	/**
	 * These four limits are copied into MediaDimensionLimits by both export paths to bound the
	 * output resolution.
	 */
	private int pixelLengthMin;
	private int pixelLengthMax;
	private long pixelAreaMin;
	private long pixelAreaMax;
	private String businessType;

	/**
	 * The selected range in milliseconds. The end starts as the full duration, onTrimChanged
	 * updates both, and both exports and the playback loop read them.
	 */
	private long startPositionMs;
	private long endPositionMs;
	// 总时长
	private long durationMs;
	// 视频宽高
	private int videoWidth;
	private int videoHeight;
	/**
	 * Read from metadata; pickEncoder swaps width and height when this is 90 or 270.
	 */
	private int rotationDegrees;

	// 裁剪音视频
	private Transformer transformer;
	/**
	 * Either exporter may be live; onCancelClick cancels and nulls both. outputPath is reassigned
	 * by each export, including the Transformer retry.
	 */
	private Mp4Composer mp4Composer;
	// 裁剪文件输出路径
	private String outputPath;

	// 裁剪完成后的回调
	@NonNull
	public final NonNullResultCallback<String> resultCallback = path -> VideoTrimActivity.this.deliverResult(path);

	/**
	 * Records whether the user left playback running, so it resumes after a drag only in that
	 * case; it starts true because setupTrimViews begins playing.
	 */
	private boolean resumeOnSeek = true;

	/**
	 * Used for the Transformer progress poll, so that loop always runs on the main thread.
	 */
	private Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * Both observers are tied to this activity's lifecycle, so updates stop when it is destroyed.
	 */
	private void observeData() {
		AppSettings.getInstance().liveData.getVipTypeLiveData().observe(this, this::updateCredits);
		UserManager.getInstance().getUserInfoLiveData().observe(this, this::onUserInfoChanged);
	}

	/**
	 * Holds the chosen encoder format and a size already snapped to that encoder's alignment. The
	 * alignments are kept so composeVideo can refit the size to the limits on the same grid.
	 */
	private static class EncoderChoice {
		VideoFormatMimeType format;
		int width; // 编码分辨率宽
		int height; // 编码分辨率高
		int widthAlignment; // 宽度的倍数要求
		int heightAlignment; // 高度的倍数要求

		public EncoderChoice(VideoFormatMimeType format, int width, int height, int widthAlignment, int heightAlignment) {
			this.format = format;
			this.width = width;
			this.height = height;
			this.widthAlignment = widthAlignment;
			this.heightAlignment = heightAlignment;
		}
	}

	/**
	 * Builds only a probe format for isFormatSupported. The first value is width × height × 7.5,
	 * so 1024×1920 gives 14,745,600. The others are fixed at 30, 1 and the surface color format.
	 */
	private MediaFormat createEncodeFormat(@NonNull final String mimeType, int encodeWidth, int encodeHeight) {
		MediaFormat mediaFormat = MediaFormat.createVideoFormat(mimeType, encodeWidth, encodeHeight);
		mediaFormat.setInteger(StringDecoder.decode("", ""), (int) (encodeWidth * 7.5 * encodeHeight));
		mediaFormat.setInteger(StringDecoder.decode("", ""), 30);
		mediaFormat.setInteger(StringDecoder.decode("", ""), 1);
		mediaFormat.setInteger(StringDecoder.decode("", ""), MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
		return mediaFormat;
	}

	/**
	 * This path also serves as the fallback. It fits the size with alignment 1, then applies one
	 * uniform scale factor to both axes, so the aspect ratio is kept without cropping.
	 */
	@OptIn(markerClass = UnstableApi.class)
	private void exportWithTransformer(Uri videoUri) {
		outputPath = MediaFileUtils.createCacheFilePath();
		// check result dimensions
		MediaDimensionLimits limits = new MediaDimensionLimits(
				0.0F,
				0.0F,
				pixelLengthMin, pixelLengthMax,
				pixelAreaMin, pixelAreaMax
		);
		int maxSize = IntroCatalog.SCREEN_WIDTH_PX;
		PixelSize resultSize = DimensionFitter.fitDimensionsWithSteps(videoWidth, videoHeight, limits, maxSize, 1, 1);
		// 计算长边缩放系数，使短边也等比例缩放
		int longSide = Math.max(videoWidth, videoHeight);
		float scale = 1;
		if (longSide > 0) {
			// For example, a long side of 1920 fitted to 1080 gives 0.5625. If metadata left the
			// size at 0, the scale stays 1.
			scale = resultSize.getLongSidePx() / (float) longSide;
		}
		// 指定裁剪起始时间段
		MediaItem mediaItem = new MediaItem.Builder()
				.setUri(videoUri)
				.setClippingConfiguration(new MediaItem.ClippingConfiguration.Builder()
						.setStartPositionMs(startPositionMs)
						.setEndPositionMs(endPositionMs)
						.build())
				.build();
		// 帧率缩放到 30
		EditedMediaItem editedMediaItem = new EditedMediaItem.Builder(mediaItem)
				.setFrameRate(30)
				.setEffects(
						new Effects(
								/* audioProcessors= */ ImmutableList.of(),
								/* videoEffects= */ ImmutableList.of(
										new ScaleAndRotateTransformation.Builder()
												.setScale(scale, scale)
												.build()
								)
						)
				).build();
		transformer = new Transformer.Builder(this)
				.setVideoMimeType(StringDecoder.decode("", ""))
				.setAudioMimeType(StringDecoder.decode("", ""))
				.addListener(new Transformer.Listener() {
					@Override
					public void onCompleted(@NonNull Composition composition, @NonNull ExportResult exportResult) {
						// Hides the overlay and hands the path to resultCallback. It logs the clip
						// length in whole seconds and the file size divided by 1000.
						hideProgress();
						resultCallback.onActivityResult(outputPath);
						AnalyticsUtils.logPairEvent(
								StringDecoder.decode("", ""),
								new Pair<>(StringDecoder.decode("", ""), StringDecoder.decode("", "")),
								new Pair<>(StringDecoder.decode("", ""), String.valueOf((endPositionMs - startPositionMs) / 1000)),
								new Pair<>(StringDecoder.decode("", ""), String.valueOf(FileUtils.getSize(new File(outputPath)) / 1000))
						);
					}

					@Override
					public void onError(@NonNull Composition composition, @NonNull ExportResult exportResult, ExportException exportException) {
						// Only hides the overlay; no result is delivered, so the user can change
						// the range and export again.
						hideProgress();
					}
				})
				.build();
		// The poll posted next shares progressHolder and reschedules itself every 500 ms. It stops
		// once the transformer reports no export in progress, or once onCancelClick nulls the
		// field.
		transformer.start(editedMediaItem, outputPath);
		ProgressHolder progressHolder = new ProgressHolder();
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (transformer != null) {
					int progressState = transformer.getProgress(progressHolder);
					binding.tvProgress.setText(String.format(Locale.getDefault(), StringDecoder.decode("", ""), getString(R.string.compressing), progressHolder.progress));
					// 继续下次检查
					if (progressState != Transformer.PROGRESS_STATE_NOT_STARTED) {
						mainHandler.postDelayed(this, 500);
					}
				}
			}
		});
		showCompressing();
	}

	/**
	 * The fitted size is snapped to the encoder's alignments. PRESERVE_ASPECT_CROP fills that size
	 * and crops any overflow. Each listener callback moves to the UI thread before touching views.
	 */
	private void composeVideo(Uri videoUri, EncoderChoice encoderChoice) {
		outputPath = MediaFileUtils.createCacheFilePath();
		// check result dimensions
		MediaDimensionLimits limits = new MediaDimensionLimits(
				0.0F,
				0.0F,
				pixelLengthMin, pixelLengthMax,
				pixelAreaMin, pixelAreaMax
		);
		int maxSize = IntroCatalog.SCREEN_WIDTH_PX;
		PixelSize resultSize = DimensionFitter.fitDimensionsWithSteps(
				encoderChoice.width,
				encoderChoice.height,
				limits, maxSize,
				encoderChoice.widthAlignment,
				encoderChoice.heightAlignment
		);
		// 编码后的分辨率
		int resultWidth = resultSize.getWidthPx();
		int resultHeight = resultSize.getHeightPx();
		mp4Composer = new Mp4Composer(videoUri, outputPath, this)
				.fillMode(FillMode.PRESERVE_ASPECT_CROP)
				.size(resultWidth, resultHeight)
				.videoFormatMimeType(encoderChoice.format)
				.trim(startPositionMs, endPositionMs)
				.listener(new Mp4Composer.Listener() {
					@Override
					public void onProgress(double p) {
						LogUtils.verbose(StringDecoder.decode("", ""), StringDecoder.decode("", "") + p);
						runOnUiThread(() -> showProgress(p));
					}

					@Override
					public void onCurrentWrittenVideoTime(long timeUs) {
					}

					@Override
					public void onFailed(Exception e) {
						LogUtils.verbose(StringDecoder.decode("", ""), StringDecoder.decode("", "") + e);
						runOnUiThread(() -> retryWithTransformer(videoUri));
					}

					@Override
					public void onCanceled() {
						runOnUiThread(() -> onCanceledUi());
					}

					@Override
					public void onCompleted() {
						LogUtils.verbose(StringDecoder.decode("", ""), StringDecoder.decode("", "") + outputPath);
						runOnUiThread(() -> onCompletedUi());
					}

					private void showProgress(double p) {
						// The composer reports 0 to 1; for example, 0.437 is shown as 43.
						binding.tvProgress.setText(String.format(Locale.getDefault(), StringDecoder.decode("", ""), getString(R.string.compressing), (int) (p * 100)));
					}

					// The retry starts from scratch with a new outputPath, so the failed composer
					// output is not reused.
					private void retryWithTransformer(Uri videoUri) {
						exportWithTransformer(videoUri);
					}

					private void onCompletedUi() {
						hideProgress();
						resultCallback.onActivityResult(outputPath);
						AnalyticsUtils.logPairEvent(
								StringDecoder.decode("", ""),
								new Pair<>(StringDecoder.decode("", ""), StringDecoder.decode("", "")),
								new Pair<>(StringDecoder.decode("", ""), String.valueOf((endPositionMs - startPositionMs) / 1000)),
								new Pair<>(StringDecoder.decode("", ""), String.valueOf(FileUtils.getSize(new File(outputPath)) / 1000))
						);
					}

					private void onCanceledUi() {
						hideProgress();
					}
				});
		mp4Composer.start();
		showCompressing();
	}

	/**
	 * First tests a size rounded down to multiples of 64 against each encoder. For an encoder that
	 * accepts it, the size is snapped to that encoder's own alignment and tested again. Returns
	 * the first pass, or null if none pass. IllegalArgumentException from getCapabilitiesForType
	 * on encoders without this MIME type is skipped.
	 */
	private EncoderChoice findEncoder(MediaCodecList mediaCodecList, VideoFormatMimeType videoFormat, int videoWidth, int videoHeight) {
		String mimeType = videoFormat.getFormat();
		// 宽高向下对齐到64的倍数，最小为64
		int encodeWidth = videoWidth / 64 * 64;
		int encodeWidthFinal = encodeWidth < 64 ? 64 : encodeWidth;
		int encodeHeight = videoHeight / 64 * 64;
		int encodeHeightFinal = encodeHeight < 64 ? 64 : encodeHeight;
		MediaFormat mediaFormat = createEncodeFormat(mimeType, encodeWidthFinal, encodeHeightFinal);
		// 查找支持该格式的编码器
		for (MediaCodecInfo mediaCodecInfo : mediaCodecList.getCodecInfos()) {
			if (!mediaCodecInfo.isEncoder()) {
				continue;
			}
			try {
				MediaCodecInfo.CodecCapabilities videoCapabilities = mediaCodecInfo.getCapabilitiesForType(mimeType);
				if (videoCapabilities != null && videoCapabilities.isFormatSupported(mediaFormat)) {
					MediaCodecInfo.VideoCapabilities v = videoCapabilities.getVideoCapabilities();
					if (v == null) {
						continue;
					}
					int widthAlignment = v.getWidthAlignment();
					int heightAlignment = v.getHeightAlignment();
					// 对齐结果保留到后续编码器的检查中
					videoWidth = videoWidth < widthAlignment ? widthAlignment : videoWidth / widthAlignment * widthAlignment;
					videoHeight = videoHeight < heightAlignment ? heightAlignment : videoHeight / heightAlignment * heightAlignment;
					// 检查对齐后的宽高是否被编码器支持
					if (videoCapabilities.isFormatSupported(createEncodeFormat(mimeType, videoWidth, videoHeight))) {
						return new EncoderChoice(videoFormat, videoWidth, videoHeight, widthAlignment, heightAlignment);
					}
				}
			} catch (IllegalArgumentException ignore) {
			}
		}
		return null;
	}

	/**
	 * Works in displayed orientation and tries AVC, then HEVC, MPEG4 and H263. Null means no
	 * hardware-compatible size was found, and startExport then uses Transformer.
	 */
	private EncoderChoice pickEncoder() {
		MediaCodecList mediaCodecList = new MediaCodecList(MediaCodecList.REGULAR_CODECS);
		int videoWidth;
		int videoHeight;
		// 判断是否需要旋转
		if (rotationDegrees == 90 || rotationDegrees == 270) {
			videoWidth = this.videoHeight;
			videoHeight = this.videoWidth;
		} else {
			videoWidth = this.videoWidth;
			videoHeight = this.videoHeight;
		}
		// 缩放到宽的最大尺寸来计算
		int maxSize = IntroCatalog.SCREEN_WIDTH_PX;
		// The maximum of the unrotated sides equals that of the swapped ones. For example,
		// 1920×1080 rotated 90 becomes 1080×1920, and if maxSize were 1080 the scale 0.5625 gives
		// 607×1080.
		if (Math.max(this.videoWidth, this.videoHeight) > maxSize) {
			float scale = maxSize / (float) Math.max(this.videoWidth, this.videoHeight);
			videoWidth = (int) (videoWidth * scale);
			videoHeight = (int) (videoHeight * scale);
		}
		// 先尝试 avc
		EncoderChoice encoderChoice = findEncoder(mediaCodecList, VideoFormatMimeType.AVC, videoWidth, videoHeight);
		if (encoderChoice != null) {
			return encoderChoice;
		}
		encoderChoice = findEncoder(mediaCodecList, VideoFormatMimeType.HEVC, videoWidth, videoHeight);
		if (encoderChoice != null) {
			return encoderChoice;
		}
		encoderChoice = findEncoder(mediaCodecList, VideoFormatMimeType.MPEG4, videoWidth, videoHeight);
		if (encoderChoice != null) {
			return encoderChoice;
		}
		encoderChoice = findEncoder(mediaCodecList, VideoFormatMimeType.H263, videoWidth, videoHeight);
		return encoderChoice;
	}

	private void hideProgress() {
		binding.layoutProgress.setVisibility(View.GONE);
	}

	/**
	 * Wires the buttons first, so they work even if metadata cannot be read. The export limit is
	 * built only when businessType is non-empty.
	 */
	private void loadVideoMetadata() {
		// 点击回退
		binding.btnBack.setOnClickListener(this::onBackClick);
		binding.btnCharge.setVisibility(BusinessTypes.fromType(businessType) == BusinessTypes.VIDEO_SWAP ? View.VISIBLE : View.GONE);
		binding.btnCharge.setOnClickListener(this::onChargeClick);
		binding.creditsView.setOnClickListener(this::onVipClick);
		LimitCondition exportLimit = LimitCondition.obtain(!TextUtils.isEmpty(businessType), 0);
		binding.btnExport.setLimitCondition(exportLimit);
		binding.btnExport.setOnClickListener(view -> onExportClick(exportLimit, view));
		binding.btnCancel.setOnClickListener(this::onCancelClick);

		MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
		try {
			// 设置视频源
			mediaMetadataRetriever.setDataSource(this, videoUri);
			// 获取视频宽高
			String viWidth = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
			String viHeight = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
			String orientation = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
			// All three values must be present; otherwise width, height and rotation stay 0.
			if (!TextUtils.isEmpty(viWidth) && !TextUtils.isEmpty(viHeight) && !TextUtils.isEmpty(orientation)) {
				videoWidth = Integer.parseInt(viWidth);
				videoHeight = Integer.parseInt(viHeight);
				rotationDegrees = Integer.parseInt(orientation);
			}
			// 获取视频总时长
			String viDuration = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			if (!TextUtils.isEmpty(viDuration)) {
				durationMs = Long.parseLong(viDuration);
				// The initial selection is the whole video, starting at 0.
				endPositionMs = durationMs;
				setupTrimViews();
				binding.clipFrameView.setProgressVisibility(false);
				binding.clipFrameView.setCallback(this);
				// Frames can only be laid out once the view has a size. The listener removes
				// itself, so setupFrames runs once with 16 thumbnails.
				binding.clipFrameView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						// 未设置最短时长，默认给1s
						long minDuration = minDurationMs > 0 ? minDurationMs : TimeUnit.SECONDS.toMillis(1);
						binding.clipFrameView.setupFrames(videoUri, 16, minDuration, maxDurationMs);
						binding.clipFrameView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					}
				});
			}
		} catch (Exception ex) {
			// Unreadable sources or unparsable numbers are only printed. durationMs then stays 0,
			// and startExport refuses to run.
			ex.printStackTrace();
		} finally {
			try {
				mediaMetadataRetriever.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Receives the value of the VIP-type LiveData; 0 hides the credits view.
	 */
	private void updateCredits(Integer credits) {
		binding.creditsView.setVisibility(credits != 0 ? View.VISIBLE : View.GONE);
		binding.btnExport.setVipType(credits);
	}

	private void onUserInfoChanged(UserInfo userInfo) {
		if (userInfo != null) {
			binding.creditsView.setCreditNum(userInfo.getCreditNum());
		} else {
			binding.creditsView.setCreditNum(0);
		}
	}

	private void onBackClick(View view) {
		onBackPressed();
	}

	private void onChargeClick(View view) {
		showCreditsCharge(true);
	}

	private void onVipClick(View view) {
		BillingManager.openCreditsActivity(this, BillingUtm.obtain(this, billingPlacement, businessType));
	}

	/**
	 * Rejects a missing URI, an unknown duration and a range outside the video before any encoder
	 * probing.
	 */
	private void startExport() {
		if (videoUri == null || durationMs <= 0 || endPositionMs > durationMs || startPositionMs < 0) {
			return;
		}
		// An encoder found here goes to Mp4Composer; otherwise Transformer runs directly. The
		// analytics differ only in the encoder fields logged.
		EncoderChoice encoderChoice = pickEncoder();
		if (encoderChoice != null) {
			AnalyticsUtils.logPairEvent(
					StringDecoder.decode("", ""),
					new Pair<>(StringDecoder.decode("", ""), StringDecoder.decode("", "")),
					new Pair<>(StringDecoder.decode("", ""), String.valueOf(durationMs / 1000)),
					new Pair<>(StringDecoder.decode("", ""), encoderChoice.format.getFormat()),
					new Pair<>(StringDecoder.decode("", ""), String.valueOf(encoderChoice.width)),
					new Pair<>(StringDecoder.decode("", ""), String.valueOf(encoderChoice.height)),
					new Pair<>(StringDecoder.decode("", ""), String.valueOf(encoderChoice.widthAlignment)),
					new Pair<>(StringDecoder.decode("", ""), String.valueOf(encoderChoice.heightAlignment)));
			composeVideo(videoUri, encoderChoice);
		} else {
			AnalyticsUtils.logPairEvent(
					StringDecoder.decode("", ""),
					new Pair<>(StringDecoder.decode("", ""), StringDecoder.decode("", "")),
					new Pair<>(StringDecoder.decode("", ""), String.valueOf(durationMs / 1000)));
			exportWithTransformer(videoUri);
		}
	}

	/**
	 * startExport is handed to the host's checkLimit together with the limit and billing context.
	 */
	private void onExportClick(LimitCondition exportLimit, View view) {
		checkLimit(
				exportLimit,
				BillingUtm.obtain(this, billingPlacement, businessType),
				this::startExport
		);
	}

	/**
	 * Nulling transformer also ends the progress poll. A cancelled composer calls onCanceled,
	 * which hides the overlay again.
	 */
	private void onCancelClick(View view) {
		hideProgress();
		if (transformer != null) {
			transformer.cancel();
			transformer = null;
		}
		if (mp4Composer != null) {
			mp4Composer.cancel();
			mp4Composer = null;
		}
	}

	/**
	 * Checks the file size against the limit. For example, a 50 MB limit (52,428,800 bytes) is
	 * shown as 50 by integer division, and 1.5 MB would show 1. An oversized file only shows the
	 * dialog and does not complete the step.
	 */
	private void deliverResult(String path) {
		// 文件大小判定
		if (maxSizeBytes > 0) {
			long size = new File(path).length();
			if (size > maxSizeBytes) {
				CommonDialogFragment.showSimpleDialog(
						getSupportFragmentManager(),
						getString(R.string.video_size_limit_tip, maxSizeBytes / (1024 * 1024) + StringDecoder.decode("", "")),
						null
				);
				return;
			}
		}
		complete(new VideoTrimStep.Output(path, businessType));
	}

	/**
	 * Playback state is flipped here and recorded in resumeOnSeek, so trim drags respect the
	 * user's choice.
	 */
	private void onPlayToggleClick(View view) {
		if (binding == null) {
			return;
		}
		if (binding.videoView.isPlaying()) {
			resumeOnSeek = false;
			binding.videoView.pause();
		} else {
			resumeOnSeek = true;
			binding.videoView.play();
		}
	}

	/**
	 * onCreate finishes the activity when this returns false: null input, a null URI or a
	 * non-positive maximum duration.
	 */
	private boolean loadInputConfig() {
		if (input == null) {
			return false;
		}
		this.videoUri = input.getVideoUri();
		VideoTrimConfig config = input.getConfig();
		maxDurationMs = config.getMaxDurationMs();
		minDurationMs = config.getMinDurationMs();
		maxSizeBytes = config.getMaxSizeBytes();
		pixelLengthMin = config.getPixelLengthMin();
		pixelLengthMax = config.getPixelLengthMax();
		pixelAreaMin = config.getPixelAreaMin();
		pixelAreaMax = config.getPixelAreaMax();
		businessType = input.getBusinessType();
		return videoUri != null && maxDurationMs > 0;
	}

	/**
	 * Sizes the preview container to the video's aspect ratio and hooks progress updates every 20
	 * ms, which drive onProgress. Playback starts immediately. For VIDEO_SWAP, the cost is colored
	 * by masking off alpha, so 0xFFFFCC00 prints as FFCC00.
	 */
	private void setupTrimViews() {
		ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) binding.videoContainer.getLayoutParams();
		// 设置视频框比例和当前视频一致
		params.dimensionRatio = String.format(
				Locale.US,
				StringDecoder.decode("", ""),
				ImageAspectUtils.getVideoAspectRatio(this, videoUri)
		);
		binding.videoContainer.setLayoutParams(params);
		binding.videoControlView.setupVideoView(binding.videoView);
		binding.videoControlView.setTrimRange(startPositionMs, endPositionMs);
		View.OnClickListener playClick = this::onPlayToggleClick;
		binding.videoControlView.setOnClickListener(playClick);
		binding.videoControlView.setOnVideoStateClickListener(playClick);
		binding.videoView.setProgressIntervalTime(20);
		binding.videoView.addProgressListener(this);
		binding.videoView.setVideoUri(videoUri.toString());
		binding.videoView.play();
		long timeMillis = endPositionMs - startPositionMs;
		int cost = LimitCondition.obtainVideoSwap(timeMillis).getCreditNum();
		if (BusinessTypes.fromType(businessType) == BusinessTypes.VIDEO_SWAP) {
			binding.tvDuration.setText(Html.fromHtml(getString(
					R.string.sth_s_cost_sth_credits,
					String.format(Locale.getDefault(), AppSettings.key(StringDecoder.decode("", ""), "%.1f"), timeMillis / 1000.0F),
					String.format(Locale.getDefault(), AppSettings.key(StringDecoder.decode("", ""), "<font color=#%06X>%d</font>"), getColor(R.color.color_yellow) & 0xFFFFFF, cost)
			)));
		} else {
			binding.tvDuration.setText(String.format(Locale.getDefault(), StringDecoder.decode("", ""), timeMillis / 1000.0F));
		}
	}

	private void showCompressing() {
		binding.layoutProgress.setVisibility(View.VISIBLE);
		binding.tvProgress.setText(String.format(Locale.getDefault(), StringDecoder.decode("", ""), getString(R.string.compressing)));
	}

	/**
	 * Parsed as byClick or (VIP type non-zero and counter zero). Each display increments the
	 * counter.
	 */
	private void showCreditsCharge(boolean byClick) {
		// 点击充值，或满足弹出条件时显示充值弹窗
		if (byClick || AppSettings.getVipType(this) != 0 && AppSettings.isFourthCountZero(this)) {
			AppSettings.incrementFourthCount(this);
			CreditsChargeDialogFragment.showCreditsCharge(getSupportFragmentManager());
		}
	}

	/**
	 * Pauses while a drag is in progress; on release, resumes only if the user had not paused. The
	 * seek happens in both cases.
	 */
	@Override
	public void onTrimProgress(long progress, boolean completed) {
		if (!completed) {
			binding.videoView.pause();
		}
		if (completed && resumeOnSeek) {
			binding.videoView.play();
		}
		// 视频定位到拖动位置
		binding.videoView.seekTo(progress);
	}

	/**
	 * Stores the new range that the exports read, and updates the label and the control view's
	 * range.
	 */
	@Override
	public void onTrimChanged(long startMillSec, long endMillSec, boolean isCompleted) {
		startPositionMs = startMillSec;
		endPositionMs = endMillSec;
		float duration = (endMillSec - startMillSec) / 1000F;
		// 每15秒（不足按15秒计）消耗5积分
		int cost = (int) Math.ceil(duration / 15.0F) * 5;
		if (BusinessTypes.fromType(businessType) == BusinessTypes.VIDEO_SWAP) {
			binding.tvDuration.setText(Html.fromHtml(getString(
					R.string.sth_s_cost_sth_credits,
					String.format(Locale.getDefault(), AppSettings.key(StringDecoder.decode("", ""), "%.1f"), duration),
					String.format(Locale.getDefault(), AppSettings.key(StringDecoder.decode("", ""), "<font color=#%06X>%d</font>"), getColor(R.color.color_yellow) & 0xFFFFFF, cost)
			)));
		} else {
			binding.tvDuration.setText(String.format(Locale.getDefault(), StringDecoder.decode("", ""), duration));
		}
		binding.videoControlView.setTrimRange(startMillSec, endMillSec);
		// 没有结束拖动时隐藏进度并暂停播放
		if (!isCompleted) {
			binding.clipFrameView.setProgressVisibility(false);
			binding.videoView.pause();
		} else {
			binding.clipFrameView.setProgressVisibility(true);
		}
		if (isCompleted && resumeOnSeek) {
			binding.videoView.play();
		}
	}

	/**
	 * Input is validated before inflating, so an invalid start never creates the binding. Metadata
	 * loading wires the views before the observers can update them.
	 */
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!loadInputConfig()) {
			finish();
			return;
		}
		binding = ActivityVideoTrimBinding.inflate(getLayoutInflater());
		setContentView(binding.getRoot());
		loadVideoMetadata();
		observeData();
		if (BusinessTypes.fromType(businessType) == BusinessTypes.VIDEO_SWAP) {
			showCreditsCharge(false);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 输入无效时 onCreate 提前结束，binding 未创建
		if (binding != null) {
			binding.videoView.removeProgressListener(this);
		}
	}

	@Override
	public void onProgress(boolean isReady, boolean isBuffering, boolean isPlaying, boolean isMuted, long duration, long position) {
		// Together with the 20 ms progress interval, this loops playback inside the selection. Any
		// position past the end, or before the start, jumps back to the start.
		if (position <= endPositionMs && position >= startPositionMs) {
			// 驱动滚动
			binding.clipFrameView.setProgress(position);
		} else {
			// 超出裁剪范围时重定位到开始
			binding.videoView.seekTo(startPositionMs);
		}
	}
}
