/*
 * Drives the photo editor against a BackendServer whose account is paid and holds 10 credits,
 * after the style config that supplies tool prices has loaded. For each AI tool, the test scrolls
 * the tool strip to the tool's adapter position, taps it and confirms the preview dialog. It then
 * waits for the preview bitmap to change and for the credit view to show the lowered balance. The
 * server's request log, counted by generations, must grow by exactly one per tool. A final pass
 * through the Effects panel checks that a task is made with no charge; withText and find locate
 * the views and dialog to tap.
 */
package com.ai.photoart.fx.ui.photo;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.ai.photoart.fx.App;
import com.ai.photoart.fx.network.StandinAccess;
import com.ai.photoart.fx.repository.BillingRepository;
import com.ai.photoart.fx.ui.dialog.ToolPreviewDialogFragment;
import com.ai.photoart.fx.ui.photo.basic.PhotoStyleLoader;
import com.ai.photoart.fx.ui.tools.viewmodel.ToolTestSupport;
import com.ai.photoart.fx.widget.CreditView;
import com.ai.photoart.standin.BackendServer;
import com.generator.art.ai.R;
import com.velritia.collage.view.TouchScaleImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.List;

/**
 * A paid user with credits runs the editor's AI tools (remove background, enhance, face swap) on a photo: each
 * confirms its preview, makes one task on the stand-in, shows the result, and the credits shown drop by its price.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorAiToolsTest {

    @Test
    public void eachAiToolMakesOneTaskAndChargesOnce() throws Exception {
        // The credit view is awaited at "10" below, so the account starts with that balance.
        BackendServer server = StandinAccess.appLoginThenSet(true, 10);
        // the config (the businesses and their prices), loaded as the splash loads it
        PhotoStyleLoader.getInstance().refresh();
        // The refresh finishes in the background, so the test polls for up to 20 seconds until the
        // loader stops loading before opening the editor.
        ToolTestSupport.waitFor(() -> !PhotoStyleLoader.getInstance().isLoading(), 20);
        File photo = ToolTestSupport.photo(Bitmap.CompressFormat.JPEG, ".jpg");
        Intent intent = new Intent(App.context(), PhotoResultEditorActivity.class)
                .putExtra(PhotoResultEditorActivity.EXTRA_IMAGE_PATH, photo.getAbsolutePath());
        // setup() takes the activity through create, start and resume, so its views exist for the
        // lookups that follow.
        PhotoResultEditorActivity activity = Robolectric.buildActivity(PhotoResultEditorActivity.class, intent).setup().get();
        RecyclerView tools = activity.findViewById(R.id.wait_in_background_button);
        CreditView credits = activity.findViewById(R.id.credit_button);
        TouchScaleImageView preview = activity.findViewById(R.id.loading_main_layout);
        // The balance on screen must first read the starting 10, so that each later drop is
        // measured from a known value.
        ToolTestSupport.waitFor(() -> "10".contentEquals(credits.getCreditText()), 10);

        // Running balance expected on screen; with prices 1, 1 and 2 it goes 10 → 9 → 8 → 6.
        int left = 10;
        // remove background, enhance and face swap, at the prices their businesses' credit rules give (1, 1, 2)
        for (int[] tool : new int[][]{{11, 1}, {6, 1}, {0, 2}}) {
            // Each row of the table is {adapter position, price}.
            int position = tool[0];
            // Baseline taken before the tap, so the assertion below checks that exactly one new
            // generation came from this tool.
            int tasks = generations(server);
            // Compared by reference: any different bitmap object in the preview counts as the
            // result having arrived.
            Bitmap before = preview.getSrcImage();
            tools.scrollToPosition(position);
            // A row has a view holder only once it lies in the laid-out range, so the test polls
            // after scrolling before it clicks the row.
            ToolTestSupport.waitFor(() -> tools.findViewHolderForAdapterPosition(position) != null, 10);
            tools.findViewHolderForAdapterPosition(position).itemView.performClick();
            // One-element array, because the lambda can only capture effectively final locals but
            // must hand back the dialog it found.
            ToolPreviewDialogFragment[] dialog = new ToolPreviewDialogFragment[1];
            // find skips dialogs whose view is not yet created, so the confirm button lookup below
            // never runs on a null view.
            ToolTestSupport.waitFor(() -> (dialog[0] = find(activity.getSupportFragmentManager().getFragments())) != null, 10);
            dialog[0].getView().findViewById(R.id.btn_confirm).performClick();

            ToolTestSupport.waitFor(() -> preview.getSrcImage() != before, 40);
            // left is updated in place, so the next tool starts from this balance; first pass: 10
            // - 1 = 9, expected text "9".
            String shown = String.valueOf(left -= tool[1]);
            ToolTestSupport.waitFor(() -> shown.contentEquals(credits.getCreditText()), 20);
            // A one-second pause after the balance appears lets any further request reach the log,
            // so a second task or a second charge would show in the two assertions below.
            Thread.sleep(1000);
            assertEquals("tasks for tool " + position, tasks + 1, generations(server));
            assertEquals(shown, String.valueOf(credits.getCreditText()));
        }

        // an effect chosen in the Effects panel makes one task, shows its result and, as it shows no price, costs none
        int tasks = generations(server);
        // Same reference check as in the loop: the effect's result replaces the preview bitmap.
        Bitmap before = preview.getSrcImage();
        tools.scrollToPosition(1);
        ToolTestSupport.waitFor(() -> tools.findViewHolderForAdapterPosition(1) != null, 10);
        tools.findViewHolderForAdapterPosition(1).itemView.performClick();
        View[] effect = new View[1];
        // withText returns the parent of the matching TextView, and that parent is the effect item
        // that gets clicked.
        ToolTestSupport.waitFor(() -> (effect[0] = withText(activity.findViewById(R.id.credit_view), "Sketch")) != null, 10);
        effect[0].performClick();
        ToolTestSupport.waitFor(() -> preview.getSrcImage() != before, 40);
        assertEquals(tasks + 1, generations(server));
        // The server still reports 6, the balance left after the three tools, so the effect spent
        // nothing.
        assertEquals(6, BillingRepository.getInstance().fetchUserInfo().blockingFirst().getCreditNum());
    }

    /**
     * Depth-first search for the first TextView whose text equals the given text; returns that
     * view's parent, or null when nothing matches.
     */
    private static View withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (View) view.getParent();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Returns the first preview dialog whose view exists, or null, which keeps the caller's wait
     * polling.
     */
    private static ToolPreviewDialogFragment find(List<Fragment> fragments) {
        for (Fragment f : fragments) {
            if (f instanceof ToolPreviewDialogFragment && f.getView() != null) {
                return (ToolPreviewDialogFragment) f;
            }
        }
        return null;
    }

    /** The generation requests the stand-in took (uploads, polls and account calls aside). */
    private static int generations(BackendServer server) {
        int count = 0;
        for (String request : server.requestLog()) {
            // Only an exact "POST /" or a generate path counts; every other logged request is
            // ignored.
            if (request.equals("POST /") || request.startsWith("POST /v1/api/generate/")) {
                count++;
            }
        }
        return count;
    }
}
