/*
 * A bottom-sheet dialog for choosing one of up to three saved face photos, a gender and a style,
 * then handing all three back through ConfirmListener. showDialog stores the starting image,
 * gender and style in fields before showing. onCreateView inflates the binding, and setupViews
 * wires the clicks, loads the stored facial-feature paths and draws the first highlights. The
 * click handlers change those fields and redraw the selected states. Confirm reports the current
 * three values, the add-face button reports cancel, and close reports nothing; each of these also
 * dismisses with state loss allowed.
 */
package com.ai.photoart.fx.ui.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.ai.photoart.fx.common.utils.DisplayUtils;
import com.ai.photoart.fx.databinding.DialogChangeFaceBinding;
import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.beans.FacialFeature;
import com.ai.photoart.fx.settings.AppSettings;
import com.ai.photoart.fx.ui.common.BaseBottomSheetDialogFragment;
import com.bumptech.glide.Glide;
import com.generator.art.ai.R;

import java.util.ArrayList;
import java.util.stream.Collectors;
import java.util.Objects;

public class ChangeFaceDialog extends BaseBottomSheetDialogFragment {

    private ConfirmListener listener;

    private DialogChangeFaceBinding binding;

    private String selectedImage;
    private String selectedGender;
    private String selectedStyle;

    /**
     * The starting values go only into instance fields, not the fragment arguments. Any exception
     * from creating or showing is printed and swallowed, so the caller then gets no dialog and no
     * callback.
     */
    public static void showDialog(FragmentManager fragmentManager, String selectedImage, String gender, String style, ConfirmListener listener) {
        try {
            ChangeFaceDialog changeFaceDialog = new ChangeFaceDialog();
            changeFaceDialog.selectedImage = selectedImage;
            changeFaceDialog.selectedGender = gender;
            changeFaceDialog.selectedStyle = style;
            changeFaceDialog.listener = listener;
            changeFaceDialog.show(fragmentManager, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void refreshGenderSelection() {
        // Each gender item is selected exactly when selectedGender equals that item's decoded
        // constant.
        binding.itemGenderFemale.setSelected(Objects.equals(selectedGender, StringDecoder.decode("", "")));
        binding.itemGenderMale.setSelected(Objects.equals(selectedGender, StringDecoder.decode("", "")));
    }

    private void refreshStyleSelection() {
        // Same rule for the five style items: an item is marked only when selectedStyle equals its
        // decoded constant.
        binding.itemSkinToneRandom.setSelected(Objects.equals(selectedStyle, StringDecoder.decode("", "")));
        binding.itemSkinToneWhite.setSelected(Objects.equals(selectedStyle, StringDecoder.decode("", "")));
        binding.itemSkinToneYellow.setSelected(Objects.equals(selectedStyle, StringDecoder.decode("", "")));
        binding.itemSkinToneOlive.setSelected(Objects.equals(selectedStyle, StringDecoder.decode("", "")));
        binding.itemSkinToneBlack.setSelected(Objects.equals(selectedStyle, StringDecoder.decode("", "")));
    }

    /**
     * Only three face slots exist, so only the first three paths are searched for the current
     * image. If it is not found, a copy with selectedImage prepended is used, leaving the caller's
     * list unchanged. Example: paths [a,b,c,d] with d selected become [d,a,b,c,d], and the slots
     * show d, a, b with d outlined. Paths [a,b] with a selected show a and b, and the third slot
     * is hidden.
     */
    private void bindImageList(ArrayList<String> uploadPaths) {
        boolean currentImageInList = false;
        int checkSize = Math.min(uploadPaths.size(), 3);
        for (int i = 0; i < checkSize; i++) {
            String path = uploadPaths.get(i);
            if (Objects.equals(path, selectedImage)) {
                currentImageInList = true;
                break;
            }
        }
        // The current image is shown first when it is not among the first three
        if (!currentImageInList) {
            final ArrayList<String> displayPaths = new ArrayList<>(uploadPaths);
            displayPaths.add(0, selectedImage);
            uploadPaths = displayPaths;
        }
        int size = uploadPaths.size();
        for (int i = 0; i < size; i++) {
            final String path = uploadPaths.get(i);
            switch (i) {
                case 0:
                    // A 2dp stroke marks the slot whose path equals the current selection; every
                    // other slot gets 0.
                    binding.ivFace0.setStrokeWidth(DisplayUtils.dp2px(getContext(), Objects.equals(selectedImage, path) ? 2.0F : 0.0F));
                    Glide.with(this)
                            .load(path)
                            .placeholder(R.color.color_black_800)
                            .into(binding.ivFace0);
                    // Each listener captures its own path, so a tap selects exactly the image
                    // shown in that slot.
                    binding.ivFace0.setOnClickListener(v -> onImageOneSelected(path, v));
                    break;
                case 1:
                    binding.ivFace1.setStrokeWidth(DisplayUtils.dp2px(getContext(), Objects.equals(selectedImage, path) ? 2.0F : 0.0F));
                    Glide.with(this)
                            .load(path)
                            .placeholder(R.color.color_black_800)
                            .into(binding.ivFace1);
                    binding.ivFace1.setOnClickListener(v -> onImageTwoSelected(path, v));
                    break;
                case 2:
                    binding.ivFace2.setStrokeWidth(DisplayUtils.dp2px(getContext(), Objects.equals(selectedImage, path) ? 2.0F : 0.0F));
                    Glide.with(this)
                            .load(path)
                            .placeholder(R.color.color_black_800)
                            .into(binding.ivFace2);
                    binding.ivFace2.setOnClickListener(v -> onImageThreeSelected(path, v));
                    break;
                // Entries after index 2 have no slot and are skipped.
                default:
                    break;
            }
        }
        // Slots are shown by list size. After the prepend step the size is at least 1, so slot 0
        // is always visible.
        binding.ivFace0.setVisibility(size >= 1 ? View.VISIBLE : View.GONE);
        binding.ivFace1.setVisibility(size >= 2 ? View.VISIBLE : View.GONE);
        binding.ivFace2.setVisibility(size >= 3 ? View.VISIBLE : View.GONE);
    }

    private void setupEmpty() {
    }

    private void setupViews() {
        binding.btnCancel.setOnClickListener(v -> onCloseClick(v));
        binding.btnOk.setOnClickListener(v -> onConfirmClick(v));

        // Stored facial features are mapped to their photo paths in stored order and collected
        // into a mutable ArrayList.
        ArrayList<String> uploadPaths = AppSettings.getFacialFeatures(getContext()).stream().map(FacialFeature::getPhotoPath).collect(Collectors.toCollection(ArrayList::new));
        bindImageList(uploadPaths);

        // The add-face button calls onCancel on the listener, not onConfirm, and then dismisses.
        binding.btnAddFace.setOnClickListener(v -> onCancelClick(v));
        binding.itemGenderFemale.setOnClickListener(v -> onGenderButton1Click(v));
        binding.itemGenderMale.setOnClickListener(v -> onGenderButton2Click(v));
        binding.itemSkinToneRandom.setOnClickListener(v -> onStyleButton1Click(v));
        binding.itemSkinToneWhite.setOnClickListener(v -> onStyleButton2Click(v));
        binding.itemSkinToneYellow.setOnClickListener(v -> onStyleButton3Click(v));
        binding.itemSkinToneOlive.setOnClickListener(v -> onStyleButton4Click(v));
        binding.itemSkinToneBlack.setOnClickListener(v -> onStyleButton5Click(v));

        // The first highlights come from the gender and style passed to showDialog.
        refreshGenderSelection();
        refreshStyleSelection();
    }

    /**
     * On close click callback.
     */
    private void onCloseClick(View view) {
        // Closing only dismisses, so the listener gets neither onConfirm nor onCancel.
        dismissAllowingStateLoss();
    }

    /**
     * On "Confirm" click callback.
     */
    private void onConfirmClick(View view) {
        // The listener is optional. It receives the fields as they are now, which are still the
        // showDialog values if the user changed nothing.
        if (listener != null) {
            listener.onConfirm(selectedImage, selectedGender, selectedStyle);
        }
        dismissAllowingStateLoss();
    }

    private void onCancelClick(View view) {
        if (listener != null) {
            listener.onCancel();
        }
        dismissAllowingStateLoss();
    }

    /**
     * The stroke is chosen by slot position rather than by comparing paths: slot 0 gets 2dp and
     * the others 0. Gender and style are redrawn even though this handler does not change them.
     */
    private void onImageOneSelected(String img, View view) {
        this.selectedImage = img;
        binding.ivFace0.setStrokeWidth(DisplayUtils.dp2px(getContext(), 2.0F));
        binding.ivFace1.setStrokeWidth(DisplayUtils.dp2px(getContext(), 0.0F));
        binding.ivFace2.setStrokeWidth(DisplayUtils.dp2px(getContext(), 0.0F));
        refreshGenderSelection();
        refreshStyleSelection();
    }

    /**
     * Same as the first slot handler, but the outline moves to slot 1.
     */
    private void onImageTwoSelected(String img, View view) {
        this.selectedImage = img;
        binding.ivFace0.setStrokeWidth(DisplayUtils.dp2px(getContext(), 0.0F));
        binding.ivFace1.setStrokeWidth(DisplayUtils.dp2px(getContext(), 2.0F));
        binding.ivFace2.setStrokeWidth(DisplayUtils.dp2px(getContext(), 0.0F));
        refreshGenderSelection();
        refreshStyleSelection();
    }

    /**
     * Same again, with the outline on slot 2.
     */
    private void onImageThreeSelected(String img, View view) {
        this.selectedImage = img;
        binding.ivFace0.setStrokeWidth(DisplayUtils.dp2px(getContext(), 0.0F));
        binding.ivFace1.setStrokeWidth(DisplayUtils.dp2px(getContext(), 0.0F));
        binding.ivFace2.setStrokeWidth(DisplayUtils.dp2px(getContext(), 2.0F));
        refreshGenderSelection();
        refreshStyleSelection();
    }

    /**
     * On "Gender button1" click callback.
     */
    private void onGenderButton1Click(View view) {
        // Tapping an item that is already selected changes nothing; otherwise the field takes that
        // item's constant and the gender row is redrawn.
        if (!Objects.equals(selectedGender, StringDecoder.decode("", ""))) {
            selectedGender = StringDecoder.decode("", "");
            refreshGenderSelection();
        }
    }

    /**
     * On "Gender button2" click callback.
     */
    private void onGenderButton2Click(View view) {
        if (!Objects.equals(selectedGender, StringDecoder.decode("", ""))) {
            selectedGender = StringDecoder.decode("", "");
            refreshGenderSelection();
        }
    }

    /**
     * On "Style button1" click callback.
     */
    private void onStyleButton1Click(View view) {
        // The same guard is used for each style item: redraw only when the chosen constant differs
        // from the current one.
        if (!Objects.equals(selectedStyle, StringDecoder.decode("", ""))) {
            selectedStyle = StringDecoder.decode("", "");
            refreshStyleSelection();
        }
    }

    /**
     * On "Style button2" click callback.
     */
    private void onStyleButton2Click(View view) {
        if (!Objects.equals(selectedStyle, StringDecoder.decode("", ""))) {
            selectedStyle = StringDecoder.decode("", "");
            refreshStyleSelection();
        }
    }

    /**
     * On "Style button3" click callback.
     */
    private void onStyleButton3Click(View view) {
        if (!Objects.equals(selectedStyle, StringDecoder.decode("", ""))) {
            selectedStyle = StringDecoder.decode("", "");
            refreshStyleSelection();
        }
    }

    /**
     * On "Style button4" click callback.
     */
    private void onStyleButton4Click(View view) {
        if (!Objects.equals(selectedStyle, StringDecoder.decode("", ""))) {
            selectedStyle = StringDecoder.decode("", "");
            refreshStyleSelection();
        }
    }

    /**
     * On "Style button5" click callback.
     */
    private void onStyleButton5Click(View view) {
        if (!Objects.equals(selectedStyle, StringDecoder.decode("", ""))) {
            selectedStyle = StringDecoder.decode("", "");
            refreshStyleSelection();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = DialogChangeFaceBinding.inflate(inflater, container, false);
        // Back press and outside touches do not dismiss, so the dialog closes only through the
        // close, confirm or add-face buttons.
        setCancelable(false);

        // Init views.
        setupEmpty();
        setupViews();

        return binding.getRoot();
    }

    /**
     * onConfirm receives the final image path, gender and style. onCancel is fired only by the
     * add-face button.
     */
    public interface ConfirmListener {
        /**
         * Confirm listener.
         */
        void onConfirm(String selectedImage, String selectedGender, String selectedStyle);

        void onCancel();
    }
}
