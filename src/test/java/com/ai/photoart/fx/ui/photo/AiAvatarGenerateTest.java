package com.ai.photoart.fx.ui.photo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;

import com.ai.photoart.fx.App;
import com.ai.photoart.fx.beans.AiAvatarStyle;
import com.ai.photoart.fx.network.StandinAccess;
import com.ai.photoart.fx.ui.photo.basic.PhotoStyleLoader;
import com.ai.photoart.fx.ui.tools.viewmodel.ToolTestSupport;
import com.ai.photoart.standin.BackendServer;
import com.generator.art.ai.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * A paid user's avatar screen generates its avatar once: the paid state it opens with, delivered as it shows,
 * starts no second generation of the avatar already going out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AiAvatarGenerateTest {

    @After
    public void stopSync() {
        StandinAccess.stopWhatTheAppLeftRunning();
    }

    @Test
    public void paidUserOpeningTheScreen_makesOneGeneration() throws Exception {
        BackendServer server = StandinAccess.appLoginThenSet(true, 10);
        PhotoStyleLoader.getInstance().refresh();
        ToolTestSupport.waitFor(() -> !PhotoStyleLoader.getInstance().isLoading(), 20);
        AiAvatarStyle style = new AiAvatarStyle();
        style.setStyleType("photo_style");
        Intent intent = new Intent(App.context(), AiAvatarGenerateActivity.class)
                .putExtra(AiAvatarGenerateActivity.EXTRA_PHOTO_PATH, ToolTestSupport.photo(Bitmap.CompressFormat.JPEG, ".jpg").getAbsolutePath())
                .putExtra(AiAvatarGenerateActivity.EXTRA_GENDER, "female")
                .putExtra(AiAvatarGenerateActivity.EXTRA_SKIN_TONE, "light")
                .putExtra(AiAvatarGenerateActivity.EXTRA_STYLE, style);

        // the screen sends its avatar's generation as it is made; then it shows, and the avatar comes
        int before = generations(server);
        ActivityController<AiAvatarGenerateActivity> screen = Robolectric.buildActivity(AiAvatarGenerateActivity.class, intent).create();
        ToolTestSupport.waitFor(() -> generations(server) == before + 1, 20);
        screen.start().postCreate(null).resume().visible();
        View generateMore = screen.get().findViewById(R.id.btn_generate_more);
        ToolTestSupport.waitFor(generateMore::isEnabled, 40);
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before + 1, generations(server));
        screen.pause().stop().destroy();
    }

    private static int generations(BackendServer server) {
        return (int) server.requestLog().stream().filter(request -> request.startsWith("POST /v1/api/generate/")).count();
    }
}
