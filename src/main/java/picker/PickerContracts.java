/*
 * Each factory either starts a chain with one step and builds it, or appends a second step with
 * then, so the chain's output type is that of its last step. Most factories are thin names over
 * pickAndAnalyze with a particular AnalyzeConfig. Several return exactly the single-face chain, so
 * changing the no-argument pickAndAnalyze changes them all.
 */
package picker;

import androidx.annotation.NonNull;

import com.ai.photoart.fx.contract.chain.ChainContract;
import com.ai.photoart.fx.contract.chain.ChainContractBuilder;
import com.ai.photoart.fx.contract.media.config.AnalyzeConfig;
import com.ai.photoart.fx.contract.media.config.CropConfig;
import com.ai.photoart.fx.contract.media.step.AnalyzeStep;
import com.ai.photoart.fx.contract.media.step.CropStep;
import com.ai.photoart.fx.contract.media.step.PickPhotoStep;
import com.ai.photoart.fx.contract.media.step.PickerInput;
import com.ai.photoart.fx.contract.media.step.PickerOutput;

/**
 * Ready-made media chains (pick a photo, then crop and/or analyze it), built from the steps in
 * {@code contract.media.step}.
 */
public final class PickerContracts {

    private PickerContracts() {
    }

    /** Pick a photo, nothing else. */
    @NonNull
    public static ChainContract<PickerInput, PickerOutput> photoPicker() {
        // A one-step chain, so the caller receives the picker's own output.
        return ChainContractBuilder.start(PickPhotoStep.INSTANCE).build();
    }

    /** Pick a photo, then analyze it with the given config. */
    @NonNull
    public static ChainContract<PickerInput, AnalyzeStep.Output> pickAndAnalyze(@NonNull AnalyzeConfig config) {
        // The analyze step follows the picker and takes the config fixed here, not one chosen by
        // whoever runs the chain.
        return ChainContractBuilder.start(PickPhotoStep.INSTANCE)
                .then(AnalyzeStep.afterPicker(config))
                .build();
    }

    /** Pick a photo of one face and analyze it (the face-swap default). */
    @NonNull
    public static ChainContract<PickerInput, AnalyzeStep.Output> pickAndAnalyze() {
        // pickAndAnalyzePhoto, picker, createPickerChain and standardPicker all return this same
        // single-face chain.
        return pickAndAnalyze(AnalyzeConfig.singleFace());
    }

    /** Pick a photo, then crop it with the given ratios. */
    @NonNull
    public static ChainContract<PickerInput, CropStep.Output> pickAndCrop(@NonNull CropConfig config) {
        // Ends with CropStep.Output, so no face check happens on this path; cropContract is the
        // chain that adds one.
        return ChainContractBuilder.start(PickPhotoStep.INSTANCE)
                .then(CropStep.afterPicker(config))
                .build();
    }

    /** Pick a photo with at least {@code minFaces} people. */
    @NonNull
    public static ChainContract<PickerInput, AnalyzeStep.Output> pickMultiFace(int minFaces) {
        // minFaces is passed to groupBody unchecked; groupPicker is this same chain with 3.
        return pickAndAnalyze(AnalyzeConfig.groupBody(minFaces));
    }

    /** Pick a photo of two people. */
    @NonNull
    public static ChainContract<PickerInput, AnalyzeStep.Output> pickCouple() {
        return pickAndAnalyze(AnalyzeConfig.coupleBody());
    }

    /** The face photo to swap in. */
    @NonNull
    public static ChainContract<PickerInput, AnalyzeStep.Output> pickAndAnalyzePhoto() {
        return pickAndAnalyze();
    }

    /** Face photo for a template of the standard entry. */
    @NonNull
    public static ChainContract<PickerInput, AnalyzeStep.Output> picker() {
        return pickAndAnalyze();
    }

    /** Group photo for a template of the group entry. */
    @NonNull
    public static ChainContract<PickerInput, AnalyzeStep.Output> groupPicker() {
        // Same chain as pickMultiFace(3).
        return pickAndAnalyze(AnalyzeConfig.groupBody(3));
    }

    /** Face photo for one face of a multi-face template. */
    @NonNull
    public static ChainContract<PickerInput, AnalyzeStep.Output> createPickerChain() {
        return pickAndAnalyze();
    }

    /** Photo with a face for one face of a multi-face template of the alternate entry. */
    @NonNull
    public static ChainContract<PickerInput, AnalyzeStep.Output> createAlternatePickerChain() {
        // Uses the same bodyWithFace config that cropContract applies after cropping.
        return pickAndAnalyze(AnalyzeConfig.bodyWithFace());
    }

    /** Face photo for a portrait of the standard entry. */
    @NonNull
    public static ChainContract<PickerInput, AnalyzeStep.Output> standardPicker() {
        return pickAndAnalyze();
    }

    /** Photo of one person for a portrait of the batch entry. */
    @NonNull
    public static ChainContract<PickerInput, AnalyzeStep.Output> batchPicker() {
        // batchPicker and pickerContract build identical single-body chains.
        return pickAndAnalyze(AnalyzeConfig.singleBody());
    }

    /** Photo of one person. */
    @NonNull
    public static ChainContract<PickerInput, AnalyzeStep.Output> pickerContract() {
        return pickAndAnalyze(AnalyzeConfig.singleBody());
    }

    /** Analyze a photo already picked ({@code AnalyzeStep.Input} carries its config). */
    @NonNull
    public static ChainContract<AnalyzeStep.Input, AnalyzeStep.Output> analyzeContract() {
        // Starts at AnalyzeStep itself instead of a picker, so the chain's input is
        // AnalyzeStep.Input and no config is fixed here.
        return ChainContractBuilder.start(AnalyzeStep.INSTANCE).build();
    }

    /** Crop a photo already picked, then check it has a face inside the crop. */
    @NonNull
    public static ChainContract<CropStep.Input, AnalyzeStep.Output> cropContract() {
        // Crop comes first, so the face check runs on the cropped result; the chain takes
        // CropStep.Input and ends with AnalyzeStep.Output.
        return ChainContractBuilder.start(CropStep.INSTANCE)
                .then(AnalyzeStep.afterCrop(AnalyzeConfig.bodyWithFace()))
                .build();
    }
}
