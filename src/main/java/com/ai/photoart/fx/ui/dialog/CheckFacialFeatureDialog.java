/*
 * Shows a non-cancelable bottom sheet where the user picks one gender and one skin tone, then
 * confirms both back to the caller. launch replaces blank inputs with preset values, and
 * onCreateView wires the item clicks. Each click handler updates the matching field and refreshes
 * the selected state of its group. The continue button passes the current pair to the listener and
 * closes the sheet.
 */
package com.ai.photoart.fx.ui.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.databinding.DialogCheckFacialFeatureBinding;
import com.ai.photoart.fx.ui.common.BaseBottomSheetDialogFragment;

import java.util.Objects;

public class CheckFacialFeatureDialog extends BaseBottomSheetDialogFragment {

    public interface SelectionListener {
        void onConfirm(String gender, String skinTone);
    }

    private DialogCheckFacialFeatureBinding binding;

    private SelectionListener listener;

    /**
     * An item is marked selected only when its field equals that item's preset value; a value
     * matching none leaves the whole group unselected.
     */
    private String gender;
    private String skinTone;

    public CheckFacialFeatureDialog() {}

    private void setupDefaults() {
    }

    public static void launch(@Nullable FragmentManager fragmentManager, @Nullable String gender, @Nullable String skinTone,
            @Nullable SelectionListener listener) {
        try {
            CheckFacialFeatureDialog dialog = new CheckFacialFeatureDialog();
            dialog.gender = TextUtils.isEmpty(gender) ? StringDecoder.decode("", "") : gender;
            dialog.skinTone = TextUtils.isEmpty(skinTone) ? StringDecoder.decode("", "") : skinTone;
            dialog.listener = listener;
            dialog.show(fragmentManager, "");
        } catch (Exception ignore) {
            // Any failure to show is printed and swallowed.
            ignore.printStackTrace();
        }
    }

    /**
     * Selection is recomputed from gender alone on every call, so no item keeps a stale state.
     */
    private void updateGenderSelection() {
        binding.itemGenderFemale.setSelected(Objects.equals(gender, StringDecoder.decode("", "")));
        binding.itemGenderMale.setSelected(Objects.equals(gender, StringDecoder.decode("", "")));
    }

    /**
     * The button is enabled and fully opaque only when both fields are set; otherwise it is
     * disabled and drawn at 40% opacity.
     */
    private void updateConfirmState() {
        boolean enabled = gender != null && skinTone != null; // launch() fills blanks with the defaults
        binding.btnContinue.setAlpha(enabled ? 1.0f : 0.4f);
        binding.btnContinue.setEnabled(enabled);
    }

    /**
     * This also refreshes the continue button. Gender changes do not call it, so the button state
     * is recomputed only on a skin tone change or at bind time.
     */
    private void updateSkinToneSelection() {
        binding.itemSkinToneWhite.setSelected(Objects.equals(skinTone, StringDecoder.decode("", "")));
        binding.itemSkinToneYellow.setSelected(Objects.equals(skinTone, StringDecoder.decode("", "")));
        binding.itemSkinToneOlive.setSelected(Objects.equals(skinTone, StringDecoder.decode("", "")));
        binding.itemSkinToneBlack.setSelected(Objects.equals(skinTone, StringDecoder.decode("", "")));
        updateConfirmState();
    }

    /**
     * Handlers are attached first, then both refresh calls set the item states and the continue
     * button from the launch values.
     */
    private void bindListeners() {
        binding.btnContinue.setOnClickListener(this::onConfirmClicked);
        binding.itemGenderFemale.setOnClickListener(this::onMaleClicked);
        binding.itemGenderMale.setOnClickListener(this::onFemaleClicked);
        binding.itemSkinToneWhite.setOnClickListener(this::onSkinTone1Clicked);
        binding.itemSkinToneYellow.setOnClickListener(this::onSkinTone2Clicked);
        binding.itemSkinToneOlive.setOnClickListener(this::onSkinTone3Clicked);
        binding.itemSkinToneBlack.setOnClickListener(this::onSkinTone4Clicked);
        updateGenderSelection();
        updateSkinToneSelection();
    }

    /**
     * The listener receives the current pair before the sheet closes; with a null listener the
     * sheet simply closes.
     */
    private void onConfirmClicked(View view) {
        if (listener != null) {
            listener.onConfirm(gender, skinTone);
        }
        dismissAllowingStateLoss();
    }

    /**
     * Clicking the value already chosen does nothing; otherwise the field is replaced and the
     * group is redrawn.
     */
    private void onMaleClicked(View view) {
        if (!Objects.equals(gender, StringDecoder.decode("", ""))) {
            gender = StringDecoder.decode("", "");
            updateGenderSelection();
        }
    }

    private void onFemaleClicked(View view) {
        if (!Objects.equals(gender, StringDecoder.decode("", ""))) {
            gender = StringDecoder.decode("", "");
            updateGenderSelection();
        }
    }

    /**
     * Each skin tone handler follows this pattern: a repeat click is ignored, and a new value
     * replaces skinTone and redraws the group and the continue button.
     */
    private void onSkinTone1Clicked(View view) {
        if (!Objects.equals(skinTone, StringDecoder.decode("", ""))) {
            skinTone = StringDecoder.decode("", "");
            updateSkinToneSelection();
        }
    }
    private void onSkinTone2Clicked(View view) {
        if (!Objects.equals(skinTone, StringDecoder.decode("", ""))) {
            skinTone = StringDecoder.decode("", "");
            updateSkinToneSelection();
        }
    }
    private void onSkinTone3Clicked(View view) {
        if (!Objects.equals(skinTone, StringDecoder.decode("", ""))) {
            skinTone = StringDecoder.decode("", "");
            updateSkinToneSelection();
        }
    }
    private void onSkinTone4Clicked(View view) {
        if (!Objects.equals(skinTone, StringDecoder.decode("", ""))) {
            skinTone = StringDecoder.decode("", "");
            updateSkinToneSelection();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = DialogCheckFacialFeatureBinding.inflate(inflater, container, false);
        // Back presses and outside touches cannot close the sheet, so the user leaves through the
        // continue button.
        setCancelable(false);

        setupDefaults();
        bindListeners();

        return binding.getRoot();
    }

}
