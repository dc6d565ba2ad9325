/*
 * Lets the user pick a video from device storage and sends it on to be trimmed and uploaded. It
 * first checks the runtime media permissions and asks for them if needed. It then loads the album
 * list through a PictureSelector media loader and shows the first album. The chosen folder's
 * videos are loaded page by page into a 3-column grid with a loading footer. More pages load when
 * the grid nears its end. Album choice, paging and results share currentFolder, pageNumber,
 * loadingMedia, hasMore and selectedItems, and callbacks use the first two to drop stale results.
 * Tapping a video starts the trim chain, and its output opens UploadTemplateActivity with the
 * trimmed path.
 */
package com.ai.photoart.fx.ui.custom.basic;

import android.app.Activity;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.beans.LocalMediaFaceInfo;
import com.ai.photoart.fx.beans.NavigationType;
import com.ai.photoart.fx.beans.PhotoStyle;
import com.ai.photoart.fx.common.utils.PermissionUtils;
import com.ai.photoart.fx.common.utils.DisplayUtils;
import com.ai.photoart.fx.contract.basic.ContractResultLauncher;
import com.ai.photoart.fx.contract.chain.ChainContract;
import com.ai.photoart.fx.contract.chain.ChainContractBuilder;
import com.ai.photoart.fx.contract.media.config.VideoTrimConfig;
import com.ai.photoart.fx.contract.media.step.VideoTrimStep;
import com.ai.photoart.fx.databinding.FragmentVideoSelectBinding;
import com.ai.photoart.fx.databinding.ItemMediaLoadingBinding;
import com.ai.photoart.fx.repository.AppConfigManager;
import com.ai.photoart.fx.settings.AppSettings;
import com.ai.photoart.fx.ui.common.BaseFragment;
import com.ai.photoart.fx.ui.common.DataBoundViewHolder;
import com.ai.photoart.fx.ui.custom.UploadTemplateActivity;
import com.ai.photoart.fx.ui.dialog.CamTipsDialogFragment;
import com.ai.photoart.fx.ui.photo.adapter.AlbumsAdapter;
import com.ai.photoart.fx.ui.photo.adapter.MediaAdapter;
import com.generator.art.ai.R;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.entity.LocalMediaFolder;
import com.luck.picture.lib.interfaces.OnQueryDataResultListener;
import com.luck.picture.lib.loader.IBridgeMediaLoader;
import com.luck.picture.lib.utils.SdkVersionUtils;
import com.quametix.common.utils.LogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class VideoSelectFragment extends BaseFragment {

    private static final String LOG_TAG = StringDecoder.decode("", "");
    /**
     * Both request codes are handled the same way in onRequestPermissionsResult, except that only
     * this one can send the user to app settings.
     */
    private static final int REQUEST_CODE_LEGACY_STORAGE = 100;
    private static final int REQUEST_CODE_MEDIA_PERMISSION = 200;

    /**
     * Filled once per process by API level: three entries on API 34 and up, two on API 33, one
     * below. The whole array is requested and checked for rationale.
     */
    public final static String[] PERMISSIONS;

    static {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            PERMISSIONS = new String[]{
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", "")
            };
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            PERMISSIONS = new String[]{
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", "")
            };
        } else {
            PERMISSIONS = new String[]{
                    StringDecoder.decode("", "")
            };
        }
    }


    /**
     * Null after onDestroyView. updateViewVisibility and loadMedia check it before touching views,
     * since loader callbacks can arrive later.
     */
    private FragmentVideoSelectBinding binding;

    /**
     * Set only through newInstance; initView uses it to decide on the camera entry, and
     * onMediaClick passes it to the trim step.
     */
    private String businessType;
    private PhotoStyle photoStyle;
    @NavigationType
    private int navigationType = 0;
    private boolean fromCamera = false;

    private AlbumsAdapter albumsAdapter;
    private MediaAdapter mediaAdapter;

    /**
     * Holds every video loaded so far for currentFolder, across pages. It is cleared on a folder
     * change, and the same list is handed to the adapter after each change.
     */
    private final ArrayList<LocalMediaFaceInfo> selectedItems = new ArrayList<>();

    /**
     * One-based number of the next page to request. It is reset to 1 on a folder change and
     * advanced only when a matching result arrives.
     */
    private int pageNumber = 1;
    /**
     * Holds 60 until the first folder change, which replaces it with the configured page size.
     */
    private int pageSize = 60;
    private boolean loadingMedia = false;
    private boolean loadingFolders = false;

    /**
     * Null means no folder is chosen; loadMedia(null) empties the grid and shows the default
     * title.
     */
    private LocalMediaFolder currentFolder = null;

    /**
     * Built lazily by loadAlbums or loadMedia. Once it is non-null, onResume no longer reloads
     * albums.
     */
    private IBridgeMediaLoader mediaLoader = null;

    private boolean hasMore = false;

    private ItemMediaLoadingBinding loadingBinding;

    /**
     * Recomputed from businessType in initView. It drives the tips button, the camera entry, the
     * footer padding and the tips dialog.
     */
    private boolean showCameraEntry = true;

    /**
     * A chain holding only VideoTrimStep. When it finishes, UploadTemplateActivity is started with
     * the trimmed video path.
     */
    private final ContractResultLauncher<ChainContract<VideoTrimStep.Input, VideoTrimStep.Output>, VideoTrimStep.Input, VideoTrimStep.Output> trimLauncher =
            registerContract(ChainContractBuilder.start(VideoTrimStep.INSTANCE).build(), output -> UploadTemplateActivity.start(getContext(), output.getVideoPath()));

    public @interface SelectionMode {
        int MODE_NONE = 0;
        int MODE_STORAGE = 1;
        int MODE_MEDIA = 2;
    }

    // MODE_MEDIA: only part of the media was granted (Android 14+ partial access)
    @SelectionMode
    public static int getPermissionState(Activity activity) {
        // The checks run in order: on API 33+ two permissions must both be granted for full
        // access. On API 34+ one other permission alone gives partial access. Then a single
        // permission is checked on any API level and gives full access. For example, on API 34
        // with only the partial grant, the first test fails and the second returns MODE_MEDIA.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                && PermissionUtils.isGranted(StringDecoder.decode("", ""), activity)
                && PermissionUtils.isGranted(StringDecoder.decode("", ""), activity)) {
            return SelectionMode.MODE_STORAGE;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE
                && PermissionUtils.isGranted(StringDecoder.decode("", ""), activity)) {
            return SelectionMode.MODE_MEDIA;
        }
        if (PermissionUtils.isGranted(StringDecoder.decode("", ""), activity)) {
            return SelectionMode.MODE_STORAGE;
        }
        return SelectionMode.MODE_NONE;
    }

    private boolean checkMediaPermission() {
        return hasMediaPermission(getActivity());
    }

    public static boolean hasMediaPermission(Activity activity) {
        // Partial access counts as having permission, so loading goes ahead with whatever media
        // the system exposes.
        return getPermissionState(activity) != SelectionMode.MODE_NONE;
    }

    private void init() {

    }

    private boolean hasAllPermissions() {
        // Passes on PermissionUtils.shouldShowRationale for the whole PERMISSIONS array. The
        // result picks the request code and whether a denial sends the user to settings.
        return PermissionUtils.shouldShowRationale(getActivity(), PERMISSIONS);
    }

    private void updateViewVisibility() {
        // Also called from permission and resume callbacks, so it bails out when the view is gone
        // or the fragment is leaving.
        if (binding == null || getContext() == null || isDetached() || isRemoving()) {
            return;
        }
        int permissionState = getPermissionState(getActivity());
        binding.layoutLimitedAccess.setVisibility(permissionState == SelectionMode.MODE_MEDIA ? View.VISIBLE : View.GONE);
        binding.layoutNoPermission.setVisibility(permissionState == SelectionMode.MODE_NONE ? View.VISIBLE : View.GONE);
        // For example, partial access with the camera allowed shows the limited-access banner and
        // the camera entry but hides the no-permission layout.
        binding.layoutCameraEntry.setVisibility(permissionState != SelectionMode.MODE_NONE && showCameraEntry ? View.VISIBLE : View.GONE);

        if (loadingBinding != null) {
            // The loading footer gets 48 dp of bottom padding while the camera entry is visible
            // and 16 dp otherwise.
            loadingBinding.layoutRoot.setPadding(
                    0,
                    0,
                    0,
                    DisplayUtils.dp2px(getContext(), permissionState != SelectionMode.MODE_NONE && showCameraEntry ? 48.0F : 16.0F)
            );
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The binding must exist before initView, which wires every view through it.
        binding = FragmentVideoSelectBinding.inflate(inflater, container, false);
        initView();
        init();
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        try {
            // Reloads albums only if none were loaded yet and permission is now held, for example
            // after the user granted it in system settings.
            if (mediaLoader == null && checkMediaPermission()) {
                updateViewVisibility();
                loadAlbums();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void initView() {
        // The camera entry is hidden when businessType equals any of seven values; a null
        // businessType matches none and keeps it shown.
        showCameraEntry = !(StringDecoder.decode("", "").equals(businessType)
                || StringDecoder.decode("", "").equals(businessType)
                || StringDecoder.decode("", "").equals(businessType)
                || StringDecoder.decode("", "").equals(businessType)
                || StringDecoder.decode("", "").equals(businessType)
                || StringDecoder.decode("", "").equals(businessType)
                || StringDecoder.decode("", "").equals(businessType));

        binding.btnCamTips.setVisibility(showCameraEntry ? View.VISIBLE : View.GONE);

        // Back first closes an open album list and only leaves the page when the list is already
        // closed.
        binding.btnBack.setOnClickListener(this::onAlbumToggleClick);

        binding.btnCamTips.setOnClickListener(this::onCameraTipClick);

        binding.layoutAlbumSwitch.setOnClickListener(this::onAlbumArrowClick);

        // showCameraEntry is set above because initMediaList calls updateViewVisibility, which
        // reads it.
        initAlbumList();
        initMediaList();

        if (checkMediaPermission()) {
            showCameraTipsDialog(false);
        } else {
            // The automatic request happens only while the first-run counter is zero. Incrementing
            // it first keeps later visits from asking again on their own.
            if (AppSettings.isFirstCountZero(getContext())) {
                AppSettings.incrementFirstCount(getContext());
                requestMediaPermission();
                // The no-permission layout is hidden while the system prompt is up;
                // onRequestPermissionsResult shows it again through updateViewVisibility if access
                // is still missing.
                binding.layoutNoPermission.setVisibility(View.GONE);
            }
        }
    }

    private void onAlbumArrowClick(View v) {
        if (binding.layoutAlbumList.getVisibility() == View.VISIBLE) {
            hideAlbumList();
        } else {
            showAlbumList();
        }
    }

    private void onCameraTipClick(View v) {
        showCameraTipsDialog(true);
    }

    private void onAlbumToggleClick(View v) {
        toggleAlbumList();
    }

    // Closes the album list if it is open, otherwise leaves the page
    private void toggleAlbumList() {
        if (binding.layoutAlbumList.getVisibility() == View.VISIBLE) {
            hideAlbumList();
        } else {
            goBack();
        }
    }

    private void hideAlbumList() {
        binding.ivAlbumArrow.setRotation(0f);
        binding.layoutAlbumList.clearAnimation();
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.ps_anim_album_dismiss);
        binding.layoutAlbumList.setAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The list becomes GONE only when the dismiss animation ends, so the animation
                // stays visible while it plays.
                binding.layoutAlbumList.setVisibility(View.GONE);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        animation.startNow();
    }

    private void showAlbumList() {
        binding.layoutAlbumList.clearAnimation();
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.ps_anim_album_show);
        binding.layoutAlbumList.setAnimation(animation);
        // Unlike hiding, the list is made visible at once so the show animation has something to
        // draw.
        binding.layoutAlbumList.setVisibility(View.VISIBLE);
        binding.ivAlbumArrow.setRotation(180f);
        animation.startNow();
    }


    private void initAlbumList() {
        albumsAdapter = new AlbumsAdapter();
        albumsAdapter.setOnItemClickListener(this::onAlbumSelected);
        binding.rvAlbums.setAdapter(albumsAdapter);
    }

    private void initMediaList() {
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The footer spans all 3 columns; every video takes one cell.
                return mediaAdapter.isFooter(position) ? 3 : 1;
            }
        });
        binding.rvMedia.setLayoutManager(layoutManager);
        binding.rvMedia.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // A page loads only when scrolling has stopped near the end, permission is held,
                // more pages exist and no album or page load is running.
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && canLoadMore(recyclerView)
                        && checkMediaPermission()
                        && hasMore
                        && !loadingFolders
                        && !loadingMedia
                ) {
                    loadMedia(currentFolder);
                }
            }
        });

        mediaAdapter = new MediaAdapter();

        mediaAdapter.setOnItemClickListener(this::onMediaClick);

        // The footer is inflated against rvMedia for its layout params but added through the
        // adapter. It stays INVISIBLE until updateLoadingState first runs.
        loadingBinding = ItemMediaLoadingBinding.inflate(getLayoutInflater(), binding.rvMedia, false);
        loadingBinding.layoutLoading.setVisibility(View.INVISIBLE);

        mediaAdapter.addFooter(new DataBoundViewHolder<>(loadingBinding), true);

        // With no item animator, each setMediaList update shows up without item change animations.
        binding.rvMedia.setItemAnimator(null);

        binding.rvMedia.setAdapter(mediaAdapter);


        updateViewVisibility();

        binding.layoutPermissionEmpty.tvTitle.setText(R.string.dialog_permission_videos);
        binding.layoutPermissionEmpty.tvContent.setText(R.string.dialog_permission_videos_tip);
        binding.layoutPermissionEmpty.btnAllow.setOnClickListener(this::onEmptyStateClick);
        binding.layoutLimitedAccess.setOnClickListener(this::onPermissionClick);
    }

    private void onPermissionClick(View view) {
        requestMediaPermission();
    }

    private void onEmptyStateClick(View view) {
        requestMediaPermission();
    }

    protected boolean canLoadMore(RecyclerView recyclerView) {
        if (recyclerView == null) {
            return false;
        } else {
            int scrollExtent = recyclerView.computeVerticalScrollExtent();
            int scrollOffset = recyclerView.computeVerticalScrollOffset();
            int scrollRange = recyclerView.computeVerticalScrollRange();
            // Measures the distance left to scroll. For example, range 5000, extent 1800 and
            // offset 2800 leave 400 px. With a 2000 px screen the limit is 500, so another page
            // may load.
            return scrollRange - (scrollExtent + scrollOffset) <= DisplayUtils.getScreenHeight(getContext()) / 4;
        }
    }

    private void onAlbumSelected(LocalMediaFolder folder) {
        loadMedia(folder);
        hideAlbumList();
    }

    private void onMediaClick(LocalMediaFaceInfo info) {
        // Only entries of type 0 with a media object are videos that can be trimmed; other taps
        // are ignored.
        if (info == null || info.getType() != 0 || info.getLocalMedia() == null) {
            return;
        }

        LocalMedia localMedia = info.getLocalMedia();
        if (TextUtils.isEmpty(localMedia.getPath())) {
            return;
        }

        Uri mediaUri;
        // When SdkVersionUtils.isQ() holds, the loader's path is parsed as a URI string; otherwise
        // it is a file path and is wrapped as a file URI.
        if (SdkVersionUtils.isQ()) {
            mediaUri = Uri.parse(localMedia.getPath());
        } else {
            mediaUri = Uri.fromFile(new File(localMedia.getPath()));
        }

        // Trimming is limited to 10 minutes, 600000 ms, and businessType is passed along with the
        // clip.
        trimLauncher.launch(new VideoTrimStep.Input(mediaUri, new VideoTrimConfig(TimeUnit.MINUTES.toMillis(10)), businessType));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CODE_LEGACY_STORAGE
                || requestCode == REQUEST_CODE_MEDIA_PERMISSION) {
            // Once access is granted, albums load and the camera tips may show through the
            // first-run counter.
            if (checkMediaPermission()) {
                updateViewVisibility();
                loadAlbums();
                showCameraTipsDialog(false);
            } else {
                updateViewVisibility();
                // Only the legacy code can open app settings, and only when no rationale should be
                // shown.
                if (requestCode != REQUEST_CODE_MEDIA_PERMISSION && !hasAllPermissions()) {
                    DisplayUtils.goToAppSettings(getActivity());
                }
            }
        }
    }

    private void onAlbumsLoaded(List<LocalMediaFolder> folders) {
        if (folders != null) {
            if (albumsAdapter != null) {
                albumsAdapter.submitItems(folders);
            }
            // loadMedia(null) first resets currentFolder and the list. As a result, loading the
            // first folder counts as a folder change even if it equals the old one, so paging
            // restarts at page 1. With no folders the grid stays empty under the default title.
            loadMedia(null);
            if (folders.size() > 0) {
                loadMedia(folders.get(0));
            }
        }
        // Cleared even when folders is null, so a later loadAlbums can try again.
        loadingFolders = false;
    }

    private void loadAlbums() {
        if (loadingFolders) {
            return;
        }
        loadingFolders = true;

        if (mediaLoader == null) {
            mediaLoader = PictureSelector.create(getContext())
                    .dataSource(2)
                    .buildMediaLoader();
        }

        mediaLoader.loadAllAlbum(this::onAlbumsLoaded);
    }

    private void loadMedia(LocalMediaFolder folder) {
        try {
            // A new request for the folder already loading is ignored. A request for another
            // folder goes ahead, and the earlier callback is then dropped by the check below.
            if (loadingMedia && currentFolder == folder) {
                return;
            }
            loadingMedia = true;
            updateLoadingState();

            if (mediaLoader == null) {
                mediaLoader = PictureSelector.create(getContext())
                        .dataSource(2)
                        .buildMediaLoader();
            }

            if (currentFolder != folder) {
                currentFolder = folder;
                pageNumber = 1;
                pageSize = AppConfigManager.getInstance().getMediaPageSize();
                String folderName = currentFolder != null ? currentFolder.getFolderName() : getString(R.string.choose_photo);
                if (binding != null) {
                    binding.tvFolderName.setText(folderName);
                    binding.rvMedia.scrollToPosition(0);
                }
                if (mediaAdapter != null) {
                    // The shared list is cleared and handed over at once, so the old folder's
                    // videos vanish before the first page arrives.
                    selectedItems.clear();
                    mediaAdapter.setMediaList(selectedItems);
                }
            }

            if (currentFolder != null) {

                LogUtils.debug(LOG_TAG, StringDecoder.decode("", "") + pageNumber);

                // Results are dropped if the folder or page changed while loading
                int page = pageNumber;
                final LocalMediaFolder loadFolder = currentFolder;
                mediaLoader.loadPageMediaData(currentFolder.getBucketId(),
                        pageNumber,
                        pageSize,
                        new OnQueryDataResultListener<LocalMedia>() {
                            @Override
                            public void onComplete(ArrayList<LocalMedia> result, boolean isHasNextPage) {
                                if (currentFolder == loadFolder && pageNumber == page) {
                                    loadingMedia = false;
                                    hasMore = isHasNextPage;
                                    // pageNumber moves on only here, so a failed or dropped result
                                    // leaves the same page to be asked for again.
                                    pageNumber++;
                                    for (LocalMedia localMedia : result) {
                                        selectedItems.add(new LocalMediaFaceInfo(0, localMedia));
                                    }
                                    // The whole accumulated list is handed over again after each
                                    // page, not just the new items.
                                    mediaAdapter.setMediaList(selectedItems);
                                    updateLoadingState();

                                    LogUtils.debug(StringDecoder.decode("", ""), StringDecoder.decode("", "") + hasMore);
                                }
                            }
                        });
            } else {
                // With no folder nothing is queried, and the footer leaves the loading text at
                // once.
                loadingMedia = false;
                updateLoadingState();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Failures are printed and sent to Crashlytics without touching the views.
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    public static VideoSelectFragment newInstance(String businessType,
                                                  PhotoStyle photoStyle,
                                                  @NavigationType int navigationType,
                                                  boolean fromCamera
    ) {
        // The values are assigned straight to the new instance's fields before it is attached;
        // initView reads businessType later.
        VideoSelectFragment fragment = new VideoSelectFragment();
        fragment.businessType = businessType;
        fragment.photoStyle = photoStyle;
        fragment.navigationType = navigationType;
        fragment.fromCamera = fromCamera;
        return fragment;
    }

    private void requestMediaPermission() {
        // When a rationale should be shown, the media request code is used; otherwise the legacy
        // code is used, which lets a denial open app settings.
        PermissionUtils.requestPermissions(this, hasAllPermissions() ? REQUEST_CODE_MEDIA_PERMISSION : REQUEST_CODE_LEGACY_STORAGE, PERMISSIONS);
    }

    private void showCameraTipsDialog(boolean force) {
        // With force false, the dialog shows only while the second counter is zero. Each showing
        // increments it, so the automatic tip appears once and the button can always show it
        // again.
        if (showCameraEntry && (force || AppSettings.isSecondCountZero(getContext()))) {
            AppSettings.incrementSecondCount(getContext());
            CamTipsDialogFragment.launchWithType(getChildFragmentManager(), true);
        }
    }

    private void updateLoadingState() {
        if (getContext() == null) {
            return;
        }
        if (loadingBinding == null) {
            return;
        }
        // Loading takes priority over the more-pages flag. For example, loadingMedia false and
        // hasMore true shows the pull-up text, and both false shows the all-loaded text.
        if (loadingMedia) {
            loadingBinding.tvLoading.setText(getString(R.string.loading));
        } else if (hasMore) {
            loadingBinding.tvLoading.setText(getString(R.string.pull_up_to_load_more));
        } else {
            loadingBinding.tvLoading.setText(getString(R.string.all_loaded));
        }
        loadingBinding.layoutLoading.setVisibility(View.VISIBLE);
        // Runs the footer binding's pending work at once.
        loadingBinding.executePendingBindings();
    }
}
