/*
 * Runs the screen that turns the user's photos plus a chosen style into a generated image or
 * video, and lets the user browse other styles of the same business category from a tabbed
 * horizontal list. A generation runs from paramsOrigin (style plus photos) through an optional ad
 * or VIP gate (checkAdThenGenerate), then PhotoStyleViewModel, whose result or error LiveData
 * lands in onResultLoaded or onGenerateFailed. While it runs, three Rx timers drive the loading
 * UI: a progress bar, a delayed cancel button and a ticker that alternates preview images. Each
 * successful result is cached per style in originCache and resultCache, so picking a style again
 * or cancelling a later attempt shows the earlier result without a new request. The style list,
 * the tabs and the scroll position are kept in step through tabStyles, allStyles and
 * selectedPosition.
 */
package com.ai.photoart.fx.ui.photo;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ai.photoart.fx.StringPicker;
import com.ai.photoart.fx.App;
import com.ai.photoart.fx.DebugUnlockManager;
import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.material.model.EntryType;
import com.ai.photoart.fx.billing.beans.BillingUtm;
import com.ai.photoart.fx.beans.AiRepairConfig;
import com.ai.photoart.fx.beans.CustomStyle;
import com.ai.photoart.fx.beans.DisplayableStyle;
import com.ai.photoart.fx.beans.ErrorCode;
import com.ai.photoart.fx.beans.GenerateHistoryModel;
import com.ai.photoart.fx.beans.ImageBaseInfo;
import com.ai.photoart.fx.beans.NavigationType;
import com.ai.photoart.fx.beans.PhotoBean;
import com.ai.photoart.fx.beans.PhotoStyle;
import com.ai.photoart.fx.beans.PhotoStyleBusiness;
import com.ai.photoart.fx.beans.PhotoStyleGroup;
import com.ai.photoart.fx.beans.PhotoStyleParamsOrigin;
import com.ai.photoart.fx.beans.PhotoStyleParamsResult;
import com.ai.photoart.fx.beans.PhotoToolParamsOrigin;
import com.ai.photoart.fx.beans.PhotoToolParamsResult;
import com.ai.photoart.fx.billing.BillingManager;
import com.ai.photoart.fx.common.utils.EventTracker;
import com.ai.photoart.fx.common.utils.BitmapUtils;
import com.ai.photoart.fx.common.utils.DisplayUtils;
import com.ai.photoart.fx.common.utils.ThreadUtils;
import com.ai.photoart.fx.common.utils.ImageFileUtils;
import com.ai.photoart.fx.databinding.ActivityPhotoStyleGenerateBinding;
import com.ai.photoart.fx.databinding.ItemFaceChangeBinding;
import com.ai.photoart.fx.repository.AppConfigManager;
import com.ai.photoart.fx.repository.GenerateHistoryRepository;
import com.ai.photoart.fx.settings.AppSettings;
import com.ai.photoart.fx.ui.common.BaseActivity;
import com.ai.photoart.fx.ui.custom.CustomSwapSaveActivity;
import com.ai.photoart.fx.ui.dialog.AdLoadingDialogFragment;
import com.ai.photoart.fx.ui.dialog.CommonDialogFragment;
import com.ai.photoart.fx.ui.dialog.LimitCustomSwapDialogFragment;
import com.ai.photoart.fx.ui.dialog.LimitRewardAdDialogFragment;
import com.ai.photoart.fx.ui.dialog.RegenerateAvatarDialogFragment;
import com.ai.photoart.fx.ui.dialog.RewardAdViewModel;
import com.ai.photoart.fx.ui.dialog.SelectFaceDialogFragment;
import com.ai.photoart.fx.ui.dialog.ToolPreviewDialogFragment;
import com.ai.photoart.fx.ui.photo.adapter.ArtiStyleSelItemDecoration;
import com.ai.photoart.fx.ui.photo.adapter.ResultStylesAdapter;
import com.ai.photoart.fx.ui.photo.basic.StyleBusinessHelper;
import com.ai.photoart.fx.ui.photo.basic.StyleRepository;
import com.ai.photoart.fx.ui.photo.basic.PhotoSelectActivity;
import com.ai.photoart.fx.ui.photo.basic.PictureZoomActivity;
import com.ai.photoart.fx.ui.photo.basic.VideoZoomActivity;
import com.ai.photoart.fx.ui.photo.viewmodel.PhotoStyleViewModel;
import com.ai.photoart.fx.ui.tools.PhotoToolGenerateDialogFragment;
import com.ai.photoart.fx.widget.ExoPlayerVideoView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.integration.webp.decoder.WebpDrawable;
import com.bumptech.glide.integration.webp.decoder.WebpDrawableTransformation;
import com.generator.art.ai.R;
import com.google.android.material.tabs.TabLayout;
import com.vellaria.ad.manager.AdSlotManager;
import com.quametix.common.utils.DeviceInfo;
import com.quametix.common.utils.LogUtils;
import analytics.EventLogger;
import analytics.EventLogger.EventType;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

/**
 * Swap image generation screen.
 */
public class PhotoStyleGenerateActivity extends BaseActivity implements
        ExoPlayerVideoView.ProgressListener {
    private static final String TAG = StringDecoder.decode("", "");
    /**
     * Request code passed to PhotoStyleSaveActivity; onActivityResult uses it to copy the
     * AI-repair and watermark state back from the save screen.
     */
    private static final int REQUEST_SAVE_RESULT = 101;
    /** The server channel picked in the debug panel. */
    private static int channelIndex;

    /**
     * Used both as the intent extra that start() fills and as the saved-state key that onCreate
     * reads back after the activity is recreated.
     */
    private static final String EXTRA_PARAMS_ORIGIN = AppSettings.key(StringDecoder.decode("", ""), "EXTRA_PARAMS_ORIGIN");

    /**
     * Saved-state key for paramsResult, and also the extra that onActivityResult reads from the
     * save screen's result intent.
     */
    private static final String EXTRA_PARAMS_RESULT = AppSettings.key(StringDecoder.decode("", ""), "EXTRA_PARAMS_RESULT");

    /**
     * Extras read by onNewIntent when a picker or dialog returns a new photo through
     * startWithImage.
     */
    public static final String EXTRA_IMAGE_PATH = AppSettings.key(StringDecoder.decode("", ""), "EXTRA_IMAGE_PATH");
    public static final String EXTRA_NAVIGATION_TYPE = AppSettings.key(StringDecoder.decode("", ""), "EXTRA_NAVIGATION_TYPE");
    private ActivityPhotoStyleGenerateBinding binding;
    /**
     * The input of the current or next generation (style plus photos). It is replaced whenever the
     * style or the faces change, and it must not be null once onCreate has passed its early-finish
     * check.
     */
    private PhotoStyleParamsOrigin paramsOrigin;
    
    /**
     * Result for the style in paramsOrigin, or null while nothing is generated for it yet; several
     * handlers (save, zoom, compare) do nothing when it is null.
     */
    PhotoStyleParamsResult paramsResult;

    private PhotoStyleViewModel styleViewModel;
    private RewardAdViewModel rewardAdViewModel;

    private AdLoadingDialogFragment adLoadingDialog;
    private ValueAnimator progressAnimator;
    private ResultStylesAdapter resultAdapter;

    /**
     * Style of the most recent successful result. Cancel and error-dialog paths use it to restore
     * that result from the caches, and they finish the activity when nothing is cached for it.
     */
    private PhotoStyle lastStyle;
    
    /**
     * Keyed by the style object, so a style generated before can be shown again with the photos
     * that produced it; the result is filled in resultCache at the same moment.
     */
    private final HashMap<PhotoStyle, PhotoStyleParamsOrigin> originCache = new HashMap<>();

    private final HashMap<PhotoStyle, PhotoStyleParamsResult> resultCache = new HashMap<>();

    /**
     * The user's source photos; the first entry feeds the original preview and custom-style
     * requests, and all of them feed multi-face requests.
     */
    private List<PhotoBean> photoBeans;

    /**
     * Category derived in buildStyleList from the opening style's business type; it decides layout
     * ratios, video mode and which face picker is used.
     */
    private String businessCategory;

    /**
     * When true, a non-VIP user's next generation goes through checkAdThenGenerate instead of
     * starting right away. It is cleared for guide styles and reset to true after each shown
     * result.
     */
    private boolean needsAdGate = true;
    /**
     * Disposables for the preview ticker, the progress interval and the delayed cancel-button
     * timer; each is disposed before being replaced and again in onDestroy.
     */
    private Disposable tickDisposable;
    private Disposable progressDisposable;
    private Disposable tipsDisposable;

    /**
     * Categorized styles data list
     */
    private ArrayList<String> tabTitles;

    /**
     * One list per tab, parallel to tabTitles; allStyles is these lists concatenated in the same
     * order, which getPositionForTab and getTabIndexForPosition rely on.
     */
    private ArrayList<ArrayList<PhotoStyle>> tabStyles;

    /**
     * The flat list shown by the RecyclerView adapter.
     */
    private ArrayList<PhotoStyle> allStyles;

    /**
     * Adapter position last synced to the tab bar by syncTabWithScroll; -1 means none, which
     * forces the next sync to update the tab.
     */
    private int selectedPosition = -1;

    /**
     * Zero means not yet computed; getItemWidth fills it on first use.
     */
    private int cachedItemWidth;

    /**
     * True when the category has the custom tab (upload tile first), which shifts tab and scroll
     * offsets by one slot.
     */
    private boolean isCustomCategory = false;

    /**
     * True when buildStyleList found guide styles; the first generation then skips the ad gate.
     */
    private boolean hasGuideStyles = false;

    /**
     * True when the opening style is a CustomStyle; the style list is hidden, and a shown result
     * goes straight to CustomSwapSaveActivity.
     */
    private boolean isCustomSource = false;

    /**
     * Tag sent with every tracking event of one generation attempt; it is reassigned before each
     * fresh attempt.
     */
    private String sessionId;

    /**
     * Reference to an open face dialog; onNewIntent clears it for navigation types 802 and 804.
     */
    private SelectFaceDialogFragment selectFaceDialog;

    /**
     * Normal entry point; onCreate finishes at once if the params carry no photos.
     */
    public static void start(Context context, PhotoStyleParamsOrigin paramsOrigin) {
        Intent intent = new Intent(context, PhotoStyleGenerateActivity.class);
        intent.putExtra(EXTRA_PARAMS_ORIGIN, paramsOrigin);
        context.startActivity(intent);
    }

    /**
     * SINGLE_TOP with CLEAR_TOP brings an existing instance back to the top and delivers the path
     * to onNewIntent instead of creating a second screen.
     */
    public static void startWithImage(Context context, String imagePath, @NavigationType int navType) {
        Intent intent = new Intent(context, PhotoStyleGenerateActivity.class);
        intent.putExtra(EXTRA_IMAGE_PATH, imagePath);
        intent.putExtra(EXTRA_NAVIGATION_TYPE, navType);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = ActivityPhotoStyleGenerateBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // Reading parcelables can throw; on failure paramsOrigin stays null and the check below
        // finishes the activity.
        try {
            if (savedInstanceState == null) {
                paramsOrigin = getIntent().getParcelableExtra(EXTRA_PARAMS_ORIGIN);
            } else {
                paramsOrigin = savedInstanceState.getParcelable(EXTRA_PARAMS_ORIGIN);
                paramsResult = savedInstanceState.getParcelable(EXTRA_PARAMS_RESULT);
                // After recreation the saved result is put back into both caches, so cancel and
                // retry can still return to it.
                if (paramsResult != null && paramsResult.getPhotoStyle() != null) {
                    PhotoStyle style = paramsResult.getPhotoStyle();
                    originCache.put(style, paramsOrigin);
                    resultCache.put(style, paramsResult);
                    lastStyle = style;
                }
            }
    
            if (paramsOrigin != null) {
                photoBeans = paramsOrigin.getPhotoBeanList();
                // Thumbnails are built before the rest of the setup so the face row is filled when
                // the first frame shows.
                addFaceThumbnails();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Without at least one photo nothing can be generated or previewed, so the screen closes
        // before any view setup.
        if (paramsOrigin == null || paramsOrigin.getPhotoBeanList() == null || paramsOrigin.getPhotoBeanList().isEmpty()) {
            LogUtils.error(TAG, StringDecoder.decode("", ""));
            finish();
            return;
        }

        // Order matters: buildStyleList fills tabStyles and allStyles that setupTabs and
        // setupResultList read, and the ViewModel observers call updateResultAdapter, so the
        // adapter must exist before setupViewModels.
        setupClickListeners();
        buildStyleList();
        setupTabs();
        setupResultList();
        setupViewModels();
        setupInitialViews();

        // Warms up a native ad slot for a later screen; nothing on this screen waits for it.
        AdSlotManager.getInstance().preload(getString(R.string.slot_native_home), StringPicker.getSixthOptionLabel(this));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        
        String path = intent.getStringExtra(EXTRA_IMAGE_PATH);
        int navType = intent.getIntExtra(EXTRA_NAVIGATION_TYPE, 0);

        // An intent without a path carries nothing to act on, such as a plain relaunch through
        // CLEAR_TOP.
        if (TextUtils.isEmpty(path)) {
            return;
        }

        // 801 and 803 are the codes onChangeFaceClick and the error dialog pass to
        // PhotoSelectActivity, and 904 is the code used by the upload tile.
        switch (navType) {
            case 801:
            case 803: {
                // A new face needs the current style; without it there is nothing to regenerate.
                if (paramsOrigin == null || paramsOrigin.getPhotoStyle() == null) {
                    return;
                }

                // The picked photo replaces the whole face list with a single entry; the 0 is
                // passed through to PhotoBean unchanged.
                photoBeans = Arrays.asList(new PhotoBean(path, 0));
                addFaceThumbnails();

                // A fresh origin object is built rather than mutated, so the cached origin of an
                // earlier result keeps its old photos.
                paramsOrigin = new PhotoStyleParamsOrigin(paramsOrigin.getPhotoStyle(), photoBeans);

                // Clearing the result first keeps showEmptyState and the save and zoom handlers
                // from using the previous image.
                paramsResult = null;

                bindOriginalImage();
                bindPreviewImage();

                sessionId = StringDecoder.decode("", "");
                
                // Same gate as every other fresh generation: non-VIP users with needsAdGate set go
                // through the ad or limit dialogs, everyone else starts at once.
                if (needsAdGate && !AppSettings.hasVip(this)
                ) {
                    checkAdThenGenerate();
                } else {
                    showLoadingState();
                    startGenerateRequest();
                    startTimer();
                    binding.tvAppOpenTip.setVisibility(View.VISIBLE);
                    startProgressTimer();
                    startTicker();
                }
                break;
            }
            // The picked image becomes a new CustomStyle target and the user's existing photos
            // stay as the faces.
            case 904: {
                CustomStyle style = new CustomStyle(path);
                // Index 1 places the new style right after the upload tile, which buildStyleList
                // puts at index 0 of both lists, so the two lists stay in the same order.
                if (allStyles != null && tabStyles != null && tabStyles.get(0) != null) {
                    allStyles.add(1, style);
                    tabStyles.get(0).add(1, style);
                }

                // The adapter is refreshed with notifyDataSetChanged because both lists were
                // changed in place.
                resultAdapter.notifyDataSetChanged();

                // Resetting to -1 makes the next syncTabWithScroll update the tab even if the
                // position number did not change.
                selectedPosition = -1;
                binding.recyclerView.post(this::scrollToSelected);

                paramsOrigin = new PhotoStyleParamsOrigin(style, photoBeans);

                paramsResult = null;

                bindOriginalImage();
                bindPreviewImage();

                sessionId = StringDecoder.decode("", "");
                
                if (needsAdGate && !AppSettings.hasVip(this)
                ) {
                    checkAdThenGenerate();
                } else {
                    showLoadingState();
                    startGenerateRequest();
                    startTimer();
                    binding.tvAppOpenTip.setVisibility(View.VISIBLE);
                    startProgressTimer();
                    startTicker();
                }
                break;
            }
            // These codes carry no photo work here; the stored face dialog reference is just
            // dropped.
            case 802:
            case 804: {
                if (selectFaceDialog != null) {
                    selectFaceDialog = null;
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Binds all static buttons; btnCancel runs onRetryClick, which is also what
     * clickGenerateButton triggers through performClick.
     */
    private void setupClickListeners() {
        binding.btnBack.setOnClickListener(this::onBackButtonClick);
        binding.btnSave.setOnClickListener(this::onSaveClick);
        binding.btnCancel.setOnClickListener(this::onRetryClick);

        binding.tvFastChannel.setText(Html.fromHtml(getString(R.string.try_fast_channel)
                .replace(StringDecoder.decode("", ""), StringDecoder.decode("", ""))));
        binding.btnSubs.setOnClickListener(this::onVipClick);
        binding.btnReport.setOnClickListener(this::onInfoClick);

        binding.btnChangeOrigin.setOnClickListener(this::onChangeFaceClick);
        binding.btnRedraw.setOnClickListener(this::onRegenerateClick);
        binding.btnAiRepair.setOnClickListener(this::onAiRepairClick);

        binding.btnVideoControl.setOnClickListener(this::onPlayPauseClick);

        // The seek bar runs from 0 to 1000, so progress is per mille of the video duration.
        binding.sbVideoProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            private boolean wasPlaying;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    long duration = binding.resultVideo.getDuration();
                    // Example: duration 90000 ms and progress 500 give 45000 ms, shown as 0
                    // minutes 45 seconds of 1 minute 30 seconds.
                    long newPosition = duration * progress / 1000;

                    // Only user drags are handled; progress set by onProgress arrives with
                    // fromUser false and causes no seek.
                    binding.sbVideoProgress.setProgress(progress);
                    
                    binding.tvVideoProgress.setText(String.format(Locale.getDefault(), StringDecoder.decode("", ""),
                            (newPosition / 1000) / 60, (newPosition / 1000) % 60,
                            (duration / 1000) / 60, (duration / 1000) % 60));

                    binding.resultVideo.seekTo(binding.resultVideo.getDuration() * progress / 1000);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (binding.resultVideo.isPlaying()) {
                    wasPlaying = true;
                    binding.resultVideo.pause();
                } else {
                    wasPlaying = false;
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (wasPlaying) {
                    binding.resultVideo.play();
                }
            }
        });

        // One touch listener handles both gestures on the result: holding for 200 ms shows the
        // comparison view, and a shorter tap opens the zoom screen.
        binding.lyResult.setOnTouchListener(new View.OnTouchListener() {
            
            private static final long LONG_PRESS_DELAY_MS = 200L;
            
            private final Runnable longPressRunnable = this::onLongPress;
            
            private boolean isLongPressing = false;

            private void onLongPress() {
                isLongPressing = true;
                showCompareView();
            }

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Any pending long press is removed before posting a new one so
                        // overlapping touches cannot fire it twice.
                        binding.lyResult.getHandler().removeCallbacks(longPressRunnable);
                        binding.lyResult.getHandler().postDelayed(longPressRunnable, LONG_PRESS_DELAY_MS);

                        break;

                    case MotionEvent.ACTION_UP:
                        binding.lyResult.getHandler().removeCallbacks(longPressRunnable);
                        if (isLongPressing) {
                            isLongPressing = false;

                            resetCompareState();
                        } else {
                            // A quick tap with no result yet does nothing.
                            if (paramsResult == null) {
                                break;
                            }

                            // These two categories produce videos, so they open the video zoom;
                            // the others open the picture zoom with the repaired image when repair
                            // is switched on.
                            if (StringDecoder.decode("", "").equals(businessCategory) || StringDecoder.decode("", "").equals(businessCategory)) {
                                VideoZoomActivity.start(PhotoStyleGenerateActivity.this, binding.lyResult, paramsResult.getPhotoPath());
                            } else {
                                PictureZoomActivity.launch(PhotoStyleGenerateActivity.this, binding.lyResult,
                                        paramsResult.isAiRepairOn()
                                                ? paramsResult.getAiRepairPhotoPath()
                                                : paramsResult.getPhotoPath());
                            }
                        }
                        break;

                    // A cancelled gesture ends the comparison but never opens the zoom screen.
                    case MotionEvent.ACTION_CANCEL:
                        binding.lyResult.getHandler().removeCallbacks(longPressRunnable);
                        if (isLongPressing) {
                            isLongPressing = false;
                            resetCompareState();
                        }
                        break;
                }

                return true;
            }
        });

        binding.btnReward.setOnClickListener(this::onAccelerateClick);
        binding.btnRewardCancel.setOnClickListener(this::onBannerCloseClick);
        binding.btnBoost.setOnClickListener(this::onPurchaseClick);
    }

    /**
     * Sets up observers for ViewModels.
     */
    private void setupViewModels() {
        // The observed value is treated as a VIP level, and any nonzero value counts as VIP in
        // onCreditsChanged.
        AppSettings.getInstance().liveData.getVipTypeLiveData().observe(this, this::onCreditsChanged);

        // The channel picker row is shown only in debug builds that have been unlocked; the chosen
        // channel is stored in the static channelIndex.
        if (DebugUnlockManager.isDebugMode() && DebugUnlockManager.isUnlocked(this)) {
            binding.lyStepTest.setVisibility(View.VISIBLE);
            updateChannelAlpha();

            binding.btnStep1.setOnClickListener(this::onChannelOneClick);
            binding.btnStep2.setOnClickListener(this::onChannelTwoClick);
            binding.btnStep3.setOnClickListener(this::onChannelThreeClick);
            binding.btnStep4.setOnClickListener(this::onChannelFourClick);
        } else {
            binding.lyStepTest.setVisibility(View.GONE);
        }

        // Both ViewModels are scoped to this activity, so they survive rotation along with the
        // requests they hold.
        rewardAdViewModel = new ViewModelProvider(this).get(RewardAdViewModel.class);
        rewardAdViewModel.setEntrance(StringDecoder.decode("", ""));

        styleViewModel = new ViewModelProvider(this).get(PhotoStyleViewModel.class);

        styleViewModel.getResult().observe(this, this::onResultLoaded);
        styleViewModel.getError().observe(this, this::onGenerateError);

        rewardAdViewModel.getCountdownLiveData().observe(this, this::updateRemainingCount);

        rewardAdViewModel.getUnlockedLiveData().observe(this, this::onAdReadyChanged);

        rewardAdViewModel.getLoadingLiveData().observe(this, this::onAdLoadingChanged);

        rewardAdViewModel.getAdFinishedLiveData().observe(this, this::onInProgressChanged);

        rewardAdViewModel.getClosedLiveData().observe(this, this::onRewardStateChanged);

        // With guide styles the first generation is free: the gate is cleared and the reward is
        // marked as earned so showResult shows the result without an ad.
        if (hasGuideStyles) {
            needsAdGate = false;

            rewardAdViewModel.setRewardEarned(true);
        }
    }

    /**
     * On becoming VIP the ad loading is dropped and showEmptyState runs, which starts a pending
     * generation when there is no result yet or shows the current one.
     */
    private void onCreditsChanged(Integer credits) {
        binding.btnSubs.setVisibility(credits != 0 ? View.GONE : View.VISIBLE);
        if (credits != 0) {
            dismissAdLoading();

            showEmptyState();

            if (resultAdapter != null) {
                resultAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Handles the reward flow's closed signal: if the reward banner was visible the cancel timer
     * is stopped and the cancel button shown at once, then the banner is swapped for the reward
     * button and the list state is refreshed.
     */
    private void onRewardStateChanged(Boolean rewardGranted) {
        if (rewardGranted != null && rewardGranted) {
            if (binding.lyRewardInters.getVisibility() == View.VISIBLE) {
                cancelTimer();
                binding.btnCancel.setVisibility(View.VISIBLE);
            }

            dismissAdLoading();

            binding.lyRewardInters.setVisibility(View.INVISIBLE);
            binding.btnRewardCancel.setVisibility(View.INVISIBLE);
            binding.btnReward.setVisibility(View.VISIBLE);
            binding.lyStyleList.setVisibility(isCustomSource ? View.INVISIBLE : View.VISIBLE);
            binding.lyBottomMask.setVisibility(View.INVISIBLE);

            updateResultAdapter(paramsOrigin.getPhotoStyle(), false, false);
        }
    }

    /**
     * True means the ad gate is passed and the screen moves on to generate or show; false brings
     * up the unlock banner with its cancel button.
     */
    private void onAdReadyChanged(Boolean ready) {
        if (ready != null) {
            if (ready) {
                showEmptyState();
            } else {
                showRetryState();
            }
        }
    }

    /**
     * After an ad finishes the gate is set again so the next generation needs a new unlock.
     */
    private void onInProgressChanged(Boolean inProgress) {
        if (inProgress != null && inProgress) {
            needsAdGate = true;
        }
    }

    /**
     * A null value carries no state and is ignored; true shows the ad loading dialog and false
     * dismisses it.
     */
    private void onAdLoadingChanged(Boolean loading) {
        if (loading == null) {
            return;
        }

        if (loading) {
            showAdLoading();
        } else {
            dismissAdLoading();
        }
    }

    /**
     * A pair with a null result is treated as a failure and reported with ErrorCode.UNKNOWN.
     */
    private void onResultLoaded(Pair<PhotoStyle, PhotoStyleParamsResult> pair) {
        if (pair.second == null) {
            paramsResult = null;

            EventTracker.track(StringDecoder.decode("", ""),
                    new Pair<>(StringDecoder.decode("", ""),
                            paramsOrigin.getPhotoStyle().getBusinessType()),
                    new Pair<>(StringDecoder.decode("", ""),
                            paramsOrigin.getPhotoStyle().getStyleId()),
                    new Pair<>(StringDecoder.decode("", ""), sessionId));

            onGenerateFailed(ErrorCode.UNKNOWN);
            return;
        }

        paramsResult = pair.second;

        EventTracker.track(StringDecoder.decode("", ""),
                new Pair<>(StringDecoder.decode("", ""), pair.first.getBusinessType()),
                new Pair<>(StringDecoder.decode("", ""), pair.first.getStyleId()),
                new Pair<>(StringDecoder.decode("", ""), sessionId));

        if (pair.first instanceof CustomStyle) {
            EventTracker.trackWithName(StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""), sessionId);
        }

        // The result is cached under the style it was made for (pair.first), which may differ from
        // the style the user has moved on to since.
        originCache.put(pair.first, paramsOrigin);
        resultCache.put(pair.first, paramsResult);
        lastStyle = pair.first;

        bindResultImage();

        // Finds the tab holding the generated style and, unless it is the guide tab (index 1 when
        // the custom tab comes first, else 0), drops styles of that tab whose non-empty gender
        // list shares no gender with the generated style.
        for (int i = 0; i < tabStyles.size(); i++) {
            ArrayList<PhotoStyle> styles = tabStyles.get(i);
            if (!styles.contains(pair.first)) {
                continue;
            }
            
            if (hasGuideStyles && i == (isCustomCategory ? 1 : 0)) {
                break;
            }

            // Drop styles of this tab that share no gender with the generated one
            ArrayList<PhotoStyle> removedStyles = new ArrayList<>();

            // Example: generated genders [A]; a style with [B] is removed, one with [A, B] stays,
            // and one with no gender list stays. No filtering happens when the generated style has
            // no genders.
            List<String> childGenderList = pair.first.getGenderList();
            if (childGenderList != null && !childGenderList.isEmpty()) {
                for (PhotoStyle style : styles) {
                    List<String> parentGenderList = style.getGenderList();
                    if (parentGenderList == null || parentGenderList.isEmpty()) {
                        continue;
                    }

                    boolean exists = false;
                    for (String gender : childGenderList) {
                        if (parentGenderList.contains(gender)) {
                            exists = true;
                            break;
                        }
                    }

                    if (!exists) {
                        removedStyles.add(style);
                    }
                }
            }

            // Removing from both lists keeps allStyles equal to the concatenation of tabStyles;
            // the list is scrolled back to the selected style afterwards because positions have
            // shifted.
            if (!removedStyles.isEmpty()) {
                LogUtils.debug(TAG, StringDecoder.decode("", "") + childGenderList);

                styles.removeAll(removedStyles);
                allStyles.removeAll(removedStyles);
                resultAdapter.setDataList(allStyles);
                
                binding.recyclerView.post(this::scrollToSelected);
            }
            break;
        }

        // fromCache is false, so showResult counts the generation, stores history and shows the
        // result only if reward or VIP allows.
        showResult(false);
    }

    /**
     * Error path of the ViewModel; the style part of the pair is not used, and the tracking reads
     * the style in paramsOrigin instead.
     */
    private void onGenerateError(Pair<PhotoStyle, ErrorCode> pair) {
        paramsResult = null;

        EventTracker.track(StringDecoder.decode("", ""),
                new Pair<>(StringDecoder.decode("", ""),
                        paramsOrigin.getPhotoStyle().getBusinessType()),
                new Pair<>(StringDecoder.decode("", ""),
                        paramsOrigin.getPhotoStyle().getStyleId()),
                new Pair<>(StringDecoder.decode("", ""), sessionId));

        onGenerateFailed(pair.second);
    }

    private void setupTabs() {
        binding.tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            
            // Linear search for the tab's index; -1 if the tab is not in the layout.
            private int indexOfTab(TabLayout.Tab tab) {
                int result = -1;

                for (int i = 0; i < binding.tabLayout.getTabCount(); i++) {
                    if (binding.tabLayout.getTabAt(i) == tab) {
                        result = i;
                    }
                }

                return result;
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                View customView = tab.getCustomView();
                if (customView != null) {
                    customView.findViewById(R.id.tv_title_normal).setVisibility(View.INVISIBLE);
                    customView.findViewById(R.id.tv_title_selected).setVisibility(View.VISIBLE);

                    customView.findViewById(R.id.view_dot).setVisibility(View.GONE);
                }

                // The index guard lets a tab without a style list be selected without a crash;
                // empty tabs do nothing.
                int tabIndex = indexOfTab(tab);
                ArrayList<PhotoStyle> tabStyleList = tabIndex >= 0 && tabIndex < tabStyles.size()
                        ? tabStyles.get(tabIndex)
                        : null;
                if (tabStyleList == null || tabStyleList.isEmpty()) {
                    return;
                }

                String businessType = tabStyleList.get(0).getBusinessType();

                // Selecting a tab of a new business marks its guide as seen, matching the dot that
                // is hidden just above.
                if (StyleBusinessHelper.isNewBusiness(businessType)
                        && AppSettings.BusinessFlagPrefs.canShowGuide(PhotoStyleGenerateActivity.this, businessType)) {
                    AppSettings.BusinessFlagPrefs.markGuideShown(PhotoStyleGenerateActivity.this, businessType);
                }

                // If the current selection already lies in this tab, the tab was selected by
                // syncTabWithScroll, so the list is not scrolled again; this avoids the list and
                // tab bar moving each other back and forth.
                if (selectedPosition >= 0 && selectedPosition < allStyles.size()
                        && tabStyleList.contains(allStyles.get(selectedPosition))) {
                    return;
                }

                int position = getPositionForTab(tabIndex);
                if (position != -1) {
                    scrollToPosition(position);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                View customView = tab.getCustomView();
                if (customView != null) {
                    customView.findViewById(R.id.tv_title_normal).setVisibility(View.VISIBLE);
                    customView.findViewById(R.id.tv_title_selected).setVisibility(View.INVISIBLE);
                }
            }

            // Reselecting a tab always jumps to its first style, unlike onTabSelected.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                View customView = tab.getCustomView();
                if (customView != null) {
                    customView.findViewById(R.id.tv_title_normal).setVisibility(View.INVISIBLE);
                    customView.findViewById(R.id.tv_title_selected).setVisibility(View.VISIBLE);
                }

                int position = getPositionForTab(indexOfTab(tab));
                if (position != -1) {
                    scrollToPosition(position);
                }
            }
        });

        // Tabs are built in tabStyles order, skipping empty lists, so tab index i matches
        // tabStyles index i as long as no list is empty, which buildStyleList ensures.
        for (int i = 0; i < tabStyles.size(); i++) {
            ArrayList<PhotoStyle> styles = tabStyles.get(i);
            if (styles == null || styles.isEmpty()
            ) {
                continue;
            }
            
            String businessType = styles.get(0).getBusinessType();

            TabLayout.Tab tab = binding.tabLayout.newTab();
            tab.setCustomView(R.layout.tab_title_result_business);

            View customView = tab.getCustomView();
            if (customView != null) {
                String title = tabTitles.get(i);

                ((TextView) customView.findViewById(R.id.tv_title_normal)).setText(title);

                ((TextView) customView.findViewById(R.id.tv_title_selected)).setText(title);
                customView.findViewById(R.id.view_dot)
                        .setVisibility(StyleBusinessHelper.isNewBusiness(businessType)
                                && AppSettings.BusinessFlagPrefs.canShowGuide(this, businessType)
                                ? View.VISIBLE
                                : View.GONE);
            }

            binding.tabLayout.addTab(tab);
        }
    }

    private void setupResultList() {
        binding.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            private int scrollState = 0;

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                LogUtils.debug(StringDecoder.decode("", ""), StringDecoder.decode("", "") + newState);

                scrollState = newState;

                // When a fling or drag settles, the tab bar follows the list.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    syncTabWithScroll();
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // onScrolled also fires while the state is idle for jumps made by
                // scrollToPositionWithOffset, which move the list without a drag state change, so
                // the tab is synced then too.
                if (scrollState == RecyclerView.SCROLL_STATE_IDLE) {
                    LogUtils.debug(StringDecoder.decode("", ""), StringDecoder.decode("", "") + dx);
                    syncTabWithScroll();
                }
            }
        });

        // Video categories use portrait 9:16 tiles and the rest use 4:5.
        float previewRatio = StringDecoder.decode("", "").equals(businessCategory) || StringDecoder.decode("", "").equals(businessCategory)
                ? 9.0f / 16 : 4.0f / 5;

        int itemSpacing = DisplayUtils.dpToPx(this, 8.0F);

        // Example with item width 220 px and 8 dp = 24 px: a 4:5 tile is 244 × 299 (220 / 0.8 =
        // 275, plus 24), and a 9:16 tile is 244 × 415.
        int itemWidth = getItemWidth() + itemSpacing;
        int itemHeight = (int) (getItemWidth() / previewRatio) + itemSpacing;

        ViewGroup.LayoutParams params = binding.recyclerView.getLayoutParams();

        params.height = itemHeight;
        binding.recyclerView.setLayoutParams(params);

        resultAdapter = new ResultStylesAdapter(itemWidth, itemHeight, this::onStyleClick);
        resultAdapter.setPlaceholderColor(R.color.color_black_800);
        resultAdapter.setDataList(allStyles);

        binding.recyclerView.setAdapter(resultAdapter);

        // The decoration is asked for each position whether it ends a run of one particular
        // business type, so that gap can be drawn differently.
        binding.recyclerView.addItemDecoration(new ArtiStyleSelItemDecoration(this,
                position -> isBusinessBoundary(position)));

        // Posted so the first scroll happens after the RecyclerView has its size.
        binding.recyclerView.post(this::scrollToSelected);

        ViewGroup.LayoutParams layoutParams = binding.btnCustom.getLayoutParams();
        layoutParams.width = getItemWidth() + DisplayUtils.dpToPx(this, 8.0F);

        binding.btnCustom.setLayoutParams(layoutParams);
        binding.btnCustom.setOnClickListener(this::onUploadClick);

        // The fixed custom button is shown only in the custom category and gets the same width as
        // a list tile.
        binding.lyFixCustom.setVisibility(isCustomCategory ? View.VISIBLE : View.GONE);
    }

    /**
     * Sets the starting visibility of every panel before anything is generated; video categories
     * swap the image view and result panel for the video player and its controls.
     */
    private void setupInitialViews() {
        boolean isVideo = StringDecoder.decode("", "").equals(businessCategory) || StringDecoder.decode("", "").equals(businessCategory);

        binding.resultVideo.setVisibility(isVideo ? View.VISIBLE : View.GONE);
        binding.lyVideoControl.setVisibility(isVideo ? View.VISIBLE : View.GONE);
        binding.ivResultImg.setVisibility(isVideo ? View.GONE : View.VISIBLE);
        binding.lyResultPanel.setVisibility(isVideo ? View.GONE : View.VISIBLE);

        binding.lyPreview.setVisibility(View.INVISIBLE);
        binding.lyLoading.setVisibility(View.INVISIBLE);
        binding.lyTitle.setVisibility(View.VISIBLE);
        binding.lyOrigin.setVisibility(View.INVISIBLE);
        binding.lyResult.setVisibility(View.INVISIBLE);
        binding.tvAppOpenTip.setVisibility(View.INVISIBLE);
        binding.lyBottomLoading.setVisibility(View.INVISIBLE);
        binding.btnSave.setVisibility(View.INVISIBLE);
        binding.lyResultAction.setVisibility(View.INVISIBLE);
        // The style list stays hidden for custom-source sessions here and in every other state
        // method, since that flow hands the result to another screen.
        binding.lyStyleList.setVisibility(isCustomSource ? View.INVISIBLE : View.VISIBLE);
        binding.lyBottomMask.setVisibility(View.VISIBLE);
        binding.lyButton.setVisibility(View.INVISIBLE);

        // Wait for the image container to be measured before sizing the images
        binding.lyContainer.post(this::retryGenerate);
    }

    /**
     * Shows the unlock banner with its cancel button, and cancels the pending cancel-button timer
     * so only the banner controls remain.
     */
    private void showRetryState() {
        binding.tvAppOpenTip.setVisibility(View.INVISIBLE);
        binding.lyBottomLoading.setVisibility(View.INVISIBLE);
        binding.lyUnlock.setVisibility(View.VISIBLE);

        binding.tvRewardInters.setText(StringDecoder.decode("", ""));
        binding.lyRewardInters.setVisibility(View.VISIBLE);

        binding.btnRewardCancel.setVisibility(View.VISIBLE);
        binding.btnReward.setVisibility(View.INVISIBLE);

        cancelTimer();

        binding.btnCancel.setVisibility(View.INVISIBLE);
    }

    

    /**
     * Offers a redraw of the current style; the dialog calls regenerateWithCurrentFace when
     * confirmed.
     */
    private void onRegenerateClick(View view) {
        RegenerateAvatarDialogFragment.show(getSupportFragmentManager(), paramsOrigin.getPhotoStyle(),
                paramsResult.getPhotoPath(), this::regenerateWithCurrentFace);
    }

    /**
     * With a repaired image the button toggles between repaired and original; without one it opens
     * the repair tool preview.
     */
    private void onAiRepairClick(View view) {
        if (binding == null || paramsResult == null) {
            return;
        }

        if (!TextUtils.isEmpty(paramsResult.getAiRepairPhotoPath())) {
            if (paramsResult.isAiRepairOn()) {
                paramsResult.setAiRepairOn(false);
                binding.ivAiRepair.setImageResource(2131231347);
                binding.tvAiRepair.setTextColor(getColor(R.color.white));

                Glide.with(this)
                        .load(paramsResult.getPhotoPath())
                        .priority(Priority.IMMEDIATE)
                        .placeholder(R.color.color_black_900)
                        .into(binding.ivResultImg);
            } else {
                paramsResult.setAiRepairOn(true);
                binding.ivAiRepair.setImageResource(2131231348);
                binding.tvAiRepair.setTextColor(getColor(R.color.color_yellow));

                Glide.with(this)
                        .load(paramsResult.getAiRepairPhotoPath())
                        .priority(Priority.IMMEDIATE)
                        .placeholder(R.color.color_black_900)
                        .into(binding.ivResultImg);
            }
        } else {
            EventTracker.track(StringDecoder.decode("", ""),
                    new Pair<>(StringDecoder.decode("", ""), paramsResult.getPhotoStyle().getBusinessType()),
                    new Pair<>(StringDecoder.decode("", ""), paramsResult.getPhotoStyle().getStyleId()),
                    new Pair<>(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
            
            ToolPreviewDialogFragment.show(getSupportFragmentManager(), StringDecoder.decode("", ""), this::openAiRepairTool);
        }
    }

    /**
     * The isDestroyed and isFinishing checks stop the tool from opening after the screen has
     * started closing while the preview dialog was up.
     */
    private void openAiRepairTool() {
        if (paramsResult == null || isDestroyed() || isFinishing()) {
            return;
        }

        PhotoStyle photoStyle = paramsResult.getPhotoStyle();

        AiRepairConfig toolConfig = new AiRepairConfig();
        toolConfig.setBusinessType(photoStyle.getBusinessType());
        toolConfig.setGender(paramsResult.getGender());

        EventLogger.getInstance().log(EventType.SELECT_STYLE);
        
        PhotoToolGenerateDialogFragment.showDialog(getSupportFragmentManager(),
                new PhotoToolParamsOrigin(StringDecoder.decode("", ""), paramsResult.getPhotoPath(), toolConfig), 
                this::onAiRepairResult);
    }

    /**
     * The tool result becomes the repaired path and is switched on, then bindResultImage redraws
     * with it.
     */
    private void onAiRepairResult(PhotoToolParamsResult result) {
        if (paramsResult == null || isDestroyed() || isFinishing()) {
            return;
        }

        EventTracker.track(StringDecoder.decode("", ""),
                new Pair<>(StringDecoder.decode("", ""), paramsResult.getPhotoStyle().getBusinessType()),
                new Pair<>(StringDecoder.decode("", ""), paramsResult.getPhotoStyle().getStyleId()),
                new Pair<>(StringDecoder.decode("", ""), StringDecoder.decode("", "")));

        paramsResult.setAiRepairPhotoPath(result.getPhotoPath());
        paramsResult.setAiRepairOn(true);

        bindResultImage();
    }

    private void onPlayPauseClick(View view) {
        if (binding.resultVideo.isPlaying()) {
            binding.resultVideo.pause();
        } else {
            binding.resultVideo.play();
        }
    }

    /**
     * Chooses how to change the face by category: three categories open the photo picker with code
     * 801, two open the multi-face dialog, and one opens the picker with code 803.
     */
    private void onChangeFaceClick(View view) {
        EventLogger.getInstance().log(EventType.CHANGE_FACE);

        EventTracker.track(StringDecoder.decode("", ""),
                new Pair<>(StringDecoder.decode("", ""), paramsOrigin.getPhotoStyle().getBusinessType()),
                new Pair<>(StringDecoder.decode("", ""), paramsOrigin.getPhotoStyle().getStyleId()));

        PhotoStyle style = paramsOrigin.getPhotoStyle();
        String businessType = style.getBusinessType();

        if (StringDecoder.decode("", "").equals(businessCategory) || StringDecoder.decode("", "").equals(businessCategory) || StringDecoder.decode("", "").equals(businessCategory)) {
            // A VIP user who has used up the premium quota cannot start another custom swap and
            // gets the frequency limit dialog instead.
            if (style instanceof CustomStyle && AppSettings.hasVip(this) && AppSettings.isPremiumGenExhausted(this)) {
                CommonDialogFragment.showSimpleDialog(getSupportFragmentManager(), getString(R.string.frequency_limit_title),
                        getString(R.string.frequency_limit_sth_desc, getString(R.string.custom_face_swap)));
            } else {
                PhotoSelectActivity.launchWithStyle(this, EntryType.PICK_PHOTO, businessType, style, 801);
            }
        } else if (StringDecoder.decode("", "").equals(businessCategory) || StringDecoder.decode("", "").equals(businessCategory)) {
            SelectFaceDialogFragment.show(getSupportFragmentManager(), paramsOrigin.getPhotoStyle(),
                    new ArrayList<>(photoBeans), true,
                    selectFaceListener);

        } else if (StringDecoder.decode("", "").equals(businessCategory)) {
            PhotoSelectActivity.launchWithStyle(this, EntryType.PICK_PHOTO, businessType, style, 803);
        }
    }

    // the dialog picks the faces itself and hands back the confirmed photos
    private final SelectFaceDialogFragment.FaceSelectListener selectFaceListener = new SelectFaceDialogFragment.FaceSelectListener() {
        @Override
        public void onFacesConfirmed(ArrayList<PhotoBean> photoBeans) {
            // Replaces the faces for the current style, rebuilds the thumbnails and starts a fresh
            // generation through the same gate as the other entry points.
            PhotoStyle style = paramsOrigin.getPhotoStyle();
            PhotoStyleGenerateActivity.this.photoBeans = photoBeans;
            addFaceThumbnails();

            paramsOrigin = new PhotoStyleParamsOrigin(style, PhotoStyleGenerateActivity.this.photoBeans);

            paramsResult = null;

            bindOriginalImage();
            bindPreviewImage();

            sessionId = StringDecoder.decode("", "");
            
            if (needsAdGate && !AppSettings.hasVip(PhotoStyleGenerateActivity.this)
            ) {
                checkAdThenGenerate();
            } else {
                showLoadingState();
                startGenerateRequest();
                startTimer();
                binding.tvAppOpenTip.setVisibility(View.VISIBLE);
                startProgressTimer();
                startTicker();
            }
        }
    };

    /**
     * Debug channel buttons: each stores its channel number and dims the other three.
     */
    private void onChannelOneClick(View view) {
        channelIndex = 1;

        updateChannelAlpha();
    }

    private void onChannelTwoClick(View view) {
        channelIndex = 2;

        updateChannelAlpha();
    }

    private void onChannelThreeClick(View view) {
        channelIndex = 3;

        updateChannelAlpha();
    }

    private void onChannelFourClick(View view) {
        channelIndex = 4;

        updateChannelAlpha();
    }

    /**
     * Starts the rewarded ad; what follows arrives through the RewardAdViewModel LiveData observed
     * in setupViewModels.
     */
    private void onAccelerateClick(View view) {
        rewardAdViewModel.showAd();
    }

    /**
     * Full opacity marks the chosen channel and 0.5 the rest; with channelIndex 0 all four are
     * dimmed.
     */
    private void updateChannelAlpha() {
        binding.btnStep1.setAlpha(channelIndex == 1 ? 1f : 0.5f);
        binding.btnStep2.setAlpha(channelIndex == 2 ? 1f : 0.5f);
        binding.btnStep3.setAlpha(channelIndex == 3 ? 1f : 0.5f);
        binding.btnStep4.setAlpha(channelIndex == 4 ? 1f : 0.5f);
    }

    /**
     * Closing the banner dismisses the ad flow in the ViewModel; any state change comes back
     * through its LiveData.
     */
    private void onBannerCloseClick(View view) {
        rewardAdViewModel.onAdDismissed();
    }

    /**
     * The ad flow is dismissed before the billing screen opens so the ad does not show over it.
     */
    private void onPurchaseClick(View view) {
        rewardAdViewModel.onAdDismissed();

        BillingManager.openIntroActivity(this, BillingUtm.obtain(this, StringDecoder.decode("", "")));
    }

    /**
     * Same checks as the upload tile in onStyleClick: no photos means no custom swap, and VIP
     * users over the premium limit see the limit dialog.
     */
    private void onUploadClick(View view) {
        if (photoBeans == null || photoBeans.isEmpty()) {
            return;
        }

        if (AppSettings.hasVip(this) && AppSettings.isPremiumGenExhausted(this)) {
            CommonDialogFragment.showSimpleDialog(getSupportFragmentManager(), getString(R.string.frequency_limit_title),
                    getString(R.string.frequency_limit_sth_desc, getString(R.string.custom_face_swap)));
        } else {
            EventTracker.trackWithName(StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""), StringDecoder.decode("", ""));

            EventLogger.getInstance().log(EventType.SELECT_STYLE);

            PhotoSelectActivity.launchWithStyle(this, EntryType.PICK_PHOTO, StringDecoder.decode("", ""), null, 904);
        }
    }

    private void onBackButtonClick(View view) {
        confirmExit();
    }

    /**
     * Opens the save screen for a result and expects it back under REQUEST_SAVE_RESULT.
     */
    private void onSaveClick(View view) {
        if (paramsResult == null) {
            return;
        }

        EventTracker.track(StringDecoder.decode("", ""),
                new Pair<>(StringDecoder.decode("", ""), paramsResult.getPhotoStyle().getBusinessType()),
                new Pair<>(StringDecoder.decode("", ""), paramsResult.getPhotoStyle().getStyleId()));

        PhotoStyleSaveActivity.startForResult(this, paramsResult, REQUEST_SAVE_RESULT);
    }

    /**
     * Cancelled or empty results are ignored so the local state stays as it was.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode != RESULT_OK || data == null) {
            return;
        }

        switch (requestCode) {
            case REQUEST_SAVE_RESULT: {
                // Only the repair path, repair switch and watermark flag are copied back; the
                // local paramsResult stays the object held in resultCache, so the cache sees the
                // update too.
                PhotoStyleParamsResult resultParams = data.getParcelableExtra(EXTRA_PARAMS_RESULT);
                if (resultParams != null && paramsResult != null) {
                    paramsResult.setAiRepairPhotoPath(resultParams.getAiRepairPhotoPath());
                    paramsResult.setAiRepairOn(resultParams.isAiRepairOn());
                    paramsResult.setRemovedWatermark(resultParams.isRemovedWatermark());

                    bindResultImage();
                }
                break;
            }
        }
    }

    

    /**
     * Cancel: stops the ad flow and the running request, then returns to the last cached result;
     * with nothing cached there is no earlier screen state to return to, so the activity finishes.
     */
    private void onRetryClick(View view) {
        rewardAdViewModel.onAdDismissed();

        styleViewModel.cancelRequests();

        resetProgress();

        // Both maps are filled together in onResultLoaded, so a missing entry in either means no
        // usable earlier result.
        PhotoStyleParamsOrigin cachedOrigin = originCache.get(lastStyle);
        PhotoStyleParamsResult cachedResult = resultCache.get(lastStyle);
        if (cachedOrigin == null || cachedResult == null) {
            finish();
            return;
        }

        paramsOrigin = cachedOrigin;
        paramsResult = cachedResult;

        bindOriginalImage();
        bindPreviewImage();
        bindResultImage();

        showResult(true);

        scrollToSelected();
    }

    /**
     * First bind after layout; also the path that redraws a result restored from saved state, with
     * fromCache true so nothing is counted twice.
     */
    private void retryGenerate() {
        if (paramsOrigin != null && paramsResult != null) {
            bindOriginalImage();
            bindPreviewImage();
            bindResultImage();
            
            showResult(true);
            
            return;
        }

        bindOriginalImage();
        bindPreviewImage();

        sessionId = StringDecoder.decode("", "");
        
        // Otherwise a new attempt begins with a new sessionId and goes through the same gate as
        // the other entry points.
        if (needsAdGate && !AppSettings.hasVip(this)
        ) {
            checkAdThenGenerate();
        } else {
            showLoadingState();
            startGenerateRequest();
            startTimer();
            binding.tvAppOpenTip.setVisibility(View.VISIBLE);
            startProgressTimer();
            startTicker();
        }
    }

    private void onVipClick(View view) {
        BillingManager.openIntroActivity(this, BillingUtm.obtain(this, StringDecoder.decode("", "")));
    }

    /**
     * Confirming the dialog triggers btnCancel, which runs onRetryClick.
     */
    private void onInfoClick(View view) {
        CommonDialogFragment.showImageCloseDialog(getSupportFragmentManager(),
                new CommonDialogFragment.Callback() {
                    @Override
                    public void onConfirm() {
                        clickGenerateButton();
                    }
                });
    }

    /**
     * The fake progress runs in two phases: a 100 ms interval sets 0–39 percent, then an animator
     * takes over from 40 toward 99.
     */
    private void startProgressTimer() {
        binding.pbLoading.setEnabled(false);

        if (progressDisposable != null && !progressDisposable.isDisposed()) {
            progressDisposable.dispose();
        }

        if (progressAnimator != null) {
            progressAnimator.removeAllUpdateListeners();
        }

        progressDisposable = Observable
                .interval(100L, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onProgressTick,
                        this::onProgressError, this::onProgressComplete);
    }

    /**
     * Each tick is one percent for the first 4 seconds; from tick 40 the interval is replaced by
     * the animator.
     */
    private void onProgressTick(Long second) throws Exception {
        if (second >= 40) {
            startProgressAnimation(false);

            if (second == 50) {
                binding.tvLoading.setText(R.string.photo_loading_tips2);
            }
        } else {
            binding.pbLoading.setProgress(second.intValue());
        }
    }

    /**
     * The error and completion paths animate from 0 instead of 40, restarting the bar from empty.
     */
    private void onProgressError(Throwable e) throws Exception {
        startProgressAnimation(true);
    }

    private void onProgressComplete() throws Exception {
        startProgressAnimation(true);
    }

    /**
     * Disposing the interval and removing listeners first keeps the old source from writing to the
     * bar alongside the new animator.
     */
    private void startProgressAnimation(boolean isError) {
        if (progressDisposable != null && !progressDisposable.isDisposed()) {
            progressDisposable.dispose();
        }

        if (progressAnimator != null) {
            progressAnimator.removeAllUpdateListeners();
        }

        if (isError) {
            progressAnimator = ValueAnimator.ofInt(0, 100);
        } else {
            progressAnimator = ValueAnimator.ofInt(40, 100);
        }

        // The animation length comes from the processing timeout of the business, so slower
        // businesses fill the bar more slowly.
        long duration = StyleBusinessHelper.getProcessingTimeout(paramsOrigin.getPhotoStyle().getBusinessType());
        progressAnimator.setDuration(duration);
        progressAnimator.addUpdateListener(this::onAnimationUpdate);
        progressAnimator.start();
    }

    /**
     * Values at or above 99 stop the animator and stay at 99, so the bar never reads complete
     * before the result arrives.
     */
    private void onAnimationUpdate(ValueAnimator va) {
        int currentValue = (Integer) va.getAnimatedValue();
        if (currentValue >= 0) {
            if (currentValue >= 99) {
                va.cancel();
                currentValue = 99;
            }

            binding.pbLoading.setProgress(currentValue);

            // A range of 90–92 is used because animator frames can skip over a single exact value.
            if (currentValue >= 90 && currentValue <= 92) {
                binding.tvLoading.setText(R.string.photo_loading_tips3);
            }
        }
    }

    /**
     * Sets the bar to full and clears the tip; wrapped in try because it is also called from
     * onDestroy.
     */
    private void resetProgress() {
        try {
            if (progressDisposable != null && !progressDisposable.isDisposed()) {
                progressDisposable.dispose();
            }

            if (progressAnimator != null) {
                progressAnimator.removeAllUpdateListeners();
            }

            binding.pbLoading.setProgress(100);
            binding.tvLoading.setText("");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The cancel button is hidden for the first 10 seconds of a generation and then shown by
     * onTimerFinished.
     */
    private void startTimer() {
        cancelTimer();

        binding.btnCancel.setVisibility(View.INVISIBLE);

        // The cancel button only shows up after the generation has run for a while
        tipsDisposable = Observable.timer(10L, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onTimerFinished, PhotoStyleGenerateActivity::onTimerError);
    }

    private void onTimerFinished(Long tick) throws Exception {
        binding.btnCancel.setVisibility(View.VISIBLE);
    }

    /**
     * Timer errors are dropped so RxJava does not route them to its global error handler.
     */
    private static void onTimerError(Throwable e) throws Exception {

    }

    private void cancelTimer() {
        if (tipsDisposable != null && !tipsDisposable.isDisposed()) {
            tipsDisposable.dispose();
        }
    }

    /**
     * Runs when a non-VIP user must pass the gate. With free generations left it goes straight to
     * generateWithoutAd; otherwise a limit dialog decides, and its close action cancels through
     * btnCancel.
     */
    private void checkAdThenGenerate() {
        final Runnable watchAd = this::generateWithoutAd;
        final Runnable unlocked = this::generateAfterReward;
        final Runnable cancel = this::clickGenerateButton;

        // Custom styles use a dialog with three outcomes (watch ad, close, VIP activated), while
        // other styles use the reward dialog with close or unlocked.
        if (paramsOrigin.getPhotoStyle() instanceof CustomStyle) {
            if (!AppSettings.isFreeGenExhausted(this)) {
                watchAd.run();
            } else {
                EventTracker.trackEvent(StringDecoder.decode("", ""));
                LimitCustomSwapDialogFragment.showCustomSwapDialog(getSupportFragmentManager(),
                        new LimitCustomSwapDialogFragment.CustomSwapCallback() {
                            @Override
                            public void onWatchAd() {
                                watchAd.run();
                            }

                            @Override
                            public void onClose() {
                                cancel.run();
                            }

                            @Override
                            public void onVipActivated() {
                                unlocked.run();
                            }
                        });
            }
        } else {
            if (!AppSettings.isFreeGenExhausted(this)) {
                watchAd.run();
            } else {
                EventTracker.trackEvent(StringDecoder.decode("", ""));
                LimitRewardAdDialogFragment.showRewardAdDialog(getSupportFragmentManager(),
                        new LimitRewardAdDialogFragment.RewardAdCallback() {
                            @Override
                            public void onClose() {
                                cancel.run();
                            }

                            @Override
                            public void onUnlocked() {
                                unlocked.run();
                            }
                        });
            }
        }
    }

    /**
     * Shows loading and asks the ad ViewModel to prepare an ad. It does not call
     * startGenerateRequest itself; showEmptyState sends the request once the unlocked signal
     * arrives and a reward or VIP is in place.
     */
    private void generateWithoutAd() {
        showLoadingState();

        rewardAdViewModel.prepareAd(this);

        startTimer();
        startProgressTimer();
        startTicker();
    }

    /**
     * Starts the loading UI and timers without sending a request or preparing an ad.
     */
    private void generateAfterReward() {
        showLoadingState();

        startTimer();
        binding.tvAppOpenTip.setVisibility(View.VISIBLE);
        startProgressTimer();
        startTicker();
    }

    /**
     * Simulated tap on the cancel button, giving dialogs the same exit as the user pressing it;
     * performClick can throw if the view is gone, hence the catch.
     */
    private void clickGenerateButton() {
        try {
            binding.btnCancel.performClick();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called when the gate opens or VIP starts: with no result yet, a request is sent if reward or
     * VIP allows and loading stays visible; with a result, it is shown.
     */
    private void showEmptyState() {
        if (paramsResult == null) {
            if (rewardAdViewModel.isRewardEarned() || AppSettings.hasVip(this)) {
                startGenerateRequest();
                startTimer();
                binding.tvAppOpenTip.setVisibility(View.VISIBLE);
            }

            binding.lyBottomLoading.setVisibility(View.VISIBLE);
            binding.lyStyleList.setVisibility(isCustomSource ? View.INVISIBLE : View.VISIBLE);
            binding.lyBottomMask.setVisibility(View.VISIBLE);
        } else {
            showResult(false);
        }

        binding.lyUnlock.setVisibility(View.INVISIBLE);
    }

    /**
     * Switches every panel to the loading layout and resets the bar and tip text before a request
     * runs.
     */
    private void showLoadingState() {
        binding.lyPreview.setVisibility(View.INVISIBLE);
        binding.lyLoading.setVisibility(View.VISIBLE);
        binding.lyTitle.setVisibility(View.INVISIBLE);
        binding.lyOrigin.setVisibility(View.INVISIBLE);
        binding.lyResult.setVisibility(View.INVISIBLE);
        binding.resultVideo.pause();

        binding.tvAppOpenTip.setVisibility(View.INVISIBLE);
        binding.lyBottomLoading.setVisibility(View.VISIBLE);
        binding.pbLoading.setProgress(0);
        binding.tvLoading.setText(R.string.photo_loading_tips1);
        binding.lyUnlock.setVisibility(View.INVISIBLE);
        binding.btnSave.setVisibility(View.INVISIBLE);
        binding.lyResultAction.setVisibility(View.INVISIBLE);
        binding.lyStyleList.setVisibility(isCustomSource ? View.INVISIBLE : View.VISIBLE);
        binding.lyBottomMask.setVisibility(View.VISIBLE);
        binding.lyButton.setVisibility(View.INVISIBLE);

        // Marks the current style as generating in the list.
        updateResultAdapter(paramsOrigin.getPhotoStyle(), true, false);
    }

    /**
     * fromCache true means an earlier result is being shown again, so there is no counting and no
     * history write. A new result is shown only when a reward was earned or the user is VIP;
     * otherwise only the list state and timer are updated.
     */
    private void showResult(boolean fromCache) {
        if (fromCache
                || rewardAdViewModel.isRewardEarned() || AppSettings.hasVip(this)
        ) {
            // A new result counts toward the generation limit for a non-VIP user who earned a
            // reward, and for a VIP user making a custom swap.
            if (!fromCache && !AppSettings.hasVip(this)
                    && rewardAdViewModel.isRewardEarned()
            ) {
                if (paramsResult.getPhotoStyle() instanceof CustomStyle) {
                    AppSettings.incrementGenCount(this);
                } else {
                    AppSettings.incrementGenCount(this);
                }
            }

            if (!fromCache && paramsResult.getPhotoStyle() instanceof CustomStyle
                    && AppSettings.hasVip(this)
            ) {
                AppSettings.incrementGenCount(this);
            }

            // The result is captured in a local so the background history write keeps this result
            // even if paramsResult is replaced before it runs.
            if (!fromCache) {
                PhotoStyleParamsResult result = paramsResult;
                ThreadUtils.runOnBackground(() -> saveHistory(result));
            }

            // The reward is used up by this result and the gate is set again for the next
            // generation.
            rewardAdViewModel.setRewardEarned(false);

            needsAdGate = true;

            // Custom-source sessions end here: the result, the first face and the target picture
            // go to CustomSwapSaveActivity and this screen closes.
            if (isCustomSource) {
                CustomSwapSaveActivity.start(this,
                        paramsResult != null ? paramsResult.getPhotoPath() : null,
                        paramsOrigin != null && paramsOrigin.getPhotoBeanList() != null && !paramsOrigin.getPhotoBeanList().isEmpty()
                                ? paramsOrigin.getPhotoBeanList().get(0).getPhotoPath()
                                : null,
                        paramsResult != null && paramsResult.getPhotoStyle() instanceof CustomStyle
                                ? ((CustomStyle) paramsResult.getPhotoStyle()).getTargetPic()
                                : null);
                finish();
                return;
            }

            binding.lyPreview.setVisibility(View.INVISIBLE);
            binding.lyLoading.setVisibility(View.INVISIBLE);
            binding.lyTitle.setVisibility(View.VISIBLE);
            binding.lyOrigin.setVisibility(View.INVISIBLE);
            binding.lyResult.setVisibility(View.VISIBLE);

            binding.resultVideo.play();
            binding.tvAppOpenTip.setVisibility(View.INVISIBLE);
            binding.lyBottomLoading.setVisibility(View.INVISIBLE);
            binding.lyUnlock.setVisibility(View.INVISIBLE);
            binding.lyResultAction.setVisibility(View.VISIBLE);
            binding.lyStyleList.setVisibility(isCustomSource ? View.INVISIBLE : View.VISIBLE);
            binding.lyBottomMask.setVisibility(View.INVISIBLE);
            binding.btnSave.setVisibility(isCustomSource ? View.INVISIBLE : View.VISIBLE);
            binding.lyButton.setVisibility(View.VISIBLE);

            // Redraw is offered in one category only, and AI repair for every business type except
            // two; the result panel is hidden when neither is offered.
            boolean showRegenerate = StringDecoder.decode("", "").equals(businessCategory);
            binding.btnRedraw.setVisibility(showRegenerate ? View.VISIBLE : View.GONE);

            boolean showAiRepairButton = !StringDecoder.decode("", "").equals(paramsResult.getPhotoStyle().getBusinessType())
                    && !StringDecoder.decode("", "").equals(paramsResult.getPhotoStyle().getBusinessType());
            binding.btnAiRepair.setVisibility(showAiRepairButton ? View.VISIBLE : View.GONE);

            binding.lyResultPanel.setVisibility(showRegenerate || showAiRepairButton ? View.VISIBLE : View.GONE);

            // The preview ticker stops once the result is visible.
            cancelTicker();
        }

        // Runs whether or not the result was shown, so the list leaves its generating state either
        // way.
        updateResultAdapter(paramsOrigin.getPhotoStyle(), false, true);

        cancelTimer();
    }

    /**
     * Shows how many of five are left; a count of 2 shows 3.
     */
    private void updateRemainingCount(Integer count) {
        if (binding == null) {
            return;
        }

        binding.tvRewardInters.setText(String.format(Locale.getDefault(),
                StringDecoder.decode("", ""),
                5 - count));
    }

    /**
     * Leaving asks for confirmation and cancels running requests so no result arrives after
     * finish.
     */
    private void confirmExit() {
        CommonDialogFragment.showImageCloseDialog(getSupportFragmentManager(), new CommonDialogFragment.Callback() {
            @Override
            public void onConfirm() {
                styleViewModel.cancelRequests();

                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        handleBack();
    }

    /**
     * Back is ignored while the bottom loading panel is visible, that is while a generation or
     * unlock is in progress.
     */
    private void handleBack() {
        if (binding != null && binding.lyBottomLoading.getVisibility() == View.VISIBLE) {
            return;
        }
        confirmExit();
    }

    /**
     * Stops the ticker, progress and cancel timers so no callback touches the views after
     * destruction.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        cancelTicker();

        resetProgress();

        cancelTimer();
    }

    /**
     * Common failure path for null results, ViewModel errors and bad input.
     */
    protected void onGenerateFailed(ErrorCode errorCode) {
        LogUtils.error(TAG, StringDecoder.decode("", "") + errorCode);
        // A reward already earned for this attempt stays valid, so the retry needs no new ad;
        // without one the gate is set again.
        needsAdGate = !rewardAdViewModel.isRewardEarned();
        
        // Sets the photo state to -1, the counterpart of the 0 set when a request starts.
        rewardAdViewModel.setPhotoState(-1);

        rewardAdViewModel.onAdDismissed();
        
        if (binding == null) {
            return;
        }

        binding.btnSave.setVisibility(View.INVISIBLE);
        binding.lyUnlock.setVisibility(View.INVISIBLE);
        resetProgress();

        showErrorDialog(errorCode);
    }

    /**
     * The adapter marks the given style as generating or done; a null style is ignored.
     */
    private void updateResultAdapter(PhotoStyle style, boolean isGenerating, boolean forceRefresh) {
        if (style == null) {
            return;
        }
        
        resultAdapter.updateState(style, isGenerating, forceRefresh);
    }

    /**
     * Runs on a background thread from showResult; a path without a file name is not recorded.
     */
    private void saveHistory(PhotoStyleParamsResult paramsResult) {
        String fileName = ImageFileUtils.getFileName(paramsResult.getPhotoPath());
        if (TextUtils.isEmpty(fileName)) {
            return;
        }
        
        GenerateHistoryModel model = new GenerateHistoryModel(
                System.currentTimeMillis(),
                fileName,
                paramsResult.getPhotoStyle().getBusinessType(),
                paramsResult.getPhotoStyle().getStyleId(),
                paramsResult.getGender(),
                paramsResult.getSkinTone()
        );
        
        GenerateHistoryRepository.getInstance().getDatabase().aiPhotoTaskDao().insertArray(model);
    }

    /**
     * Face and photo-quality errors get a retake button, and any other error gets retry, with a
     * message that depends on VIP status.
     */
    private void showErrorDialog(ErrorCode errorCode) {
        int buttonResId = R.string.retake;
        int titleResId = R.string.error;
        int messageResId;
        switch (errorCode) {
            case NO_FACE:
            case CARTOON_FACE:
            case UNCLEAR_FACE:
            case TARGET_NO_FACE:
                messageResId = R.string.no_face_detect;
                break;
            
            case MANY_FACE:
                messageResId = R.string.face_oops_tip_more_faces;
                break;

            case POOR_RESOLUTION:
            case POOR_FILE_SIZE:
                messageResId = R.string.face_oops_tip_small_photo;
                break;

            default:
                messageResId = AppSettings.hasVip(this)
                        ? R.string.image_generate_retry_dialog
                        : R.string.image_generate_retry_dialog_no_ad;
                titleResId = R.string.please_retry;
                buttonResId = R.string.retry;
                break;
        }

        CommonDialogFragment.showThreeArgDialog(getSupportFragmentManager(), titleResId, messageResId, buttonResId,
                new CommonDialogFragment.Callback() {
                    // Dismissing the dialog returns to the last cached result, or finishes when
                    // there is none.
                    @Override
                    public void onCancel() {
                        needsAdGate = !rewardAdViewModel.isRewardEarned();
                        
                        // A custom target without a usable face is taken out of the list so it
                        // cannot be picked again.
                        if (errorCode == ErrorCode.TARGET_NO_FACE && paramsOrigin != null && allStyles != null
                                && paramsOrigin.getPhotoStyle() instanceof CustomStyle) {
                            allStyles.remove(paramsOrigin.getPhotoStyle());
                            resultAdapter.notifyDataSetChanged();
                            selectedPosition = -1;
                        }

                        PhotoStyleParamsOrigin cachedOrigin = originCache.get(lastStyle);
                        PhotoStyleParamsResult cachedResult = resultCache.get(lastStyle);
                        if (cachedOrigin == null || cachedResult == null) {
                            finish();
                            return;
                        }

                        paramsOrigin = cachedOrigin;
                        paramsResult = cachedResult;

                        bindOriginalImage();
                        bindPreviewImage();
                        bindResultImage();

                        showResult(true);

                        scrollToSelected();
                    }

                    // Confirming either reopens photo selection for face and quality errors, or
                    // retries the same input for other errors.
                    @Override
                    public void onConfirm() {
                        needsAdGate = !rewardAdViewModel.isRewardEarned();
                        
                        switch (errorCode) {
                            case NO_FACE:
                            case CARTOON_FACE:
                            case UNCLEAR_FACE:
                            case TARGET_NO_FACE:
                            case MANY_FACE:
                            case POOR_RESOLUTION:
                            case POOR_FILE_SIZE: {
                                binding.tvAppOpenTip.setVisibility(View.INVISIBLE);
                                binding.lyBottomLoading.setVisibility(View.INVISIBLE);
                                binding.lyStyleList.setVisibility(isCustomSource ? View.INVISIBLE : View.VISIBLE);
                                binding.lyBottomMask.setVisibility(View.INVISIBLE);

                                cancelTimer();
                                
                                binding.btnCancel.setVisibility(View.VISIBLE);

                                // For a target without a face the custom style is removed and the
                                // upload picker (code 904) opens, since a new target picture is
                                // needed rather than a new face.
                                if (errorCode == ErrorCode.TARGET_NO_FACE) {
                                    if (paramsOrigin != null) {
                                        if (allStyles != null && paramsOrigin.getPhotoStyle() instanceof CustomStyle) {
                                            allStyles.remove(paramsOrigin.getPhotoStyle());
                                            resultAdapter.notifyDataSetChanged();
                                            selectedPosition = -1;
                                        }

                                        if (photoBeans != null && !photoBeans.isEmpty()) {
                                            PhotoSelectActivity.launchWithStyle(PhotoStyleGenerateActivity.this, EntryType.PICK_PHOTO,
                                                    StringDecoder.decode("", ""), null, 904);
                                        }
                                    }
                                    return;
                                }

                                // Same category routing as onChangeFaceClick, without its premium
                                // limit check.
                                PhotoStyle style = paramsOrigin.getPhotoStyle();

                                String businessType = style.getBusinessType();
                                if (StringDecoder.decode("", "").equals(businessCategory) || StringDecoder.decode("", "").equals(businessCategory) || StringDecoder.decode("", "").equals(businessCategory)) {
                                    PhotoSelectActivity.launchWithStyle(PhotoStyleGenerateActivity.this, EntryType.PICK_PHOTO, businessType, style,
                                            801);
                                } else if (StringDecoder.decode("", "").equals(businessCategory) || StringDecoder.decode("", "").equals(businessCategory)) {
                                    SelectFaceDialogFragment.show(getSupportFragmentManager(),
                                            style, new ArrayList<>(photoBeans), true, selectFaceListener);
                                } else if (StringDecoder.decode("", "").equals(businessCategory)) {
                                    PhotoSelectActivity.launchWithStyle(PhotoStyleGenerateActivity.this, EntryType.PICK_PHOTO, businessType,
                                            style, 803);
                                }
                                break;
                            }

                            // Retry keeps the same style and photos with a new sessionId and
                            // passes the gate again when needed.
                            default: {
                                sessionId = StringDecoder.decode("", "");

                                if (needsAdGate && !AppSettings.hasVip(PhotoStyleGenerateActivity.this)) {
                                    checkAdThenGenerate();
                                    break;
                                }

                                showLoadingState();
                                startGenerateRequest();
                                startTimer();
                                binding.tvAppOpenTip.setVisibility(View.VISIBLE);
                                startProgressTimer();
                                startTicker();
                                break;
                            }
                        }
                    }
                });
    }

    /**
     * In the two multi-face categories the redraw goes through the face dialog; otherwise the same
     * faces are sent again.
     */
    private void regenerateWithCurrentFace() {
        if (StringDecoder.decode("", "").equals(businessCategory) || StringDecoder.decode("", "").equals(businessCategory)) {
            SelectFaceDialogFragment.show(getSupportFragmentManager(), paramsOrigin.getPhotoStyle(),
                    new ArrayList<>(photoBeans), true, selectFaceListener);
        } else {
            paramsOrigin = new PhotoStyleParamsOrigin(paramsOrigin.getPhotoStyle(), photoBeans);
            paramsResult = null;

            bindOriginalImage();
            bindPreviewImage();

            sessionId = StringDecoder.decode("", "");
            
            if (needsAdGate && !AppSettings.hasVip(this)
            ) {
                checkAdThenGenerate();
            } else {
                showLoadingState();
                startGenerateRequest();
                startTimer();
                binding.tvAppOpenTip.setVisibility(View.VISIBLE);
                startProgressTimer();
                startTicker();
            }
        }
    }

    /**
     * Binds original image
     */
    private void bindOriginalImage() {
        // Decodes the first photo and sizes lyOrigin and lyResult to fit it inside lyContainer; a
        // photo that cannot be decoded closes the screen.
        if (isDestroyed() || isFinishing()) {
            return;
        }

        List<PhotoBean> photoBeanList = paramsOrigin.getPhotoBeanList();
        if (photoBeanList == null || photoBeanList.isEmpty()) {
            LogUtils.error(TAG, StringDecoder.decode("", ""));
            finish();
            return;
        }

        Bitmap previewBitmap = BitmapUtils.decodeBitmap(photoBeanList.get(0).getPhotoPath());
        if (previewBitmap == null) {
            LogUtils.error(TAG, StringDecoder.decode("", ""));
            finish();
            return;
        }

        // Aspect fit: if the container is wider than the photo, height is filled, otherwise width.
        // Example: container 1080 × 1440 (0.75) and a 4000 × 3000 photo (1.33) give 1080 × 810,
        // while a 9:16 photo gives 810 × 1440.
        float previewRatio = previewBitmap.getWidth() * 1.0f / previewBitmap.getHeight();

        float containerWidth = binding.lyContainer.getWidth();
        float containerHeight = binding.lyContainer.getHeight();

        int targetWidth;
        int targetHeight;

        float containerRatio = containerWidth / containerHeight;

        if (containerRatio > previewRatio) {
            targetWidth = (int) (containerHeight * previewRatio);
            targetHeight = (int) containerHeight;
        } else {
            targetWidth = (int) containerWidth;
            targetHeight = (int) (containerWidth / previewRatio);
        }

        ViewGroup.LayoutParams layoutParams = binding.lyOrigin.getLayoutParams();

        layoutParams.width = targetWidth;
        layoutParams.height = targetHeight;
        binding.lyOrigin.setLayoutParams(layoutParams);

        Glide.with(this)
                .load(previewBitmap)
                .override(targetWidth, targetHeight)
                .placeholder(R.color.color_black_900)
                .into(binding.ivOriginImg);

        // The result frame starts with the original photo at the same size, so it has content
        // before a result loads.
        layoutParams = binding.lyResult.getLayoutParams();
        layoutParams.width = targetWidth;
        layoutParams.height = targetHeight;

        binding.lyResult.setLayoutParams(layoutParams);

        Glide.with(this)
                .load(previewBitmap)
                .override(targetWidth, targetHeight)
                .placeholder(R.color.color_black_900)
                .into(binding.ivResultImg);
    }

    /**
     * Binds preview image
     */
    private void bindPreviewImage() {
        // The title is set before the destroyed check, then the style preview is fitted with the
        // same aspect-fit rule as the original photo.
        String businessTitle = StyleBusinessHelper.getTitleText(this, paramsOrigin.getPhotoStyle().getBusinessType());
        String businessTypeText = TextUtils.isEmpty(businessTitle) ? getString(R.string.result) : businessTitle;
        binding.tvTitle.setText(businessTypeText);

        if (isDestroyed() || isFinishing()) {
            return;
        }

        // The preview ratio comes from the style itself, not from the downloaded image.
        float previewRatio = paramsOrigin.getPhotoStyle().getPreviewPicRatio();

        float containerWidth = binding.lyContainer.getWidth();
        float containerHeight = binding.lyContainer.getHeight();

        int targetWidth;
        int targetHeight;

        float containerRatio = containerWidth / containerHeight;

        if (containerRatio > previewRatio) {
            targetWidth = (int) (containerHeight * previewRatio);
            targetHeight = (int) containerHeight;
        } else {
            targetWidth = (int) containerWidth;
            targetHeight = (int) (containerWidth / previewRatio);
        }

        ViewGroup.LayoutParams layoutParams = binding.ivPreviewImg.getLayoutParams();

        layoutParams.width = targetWidth;
        layoutParams.height = targetHeight;
        binding.ivPreviewImg.setLayoutParams(layoutParams);

        String previewPic = paramsOrigin.getPhotoStyle().getPreviewPic();

        Glide.with(this)
                .load(previewPic)
                .priority(Priority.IMMEDIATE)
                .placeholder(R.color.color_black_900)
                .override(targetWidth, targetHeight)
                .into(binding.ivPreviewImg);

        // Blur radius 25 with sampling 4; the second transform applies the same blur to animated
        // WebP frames, which the plain transform does not cover.
        jp.wasabeef.glide.transformations.BlurTransformation blurTransformation = new jp.wasabeef.glide.transformations.BlurTransformation(25, 4);
        Glide.with(this)
                .load(previewPic)
                .priority(Priority.IMMEDIATE)
                .placeholder(R.color.color_black_900)
                .transform(blurTransformation)
                .transform(WebpDrawable.class, new WebpDrawableTransformation(blurTransformation))
                .into(binding.ivPreviewBlur);
    }

    /**
     * Sizes lyResult to the result's own aspect ratio and then shows it, as video or as the
     * original or repaired image.
     */
    private void bindResultImage() {
        if (isDestroyed() || isFinishing()) {
            return;
        }

        boolean isVideo = StringDecoder.decode("", "").equals(businessCategory) || StringDecoder.decode("", "").equals(businessCategory);
        String resultPath = paramsResult.getPhotoPath();

        float resultRatio;
        // Videos default to 9:16 and are overridden by metadata when both sizes are positive.
        // Example: 1920 × 1080 gives 1.78, and if the rotation matches one of the two inverted
        // values it becomes 0.5625.
        if (isVideo) {
            resultRatio = 9.0f / 16;

            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(resultPath);

                String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                String rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);

                if (!TextUtils.isEmpty(width) && !TextUtils.isEmpty(height)) {
                    int videoWidth = Integer.parseInt(width);
                    int videoHeight = Integer.parseInt(height);
                    if (videoWidth > 0 && videoHeight > 0) {
                        resultRatio = 1.0f * videoWidth / videoHeight;
                    }
                }

                if (Objects.equals(rotation, StringDecoder.decode("", "")) || Objects.equals(rotation, StringDecoder.decode("", ""))) {
                    resultRatio = 1.0f / resultRatio;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Release has its own try so a failure there cannot cover an exception from
                // reading the metadata.
                try {
                    retriever.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            // Images default to 4:5 when the file gives no usable size.
            resultRatio = 4f / 5;

            ImageBaseInfo imageBaseInfo = BitmapUtils.getImageInfo(resultPath);
            if (imageBaseInfo.getWidth() > 0 && imageBaseInfo.getHeight() > 0) {
                resultRatio = 1.0f * imageBaseInfo.getWidth() / imageBaseInfo.getHeight();
            }
        }

        float containerWidth = binding.lyContainer.getWidth();
        float containerHeight = binding.lyContainer.getHeight();

        int targetWidth;
        int targetHeight;

        float containerRatio = containerWidth / containerHeight;

        if (containerRatio > resultRatio) {
            targetWidth = (int) (containerHeight * resultRatio);
            targetHeight = (int) containerHeight;
        } else {
            targetWidth = (int) containerWidth;
            targetHeight = (int) (containerWidth / resultRatio);
        }

        ViewGroup.LayoutParams layoutParams = binding.lyResult.getLayoutParams();
        layoutParams.width = targetWidth;
        layoutParams.height = targetHeight;

        binding.lyResult.setLayoutParams(layoutParams);

        if (isVideo) {
            binding.resultVideo.setVideoUri(resultPath);
            binding.resultVideo.play();
        } else {
            // Without a repaired path the repair switch is forced off so the button cannot claim
            // repair is on; otherwise the switch chooses which image to load.
            String aiRepairPhotoPath = paramsResult.getAiRepairPhotoPath();
            if (TextUtils.isEmpty(aiRepairPhotoPath)) {
                paramsResult.setAiRepairOn(false);
                binding.ivAiRepair.setImageResource(2131231346);
                binding.tvAiRepair.setTextColor(getColor(R.color.white));

                Glide.with(this)
                        .load(resultPath)
                        .priority(Priority.IMMEDIATE)
                        .placeholder(R.color.color_black_900)
                        .override(targetWidth, targetHeight)
                        .into(binding.ivResultImg);
            } else {
                if (paramsResult.isAiRepairOn()) {
                    binding.ivAiRepair.setImageResource(2131231348);
                    binding.tvAiRepair.setTextColor(getColor(R.color.color_yellow));

                    Glide.with(this)
                            .load(aiRepairPhotoPath)
                            .priority(Priority.IMMEDIATE)
                            .placeholder(R.color.color_black_900)
                            .override(targetWidth, targetHeight)
                            .into(binding.ivResultImg);
                } else {
                    binding.ivAiRepair.setImageResource(2131231347);
                    binding.tvAiRepair.setTextColor(getColor(R.color.white));

                    Glide.with(this)
                            .load(resultPath)
                            .priority(Priority.IMMEDIATE)
                            .placeholder(R.color.color_black_900)
                            .override(targetWidth, targetHeight)
                            .into(binding.ivResultImg);
                }
            }
        }
    }

    /**
     * Sends the generation request; missing style or photos goes to the error dialog instead of
     * the ViewModel.
     */
    private void startGenerateRequest() {
        if (isDestroyed() || isFinishing()) {
            return;
        }
        
        PhotoStyle photoStyle = paramsOrigin.getPhotoStyle();
        List<PhotoBean> photoBeanList = paramsOrigin.getPhotoBeanList();
        if (photoStyle == null || photoBeanList == null || photoBeanList.isEmpty()) {
            showErrorDialog(ErrorCode.UNKNOWN);
            return;
        }

        // Sets the photo state to 0 when a request starts; onGenerateFailed sets it to -1.
        rewardAdViewModel.setPhotoState(0);

        // Free users on two business types get the params request with the first photo, custom
        // styles use the first photo as the face, and other styles send the whole photo list.
        boolean isFreeUser = !AppConfigManager.getInstance().isPaidUser();
        boolean filterFaceStyle = StringDecoder.decode("", "").equalsIgnoreCase(photoStyle.getBusinessType()) || StringDecoder.decode("", "").equalsIgnoreCase(photoStyle.getBusinessType());
        if (isFreeUser && filterFaceStyle) {
            styleViewModel.requestStyleParams(photoStyle, photoBeanList.get(0).getPhotoPath());
        } else if (photoStyle instanceof CustomStyle) {
            styleViewModel.startCustomStyle((CustomStyle) photoStyle, photoBeanList.get(0).getPhotoPath());
        } else {
            styleViewModel.startPhotoStyle(photoStyle, photoBeanList);
        }

        EventTracker.track(StringDecoder.decode("", ""),
                new Pair<>(StringDecoder.decode("", ""),
                        paramsOrigin.getPhotoStyle().getBusinessType()),
                new Pair<>(StringDecoder.decode("", ""),
                        paramsOrigin.getPhotoStyle().getStyleId()),
                new Pair<>(StringDecoder.decode("", ""), sessionId),
                new Pair<>(StringDecoder.decode("", ""), DeviceInfo.getDeviceId(this)));
    }

    /**
     * Builds the parallel tabTitles, tabStyles and allStyles lists: an optional custom tab (upload
     * tile, then the opening custom style), an optional guide tab, then for each business of the
     * category one tab of its plain styles and one per style group.
     */
    private void buildStyleList() {
        ArrayList<PhotoStyle> guideStyles = new ArrayList<>();
        if (paramsOrigin != null && paramsOrigin.getPhotoStyle() != null) {
            String businessType = paramsOrigin.getPhotoStyle().getBusinessType();
            // Two business types set the category directly, and one of them also loads guide
            // styles; any other type takes the category of its business.
            if (StringDecoder.decode("", "").equals(businessType)) {
                businessCategory = StringDecoder.decode("", "");
            } else if (StringDecoder.decode("", "").equals(businessType)) {
                businessCategory = StringDecoder.decode("", "");
                guideStyles.addAll(StyleRepository.getInstance().getPhotoStyles(StringDecoder.decode("", "")));
            } else {
                PhotoStyleBusiness business = StyleRepository.getInstance().findBusiness(businessType);
                if (business != null) {
                    businessCategory = business.getBusinessCategory();
                }
            }
        }

        // These flags are read by nearly every method, so they are set once here before any list
        // is built.
        isCustomCategory = StringDecoder.decode("", "").equals(businessCategory);
        hasGuideStyles = !guideStyles.isEmpty();
        isCustomSource = paramsOrigin != null && paramsOrigin.getPhotoStyle() instanceof CustomStyle;

        tabTitles = new ArrayList<>();
        tabStyles = new ArrayList<>();
        allStyles = new ArrayList<>();

        if (isCustomCategory) {
            ArrayList<PhotoStyle> customStyles = new ArrayList<>();
            customStyles.add(CustomStyle.uploadView());
            if (paramsOrigin.getPhotoStyle() instanceof CustomStyle) {
                customStyles.add(paramsOrigin.getPhotoStyle());
            }

            if (!customStyles.isEmpty()) {
                tabTitles.add(getString(R.string.custom));

                tabStyles.add(customStyles);

                allStyles.addAll(customStyles);
            }
        }

        // With guide styles the first guide style replaces the opening style, so the first
        // generation uses it.
        if (hasGuideStyles) {
            paramsOrigin.setPhotoStyle(guideStyles.get(0));

            tabTitles.add(getString(R.string.guide));

            tabStyles.add(guideStyles);

            allStyles.addAll(guideStyles);
        }

        // Businesses are kept in repository order; when businessCategory is null, Objects.equals
        // matches businesses whose category is also null.
        ArrayList<PhotoStyleBusiness> businessList = new ArrayList<>();
        for (PhotoStyleBusiness business : StyleRepository.getInstance().getBusinesses()) {
            if (Objects.equals(businessCategory, business.getBusinessCategory())) {
                businessList.add(business);
            }
        }

        for (PhotoStyleBusiness business : businessList) {
            ArrayList<PhotoStyle> styles = new ArrayList<>();
            ArrayList<PhotoStyleGroup> styleGroups = new ArrayList<>();

            // Each business entry is either a single style or a group of styles.
            for (DisplayableStyle style : StyleRepository.getInstance().getStyles(business.getBusinessType())) {
                if (style instanceof PhotoStyle) {
                    styles.add((PhotoStyle) style);
                } else if (style instanceof PhotoStyleGroup) {
                    styleGroups.add((PhotoStyleGroup) style);
                }
            }

            // Guide styles are removed from other tabs so each appears once; tabs left empty are
            // skipped, which keeps the tab index in step with tabStyles.
            styles.removeAll(guideStyles);
            if (!styles.isEmpty()) {
                tabTitles.add(StyleBusinessHelper.getTitleText(this, business.getBusinessType()));

                tabStyles.add(styles);

                allStyles.addAll(styles);
            }

            for (PhotoStyleGroup styleGroup : styleGroups) {
                if (styleGroup.getChildList() == null) {
                    continue;
                }

                ArrayList<PhotoStyle> groupStyles = new ArrayList<>(styleGroup.getChildList());
                groupStyles.removeAll(guideStyles);
                if (!groupStyles.isEmpty()) {
                    tabTitles.add(styleGroup.getTitleText());

                    tabStyles.add(groupStyles);

                    allStyles.addAll(groupStyles);
                }
            }
        }
    }

    /**
     * Handles a tap on a list tile: the upload tile starts a custom swap, pro styles need VIP, and
     * other styles show their cached result or start a new generation.
     */
    private void onStyleClick(@Nullable PhotoStyle style) {
        if (style == null) {
            return;
        }
        
        EventLogger.getInstance().log(EventType.SELECT_STYLE);

        // The upload tile is a CustomStyle marker, not a real style, and is never generated.
        if (style instanceof CustomStyle && ((CustomStyle) style).isUploadView()) {
            if (photoBeans == null || photoBeans.isEmpty()) {
                return;
            }

            if (AppSettings.hasVip(this) && AppSettings.isPremiumGenExhausted(this)) {
                CommonDialogFragment.showSimpleDialog(getSupportFragmentManager(), getString(R.string.frequency_limit_title),
                        getString(R.string.frequency_limit_sth_desc, getString(R.string.custom_face_swap)));
            } else {
                EventTracker.trackWithName(StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""), StringDecoder.decode("", ""));

                EventLogger.getInstance().log(EventType.SELECT_STYLE);

                PhotoSelectActivity.launchWithStyle(this, EntryType.PICK_PHOTO, StringDecoder.decode("", ""), null, 904);
            }
            
            return;
        }

        // Pro styles send non-VIP users to billing without changing the current selection.
        if (style.isPro() && !AppSettings.hasVip(this)) {
            BillingManager.openIntroActivity(this, BillingUtm.obtain(this, StringDecoder.decode("", "")));
            return;
        }

        // In the two multi-face categories an ungenerated style asks for faces first; the face
        // dialog then starts the generation through selectFaceListener.
        PhotoStyleParamsResult resultParams = resultCache.get(style);
        if (resultParams == null && (StringDecoder.decode("", "").equals(businessCategory) || StringDecoder.decode("", "").equals(businessCategory))) {
            SelectFaceDialogFragment.show(getSupportFragmentManager(), style,
                    new ArrayList<>(photoBeans), false, selectFaceListener);
            return;
        }

        // A cached origin brings back the faces used for that result; otherwise the current photos
        // are paired with the style.
        PhotoStyleParamsOrigin originParams = originCache.get(style);
        if (originParams == null) {
            paramsOrigin = new PhotoStyleParamsOrigin(style, photoBeans);
        } else {
            paramsOrigin = originParams;
        }

        bindOriginalImage();
        bindPreviewImage();

        paramsResult = resultParams;
        
        if (resultParams == null) {
            sessionId = StringDecoder.decode("", "");
            
            if (needsAdGate && !AppSettings.hasVip(this)
            ) {
                checkAdThenGenerate();
            } else {
                showLoadingState();
                startGenerateRequest();
                startTimer();
                binding.tvAppOpenTip.setVisibility(View.VISIBLE);
                startProgressTimer();
                startTicker();
            }
        } else {
            bindResultImage();

            showResult(true);
        }
    }

    /**
     * Adds up the sizes of the earlier tabs. Example: tab sizes [2, 5, 3] and tab 2 give position
     * 7.
     */
    private int getPositionForTab(int tabIndex) {
        if (tabStyles == null || tabIndex < 0 || tabIndex >= tabStyles.size()) {
            return -1;
        }
        
        int position = 0;
        for (int i = 0; i < tabIndex; i++) {
            position += tabStyles.get(i).size();
        }
        return position;
    }

    /**
     * Inverse of getPositionForTab. Example with sizes [2, 5, 3]: position 6 gives tab 1, position
     * 7 gives tab 2, and position 10 or more gives -1.
     */
    private int getTabIndexForPosition(int position) {
        if (tabStyles == null) {
            return -1;
        }

        int start = 0;
        for (int i = 0; i < tabStyles.size(); i++) {
            ArrayList<PhotoStyle> styles = tabStyles.get(i);
            start += styles.size();
            if (start > position) {
                return i;
            }
        }

        return -1;
    }

    /**
     * True when the item has one particular business type and the next item differs, marking the
     * end of that run; the last item is never a boundary.
     */
    private boolean isBusinessBoundary(int position) {
        boolean result = false;

        if (position >= 0 && allStyles != null && position < allStyles.size() - 1) {
            String businessType = allStyles.get(position).getBusinessType();
            String nextBusinessType = allStyles.get(position + 1).getBusinessType();
            if (StringDecoder.decode("", "").equals(businessType) && !Objects.equals(businessType, nextBusinessType)) {
                result = true;
            }
        }

        return result;
    }

    /**
     * Moves the item so a slice of the previous tile stays visible on the left.
     */
    private void scrollToPosition(int position) {
        if (binding == null || isDestroyed() || isFinishing()) {
            return;
        }

        LogUtils.debug(TAG, StringDecoder.decode("", "") + position);
        RecyclerView.LayoutManager layoutManager = binding.recyclerView.getLayoutManager();
        if (!(layoutManager instanceof LinearLayoutManager)) {
            return;
        }

        // Example with item width 220 px and 16 dp = 48 px: in the custom category, position 5
        // gets offset 293 + 48 = 341 and position 1 gets 268; elsewhere the offset is 73.
        int itemMargin;
        if (isCustomCategory) {
            int leftMargin = DisplayUtils.dpToPx(this, 16.0F);
            itemMargin = (position > 1 ? getItemWidth() * 4 / 3 : getItemWidth()) + leftMargin;
        } else {
            itemMargin = getItemWidth() / 3;
        }

        ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(position, itemMargin);

        // Near the start of the custom list the jump may not cause an idle onScrolled, so a sync
        // is posted directly.
        if (isCustomCategory && position <= 2) {
            binding.recyclerView.post(this::syncTabWithScroll);
        }
    }

    /**
     * Based on Scroll position and Tab items, update Tab selected state.
     */
    private void syncTabWithScroll() {
        // Works out which style the list is showing and selects its tab. Normally this is the
        // child at firstIndex, and the last item when the list end is visible.
        if (binding == null || isDestroyed() || isFinishing()) {
            return;
        }

        // With one child or none there is nothing to compare, and getChildAt(firstIndex) could be
        // empty.
        int childCount = binding.recyclerView.getChildCount();
        if (childCount <= 1) {
            return;
        }

        RecyclerView recyclerView = binding.recyclerView;
        // Once the final item is visible the selection jumps to it, so the last tab can be
        // selected even when it is short.
        int position = recyclerView.getChildAdapterPosition(recyclerView.getChildAt(childCount - 1));
        if (position != allStyles.size() - 1) {
            int firstIndex = isCustomCategory ? 2 : 1;

            position = recyclerView.getChildAdapterPosition(recyclerView.getChildAt(firstIndex));
            // At scroll offset 0 the first item counts as selected; with guide styles, less than
            // half a tile of scroll still counts as the item before firstIndex.
            if (position == firstIndex) {
                if (recyclerView.computeHorizontalScrollOffset() == 0) {
                    position = 0;
                } else if (hasGuideStyles && recyclerView.computeHorizontalScrollOffset() < getItemWidth() / 2f) {
                    position = firstIndex - 1;
                }
            }
        }

        LogUtils.debug(TAG, StringDecoder.decode("", "") + position
                + StringDecoder.decode("", "") + selectedPosition);

        // Skipping an unchanged position keeps repeated scroll callbacks from selecting the tab
        // again.
        if (position == -1 || position == selectedPosition) {
            return;
        }

        selectedPosition = position;

        int tabIndex = getTabIndexForPosition(position);
        // Selecting the tab calls onTabSelected, which sees the selection already inside the tab
        // and does not scroll back.
        if (tabIndex != -1 && binding.tabLayout.getSelectedTabPosition() != tabIndex) {
            LogUtils.debug(TAG, StringDecoder.decode("", "") + tabIndex);

            binding.tabLayout.selectTab(binding.tabLayout.getTabAt(tabIndex));
        }
    }

    /**
     * Scrolls to position of selected style.
     */
    private void scrollToSelected() {
        // Finds the current style in the flat list; a style that is not in the list, such as a
        // filtered one, is not scrolled to.
        if (allStyles == null || paramsOrigin == null) {
            return;
        }

        int position = allStyles.indexOf(paramsOrigin.getPhotoStyle());
        if (position != -1) {
            scrollToPosition(position);
        }
    }

    private int getItemWidth() {
        if (cachedItemWidth == 0) {
            // Fits 4.25 tiles across the screen after a 12 dp lead and 4 dp gaps. Example at 3 px
            // per dp on a 1080 px screen: (1080 − 36 − 12 − 96) / 4.25 gives 220 px, above the 64
            // dp minimum of 192 px.
            float totalWidth = DisplayUtils.getScreenWidth(this);
            
            float start = DisplayUtils.dpToPx(this, 12.0F);
            float between = DisplayUtils.dpToPx(this, 4.0F);

            // 4.25 items fit across the screen width
            cachedItemWidth = (int) ((totalWidth - start - between - between * 2.0f * 4) / 4.25f);

            int minWidth = DisplayUtils.dpToPx(this, 64.0F);
            if (cachedItemWidth < minWidth) {
                cachedItemWidth = minWidth;
            }
        }

        return cachedItemWidth;
    }

    /**
     * Ticks start at once and repeat every 1.1 s until showResult or onDestroy cancels them.
     */
    private void startTicker() {
        cancelTicker();

        tickDisposable = Observable.interval(0L, 1100L, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onTickCount, PhotoStyleGenerateActivity::onTickError,
                        PhotoStyleGenerateActivity::onTickComplete);
    }

    /**
     * Even ticks show the style preview and odd ticks show a user photo, so the loading image
     * alternates between them. Example: tick 3 shows photo 1 and tick 5 shows photo 2.
     */
    private void onTickCount(Long tick) throws Exception {
        if (tick % 2 == 0) {
            showPreviewImage();
        } else {
            showLoadingPreview((int) (tick / 2));
        }
    }

    /**
     * Errors and completion are dropped so RxJava does not report them to its global handler.
     */
    private static void onTickError(Throwable e) throws Exception {

    }

    private static void onTickComplete() throws Exception {

    }

    /**
     * Dispose is wrapped in try because this runs from onDestroy and from showResult.
     */
    private void cancelTicker() {
        try {
            if (tickDisposable != null && !tickDisposable.isDisposed()) {
                tickDisposable.dispose();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the style preview into the loading image.
     */
    private void showPreviewImage() {
        if (isDestroyed() || isFinishing()) {
            return;
        }

        Glide.with(this)
                .load(paramsOrigin.getPhotoStyle().getPreviewPic())
                .placeholder(R.color.color_black_900)
                .into(binding.ivLoading);
    }

    private void showLoadingPreview(int position) {
        if (isDestroyed() || isFinishing()) {
            return;
        }

        List<PhotoBean> photoBeanList = paramsOrigin.getPhotoBeanList();
        // The modulo cycles through the photos. Example with two photos: index 2 wraps to photo 0.
        String photoPath = photoBeanList.get(position % photoBeanList.size()).getPhotoPath();

        Glide.with(this)
                .load(photoPath)
                .placeholder(R.color.color_black_900)
                .into(binding.ivLoading);
    }

    /**
     * Hides the before/after comparison and shows the result again.
     */
    private void resetCompareState() {
        // Ends the long-press comparison by showing the result again; without a result nothing
        // changes.
        if (paramsResult == null) {
            return;
        }
        
        binding.lyPreview.setVisibility(View.INVISIBLE);
        binding.lyOrigin.setVisibility(View.INVISIBLE);
        binding.lyResult.setVisibility(View.VISIBLE);
    }

    /**
     * The business's compare type chooses whether the result is compared with the user's original
     * photo or with the style preview.
     */
    private void showCompareView() {
        if (paramsResult == null) {
            return;
        }

        PhotoStyleBusiness business = StyleRepository.getInstance().findBusiness(paramsResult.getPhotoStyle().getBusinessType());
        String compareType = business == null ? null : business.getCompareType();
        if (StringDecoder.decode("", "").equals(compareType)) {
            binding.lyOrigin.setVisibility(View.VISIBLE);
            binding.ivOriginImg.setVisibility(View.VISIBLE);
        } else {
            binding.lyPreview.setVisibility(View.VISIBLE);
            binding.lyLoading.setVisibility(View.INVISIBLE);
        }

        binding.lyResult.setVisibility(View.INVISIBLE);
    }

    /**
     * Adds face thumbnails to face change container, in place of the ones shown before.
     */
    private void addFaceThumbnails() {
        // Replaces the face row with one 40 dp thumbnail per photo.
        if (isDestroyed() || isFinishing() || photoBeans == null) {
            return;
        }
        
        // Views registered with the flow from an earlier call are removed first so repeated calls
        // do not stack thumbnails.
        for (int id : binding.flow.getReferencedIds()) {
            binding.lyFace.removeView(binding.lyFace.findViewById(id));
        }
        int[] viewIds = new int[photoBeans.size()];
        for (int i = 0; i < photoBeans.size(); i++) {
            ItemFaceChangeBinding faceBinding = ItemFaceChangeBinding.inflate(getLayoutInflater());
            viewIds[i] = View.generateViewId();
            faceBinding.getRoot().setId(viewIds[i]);
            Glide.with(this)
                    .load(photoBeans.get(i).getPhotoPath())
                    .placeholder(R.color.color_black_800)
                    .into(faceBinding.ivOrigin);

            // Each thumbnail gets a generated id because the flow helper lays out views by id.
            int size = DisplayUtils.dpToPx(this, 40.0F);
            binding.lyFace.addView(faceBinding.getRoot(), size, size);
        }

        binding.flow.setReferencedIds(viewIds);
    }

    /**
     * Any earlier dialog is dismissed first so there is never more than one loading dialog.
     */
    private void showAdLoading() {
        dismissAdLoading();
        
        adLoadingDialog = AdLoadingDialogFragment.launchWithCallback(getSupportFragmentManager(), this::onAdLoadingCancel);
    }

    /**
     * Cancelling the loading dialog ends the ad flow in the ViewModel.
     */
    private void onAdLoadingCancel() {
        rewardAdViewModel.onAdDismissed();
    }

    /**
     * dismissAllowingStateLoss lets this run from LiveData callbacks after the state has been
     * saved.
     */
    private void dismissAdLoading() {
        if (adLoadingDialog != null) {
            adLoadingDialog.dismissAllowingStateLoss();
            adLoadingDialog = null;
        }
    }

    /**
     * Player callback: updates the play or pause icon, the per-mille seek bar and the time label.
     */
    @Override
    public void onProgress(boolean isReady, boolean isBuffering, boolean isPlaying, boolean isMuted,
            long duration, long position) {
        binding.btnVideoControl.setImageResource(isPlaying ? 2131231402 : 2131231404);

        // Duration 0 is replaced by 1 to avoid division by zero. Example: position 30000 of 120000
        // ms gives 250.
        int value = (int) (position * 1000 / (duration == 0 ? 1 : duration));
        binding.sbVideoProgress.setProgress(value);

        binding.tvVideoProgress.setText(String.format(Locale.getDefault(), StringDecoder.decode("", ""),
                (position / 1000) / 60, (position / 1000) % 60,
                (duration / 1000) / 60, (duration / 1000) % 60));
    }

    /**
     * Saves origin and result so onCreate can restore them and seed the caches after recreation.
     */
    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        try {
            outState.putParcelable(EXTRA_PARAMS_ORIGIN, paramsOrigin);
            outState.putParcelable(EXTRA_PARAMS_RESULT, paramsResult);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
