/*
 * Bottom sheet that shows the two uploaded photos beside two wheel pickers, one of male and one of
 * female clothing styles, and reports the chosen pair through ClothesSelectionListener. showDialog
 * assigns the fields directly before showing. onCreateView then dismisses the sheet if either
 * image path is missing; otherwise it inflates the binding, and onViewCreated calls setupContent
 * to load the images, build both wheels and wire the buttons. Moving a wheel overwrites
 * maleClothesStyle or femaleClothesStyle, and confirm sends the current pair to the callback
 * before dismissing.
 */
package com.ai.photoart.fx.ui.kisseverywhere;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentManager;

import cn.carbswang.android.numberpickerview.library.NumberPickerView;

import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.beans.PhotoStyle;
import com.ai.photoart.fx.common.utils.AnalyticsUtils;
import com.ai.photoart.fx.databinding.DialogCustomizeClothesBinding;
import com.ai.photoart.fx.ui.common.BaseBottomSheetDialogFragment;
import com.ai.photoart.fx.ui.photo.basic.StyleRepository;
import com.bumptech.glide.Glide;
import com.generator.art.ai.R;

import app.business.BusinessTypes;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class CustomizeClothesDialog extends BaseBottomSheetDialogFragment {
    /**
     * Receives the style ids current at confirm time; either one is still the value given to
     * showDialog if its wheel was never moved.
     */
    public static interface ClothesSelectionListener {
        void onClothesSelected(String maleStyle, String femaleStyle);
    }

    private DialogCustomizeClothesBinding binding;

    private ClothesSelectionListener callback;
    /**
     * Set only by showDialog; the two style fields start as the caller's selection and are
     * overwritten as the wheels move.
     */
    private String maleImagePath, femaleImagePath, maleClothesStyle, femaleClothesStyle;

    /**
     * Fills the wheel with the titles repeated 100 times and centres it on the entry whose id
     * matches styleId. Because size is a multiple of the list length n, value v always shows
     * styles[v % n], and adding size / 2 keeps that remainder. With 5 styles and a match at index
     * 2, size is 500 and the start value is 2 + 250 = 252, and 252 % 5 = 2. With no match, the
     * wheel starts on index 0 of the middle cycle.
     */
    private void setupStylePicker(NumberPickerView npView, List<PhotoStyle> styles, String styleId) {
        npView.setFriction(0.075f);
        Typeface tf = ResourcesCompat.getFont(getContext(), R.font.nunito_bold);
        npView.setContentTextTypeface(tf);
        npView.postInvalidate();
        int startIndex = 0;
        // Titles are repeated so the wheel can be scrolled in both directions from the middle
        int size = styles.size() * 100;
        String[] values = new String[size];
        for (int i = 0; i < size; i++) {
            values[i] = styles.get(i % styles.size()).getTitleText();
        }
        npView.setDisplayedValues(values);
        npView.setMinValue(0);
        npView.setMaxValue(size - 1);
        for (int i = 0; i < styles.size(); i++) {
            if (Objects.equals(styles.get(i).getStyleId(), styleId)) {
                startIndex = i;
                break;
            }
        }
        startIndex += size / 2;
        npView.setValue(startIndex);
    }

    private void setupContent() {
        Glide.with(this)
                .load(maleImagePath)
                .into(binding.customButton);

        Glide.with(this)
                .load(femaleImagePath)
                .into(binding.changeOriginButton);

        ArrayList<PhotoStyle> maleStyles = StyleRepository.getInstance().getPhotoStylesOf(BusinessTypes.MALE);
        ArrayList<PhotoStyle> femaleStyles = StyleRepository.getInstance().getPhotoStylesOf(BusinessTypes.FEMALE);

        // An entry titled with the original string resource is inserted at index 0 of both lists,
        // so a selection that matches no style starts its wheel there; the same object is shared
        // by both lists.
        PhotoStyle noneStyle =new PhotoStyle();
        noneStyle.setStyleId("");
        noneStyle.setTitleText(getString(R.string.original));
        maleStyles.add(0, noneStyle);
        femaleStyles.add(0, noneStyle);
        setupStylePicker(binding.gridPhotoButton, maleStyles, maleClothesStyle);
        setupStylePicker(binding.customContainer, femaleStyles, femaleClothesStyle);
        // Each listener captures the list its wheel was built from, so the wheel value maps back
        // through the same modulo.
        binding.gridPhotoButton.setOnValueChangedListener((picker, oldVal, newVal) -> {
           onMaleStyleChanged(maleStyles, picker, oldVal, newVal);
        });
        binding.customContainer.setOnValueChangedListener((picker, oldVal, newVal) -> {
            onFemaleStyleChanged(femaleStyles, picker, oldVal, newVal);
        });
        binding.backButton.setOnClickListener(this::onCancelClicked);
        binding.boostButton.setOnClickListener(this::onConfirmClicked);
    }

    /**
     * Maps the wheel value back to a style with newVal % size, stores its id as the male selection
     * and logs an analytics event carrying its business type and id.
     */
    private void onMaleStyleChanged(ArrayList<PhotoStyle> styles, NumberPickerView picker, int oldVal, int newVal) {
        PhotoStyle style = styles.get(newVal % styles.size());
        maleClothesStyle = style.getStyleId();
        AnalyticsUtils.logStringEvent(
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                style.getBusinessType(),
                StringDecoder.decode("", ""),
                style.getStyleId()
        );
    }

    /**
     * Same mapping and logging as onMaleStyleChanged, applied to the female wheel.
     */
    private void onFemaleStyleChanged(ArrayList<PhotoStyle> styles, NumberPickerView picker, int oldVal, int newVal) {
        PhotoStyle style = styles.get(newVal % styles.size());
        femaleClothesStyle = style.getStyleId();
        AnalyticsUtils.logStringEvent(
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                style.getBusinessType(),
                StringDecoder.decode("", ""),
                style.getStyleId()
        );
    }

    private void onCancelClicked(View v) {
        dismissAllowingStateLoss();
    }

    /**
     * The callback is optional; the sheet is dismissed whether or not one is set.
     */
    private void onConfirmClicked(View v) {
        if (callback != null) {
            callback.onClothesSelected(maleClothesStyle, femaleClothesStyle);
        }
        dismissAllowingStateLoss();
    }

    private boolean hasRequiredImages(@Nullable Bundle arguments, @Nullable Bundle savedInstanceState) {
        return !(maleImagePath == null || femaleImagePath == null);
    }

    /**
     * The values are assigned to the instance's fields instead of its arguments, so only an
     * instance shown through this method has its image paths. Any exception while showing is
     * printed and otherwise ignored.
     */
    public static void showDialog(FragmentManager fm, String maleImagePath, String femaleImagePath, String maleClothesStyle, String femaleClothesStyle, ClothesSelectionListener callback) {
        try {
            CustomizeClothesDialog dialog = new CustomizeClothesDialog();
            dialog.maleImagePath = maleImagePath;
            dialog.femaleImagePath = femaleImagePath;
            dialog.maleClothesStyle = maleClothesStyle;
            dialog.femaleClothesStyle = femaleClothesStyle;
            dialog.callback = callback;
            dialog.show(fm, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // An instance lacking either path, such as one not created through showDialog, closes
        // itself and supplies no view.
        if (!hasRequiredImages(getArguments(), savedInstanceState)) {
            dismissAllowingStateLoss();
            return null;
        }

        binding = DialogCustomizeClothesBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // onViewCreated runs only when onCreateView returned a view, so binding is already set
        // here.
        setupContent();
    }
}
