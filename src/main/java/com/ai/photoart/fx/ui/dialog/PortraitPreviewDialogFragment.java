/*
 * Shows a bottom sheet that previews styles from one group, lets the user pick one from a
 * horizontal strip, and confirms the choice through a callback. showPortraitPreview stores the
 * group, the initial style and the callback before the view exists. onCreateView fills the
 * adapter, preloads a rewarded interstitial ad, and defers the first highlight-and-scroll until
 * the list is laid out. selectedStyle is the shared state: taps replace it, the VIP observer
 * rebinds it, and confirm hands it to the caller.
 */
package com.ai.photoart.fx.ui.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ai.photoart.fx.beans.LimitCondition;
import com.ai.photoart.fx.beans.PhotoStyle;
import com.ai.photoart.fx.beans.PhotoStyleGroup;
import com.ai.photoart.fx.common.utils.DisplayUtils;
import com.ai.photoart.fx.databinding.DialogPortraitPreviewBinding;
import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.material.model.MaterialCategory;
import com.ai.photoart.fx.settings.AppSettings;
import com.ai.photoart.fx.ui.common.BaseBottomSheetDialogFragment;
import com.ai.photoart.fx.ui.photo.adapter.ResultStylesAdapter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.generator.art.ai.R;
import com.vellaria.ad.manager.RewardedInterstitialAdManager;

public class PortraitPreviewDialogFragment extends BaseBottomSheetDialogFragment {

    private final static String TAG = StringDecoder.decode("", "");

    private DialogPortraitPreviewBinding binding;

    private ResultStylesAdapter stylesAdapter;

    @Nullable
    private PhotoStyleGroup styleGroup;

    @Nullable
    private PhotoStyle selectedStyle;

    @Nullable
    private StyleSelectCallback callback;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = DialogPortraitPreviewBinding.inflate(inflater, container, false);

        // Starts loading the rewarded interstitial as soon as the sheet opens, ahead of any
        // confirm tap.
        RewardedInterstitialAdManager.getInstance().loadAd();

        binding.confirmButton.setOnClickListener(v -> onConfirmClick(v));
        int imageSize = DisplayUtils.dp2px(getContext(), 72.0F);
        int viewWidth = DisplayUtils.dp2px(getContext(), 90.0F);
        int space = DisplayUtils.dp2px(getContext(), 4.0F);
        // Thumbnails are 72dp inside 90dp cells with 4dp spacing, and the listener sends taps to
        // onStyleSelected.
        stylesAdapter = new ResultStylesAdapter(imageSize, viewWidth, space, 0, this::onStyleSelected);
        // A missing group or child list leaves the adapter without data.
        if (styleGroup != null && styleGroup.getChildList() != null) {
            stylesAdapter.setDataList(styleGroup.getChildList());
        }
        binding.stylesRecycler.setAdapter(stylesAdapter);
        // Posting waits until the RecyclerView has been attached and laid out, so the scroll in
        // applyStyle has item positions to work with.
        binding.stylesRecycler.post(this::refreshSelectedStyle);
        observeVipStatus();
        return binding.getRoot();
    }

    private void observeVipStatus() {
        AppSettings.getInstance().liveData.getVipTypeLiveData().observe(this, this::onVipStatusChanged);
    }

    private void onVipStatusChanged(Integer vipStatus) {
        // Updates the button to the new VIP state and rebinds the current style so its text and
        // limit condition match. This also runs once with the current value when observing starts.
        binding.confirmButton.setVipType(vipStatus);
        bindStyle(selectedStyle);
    }

    private void onConfirmClick(View view) {
        if (callback != null) {
            // selectedStyle may still be null if none was passed in and none was tapped, and the
            // callback receives it as is.
            callback.onStyleConfirmed(selectedStyle);
        }
        dismissAllowingStateLoss();
    }

    private void onStyleSelected(PhotoStyle style) {
        selectedStyle = style;
        // A tap does not scroll, since the tapped cell is already on screen.
        applyStyle(style, false);
    }

    private void refreshSelectedStyle() {
        applyStyle(selectedStyle, true);
    }

    private void scrollToStylePosition(int position) {
        // Returns early when the view is gone or the fragment has no context, as can happen when
        // the posted refresh runs late.
        if (binding == null || getContext() == null) return;

        final int screenWidth = DisplayUtils.getScreenWidth(getContext());
        final int spacing = DisplayUtils.dp2px(getContext(), 12.0F);
        final int viewWidth = DisplayUtils.dp2px(getContext(), 80.0F);

        RecyclerView.LayoutManager layoutManager = binding.stylesRecycler.getLayoutManager();
        // The offset centres the cell. For example, on a 1080px screen at density 3, 80dp is 240px
        // and 12dp is 36px, so the offset is 540 − 120 − 36 = 384px from the left edge. Any other
        // layout manager falls back to a plain scroll that only makes the item visible.
        if (layoutManager instanceof LinearLayoutManager) {
            ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(position, screenWidth / 2 - viewWidth / 2 - spacing);
        } else {
            binding.stylesRecycler.scrollToPosition(position);
        }
    }

    public static void showPortraitPreview(FragmentManager fragmentManager, PhotoStyleGroup styleGroup, PhotoStyle selectStyle, StyleSelectCallback callback) {
        try {
            PortraitPreviewDialogFragment fragment = new PortraitPreviewDialogFragment();
            fragment.styleGroup = styleGroup;
            fragment.selectedStyle = selectStyle;
            fragment.callback = callback;
            fragment.show(fragmentManager, TAG);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface StyleSelectCallback {

        void onStyleConfirmed(PhotoStyle selectedStyle);
    }

    private void bindStyle(PhotoStyle item) {
        // The guard lets callers pass a null style or call after the view is gone, as the VIP
        // observer and the posted refresh may do.
        if (binding == null || isDetached() || isRemoving() || item == null) {
            return;
        }

        Glide.with(binding.previewImage)
                .load(item.getPreviewPic())
                .priority(Priority.IMMEDIATE)
                .placeholder(R.color.color_black_800)
                .into(binding.previewImage);

        // AI portrait styles get their own button label, and every other category uses the generic
        // generate text.
        binding.confirmButton.setButtonText(item.getCategoryId() == MaterialCategory.AI_PORTRAIT? R.string.make_ai_portraits : R.string.action_generate);
        binding.confirmButton.setLimitCondition(LimitCondition.obtainStyle(item));
    }

    private void applyStyle(PhotoStyle photoStyle, boolean shouldScroll) {
        if (photoStyle == null) {
            return;
        }
        bindStyle(photoStyle);

        stylesAdapter.setSelectedStyle(photoStyle);
        if (shouldScroll) {
            //find new position
            int position = stylesAdapter.indexOf(photoStyle);
            // A result of -1 means the style is not in the adapter's list, so no scroll happens.
            if (position != -1) {
                scrollToStylePosition(position);
            }
        }
    }
}
