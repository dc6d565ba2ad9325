/*
 * Lets the user pick one photo from the device albums, the camera or a strip of recent paths, and
 * hands it to the screen that `navigationType` and `businessType` select. Once access is granted,
 * `loadFolders` leads to `onFoldersLoaded`, which calls `loadMedia` for the first album.
 * `loadMedia` fetches a page, runs ML Kit face detection on each thumbnail one by one through a
 * concatenated RxJava chain, and appends the items that pass to the grid; scrolling near the
 * bottom fetches the next page. A tap decodes the image with `BitmapLoadTask`, saves it as a JPEG
 * on a worker thread, and then routes it through `routeCroppedImage`, `routeImage`, the step
 * launchers and `routeSelectedImage`. Paging state (`currentFolder`, `page`, `loadingMedia`,
 * `hasMore`, `selectedCount`, `disposable`) is shared between these callbacks on the main thread.
 */
package com.ai.photoart.fx.ui.photo.basic;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ai.photoart.fx.App;
import com.ai.photoart.fx.AppConstants;
import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.beans.FaceBean;
import com.ai.photoart.fx.beans.ImageMimeType;
import com.ai.photoart.fx.beans.LocalMediaFaceInfo;
import com.ai.photoart.fx.beans.NavigationType;
import com.ai.photoart.fx.beans.PhotoStyle;
import com.ai.photoart.fx.beans.PhotoStyleParamsOrigin;
import com.ai.photoart.fx.common.utils.EventTracker;
import com.ai.photoart.fx.common.utils.BitmapLoadTask;
import com.ai.photoart.fx.common.utils.ImageFileUtils;
import com.ai.photoart.fx.common.utils.PermissionUtils;
import com.ai.photoart.fx.common.utils.DisplayUtils;
import com.ai.photoart.fx.common.utils.ThreadUtils;
import com.ai.photoart.fx.contract.basic.ContractResultLauncher;
import com.ai.photoart.fx.contract.chain.ChainContract;
import com.ai.photoart.fx.contract.chain.ChainContractBuilder;
import com.ai.photoart.fx.contract.media.config.AnalyzeConfig;
import com.ai.photoart.fx.contract.media.config.CropConfig;
import com.ai.photoart.fx.contract.media.config.PickerConfig;
import com.ai.photoart.fx.contract.media.step.AnalyzeStep;
import com.ai.photoart.fx.contract.media.step.CameraStep;
import com.ai.photoart.fx.contract.media.step.CropStep;
import com.ai.photoart.fx.contract.media.step.PickerInput;
import com.ai.photoart.fx.contract.media.step.PickerOutput;
import com.ai.photoart.fx.databinding.FragmentPhotoSelectBinding;
import com.ai.photoart.fx.databinding.ItemMediaCameraBinding;
import com.ai.photoart.fx.databinding.ItemMediaLoadingBinding;
import com.ai.photoart.fx.repository.AppConfigManager;
import com.ai.photoart.fx.settings.AppSettings;
import com.ai.photoart.fx.ui.baby.BabyPredictionUploadActivity;
import com.ai.photoart.fx.ui.common.BaseFragment;
import com.ai.photoart.fx.ui.common.DataBoundViewHolder;
import com.ai.photoart.fx.ui.custom.CustomSwapSaveActivity;
import com.ai.photoart.fx.ui.custom.CustomSwapUploadActivity;
import com.ai.photoart.fx.ui.dialog.CamTipsDialogFragment;
import com.ai.photoart.fx.ui.photo.AiPortraitUploadActivity;
import com.ai.photoart.fx.ui.photo.MultiFaceUploadActivity;
import com.ai.photoart.fx.ui.photo.PhotoResultEditorActivity;
import com.ai.photoart.fx.ui.photo.PhotoStyleGenerateActivity;
import com.ai.photoart.fx.ui.photo.SwapFaceUploadActivity;
import com.ai.photoart.fx.ui.photo.adapter.AlbumsAdapter;
import com.ai.photoart.fx.ui.photo.adapter.MediaAdapter;
import com.ai.photoart.fx.ui.photo.viewmodel.PhotoSelectViewModel;
import com.ai.photoart.fx.ui.tools.ConfigConvertCompressActivity;
import com.ai.photoart.fx.ui.tools.ConfigHdUpscaleActivity;
import com.generator.art.ai.R;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.face.Face;
import com.google.mlkit.vision.face.FaceDetection;
import com.google.mlkit.vision.face.FaceDetectorOptions;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.entity.LocalMediaFolder;
import com.luck.picture.lib.interfaces.OnQueryDataResultListener;
import com.luck.picture.lib.loader.IBridgeMediaLoader;
import com.luck.picture.lib.utils.SdkVersionUtils;
import com.quametix.common.utils.LogUtils;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import picker.PickerContracts;
import com.ai.photoart.fx.material.model.MaterialCategory;

/**
 * Implements `BitmapLoadListener` so that `processUri` receives its decode results in
 * `onBitmapsLoaded` or `onLoadFailed`.
 */
public class PhotoSelectFragment extends BaseFragment implements BitmapLoadTask.BitmapLoadListener {
    private static final String TAG = StringDecoder.decode("", "");

    /**
     * `requestPermissions` uses this code when no rationale should be shown; a denial under this
     * code sends the user to the app settings page.
     */
    private static final int REQUEST_CODE_LEGACY = 100;
    /**
     * Used when a rationale should be shown; a denial under this code only refreshes the layout.
     */
    private static final int REQUEST_CODE_MEDIA = 200;
    /**
     * Chosen once when the class loads, by SDK level: three entries on API 34 and up, two on API
     * 33, and one below that. All entries are always requested together.
     */
    public static final String[] PERMISSIONS;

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
     * Set to null in `onDestroyView`, so asynchronous callbacks check it before touching views.
     */
    private FragmentPhotoSelectBinding binding;
    /**
     * Scoped to the host activity, so the demo list and camera result path are shared with it.
     */
    private PhotoSelectViewModel viewModel;

    /**
     * Used by the view-mode and permission logic to decide crop and tool behaviour, and passed to
     * every launcher and tracker call.
     */
    private String businessType;
    private PhotoStyle photoStyle;
    /**
     * Picks the destination in `routeImage` and `routeSelectedImage`; the values 902 to 904 also
     * hide the recent strip.
     */
    @NavigationType
    private int navigationType = 0;
    /**
     * When true, the camera tile is hidden and its header cell spans the whole three-column row.
     */
    private boolean fromCamera = false;

    /**
     * One adapter per list: `albumsAdapter` feeds the album drawer, `mediaAdapter` the demo row,
     * `selectedAdapter` up to three recent paths, and `galleryAdapter` the main grid with its
     * camera header and loading footer.
     */
    private AlbumsAdapter albumsAdapter;
    private MediaAdapter mediaAdapter;
    private MediaAdapter selectedAdapter;
    private MediaAdapter galleryAdapter;

    /**
     * Collects every item that passed the filter across all pages of the current folder. It is
     * cleared only when the folder changes and is the list the gallery adapter shows.
     */
    private final ArrayList<LocalMediaFaceInfo> selectedItems = new ArrayList<>();
    /**
     * One-based page index. It is reset to 1 on a folder change and advanced in `doFinally` after
     * each page.
     */
    private int page = 1;
    /**
     * Starts at 60 and is replaced by the configured page size whenever the folder changes.
     */
    private int pageSize = 60;
    private boolean loadingMedia = false;
    /**
     * Counts the items emitted for the page in progress and is reset at the start of each
     * `loadMedia`. Zero after a filtered page triggers an automatic fetch of the next page.
     */
    private int selectedCount = 0;

    private boolean loadingFolders = false;
    /**
     * Null means no folder is active; calling `loadMedia(null)` sets it, so the next call with a
     * real folder counts as a switch and starts again from page 1.
     */
    private LocalMediaFolder currentFolder = null;
    /**
     * Built on first need; `onResume` treats null as a sign that albums were never loaded.
     */
    private IBridgeMediaLoader mediaLoader = null;
    private ItemMediaLoadingBinding loadingBinding;
    /**
     * Kept after `processUri` so that `handleCroppedFile` can read the source URIs back.
     */
    BitmapLoadTask cropTask;
    /**
     * Holds the detection chain of the page in progress so it can be cancelled on a reload or when
     * the view is destroyed.
     */
    private Disposable disposable;
    /**
     * Copied from the loader's last page result; it gates infinite scroll and the footer text.
     */
    private boolean hasMore = false;
    /**
     * Computed in `initViews` from `businessType`. It controls the size check on tap, the camera
     * tips and the bottom tips bar.
     */
    private boolean allowsCrop = true;

    /**
     * A single-step chain holding only the camera step; its photo path goes to `onCameraResult`,
     * the same handler the view model result uses.
     */
    private final ContractResultLauncher<ChainContract<PickerInput, PickerOutput>, PickerInput, PickerOutput> cameraLauncher =
            registerContract(ChainContractBuilder.start(CameraStep.INSTANCE).build(), output -> onCameraResult(output.getPhotoPath()));
    /**
     * Returns the analysed photo path to `routeSelectedImage`, so most routes pass through
     * analysis before their final screen.
     */
    private final ContractResultLauncher<ChainContract<AnalyzeStep.Input, AnalyzeStep.Output>, AnalyzeStep.Input, AnalyzeStep.Output> analyzeLauncher =
            registerContract(PickerContracts.analyzeContract(), output -> routeSelectedImage(output.getPhotoPath()));
    /**
     * Used for navigation types 902 to 904; its result skips `routeSelectedImage` and opens the
     * custom swap upload screen directly.
     */
    private final ContractResultLauncher<ChainContract<CropStep.Input, AnalyzeStep.Output>, CropStep.Input, AnalyzeStep.Output> cropLauncher =
            registerContract(PickerContracts.cropContract(), output -> CustomSwapUploadActivity.startWithImage(getContext(), output.getPhotoPath()));

    /**
     * Fetches the next page of `folder`, or resets the state when `folder` differs from
     * `currentFolder`. For example, the first call for album A sets page 1, fetches up to
     * `pageSize` items, and appends the survivors once detection finishes; a later scroll then
     * fetches page 2 with the same folder.
     */
    private void loadMedia(LocalMediaFolder folder) {
        try {
            // A repeat call for the same folder while a page is loading is dropped. A call for
            // another folder goes ahead, and the stale callback is then discarded by the check
            // inside `onComplete`.
            if (loadingMedia && currentFolder == folder) {
                // loading
                return;
            }
            loadingMedia = true;
            selectedCount = 0;
            updateLoadingFooter();

            // Stops the previous page's chain before starting a new one, so its remaining items
            // cannot be appended to a reset list.
            cancelPendingDetection();
            if (mediaLoader == null) {
                mediaLoader = PictureSelector.create(getContext())
                        .dataSource(1)
                        .buildMediaLoader();
            }

            // A folder switch restarts paging, retitles both labels, scrolls to the top and
            // empties the grid.
            if (currentFolder != folder) {
                currentFolder = folder;
                page = 1;
                pageSize = AppConfigManager.getInstance().getMediaPageSize();
                // set album title
                String albumName;
                if (currentFolder != null) {
                    albumName = currentFolder.getFolderName();
                } else {
                    albumName = getString(R.string.choose_photo);
                }

                // reset
                if (binding != null) {
                    binding.tvTitle.setText(albumName);
                    binding.tvAlbumName.setText(albumName);
                    binding.rvMedia.scrollToPosition(0);
                }
                if (galleryAdapter != null) {
                    selectedItems.clear();
                    galleryAdapter.setItems(selectedItems);
                }
            }

            // With a null folder nothing is queried; only the loading state and footer are reset.
            if (currentFolder != null) {
                LogUtils.debug(TAG, StringDecoder.decode("", "") + page);
                LocalMediaFolder finalCurrentFolder = currentFolder;
                final int finalPage = page;
                // The folder and page are captured here so the callback can tell whether its
                // result is still wanted.
                mediaLoader.loadPageMediaData(currentFolder.getBucketId(), page, pageSize, new OnQueryDataResultListener<LocalMedia>() {
                    @Override
                    public void onComplete(ArrayList<LocalMedia> result, boolean hasMore) {
                        // Drops results that arrive after the user switched folders or paging
                        // moved on. For example, if page 2 was requested and album B was then
                        // chosen, `currentFolder` no longer matches and the result is ignored.
                        if (currentFolder != finalCurrentFolder || page != finalPage) {
                            return;
                        }

                        cancelPendingDetection();

                        @SuppressWarnings("unchecked")
                        Observable<LocalMediaFaceInfo>[] detects = new Observable[result.size()];
                        for (int i = 0; i < result.size(); i++) {
                            LocalMedia media = result.get(i);
                            Observable<LocalMediaFaceInfo> detect = Observable.create(emitter -> {
                                // With the face filter off, every item is emitted as type 0
                                // without any decoding.
                                if (!AppSettings.isFaceFilterEnabled(getContext())) {
                                    // no need to detect face
                                    emitter.onNext(new LocalMediaFaceInfo(
                                            0,
                                            media
                                    ));
                                    emitter.onComplete();
                                    return;
                                }

                                // Finds the rotation to give the detector. On Android Q and up it
                                // is read from the content Uri; below Q it is read from the file
                                // path's EXIF data and converted to an angle. If reading fails,
                                // the rotation stays 0.
                                int exifOrientation = 0;
                                if (SdkVersionUtils.isQ()) {
                                    exifOrientation = BitmapLoadTask.getExifOrientation(
                                            App.context(),
                                            Uri.parse(media.getPath())
                                    );
                                } else {
                                    try {
                                        ExifInterface exif = new ExifInterface(media.getPath());
                                        int orientation = exif.getAttributeInt(
                                                StringDecoder.decode("", ""),
                                                ExifInterface.ORIENTATION_NORMAL
                                        );
                                        exifOrientation = BitmapLoadTask.exifOrientationToAngle(orientation);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                // Uses the MINI_KIND thumbnail for speed. If no thumbnail exists,
                                // the item completes without emitting, so it is silently left out
                                // of the grid.
                                final Bitmap bitmap = MediaStore.Images.Thumbnails.getThumbnail(
                                        App.context().getContentResolver(),
                                        media.getId(),
                                        MediaStore.Images.Thumbnails.MINI_KIND,
                                        null
                                );
                                if (bitmap == null) {
                                    emitter.onComplete();
                                    return;
                                }
                                final int finalExifOrientation = exifOrientation;
                                final int bitmapWidth = bitmap.getWidth();
                                final int bitmapHeight = bitmap.getHeight();
                                // keep the image only if a face lies fully inside the thumbnail
                                detectFaces(bitmap, finalExifOrientation, faces -> {
                                    ArrayList<FaceBean> idFaceList = new ArrayList<>();
                                    if (faces != null && !faces.isEmpty()) {
                                        for (Face face : faces) {
                                            Rect rect = face.getBoundingBox();
                                            // Faces cut by the thumbnail edge do not count. For
                                            // example, with a 512×384 thumbnail, a box with right
                                            // = 520 is skipped; one box that fits fully is enough
                                            // to keep the image.
                                            if (rect.left < 0 || rect.right > bitmapWidth || rect.top < 0 || rect.bottom > bitmapHeight) {
                                                continue;
                                            }
                                            FaceBean faceBean = new FaceBean();
                                            faceBean.setFaceRect(face.getBoundingBox());
                                            idFaceList.add(faceBean);
                                        }
                                    }
                                    if (!idFaceList.isEmpty()) {
                                        emitter.onNext(new LocalMediaFaceInfo(
                                                0,
                                                media
                                        ));
                                    }
                                    emitter.onComplete();
                                }, e -> {
                                    if (binding != null && getContext() != null && !isDetached() && !isRemoving()) {
                                        binding.layoutFaceFilter.setVisibility(View.GONE);
                                        AppSettings.setFaceFilterEnabled(getContext(), false);
                                    }
                                    emitter.onNext(new LocalMediaFaceInfo(
                                            0,
                                            media
                                    ));
                                    emitter.onComplete();
                                });
                            });
                            detects[i] = detect;
                        }

                        // `concatArray` runs the detections strictly one after another, so grid
                        // order follows the loader's order. Work starts on an IO thread, and
                        // emissions and `doFinally` arrive on the main thread.
                        disposable = Observable.concatArray(detects)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .doFinally(() -> {
                                    if (AppSettings.isFaceFilterEnabled(getContext())) {
                                        EventTracker.track(
                                                StringDecoder.decode("", ""),
                                                new Pair<>(
                                                        StringDecoder.decode("", ""),
                                                        currentFolder == null ? "" : currentFolder.getFolderName()
                                                ),
                                                new Pair<>(
                                                        StringDecoder.decode("", ""),
                                                        String.valueOf(page)
                                                ),
                                                new Pair<>(
                                                        StringDecoder.decode("", ""),
                                                        String.valueOf(pageSize)
                                                ),
                                                new Pair<>(
                                                        StringDecoder.decode("", ""),
                                                        String.valueOf(selectedCount)
                                                ),
                                                new Pair<>(
                                                        StringDecoder.decode("", ""),
                                                        String.valueOf(hasMore)
                                                )
                                        );
                                        LogUtils.info(
                                                StringDecoder.decode("", ""),
                                                    StringDecoder.decode("", "")
                                                        + (currentFolder == null ? "" : currentFolder.getFolderName())
                                                        + StringDecoder.decode("", "") + page
                                                        + StringDecoder.decode("", "") + pageSize
                                                        + StringDecoder.decode("", "") + selectedCount
                                                        + StringDecoder.decode("", "") + hasMore
                                        );
                                    }

                                    // Closes out the page: clears the loading flag, stores the
                                    // loader's `hasMore` and advances the page index.
                                    loadingMedia = false;
                                    PhotoSelectFragment.this.hasMore = hasMore;
                                    page++;
                                    // Lets the filter skip empty pages without a scroll. For
                                    // example, if page 1 yields no faces and more pages exist,
                                    // page 2 is fetched at once; this repeats until a page yields
                                    // a face or the loader reports no more.
                                    if (selectedCount == 0 && hasMore && AppSettings.isFaceFilterEnabled(getContext())) {
                                        // try load next page
                                        loadMedia(currentFolder);
                                    }
                                    updateLoadingFooter();

                                    LogUtils.debug(
                                            StringDecoder.decode("", ""),
                                            StringDecoder.decode("", "") + PhotoSelectFragment.this.hasMore
                                    );
                                })
                                .subscribe(localMediaFaceInfo -> {
                                    // Each survivor is counted and appended. The list is swapped
                                    // in silently and then announced as a single insertion at its
                                    // adapter position, instead of refreshing the whole grid.
                                    selectedCount++;

                                    selectedItems.add(localMediaFaceInfo);
                                    if (galleryAdapter != null) {
                                        galleryAdapter.setItemsWithoutNotify(selectedItems);
                                        int position = galleryAdapter.getPosition(localMediaFaceInfo);
                                        galleryAdapter.notifyItemInserted(position);
                                    }
                                });
                    }
                });
            } else {
                loadingMedia = false;
                selectedCount = 0;
                updateLoadingFooter();
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Assigns the fields directly, so the values exist only on the instance this method returns.
     */
    public static PhotoSelectFragment newInstance(String businessType,
                                                  PhotoStyle photoStyle,
                                                  @NavigationType int navigationType,
                                                  boolean fromCamera) {
        PhotoSelectFragment fragment = new PhotoSelectFragment();
        fragment.businessType = businessType;
        fragment.photoStyle = photoStyle;
        fragment.navigationType = navigationType;
        fragment.fromCamera = fromCamera;
        return fragment;
    }

    private void launchCamera() {
        // Starts the camera step with the standard picker config for the current business type.
        cameraLauncher.launch(new PickerInput(businessType, PickerConfig.standard()));
    }

    private void requestPermissions() {
        // Both branches request the same permission set; only the request code differs, which
        // decides later whether a denial opens the settings page.
        if (hasMediaPermissions()) {
            PermissionUtils.requestPermissions(this, REQUEST_CODE_MEDIA, PERMISSIONS);
        } else {
            PermissionUtils.requestPermissions(this, REQUEST_CODE_LEGACY, PERMISSIONS);
        }
    }

    /**
     * Rotates the arrow to point up and plays the show animation on the album drawer.
     */
    private void showAlbumList() {
        binding.layoutAlbums.clearAnimation();
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.ps_anim_album_show);
        binding.layoutAlbums.setAnimation(animation);
        binding.layoutAlbums.setVisibility(View.VISIBLE);
        binding.ivArrow.setRotation(180);
        animation.startNow();
    }

    /**
     * Shows the camera tips on click, or without a click when the settings allow it.
     */
    private void showCameraTips(boolean click) {
        // The tips are never shown when `allowsCrop` is false. Because every showing increments
        // the counter, an automatic showing happens only while that counter is still zero.
        if (!allowsCrop || (!click && !AppSettings.isSecondCountZero(getContext()))) {
            return;
        }
        AppSettings.incrementSecondCount(getContext());
        CamTipsDialogFragment.launch(getChildFragmentManager());
    }

    /**
     * Footer text follows a priority: loading first, then more to load, then all loaded. The
     * footer, inflated as invisible, becomes visible on its first update.
     */
    private void updateLoadingFooter() {
        if (getContext() == null || loadingBinding == null) {
            return;
        }

        if (loadingMedia) {
            loadingBinding.tvLoading.setText(getString(R.string.loading));
        } else if (hasMore) {
            loadingBinding.tvLoading.setText(getString(R.string.pull_up_to_load_more));
        } else {
            loadingBinding.tvLoading.setText(getString(R.string.all_loaded));
        }

        loadingBinding.layoutLoading.setVisibility(View.VISIBLE);
        loadingBinding.executePendingBindings();
    }

    /**
     * Recent paths feed the preview strip. A result path from the view model goes through
     * `onCameraResult`, the same path taken by the camera launcher's result.
     */
    private void observeViewModel() {
        //observe view model
        AppSettings.getInstance()
                .liveData
                .getPhotoPathsLiveData()
                .observe(this, this::updateSelectedPreview);
        viewModel.getResultPath().observe(this, this::onCameraResult);
    }

    /**
     * The checks run in order. On API 33 and up, two granted permissions give FULL. On API 34 and
     * up, one further permission alone gives PARTIAL. Otherwise a single remaining permission
     * gives FULL on any level, and anything else gives NONE.
     */
    @PermissionState
    public static int getPermissionState(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                && PermissionUtils.isGranted(StringDecoder.decode("", ""), activity)
                && PermissionUtils.isGranted(StringDecoder.decode("", ""), activity)) {
            return PermissionState.FULL;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE && PermissionUtils.isGranted(StringDecoder.decode("", ""), activity)) {
            return PermissionState.PARTIAL;
        }

        if (PermissionUtils.isGranted(StringDecoder.decode("", ""), activity)) {
            return PermissionState.FULL;
        }

        return PermissionState.NONE;
    }

    private boolean hasStoragePermission() {
        return hasPermission(getActivity());
    }

    public static boolean hasPermission(Activity activity) {
        // PARTIAL counts as having access, so a limited selection still loads albums.
        return getPermissionState(activity) != PermissionState.NONE;
    }

    /**
     * Decodes the image at `uri` asynchronously with `BitmapLoadTask` under the crop request code.
     * Results arrive in `onBitmapsLoaded` or `onLoadFailed`; the spinner is hidden there, or here
     * if starting the task throws.
     */
    private void processUri(Uri uri) {
        showLoading();
        try {
            ArrayList<Uri> temp = new ArrayList<>();
            temp.add(uri);

            cropTask = new BitmapLoadTask();
            cropTask.setListener(this);
            cropTask.setSourceUris(temp);
            cropTask.setRequestCode(AppConstants.CROP_REQUEST_CODE);
            cropTask.execute(temp);
        } catch (Exception e) {
            e.printStackTrace();
            hideLoading();
        }
    }

    private void cancelPendingDetection() {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    /**
     * Creates a face detector in accurate mode for each call and passes the thumbnail with its
     * rotation, so the boxes can be compared against the thumbnail's size. The caller's listeners
     * receive the face list or the error.
     */
    private void detectFaces(
            Bitmap bitmap,
            int exifOrientation,
            OnSuccessListener<List<Face>> successListener,
            OnFailureListener failureListener
    ) {
        InputImage inputImage = InputImage.fromBitmap(bitmap, exifOrientation);
        FaceDetectorOptions options = new FaceDetectorOptions.Builder()
                .setPerformanceMode(FaceDetectorOptions.PERFORMANCE_MODE_ACCURATE)
                .build();
        FaceDetection.getClient(options)
                .process(inputImage)
                .addOnSuccessListener(successListener)
                .addOnFailureListener(failureListener)
                .addOnCompleteListener(task -> onFaceTaskComplete(task));
    }

    private void toggleAlbumList() {
        // With the album drawer open, this closes it; otherwise it calls `goBack` from the base
        // class. The back button is wired here.
        if (binding.layoutAlbums.getVisibility() == View.VISIBLE) {
            hideAlbumList();
        } else {
            goBack();
        }
    }

    private boolean hasMediaPermissions() {
        // Returns whether `PermissionUtils` reports that a rationale should be shown for the
        // permission set.
        return PermissionUtils.shouldShowRationale(getActivity(), PERMISSIONS);
    }

    /**
     * Skips all work once the view is gone or the fragment is leaving, since it reads the binding
     * and the context.
     */
    private void updateLayoutForPermission() {
        if (binding == null || getContext() == null || isDetached() || isRemoving()) {
            return;
        }

        int permissionState = getPermissionState(getActivity());

        // PARTIAL shows the limited-access banner and the manage button. Any access shows the face
        // filter toggle, and NONE shows the no-permission panel.
        binding.layoutPartialAccess.setVisibility(permissionState == PermissionState.PARTIAL ? View.VISIBLE : View.GONE);
        binding.btnManageAccess.setVisibility(permissionState == PermissionState.PARTIAL ? View.VISIBLE : View.GONE);
        binding.layoutFaceFilter.setVisibility(permissionState != PermissionState.NONE ? View.VISIBLE : View.GONE);
        binding.layoutNoPermission.setVisibility(permissionState == PermissionState.NONE ? View.VISIBLE : View.GONE);

        // The bottom tips bar needs both access and `allowsCrop`. The footer padding below matches
        // it: 48 dp when the bar is shown, 16 dp otherwise, so the last row stays clear of the
        // bar.
        binding.layoutBottomTips.setVisibility(permissionState != PermissionState.NONE && allowsCrop ? View.VISIBLE : View.GONE);

        if (loadingBinding != null) {
            loadingBinding.layoutRoot.setPadding(
                    0,
                    0,
                    0,
                    DisplayUtils.dp2px(getContext(), permissionState != PermissionState.NONE && allowsCrop ? 48 : 16)
            );
        }
    }

    /**
     * The drawer is set to GONE only when the dismiss animation ends, so the animation stays
     * visible while it plays.
     */
    private void hideAlbumList() {
        binding.ivArrow.setRotation(0);
        binding.layoutAlbums.clearAnimation();
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.ps_anim_album_dismiss);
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

    private void initAlbumAdapter() {
        albumsAdapter = new AlbumsAdapter();
        albumsAdapter.setOnFolderClickListener(this::onFolderSelected);
        binding.rvAlbums.setAdapter(albumsAdapter);
    }

    /**
     * Sets up the demo row, the recent strip and the three-column gallery with its header, footer
     * and infinite scroll. It must run after `viewModel` and `binding` exist.
     */
    private void initMediaAdapters() {
        mediaAdapter = new MediaAdapter();
        mediaAdapter.setOnItemClickListener(this::onMediaClick);
        // Reads the view model's current demo list for this business type once; later changes to
        // that data do not reach this adapter.
        mediaAdapter.setItems(viewModel.getFaceInfoList(businessType).getValue());
        binding.rvDemo.setAdapter(mediaAdapter);
        binding.layoutRecent.setVisibility(
                navigationType == 902
                        || navigationType == 903
                        || navigationType == 904
                        ? View.GONE
                        : View.VISIBLE
        );

        selectedAdapter = new MediaAdapter();
        selectedAdapter.setOnItemClickListener(this::onSelectedClick);
        binding.rvRecent.setAdapter(selectedAdapter);

        binding.ivFaceFilter.setImageResource(
                AppSettings.isFaceFilterEnabled(getContext())
                        ? R.drawable.ic_photo_hd
                        : R.drawable.ic_photo_normal
        );
        binding.ivFaceFilter.setOnClickListener(this::onToggleViewMode);

        GridLayoutManager manager = new GridLayoutManager(getContext(), 3);
        manager.setOrientation(RecyclerView.VERTICAL);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The camera header spans a full row when `fromCamera` hides the tile, so no empty
                // cell is left; otherwise it takes one cell. For example, with the tile shown, the
                // first row is the camera tile plus two photos. The footer always spans all three
                // columns.
                if (galleryAdapter.isHeader(position)) {
                    // camera
                    return fromCamera ? 3 : 1;
                }

                if (galleryAdapter.isFooter(position)) {
                    return 3;
                }

                // gallery image
                return 1;
            }
        });
        binding.rvMedia.setLayoutManager(manager);
        binding.rvMedia.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The next page loads only when scrolling stops near the bottom, access exists,
                // more pages remain, and neither albums nor media are loading.
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && isNearBottom(recyclerView)
                        && hasStoragePermission()
                        && hasMore
                        && !loadingFolders
                        && !loadingMedia)
                {
                    loadMedia(currentFolder);
                }
            }
        });

        galleryAdapter = new MediaAdapter();
        galleryAdapter.setOnItemClickListener(this::onGalleryItemClick);

        ItemMediaCameraBinding cameraBinding = ItemMediaCameraBinding.inflate(getLayoutInflater(), binding.rvMedia, false);
        cameraBinding.layoutCamera.setVisibility(fromCamera ? View.GONE : View.VISIBLE);
        cameraBinding.layoutCamera.setOnClickListener(this::onCameraClick);
        galleryAdapter.setHeader(new DataBoundViewHolder<>(cameraBinding), true);

        // The footer starts invisible and is first made visible by `updateLoadingFooter`.
        loadingBinding = ItemMediaLoadingBinding.inflate(getLayoutInflater(), binding.rvMedia, false);
        loadingBinding.layoutLoading.setVisibility(View.INVISIBLE);
        galleryAdapter.setFooter(new DataBoundViewHolder<>(loadingBinding), true);

        // With no item animator, the one-by-one inserts from `loadMedia` appear without
        // animations.
        binding.rvMedia.setItemAnimator(null);
        binding.rvMedia.setAdapter(galleryAdapter);
        // Runs after `loadingBinding` is set, so the footer padding is applied on the first pass.
        updateLayoutForPermission();

        binding.layoutPermission.tvTitle.setText(R.string.dialog_permission_photos);
        binding.layoutPermission.tvContent.setText(R.string.dialog_permission_photos_tip);
        binding.layoutPermission.btnAllow.setOnClickListener(this::onPermissionClick);
        binding.btnManageAccess.setOnClickListener(this::onPermissionSettingsClick);
    }

    private void initViews() {
        // Crop, the size check and the camera tips are turned off for seven business types
        // compared here.
        allowsCrop = !StringDecoder.decode("", "").equals(businessType)
                && !StringDecoder.decode("", "").equals(businessType)
                && !StringDecoder.decode("", "").equals(businessType)
                && !StringDecoder.decode("", "").equals(businessType)
                && !StringDecoder.decode("", "").equals(businessType)
                && !StringDecoder.decode("", "").equals(businessType)
                && !StringDecoder.decode("", "").equals(businessType);

        binding.btnCamTips.setVisibility(allowsCrop ? View.VISIBLE : View.GONE);
        binding.btnBack.setOnClickListener(this::onAlbumToggleClick);
        binding.btnCamTips.setOnClickListener(this::onCameraTipClick);
        binding.layoutAlbumTitle.setOnClickListener(this::onAlbumArrowClick);
        initAlbumAdapter();

        initMediaAdapters();

        // With access, the camera tips may show at once. Without access, the permission dialog is
        // shown automatically only on the first opening, because the counter is incremented before
        // the request; later openings show the no-permission panel instead.
        if (hasStoragePermission()) {
            showCameraTips(false);
        } else {
            if (AppSettings.isFirstCountZero(getContext())) {
                // request
                AppSettings.incrementFirstCount(getContext());
                requestPermissions();
                // Hides the no-permission panel while the system dialog is up.
                binding.layoutNoPermission.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onLoadStart(int requestCode) {

    }

    @Override
    public void onLoadFailed(int requestCode) {
        hideLoading();
    }

    @Override
    public void onBitmapsLoaded(ArrayList<Bitmap> cropedBitmaps, int requestCode) {
        // A non-empty result is saved off the main thread; an empty one just hides the spinner.
        if (cropedBitmaps.size() > 0) {
            ThreadUtils.execute(() -> saveCroppedBitmap(cropedBitmaps));
        } else {
            hideLoading();
        }
    }

    /**
     * Saves only the first bitmap, as a JPEG, after a 500 ms pause on the worker thread. It then
     * posts to the UI thread only if the fragment still has an activity.
     */
    private void saveCroppedBitmap(ArrayList cropedBitmaps) {
        SystemClock.sleep(500);
        File imageFile = ImageFileUtils.saveBitmap(
                (Bitmap) cropedBitmaps.get(0),
                ImageMimeType.JPEG
        );
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> handleCroppedFile(imageFile));
        }
    }

    /**
     * The source Uri from `cropTask` is preferred, and the saved file's Uri is the fallback. The
     * path handed on is always the saved JPEG.
     */
    private void handleCroppedFile(File imageFile) {
        Uri cropUri = null;
        if (cropTask != null) {
            ArrayList<Uri> outUris = cropTask.getSourceUris();
            if (outUris != null && !outUris.isEmpty()) {
                cropUri = outUris.get(0);
            }
        }
        if (cropUri == null) {
            cropUri = Uri.fromFile(imageFile);
        }

        routeCroppedImage(imageFile.getAbsolutePath(), cropUri);
        hideLoading();
    }

    /**
     * True when the visible bottom is within a quarter of the screen height of the content end.
     * For example, with a range of 10000 px and a screen of 2000 px, the threshold is 9500; an
     * extent of 1800 plus an offset of 7800 gives 9600, so the method returns true.
     */
    protected boolean isNearBottom(RecyclerView recyclerView) {
        if (recyclerView == null) {
            return false;
        }
        return recyclerView.computeVerticalScrollExtent() + recyclerView.computeVerticalScrollOffset()
                >= recyclerView.computeVerticalScrollRange() - DisplayUtils.getScreenHeight(getContext()) / 4;
    }

    /**
     * Shows at most the first three paths as type-2 items. The strip hides when there are none or
     * when the navigation type is 902, 903 or 904.
     */
    private void updateSelectedPreview(ArrayList<String> selectedPaths) {
        if (selectedAdapter != null) {
            List<LocalMediaFaceInfo> interactiveList = new ArrayList<>();
            for (int i = 0; i < Math.min(selectedPaths.size(), 3); i++) {
                interactiveList.add(new LocalMediaFaceInfo(
                        2,
                        selectedPaths.get(i)
                ));
            }
            selectedAdapter.setItems(interactiveList);
            binding.layoutRecent.setVisibility(navigationType == 902
                    || navigationType == 903
                    || navigationType == 904
                    || interactiveList.isEmpty()
                    ? View.GONE
                    : View.VISIBLE);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The view model must exist before `initViews`, because `initMediaAdapters` reads the demo
        // list from it.
        viewModel = new ViewModelProvider(getActivity()).get(PhotoSelectViewModel.class);
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_photo_select, container, false);
        initViews();
        observeViewModel();
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the running detection chain so it no longer appends to the adapters after the
        // views are released.
        cancelPendingDetection();
        binding = null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Both request codes are handled. A grant refreshes the layout, loads albums and may show
        // the tips. A denial under code 100, with still no rationale to show, opens the app
        // settings page.
        if (requestCode == REQUEST_CODE_LEGACY || requestCode == REQUEST_CODE_MEDIA) {
            if (hasStoragePermission()) {
                // granted permission
                updateLayoutForPermission();

                // load photos
                loadFolders();
                showCameraTips(false);
            } else {
                updateLayoutForPermission();
                if (requestCode != REQUEST_CODE_MEDIA && !hasMediaPermissions()) {
                    DisplayUtils.openAppSettings(getActivity());
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Covers access granted outside this screen, for example in system settings. The
            // albums load here only if the loader was never built, so a normal resume does not
            // reload them.
            if (mediaLoader == null && hasStoragePermission()) {
                updateLayoutForPermission();
                loadFolders();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null path shows the spinner and waits for a later value. An empty path only hides the
     * spinner. Any other path is tracked and decoded from its file Uri.
     */
    private void onCameraResult(String path) {
        if (path == null) {
            showLoading();
            return;
        }

        if (!TextUtils.isEmpty(path)) {
            EventTracker.track(
                    StringDecoder.decode("", ""),
                    new Pair<>(
                            StringDecoder.decode("", ""),
                            businessType
                    ),
                    new Pair<>(
                            StringDecoder.decode("", ""),
                            StringDecoder.decode("", "")
                    )
            );
            processUri(Uri.fromFile(new File(path)));
        } else {
            hideLoading();
        }
    }

    private static void onFaceTaskComplete(Task task) {
    }

    /**
     * Loads the chosen album, which counts as a folder switch unless it is already current, and
     * closes the drawer.
     */
    private void onFolderSelected(LocalMediaFolder folder) {
        loadMedia(folder);
        hideAlbumList();
    }

    private void onMediaClick(LocalMediaFaceInfo file) {
        // Only type-1 demo items react; the view model prepares the demo image.
        if (file.getType() == 1) {
            viewModel.prepareDemo(file.getImagePath());
        }
    }

    private void onSelectedClick(LocalMediaFaceInfo file) {
        // Recent items, which are type 2, skip decoding and analysis and go straight to the final
        // route with their stored path.
        if (file.getType() == 2) {
            EventTracker.track(
                    StringDecoder.decode("", ""),
                    new Pair<>(
                            StringDecoder.decode("", ""),
                            businessType
                    ),
                    new Pair<>(
                            StringDecoder.decode("", ""),
                            StringDecoder.decode("", "")
                    )
            );
            routeSelectedImage(file.getImagePath());
        }
    }

    /**
     * Flips the persisted face filter and reloads the current album from page 1. Calling
     * `loadMedia(null)` first makes the second call count as a folder switch.
     */
    private void onToggleViewMode(View v) {
        boolean isHd = !AppSettings.isFaceFilterEnabled(getContext());
        AppSettings.setFaceFilterEnabled(getContext(), isHd);
        binding.ivFaceFilter.setImageResource(
                isHd
                        ? R.drawable.ic_photo_hd
                        : R.drawable.ic_photo_normal
        );
        LocalMediaFolder lastCheckedFolder = currentFolder;
        loadMedia(null);
        loadMedia(lastCheckedFolder);
    }

    private void onGalleryItemClick(LocalMediaFaceInfo localMediaFaceInfo) {
        // Only real gallery items react: type 0, with media and a non-empty path.
        if (localMediaFaceInfo == null
                || localMediaFaceInfo.getType() != 0
                || localMediaFaceInfo.getLocalMedia() == null) {
            return;
        }
        LocalMedia media = localMediaFaceInfo.getLocalMedia();
        if (TextUtils.isEmpty(media.getPath())) {
            return;
        }

        Uri uri;
        // From Android Q on, the media path is already a content Uri string; below Q it is a file
        // path.
        if (SdkVersionUtils.isQ()) {
            uri = Uri.parse(media.getPath());
        } else {
            uri = Uri.fromFile(new File(media.getPath()));
        }

        // Without crop, the image is processed with no size check.
        if (!allowsCrop) {
            EventTracker.track(
                    StringDecoder.decode("", ""),
                    new Pair<>(
                            StringDecoder.decode("", ""),
                            businessType
                    ),
                    new Pair<>(
                            StringDecoder.decode("", ""),
                            StringDecoder.decode("", "")
                    )
            );
            processUri(uri);
        } else if (media.getSize() > 0 && media.getSize() <
                AppConfigManager.getInstance().getMinPhotoSizeKb() * 1024L) {
            Toast.makeText(getContext(), R.string.face_oops_tip_small_photo, Toast.LENGTH_SHORT)
                    .show();
            EventTracker.track(
                    StringDecoder.decode("", ""),
                    new Pair<>(
                            StringDecoder.decode("", ""),
                            businessType
                    ),
                    new Pair<>(
                            StringDecoder.decode("", ""),
                            StringDecoder.decode("", "")
                    )
            );
        } else {
            EventTracker.track(
                    StringDecoder.decode("", ""),
                    new Pair<>(
                            StringDecoder.decode("", ""),
                            businessType
                    ),
                    new Pair<>(
                            StringDecoder.decode("", ""),
                            StringDecoder.decode("", "")
                    )
            );
            processUri(uri);
        }

    }

    private void onCameraClick(View v) {
        launchCamera();
    }

    private void onPermissionClick(View v) {
        requestPermissions();
    }

    private void onPermissionSettingsClick(View view) {
        requestPermissions();
    }

    private void onAlbumToggleClick(View v) {
        toggleAlbumList();
    }

    private void onCameraTipClick(View v) {
        showCameraTips(true);
    }

    private void onAlbumArrowClick(View v) {
        if (binding.layoutAlbums.getVisibility() == View.VISIBLE) {
            hideAlbumList();
        } else {
            showAlbumList();
        }
    }

    /**
     * Fills the album drawer and opens the first album. `loadMedia(null)` first forces that album
     * to be treated as a switch. A null result leaves the drawer as it was; the loading flag is
     * cleared in every case.
     */
    private void onFoldersLoaded(List<LocalMediaFolder> result) {
        if (result != null) {
            if (albumsAdapter != null) {
                albumsAdapter.submitItems(result);
            }
            loadMedia(null);
            if (result.size() > 0) {
                loadMedia(result.get(0));
            }
        }
        loadingFolders = false;
    }

    private void loadFolders() {
        // Only one album query runs at a time; `onFoldersLoaded` clears the flag.
        if (loadingFolders) {
            return;
        }
        loadingFolders = true;
        if (mediaLoader == null) {
            mediaLoader = PictureSelector.create(getContext())
                    .dataSource(1)
                    .buildMediaLoader();
        }
        // Loads the album list asynchronously and delivers it to `onFoldersLoaded`.
        mediaLoader.loadAllAlbum(this::onFoldersLoaded);
    }

    /**
     * For the tools category, the saved image and its Uri go to the matching tool screen. A tools
     * business type other than these two keys opens nothing. Every other category continues to
     * `routeImage` with the path only.
     */
    public void routeCroppedImage(String imagePath, Uri uri) {
        if (getContext() == null || isDetached() || isRemoving()) {
            return;
        }

        new StringBuilder()
                .append(StringDecoder.decode("", ""))
                .append(imagePath)
                .append(StringDecoder.decode("", ""))
                .append(uri.toString());

        // The tools check reads the category of `businessType` through `StyleBusinessHelper`.
        if (StyleBusinessHelper.getMaterialCategory(0, businessType) == MaterialCategory.TOOLS) {
            if (AppSettings.key(StringDecoder.decode("", ""), "convert_compress").equals(businessType)) {
                ConfigConvertCompressActivity.start(getContext(), imagePath, uri);
            } else if (AppSettings.key(StringDecoder.decode("", ""), "hd_upscale").equals(businessType)) {
                ConfigHdUpscaleActivity.start(getContext(), imagePath, uri);
            }
        } else {
            routeImage(imagePath);
        }
    }

    public void routeImage(String imagePath) {
        if (getContext() == null || isDetached() || isRemoving()) {
            return;
        }
        new StringBuilder()
                .append(StringDecoder.decode("", ""))
                .append(imagePath);

        // Sends most navigation types to the single-face analysis step, whose result then reaches
        // `routeSelectedImage`. Type 1001 and type 101 open the editor directly. Types 902 to 904
        // go to the body crop step. Unlisted types do nothing.
        switch (navigationType) {
            case 102:
            case 301:
            case 401:
            case 501:
            case 601:
            case 701:
            case 801:
            case 802:
            case 803:
            case 804:
            case 901:
            case 905:
            case 1101:
            case 1201:
            case 1202:
                analyzeLauncher.launch(new AnalyzeStep.Input(imagePath, AnalyzeConfig.singleFace(), businessType));
                break;
            case 1001:
                PhotoResultEditorActivity.start(getContext(), imagePath);
                break;
            case 902:
            case 903:
            case 904:
                cropLauncher.launch(new CropStep.Input(imagePath, CropConfig.bodyCustom(), businessType));
                break;
            case 101:
                PhotoResultEditorActivity.startWithType(getContext(), imagePath, businessType);
                break;
            default:
                break;
        }
    }

    /**
     * Final destination once an image is chosen or analysed. Some routes, such as 401, 501, 601,
     * 701, 1101, 1201 and 1202, pass only `photoStyle` and not the image path.
     */
    public void routeSelectedImage(String imagePath) {
        if (getContext() == null || isDetached() || isRemoving()) {
            return;
        }
        new StringBuilder()
                .append(StringDecoder.decode("", ""))
                .append(imagePath);
        switch (navigationType) {
            case 101:
            case 102:
                // For navigation types 101 and 102, tool businesses get the path together with its
                // file Uri; other businesses open the editor with their type.
                if (StyleBusinessHelper.getMaterialCategory(0, businessType) == MaterialCategory.TOOLS) {
                    if (AppSettings.key(StringDecoder.decode("", ""), "convert_compress").equals(businessType)) {
                        ConfigConvertCompressActivity.start(getContext(), imagePath, Uri.fromFile(new File(imagePath)));
                    } else if (AppSettings.key(StringDecoder.decode("", ""), "hd_upscale").equals(businessType)) {
                        ConfigHdUpscaleActivity.start(getContext(), imagePath, Uri.fromFile(new File(imagePath)));
                    }
                } else {
                    PhotoResultEditorActivity.startWithType(getContext(), imagePath, businessType);
                }
                break;
            case 301:
                PhotoStyleGenerateActivity.start(
                        getContext(),
                        new PhotoStyleParamsOrigin(photoStyle, imagePath)
                );
                break;
            case 401:
                SwapFaceUploadActivity.start(getContext(), photoStyle);
                break;
            case 501:
                MultiFaceUploadActivity.launch(getContext(), photoStyle);
                break;
            case 601:
                SwapFaceUploadActivity.start(
                        getContext(), photoStyle
                );
                break;
            case 701:
                MultiFaceUploadActivity.launch(getContext(), photoStyle);
                break;
            case 801:
            case 802:
            case 803:
            case 804:
                PhotoStyleGenerateActivity.startWithImage(getContext(), imagePath, navigationType);
                break;
            case 901:
                CustomSwapUploadActivity.startWithImage(
                        getContext(), imagePath
                );
                break;
            case 905:
                CustomSwapSaveActivity.startWithFaceImage(getContext(), imagePath, navigationType);
                break;
            case 1001:
                PhotoResultEditorActivity.start(getContext(), imagePath);
                break;
            case 1101:
                AiPortraitUploadActivity.launch(getContext(), null, photoStyle);
                break;
            case 1201:
            case 1202:
                BabyPredictionUploadActivity.start(getContext(), photoStyle);
                break;
            default:
                break;
        }
    }

    /**
     * Integer states returned by `getPermissionState`: NONE is 0, FULL is 1 and PARTIAL is 2. Only
     * NONE blocks loading.
     */
    public @interface PermissionState {

        int FULL = 1;
        int PARTIAL = 2;
        int NONE = 0;
    }
}
