/*
 * A single Robolectric test for PhotoStyleSaveDialog. It shows the dialog for an unpaid user and
 * dismisses it, then calls the private save method by reflection. It then checks that the
 * locked-original entry in the dialog's private path cache names a file that exists.
 */
package com.ai.photoart.fx.ui.photo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.ai.photoart.fx.beans.PhotoStyle;
import com.ai.photoart.fx.beans.PhotoStyleParamsResult;
import com.ai.photoart.fx.network.StandinAccess;
import com.ai.photoart.fx.ui.tools.viewmodel.ToolTestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.HashMap;

/**
 * The save dialog of a face-me result: a locked picture's save, reaching its work after the user closed the dialog,
 * still writes the watermarked copy.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoStyleSaveDialogTest {

    /**
     * Stops app work left running so it cannot reach the next test.
     */
    @After
    public void stopSync() {
        StandinAccess.stopWhatTheAppLeftRunning();
    }

    @Test
    public void dialogClosedBeforeItsSaveRuns_stillWritesTheWatermarkedCopy() throws Exception {
        StandinAccess.appLoginThenSet(false, 0);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The result wraps a fresh PNG path plus a gender and a skin tone.
        PhotoStyleParamsResult result = new PhotoStyleParamsResult(new PhotoStyle(),
                ToolTestSupport.photo(Bitmap.CompressFormat.PNG, ".png").getAbsolutePath(), "female", "light");
        PhotoStyleSaveDialog.show(host.getSupportFragmentManager(), result, false, null);
        shadowOf(Looper.getMainLooper()).idle();
        PhotoStyleSaveDialog dialog = (PhotoStyleSaveDialog) host.getSupportFragmentManager().getFragments().stream()
                .filter(PhotoStyleSaveDialog.class::isInstance).findFirst().get();
        // Dismissed and idled before the save is called, matching a save that finishes after the
        // dialog closed.
        dialog.dismissAllowingStateLoss();
        shadowOf(Looper.getMainLooper()).idle();

        // the background save (the user tapped Save just before closing) reaches its work now
        ReflectionHelpers.callInstanceMethod(dialog, "saveImageToAlbum");
        HashMap<Integer, String> written = ReflectionHelpers.getField(dialog, "savedPathCache");
        // A missing LOCKED_ORIGINAL entry makes new File(null) throw rather than fail the
        // assertion.
        assertTrue(new File(written.get(PhotoStyleSaveDialog.ShareTypeDef.LOCKED_ORIGINAL)).exists());
    }
}
