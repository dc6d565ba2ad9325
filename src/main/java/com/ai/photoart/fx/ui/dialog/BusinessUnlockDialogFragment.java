/*
 * Shows a non-cancelable bottom sheet that offers a primary and a secondary action for a set of
 * images, with a native ad slot for non-VIP users. launch records the image list, the pro flag,
 * the listener and the ad layout, then shows the sheet. onCreateView inflates the ad layout and
 * picks out the first native ad view. onViewCreated fills in the preview, or dismisses at once
 * when there are no images. onDestroyView clears the ad views, and each dismissal is passed on to
 * the listener.
 */
package com.ai.photoart.fx.ui.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.databinding.DialogBusinessUnlockBinding;
import com.ai.photoart.fx.settings.AppSettings;
import com.ai.photoart.fx.ui.common.BaseBottomSheetDialogFragment;
import com.bumptech.glide.Glide;
import com.generator.art.ai.R;
import com.vellaria.ad.view.NativeView;
import com.vellaria.ad.view.NativeViewMulti;

import java.util.List;

public class BusinessUnlockDialogFragment extends BaseBottomSheetDialogFragment {

    /**
     * All three callbacks default to no-ops, so callers override only the ones they need.
     */
    public interface UnlockListener {
        default void onPrimary() {
        }

        default void onSecondary() {
        }

        default void onDismiss() {
        }
    }

    private DialogBusinessUnlockBinding binding;

    private UnlockListener listener;

    /**
     * This is the ad layout inflated into lyAdContainer; zero skips the ad. launch sets it to the
     * slot intro layout.
     */
    private int layoutId;
    private List<String> imageList;
    private boolean isPro;

    private NativeView nativeView;
    private NativeViewMulti nativeViewMulti;

    public BusinessUnlockDialogFragment() {
    }

    /**
     * Unlike the primary action, this leaves the sheet open.
     */
    private void onSecondaryClicked(View view) {
        if (listener != null) {
            listener.onSecondary();
        }
    }

    private void onPrimaryClicked(View view) {
        if (listener != null) {
            listener.onPrimary();
        }
        dismissAllowingStateLoss();
    }

    public static BusinessUnlockDialogFragment launch(@Nullable FragmentManager fragmentManager, @Nullable List<String> imageList,
            boolean isPro,
            @Nullable UnlockListener listener) {
        BusinessUnlockDialogFragment fragment = new BusinessUnlockDialogFragment();
        try {
            fragment.imageList = imageList;
            fragment.isPro = isPro;
            fragment.listener = listener;
            fragment.layoutId = R.layout.ad_layout_slot_intro;
            // Exceptions from show are swallowed without logging, and the fragment is returned
            // either way.
            fragment.show(fragmentManager, StringDecoder.decode("", ""));
        } catch (Exception ignore) {
        }
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = DialogBusinessUnlockBinding.inflate(inflater, container, false);

        // Back presses and outside touches cannot close the sheet, so a button or the empty-list
        // check has to close it.
        setCancelable(false);

        if (layoutId != 0 && !AppSettings.hasVip(getContext())) {
            ViewGroup nativeContainer = (ViewGroup) inflater.inflate(layoutId, binding.lyAdContainer, true);
            // Only direct children are scanned, and the loop stops at the first native view of
            // either type, so at most one of the two fields is set. For example, children
            // [TextView, NativeViewMulti, NativeView] leave nativeView null.
            for (int i = 0; i < nativeContainer.getChildCount(); i++) {
                View view = nativeContainer.getChildAt(i);
                if (view instanceof NativeView) {
                    nativeView = (NativeView) view;
                    break;
                } else if (view instanceof NativeViewMulti) {
                    nativeViewMulti = (NativeViewMulti) view;
                    break;
                }
            }
            if (nativeViewMulti != null) {
                nativeViewMulti.setShowEntrance(StringDecoder.decode("", ""));
            }
            if (nativeView != null) {
                nativeView.setShowEntrance(StringDecoder.decode("", ""));
            }
        }

        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        // The ad views are emptied before the base teardown runs.
        if (binding != null) {
            binding.lyAdContainer.removeAllViews();
        }
        if (nativeView != null) {
            nativeView.removeAllViews();
        }
        if (nativeViewMulti != null) {
            nativeViewMulti.removeAllViews();
        }
        super.onDestroyView();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (listener != null) {
            listener.onDismiss();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // With no image list there is nothing to preview, so the sheet closes straight away;
        // onDismiss still reaches the listener.
        if (imageList == null) {
            dismissAllowingStateLoss();
            return;
        }
        Glide.with(binding.ivImage).load(imageList.get(0)).into(binding.ivImage);
        binding.tvImageCount.setText(String.valueOf(imageList.size()));
        // The count badge shows only for more than one image. For example, 3 images show "3", and
        // 1 image hides the badge.
        binding.tvImageCount.setVisibility(imageList.size() > 1 ? View.VISIBLE : View.GONE);
        binding.tvProTag.setVisibility(isPro ? View.VISIBLE : View.GONE);

        binding.btnSecondary.setOnClickListener(this::onSecondaryClicked);
        binding.btnPrimary.setOnClickListener(this::onPrimaryClicked);
    }
}
