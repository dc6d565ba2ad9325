/*
 * Builds the text tool's three pickers, for fonts, text colors and text backgrounds, and tells the
 * delegate about each tap while marking the choice itself. Fonts are a fixed set of six system
 * typefaces. Colors and backgrounds both come from one PatternGroupInfo.colorInfo() group, with a
 * transparent entry added at the front of the backgrounds. Fonts and colors are drawn by inner
 * adapters that read this view's lists and selection fields, while backgrounds reuse
 * PatternAdapter. The setXxxSelectedItem methods restore a selection without calling the delegate.
 */
package com.ai.photoart.fx.ui.photo.editor.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.ai.photoart.fx.databinding.ItemColorBinding;
import com.ai.photoart.fx.databinding.ItemFontBinding;
import com.ai.photoart.fx.databinding.ScrollPageViewTextBinding;
import com.ai.photoart.fx.ui.common.DataBoundViewHolder;
import com.ai.photoart.fx.ui.photo.editor.adapter.PatternAdapter;
import com.velritia.collage.model.PatternGroupInfo;
import com.velritia.collage.model.PatternInfo;
import com.velritia.collage.ui.custom.text.helpr.TextFontInfo;
import com.velritia.collage.view.compose.color.ColorItem;

import editor.EditorActionListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The text panel: the font, the text color and the background behind the text.
 */
public class TextPageScrollView extends LinearLayout {

    public static final String TOOL = "text";

    public interface TextDelegate extends EditorActionListener {
        void onTextFontSelected(TextFontInfo textFontInfo);

        void onTextColorSelected(ColorItem colorItem);

        void onTextBgSelected(PatternInfo patternInfo);
    }

    private ScrollPageViewTextBinding binding;
    private TextDelegate delegate;
    /**
     * All three lists are filled once in the constructor and never changed afterwards, so the
     * inner adapters' item counts stay fixed.
     */
    private final List<TextFontInfo> fonts = new ArrayList<>();
    private final List<ColorItem> colors = new ArrayList<>();
    private final List<PatternInfo> backgrounds = new ArrayList<>();
    private TextFontInfo selectedFont;
    /**
     * Colors are matched by int value, not by ColorItem object, so any swatch with this color
     * shows selected.
     */
    private int selectedColor;
    private final PatternAdapter bgAdapter = new PatternAdapter();

    public TextPageScrollView(@NonNull Context context) {
        this(context, null);
    }

    public TextPageScrollView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        binding = ScrollPageViewTextBinding.inflate(LayoutInflater.from(context), this, true);
        // Each entry pairs a label with a system family name and a Typeface style; the first one
        // is what getDefaultFontItem returns.
        fonts.add(new TextFontInfo("Default", "sans-serif", Typeface.NORMAL));
        fonts.add(new TextFontInfo("Bold", "sans-serif", Typeface.BOLD));
        fonts.add(new TextFontInfo("Serif", "serif", Typeface.NORMAL));
        fonts.add(new TextFontInfo("Italic", "serif", Typeface.ITALIC));
        fonts.add(new TextFontInfo("Mono", "monospace", Typeface.NORMAL));
        fonts.add(new TextFontInfo("Condensed", "sans-serif-condensed", Typeface.NORMAL));
        // One colorInfo() group supplies both lists, so the text colors are the same colors as the
        // non-transparent backgrounds.
        PatternGroupInfo colorGroup = PatternGroupInfo.colorInfo();
        for (PatternInfo info : colorGroup.getBgInfos()) {
            colors.add(new ColorItem(info.getBgColor()));
        }
        // The transparent entry goes first, so index 0 is the no-background default used for the
        // initial selection and by getDefaultBgItem.
        backgrounds.add(PatternInfo.transInfo());
        backgrounds.addAll(colorGroup.getBgInfos());
        selectedFont = fonts.get(0);
        // Matches getDefaultColorItem. If white is not among the group's colors, no swatch shows
        // as selected.
        selectedColor = Color.WHITE;

        binding.fontList.setAdapter(new FontAdapter());
        binding.colorList.setAdapter(new ColorAdapter());
        bgAdapter.setDataList(backgrounds);
        // This is the same object that getDefaultBgItem returns, so PatternAdapter's identity test
        // marks it.
        bgAdapter.setSelectedItem(backgrounds.get(0));
        bgAdapter.setOnItemClickListener(item -> {
            // Marks the tapped item before calling the delegate, so the list updates even when no
            // delegate is set.
            bgAdapter.setSelectedItem(item);
            if (delegate != null) {
                delegate.onTextBgSelected(item);
            }
        });
        binding.bgList.setAdapter(bgAdapter);
        binding.backButton.setOnClickListener(v -> {
            if (delegate != null) {
                // Back reaches the delegate as a tool click carrying this tool's name.
                delegate.onToolClick(TOOL);
            }
        });
    }

    public void setDelegate(TextDelegate delegate) {
        this.delegate = delegate;
    }

    public TextFontInfo getDefaultFontItem() {
        return fonts.get(0);
    }

    public ColorItem getDefaultColorItem() {
        // Builds a new ColorItem on every call rather than returning one from the color list.
        return new ColorItem(Color.WHITE);
    }

    public PatternInfo getDefaultBgItem() {
        return backgrounds.get(0);
    }

    public void setFontSelectedItem(TextFontInfo font) {
        selectedFont = font;
        // Redraws the whole font list; a font that is not in the list is stored but marks no row.
        notifyList(binding.fontList);
    }

    public void setColorSelectedItem(int color) {
        selectedColor = color;
        notifyList(binding.colorList);
    }

    public void setBgSelectedItem(PatternInfo pattern) {
        bgAdapter.setSelectedItem(pattern);
    }

    private static void notifyList(RecyclerView list) {
        if (list.getAdapter() != null) {
            list.getAdapter().notifyDataSetChanged();
        }
    }

    private class FontAdapter extends RecyclerView.Adapter<DataBoundViewHolder<ItemFontBinding>> {

        @NonNull
        @Override
        public DataBoundViewHolder<ItemFontBinding> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new DataBoundViewHolder<>(ItemFontBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull DataBoundViewHolder<ItemFontBinding> holder, int position) {
            TextFontInfo font = fonts.get(position);
            ItemFontBinding b = holder.binding;
            b.setTextFontInfo(font);
            b.fontText.setText(font.getName());
            b.fontText.setTypeface(font.getTypeface());
            // These fonts are all built in, so the download overlay is always hidden.
            b.downloadingLayout.setVisibility(View.GONE);
            // Identity test: only the same TextFontInfo object is marked, so a restored font must
            // be one obtained from this view, such as getDefaultFontItem.
            b.selectedStroke.setVisibility(font == selectedFont ? View.VISIBLE : View.GONE);
            b.getRoot().setOnClickListener(v -> {
                // Marks the font first and then reports it, the same order as the background list.
                setFontSelectedItem(font);
                if (delegate != null) {
                    delegate.onTextFontSelected(font);
                }
            });
            b.executePendingBindings();
        }

        @Override
        public int getItemCount() {
            return fonts.size();
        }
    }

    private class ColorAdapter extends RecyclerView.Adapter<DataBoundViewHolder<ItemColorBinding>> {

        @NonNull
        @Override
        public DataBoundViewHolder<ItemColorBinding> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new DataBoundViewHolder<>(ItemColorBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull DataBoundViewHolder<ItemColorBinding> holder, int position) {
            ColorItem item = colors.get(position);
            ItemColorBinding b = holder.binding;
            b.setColorItem(item);
            b.viewColor.setBackgroundColor(item.getColor());
            // Compared by color value, so restoring a color needs only the int.
            b.ivSelected.setVisibility(item.getColor() == selectedColor ? View.VISIBLE : View.GONE);
            b.getRoot().setOnClickListener(v -> {
                setColorSelectedItem(item.getColor());
                if (delegate != null) {
                    delegate.onTextColorSelected(item);
                }
            });
            b.executePendingBindings();
        }

        @Override
        public int getItemCount() {
            return colors.size();
        }
    }
}
