/*
 * Drives the crop tool panel: a strip of eight aspect ratio choices, two flip buttons, a rotation
 * seek bar, a revert button, and back and apply buttons, each forwarding to a CropPageDelegate.
 * The rotation bar reports the change since its last progress value rather than an absolute angle.
 * Revert is enabled by any flip or any finished rotation drag, and disabled again by revert or
 * reset, so it tracks whether there is an edit to undo.
 */
package com.ai.photoart.fx.ui.photo.editor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ai.photoart.fx.common.utils.DisplayUtils;
import com.ai.photoart.fx.databinding.ScrollPageViewCropBinding;
import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.settings.AppSettings;
import com.ai.photoart.fx.ui.photo.editor.adapter.CropAdapter;
import com.generator.art.ai.R;
import com.velritia.collage.model.CropRatioInfo;

import editor.EditorActionListener;

import java.util.ArrayList;

/**
 * All three constructors call setupViews, so the ratio list and adapter exist before any public
 * call.
 */
public class CropPageScrollView extends LinearLayout {

    public interface CropPageDelegate extends EditorActionListener {
        void onBitmapReset();

        void onCropRatioSelected(CropRatioInfo ratioInfo);

        void onFlipHorizontal();

        void onRotateDegreeChanged(float degree);

        void onFlipVertical();
    }

    private final String lookupKey = StringDecoder.decode("", "");
    /**
     * Middle of the rotation bar, which reset returns to.
     */
    private static final int DEFAULT_PROGRESS = 50;
    private static final int DEFAULT_POSITION = 0;

    private ScrollPageViewCropBinding binding;

    private CropPageDelegate delegate;

    private CropAdapter adapter;
    private ArrayList<CropRatioInfo> cropRatios;

    public CropPageScrollView(@NonNull Context context) {
        super(context);
        setupViews();
    }

    private void setupViews() {
        binding = ScrollPageViewCropBinding.inflate(LayoutInflater.from(getContext()), this, true);
        binding.backButton.setOnClickListener(this::onCancelClick);
        binding.boostButton.setOnClickListener(this::onApplyClick);

        // Revert starts disabled because nothing has changed yet.
        binding.customContainer.setEnabled(false);
        binding.customContainer.setOnClickListener(this::onRevertClick);

        cropRatios = new ArrayList<>();
        // The first argument is an id that differs from the list position; for example, the fifth
        // entry carries 7 and the last carries 4. Ratios must therefore be matched by object or id
        // rather than by index.
        cropRatios.add(new CropRatioInfo(0,
                R.drawable.ic_crop_free_sel,
                R.string.crop_free));
        cropRatios.add(new CropRatioInfo(1,
                R.drawable.ic_crop_1_1_sel,
                R.string.crop_1_1));
        cropRatios.add(new CropRatioInfo(2,
                R.drawable.ic_crop_3_4_sel,
                R.string.crop_3_4));
        cropRatios.add(new CropRatioInfo(3,
                R.drawable.ic_crop_2_3_sel,
                R.string.crop_2_3));
        cropRatios.add(new CropRatioInfo(7,
                R.drawable.ic_crop_9_16_sel,
                R.string.crop_9_16));
        cropRatios.add(new CropRatioInfo(5,
                R.drawable.ic_crop_4_3_sel,
                R.string.crop_4_3));
        cropRatios.add(new CropRatioInfo(6,
                R.drawable.ic_crop_3_2_sel,
                R.string.crop_3_2));
        cropRatios.add(new CropRatioInfo(4,
                R.drawable.ic_crop_16_9_sel,
                R.string.crop_16_9));
        adapter = new CropAdapter();
        adapter.setOnItemClickListener(this::onRatioItemSelected);
        adapter.setDataList(cropRatios);
        // The list is already bound, so the default highlight is the first entry.
        adapter.setSelectedItem(getDefaultItem());
        binding.gridPhotoButton.setAdapter(adapter);

        // onAspectClick ends in onFlipVertical, and the custom button's onRotateClick ends in
        // onFlipHorizontal.
        binding.changeOriginButton.setOnClickListener(this::onAspectClick);

        binding.customButton.setOnClickListener(this::onRotateClick);

        binding.imageEditorButton.setProgress(DEFAULT_PROGRESS);
        binding.imageEditorButton.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            // Progress at the previous callback, used to turn the absolute progress into a step.
            private int lastProgress = DEFAULT_PROGRESS;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags are reported. For example, with a last value of 50, dragging to 58
                // sends 8, and dragging back to 55 then sends -3.
                if (fromUser && null != delegate) {
                    delegate.onRotateDegreeChanged(progress - lastProgress);
                }
                // Also updated on programmatic changes, so a reset jump to 50 is not counted in
                // the next drag.
                lastProgress = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // A finished drag makes revert available.
                binding.customContainer.setEnabled(true);
            }
        });
    }

    private void onCancelClick(View view) {
        if (null != delegate) {
            delegate.onToolClose(AppSettings.key(StringDecoder.decode("", ""), "crop"));
        }
    }

    private void onApplyClick(View view) {
        if (null != delegate) {
            delegate.onToolClick(AppSettings.key(StringDecoder.decode("", ""), "crop"));
        }
    }

    /**
     * Revert disables itself before asking the host to restore the bitmap. The rotation bar is not
     * moved back here.
     */
    private void onRevertClick(View view) {
        binding.customContainer.setEnabled(false);
        if (null != delegate) {
            delegate.onBitmapReset();
        }
    }

    /**
     * The host is told first, then the strip highlight moves without scrolling.
     */
    private void onRatioItemSelected(CropRatioInfo item) {
        if (null == item) {
            return;
        }

        if (null != delegate) {
            delegate.onCropRatioSelected(item);
        }

        selectRatio(item, false);
    }

    private void onAspectClick(View view) {
        binding.customContainer.setEnabled(true);
        if (null != delegate) {
            delegate.onFlipVertical();
        }
    }

    private void onRotateClick(View view) {
        binding.customContainer.setEnabled(true);
        if (null != delegate) {
            delegate.onFlipHorizontal();
        }
    }

    /**
     * Centres the item using a fixed 62dp item width. With a 1080px screen and 186px items,
     * position 3 gives 558 - 447 = 111, so a strip sitting at 0 smooth-scrolls by 111px.
     */
    private void scrollToPosition(int position, boolean smooth) {
        int screenWidth = DisplayUtils.getScreenWidth(getContext());
        int itemWidth = DisplayUtils.dp2px(getContext(), 62.0f);
        if (smooth) {
            int offset = itemWidth * position - (screenWidth / 2 - itemWidth / 2);
            int currentOffset = binding.gridPhotoButton.computeHorizontalScrollOffset();
            // In right-to-left layout the target mirrors across the content width: 8 × 186 - 1080
            // - 111 = 297.
            if (binding.gridPhotoButton.getLayoutDirection() == LAYOUT_DIRECTION_RTL) {
                offset = cropRatios.size() * itemWidth - screenWidth - offset;
            }
            int scrollByX = offset - currentOffset;
            if (Math.abs(scrollByX) < screenWidth) {
                binding.gridPhotoButton.smoothScrollBy(scrollByX, 0);
                return;
            }
        }
        // Jumps of a full screen or more, and non-smooth calls, use the same centring offset
        // without animation.
        RecyclerView.LayoutManager layoutManager = binding.gridPhotoButton.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(position, screenWidth / 2 - itemWidth / 2);
        } else {
            binding.gridPhotoButton.scrollToPosition(position);
        }
    }

    private void selectRatio(CropRatioInfo photoStyle, boolean scroll) {
        if (null == photoStyle) {
            return;
        }
        adapter.setSelectedItem(photoStyle);
        if (scroll) {
            // Scrolls only when the adapter finds the item.
            int pos = adapter.indexOf(photoStyle);
            if (pos != -1) {
                scrollToPosition(pos, true);
            }
        }
    }

    /**
     * Highlights the first ratio and smooth-scrolls to it without telling the delegate; does
     * nothing without an adapter or ratios.
     */
    public void selectFirstItem() {
        if (null == adapter || null == cropRatios || cropRatios.size() <= 0) {
            return;
        }
        selectRatio(cropRatios.get(DEFAULT_POSITION), true);
    }

    public CropRatioInfo getDefaultItem() {
        return null != adapter ? adapter.getItemAt(DEFAULT_POSITION) : null;
    }

    public int getDefaultProgress() {
        return DEFAULT_PROGRESS;
    }

    /**
     * Back to the start: no rotation, nothing to revert.
     */
    public void reset() {
        // setProgress fires onProgressChanged with fromUser false, so no rotation is sent and only
        // lastProgress is realigned.
        binding.imageEditorButton.setProgress(DEFAULT_PROGRESS);
        binding.customContainer.setEnabled(false);
    }

    public void setDelegate(CropPageDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * Inflation constructor; like the others it builds the views straight away.
     */
    public CropPageScrollView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        setupViews();
    }

    public CropPageScrollView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setupViews();
    }
}
