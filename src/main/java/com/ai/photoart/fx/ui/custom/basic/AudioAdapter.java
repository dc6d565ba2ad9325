/*
 * Shows each audio entry as a list row with its name, a readable size and a minutes-and-seconds
 * duration. A tap on a row passes the item bound to that row to a listener that the owner sets.
 * When the list is updated, rows are matched and treated as unchanged by id alone.
 */
package com.ai.photoart.fx.ui.custom.basic;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.beans.AudioItem;
import com.ai.photoart.fx.databinding.ItemAudioBinding;
import com.ai.photoart.fx.settings.AppSettings;
import com.ai.photoart.fx.ui.common.MultiTypeDataBoundListAdapter;

import java.util.Locale;

public class AudioAdapter extends MultiTypeDataBoundListAdapter<AudioItem, ItemAudioBinding> {

    private AudioAdapter.ItemClickListener clickListener;

    /**
     * Drops the sub-second part and splits the rest into minutes and seconds; for example 125,999
     * ms gives 125 s, so min 2 and sec 5. Both are passed to a decoded pattern under Locale.US, so
     * the digits come out the same whatever the device locale is.
     */
    static String formatDuration(long ms) {
        long totalSec = ms / 1000L;
        long min = totalSec / 60L;
        long sec = totalSec % 60L;

        return String.format(Locale.US, StringDecoder.decode("", ""), min, sec);
    }

    /**
     * Picks a unit using 1024-based thresholds. Below one mebibyte the kilobyte figure uses
     * integer division, so 1,536 bytes becomes 1 before the suffix. Larger sizes are computed as a
     * double, so 5,767,168 bytes gives 5.5 for the megabyte pattern.
     */
    static String formatSize(long bytes) {
        if (bytes < 1024L) {
            return bytes + StringDecoder.decode("", "");
        }
        if (bytes < 1024L * 1024) {
            return (bytes / 1024L) + StringDecoder.decode("", "");
        }
        if (bytes < 1024L * 1024 * 1024) {
            double mb = bytes / (1024.0 * 1024.0);
            return String.format(Locale.US, AppSettings.key(StringDecoder.decode("", ""), "%.1f MB"), mb);
        }
        double gb = bytes / (1024.0 * 1024.0 * 1024.0);
        return String.format(Locale.US, AppSettings.key(StringDecoder.decode("", ""), "%.1f GB"), gb);
    }

    private void onItemViewClicked(ItemAudioBinding binding, View view) {
        if (clickListener != null) {
            // The item is read from the binding when the click happens, so a recycled row reports
            // whatever item bindItem last stored on it.
            clickListener.onItemClick(binding.getItem());
        }
    }

    public void setOnItemClickListener(ItemClickListener onItemClickListener) {
        clickListener = onItemClickListener;
    }

    @Override
    protected boolean areItemsTheSame(AudioItem oldItem, AudioItem newItem) {
        return oldItem.id == newItem.id;
    }

    @Override
    protected boolean areContentsTheSame(AudioItem oldItem, AudioItem newItem) {
        return oldItem.id == newItem.id;
    }

    @Override
    protected void bindItem(ItemAudioBinding binding, AudioItem item) {
        if (item == null) {
            return;
        }
        // Storing the item on the binding is what lets the click handler find it later.
        binding.setItem(item);
        binding.tvName.setText(item.displayName);
        binding.tvSize.setText(formatSize(item.size));
        binding.tvDuration.setText(formatDuration(item.duration));
    }

    @NonNull
    @Override
    protected ItemAudioBinding createBinding(ViewGroup parent) {
        ItemAudioBinding binding = ItemAudioBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
        // The listener is attached once when the row is created, not on every bind, so it must not
        // capture a specific item.
        binding.getRoot().setOnClickListener(v -> onItemViewClicked(binding, v));
        return binding;
    }

    public interface ItemClickListener {
        void onItemClick(AudioItem item);
    }

}
