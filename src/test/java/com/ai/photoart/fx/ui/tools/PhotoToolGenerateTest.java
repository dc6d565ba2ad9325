package com.ai.photoart.fx.ui.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.ai.photoart.fx.beans.PhotoToolParamsResult;
import com.ai.photoart.fx.network.StandinAccess;
import com.ai.photoart.fx.repository.BillingRepository;
import com.ai.photoart.fx.ui.tools.viewmodel.ToolTestSupport;
import com.ai.photoart.standin.BackendServer;
import com.generator.art.ai.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.Collections;
import java.util.List;

/**
 * HD upscale from its config screen, which shows no price and a preview of the photo's shape: a paid user's one use
 * makes one upload and one task and costs no credit, and the save screen shows the photo's resolution and saves a
 * bigger picture; a user without VIP or credits gets the generate screen (its native ad slot) and, once the ads that
 * never fill unlock it, the result.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoToolGenerateTest {

    @Test
    public void oneUpscaleMakesOneTaskAndChargesNothing() throws Exception {
        BackendServer server = StandinAccess.appLoginThenSet(true, 10);
        int seen = server.requestLog().size();
        Activity generate = openUpscale();
        Intent[] next = new Intent[1];
        ToolTestSupport.waitFor(() -> (next[0] = shadowOf(generate).getNextStartedActivity()) != null, 30);
        Thread.sleep(2000);

        assertEquals(PhotoToolSaveActivity.class.getName(), next[0].getComponent().getClassName());
        List<String> requests = server.requestLog().subList(seen, server.requestLog().size());
        assertEquals(1, Collections.frequency(requests, "POST /v1/api/common/upload/sign-urls"));
        assertEquals(1, Collections.frequency(requests, "POST /"));
        assertEquals(10, BillingRepository.getInstance().fetchUserInfo().blockingFirst().getCreditNum());
        // the save screen shows the photo's resolution and saves a bigger picture than it
        Activity save = Robolectric.buildActivity(PhotoToolSaveActivity.class, next[0]).setup().get();
        assertEquals("64×48", ((TextView) save.findViewById(R.id.tv_origin_resolution)).getText().toString());
        PhotoToolParamsResult result = next[0].getParcelableExtra(PhotoToolSaveActivity.EXTRA_PARAMS_RESULT);
        assertTrue(BitmapFactory.decodeFile(result.getPhotoPath()).getWidth() > 64);
    }

    @Test
    public void upscaleWithoutVipOrCreditsReachesTheSaveScreen() throws Exception {
        StandinAccess.appLoginThenSet(false, 0);
        Activity generate = openUpscale();
        View watchAd = generate.findViewById(R.id.btn_watch_ad);
        View adLoading = generate.findViewById(R.id.loading_overlay);
        Intent[] next = new Intent[1];

        // the ads never fill: each tap on "watch" fails until the screen unlocks the generation itself
        ToolTestSupport.waitFor(() -> {
            if (watchAd.isShown() && !adLoading.isShown()) {
                watchAd.performClick();
            }
            return (next[0] = shadowOf(generate).getNextStartedActivity()) != null;
        }, 60);

        assertEquals(PhotoToolSaveActivity.class.getName(), next[0].getComponent().getClassName());
    }

    @Test
    public void upscaleScreenShowsThePreviewInThePhotosShape() throws Exception {
        File photo = ToolTestSupport.photo(Bitmap.CompressFormat.JPEG, ".jpg");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ConfigHdUpscaleActivity.start(host, photo.getPath(), Uri.fromFile(photo));
        Activity config = Robolectric.buildActivity(ConfigHdUpscaleActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        View preview = config.findViewById(R.id.img_to_img_button);
        ToolTestSupport.waitFor(() -> preview.getWidth() > 0, 5);
        assertEquals(64f / 48f, preview.getWidth() / (float) preview.getHeight(), 0.05f);
    }

    /** Opens HD upscale on a photo from its config screen, as the picker does; returns the generate screen. */
    private static Activity openUpscale() throws Exception {
        File photo = ToolTestSupport.photo(Bitmap.CompressFormat.JPEG, ".jpg");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ConfigHdUpscaleActivity.start(host, photo.getPath(), Uri.fromFile(photo));
        Activity config = Robolectric.buildActivity(ConfigHdUpscaleActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        config.findViewById(R.id.custom_button).performClick();
        return Robolectric.buildActivity(PhotoToolGenerateActivity.class, shadowOf(config).getNextStartedActivity()).setup().get();
    }
}
