/*
 * Shows a bottom sheet that previews one photo style as before and after images, with a strip of
 * sibling styles to switch between. show writes the selected style, the style list and the
 * callback straight into the new instance before showing it, and it makes sure the chosen style is
 * in the list. onCreateView builds the strip's adapter over that list and binds the selected
 * style. Tapping a style in the strip updates selectedStyle and rebinds, and Continue closes the
 * sheet and passes the current selection on. Because this state lives in plain fields, an instance
 * recreated by the system starts with an empty list, no style and no callback, and bindStyle then
 * does nothing.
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
import com.ai.photoart.fx.beans.PhotoStyle;
import com.ai.photoart.fx.common.utils.DisplayUtils;
import com.ai.photoart.fx.databinding.DialogStylePreviewBinding;
import com.ai.photoart.fx.ui.common.BaseBottomSheetDialogFragment;
import com.ai.photoart.fx.ui.photo.adapter.ResultStylesAdapter;
import com.ai.photoart.fx.ui.photo.basic.StyleBusinessHelper;
import com.bumptech.glide.Glide;
import com.generator.art.ai.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Before/after preview of a photo style, with the business's other styles to switch to.
 * Continue hands the chosen style to the callback, which goes on to pick a photo.
 */
public class StylePreviewDialogFragment extends BaseBottomSheetDialogFragment {

    private static final String TAG = StringDecoder.decode("", "");

    private DialogStylePreviewBinding binding;
    private ResultStylesAdapter stylesAdapter;
    @Nullable
    private PhotoStyle selectedStyle;
    /**
     * The list handed to the strip's adapter. It holds selectedStyle either at its position in the
     * caller's list or at index 0.
     */
    @NonNull
    private final List<PhotoStyle> styles = new ArrayList<>();
    @Nullable
    private PreviewCallback callback;

    public static void show(@NonNull FragmentManager fragmentManager,
                            @NonNull PhotoStyle photoStyle,
                            @Nullable List<PhotoStyle> styleList,
                            @Nullable PreviewCallback callback) {
        try {
            StylePreviewDialogFragment fragment = new StylePreviewDialogFragment();
            fragment.selectedStyle = photoStyle;
            if (styleList != null) {
                fragment.styles.addAll(styleList);
            }
            // contains uses PhotoStyle.equals. If the caller's list lacks the chosen style, the
            // style is put first so the strip always offers it. For example, a list [B, C] with
            // style A becomes [A, B, C], and a null list becomes [A].
            if (!fragment.styles.contains(photoStyle)) {
                fragment.styles.add(0, photoStyle);
            }
            fragment.callback = callback;
            fragment.show(fragmentManager, TAG);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = DialogStylePreviewBinding.inflate(inflater, container, false);
        binding.btnContinue.setOnClickListener(this::onContinueClick);
        // Thumbnails are 72dp inside cells 80dp wide with 4dp spacing, converted to pixels for the
        // screen density.
        int imageSize = DisplayUtils.dp2px(getContext(), 72.0F);
        int viewWidth = DisplayUtils.dp2px(getContext(), 80.0F);
        int space = DisplayUtils.dp2px(getContext(), 4.0F);
        stylesAdapter = new ResultStylesAdapter(imageSize, viewWidth, space, 0, this::onStyleSelected);
        stylesAdapter.setDataList(styles);
        binding.recyclerView.setAdapter(stylesAdapter);
        // With only the selected style in the list there is nothing to switch to, so the strip is
        // removed from the layout.
        binding.recyclerView.setVisibility(styles.size() > 1 ? View.VISIBLE : View.GONE);
        // This first bind happens only after binding and stylesAdapter exist, and bindStyle
        // returns early before that point.
        bindStyle(selectedStyle);
        return binding.getRoot();
    }

    private void onStyleSelected(PhotoStyle style) {
        selectedStyle = style;
        bindStyle(style);
    }

    private void bindStyle(@Nullable PhotoStyle style) {
        // Guards against calls made before onCreateView and against having no selection, as in a
        // recreated instance.
        if (binding == null || style == null) {
            return;
        }
        stylesAdapter.setSelectedStyle(style);
        binding.tvTitle.setText(style.getTitleText());
        Glide.with(binding.ivBefore).load(style.getOriginPic()).placeholder(R.color.color_black_800).into(binding.ivBefore);
        Glide.with(binding.ivAfter).load(style.getPreviewPic()).placeholder(R.color.color_black_800).into(binding.ivAfter);
        // Rebound on every switch, so the Continue button's limit condition always follows the
        // style currently shown.
        binding.btnContinue.setLimitCondition(StyleBusinessHelper.getStyleLimitCondition(style));
    }

    private void onContinueClick(View view) {
        // The selection is read into a local first, so the callback receives the style that was
        // shown when Continue was tapped. The dismiss is requested before the callback runs.
        PhotoStyle style = selectedStyle;
        dismissAllowingStateLoss();
        // With no callback or no selection, Continue only closes the sheet.
        if (callback != null && style != null) {
            callback.onStyleSelected(style);
        }
    }

    public interface PreviewCallback {
        void onStyleSelected(PhotoStyle photoStyle);
    }
}
