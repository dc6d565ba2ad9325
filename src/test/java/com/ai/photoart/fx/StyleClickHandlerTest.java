/*
 * Checks StyleClickHandler.handleStyleClick routing with templates built in the test. Each upload
 * category's PhotoStyle starts its own upload activity, and a FACE_SWAP PhotoStyleGroup starts
 * AiPortraitUploadActivity instead. A PHOTO_STYLE template adds a StylePreviewDialogFragment and
 * starts nothing. style() builds a minimal PhotoStyle, and opened() taps it and reads which
 * activity the tap started.
 */
package com.ai.photoart.fx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.ai.photoart.fx.beans.DisplayableStyle;
import com.ai.photoart.fx.beans.PhotoStyle;
import com.ai.photoart.fx.beans.PhotoStyleGroup;
import com.ai.photoart.fx.material.model.MaterialCategory;
import com.ai.photoart.fx.material.model.TabCategory;
import com.ai.photoart.fx.ui.baby.BabyPredictionUploadActivity;
import com.ai.photoart.fx.ui.couple.AiCoupleUploadActivity;
import com.ai.photoart.fx.ui.dialog.StylePreviewDialogFragment;
import com.ai.photoart.fx.ui.kisseverywhere.KissEverywhereUploadActivity;
import com.ai.photoart.fx.ui.photo.AiPortraitUploadActivity;
import com.ai.photoart.fx.ui.photo.MultiFaceUploadActivity;
import com.ai.photoart.fx.ui.photo.SwapFaceUploadActivity;
import com.ai.photoart.fx.ui.photo2video.PhotoToVideoUploadActivity;
import com.generator.art.ai.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A tapped template goes to the screen its material category names.
 */
@RunWith(RobolectricTestRunner.class)
public class StyleClickHandlerTest {

    /**
     * Rebuilt in setUp for every test; its shadow's queue of started activities is what opened
     * reads.
     */
    private FragmentActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // AppTheme is applied so that views and dialogs the handler inflates on this host resolve
        // their theme attributes.
        activity.setTheme(R.style.AppTheme);
    }

    private static PhotoStyle style(MaterialCategory category) {
        PhotoStyle style = new PhotoStyle();
        style.setCategoryId(category);
        // The business type is built from the category name, so FACE_SWAP gives
        // "business_face_swap".
        style.setBusinessType("business_" + category.name().toLowerCase());
        style.setStyleId("style_1");
        return style;
    }

    /** The class name of the screen the tap started, or null. */
    private static String opened(Activity activity, DisplayableStyle tapped) {
        // A null FragmentManager is passed; the routes checked through opened start activities,
        // while photoStyleFirstShowsItsPreview passes the real manager.
        StyleClickHandler.handleStyleClick(activity, null, tapped, TabCategory.HOME);
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Null both when nothing was started and when the intent has no component, such as an
        // implicit one.
        return next == null || next.getComponent() == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void eachUploadCategoryOpensItsScreen() {
        // LinkedHashMap keeps insertion order, so categories are checked as listed, and the
        // assertion message names the one that failed.
        Map<MaterialCategory, Class<?>> routes = new LinkedHashMap<>();
        routes.put(MaterialCategory.FACE_SWAP, SwapFaceUploadActivity.class);
        routes.put(MaterialCategory.MULTI_FACE_SWAP, MultiFaceUploadActivity.class);
        routes.put(MaterialCategory.PHOTO_VIDEO, PhotoToVideoUploadActivity.class);
        routes.put(MaterialCategory.AI_HUG, AiCoupleUploadActivity.class);
        routes.put(MaterialCategory.PHOTO_EVOLUTION, BabyPredictionUploadActivity.class);
        routes.put(MaterialCategory.TOOL_KISS, KissEverywhereUploadActivity.class);
        for (Map.Entry<MaterialCategory, Class<?>> route : routes.entrySet()) {
            assertEquals(route.getKey().name(), route.getValue().getName(), opened(activity, style(route.getKey())));
        }
    }

    @Test
    public void faceSwapGroupOpensThePortraitUpload() {
        PhotoStyleGroup group = new PhotoStyleGroup();
        group.setCategoryId(MaterialCategory.FACE_SWAP);
        // A group holding a single FACE_SWAP child still goes to the portrait upload, not to
        // SwapFaceUploadActivity.
        group.setChildList(Collections.singletonList(style(MaterialCategory.FACE_SWAP)));

        assertEquals(AiPortraitUploadActivity.class.getName(), opened(activity, group));
    }

    @Test
    public void photoStyleFirstShowsItsPreview() {
        StyleClickHandler.handleStyleClick(activity, activity.getSupportFragmentManager(),
                style(MaterialCategory.PHOTO_STYLE), TabCategory.HOME);
        // Idling runs the pending fragment transaction so the dialog appears in getFragments.
        ShadowLooper.idleMainLooper();

        assertTrue(activity.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof StylePreviewDialogFragment));
        // A preview opens instead of a screen, so the queue of started activities stays empty.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }
}
