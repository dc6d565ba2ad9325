/*
 * Checks that tapping generate on a credit-costing template without credits routes a paid user to
 * the credits screen and a free user to the paywall. Each test starts the screen under test from a
 * bare host activity, rebuilds it from the intent the host recorded, triggers generate, and checks
 * the next intent that screen started. The user state is set in setUp and changed in two tests
 * through StandinAccess before anything is launched.
 */
package com.ai.photoart.fx.ui.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.ai.photoart.fx.App;

import com.ai.photoart.fx.beans.PhotoStyleParamsOrigin;
import com.ai.photoart.fx.material.model.MaterialCategory;
import com.ai.photoart.fx.network.StandinAccess;
import com.ai.photoart.fx.repository.BillingRepository;
import com.ai.photoart.fx.ui.billing.BillingCreditsActivity;
import com.ai.photoart.fx.ui.billing.BillingIntroActivity;
import com.ai.photoart.fx.ui.couple.AiCoupleUploadActivity;
import com.ai.photoart.fx.ui.dialog.ToolPreviewDialogFragment;
import com.ai.photoart.fx.ui.photo.PhotoGenerateListActivity;
import com.ai.photoart.fx.ui.photo.PhotoResultEditorActivity;
import com.ai.photoart.fx.ui.photo.basic.PhotoStyleLoader;
import com.ai.photoart.fx.ui.photo.basic.StyleRepository;
import com.ai.photoart.fx.ui.photo2video.PhotoToVideoUploadActivity;
import com.ai.photoart.fx.ui.tools.viewmodel.ToolTestSupport;
import com.ai.photoart.fx.users.UserManager;
import com.generator.art.ai.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * A paid user without credits who taps generate on a template that costs credits is sent to the credits screen,
 * a free user to the paywall, and no task is created.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CreditGateTest {

    /** The screen the user taps from. */
    private Activity host;

    @Before
    public void setUp() throws Exception {
        // Later tests call this again with false before launching anything, so the state set here
        // holds only for the tests that keep it.
        StandinAccess.appLoginThenSet(true, 0);
        // the user the app holds is this one's, whatever an earlier test in the sandbox left
        UserManager.getInstance().setUserInfo(BillingRepository.getInstance().fetchUserInfo().blockingFirst());
        // Runs whatever is queued on the main looper, so the user change has finished before the
        // config is loaded.
        shadowOf(Looper.getMainLooper()).idle();
        TemplateJobsTest.loadConfig();
        // A plain Activity whose shadow records the intents the screens start, which launched
        // reads back.
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void coupleGenerateWithoutCreditsOpensTheCreditsScreen() throws Exception {
        AiCoupleUploadActivity.launch(host, TemplateJobsTest.style("ai_hug", "ai_hug_1", MaterialCategory.AI_HUG));
        AiCoupleUploadActivity activity = launched(AiCoupleUploadActivity.class);

        activity.onGenerateRequest(TemplateJobsTest.photo(), TemplateJobsTest.photo());

        // The credits intent comes from the launched activity, not the host, so its own shadow is
        // read.
        assertOpened(BillingCreditsActivity.class, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void faceSwapGenerateListWithoutCreditsOpensTheCreditsScreen() throws Exception {
        PhotoGenerateListActivity.start(host, new PhotoStyleParamsOrigin(
                TemplateJobsTest.style("face_swap", "face_swap_1", MaterialCategory.FACE_SWAP), TemplateJobsTest.photo()));
        PhotoGenerateListActivity activity = launched(PhotoGenerateListActivity.class);

        // No generate call is made here, so this passes only if the screen starts the credits
        // screen while it is being set up.
        assertOpened(BillingCreditsActivity.class, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void gentleZoomGenerateForAFreeUserOpensThePaywall() throws Exception {
        StandinAccess.appLoginThenSet(false, 0);
        PhotoStyleLoader.getInstance().refresh();
        // Polls for at most 200 rounds of 100 ms, about 20 seconds, and idles the main looper each
        // round so the loader's posted results can land. Nothing checks that loading actually
        // finished.
        for (int i = 0; i < 200 && PhotoStyleLoader.getInstance().isLoading(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // get(0) throws if the loaded list for "photo_to_video" is empty, so the test fails here
        // rather than at the assertion.
        PhotoToVideoUploadActivity.start(host, StyleRepository.getInstance().getPhotoStyles("photo_to_video").get(0));
        PhotoToVideoUploadActivity activity = launched(PhotoToVideoUploadActivity.class);

        activity.onGenerateClick();

        assertOpened(BillingIntroActivity.class, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void editorRemoveBackgroundForAFreeUserWithoutCreditsOpensThePaywall() throws Exception {
        StandinAccess.appLoginThenSet(false, 0);
        Intent intent = new Intent(App.context(), PhotoResultEditorActivity.class)
                .putExtra(PhotoResultEditorActivity.EXTRA_IMAGE_PATH, TemplateJobsTest.photo());
        PhotoResultEditorActivity activity = Robolectric.buildActivity(PhotoResultEditorActivity.class, intent).setup().get();
        RecyclerView tools = activity.findViewById(R.id.wait_in_background_button);
        // A holder only exists once its row is laid out, so the list is scrolled to position 11
        // first and the test waits for that holder to appear.
        tools.scrollToPosition(11);
        ToolTestSupport.waitFor(() -> tools.findViewHolderForAdapterPosition(11) != null, 10);

        // remove background, then its preview's confirm
        tools.findViewHolderForAdapterPosition(11).itemView.performClick();
        // A one-element array lets the lambda store the fragment it found, because lambdas can
        // only capture effectively final locals.
        Fragment[] preview = new Fragment[1];
        ToolTestSupport.waitFor(() -> (preview[0] = activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ToolPreviewDialogFragment && f.getView() != null).findFirst().orElse(null)) != null, 10);
        preview[0].getView().findViewById(R.id.btn_confirm).performClick();

        assertOpened(BillingIntroActivity.class, shadowOf(activity).getNextStartedActivity());
    }

    /** Builds the activity from the intent the app just started for it. */
    private <T extends Activity> T launched(Class<T> type) {
        // Taking the intent removes it from the host's queue, so each launch in a test reads the
        // next one.
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * The message separates the case where nothing was started from the case where the wrong
     * screen was started.
     */
    private static void assertOpened(Class<? extends Activity> type, Intent intent) {
        assertNotNull("nothing was opened", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
    }
}
