/*
 * Shows a bottom sheet that lets the user pick or upload assets of one type only: image, video or
 * audio. showAssetLibrary packs the type and a caller result key into the arguments, and onCreate
 * reads them back. An embedded list fragment posts its pick under a private child key, and
 * onChildResult forwards that bundle to the caller under the caller's key, then closes the sheet.
 * The upload button runs a chain for the type: select then trim for video and audio, a single pick
 * for photos. The resulting file becomes a file Uri handed to an upload dialog, and one shared
 * limits object configures the pickers, trimmers and guidelines dialog.
 */
package com.ai.photoart.fx.asset.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import analytics.AdAnalytics;

import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.settings.AppSettings;
import com.ai.photoart.fx.asset.upload.UploadAssetDialogFragment;
import com.ai.photoart.fx.contract.basic.ContractResultLauncher;
import com.ai.photoart.fx.contract.chain.ChainContract;
import com.ai.photoart.fx.contract.chain.ChainContractBuilder;
import com.ai.photoart.fx.contract.media.step.AudioSelectStep;
import com.ai.photoart.fx.contract.media.step.AudioTrimStep;
import com.ai.photoart.fx.contract.media.step.PickPhotoStep;
import com.ai.photoart.fx.contract.media.step.PickerInput;
import com.ai.photoart.fx.contract.media.step.PickerOutput;
import com.ai.photoart.fx.contract.media.step.VideoSelectStep;
import com.ai.photoart.fx.contract.media.step.VideoTrimStep;
import com.ai.photoart.fx.databinding.DialogAssetLibraryBinding;
import com.ai.photoart.fx.material.limits.SeedanceMultiRefLimits;
import com.ai.photoart.fx.ui.common.BaseBottomSheetDialogFragment;
import com.ai.photoart.fx.ui.dialog.UploadGuidelinesDialogFragment;
import com.generator.art.ai.R;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.io.File;
import java.util.Collections;

/**
 * Fixed-type asset library dialog.
 * The asset type is provided via the bundle argument {@link #typeArgKey}.
 */
public class AssetLibraryDialogFragment extends BaseBottomSheetDialogFragment {

    /**
     * Tag used when the dialog is added to the caller's FragmentManager.
     */
    private static final String fragmentTag = StringDecoder.decode("", "");
    /**
     * Argument key for the asset type; onCreate accepts only the image, video or audio keys under
     * it.
     */
    private static final String typeArgKey = AppSettings.key(StringDecoder.decode("", ""), "asset_type");
    /**
     * Argument key holding the caller's result key, which onChildResult later forwards results
     * under.
     */
    private static final String resultKeyArg = AppSettings.key(StringDecoder.decode("", ""), "result_key");
    /**
     * Request key shared with the child list: it is passed into newPickerInstance, and onCreate
     * listens for it on the child fragment manager.
     */
    private static final String childResultKey = StringDecoder.decode("", "");

    /**
     * One limits set shared by the picker launches, the trim steps and the guidelines dialog, so
     * the rules the user reads match the ones applied.
     */
    private static final SeedanceMultiRefLimits limits = SeedanceMultiRefLimits.defaults();

    @Nullable
    private DialogAssetLibraryBinding binding;
    /**
     * Stays the image key when arguments are missing or carry an unrecognized type.
     */
    private String assetType = AppSettings.key(StringDecoder.decode("", ""), "image");

    /**
     * Empty means no caller wants the result, so onChildResult skips forwarding and only
     * dismisses.
     */
    @NonNull
    private String resultKey = "";

    /**
     * Any type other than video or audio falls back to the image string; the two helpers below
     * branch the same way.
     */
    private int getTabTitleRes(@NonNull String assetType) {
        if (assetType.equals(AppSettings.key(StringDecoder.decode("", ""), "video"))) {
            return R.string.asset_library_tab_video;
        } else if (assetType.equals(AppSettings.key(StringDecoder.decode("", ""), "audio"))) {
            return R.string.asset_library_tab_audio;
        }
        return R.string.asset_library_tab_image;
    }

    private int getDialogTitleRes(@NonNull String assetType) {
        if (assetType.equals(AppSettings.key(StringDecoder.decode("", ""), "video"))) {
            return R.string.asset_library_dialog_title_video;
        } else if (assetType.equals(AppSettings.key(StringDecoder.decode("", ""), "audio"))) {
            return R.string.asset_library_dialog_title_audio;
        }
        return R.string.asset_library_dialog_title_image;
    }

    private static int getUploadLabelRes(@NonNull String assetType) {
        if (assetType.equals(AppSettings.key(StringDecoder.decode("", ""), "video"))) {
            return R.string.asset_library_fab_upload_video;
        } else if (assetType.equals(AppSettings.key(StringDecoder.decode("", ""), "audio"))) {
            return R.string.asset_library_fab_upload_audio;
        }
        return R.string.asset_library_fab_upload_image;
    }

    /**
     * Carrying the type and result key as arguments lets them survive fragment recreation, since
     * onCreate reads them only from there. For example, passing the video key and "pick" shows
     * video labels, and later a pick is posted under "pick" on fragmentManager.
     */
    public static void showAssetLibrary(@NonNull FragmentManager fragmentManager,
                                        @NonNull String assetType,
                                        @NonNull String resultKey) {
        AssetLibraryDialogFragment dialog = new AssetLibraryDialogFragment();
        Bundle args = new Bundle();
        args.putString(typeArgKey, assetType);
        args.putString(resultKeyArg, resultKey);
        dialog.setArguments(args);
        dialog.show(fragmentManager, fragmentTag);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            String t = args.getString(typeArgKey);
            // Whitelist check: a null or unexpected value leaves assetType at its image default
            // rather than storing an unknown type.
            if (AppSettings.key(StringDecoder.decode("", ""), "image").equals(t)
                    || AppSettings.key(StringDecoder.decode("", ""), "video").equals(t)
                    || AppSettings.key(StringDecoder.decode("", ""), "audio").equals(t)) {
                assetType = t;
            }
            String rk = args.getString(resultKeyArg);
            if (rk != null) {
                resultKey = rk;
            }
        }
        // Registered with this fragment as lifecycle owner, so the listener exists before the
        // child list can post and is removed along with this fragment.
        getChildFragmentManager().setFragmentResultListener(childResultKey, this, (k, bundle) -> onChildResult(k, bundle));
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        // The height change is deferred to the show listener, where the sheet's container view can
        // be looked up.
        dialog.setOnShowListener(this::expandSheet);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Kept nullable and cleared in onDestroyView so the views are not held after they are torn
        // down; setupViews checks it first.
        binding = DialogAssetLibraryBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        binding = null;
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only adds the list on first creation; after recreation the child manager restores it,
        // and replacing it again would throw away that restored state.
        if (savedInstanceState == null) {
            // The singleton set limits the list to this dialog's one type, and childResultKey
            // tells the list where to post its pick.
            AssetListFragment listFragment = AssetListFragment.newPickerInstance(
                    assetType, Collections.singleton(assetType), childResultKey);
            getChildFragmentManager()
                    .beginTransaction()
                    .replace(R.id.list_container, listFragment, StringDecoder.decode("", ""))
                    .commit();
        }
        setupViews();
    }

    /**
     * The child's bundle is passed on unchanged, and requestKey is not checked because only
     * childResultKey is registered. Dismissing with state loss allowed lets this run even after
     * state has been saved.
     */
    private void onChildResult(String requestKey, Bundle bundle) {
        if (!resultKey.isEmpty()) {
            getParentFragmentManager().setFragmentResult(resultKey, bundle);
        }
        dismissAllowingStateLoss();
    }

    private void setupViews() {
        if (binding == null) return;
        binding.tvTitle.setText(getDialogTitleRes(assetType));
        setupUploadButton();
        binding.btnInfo.setOnClickListener(this::onGuidelinesClick);
        applyTypeLabels(assetType);
        binding.btnFabUpload.setOnClickListener(this::onUploadClick);
    }

    private void applyTypeLabels(@NonNull String assetType) {
        binding.tvFabUpload.setText(getUploadLabelRes(assetType));
        // The content description uses the same resource as the visible label, so screen readers
        // announce the same text.
        binding.btnFabUpload.setContentDescription(getString(getUploadLabelRes(assetType)));
    }

    // --- Upload flow ---

    @NonNull
    private final ContractResultLauncher<ChainContract<VideoSelectStep.Input, VideoTrimStep.Output>,
            VideoSelectStep.Input, VideoTrimStep.Output> videoPicker =
            registerContract(ChainContractBuilder.start(VideoSelectStep.INSTANCE)
                            .then(VideoTrimStep.afterVideoSelect(limits.toVideoTrimConfig()))
                            .build(),
                    this::onVideoTrimmed);

    /**
     * Like videoPicker above, this launcher is built as a field initializer, so it exists before
     * any upload click can launch it. Audio runs select and then trim, with both steps configured
     * from limits.
     */
    @NonNull
    private final ContractResultLauncher<ChainContract<AudioSelectStep.Input, AudioTrimStep.Output>,
            AudioSelectStep.Input, AudioTrimStep.Output> audioPicker =
            registerContract(ChainContractBuilder.start(AudioSelectStep.INSTANCE)
                            .then(AudioTrimStep.afterAudioSelect(limits.toAudioTrimConfig()))
                            .build(),
                    this::onAudioTrimmed);

    /**
     * Photos use a single-step chain with no trim stage.
     */
    @NonNull
    private final ContractResultLauncher<ChainContract<PickerInput, PickerOutput>,
            PickerInput, PickerOutput> photoPicker =
            registerContract(ChainContractBuilder.start(PickPhotoStep.INSTANCE).build(),
                    this::onPhotoPicked);

    /**
     * Uses the child manager so the guidelines dialog belongs to this sheet.
     */
    private void onGuidelinesClick(View view) {
        UploadGuidelinesDialogFragment.showGuidelinesWithOptions(
                getChildFragmentManager(), limits, null, false);
    }

    private void onUploadClick(View view) {
        launchPicker(assetType);
    }

    /**
     * Branches in the same order as the title helpers: video, then audio, and anything else
     * launches the photo picker.
     */
    private void launchPicker(@NonNull String assetType) {
        if (assetType.equals(AppSettings.key(StringDecoder.decode("", ""), "video"))) {
            videoPicker.launch(new VideoSelectStep.Input("", limits.toVideoSelectConfig()));
        } else if (assetType.equals(AppSettings.key(StringDecoder.decode("", ""), "audio"))) {
            audioPicker.launch(new AudioSelectStep.Input("", limits.toAudioSelectConfig()));
        } else {
            photoPicker.launch(new PickerInput("", limits.toPickerConfig()));
        }
    }

    private void onVideoTrimmed(VideoTrimStep.Output output) {
        // The chain yields a local file path, so it is wrapped as a file Uri before upload.
        Uri uri = Uri.fromFile(new File(output.getVideoPath()));
        uploadAsset(AppSettings.key(StringDecoder.decode("", ""), "video"), uri);
    }

    private void onAudioTrimmed(AudioTrimStep.Output output) {
        Uri uri = Uri.fromFile(new File(output.getAudioPath()));
        uploadAsset(AppSettings.key(StringDecoder.decode("", ""), "audio"), uri);
    }

    private void onPhotoPicked(PickerOutput output) {
        Uri uri = Uri.fromFile(new File(output.getPhotoPath()));
        uploadAsset(AppSettings.key(StringDecoder.decode("", ""), "image"), uri);
    }

    /**
     * The type is fixed by which callback fired rather than read from assetType.
     */
    private void uploadAsset(@NonNull String type, @NonNull Uri uri) {
        UploadAssetDialogFragment.newInstance(getChildFragmentManager(), type, uri);
    }

    private void setupUploadButton() {
        // If the review tips were dismissed before, the panel is hidden at once; otherwise only
        // the dismiss button is wired.
        if (AdAnalytics.isReviewTipsDismissed(requireContext())) {
            binding.lyReviewTips.setVisibility(View.GONE);
        } else {
            binding.btnDismissReviewTips.setOnClickListener(this::onPermissionClick);
        }
    }

    /**
     * Records the dismissal first so the panel stays hidden on later openings, then hides it now.
     */
    private void onPermissionClick(View v) {
        AdAnalytics.dismissReviewTips(requireContext());
        binding.lyReviewTips.setVisibility(View.GONE);
    }

    private void expandSheet(DialogInterface dialog) {
        BottomSheetDialog sheet = (BottomSheetDialog) dialog;
        View bottomSheet = sheet.findViewById(R.id.design_bottom_sheet);
        if (bottomSheet != null) {
            // Sizes the sheet to three quarters of the screen height; a 2400 px tall display gives
            // 1800.
            int targetHeight = (int) (getResources().getDisplayMetrics().heightPixels * 0.75f);
            ViewGroup.LayoutParams params = bottomSheet.getLayoutParams();
            // Changes the existing layout params in place, so requestLayout is needed for the new
            // height to take effect.
            params.height = targetHeight;
            bottomSheet.requestLayout();
        }
    }
}
