/*
 * Feeds a RecyclerView an apparently endless strip of style previews. getItemCount reports
 * Integer.MAX_VALUE whenever the list has items, and onBindViewHolder maps each position back into
 * the list with a modulus. setStyles swaps the list and rebinds everything. Each bind hands the
 * style to the data binding and loads its preview picture with Glide, showing a dark color on load
 * failure. Subclasses may override createBinding and bindStyle, while holder creation and the bind
 * flow stay final.
 */
package com.ai.photoart.fx.settings;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.ai.photoart.fx.beans.PhotoStyle;
import com.ai.photoart.fx.databinding.ItemIntroStyleBinding;
import com.ai.photoart.fx.ui.common.DataBoundViewHolder;
import com.generator.art.ai.R;

import java.util.List;

public class IntroStylesAdapter extends RecyclerView.Adapter<DataBoundViewHolder<ItemIntroStyleBinding>> {

    /**
     * Null until setStyles runs; getItemCount returns 0 then, so no bind reaches this list while
     * it is null.
     */
    @Nullable
    protected List<PhotoStyle> styles;

    /**
     * A null item is skipped, so the recycled view keeps whatever it showed before.
     */
    protected void bindStyle(ItemIntroStyleBinding binding, PhotoStyle item) {
        if (item == null) {
            return;
        }

        binding.setStyle(item);

        com.bumptech.glide.Glide.with(binding.ivStyle)
                .load(item.getPreviewListPic())
                .useAnimationPool(true)
                .error(R.color.color_black_900)
                .into(binding.ivStyle);
    }

    protected ItemIntroStyleBinding createBinding(ViewGroup parent) {
        return ItemIntroStyleBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
    }

    // Positions wrap around the list so it scrolls endlessly
    @Override
    public final void onBindViewHolder(DataBoundViewHolder<ItemIntroStyleBinding> holder, int position) {
        // With 5 styles, position 12 gives index 2. The zero test only keeps the modulus from
        // dividing by zero, since an empty list reports no items.
        int index = styles.size() != 0 ? position % styles.size() : position;
        bindStyle(holder.binding, styles.get(index));
        // Applies setStyle at once rather than on the next frame, so a recycled row does not
        // briefly show its previous style.
        holder.binding.executePendingBindings();
    }

    @NonNull
    @Override
    public final DataBoundViewHolder<ItemIntroStyleBinding> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ItemIntroStyleBinding binding = createBinding(parent);
        return new DataBoundViewHolder<>(binding);
    }

    public void setStyles(List<PhotoStyle> newStyles) {
        // The caller's list is kept by reference, not copied.
        this.styles = newStyles;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return (styles != null && styles.size() != 0) ? Integer.MAX_VALUE : 0;
    }

}
