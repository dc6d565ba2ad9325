/*
 * Launches SplashActivity with a deep link and follows each activity it starts until the template
 * upload screen opens. It then checks that this screen received the style named in the link. A
 * user with no credits is logged in first. The first-run flag is cleared and the guide is marked
 * as seen before the splash is built.
 */
package com.ai.photoart.fx.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.ai.photoart.fx.SplashActivity;
import com.ai.photoart.fx.beans.PhotoStyle;
import com.ai.photoart.fx.network.StandinAccess;
import com.ai.photoart.fx.settings.AppSettings;
import com.ai.photoart.fx.ui.photo.SwapFaceUploadActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** A deep link naming a category, business and style opens that template's screen from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkRouteTest {

    @Test
    public void linkOpensTheNamedTemplate() throws Exception {
        StandinAccess.loggedInWithCredits(0);
        Application app = ApplicationProvider.getApplicationContext();
        AppSettings.clearFirstRun(app);
        AppSettings.markGuideSeen(app);
        Uri link = Uri.parse("https://link.example/open?category_id=17&business_type=face_swap&style_id=face_swap_2");
        Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_VIEW, link).setClass(app, SplashActivity.class)).setup();

        // the splash routes to home, and home opens the linked template
        Intent opened = null;
        // At most 100 rounds of 100 ms real sleep plus 500 ms of looper time. Each started intent
        // is built into a real activity and set up, so the splash's route to home and home's route
        // to the template both run in turn.
        for (int i = 0; i < 100 && !isTemplateScreen(opened); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                opened = next;
                Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
            }
        }
        assertTrue("the link opened no template", isTemplateScreen(opened));
        // The style arrives as a Parcelable extra under the upload screen's own key, so the
        // assertion also checks that this key is used.
        PhotoStyle style = opened.getParcelableExtra(SwapFaceUploadActivity.KEY_PHOTO_STYLE);
        assertEquals("face_swap_2", style.getStyleId());
    }

    /**
     * Null means nothing has started yet; any other screen is only a stop on the way.
     */
    private static boolean isTemplateScreen(Intent intent) {
        return intent != null && intent.getComponent().getClassName().equals(SwapFaceUploadActivity.class.getName());
    }
}
