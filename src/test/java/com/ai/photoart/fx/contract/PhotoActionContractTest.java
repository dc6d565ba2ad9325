/*
 * Builds each photo action's contract, asks it for an intent to a fixed path, and checks which
 * activity class that intent targets. This covers a contract chosen by entry type and two chosen
 * by action.
 */
package com.ai.photoart.fx.contract;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;

import com.ai.photoart.fx.material.model.EntryType;
import com.ai.photoart.fx.ui.camera.AnalysisFaceActivity;
import com.ai.photoart.fx.ui.camera.SimpleCameraActivity;
import com.ai.photoart.fx.ui.photo.basic.PhotoCropActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Each photo action opens its own screen (the action names are hidden strings; their stand-ins keep them apart).
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoActionContractTest {

    /**
     * Only the intent's component is read; the path is just the input the contract requires.
     */
    private static String screenOf(PhotoActionContract contract) {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = contract.createIntent(context, "/tmp/photo.jpg");
        return intent.getComponent().getClassName();
    }

    @Test
    public void eachActionOpensItsScreen() {
        // The camera entry and the two actions must each reach a different activity, so two of
        // them resolving to one screen fails here.
        assertEquals(SimpleCameraActivity.class.getName(), screenOf(PhotoActionContract.fromEntry(EntryType.CAMERA)));
        assertEquals(AnalysisFaceActivity.class.getName(), screenOf(PhotoActionContract.fromAction(PhotoAction.ANALYSIS_FACE)));
        assertEquals(PhotoCropActivity.class.getName(), screenOf(PhotoActionContract.fromAction(PhotoAction.CROP_NORMAL)));
    }
}
