/*
 * Loads the style config through PhotoStyleLoader, picks the recommend titled "A paper plane over
 * a city", and starts RecommendPreviewActivity for it from a bare Activity. It then checks that
 * the preview shows its video view and try-it button, and that try-it starts
 * PhotoToVideoUploadActivity. The steps must run in this order, because the recommend only exists
 * once the loader has finished.
 */
package com.ai.photoart.fx;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.ai.photoart.fx.beans.PhotoStyleRecommend;
import com.ai.photoart.fx.network.StandinAccess;
import com.ai.photoart.fx.ui.home.RecommendPreviewActivity;
import com.ai.photoart.fx.ui.photo.basic.PhotoStyleLoader;
import com.ai.photoart.fx.ui.photo.basic.StyleRepository;
import com.ai.photoart.fx.ui.photo2video.PhotoToVideoUploadActivity;
import com.ai.photoart.fx.ui.tools.viewmodel.ToolTestSupport;
import com.generator.art.ai.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

/** The stand-in's video recommend opens its preview page, its video in place, and its try-it opens the template
 *  (the pop-up over home is TemplateJobUiTest's). */
@RunWith(RobolectricTestRunner.class)
public class RecommendScreensTest {

    @Test
    public void videoRecommendOpensItsPreviewAndItsTryItTheTemplate() throws Exception {
        StandinAccess.server();
        PhotoStyleLoader.getInstance().refresh();
        // refresh loads asynchronously; ToolTestSupport.waitFor polls until isLoading turns false,
        // so the global config is filled before it is read.
        ToolTestSupport.waitFor(() -> !PhotoStyleLoader.getInstance().isLoading(), 20);
        // get() throws NoSuchElementException when the loaded config has no recommend with this
        // title, failing the test right here.
        PhotoStyleRecommend recommend = StyleRepository.getInstance().getGlobalConfig().getDynamicRecommend().stream()
                .filter(r -> "A paper plane over a city".equals(r.getTitleText())).findFirst().get();
        // A plain Activity is enough as the starter, since only the intent it is asked to start is
        // read back.
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();

        // A one-item list with index 0 opens the preview on this recommend.
        RecommendPreviewActivity.start(home, new ArrayList<>(Collections.singletonList(recommend)), 0);
        Intent started = shadowOf(home).getNextStartedActivity();
        RecommendPreviewActivity preview = Robolectric.buildActivity(RecommendPreviewActivity.class, started).setup().get();
        // Half a second of looper time lets the preview's posted setup run before visibility is
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        assertEquals(View.VISIBLE, preview.findViewById(R.id.video_view).getVisibility());
        assertEquals(View.VISIBLE, preview.findViewById(R.id.btn_try_it).getVisibility());
        preview.findViewById(R.id.btn_try_it).performClick();
        assertEquals(PhotoToVideoUploadActivity.class.getName(),
                shadowOf(preview).getNextStartedActivity().getComponent().getClassName());
    }
}
