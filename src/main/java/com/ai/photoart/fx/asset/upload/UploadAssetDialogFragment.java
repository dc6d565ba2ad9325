/*
 * Shows a non-cancelable bottom sheet that prepares, checks and uploads one picked file, and
 * reports the progress or the failure. startUpload runs an RxJava chain: on the io scheduler,
 * prepareAsset builds the local copy through AssetUploadHelper and checks it against
 * SeedanceMultiRefLimits, and submitUpload then hands it to AssetRepository. The results come back
 * on the main thread to onUploadSuccess or showError. A one-element array carries the prepared
 * file to doFinally, so the copy is deleted whether the chain succeeds, fails or is disposed. The
 * retry button calls startUpload again, and onDestroyView disposes any upload still running.
 */
package com.ai.photoart.fx.asset.upload;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.os.BundleCompat;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;

import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.settings.AppSettings;
import com.ai.photoart.fx.asset.db.AssetEntity;
import com.ai.photoart.fx.asset.repository.AssetRepository;
import com.ai.photoart.fx.asset.review.ReviewManager;
import com.ai.photoart.fx.asset.ui.viewmodel.AssetLibraryViewModel;
import com.ai.photoart.fx.beans.ErrorConfig;
import com.ai.photoart.fx.databinding.DialogUploadAssetBinding;
import com.ai.photoart.fx.exception.business.ErrorCodeBusinessException;
import com.ai.photoart.fx.material.limits.SeedanceMultiRefLimits;
import com.ai.photoart.fx.model.MediaType;
import com.ai.photoart.fx.model.MultiRefItem;
import com.ai.photoart.fx.ui.common.BaseBottomSheetDialogFragment;
import com.ai.photoart.fx.ui.home.controller.MultiRefLimitsController;
import com.generator.art.ai.R;
import com.quametix.common.utils.LogUtils;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.ObservableSource;
import io.reactivex.schedulers.Schedulers;

import multiref.MultiRefAnalytics;
import app.multiref.MultiRefValidator;

public class UploadAssetDialogFragment extends BaseBottomSheetDialogFragment {

    private static final String TAG = StringDecoder.decode("", "");
    private static final String ARG_ASSET_TYPE = AppSettings.key(StringDecoder.decode("", ""), "asset_type");
    private static final String ARG_URI = AppSettings.key(StringDecoder.decode("", ""), "uri");

    /**
     * Null between onDestroyView and the next onCreateView; every UI method checks it so that late
     * Rx callbacks do nothing.
     */
    @Nullable
    private DialogUploadAssetBinding binding;
    /**
     * The running upload chain; it is replaced on retry and disposed when the view is destroyed.
     */
    @Nullable
    private Disposable uploadDisposable;

    /**
     * Keeps this default unless the argument is one of the three recognized type keys.
     */
    @NonNull
    private String assetType = AppSettings.key(StringDecoder.decode("", ""), "image");
    @Nullable
    private Uri uri;

    public static void newInstance(
            @NonNull FragmentManager fm,
            @NonNull String assetType,
            @NonNull Uri uri
    ) {
        UploadAssetDialogFragment fragment = new UploadAssetDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ARG_ASSET_TYPE, assetType);
        bundle.putParcelable(ARG_URI, uri);
        fragment.setArguments(bundle);
        // Back presses and outside taps do not dismiss the sheet, so it closes only through the
        // back button, success, or a missing Uri.
        fragment.setCancelable(false);
        fragment.show(fm, TAG);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = requireArguments();
        String assetTypeArg = args.getString(ARG_ASSET_TYPE);
        if (
                AppSettings.key(StringDecoder.decode("", ""), "image").equals(assetTypeArg)
                        || AppSettings.key(StringDecoder.decode("", ""), "video").equals(assetTypeArg)
                        || AppSettings.key(StringDecoder.decode("", ""), "audio").equals(assetTypeArg)
        ) {
            assetType = assetTypeArg;
        }
        uri = BundleCompat.getParcelable(args, ARG_URI, Uri.class);
    }

    @Nullable
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState
    ) {
        binding = DialogUploadAssetBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        if (uploadDisposable != null && !uploadDisposable.isDisposed()) {
            uploadDisposable.dispose();
        }
        uploadDisposable = null;
        binding = null;
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without a Uri there is nothing to upload, so the sheet closes at once instead of showing
        // an empty state.
        if (uri == null || binding == null) {
            dismissAllowingStateLoss();
            return;
        }
        binding.backButton.setOnClickListener(this::onCancelClick);
        binding.boostButton.setOnClickListener(this::onRetryClick);
        startUpload();
    }

    private void showUploadingState() {
        if (binding == null) {
            return;
        }
        binding.customContainer.setText(R.string.asset_library_upload_in_progress);
        binding.changeOriginButton.setVisibility(View.VISIBLE);
        binding.boostButton.setVisibility(View.GONE);
        binding.customButton.setText(R.string.asset_library_upload_in_progress_tips);
    }

    private void startUpload() {
        if (binding == null || uri == null) {
            return;
        }
        // Disposing the earlier chain first means a retry never leaves two uploads running against
        // the same fields.
        if (uploadDisposable != null && !uploadDisposable.isDisposed()) {
            uploadDisposable.dispose();
        }
        showUploadingState();
        // The fields are copied into locals so that the callable running on the io thread does not
        // read the fragment's fields.
        Uri currentUri = uri;
        String currentAssetType = assetType;
        // The holder is filled by prepareAsset on the io thread and read by doFinally. This lets
        // the local copy be deleted even when validation or the upload fails after the copy
        // already exists.
        AssetUploadHelper.PreparedAsset[] artifactArr = new AssetUploadHelper.PreparedAsset[1];
        uploadDisposable = Observable.fromCallable(
                () -> prepareAsset(currentUri, currentAssetType, artifactArr)
        ).subscribeOn(Schedulers.io()).flatMap(
                UploadAssetDialogFragment::submitUpload
        ).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).doFinally(
                () -> cleanupLocalFile(artifactArr)
        ).subscribe(
                this::onUploadSuccess, this::showError
        );
    }

    /**
     * The holder is filled before validation, so a file rejected here is still deleted. A missing
     * duration is passed as 0L. An Invalid result throws UploadFailedException, which stops the
     * chain before submitUpload is reached.
     */
    private AssetUploadHelper.PreparedAsset prepareAsset(
            Uri currentUri,
            String currentAssetType,
            AssetUploadHelper.PreparedAsset[] artifactHolder
    ) throws Exception {
        AssetUploadHelper.PreparedAsset artifact = AssetUploadHelper.createPreparedAsset(
                requireContext(),
                currentUri,
                currentAssetType
        );
        artifactHolder[0] = artifact;
        MultiRefItem item = new MultiRefItem(
                resolveItemType(artifact.assetType),
                "",
                artifact.metadata.getDurationMs() != null ? artifact.metadata.getDurationMs() : 0L,
                null,
                artifact.metadata.getWidth(),
                artifact.metadata.getHeight(),
                artifact.metadata.getFileSizeBytes(),
                artifact.metadata.getFps()
        );
        MultiRefValidator.ValidationResult result = MultiRefValidator.validateSingle(
                item,
                SeedanceMultiRefLimits.defaults()
        );
        if (result instanceof MultiRefValidator.ValidationResult.Invalid) {
            MultiRefValidator.ValidationResult.Invalid invalid =
                    (MultiRefValidator.ValidationResult.Invalid) result;
            throw new UploadFailedException(invalid.getViolation());
        }
        return artifact;
    }

    @NonNull
    private static ObservableSource<AssetEntity> submitUpload(
            AssetUploadHelper.PreparedAsset artifact
    ) throws Exception {
        return AssetRepository.getInstance().uploadFile(
                artifact.assetType,
                artifact.localPath,
                artifact.metadata
        );
    }

    /**
     * doFinally can run on the main thread, for example when dispose is called from onDestroyView,
     * so the file deletion is moved to the io scheduler.
     */
    private static void cleanupLocalFile(
            AssetUploadHelper.PreparedAsset[] artifactHolder
    ) throws Exception {
        AssetUploadHelper.PreparedAsset artifact = artifactHolder[0];
        if (artifact != null) {
            Schedulers.io().scheduleDirect(
                    artifact::deleteLocalFile
            );
        }
    }

    /**
     * Limit violations hide the retry button because running startUpload again would check the
     * same file against the same limits. Other errors show the retry button with a message from
     * getErrorMessageRes.
     */
    private void showError(@NonNull Throwable throwable) {
        if (binding == null) {
            return;
        }
        LogUtils.debug(TAG, StringDecoder.decode("", "") + throwable);
        binding.changeOriginButton.setVisibility(View.GONE);
        if (throwable instanceof UploadFailedException) {
            UploadFailedException uploadEx = (UploadFailedException) throwable;
            MultiRefValidator.LimitViolation violation = uploadEx.getReason();
            MultiRefLimitsController limitsController = new MultiRefLimitsController();
            binding.customContainer.setText(limitsController.getRejectTitle(violation));
            binding.customButton.setText(limitsController.getRejectDescription(requireContext(), violation));
            binding.boostButton.setVisibility(View.GONE);
            MultiRefAnalytics.logViolation(
                    StringDecoder.decode("", ""),
                    violation
            );
            return;
        }
        binding.customContainer.setText(R.string.asset_library_upload_failed);
        binding.boostButton.setVisibility(View.VISIBLE);
        binding.customButton.setText(getErrorMessageRes(throwable));
    }

    /**
     * Marks the new asset for ReviewManager and shows a toast. It then asks the activity-scoped
     * AssetLibraryViewModel, which is shared with anything else that gets it from the same
     * activity, to reload this asset type before closing.
     */
    private void onUploadSuccess(@NonNull AssetEntity entity) {
        ReviewManager.getInstance().setFocusAsset(entity.readAssetId());
        Toast.makeText(
                requireContext(), R.string.asset_library_upload_submitted, Toast.LENGTH_SHORT
        ).show();
        new ViewModelProvider(requireActivity())
                .get(AssetLibraryViewModel.class)
                .startLoading(entity.readAssetType());
        dismissAllowingStateLoss();
    }

    private void onCancelClick(View view) {
        dismissAllowingStateLoss();
    }

    private void onRetryClick(View view) {
        startUpload();
    }

    /**
     * Carries the validator's LimitViolation, so that showError can tell a limit rejection from
     * I/O or server errors and build specific texts.
     */
    private static final class UploadFailedException extends Exception {

        @NonNull
        private final MultiRefValidator.LimitViolation reason;

        UploadFailedException(@NonNull MultiRefValidator.LimitViolation reason) {
            super(StringDecoder.decode("", "") + reason);
            this.reason = reason;
        }

        @NonNull
        MultiRefValidator.LimitViolation getReason() {
            return reason;
        }
    }

    /**
     * Maps the three type keys through an index: audio gives 1, which becomes AUDIO; video gives
     * 0, which becomes VIDEO; image gives 2 and any unknown key gives -1, and both fall to the
     * default IMAGE.
     */
    @NonNull
    private static MediaType resolveItemType(@NonNull String assetType) {
        int index;
        if (assetType.equals(AppSettings.key(StringDecoder.decode("", ""), "audio"))) {
            index = 1;
        } else if (assetType.equals(AppSettings.key(StringDecoder.decode("", ""), "image"))) {
            index = 2;
        } else if (assetType.equals(AppSettings.key(StringDecoder.decode("", ""), "video"))) {
            index = 0;
        } else {
            index = -1;
        }
        switch (index) {
            case 0:
                return MediaType.VIDEO;
            case 1:
                return MediaType.AUDIO;
            default:
                return MediaType.IMAGE;
        }
    }

    /**
     * Checks in order: a message that starts with the permission-denied prefix from
     * createPreparedAsset, then a business error code looked up in ErrorConfig, and otherwise the
     * generic retry text.
     */
    @StringRes
    private static int getErrorMessageRes(@NonNull Throwable throwable) {
        String message = throwable.getMessage();
        if (message != null && message.startsWith(AppSettings.key(StringDecoder.decode("", ""), "permission denied: "))) {
            return R.string.asset_library_upload_permission_denied;
        }
        if (throwable instanceof ErrorCodeBusinessException) {
            ErrorCodeBusinessException ex = (ErrorCodeBusinessException) throwable;
            return ErrorConfig.getDisplay(ex.getErrorCode()).desc;
        }
        return R.string.please_retry;
    }
}
