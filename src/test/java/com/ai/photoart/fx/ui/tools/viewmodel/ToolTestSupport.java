/*
 * Shared by the tool tests: photo() writes a 64 by 48 gradient image in the given format, await()
 * pumps the main looper until a view model's result or error LiveData is set, and waitFor() pumps
 * it until a condition holds. Both waits end in an AssertionError on timeout, and await also
 * throws with the posted error.
 */
package com.ai.photoart.fx.ui.tools.viewmodel;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.util.Pair;

import androidx.lifecycle.LiveData;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

/**
 * Photos for the tool tests, a wait for a view model's result or error, and a wait for a screen's state.
 */
public final class ToolTestSupport {

    private ToolTestSupport() {
    }

    public static File photo(Bitmap.CompressFormat format, String suffix) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        // Red grows 4 per column (0 to 252) and green 5 per row (0 to 235) with blue fixed at 128,
        // so each pixel's colour follows from its position; PhotoToolAiTest relies on this at (10,
        // 10).
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 48; y++) {
                bitmap.setPixel(x, y, Color.rgb(x * 4, y * 5, 128));
            }
        }
        File file = File.createTempFile("photo", suffix);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 100; PNG ignores the quality and stays lossless.
            bitmap.compress(format, 100, out);
        }
        return file;
    }

    /**
     * Runs the main looper until the result or the error is posted (at most 30 s); returns the result, or
     * throws with the error.
     */
    static <I, O, E> O await(LiveData<Pair<I, O>> result, LiveData<Pair<I, E>> error) throws Exception {
        // 1500 rounds of a 20 ms sleep make the 30 s, plus the time each idle takes.
        for (int i = 0; i < 1500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (result.getValue() != null) {
                return result.getValue().second;
            }
            if (error.getValue() != null) {
                // The error's second element goes into the message, so the failure shows what the
                // tool reported.
                throw new AssertionError("tool failed: " + error.getValue().second);
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no result in time");
    }

    /** Runs the main looper until the condition holds (at most the given seconds). */
    public static void waitFor(BooleanSupplier condition, int seconds) throws InterruptedException {
        // Checked once before any sleep, so a condition already true returns at once.
        boolean met = condition.getAsBoolean();
        // seconds * 50 rounds of 20 ms make the limit; zero seconds allows only the first check.
        for (int i = 0; i < seconds * 50 && !met; i++) {
            Thread.sleep(20);
            // Idling after the sleep and before each check lets main-thread work posted meanwhile
            // run first.
            shadowOf(Looper.getMainLooper()).idle();
            met = condition.getAsBoolean();
        }
        if (!met) {
            throw new AssertionError("not reached in " + seconds + " s");
        }
    }
}
