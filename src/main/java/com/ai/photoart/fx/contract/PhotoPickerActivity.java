/*
 * Runs a photo picker inside the chain host: static launchers build an intent for either the
 * gallery or camera step, carrying the photo style and a navigation type. onCreate restores both
 * values, and onSaveInstanceState keeps them. handlePickedImage then routes the chosen image by
 * navigation type. It either opens a feature screen directly, runs an analyze or crop contract
 * whose callbacks open the next screen, or, for type 0 and unlisted types, completes the chain
 * with the path.
 */
package com.ai.photoart.fx.contract;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.beans.NavigationType;
import com.ai.photoart.fx.beans.PhotoStyle;
import com.ai.photoart.fx.beans.PhotoStyleParamsOrigin;
import com.ai.photoart.fx.contract.basic.ContractResultLauncher;
import com.ai.photoart.fx.contract.chain.ChainBuilderNode;
import com.ai.photoart.fx.contract.chain.ChainContract;
import com.ai.photoart.fx.contract.chain.ChainHostActivity;
import com.ai.photoart.fx.contract.chain.ChainStep;
import com.ai.photoart.fx.contract.media.config.AnalyzeConfig;
import com.ai.photoart.fx.contract.media.config.CropConfig;
import com.ai.photoart.fx.contract.media.config.PickerConfig;
import com.ai.photoart.fx.contract.media.step.AnalyzeStep;
import com.ai.photoart.fx.contract.media.step.CameraStep;
import com.ai.photoart.fx.contract.media.step.CropStep;
import com.ai.photoart.fx.contract.media.step.PickPhotoStep;
import com.ai.photoart.fx.contract.media.step.PickerInput;
import com.ai.photoart.fx.contract.media.step.PickerOutput;
import com.ai.photoart.fx.material.model.EntryType;
import com.ai.photoart.fx.ui.custom.CustomSwapUploadActivity;
import com.ai.photoart.fx.ui.lensiq.BusinessProcessActivity;
import com.ai.photoart.fx.ui.magicfill.MagicFillUploadActivity;
import com.ai.photoart.fx.ui.photo.PhotoGenerateListActivity;
import com.ai.photoart.fx.ui.photo.PhotoResultEditorActivity;
import com.ai.photoart.fx.ui.tools.ConfigConvertCompressActivity;
import com.ai.photoart.fx.ui.tools.ConfigHdUpscaleActivity;

import app.business.BusinessTypes;

import picker.PickerContracts;

import java.util.ArrayList;

public abstract class PhotoPickerActivity extends ChainHostActivity<PickerInput, PickerOutput>  {

    /**
     * Both keys are built through extraKey with the carried type. The same strings are used for
     * the launch intent extras, for onCreate and for the saved state bundle, so all three stay in
     * step.
     */
    public static final String PHOTO_STYLE_KEY = extraKey(StringDecoder.decode("", ""), PhotoStyle.class);
    public static final String NAVIGATION_TYPE_KEY = extraKey(StringDecoder.decode("", ""), NavigationType.class);

    @Nullable
    protected PhotoStyle photoStyle;
    /**
     * Falls back to 0 when neither the saved state nor the intent carries a value. 0 makes
     * handlePickedImage complete the chain instead of opening a feature screen.
     */
    @NavigationType
    protected int navigationType;

    /**
     * Both launchers are created as field initializers, so they exist before any lifecycle
     * callback runs. Analyze results go to onAnalyzeResult, and crop results go to onCropResult.
     */
    private final ContractResultLauncher<ChainContract<AnalyzeStep.Input, AnalyzeStep.Output>, AnalyzeStep.Input, AnalyzeStep.Output> analyzeLauncher = registerContract(PickerContracts.analyzeContract(), this::onAnalyzeResult);
    private final ContractResultLauncher<ChainContract<CropStep.Input, AnalyzeStep.Output>, CropStep.Input, AnalyzeStep.Output> cropLauncher = registerContract(PickerContracts.cropContract(), this::onCropResult);

    /**
     * Only reached from handlePickedImage cases 1 and 5. Case 1 opens the generate list with the
     * style and path, and case 5 opens magic fill; any other type drops the result.
     */
    private void onAnalyzeResult(AnalyzeStep.Output output) {
        String photoPath = output.getPhotoPath();
        switch (navigationType) {
            case 1:
                PhotoGenerateListActivity.start(this, new PhotoStyleParamsOrigin(photoStyle, photoPath));
                break;
            case 5:
                MagicFillUploadActivity.startWithStyle(this, photoStyle, photoPath);
                break;
            default:
                break;
        }
    }
    /**
     * Only reached from handlePickedImage case 2, where the cropped path opens the custom swap
     * upload screen.
     */
    private void onCropResult(AnalyzeStep.Output output) {
        String photoPath = output.getPhotoPath();
        switch (navigationType) {
            case 2:
                CustomSwapUploadActivity.startWithImage(this, photoPath);
                break;
            default:
                break;
        }
    }

    public static void start(Context context, @NonNull EntryType entryType,
                             String businessType, @NavigationType int navigationType) {
        // start and startForBusiness have the same body: both launch with no style.
        startForStyle(context, entryType, businessType, null, navigationType);
    }

    public static void startForBusiness(Context context, @NonNull EntryType entryType,
                                        String businessType, @NavigationType int navigationType) {
        startForStyle(context, entryType, businessType, null, navigationType);
    }

    public static void startForStyle(Context context, @NonNull EntryType entryType,
                                     String businessType, PhotoStyle photoStyle, @NavigationType int navigationType) {
        // Any entry type other than CAMERA is treated as PICK_PHOTO, so this path always reaches
        // one of the two handled branches in launchWithStyle.
        launchWithStyle(context, entryType == EntryType.CAMERA ? EntryType.CAMERA : EntryType.PICK_PHOTO,
                businessType, photoStyle, navigationType);
    }

    public static void launch(Context context, @NonNull EntryType entryType,
                              String businessType, @NavigationType int navigationType) {
        // Passes the entry type through unchanged, so a type other than PICK_PHOTO or CAMERA
        // returns from launchWithStyle without starting anything.
        launchWithStyle(context, entryType, businessType, null, navigationType);
    }

    public static void launchWithStyle(Context context, @NonNull EntryType entryType,
                                       String businessType, PhotoStyle photoStyle, @NavigationType int navigationType) {
        ChainStep<PickerInput, PickerOutput> step;
        switch (entryType) {
            case PICK_PHOTO:
                step = PickPhotoStep.INSTANCE;
                break;
            case CAMERA:
                step = CameraStep.INSTANCE;
                break;
            default:
                StringDecoder.decode("", "");
                new StringBuilder().append(StringDecoder.decode("", "")).append(entryType);
                return;
        }
        // A null business type becomes an empty string, and the picker always uses the standard
        // config here.
        Intent intent = step.createIntent(context, new PickerInput(businessType == null ? "" : businessType,
                PickerConfig.standard()));
        // These keys are built the same way as the host's STEP_KEY and PENDING_KEY, so the host's
        // onCreate reads the step back. The empty pending list means this step's output is the
        // chain's final result.
        intent.putExtra(extraKey(StringDecoder.decode("", ""), ChainStep.class), step);
        intent.putParcelableArrayListExtra(extraKey(StringDecoder.decode("", ""), ChainBuilderNode.class), new ArrayList<>());
        intent.putExtra(PHOTO_STYLE_KEY, photoStyle);
        intent.putExtra(NAVIGATION_TYPE_KEY, navigationType);
        // Starting an activity from a non-Activity context requires a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state takes priority over the launch intent, so values restored after recreation
        // are not overwritten by the original extras.
        if (savedInstanceState != null) {
            this.photoStyle = savedInstanceState.getParcelable(PHOTO_STYLE_KEY);
            this.navigationType = savedInstanceState.getInt(NAVIGATION_TYPE_KEY, 0);
        } else {
            Intent intent = getIntent();
            if (intent != null) {
                this.photoStyle = intent.getParcelableExtra(PHOTO_STYLE_KEY);
                this.navigationType = intent.getIntExtra(NAVIGATION_TYPE_KEY, 0);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(PHOTO_STYLE_KEY, this.photoStyle);
        outState.putInt(NAVIGATION_TYPE_KEY, this.navigationType);
    }

    /**
     * With type 0, the first step is relaunched inside this host and the existing pendingNodes are
     * kept. Business type and config come from input, with "" and the standard config used when
     * input is null. Any other type starts a fresh picker activity with the current style and
     * type, for example type 2 with CAMERA starts CameraStep.
     */
    public void pickFromEntry(@NonNull EntryType entryType) {
        if (navigationType == 0) {
            launchFirstStep(
                    entryType == EntryType.CAMERA ? CameraStep.INSTANCE : PickPhotoStep.INSTANCE,
                    new PickerInput(input != null && input.getBusinessType() != null ? input.getBusinessType() : "",
                            input != null ? input.getConfig() : PickerConfig.standard())
            );
        } else {
            launchWithStyle(this, entryType,
                    input != null ? input.getBusinessType() : null, photoStyle, navigationType);
        }
    }

    public void handlePickedImage(String srcPath, Uri uri) {
        // Ignores images that arrive after the activity is finishing or destroyed, since launching
        // screens or contracts then would act on a dead host.
        if (isDestroyed() || isFinishing()) {
            return;
        }
        final String businessType = this.input != null ? this.input.getBusinessType() : null;
        switch (navigationType) {
            case 1:
            case 5:
               // Types 1 and 5 share the single-face analyze config, and onAnalyzeResult later
               // tells them apart by navigationType.
               analyzeLauncher.launch(new AnalyzeStep.Input(srcPath, AnalyzeConfig.singleFace(),
                       businessType == null ? "" : businessType));
                break;
            case 2:
                cropLauncher.launch(new CropStep.Input(srcPath, CropConfig.bodyCustom(),
                        businessType == null ? "" : businessType));
                break;
            case 3:
                PhotoResultEditorActivity.start(this, srcPath);
                break;
            case 4:
                // Type 4 is split by business type: convert-compress and HD upscale open their
                // config screens with both path and uri. Every other value opens the result editor
                // with the business type.
                switch (BusinessTypes.fromValue(businessType)) {
                    case CONVERT_COMPRESS:
                        ConfigConvertCompressActivity.start(this, srcPath, uri);
                        break;
                    case HD_UPSCALE:
                        ConfigHdUpscaleActivity.start(this, srcPath, uri);
                        break;
                    default:
                        PhotoResultEditorActivity.startWithType(this, srcPath, businessType);
                        break;
                }
                break;
            case 6:
                BusinessProcessActivity.start(this, businessType, srcPath);
                break;
            default:
                // Type 0 and any unlisted type hand the path back through complete. complete
                // throws if this host has no step, so this branch requires a step from the launch
                // intent or saved state.
                complete(new PickerOutput(srcPath, businessType == null ? "" : businessType));
                break;
        }
    }

}
