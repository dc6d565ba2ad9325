/*
 * Hosts one step of a chain: the user browses device video albums, picks one clip, and the clip's
 * URI is returned with the business type through complete(). onCreate reads the step input and
 * finishes if no business type is given, then builds the views and may ask for media permission
 * once. onResume and the permission callback load the album list, and the first folder's items are
 * paged into a three-column grid as the user scrolls near the bottom. The fields page,
 * currentFolder, mediaLoading, folderLoading and hasMore coordinate these asynchronous loads. A
 * tapped clip must pass size, dimension and duration checks before the step completes.
 */
package com.ai.photoart.fx.ui.custom.basic;

import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ai.photoart.fx.beans.LocalMediaFaceInfo;
import com.ai.photoart.fx.common.utils.AdHelper;
import com.ai.photoart.fx.common.utils.DisplayUtils;
import com.ai.photoart.fx.common.utils.PermissionUtils;
import com.ai.photoart.fx.contract.chain.ChainHostActivity;
import com.ai.photoart.fx.contract.media.step.VideoSelectStep;
import com.ai.photoart.fx.databinding.ActivityVideoSelectBinding;
import com.ai.photoart.fx.databinding.ItemMediaLoadingBinding;
import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.material.limits.DimensionChecker;
import com.ai.photoart.fx.material.limits.MediaDimensionLimits;
import com.ai.photoart.fx.material.limits.RangeLimiter;
import com.ai.photoart.fx.material.limits.RejectionReporter;
import com.ai.photoart.fx.repository.RemoteConfigManager;
import com.ai.photoart.fx.settings.AppSettings;
import com.ai.photoart.fx.ui.common.DataBoundViewHolder;
import com.ai.photoart.fx.ui.dialog.CamTipsDialogFragment;
import com.ai.photoart.fx.ui.dialog.CommonDialogFragment;
import com.ai.photoart.fx.ui.photo.adapter.AlbumsAdapter;
import com.ai.photoart.fx.ui.photo.adapter.MediaAdapter;
import com.generator.art.ai.R;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.entity.LocalMediaFolder;
import com.luck.picture.lib.interfaces.OnQueryDataResultListener;
import com.luck.picture.lib.loader.IBridgeMediaLoader;
import com.quametix.common.utils.LogUtils;

import app.business.BusinessTypes;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class VideoSelectActivity extends ChainHostActivity<VideoSelectStep.Input, VideoSelectStep.Output> {

    private static final String logTag = StringDecoder.decode("", "");
    /**
     * The request code records which path requestPermissions took; the result callback only opens
     * app settings for REQUEST_CODE_LEGACY.
     */
    private static final int REQUEST_CODE_LEGACY = 100;
    private static final int REQUEST_CODE_MEDIA = 200;

    /**
     * Chosen once per process by SDK level: three entries on API 34 and above, two on API 33, and
     * one below that.
     */
    public static final String[] permissions;

    static {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            permissions = new String[]{
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", "")
            };
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissions = new String[]{
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", "")
            };
        } else {
            permissions = new String[]{StringDecoder.decode("", "")};
        }
    }

    private ActivityVideoSelectBinding binding;
    private ItemMediaLoadingBinding loadingBinding;

    private String businessType;
    private MediaDimensionLimits dimensionLimits;
    private long maxSizeBytes;
    private long minDurationMs;
    private long maxDurationMs;

    /**
     * Holds every loaded page of the current folder; each page is appended here and the whole list
     * is handed to the adapter again.
     */
    private final ArrayList<LocalMediaFaceInfo> mediaItems = new ArrayList<>();

    private AlbumsAdapter albumsAdapter;
    private MediaAdapter mediaAdapter;

    /**
     * The 1-based page the next query asks for; it is reset to 1 on a folder change and
     * incremented only when a current result is accepted.
     */
    private int page = 1;
    private int pageSize = 60;
    /**
     * The two flags keep scroll-triggered and folder loads from overlapping; the scroll listener
     * needs both to be false.
     */
    private boolean mediaLoading = false;
    private boolean folderLoading = false;
    /**
     * Compared by identity with the folder passed to loadMedia and with the folder each callback
     * captured; null means no folder is shown.
     */
    private LocalMediaFolder currentFolder = null;
    /**
     * Created lazily; onResume treats a null loader as "albums not loaded yet", so folders load
     * only on the first resume with access.
     */
    private IBridgeMediaLoader mediaLoader = null;

    /**
     * Set from each accepted result; the scroll listener asks for another page only while this is
     * true.
     */
    private boolean hasMore = false;

    /**
     * Plain int constants returned by getPermissionState; PARTIAL_ACCESS still counts as access in
     * hasMediaAccess.
     */
    public @interface PermissionState {
        int DENIED = 0;
        int FULL_ACCESS = 1;
        int PARTIAL_ACCESS = 2;
    }

    /**
     * Set only in onCreate, so it records whether access existed when the activity was created and
     * is not updated when permission is granted later.
     */
    private boolean permissionGranted = true;
    /**
     * True only for the camera-video business type; it gates the tips button, the automatic tips
     * dialog and the bottom bar.
     */
    private boolean camTipsEnabled = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // readInput must succeed before any view is built; without input or a business type the
        // activity closes immediately.
        if (!readInput()) {
            finish();
            return;
        }

        binding = ActivityVideoSelectBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        initViews();

        // With access, loading is left to onResume because mediaLoader is still null there.
        if (hasMediaAccess()) {
            permissionGranted = true;
            showCameraTips(false);
        } else {
            permissionGranted = false;
            // The automatic permission request happens only while the first counter is zero, and
            // the counter is incremented first, so later launches without access just show the
            // no-permission layout set up by initMediaGrid.
            if (AppSettings.isFirstCountZero(this)) {
                AppSettings.incrementFirstCount(this);
                requestPermissions();
                binding.layoutNoPermission.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (hasMediaAccess()) {
            // Reached only when access was present at onCreate; permission granted later does not
            // trigger the rewarded ad.
            if (permissionGranted) {
                AdHelper.showRewardedAd(this, logTag);
            }

            // The permission callback may already have created the loader, in which case this
            // branch is skipped and nothing loads twice.
            if (mediaLoader == null) {
                refreshPermissionViews();
                loadFolders();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // An open album overlay is closed first, and only a second back press leaves the screen.
        if (binding.layoutAlbums.getVisibility() == View.VISIBLE) {
            hideAlbumList();
        } else {
            super.onBackPressed();
        }
    }

    private boolean readInput() {
        // input comes from the chain host; a missing input, like a missing business type, makes
        // onCreate finish.
        if (input == null) {
            return false;
        }

        businessType = input.getBusinessType();
        dimensionLimits = input.getConfig().getDimensions();
        maxSizeBytes = input.getConfig().getMaxSizeBytes();
        minDurationMs = input.getConfig().getMinDurationMs();
        maxDurationMs = input.getConfig().getMaxDurationMs();

        return businessType != null;
    }

    // ==================== View Initialization ====================

    private void initViews() {
        // Uses Objects.equals so a business type that does not match never enables the camera
        // tips.
        camTipsEnabled = Objects.equals(businessType, BusinessTypes.CAMERA_VIDEO.getValue());

        binding.btnBack.setOnClickListener(this::onBackClick);

        // INVISIBLE rather than GONE keeps the button's space in the layout when tips are
        // disabled.
        binding.btnCamTips.setVisibility(camTipsEnabled ? View.VISIBLE : View.INVISIBLE);
        binding.btnCamTips.setOnClickListener(this::onCameraTipClick);

        binding.viewPermission.tvTitle.setText(R.string.dialog_permission_videos);
        binding.viewPermission.tvContent.setText(R.string.dialog_permission_videos_tip);
        binding.viewPermission.btnAllow.setOnClickListener(this::onPermissionRetryClick);
        binding.btnAlbum.setOnClickListener(this::onAlbumToggleClick);

        initAlbumList();
        initMediaGrid();
    }

    private void initAlbumList() {
        albumsAdapter = new AlbumsAdapter();
        albumsAdapter.setOnAlbumClickListener(this::onAlbumSelected);
        binding.rvAlbums.setAdapter(albumsAdapter);
    }

    private void initMediaGrid() {
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        // Content cells take one of the three columns, while the footer spans all three so the
        // loading row is full width.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (mediaAdapter.isContentPosition(position)) {
                    return 1;
                } else if (mediaAdapter.isFooterPosition(position)) {
                    return 3;
                } else {
                    return 1;
                }
            }
        });
        binding.rvMedia.setLayoutManager(layoutManager);
        binding.rvMedia.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Paging starts only when scrolling stops near the bottom, access exists, more
                    // pages remain and no folder or page load is running.
                    if (isScrolledToBottom(recyclerView)
                            && hasMediaAccess()
                            && hasMore
                            && !folderLoading
                            && !mediaLoading) {
                        loadMedia(currentFolder);
                    }
                }
            }
        });

        mediaAdapter = new MediaAdapter();
        mediaAdapter.setOnMediaClickListener(this::onMediaSelected);

        loadingBinding = ItemMediaLoadingBinding.inflate(getLayoutInflater(), binding.rvMedia, false);
        loadingBinding.layoutLoading.setVisibility(View.INVISIBLE);
        // The footer row is created hidden here and becomes visible on the first
        // updateLoadingFooter call.
        mediaAdapter.setFooterHolder(new DataBoundViewHolder<>(loadingBinding), true);

        // Removing the item animator means the full list replacement after each page runs no
        // change animations.
        binding.rvMedia.setItemAnimator(null);
        binding.rvMedia.setAdapter(mediaAdapter);

        // Sets the initial permission layouts, which onCreate relies on when it does not request
        // permission.
        refreshPermissionViews();
        binding.btnPartialAccess.setOnClickListener(this::onRequestPermissionClick);
    }

    // ==================== UI Event Handlers ====================

    private void onBackClick(View view) {
        onBackPressed();
    }

    private void onCameraTipClick(View view) {
        showCameraTips(true);
    }

    private void onRequestPermissionClick(View view) {
        requestPermissions();
    }

    private void onPermissionRetryClick(View view) {
        requestPermissions();
    }

    private void onAlbumToggleClick(View view) {
        if (binding.layoutAlbums.getVisibility() == View.VISIBLE) {
            hideAlbumList();
        } else {
            showAlbumList();
        }
    }

    private void onAlbumSelected(LocalMediaFolder folder) {
        loadMedia(folder);
        hideAlbumList();
    }

    private void onMediaSelected(LocalMediaFaceInfo mediaInfo) {
        // Only items of type 0 that carry a LocalMedia are selectable; loadMedia creates every
        // grid item with type 0.
        if (mediaInfo != null
                && mediaInfo.getType() == 0
                && mediaInfo.getLocalMedia() != null) {
            selectMedia(mediaInfo.getLocalMedia());
        }
    }

    // ==================== Data Loading ====================

    private void loadFolders() {
        // A second call while albums are still loading is dropped; onFoldersLoaded clears the
        // flag.
        if (folderLoading) {
            return;
        }

        folderLoading = true;

        if (mediaLoader == null) {
            mediaLoader = PictureSelector.create(this)
                    .dataSource(2)
                    .buildMediaLoader();
        }

        // The album query is asynchronous; its result arrives in onFoldersLoaded.
        mediaLoader.loadAllAlbum(this::onFoldersLoaded);
    }

    private void onFoldersLoaded(List<LocalMediaFolder> localFolders) {
        if (localFolders != null) {
            if (albumsAdapter != null) {
                albumsAdapter.setItems(localFolders);
            }

            // Passing null first sets currentFolder to null, clears the grid and resets the title
            // when a folder was shown, so the next call always counts as a folder change and
            // starts again at page 1.
            loadMedia(null);

            // With an empty album list the grid stays empty and shows the default title.
            if (localFolders.size() > 0) {
                LocalMediaFolder initialFolder = localFolders.get(0);
                loadMedia(initialFolder);
            }
        }
        // Cleared even when the loader returns null, so a later loadFolders call can run.
        folderLoading = false;
    }

    private void loadMedia(LocalMediaFolder folder) {
        try {
            // A repeat request for the folder already loading is ignored, but a different folder
            // goes ahead, and the older folder's callback is discarded by the identity check
            // below.
            if (mediaLoading && currentFolder == folder) {
                return;
            }

            mediaLoading = true;
            updateLoadingFooter();

            if (mediaLoader == null) {
                mediaLoader = PictureSelector.create(this)
                        .dataSource(2)
                        .buildMediaLoader();
            }

            // A folder change resets paging, takes the page size from remote config, scrolls to
            // the top and empties the shared item list before the first page arrives.
            if (currentFolder != folder) {
                currentFolder = folder;
                page = 1;
                pageSize = RemoteConfigManager.getInstance().getPreloadCount();
                String title = currentFolder != null ? currentFolder.getFolderName() : getString(R.string.choose_photo);
                if (binding != null) {
                    binding.tvTitle.setText(title);
                    binding.rvMedia.scrollToPosition(0);
                }
                if (mediaAdapter != null) {
                    mediaItems.clear();
                    mediaAdapter.setMediaList(mediaItems);
                }
            }

            if (currentFolder != null) {
                LogUtils.info(logTag, StringDecoder.decode("", "") + page);
                // These captured values let the callback tell whether its folder and page are
                // still the current ones.
                final LocalMediaFolder capturedFolder = currentFolder;
                final int requestedPage = page;
                mediaLoader.loadPageMediaData(
                        currentFolder.getBucketId(),
                        page, pageSize,
                        new OnQueryDataResultListener<LocalMedia>() {
                            @Override
                            public void onComplete(ArrayList<LocalMedia> result, boolean isHasMore) {
                                // Ignore results from a folder or page that is no longer current
                                if (currentFolder != capturedFolder || page != requestedPage) {
                                    return;
                                }

                                // Example: page 1 returns 60 items with isHasMore true, so 60
                                // wrappers are appended, hasMore becomes true and page becomes 2
                                // for the next scroll-triggered load.
                                mediaLoading = false;
                                hasMore = isHasMore;
                                page++;

                                for (LocalMedia localMedia : result) {
                                    mediaItems.add(new LocalMediaFaceInfo(
                                            0,
                                            localMedia
                                    ));
                                }

                                // The whole accumulated list is passed again, not just the new
                                // page.
                                mediaAdapter.setMediaList(mediaItems);
                                updateLoadingFooter();

                                LogUtils.info(StringDecoder.decode("", ""),
                                        StringDecoder.decode("", "") + hasMore);
                            }
                        });
            } else {
                // A null folder queries nothing, so the loading flag is cleared at once and the
                // footer shows its idle text.
                mediaLoading = false;
                updateLoadingFooter();
            }
        } catch (Exception e) {
            // Any exception is printed and reported to Crashlytics instead of crashing the
            // activity.
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    // ==================== Album List ====================

    private void showAlbumList() {
        // Clearing first cancels a running hide animation, so a late animation end cannot set the
        // overlay back to GONE after it is shown.
        binding.layoutAlbums.clearAnimation();
        Animation showAnimation = AnimationUtils.loadAnimation(this, R.anim.ps_anim_album_show);
        binding.layoutAlbums.setAnimation(showAnimation);
        binding.layoutAlbums.setVisibility(View.VISIBLE);
        binding.ivAlbumArrow.setRotation(180f);
        showAnimation.startNow();
    }

    private void hideAlbumList() {
        // The overlay stays VISIBLE until the dismiss animation ends, so visibility checks during
        // the animation still see it as open.
        binding.ivAlbumArrow.setRotation(0f);
        binding.layoutAlbums.clearAnimation();
        Animation hideAnimation = AnimationUtils.loadAnimation(this, R.anim.ps_anim_album_dismiss);
        binding.layoutAlbums.setAnimation(hideAnimation);
        hideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                binding.layoutAlbums.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        hideAnimation.startNow();
    }

    // ==================== Permissions ====================

    @PermissionState
    public int getPermissionState() {
        // Checks run in order: on API 33 and above, holding both of the first two permissions
        // means full access; otherwise, on API 34 and above, holding the next one alone means
        // partial access; on any version, holding the last one means full access.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                && PermissionUtils.hasPermission(StringDecoder.decode("", ""), VideoSelectActivity.this)
                && PermissionUtils.hasPermission(StringDecoder.decode("", ""), VideoSelectActivity.this)) {
            return PermissionState.FULL_ACCESS;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE
                && PermissionUtils.hasPermission(StringDecoder.decode("", ""), VideoSelectActivity.this)) {
            return PermissionState.PARTIAL_ACCESS;
        } else if (PermissionUtils.hasPermission(StringDecoder.decode("", ""), VideoSelectActivity.this)) {
            return PermissionState.FULL_ACCESS;
        } else {
            return PermissionState.DENIED;
        }
    }

    private boolean hasMediaAccess() {
        return getPermissionState() != PermissionState.DENIED;
    }

    /**
     * Returns PermissionUtils.shouldShowRationale for the permission array; the result chooses the
     * request code.
     */
    private boolean canRequestPermissions() {
        return PermissionUtils.shouldShowRationale(this, permissions);
    }

    private void requestPermissions() {
        // REQUEST_CODE_MEDIA is used when the rationale check is true before the request, and
        // REQUEST_CODE_LEGACY when it is false.
        PermissionUtils.requestPermissions(this, canRequestPermissions()
                ? REQUEST_CODE_MEDIA : REQUEST_CODE_LEGACY, permissions);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results with other request codes are left to the superclass.
        if (requestCode == REQUEST_CODE_LEGACY || requestCode == REQUEST_CODE_MEDIA) {
            if (hasMediaAccess()) {
                refreshPermissionViews();
                loadFolders();
                showCameraTips(false);
            } else {
                refreshPermissionViews();

                // The settings screen opens only when the rationale check was false before the
                // request and is still false after the denial.
                if (requestCode != REQUEST_CODE_MEDIA && !canRequestPermissions()) {
                    DisplayUtils.openAppSettings(this);
                }
            }
        }
    }

    private void showCameraTips(boolean isClick) {
        // Does nothing unless the business type is camera video.
        if (!camTipsEnabled) {
            return;
        }

        // A tap always shows the dialog; otherwise it is shown only while the second counter is
        // zero. Each display increments the counter, so the automatic display happens once.
        if (isClick || AppSettings.isSecondCountZero(this)) {
            AppSettings.incrementSecondCount(this);
            CamTipsDialogFragment.launchWithType(getSupportFragmentManager(), true);
        }
    }

    private void refreshPermissionViews() {
        // Permission results can arrive while the activity is finishing or destroyed, and this
        // guard skips view work then.
        if (binding == null || isDestroyed() || isFinishing()) {
            return;
        }
        int permissionState = getPermissionState();
        // The partial-access button appears only in the partial state, and the no-permission
        // layout only when access is denied.
        binding.btnPartialAccess.setVisibility(permissionState == PermissionState.PARTIAL_ACCESS ? View.VISIBLE : View.GONE);
        binding.layoutNoPermission.setVisibility(permissionState != PermissionState.DENIED ? View.GONE : View.VISIBLE);
        binding.layoutBottomBar.setVisibility(permissionState == PermissionState.DENIED || !camTipsEnabled ? View.GONE : View.VISIBLE);
        // The footer's bottom padding follows the bar: 48dp while the bar is visible, 16dp
        // otherwise.
        if (loadingBinding != null) {
            loadingBinding.layoutRoot.setPadding(
                    0, 0, 0,
                    DisplayUtils.dpToPx(this,
                            binding.layoutBottomBar.getVisibility() == View.VISIBLE ? 48.0F : 16.0F)
            );
        }
    }

    // ==================== Media Selection ====================

    private void selectMedia(LocalMedia localMedia) {
        // A clip with an empty path is ignored silently, with no dialog.
        if (TextUtils.isEmpty(localMedia.getPath())) {
            return;
        }

        long size = localMedia.getSize();
        long duration = localMedia.getDuration();
        int width = localMedia.getWidth();
        int height = localMedia.getHeight();

        // Check file size
        if (maxSizeBytes > 0 && size > 0 && size >= maxSizeBytes) {
            // The limit applies only when both the limit and the reported size are positive, and a
            // size equal to the limit is rejected; integer division shows whole MiB, so 157286400
            // bytes appears as 150.
            String msg = getString(R.string.video_size_limit_tip, (maxSizeBytes / (1024 * 1024)) + StringDecoder.decode("", ""));
            CommonDialogFragment.showSimpleDialog(getSupportFragmentManager(), msg, null);
            return;
        }

        // Check dimensions
        MediaDimensionLimits limits = dimensionLimits;
        // The dimension check runs after the size check, so a clip that fails both only reports
        // the size problem.
        DimensionChecker.DimensionCheckResult checkResult = DimensionChecker.check(width, height, limits);
        if (checkResult instanceof DimensionChecker.DimensionCheckResult.DimensionMismatch) {
            DimensionChecker.DimensionCheckResult.DimensionMismatch mismatch =
                    (DimensionChecker.DimensionCheckResult.DimensionMismatch) checkResult;
            RejectionReporter.logRejection(StringDecoder.decode("", ""), mismatch);
            String msg = rejectionMessage(mismatch);
            CommonDialogFragment.showSimpleDialog(getSupportFragmentManager(), msg, null);
            return;
        }

        // Check duration
        RangeLimiter.RangeResult rangeResult = RangeLimiter.checkRange(duration, minDurationMs, maxDurationMs);
        // The message shows the limits in whole seconds by integer division, so 3500 ms appears as
        // 3.
        if (rangeResult instanceof RangeLimiter.RangeResult.OutOfRange) {
            RangeLimiter.RangeResult.OutOfRange outOfRange =
                    (RangeLimiter.RangeResult.OutOfRange) rangeResult;
            RejectionReporter.logRejectionDetail(StringDecoder.decode("", ""), outOfRange);
            String msg = getString(R.string.video_duration_range_tip, minDurationMs / 1000, maxDurationMs / 1000);
            CommonDialogFragment.showSimpleDialog(getSupportFragmentManager(), msg, null);
            return;
        }

        Uri videoUri;
        // On API 29 and above the stored path is parsed as a URI string; below that it is treated
        // as a file path.
        if (com.luck.picture.lib.utils.SdkVersionUtils.isQ()) {
            videoUri = Uri.parse(localMedia.getPath());
        } else {
            videoUri = Uri.fromFile(new File(localMedia.getPath()));
        }

        VideoSelectStep.Output output = new VideoSelectStep.Output(videoUri, businessType);
        // Hands the result to the chain host.
        complete(output);
    }

    /**
     * Builds the user message for each mismatch kind from the limits carried by the rejection.
     */
    private String rejectionMessage(DimensionChecker.DimensionCheckResult.DimensionMismatch rej) {
        switch (rej.getKind()) {
            case ASPECT_RATIO:
                return getString(R.string.video_aspect_limit_tip,
                        rej.getLimits().getAspectRatioMin(),
                        rej.getLimits().getAspectRatioMax());
            case PIXEL_LENGTH:
                // A maximum of zero or less means no upper bound, so only the minimum is shown.
                if (rej.getLimits().getPixelLengthMax() <= 0) {
                    return getString(R.string.video_pixel_length_min_tip,
                            rej.getLimits().getPixelLengthMin());
                } else {
                    return getString(R.string.video_pixel_length_limit_tip,
                            rej.getLimits().getPixelLengthMin(),
                            rej.getLimits().getPixelLengthMax());
                }
            case PIXEL_AREA:
                return getString(R.string.video_pixel_area_limit_tip);
        }
        // Reached only for a kind that none of the cases handle.
        throw new IllegalStateException(StringDecoder.decode("", "") + rej.getKind());
    }

    protected boolean isScrolledToBottom(RecyclerView recyclerView) {
        if (recyclerView == null) {
            return false;
        }
        int scrollExtent = recyclerView.computeVerticalScrollExtent();
        int scrollOffset = recyclerView.computeVerticalScrollOffset();
        int scrollRange = recyclerView.computeVerticalScrollRange();
        // The bottom counts as reached within a quarter of the screen width: with width 1080 the
        // margin is 270 px, so range 5000, extent 2000 and offset 2750 leave 250 px and the check
        // returns true.
        return scrollRange - (scrollExtent + scrollOffset) <= DisplayUtils.getScreenWidth(this) / 4;
    }

    // ==================== Loading Footer ====================

    private void updateLoadingFooter() {
        // The text is chosen by state: loading while a query is in flight, otherwise "load more"
        // or "all loaded" depending on hasMore.
        if (loadingBinding != null) {
            if (mediaLoading) {
                loadingBinding.tvLoading.setText(getString(R.string.loading));
            } else {
                if (hasMore) {
                    loadingBinding.tvLoading.setText(getString(R.string.pull_up_to_load_more));
                } else {
                    loadingBinding.tvLoading.setText(getString(R.string.all_loaded));
                }
            }
            // The footer row made invisible in initMediaGrid is shown from the first update on and
            // is never hidden again.
            loadingBinding.layoutLoading.setVisibility(View.VISIBLE);
            // Applies the binding changes at once instead of on the next frame.
            loadingBinding.executePendingBindings();
        }
    }
}
