/*
 * Bottom sheet that lets the user choose one of two gender values and hands the choice back on
 * continue. The girl and boy items each overwrite selectedGender and then refresh both items'
 * selected state through updateSelection. The continue button's limit comes from the photo style
 * and the VIP type read once when the views are set up. Confirming always passes the current
 * value, even if the user never tapped an item, and then dismisses.
 */
package com.ai.photoart.fx.ui.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.beans.LimitCondition;
import com.ai.photoart.fx.beans.PhotoStyle;
import com.ai.photoart.fx.databinding.DialogSelectBabyGenderBinding;
import com.ai.photoart.fx.settings.AppSettings;
import com.ai.photoart.fx.ui.common.BaseBottomSheetDialogFragment;

import java.util.Objects;

public class SelectBabyGenderDialog extends BaseBottomSheetDialogFragment {

    public interface GenderSelectListener {
        void onGenderSelected(String gender);
    }

    /**
     * Initial value. If it matches neither key, neither item shows as selected, and confirming
     * passes it on unchanged.
     */
    private String selectedGender = StringDecoder.decode("", "");

    private PhotoStyle photoStyle;

    private GenderSelectListener callback;

    private DialogSelectBabyGenderBinding binding;

    /**
     * Style and callback live only in fields, so they are set before show() attaches the fragment.
     */
    public static void show(FragmentManager fragmentManager, PhotoStyle style, GenderSelectListener callback) {
        try {
            SelectBabyGenderDialog dialog = new SelectBabyGenderDialog();
            dialog.photoStyle = style;
            dialog.callback = callback;
            dialog.show(fragmentManager, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = DialogSelectBabyGenderBinding.inflate(inflater, container, false);
        setupViews();
        return binding.getRoot();
    }

    private void setupViews() {
        binding.itemGenderFemale.setOnClickListener(v -> onGirlClick(v));
        binding.itemGenderMale.setOnClickListener(v -> onBoyClick(v));
        binding.btnContinue.setLimitCondition(LimitCondition.obtainStyle(photoStyle));
        // The VIP type is read once here and not observed, so a change while the sheet is open is
        // not reflected.
        binding.btnContinue.setVipType(AppSettings.getVipType(getContext()));
        binding.btnContinue.setOnClickListener(v -> onConfirmClick(v));

        // Runs once at setup so the initial value is reflected before any tap.
        updateSelection();
    }

    private void onBoyClick(View v) {
        // Comparing first means a repeated tap on the already chosen item does no work.
        if (!Objects.equals(selectedGender, AppSettings.key(StringDecoder.decode("", ""), "boy"))) {
            selectedGender = AppSettings.key(StringDecoder.decode("", ""), "boy");
            updateSelection();
        }
    }

    private void onGirlClick(View v) {
        if (!Objects.equals(selectedGender, AppSettings.key(StringDecoder.decode("", ""), "girl"))) {
            selectedGender = AppSettings.key(StringDecoder.decode("", ""), "girl");
            updateSelection();
        }
    }

    private void updateSelection() {
        // Both items are recomputed from a fresh comparison on every call, so choosing one
        // deselects the other.
        binding.itemGenderFemale.setSelected(Objects.equals(selectedGender, AppSettings.key(StringDecoder.decode("", ""), "girl")));
        binding.itemGenderMale.setSelected(Objects.equals(selectedGender, AppSettings.key(StringDecoder.decode("", ""), "boy")));
    }

    /**
     * With no callback the sheet still dismisses; the choice is just not delivered.
     */
    private void onConfirmClick(View v) {
        if (null != callback) {
            callback.onGenderSelected(selectedGender);
        }
        dismissAllowingStateLoss();
    }
}
