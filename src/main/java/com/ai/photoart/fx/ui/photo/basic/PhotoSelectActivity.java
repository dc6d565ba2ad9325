/*
 * Lets the user pick one photo from the device albums, from up to three stored face photos, or
 * from recent items, then decodes it at a size fitted to the configured limits, saves it to the
 * cache and passes it to handlePickedImage. onCreate sets up views and observers and then either
 * shows camera tips or asks for media permission. Once permission exists, loadFolders fills the
 * album list and loadMedia pages through the current folder. Each page runs as a sequential RxJava
 * chain over its photos, with optional ML Kit face filtering on thumbnails. Picks go through
 * startCrop, BitmapLoadTask, saveBitmapToFile and onImageSaved, and the fields page,
 * currentFolder, loadingMedia, hasMore and loadedCount coordinate paging between the scroll
 * listener, the album list and the face toggle.
 */
package com.ai.photoart.fx.ui.photo.basic;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ai.photoart.fx.App;
import com.ai.photoart.fx.IntroCatalog;
import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.beans.FaceBean;
import com.ai.photoart.fx.beans.ImageMimeType;
import com.ai.photoart.fx.beans.LocalMediaFaceInfo;
import com.ai.photoart.fx.common.utils.AdHelper;
import com.vellaria.ad.manager.AdDisplayUtils;
import com.ai.photoart.fx.common.utils.AnalyticsUtils;
import com.ai.photoart.fx.common.utils.BitmapLoadTask;
import com.ai.photoart.fx.common.utils.DisplayUtils;
import com.ai.photoart.fx.common.utils.MediaFileUtils;
import com.ai.photoart.fx.common.utils.PermissionUtils;
import com.ai.photoart.fx.common.utils.ThreadUtils;
import com.ai.photoart.fx.contract.PhotoPickerActivity;
import com.ai.photoart.fx.contract.chain.ChainBuilderNode;
import com.ai.photoart.fx.contract.media.config.AnalyzeConfig;
import com.ai.photoart.fx.contract.media.config.DetectionMode;
import com.ai.photoart.fx.contract.media.step.AnalyzeStep;
import com.ai.photoart.fx.databinding.ActivityPhotoSelectBinding;
import com.ai.photoart.fx.databinding.ItemMediaCameraBinding;
import com.ai.photoart.fx.databinding.ItemMediaLoadingBinding;
import com.ai.photoart.fx.material.limits.DimensionChecker;
import com.ai.photoart.fx.material.limits.DimensionFitter;
import com.ai.photoart.fx.material.limits.MediaDimensionLimits;
import com.ai.photoart.fx.material.limits.PixelSize;
import com.ai.photoart.fx.material.limits.RejectionReporter;
import com.ai.photoart.fx.material.model.EntryType;
import com.ai.photoart.fx.repository.RemoteConfigManager;
import com.ai.photoart.fx.settings.AppSettings;
import com.ai.photoart.fx.ui.common.DataBoundViewHolder;
import com.ai.photoart.fx.ui.dialog.CamTipsDialogFragment;
import com.ai.photoart.fx.ui.dialog.CommonDialogFragment;
import com.ai.photoart.fx.ui.photo.adapter.AlbumsAdapter;
import com.ai.photoart.fx.ui.photo.adapter.MediaAdapter;
import com.ai.photoart.fx.ui.photo.viewmodel.PhotoSelectViewModel;
import com.generator.art.ai.R;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.face.Face;
import com.google.mlkit.vision.face.FaceDetection;
import com.google.mlkit.vision.face.FaceDetectorOptions;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.entity.LocalMediaFolder;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.interfaces.OnQueryDataResultListener;
import com.luck.picture.lib.loader.IBridgeMediaLoader;
import com.luck.picture.lib.utils.SdkVersionUtils;
import com.quametix.common.utils.LogUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements BitmapLoadListener so that the BitmapLoadTask started in startCrop reports back
 * through onLoadFailed and onBitmapsLoaded.
 */
public class PhotoSelectActivity extends PhotoPickerActivity implements BitmapLoadTask.BitmapLoadListener {
    private static final String TAG = StringDecoder.decode(
                                "", "");
    /**
     * Permission request codes
     */
    private static final int REQUEST_CODE_PERMISSION = 100;
    /**
     * Used instead of REQUEST_CODE_PERMISSION when the system would show a rationale; a denial
     * under this code never opens the app settings page.
     */
    private static final int REQUEST_CODE_PERMISSION_EXTRA = 200;

    /**
     * Values returned by getPermissionState; DENIED is the only state that shows the no-permission
     * layout and blocks loading, and SELECTED alone shows the manage-permission button.
     */
    public @interface PermissionState {
        int FULL = 1;
        int SELECTED = 2;
        int DENIED = 0;

    }

    /**
     * The set depends on SDK level: three permissions on Android 14 and up, two on Android 13, and
     * one below that. The same array is used for requesting and for the rationale check.
     */
    public static final String[] PERMISSIONS = Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE ?
                                               new String[]{
                                                       StringDecoder.decode(
                                "", ""),
                                                       StringDecoder.decode(
                                "", ""),
                                                       StringDecoder.decode(
                                "", "")
                                               } : Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ?
                                               new String[]{
                                                       StringDecoder.decode(
                                "", ""),
                                                       StringDecoder.decode(
                                "", "")
                                               } : new String[]{StringDecoder.decode(
                                "", "")};

    /**
     * Holds the running per-page chain so cancelLoading can dispose it before another page starts
     * and when the activity is destroyed.
     */
    private Disposable loadDisposable;
    private ActivityPhotoSelectBinding binding;
    private PhotoSelectViewModel viewModel;
    private AlbumsAdapter albumsAdapter;
    private MediaAdapter recentAdapter, faceAdapter;
    private MediaAdapter mediaAdapter;
    private ItemMediaLoadingBinding loadingBinding;
    /**
     * Photos accumulated across all loaded pages of the current folder; it is cleared only when
     * the folder changes and is handed to mediaAdapter.
     */
    private final ArrayList<LocalMediaFaceInfo> items = new ArrayList<>();
    // current page, increased after each loading
    private int page = 1;
    /**
     * Starts at 60 but is replaced by the remote preload count each time loadMedia switches to a
     * different folder.
     */
    private int pageSize = 60;
    // whether loading is running or not
    private boolean loadingMedia = false;
    /**
     * Counts the items emitted for the page being loaded; it is reset to 0 at each loadMedia call
     * and read by onPageLoaded to decide whether to fetch the next page automatically.
     */
    private int loadedCount = 0;
    /**
     * Set while loadAllAlbum runs, so loadFolders does not start twice and the scroll listener
     * does not page during folder loading.
     */
    private boolean loadingFolders = false;
    // the folder album currently selected
    private LocalMediaFolder currentFolder = null;
    /**
     * Created lazily by loadFolders or loadMedia; onResume treats null as a sign that folders were
     * never loaded.
     */
    private IBridgeMediaLoader pictureLoader = null;
    // whether is has more items
    private boolean hasMore = false;

    /**
     * True only when permission already existed at creation; it gates the ad prefetch in onResume.
     */
    private boolean shouldShowHint = true;
    /**
     * Whether to show camera tips
     */
    private boolean showCameraTips = false;

    /**
     * Kept after startCrop so onImageSaved can read back the source URI the task was given.
     */
    BitmapLoadTask imageTask;

    // ========== Lifecycle ==========
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityPhotoSelectBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // observeViewModel and the click handlers dereference input, so setup must not run without
        // it.
        if (input == null) {
            // No data from the previous page
            finish();
            return;
        }

        setupViews();
        observeViewModel();

        // With permission already granted, folders are loaded by onResume because pictureLoader is
        // still null. Tips are shown automatically only while the second counter is zero.
        if (hasMediaPermission()) {
            shouldShowHint = true;
            showCamTips(false);

        } else {
            shouldShowHint = false;
            // Only on the first visit is permission requested right away, with the no-permission
            // layout hidden behind the system dialog; later visits keep the layout that
            // updateEmptyState chose.
            if (AppSettings.isFirstCountZero(this)) {
                // First time
                AppSettings.incrementFirstCount(this);
                requestPermissions();
                binding.layoutNoPermission.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (hasMediaPermission()) {
            if (shouldShowHint) {
                AdDisplayUtils.prefetchAds();
            }
            // A null loader means folders were never loaded, for example after permission was
            // granted from the settings page, so they are loaded now; loadFolders creates the
            // loader, so later resumes skip this.
            if (pictureLoader == null) {
                updateEmptyState();
                loadFolders();
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cancelLoading();
    }

    @Override
    public void onBackPressed() {
        if (binding.layoutAlbums.getVisibility() == View.VISIBLE) {
            hideAlbumList();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // If permission was granted, the screen refreshes, loads folders and may show tips. On
        // denial under the first-time code, when no rationale would show any more (the user denied
        // for good), the app settings page is opened.
        if (requestCode == REQUEST_CODE_PERMISSION || requestCode == REQUEST_CODE_PERMISSION_EXTRA) {
            if (hasMediaPermission()) {
                updateEmptyState();
                loadFolders();
                showCamTips(false);
            } else {
                updateEmptyState();
                if (requestCode != REQUEST_CODE_PERMISSION_EXTRA && !hasPermissions()) {
                    DisplayUtils.openAppSettings(this);
                }
            }
        }
    }

    // ========== UI Setup ==========
    private void setupViews() {
        // Without pending nodes, tips depend on navigationType 1, 2 or 5. With nodes, tips are
        // shown when any node has an analyze config whose detection mode is not PlaceholderCenter.
        // The flag also controls the face switch and the bottom tips.
        if (pendingNodes.isEmpty()) {
            showCameraTips = navigationType == 1
                    || navigationType == 2
                    || navigationType == 5;
        } else {
            showCameraTips = false;
            for (ChainBuilderNode node : pendingNodes) {
                if (hasNonPlaceholderDetection(node)) {
                    showCameraTips = true;
                    break;
                }
            }
        }
        binding.ivBack.setOnClickListener(this::onBackClicked);
        binding.ivCamTips.setVisibility(showCameraTips ? View.VISIBLE : View.INVISIBLE);
        binding.ivCamTips.setOnClickListener(this::onCamTipsClicked);
        binding.layoutFaceSwitch.setVisibility(showCameraTips ? View.VISIBLE : View.GONE);
        // permission tips
        binding.layoutPermissionTips.tvTitle.setText(R.string.dialog_permission_photos);
        binding.layoutPermissionTips.tvContent.setText(R.string.dialog_permission_photos_tip);
        binding.layoutPermissionTips.btnAllow.setOnClickListener(this::onPermissionRetryClicked);
        // media
        binding.layoutAlbumTitle.setOnClickListener(this::onAlbumToggleClicked);
        setupAlbums();
        setupMedia();
    }

    private static boolean hasNonPlaceholderDetection(ChainBuilderNode node) {
        AnalyzeConfig config = AnalyzeStep.extractConfig(node);
        // A node with no analyze config counts as having no detection.
        return config != null && !(config.getDetectionMode() instanceof DetectionMode.PlaceholderCenter);
    }

    private void setupAlbums() {
        albumsAdapter = new AlbumsAdapter();
        albumsAdapter.setOnFolderClickListener(this::onFolderSelected);
        binding.rvAlbums.setAdapter(albumsAdapter);
    }

    private void setupMedia() {
        recentAdapter = new MediaAdapter();
        recentAdapter.setOnItemClickListener(this::onEditItemClicked);
        binding.rvRecent.setAdapter(recentAdapter);

        faceAdapter = new MediaAdapter();
        faceAdapter.setOnItemClickListener(this::onFaceItemClicked);
        binding.rvFaces.setAdapter(faceAdapter);
        binding.ivFaceSwitch.setImageResource(AppSettings.isFaceFilterEnabled(this) ? R.drawable.select_faces_open : R.drawable.select_faces_closed);
        binding.ivFaceSwitch.setOnClickListener(this::onShowFacesToggled);

        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        gridLayoutManager.setOrientation(RecyclerView.VERTICAL);
        // The loading footer spans all three columns, while the camera header and every photo take
        // one cell each.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (mediaAdapter.isHeaderPosition(position)) {
                    return 1;
                } else {
                    if (mediaAdapter.isFooterPosition(position)) {
                        return 3;
                    } else {
                        return 1;
                    }

                }
            }
        });

        binding.rvMedia.setLayoutManager(gridLayoutManager);
        binding.rvMedia.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Paging starts only when scrolling comes to rest near the bottom, permission is
                // present, more pages exist and neither folders nor media are loading.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && isScrolledToBottom(recyclerView)) {
                    // detect whether to load more photos
                    if (hasMediaPermission() && hasMore && !loadingFolders && !loadingMedia) {
                        PhotoSelectActivity.this.loadMedia(currentFolder);
                    }
                }
            }
        });

        mediaAdapter = new MediaAdapter();
        mediaAdapter.setOnItemClickListener(this::onMediaItemClicked);
        // camera
        ItemMediaCameraBinding cameraBinding = ItemMediaCameraBinding.inflate(getLayoutInflater(),
                this.binding.rvMedia, false);
        cameraBinding.layoutCamera.setOnClickListener(this::onCameraClicked);
        // The camera tile is the adapter header, so it sits in the first grid cell ahead of the
        // photos.
        mediaAdapter.setHeader(new DataBoundViewHolder<>(cameraBinding), true);
        // loading
        loadingBinding = ItemMediaLoadingBinding.inflate(getLayoutInflater(), this.binding.rvMedia, false);
        // The footer starts invisible; updateLoadingState makes it visible with its first status
        // text.
        loadingBinding.layoutLoading.setVisibility(View.INVISIBLE);
        mediaAdapter.setFooter(new DataBoundViewHolder<>(loadingBinding), true);

        // With no item animator, the many notifyItemInserted calls from onItemLoaded apply without
        // animation.
        this.binding.rvMedia.setItemAnimator(null);
        this.binding.rvMedia.setAdapter(mediaAdapter);

        updateEmptyState();
        this.binding.btnManagePermission.setOnClickListener(this::onPermissionButtonClicked);
    }

    private void showAlbumList() {
        // Clears any running album animation before the show animation is attached and started.
        binding.layoutAlbums.clearAnimation();
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.ps_anim_album_show);
        binding.layoutAlbums.setAnimation(animation);
        binding.layoutAlbums.setVisibility(View.VISIBLE);
        binding.ivAlbumArrow.setRotation(180f);
        animation.startNow();
    }

    private void hideAlbumList() {
        // The arrow is rotated back at once, but the list is set to GONE only when the dismiss
        // animation ends, so the animation stays visible.
        binding.ivAlbumArrow.setRotation(0f);
        binding.layoutAlbums.clearAnimation();
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.ps_anim_album_dismiss);
        binding.layoutAlbums.setAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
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
        animation.startNow();
    }

    private void showCamTips(boolean onClick) {
        // An automatic call shows the dialog only while the second counter is zero, whereas a tap
        // always shows it. Both paths increment the counter, so the automatic display happens
        // once.
        if (showCameraTips && (onClick || AppSettings.isSecondCountZero(this))) {
            AppSettings.incrementSecondCount(this);
            CamTipsDialogFragment.launch(getSupportFragmentManager());
        }
    }

    // ========== Click Events ==========
    private void onBackClicked(View v) {
        onBackPressed();
    }

    private void onPermissionRetryClicked(View v) {
        requestPermissions();
    }

    private void onCamTipsClicked(View v) {
        // Show face camera usage notes
        showCamTips(true);
    }

    private void onAlbumToggleClicked(View v) {
        // show or hide albums list
        if (binding.layoutAlbums.getVisibility() == View.VISIBLE) {
            hideAlbumList();
        } else {
            showAlbumList();
        }
    }

    private void onCameraClicked(View v) {
        // Click camera
        pickFromEntry(EntryType.CAMERA);
    }

    private void onPermissionButtonClicked(View v) {
        // Grant permission
        requestPermissions();
    }

    /**
     * Only gallery entries of type 0, which processMedia creates, are handled here; face items are
     * type 2 and recent items are type 1.
     */
    private void onMediaItemClicked(LocalMediaFaceInfo item) {
        // Click photo
        if (item == null
                || item.getType() != 0
                || item.getLocalMedia() == null) {
            return;
        }
        LocalMedia localMedia = item.getLocalMedia();

        if (TextUtils.isEmpty(localMedia.getPath())) {
            return;
        }

        // When input is missing, a default MediaDimensionLimits is used.
        MediaDimensionLimits dimensions = input != null
                ? input.getConfig().getDimensions()
                : new MediaDimensionLimits();

        // Only the aspect ratio bounds carry over; the other four values are zeroed, and the full
        // limits are applied later by DimensionFitter in startCrop.
        MediaDimensionLimits limitsWithoutDimension = new MediaDimensionLimits(
                dimensions.getAspectRatioMin(),
                dimensions.getAspectRatioMax(),
                0,
                0,
                0L,
                0L
        );
        DimensionChecker.DimensionCheckResult dimensionResult = DimensionChecker.check(
                localMedia.getWidth(),
                localMedia.getHeight(),
                limitsWithoutDimension
        );

        // On a mismatch, the rejection is logged, a dialog with the text from getRejectionMessage
        // is shown, and nothing is cropped.
        if (dimensionResult instanceof DimensionChecker.DimensionCheckResult.DimensionMismatch) {
            DimensionChecker.DimensionCheckResult.DimensionMismatch rejection = (DimensionChecker.DimensionCheckResult.DimensionMismatch) dimensionResult;
            RejectionReporter.logRejection(StringDecoder.decode("", ""), rejection);
            String msg = getRejectionMessage(rejection);
            CommonDialogFragment.showSimpleDialog(getSupportFragmentManager(), msg, null);
            return;
        }

        // uri of the picked photo
        Uri uri;
        // From Android Q on, the media path is a content URI string; before that it is a file
        // path.
        if (SdkVersionUtils.isQ()) {
            uri = Uri.parse(localMedia.getPath());
        } else {
            uri = Uri.fromFile(new File(localMedia.getPath()));
        }

        // Scenes without camera tips skip the small-photo check and decode the photo straight
        // away.
        if (!showCameraTips) {
            // Select photo in other scenarios, go to the cropping page directly
            AnalyticsUtils.logPairEvent(StringDecoder.decode("", ""),
                    new Pair<>(StringDecoder.decode("", ""), input.getBusinessType()),
                    new Pair<>(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
            );

            startCrop(uri);

        } else {
            // Small photo interception only for face camera scenes
            if (localMedia.getSize() <= 0
                    || localMedia.getSize() >= RemoteConfigManager.getInstance().getRefreshInterval() * 1024L) {
                // A photo goes on to crop when its size is unknown (0 or less) or at least
                // getRefreshInterval() times 1024 bytes. For example, with a value of 100 the bar
                // is 102400 bytes, so a 50 KB photo is refused.
                AnalyticsUtils.logPairEvent(StringDecoder.decode("", ""),
                        new Pair<>(StringDecoder.decode("", ""), input.getBusinessType()),
                        new Pair<>(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
                );

                startCrop(uri);

            } else {
                // A photo that is too small gets a toast and an analytics event but is not
                // cropped.
                Toast.makeText(this, R.string.face_oops_tip_small_photo, Toast.LENGTH_SHORT).show();
                AnalyticsUtils.logPairEvent(StringDecoder.decode("", ""),
                        new Pair<>(StringDecoder.decode("", ""), input.getBusinessType()),
                        new Pair<>(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
                );
            }
        }
    }

    /**
     * Stored face photos are type 2 and skip decoding and the size checks; the file path goes
     * directly to handlePickedImage as a file URI.
     */
    private void onFaceItemClicked(LocalMediaFaceInfo item) {
        if (item.getType() != 2) {
            return;
        }
        AnalyticsUtils.logPairEvent(StringDecoder.decode("", ""),
                new Pair<>(StringDecoder.decode("", ""), input.getBusinessType()),
                new Pair<>(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
        );

        handlePickedImage(item.getImagePath(), Uri.fromFile(new File(item.getImagePath())));
    }

    /**
     * The setting is flipped before reloading because processMedia reads it for every photo.
     */
    private void onShowFacesToggled(View v) {
        // Whether to turn on the app to display face recognition selection items
        boolean newValue = !AppSettings.isFaceFilterEnabled(this);
        AppSettings.setFaceFilterEnabled(this, newValue);
        binding.ivFaceSwitch.setImageResource(newValue ? R.drawable.select_faces_open : R.drawable.select_faces_closed);

        LocalMediaFolder folder = currentFolder;
        // Reset to allow page turning and reloading
        loadMedia(null);
        loadMedia(folder);
    }

    private void onEditItemClicked(LocalMediaFaceInfo item) {
        // Click on the recent editing product
        if (item.getType() == 1) {
            // The demo result comes back through getResultPath into onImagePathChosen.
            viewModel.prepareDemo(item.getImagePath());
        }
    }

    private void onFolderSelected(LocalMediaFolder folder) {
        // Click to change media folder
        loadMedia(folder);
        hideAlbumList();
    }

    // ========== Permission && Folder Loading ==========

    @PermissionState
    public int getPermissionState() {
        // The checks run in order. On SDK 13 and up, two granted permissions give FULL. On SDK 14
        // and up, one other permission gives SELECTED. Otherwise the single older permission gives
        // FULL, and if nothing matches the result is DENIED.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                && PermissionUtils.isGranted(StringDecoder.decode("", ""), this)
                && PermissionUtils.isGranted(StringDecoder.decode("", ""), this)) {
            return PermissionState.FULL;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE
                && PermissionUtils.isGranted(StringDecoder.decode("", ""), this)) {
            return PermissionState.SELECTED;
        }
        if (PermissionUtils.isGranted(StringDecoder.decode("", ""), this)) {
            return PermissionState.FULL;
        }
        return PermissionState.DENIED;
    }

    /**
     * True when shouldShowRationale holds for PERMISSIONS; requestPermissions and
     * onRequestPermissionsResult use it to choose the request code and to decide on opening
     * settings.
     */
    private boolean hasPermissions() {
        // Whether the user denied the permissions once but not for good (the system would show a rationale)
        return PermissionUtils.shouldShowRationale(this, PERMISSIONS);
    }

    private boolean hasMediaPermission() {
        return getPermissionState() != PermissionState.DENIED;
    }

    private void requestPermissions() {
        // ask for permission
        PermissionUtils.requestPermissions(this,
                hasPermissions() ? REQUEST_CODE_PERMISSION_EXTRA : REQUEST_CODE_PERMISSION,
                PERMISSIONS);
    }

    private void updateEmptyState() {
        // It can be called from setupMedia and from permission callbacks, so it does nothing once
        // the screen is going away.
        if (binding ==null || isDestroyed() || isFinishing()) {
            return;
        }
        int permissionState = getPermissionState();
        // Change permission switch status
        binding.btnManagePermission.setVisibility(permissionState == PermissionState.SELECTED ?
                View.VISIBLE : View.GONE);

        binding.layoutFaceSwitch.setVisibility(showCameraTips && permissionState != PermissionState.DENIED ?
                View.VISIBLE : View.GONE);

        binding.layoutNoPermission.setVisibility(permissionState == PermissionState.DENIED ?
                View.VISIBLE : View.GONE);

        binding.layoutBottomTips.setVisibility(permissionState != PermissionState.DENIED && showCameraTips ?
                View.VISIBLE : View.GONE);

        if (loadingBinding != null) {
            // The footer's bottom padding follows the bottom tips: 48 dp while they are shown and
            // 16 dp otherwise, converted to pixels.
            loadingBinding.layoutRoot.setPadding(0, 0, 0, DisplayUtils.dp2px(this, binding.layoutBottomTips.getVisibility() == View.VISIBLE ? 48f : 16f));
        }
    }

    private void loadFolders() {
        // load folders
        if (loadingFolders) {
            return;
        }
        // The flag stays set until onFoldersLoaded runs, which clears it even when the list is
        // null.
        loadingFolders = true;
        if (pictureLoader == null) {
            pictureLoader = PictureSelector.create(this)
                    .dataSource(1)
                    .buildMediaLoader();
        }
        pictureLoader.loadAllAlbum(this::onFoldersLoaded);
    }

    private void onFoldersLoaded(List<LocalMediaFolder> folders) {
        if (folders != null) {
            if (albumsAdapter != null) {
                albumsAdapter.setItems(folders);
            }
            // Resetting to null first means the first folder always restarts at page 1 with empty
            // items. An empty folder list leaves no folder chosen, so the footer reports the
            // loading state with hasMore unchanged.
            loadMedia(null);
            if (folders.size() > 0) {
                loadMedia(folders.get(0));
            }
        }
        loadingFolders = false;
    }

    private void cancelLoading() {
        // Disposal stops the remaining per-photo sources of the chain, so a stale page stops
        // appending items.
        if (loadDisposable != null && !loadDisposable.isDisposed()) {
            loadDisposable.dispose();
        }
    }

    // No-op completion listener
    private static void ignoreTask(Task<?> task) {
    }

    /**
     * Loads one page of the given folder. If that folder is already loading, the call is ignored.
     * A different folder resets the page, the title, the scroll position and the items. The same
     * folder while idle fetches the next page and appends to it.
     */
    private void loadMedia(LocalMediaFolder folder) {
        // Reading photos
        try {
            // Folders are compared by identity, so the same folder object is needed to recognise a
            // repeated request.
            if (loadingMedia && currentFolder == folder) {
                return;
            }

            loadingMedia = true;
            loadedCount = 0;
            updateLoadingState();

            // Any chain still running from an earlier page or folder is stopped before the new
            // query starts.
            cancelLoading();

            if (pictureLoader == null) {
                pictureLoader = PictureSelector.create(this)
                        .dataSource(1)
                        .buildMediaLoader();
            }
            if (currentFolder != folder) {
                currentFolder = folder;
                page = 1;
                pageSize = RemoteConfigManager.getInstance().getPreloadCount();

                String name = currentFolder != null ? currentFolder.getFolderName() : getString(R.string.choose_photo);
                if (binding != null) {
                    binding.tvTitle.setText(name);
                    binding.tvAlbumName.setText(name);
                    binding.rvMedia.scrollToPosition(0);
                }

                if (mediaAdapter != null) {
                    items.clear();
                    mediaAdapter.submitItems(items);
                }
            }

            if (currentFolder != null) {
                LogUtils.info(TAG, StringDecoder.decode("", "") + page);
                // Captures the folder and page so the query callback can recognise a result that
                // is no longer current.
                final LocalMediaFolder loadFolder = currentFolder;
                final int loadPage = page;
                pictureLoader.loadPageMediaData(currentFolder.getBucketId(), page, pageSize,
                        new OnQueryDataResultListener<LocalMedia>() {
                            @Override
                            public void onComplete(ArrayList<LocalMedia> result, boolean isHasMore) {
                                // A result is dropped if the folder changed or the page moved on
                                // during the query. For example, picking folder B while folder A's
                                // page 1 is pending discards A's result.
                                if (currentFolder != loadFolder || page != loadPage) {
                                    return;
                                }
                                cancelLoading();
                                // one source per media item, run in sequence
                                Observable<LocalMediaFaceInfo>[] observables = new Observable[result.size()];
                                for (int i = 0; i < result.size(); i++) {
                                    LocalMedia media = result.get(i);
                                    observables[i] = Observable.create(emitter ->
                                            processMedia(media, emitter));
                                }

                                // concatArray subscribes to one photo's source at a time and in
                                // order, on the io scheduler, and delivers items on the main
                                // thread. doFinally calls onPageLoaded when the chain terminates.
                                loadDisposable = Observable.concatArray(observables)
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .doFinally(() ->
                                                onPageLoaded(isHasMore))
                                        .subscribe(this::onItemLoaded);
                            }

                            private void processMedia(LocalMedia media, ObservableEmitter<LocalMediaFaceInfo> emitter) throws Exception {
                                // The setting is read for each photo, so a toggle part way through
                                // a page affects the remaining photos.
                                boolean showFaces = AppSettings.isFaceFilterEnabled(PhotoSelectActivity.this);
                                if (!showFaces) {
                                    // With the filter off, every photo is emitted as a gallery
                                    // item without any detection.
                                    emitter.onNext(new LocalMediaFaceInfo(0, media));
                                    emitter.onComplete();
                                } else {
                                    int orientation = 0;
                                    // The rotation comes from EXIF, through the content URI on Q
                                    // and later or the file path before that; a read failure
                                    // leaves 0.
                                    if (SdkVersionUtils.isQ()) {
                                        orientation = BitmapLoadTask.getExifOrientation(App.context(), Uri.parse(media.getPath()));
                                    } else {
                                        try {
                                            orientation = BitmapLoadTask.exifOrientationToAngle(new ExifInterface(media.getPath())
                                                    .getAttributeInt(StringDecoder.decode("", ""), ExifInterface.ORIENTATION_NORMAL)
                                            );
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    // Detection runs on the small media store thumbnail found by
                                    // the media id; if no thumbnail is returned, the photo
                                    // completes with no item and is left out of the grid.
                                    Bitmap thumbBitmap = MediaStore.Images.Thumbnails.getThumbnail(
                                            App.context().getContentResolver(), media.getId(), MediaStore.Images.Thumbnails.MINI_KIND,
                                            null);
                                    if (thumbBitmap == null) {
                                        emitter.onComplete();
                                        return;
                                    }
                                    // The thumbnail size is captured for the bounds filter in
                                    // onFacesDetected.
                                    int width = thumbBitmap.getWidth();
                                    int height = thumbBitmap.getHeight();

                                    // Detection is asynchronous and the emitter completes only in
                                    // its callbacks, so concatArray waits for each result before
                                    // starting the next photo.
                                    detectFaces(thumbBitmap, orientation,
                                            faceBeans -> onFacesDetected(width, height, emitter, media, faceBeans),
                                            e -> onFaceDetectFailed(emitter, media, e));
                                }
                            }

                            private void onFacesDetected(int widthPx, int heightPx, ObservableEmitter<LocalMediaFaceInfo> emitter,
                                                              LocalMedia media, List<Face> faceBeans) {
                                // Only faces whose box lies fully inside the thumbnail are kept,
                                // and the photo is emitted once if at least one remains. For
                                // example, on a 512x384 thumbnail a box with left -5 or bottom 390
                                // is dropped.
                                ArrayList<FaceBean> filtered = new ArrayList<>();
                                if (faceBeans != null && !faceBeans.isEmpty()) {
                                    for (Face face : faceBeans) {
                                        Rect bounds = face.getBoundingBox();
                                        if (bounds.left >= 0
                                                && bounds.right <= widthPx
                                                && bounds.top >= 0
                                                && bounds.bottom <= heightPx) {
                                            FaceBean faceBean = new FaceBean();
                                            faceBean.setFaceRect(face.getBoundingBox());
                                            filtered.add(faceBean);
                                        }
                                    }
                                }

                                if (!filtered.isEmpty()) {
                                    emitter.onNext(new LocalMediaFaceInfo(0, media));
                                }
                                emitter.onComplete();
                            }

                            private void onFaceDetectFailed(ObservableEmitter<LocalMediaFaceInfo> emitter,
                                                              LocalMedia media, Exception e) {
                                // Play services task listeners added without an executor run on
                                // the main thread, so the view can be touched here. On failure the
                                // face filter is switched off for later photos and the switch is
                                // hidden.
                                if (binding != null && !isDestroyed() && !isFinishing()) {
                                    binding.layoutFaceSwitch.setVisibility(View.GONE);
                                    AppSettings.setFaceFilterEnabled(PhotoSelectActivity.this, false);
                                }
                                // A photo whose detection failed is still shown rather than
                                // dropped.
                                emitter.onNext(new LocalMediaFaceInfo(0, media));
                                emitter.onComplete();
                            }

                            private void onPageLoaded(boolean isHasMore) throws Exception {
                                // Page statistics are logged only while the face filter is on.
                                if (AppSettings.isFaceFilterEnabled(PhotoSelectActivity.this)) {
                                    AnalyticsUtils.logPairEvent(StringDecoder.decode("", ""),
                                            new Pair<>(StringDecoder.decode("", ""), currentFolder == null ? "" : currentFolder.getFolderName()),
                                            new Pair<>(StringDecoder.decode("", ""), String.valueOf(page)),
                                            new Pair<>(StringDecoder.decode("", ""), String.valueOf(pageSize)),
                                            new Pair<>(StringDecoder.decode("", ""), String.valueOf(loadedCount)),
                                            new Pair<>(StringDecoder.decode("", ""), String.valueOf(isHasMore))

                                    );

                                    LogUtils.debug(StringDecoder.decode("", ""),
                                            StringDecoder.decode("", "") + (currentFolder != null ? currentFolder.getFolderName() : "") +
                                                    StringDecoder.decode("", "") + page
                                                    + StringDecoder.decode("", "") + pageSize +
                                                    StringDecoder.decode("", "") + loadedCount
                                                    + StringDecoder.decode("", "") + isHasMore);
                                }
                                // Clearing loadingMedia and advancing page here lets the scroll
                                // listener and the next loadMedia call fetch the following page.
                                loadingMedia = false;
                                hasMore = isHasMore;
                                page++;

                                // With the filter on, a page that yields no face photos while more
                                // pages exist triggers the next page at once. For example, 60
                                // photos with no faces lead straight to page 2, and this repeats
                                // until a face is found or the pages run out.
                                if (loadedCount == 0 && isHasMore
                                        && AppSettings.isFaceFilterEnabled(PhotoSelectActivity.this)) {
                                    loadMedia(currentFolder);
                                }
                                updateLoadingState();

                                LogUtils.info(StringDecoder.decode("", ""), StringDecoder.decode("", "") + hasMore);
                            }

                            private void onItemLoaded(LocalMediaFaceInfo faceInfo) throws Exception {
                                // Each item is appended to the shared list, given to the adapter
                                // without a full refresh, and announced as a single insertion at
                                // its position.
                                loadedCount++;
                                items.add(faceInfo);
                                if (mediaAdapter != null) {
                                    mediaAdapter.setItemsSilently(items);
                                    mediaAdapter.notifyItemInserted(mediaAdapter.getItemPosition(faceInfo));
                                }
                            }
                        });
            } else {
                // With no folder chosen nothing is queried; the flags are reset so the footer
                // shows the idle text.
                loadingMedia = false;
                loadedCount = 0;
                updateLoadingState();
            }

        } catch (Exception e) {
            // An exception while starting a load is printed and reported to Crashlytics instead of
            // propagating.
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    protected boolean isScrolledToBottom(RecyclerView recyclerView) {
        if (recyclerView == null) {
            return false;
        }
        // The distance left is the range minus (offset + extent), and it must be within a quarter
        // of the screen height. For example, on a 2000 px screen the threshold is 500; with range
        // 6000, offset 3700 and extent 1800 the remainder is 500, so the result is true.
        int scrollY = recyclerView.computeVerticalScrollExtent() + recyclerView.computeVerticalScrollOffset();
        int scrollRange = recyclerView.computeVerticalScrollRange();
        int threshold = DisplayUtils.getScreenHeight(this) / 4;
        return (scrollRange - scrollY) <= threshold;
    }

    private void detectFaces(Bitmap bitmap, int rotation,
                             OnSuccessListener<List<Face>> onSuccessListener,
            OnFailureListener onFailureListener) {
        // The EXIF rotation is passed along with the bitmap, and a new accurate-mode detector
        // client is built on every call.
        InputImage image = InputImage.fromBitmap(bitmap, rotation);
        FaceDetection.getClient(new FaceDetectorOptions.Builder()
                        .setPerformanceMode(FaceDetectorOptions.PERFORMANCE_MODE_ACCURATE)
                        .build())
                .process(image)
                .addOnSuccessListener(onSuccessListener)
                .addOnFailureListener(onFailureListener)
                .addOnCompleteListener(task -> ignoreTask(task));
    }

    // ========== Observer ==========
    private void observeViewModel() {
        // There are three observers: stored face photo paths fill the face row, recent items for
        // the business type fill the recent row, and a chosen result path starts the crop.
        AppSettings.getInstance().liveData.getPhotoPathsLiveData()
                .observe(this, this::onFacesLoaded);
        viewModel = new ViewModelProvider(this).get(PhotoSelectViewModel.class);
        viewModel.getFaceInfoList(input.getBusinessType())
                .observe(this, this::onMediaLoaded);

        viewModel.getResultPath()
                .observe(this, this::onImagePathChosen);
    }

    // ========== Loading ==========
    private void updateLoadingState() {
        // The footer shows the loading text while a page loads, then either pull-to-load-more or
        // all-loaded depending on hasMore.
        if (loadingBinding != null) {
            if (loadingMedia) {
                loadingBinding.tvLoading.setText(getString(R.string.loading));
            } else {
                loadingBinding.tvLoading.setText(hasMore ? getString(R.string.pull_up_to_load_more) :
                        getString(R.string.all_loaded));
            }
            loadingBinding.layoutLoading.setVisibility(View.VISIBLE);
            loadingBinding.executePendingBindings();
        }
    }

    // ========== Observer Callbacks ==========
    private void onFacesLoaded(ArrayList<String> faces) {
        if (faceAdapter != null) {
            List<LocalMediaFaceInfo> faceInfos = new ArrayList<>();
            // At most the first three paths become type 2 items, and the face row is hidden when
            // there are none.
            for (int i = 0; i < Math.min(faces.size(), 3); i++) {
                faceInfos.add(new LocalMediaFaceInfo(2, faces.get(i)));
            }
            faceAdapter.submitItems(faceInfos);
            binding.layoutFaces.setVisibility(faceInfos.isEmpty() ? View.GONE : View.VISIBLE);
        }
    }

    private void onMediaLoaded(ArrayList<LocalMediaFaceInfo> medias) {
        recentAdapter.submitItems(medias);
    }

    private void onImagePathChosen(String path) {
        // A null path means work is in progress, so the loading view is shown. An empty path ends
        // it without a pick, and any other path is decoded and cropped.
        if (path == null) {
            showLoading();
            return;
        }

        if (TextUtils.isEmpty(path)) {
            hideLoading();
        } else {
            AnalyticsUtils.logPairEvent(StringDecoder.decode("", ""),
                    new Pair<>(StringDecoder.decode("", ""), input.getBusinessType()),
                    new Pair<>(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
            );
            startCrop(Uri.fromFile(new File(path)));
        }
    }

    private String getRejectionMessage(DimensionChecker.DimensionCheckResult.DimensionMismatch rejection) {
        // PIXEL_LENGTH uses a minimum-only message when the maximum is 0 or less. Kinds other than
        // the three listed throw IllegalStateException.
        switch (rejection.getKind()) {
            case ASPECT_RATIO:
                return getString(R.string.image_aspect_limit_tip,
                        rejection.getLimits().getAspectRatioMin(),
                        rejection.getLimits().getAspectRatioMax());
            case PIXEL_LENGTH:
                if (rejection.getLimits().getPixelLengthMax() <= 0) {
                    return getString(R.string.image_pixel_length_min_tip,
                            rejection.getLimits().getPixelLengthMin());
                }
                return getString(R.string.image_pixel_length_limit_tip,
                        rejection.getLimits().getPixelLengthMin(),
                        rejection.getLimits().getPixelLengthMax());
            case PIXEL_AREA:
                return getString(R.string.image_pixel_area_limit_tip);
            default:
                throw new IllegalStateException(StringDecoder.decode("", "")
                        + rejection.getKind());
        }
    }

    private void startCrop(final Uri imageUri) {
        // Loading stays visible until onLoadFailed, an empty result, onImageSaved or the exception
        // path below hides it.
        showLoading();
        try {
            MediaDimensionLimits limits = input != null
                    ? input.getConfig().getDimensions()
                    : new MediaDimensionLimits();
            // The size is already swapped for 90 or 270 degree EXIF rotation; if it cannot be
            // read, no target size is set on the task.
            int[] size = getImageSize(imageUri);

            ArrayList<Uri> uris = new ArrayList<>();
            uris.add(imageUri);

            imageTask = new BitmapLoadTask();
            imageTask.setListener(this);
            imageTask.setSourceUris(uris);
            if (size != null) {
                // The oriented size, the full limits and IntroCatalog.SCREEN_WIDTH_PX go to
                // DimensionFitter, and its width and height become the task's decode target.
                PixelSize targetSize = DimensionFitter.fitDimensionsWithSteps(
                        size[0], size[1],
                        limits,
                        IntroCatalog.SCREEN_WIDTH_PX,
                        1, 1
                );
                imageTask.setTargetSize(targetSize.getWidthPx(),
                        targetSize.getHeightPx());
            }
            // The task runs asynchronously and reports through the BitmapLoadListener callbacks on
            // this activity.
            imageTask.execute(uris);
        } catch (Exception e) {
            e.printStackTrace();
            hideLoading();
        }
    }

    private int[] getImageSize(Uri imageUri) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the header is decoded, so outWidth and outHeight are filled without allocating
        // pixels; an unreadable stream leaves them at zero or below and the method returns null.
        options.inJustDecodeBounds = true;
        try (InputStream inputStream = getContentResolver().openInputStream(imageUri)) {
            BitmapFactory.decodeStream(inputStream, null, options);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }

        int degree = 0;
        // On Q and later the EXIF rotation is read through the URI; before that it is read only
        // when the URI scheme matches the StringDecoder value, using the URI path as a file.
        if (SdkVersionUtils.isQ()) {
            degree = BitmapLoadTask.getExifOrientation(App.context(), imageUri);
        } else {
            try {
                String imagePath = null;
                if (StringDecoder.decode("", "")
                            .equalsIgnoreCase(imageUri.getScheme())) {
                    imagePath = imageUri.getPath();
                }
                if (imagePath != null) {
                    degree = BitmapLoadTask.exifOrientationToAngle(
                            new ExifInterface(imagePath)
                                    .getAttributeInt(StringDecoder.decode("", ""), ExifInterface.ORIENTATION_NORMAL)
                    );
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // A quarter-turn rotation swaps the sides, so a 4000x3000 header with 90 degrees gives
        // {3000, 4000}.
        if (degree == 90 || degree == 270) {
            return (new int[]{options.outHeight, options.outWidth});
        }
        return (new int[]{options.outWidth, options.outHeight});
    }

    // ========== Bitmap Load Callbacks ==========
    @Override
    public void onLoadStart(int seq) {

    }

    @Override
    public void onLoadFailed(int seq) {
        // Any decode failure ends the loading state with no pick.
        hideLoading();
    }

    @Override
    public void onBitmapsLoaded(ArrayList<Bitmap> cropedBitmaps, int sequence) {
        // An empty result ends loading; otherwise saving is moved off the UI thread.
        if (cropedBitmaps.size() > 0) {
            ThreadUtils.runOnBackground(() -> saveBitmapToFile(cropedBitmaps));
        } else {
            hideLoading();
        }
    }

    private void saveBitmapToFile(ArrayList<Bitmap> bitmaps) {
        // Waits 500 ms, then writes only the first bitmap as a cached JPEG and continues on the UI
        // thread.
        SystemClock.sleep(500);
        File photoFile = MediaFileUtils.saveBitmapToCache(bitmaps.get(0), ImageMimeType.JPEG);
        runOnUiThread(() -> onImageSaved(photoFile));
    }

    private void onImageSaved(File photoFile) {
        // Check the saved image against the size limit
        long sizeLimit = input != null ?
                input.getConfig().getMaxSizeBytes() : 0;

        // A null or empty file counts as size 0, which skips the limit check.
        long fileSize = photoFile != null ? photoFile.length() : 0;
        // The limit applies only when it is positive and the file is non-empty. The dialog shows
        // whole megabytes by integer division, so a limit of 5767168 bytes displays as 5.
        if (sizeLimit > 0 && fileSize > 0 && fileSize >= sizeLimit) {
            CommonDialogFragment.showSimpleDialog(
                    getSupportFragmentManager(),
                    getString(R.string.image_size_limit_tip, (sizeLimit / (1024 * 1024)) + StringDecoder.decode("", "")),
                    null
            );
            hideLoading();

        } else {
            // The task's original source URI is preferred, and the saved file's URI is used only
            // when none is recorded; the path passed is always the cached file.
            Uri imageUri = null;
            if (imageTask != null) {
                ArrayList<Uri> uris = imageTask.getSourceUris();
                if (uris != null && !uris.isEmpty()) {
                    imageUri = uris.get(0);
                }
            }
            if (imageUri == null) {
                imageUri = Uri.fromFile(photoFile);
            }
            handlePickedImage(photoFile.getAbsolutePath(), imageUri);
            hideLoading();
        }
    }
}
