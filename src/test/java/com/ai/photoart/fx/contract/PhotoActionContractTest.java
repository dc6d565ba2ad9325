/*
 * Checks how photo-action contracts route and complete under Robolectric. screenOf builds a
 * contract's launch intent for a fixed path and reads its target activity class, which the first
 * test compares for each action. The second test starts a minimal PhotoActionActivity subclass
 * with one pending face check, on a photo whose facial feature is already saved. Delivering that
 * photo must finish the screen and return the photo as the result.
 */
package com.ai.photoart.fx.contract;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.ai.photoart.fx.beans.FacialFeature;
import com.ai.photoart.fx.material.model.EntryType;
import com.ai.photoart.fx.settings.AppSettings;
import com.ai.photoart.fx.ui.camera.AnalysisFaceActivity;
import com.ai.photoart.fx.ui.camera.SimpleCameraActivity;
import com.ai.photoart.fx.ui.photo.basic.PhotoCropActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Each photo action opens its own screen (the action names are hidden strings; their stand-ins keep them apart);
 * a screen whose pending actions all complete at once hands its result back.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoActionContractTest {

    /**
     * Only the component class name is compared, so the photo path passed here has no effect on
     * the assertions.
     */
    private static String screenOf(PhotoActionContract contract) {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = contract.createIntent(context, "/tmp/photo.jpg");
        return intent.getComponent().getClassName();
    }

    @Test
    public void eachActionOpensItsScreen() {
        assertEquals(SimpleCameraActivity.class.getName(), screenOf(PhotoActionContract.fromEntry(EntryType.CAMERA)));
        assertEquals(AnalysisFaceActivity.class.getName(), screenOf(PhotoActionContract.fromAction(PhotoAction.ANALYSIS_FACE)));
        assertEquals(PhotoCropActivity.class.getName(), screenOf(PhotoActionContract.fromAction(PhotoAction.CROP_NORMAL)));
    }

    @Test
    public void pendingFaceCheckOfACheckedPhoto_handsTheResultBack() {
        String photo = "/tmp/checked.jpg";
        // Saving a facial feature for this path is what makes the photo count as already checked,
        // so the pending face check completes at once.
        AppSettings.getInstance().saveFacialFeature(RuntimeEnvironment.getApplication(), new FacialFeature(photo, "", "", false));
        Intent intent = new Intent().putParcelableArrayListExtra(PhotoActionActivity.EXTRA_PENDING_ACTIONS,
                new ArrayList<>(Collections.singletonList(PhotoAction.obtain(PhotoAction.ANALYSIS_FACE))));
        Screen screen = Robolectric.buildActivity(Screen.class, intent).setup().get();

        screen.deliverResult(photo);

        assertTrue(screen.isFinishing());
        assertEquals(photo, shadowOf(screen).getResultIntent().getStringExtra(PhotoActionContract.EXTRA_RESULT));
        // No further activity was started, so the face check finished without opening its own
        // screen.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    /** A photo action screen. */
    public static class Screen extends PhotoActionActivity {
        /**
         * Returns an empty scene type, which nothing in this test depends on.
         */
        @Override
        public String getSceneType() {
            return "";
        }
    }
}
