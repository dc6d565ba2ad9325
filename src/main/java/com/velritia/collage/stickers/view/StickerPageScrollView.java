/*
 * Shows a six-column grid of stickers built in the constructor from a fixed list of strings, each
 * turned into a text sticker in group Emoji. User actions go to the delegate: a tap on a cell
 * reports that sticker, the back and library buttons report the tool name, and each scroll reports
 * the first and last visible positions. Every delegate call is skipped while no delegate is set.
 */
package com.velritia.collage.stickers.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ai.photoart.fx.databinding.ItemStickerBinding;
import com.ai.photoart.fx.databinding.ScrollPageViewStickerBinding;
import com.ai.photoart.fx.ui.common.DataBoundViewHolder;
import com.bumptech.glide.Glide;
import com.velritia.collage.stickers.info.StickerInfo;

import editor.EditorActionListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The sticker panel: a grid of stickers; a tap puts the sticker on the picture.
 */
public class StickerPageScrollView extends LinearLayout {

    /**
     * Tool name passed to the delegate by both the back and the library button.
     */
    public static final String TOOL = "sticker";
    /**
     * Each string becomes one text sticker in this order, with its index plus one as resId, so ids
     * run from 1 to the list length.
     */
    private static final String[] EMOJI = {"\uD83D\uDE00", "\uD83D\uDE02", "\uD83D\uDE0D", "\uD83D\uDE0E",
            "\uD83E\uDD73", "\uD83D\uDC4D", "\u2764\uFE0F", "\uD83D\uDD25", "\u2B50", "\uD83C\uDF08",
            "\uD83C\uDF89", "\uD83D\uDC31"};

    public interface StickerDelegate extends EditorActionListener {
        void onStickerAdded(StickerInfo sticker);

        /**
         * The stickers from startTag to endTag (positions in the grid) are in view.
         */
        void onTagRange(int startTag, int endTag);
    }

    private ScrollPageViewStickerBinding binding;
    private StickerDelegate delegate;
    private final List<StickerInfo> stickers = new ArrayList<>();

    public StickerPageScrollView(Context context) {
        this(context, null);
    }

    public StickerPageScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        binding = ScrollPageViewStickerBinding.inflate(LayoutInflater.from(context), this, true);
        for (int i = 0; i < EMOJI.length; i++) {
            stickers.add(StickerInfo.textSticker(i + 1, EMOJI[i], "Emoji"));
        }
        binding.recyclerView.setLayoutManager(new GridLayoutManager(context, 6));
        binding.recyclerView.setAdapter(new StickerAdapter());
        binding.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // When the grid shows nothing, both positions come back as
                // RecyclerView.NO_POSITION.
                GridLayoutManager manager = (GridLayoutManager) recyclerView.getLayoutManager();
                if (delegate != null && manager != null) {
                    delegate.onTagRange(manager.findFirstVisibleItemPosition(), manager.findLastVisibleItemPosition());
                }
            }
        });
        binding.backButton.setOnClickListener(v -> {
            if (delegate != null) {
                delegate.onToolClick(TOOL);
            }
        });
        binding.libraryButton.setOnClickListener(v -> {
            if (delegate != null) {
                delegate.onLibraryRequested(TOOL);
            }
        });
    }

    public void setDelegate(StickerDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * Scrolls to the sticker at the given position.
     */
    public void selectStickerGroup(int position) {
        // Positions outside the list are ignored instead of being passed to the RecyclerView.
        if (position >= 0 && position < stickers.size()) {
            binding.recyclerView.scrollToPosition(position);
        }
    }

    /**
     * Reads the outer stickers list directly; that list is filled before the adapter is set and is
     * not changed afterwards.
     */
    private class StickerAdapter extends RecyclerView.Adapter<DataBoundViewHolder<ItemStickerBinding>> {

        @NonNull
        @Override
        public DataBoundViewHolder<ItemStickerBinding> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new DataBoundViewHolder<>(ItemStickerBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull DataBoundViewHolder<ItemStickerBinding> holder, int position) {
            StickerInfo info = stickers.get(position);
            // The binding gets the info, and the views are also set directly: text stickers show
            // their text and hide the image, and image stickers show empty text and load imagePath
            // with Glide.
            holder.binding.setStickerInfo(info);
            holder.binding.tvSticker.setText(info.isText() ? info.text : "");
            holder.binding.ivSticker.setVisibility(info.isText() ? View.GONE : View.VISIBLE);
            if (!info.isText()) {
                Glide.with(holder.binding.ivSticker).load(info.imagePath).into(holder.binding.ivSticker);
            }
            // The listener captures this position's info and is replaced on every rebind, so a
            // recycled cell always reports the sticker it now shows.
            holder.itemView.setOnClickListener(v -> {
                if (delegate != null) {
                    delegate.onStickerAdded(info);
                }
            });
            // Applies the binding now rather than on the next frame, so the cell is measured with
            // its content.
            holder.binding.executePendingBindings();
        }

        @Override
        public int getItemCount() {
            return stickers.size();
        }
    }
}
