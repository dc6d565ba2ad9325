/*
 * Inflates the adjust panel, which holds a kind list and a 0..200 seek bar whose midpoint of 100
 * means no change. The shown value and the value sent to the surface are the progress minus 100,
 * so both run from -100 to 100. The surface is not held here: getSurface fetches it from the
 * hosting PhotoResultEditorActivity on each use, and every surface call is skipped in any other
 * context. Choosing a kind reloads the slider from the surface's stored value for that kind.
 * Confirm hands the delegate the surface's result bitmap, or the untouched origin image when there
 * is no surface.
 */
package com.ai.photoart.fx.ui.photo.editor.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.ai.photoart.fx.adjust.AdjustFilterSurfaceView;
import com.ai.photoart.fx.databinding.ItemAdjustBinding;
import com.ai.photoart.fx.databinding.ScrollPageViewAdjustBinding;
import com.ai.photoart.fx.ui.common.DataBoundViewHolder;
import com.ai.photoart.fx.ui.photo.PhotoResultEditorActivity;
import com.generator.art.ai.R;

import editor.EditorActionListener;

import java.util.Locale;

/**
 * The adjust panel: pick brightness, contrast, saturation or warmth and move the slider; the
 * editor's adjust surface shows the result, which is applied on confirm.
 */
public class AdjustPageScrollView extends LinearLayout {

    public static final String TOOL = "adjust";
    /**
     * Labels in list order. The kind list has one row per entry, and a row's position is the kind
     * value passed to selectKind and compared with selectedKind.
     */
    private static final int[] NAMES = {R.string.brightness, R.string.contrast, R.string.saturation, R.string.warmth};

    public interface AdjustDelegate extends EditorActionListener {
        void onAdjustResult(Bitmap bmp);
    }

    private ScrollPageViewAdjustBinding binding;
    private AdjustDelegate delegate;
    private Bitmap originImage;
    /**
     * Starts on brightness, the same kind setOriginImage reselects.
     */
    private int selectedKind = AdjustFilterSurfaceView.BRIGHTNESS;

    public AdjustPageScrollView(@NonNull Context context) {
        this(context, null);
    }

    public AdjustPageScrollView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        binding = ScrollPageViewAdjustBinding.inflate(LayoutInflater.from(context), this, true);
        binding.recyclerView.setAdapter(new KindAdapter());
        // The range is 0..200 with 100 as the neutral middle: progress 150 shows 50 and sets the
        // kind's value to 50.
        binding.seekBar.setMax(200);
        binding.seekBar.setProgress(100);
        binding.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                binding.tvValue.setText(String.format(Locale.getDefault(), "%d", progress - 100));
                AdjustFilterSurfaceView surface = getSurface();
                // Only user drags reach the surface. setProgress in selectKind also fires this
                // callback, with fromUser false, so loading a kind's stored value updates the
                // label without writing the value back.
                if (fromUser && surface != null) {
                    surface.setValue(selectedKind, progress - 100);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        binding.backButton.setOnClickListener(v -> {
            if (delegate != null) {
                // Back sends no bitmap, only the close request carrying this tool's name.
                delegate.onToolClose(TOOL);
            }
        });
        binding.confirmButton.setOnClickListener(v -> {
            AdjustFilterSurfaceView surface = getSurface();
            if (delegate != null) {
                // Without a surface, the origin image goes back unchanged.
                delegate.onAdjustResult(surface != null ? surface.getResultBitmap() : originImage);
            }
        });
    }

    @Nullable
    private AdjustFilterSurfaceView getSurface() {
        // Looked up on every call and never cached; any context other than
        // PhotoResultEditorActivity gives null.
        return getContext() instanceof PhotoResultEditorActivity
                ? ((PhotoResultEditorActivity) getContext()).getAdjustSurface() : null;
    }

    public void setDelegate(AdjustDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * Starts adjusting a new picture, all values back at 0.
     */
    public void setOriginImage(Bitmap bitmap) {
        // Keeps the bitmap as confirm's fallback and reselects brightness, which reloads the
        // slider and redraws the kind list.
        this.originImage = bitmap;
        selectKind(AdjustFilterSurfaceView.BRIGHTNESS);
    }

    private void selectKind(int kind) {
        selectedKind = kind;
        AdjustFilterSurfaceView surface = getSurface();
        // Adding 100 maps the surface's -100..100 value onto the slider: a stored -30 puts the
        // slider at 70. With no surface, the slider goes to the neutral 100.
        binding.seekBar.setProgress((surface != null ? surface.getValue(kind) : 0) + 100);
        RecyclerView.Adapter<?> adapter = binding.recyclerView.getAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private class KindAdapter extends RecyclerView.Adapter<DataBoundViewHolder<ItemAdjustBinding>> {

        @NonNull
        @Override
        public DataBoundViewHolder<ItemAdjustBinding> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new DataBoundViewHolder<>(ItemAdjustBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull DataBoundViewHolder<ItemAdjustBinding> holder, int position) {
            holder.binding.setName(getContext().getString(NAMES[position]));
            holder.binding.tvName.setText(NAMES[position]);
            holder.binding.getRoot().setSelected(position == selectedKind);
            // The holder's position is read at click time rather than captured at bind time, so it
            // follows later moves of the row.
            holder.binding.getRoot().setOnClickListener(v -> selectKind(holder.getBindingAdapterPosition()));
            holder.binding.executePendingBindings();
        }

        @Override
        public int getItemCount() {
            return NAMES.length;
        }
    }
}
