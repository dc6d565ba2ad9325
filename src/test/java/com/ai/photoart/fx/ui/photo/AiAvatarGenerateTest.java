package com.ai.photoart.fx.ui.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.util.Pair;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.ai.photoart.fx.App;
import com.ai.photoart.fx.beans.AiAvatarParamsOrigin;
import com.ai.photoart.fx.beans.AiAvatarParamsResult;
import com.ai.photoart.fx.beans.AiAvatarStyle;
import com.ai.photoart.fx.beans.ErrorCode;
import com.ai.photoart.fx.network.StandinAccess;
import com.ai.photoart.fx.ui.dialog.CommonDialogFragment;
import com.ai.photoart.fx.ui.photo.basic.PhotoStyleLoader;
import com.ai.photoart.fx.ui.photo.viewmodel.AiAvatarStyleViewModel;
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
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.HashMap;
import java.util.Queue;

/**
 * A paid user's avatar screen generates its avatar once: the paid state it opens with, delivered as it shows,
 * starts no second generation of the avatar already going out. A face error's dialog, left for another photo,
 * frees the screen's controls; a save started in the save dialog, reaching its work after the dialog closed,
 * still writes the watermarked copy.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AiAvatarGenerateTest {

    /**
     * Runs after every test, so app work still running from one test cannot answer or log requests
     * in the next.
     */
    @After
    public void stopSync() {
        StandinAccess.stopWhatTheAppLeftRunning();
    }

    @Test
    public void paidUserOpeningTheScreen_makesOneGeneration() throws Exception {
        BackendServer server = StandinAccess.appLoginThenSet(true, 10);
        PhotoStyleLoader.getInstance().refresh();
        // Waits up to 20 s for the style loader to finish before any screen is built.
        ToolTestSupport.waitFor(() -> !PhotoStyleLoader.getInstance().isLoading(), 20);
        // the screen sends its avatar's generation as it is made; then it shows, and the avatar comes
        int before = generations(server);
        ActivityController<AiAvatarGenerateActivity> screen = Robolectric.buildActivity(AiAvatarGenerateActivity.class, avatarIntent()).create();
        // Only create() has run here, so the generation must already go out at creation. The wait
        // is up to 20 s for exactly one new request.
        ToolTestSupport.waitFor(() -> generations(server) == before + 1, 20);
        screen.start().postCreate(null).resume().visible();
        View generateMore = screen.get().findViewById(R.id.btn_generate_more);
        // The generate-more button becomes enabled only after the result arrives; the wait is up
        // to 40 s.
        ToolTestSupport.waitFor(generateMore::isEnabled, 40);
        // The extra second plus an idle gives any late duplicate generation time to reach the log
        // before the count.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before + 1, generations(server));
        screen.pause().stop().destroy();
    }

    @Test
    public void faceErrorDialog_leftForAnotherPhoto_freesTheControls() throws Exception {
        StandinAccess.appLoginThenSet(true, 10);
        ActivityController<AiAvatarGenerateActivity> screen = Robolectric.buildActivity(AiAvatarGenerateActivity.class, avatarIntent()).create();
        AiAvatarStyleViewModel model = new ViewModelProvider(screen.get()).get(AiAvatarStyleViewModel.class);
        model.disposeRequest(); // the backend's answer is the face error below
        screen.start().postCreate(null).resume().visible();
        // The private queue is read by name. peek returns its head without removing it, so the
        // error names the avatar still in flight.
        Queue<AiAvatarParamsOrigin> generating = ReflectionHelpers.getField(screen.get(), "generatingQueue");
        // setValue delivers at once on the main thread, which is the thread the test runs on.
        model.getErrorLiveData().setValue(new Pair<>(generating.peek(), ErrorCode.NO_FACE));
        shadowOf(Looper.getMainLooper()).idle();
        View generateMore = screen.get().findViewById(R.id.btn_generate_more);
        // While the error dialog shows, the control stays disabled.
        assertFalse(generateMore.isEnabled());

        // the dialog's other button opens the photo picker; the failed avatar leaves the generation
        screen.get().getSupportFragmentManager().getFragments().stream().filter(CommonDialogFragment.class::isInstance)
                .findFirst().get().getView().findViewById(R.id.btn_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(generateMore.isEnabled());
        screen.pause().stop().destroy();
    }

    @Test
    public void saveDialogClosedBeforeItsSaveRuns_stillWritesTheWatermarkedCopy() throws Exception {
        // An unpaid user with no credits is the case in which the watermarked copy is written.
        StandinAccess.appLoginThenSet(false, 0);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AiAvatarParamsResult result = new AiAvatarParamsResult(new AiAvatarParamsOrigin(),
                ToolTestSupport.photo(Bitmap.CompressFormat.PNG, ".png").getAbsolutePath(), null);
        AiAvatarSaveDialog.showDialog(host.getSupportFragmentManager(), result, null);
        shadowOf(Looper.getMainLooper()).idle();
        AiAvatarSaveDialog dialog = (AiAvatarSaveDialog) host.getSupportFragmentManager().getFragments().stream()
                .filter(AiAvatarSaveDialog.class::isInstance).findFirst().get();
        // Dismissed and idled first, so the fragment is gone before its save work runs.
        dialog.dismissAllowingStateLoss();
        shadowOf(Looper.getMainLooper()).idle();

        // the background save (the user tapped Save just before closing) reaches its work now
        ReflectionHelpers.callInstanceMethod(dialog, "onSaveComplete");
        HashMap<Integer, String> written = ReflectionHelpers.getField(dialog, "cachedPaths");
        // If no VALUE_TWO entry was cached, get returns null and new File(null) throws instead of
        // failing the assertion.
        assertTrue(new File(written.get(AiAvatarSaveDialog.SaveTarget.VALUE_TWO)).exists());
    }

    private static Intent avatarIntent() throws Exception {
        AiAvatarStyle style = new AiAvatarStyle();
        style.setStyleType("photo_style");
        return new Intent(App.context(), AiAvatarGenerateActivity.class)
                .putExtra(AiAvatarGenerateActivity.EXTRA_PHOTO_PATH, ToolTestSupport.photo(Bitmap.CompressFormat.JPEG, ".jpg").getAbsolutePath())
                .putExtra(AiAvatarGenerateActivity.EXTRA_GENDER, "female")
                .putExtra(AiAvatarGenerateActivity.EXTRA_SKIN_TONE, "light")
                .putExtra(AiAvatarGenerateActivity.EXTRA_STYLE, style);
    }

    private static int generations(BackendServer server) {
        // The prefix match counts a request to any generate endpoint; the long count is narrowed
        // to int.
        return (int) server.requestLog().stream().filter(request -> request.startsWith("POST /v1/api/generate/")).count();
    }
}
