/*
 * Two Robolectric tests cover the analysis flow end to end. The first writes a 32x32 JPEG and
 * submits its path to a fresh BusinessViewModel. It then polls the record LiveData until it is
 * set. The second opens BusinessResultActivity on a hand-built record, clicks the one visible
 * unlock button and waits for loading to end. Both tests count matching views with the withText
 * helper.
 */
package com.ai.photoart.fx.ui.lensiq.viewmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.test.core.app.ApplicationProvider;

import com.ai.photoart.fx.beans.IdentificationRecord;
import com.ai.photoart.fx.network.StandinAccess;
import com.ai.photoart.fx.ui.lensiq.BusinessResultActivity;
import com.generator.art.ai.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;

/**
 * A photo analysis: the photo is uploaded, read by the stand-in, and comes back as a record to show; a section of
 * the result screen that the user unlocks stays shown.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BusinessViewModelTest {

    @Test
    public void analysedPhotoGivesARecordWithItsReading() throws Exception {
        StandinAccess.loggedInWithCredits(0);
        Bitmap bitmap = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
        // One opaque colour over the whole bitmap gives the JPEG real pixel data for the upload to
        // carry.
        bitmap.eraseColor(Color.rgb(200, 120, 80));
        File photo = File.createTempFile("face", ".jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        BusinessViewModel viewModel = new BusinessViewModel();

        viewModel.submit("face_reading", Collections.singletonList(photo.getPath()), "en");
        // At most 1500 rounds of a 20 ms sleep, so about 30 s. idle() runs the main-looper tasks
        // that deliver a posted value, and the loop stops as soon as the record is non-null.
        for (int i = 0; i < 1500 && viewModel.getRecord().getValue() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        IdentificationRecord record = viewModel.getRecord().getValue();
        assertNotNull(record);
        assertFalse(TextUtils.isEmpty(record.getResult()));
        // The record must keep the submitted path exactly as given, in a one-element list.
        assertEquals(Collections.singletonList(photo.getPath()), record.getPics());
    }

    @Test
    public void unlockedSectionStaysShownOnTheResultScreen() throws Exception {
        IdentificationRecord record = new IdentificationRecord();
        record.setBusinessType("standard");
        record.setResult("{\"introduction\":{\"title\":\"Reading\"},"
                + "\"personality\":{\"access_level\":1,\"mood\":\"Bright\",\"trait\":\"Calm and kind\"}}");
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), BusinessResultActivity.class)
                .putExtra(BusinessResultActivity.EXTRA_RECORD, record);
        BusinessResultActivity screen = Robolectric.buildActivity(BusinessResultActivity.class, intent).setup().get();
        ViewGroup sections = screen.findViewById(R.id.business);
        // Exactly one match before the unlock, so the trait is already shown once.
        assertEquals(1, withText(sections, "Calm and kind").size());

        // the personality section shows its first lines under its unlock button; the user unlocks the rest
        View unlock = null;
        // Keeps the last section whose unlock button's parent is VISIBLE. If none qualifies,
        // unlock stays null and the click below throws.
        for (int i = 0; i < sections.getChildCount(); i++) {
            View button = sections.getChildAt(i).findViewById(R.id.btn_unlock);
            unlock = ((View) button.getParent()).getVisibility() == View.VISIBLE ? button : unlock;
        }
        unlock.performClick();
        // Same 30 s bound as the analysis wait, ending once the screen hides its loading.
        for (int i = 0; i < 1500 && screen.isLoadingShown(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // One more idle flushes UI work posted after loading hid.
        shadowOf(Looper.getMainLooper()).idle();
        // Still one match: the unlocked section neither vanished nor was added a second time.
        assertEquals(1, withText(sections, "Calm and kind").size());
    }

    /**
     * FIND_VIEWS_WITH_TEXT matches case-insensitively on views whose text contains the string, so
     * a longer text holding it also counts.
     */
    private static ArrayList<View> withText(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found;
    }
}
