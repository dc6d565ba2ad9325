package com.ai.photoart.fx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.test.core.app.ApplicationProvider;

import com.ai.photoart.fx.beans.PhotoStyleRecommend;
import com.ai.photoart.fx.settings.AppSettings;
import com.ai.photoart.fx.ui.dialog.RecommendPopUpsDialogFragment;
import com.ai.photoart.fx.ui.home.RecommendPreviewActivity;
import com.generator.art.ai.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

/** A video recommend shows as a pop-up over the home screen and opens its preview page, each with its media in place. */
@RunWith(RobolectricTestRunner.class)
public class RecommendScreensTest {

    @Test
    public void videoRecommendShowsAsPopUpAndOpensItsPreview() throws InterruptedException {
        AppSettings.clearFirstRun(ApplicationProvider.getApplicationContext());
        AppSettings.markFlagOneSet(ApplicationProvider.getApplicationContext());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        PhotoStyleRecommend recommend = new PhotoStyleRecommend();
        recommend.setBusinessType("video_swap");
        recommend.setTitleText("Dance");
        recommend.setPreviewVideo("file:///android_asset/none.mp4");

        RecommendPopUpsDialogFragment.show(main.getSupportFragmentManager(), recommend, r -> { });
        idle();
        Fragment popUp = main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof RecommendPopUpsDialogFragment).findFirst().orElseThrow();
        assertEquals(1, ((ViewGroup) popUp.getView().findViewById(R.id.content)).getChildCount());

        RecommendPreviewActivity.start(main, new ArrayList<>(Collections.singletonList(recommend)), 0);
        Intent started = shadowOf(main).getNextStartedActivity();
        RecommendPreviewActivity preview = Robolectric.buildActivity(RecommendPreviewActivity.class, started).setup().get();
        idle();
        View tryIt = preview.findViewById(R.id.btn_try_it);
        assertNotNull(tryIt);
        assertEquals(View.VISIBLE, preview.findViewById(R.id.video_view).getVisibility());
    }

    private static void idle() throws InterruptedException {
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }
}
