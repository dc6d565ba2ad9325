/*
 * Lazily created singleton that sends one analytics event named entry per call, with the entry as
 * its value.
 */
package entry;

import androidx.annotation.NonNull;

import com.ai.photoart.fx.common.utils.AnalyticsUtils;

import java.util.Locale;

/**
 * Logs from where the editor or a tool was opened.
 */
public final class EntryRecorder {

    public enum Entry {
        SAVE_DIALOG
    }

    private static volatile EntryRecorder instance;

    private EntryRecorder() {
    }

    public static EntryRecorder getInstance() {
        // Double-checked locking: the volatile field makes the second check see a fully built
        // instance.
        if (instance == null) {
            synchronized (EntryRecorder.class) {
                if (instance == null) {
                    instance = new EntryRecorder();
                }
            }
        }
        return instance;
    }

    public void setEntry(@NonNull Entry entry) {
        // Locale.ROOT keeps lower-casing independent of the device language; SAVE_DIALOG is logged
        // as save_dialog.
        AnalyticsUtils.logEventValue("entry", "value", entry.name().toLowerCase(Locale.ROOT));
    }
}
