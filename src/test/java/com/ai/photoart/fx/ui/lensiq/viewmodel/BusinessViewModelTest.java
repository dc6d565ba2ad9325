/*
 * Runs BusinessViewModel's photo analysis against the backend reached through StandinAccess. A
 * small JPEG is written and submitted as a face_reading request. The test then polls until the
 * view model's record gets a value and checks that value holds a reading and the submitted path.
 */
package com.ai.photoart.fx.ui.lensiq.viewmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.text.TextUtils;

import com.ai.photoart.fx.beans.IdentificationRecord;
import com.ai.photoart.fx.network.StandinAccess;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

/**
 * A photo analysis: the photo is uploaded, read by the stand-in, and comes back as a record to show.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BusinessViewModelTest {

    @Test
    public void analysedPhotoGivesARecordWithItsReading() throws Exception {
        // An account with 0 credits is all this test sets up before expecting a record.
        StandinAccess.loggedInWithCredits(0);
        // A 32x32 single-colour bitmap, saved as a JPEG at quality 90, gives the request a real
        // image file.
        Bitmap bitmap = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(200, 120, 80));
        File photo = File.createTempFile("face", ".jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        BusinessViewModel viewModel = new BusinessViewModel();

        viewModel.submit("face_reading", Collections.singletonList(photo.getPath()), "en");
        // Polls at most 1500 times with 20 ms sleeps, about 30 s. Each round idles the main looper
        // so values posted to it are delivered.
        for (int i = 0; i < 1500 && viewModel.getRecord().getValue() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        IdentificationRecord record = viewModel.getRecord().getValue();
        assertNotNull(record);
        assertFalse(TextUtils.isEmpty(record.getResult()));
        // The record keeps the submitted paths in order, here the single photo path.
        assertEquals(Collections.singletonList(photo.getPath()), record.getPics());
    }
}
