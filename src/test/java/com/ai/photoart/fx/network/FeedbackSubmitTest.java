/*
 * Sends feedback to the backend server used by the tests and checks what that server received. The
 * first test calls the view model directly with a screenshot and polls its submit result. The
 * second fills in the feedback screen, picks the issue type last, and waits until the server's
 * received list grows. Both tests first block on a subscription status fetch, then poll the main
 * looper between real sleeps for up to 20 s.
 */
package com.ai.photoart.fx.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.ai.photoart.fx.model.ApiResult;
import com.ai.photoart.fx.model.IssueType;
import com.ai.photoart.fx.repository.BillingRepository;
import com.ai.photoart.fx.ui.setting.FeedbackActivity;
import com.ai.photoart.fx.ui.setting.viewmodel.FeedbackViewModel;
import com.ai.photoart.standin.BackendServer;
import com.generator.art.ai.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import app.api.model.FeedbackMessage;

/**
 * A feedback report with a screenshot: the file is uploaded, then the report reaches the server with its URL. On the
 * feedback screen, the issue type picked last still lets the report be sent.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackSubmitTest {

    @Test
    public void reportWithScreenshotReachesTheServer() throws Exception {
        BackendServer server = StandinBackend.get();
        // The subscription status is fetched and waited for, so that request has finished before
        // any report is sent.
        BillingRepository.getInstance().fetchSubscriptionStatus().blockingFirst();
        File screenshot = File.createTempFile("screenshot", ".png");
        // Known bytes let the test compare the uploaded file byte for byte.
        byte[] bytes = "screenshot bytes".getBytes("UTF-8");
        Files.write(screenshot.toPath(), bytes);

        FeedbackViewModel viewModel = new FeedbackViewModel();
        viewModel.submitFeedback(IssueType.TASK_RESULT, "The result came out blurry", "someone@example.com",
                "t1", Collections.singletonList(screenshot.getAbsolutePath()));
        // A 20 s real-time deadline; each pass sleeps 50 ms and then runs the main-looper tasks,
        // which is where the result gets posted.
        long end = System.currentTimeMillis() + 20_000;
        while (viewModel.getSubmitResult().getValue() == null && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        ApiResult<FeedbackMessage> result = viewModel.getSubmitResult().getValue();
        assertNotNull(result);
        assertNotNull(result.getData());
        List<JsonObject> received = server.feedbackReceived();
        // The newest report is this test's own, since earlier tests may already have sent reports
        // to the same server.
        JsonObject report = received.get(received.size() - 1);
        assertEquals("The result came out blurry", report.get("content").getAsString());
        assertEquals("t1", report.get("task_id").getAsString());
        String url = report.getAsJsonArray("attachments").get(0).getAsString();
        // Fetching the attachment URL returns exactly the screenshot's bytes, so the report points
        // at the uploaded file.
        assertArrayEquals(bytes, server.uploadBytes(url));
    }

    @Test
    public void issueTypePickedAfterDescriptionAndEmail_reportCanBeSent() throws Exception {
        BackendServer server = StandinBackend.get();
        BillingRepository.getInstance().fetchSubscriptionStatus().blockingFirst();
        FeedbackActivity screen = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.et_description)).setText("The app closes when I save");
        ((EditText) screen.findViewById(R.id.et_email)).setText("someone@example.com");
        View submit = screen.findViewById(R.id.btn_submit);

        RecyclerView types = screen.findViewById(R.id.rv_issue_type);
        // The issue type is picked after both text fields are filled, which is the order this test
        // covers.
        types.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(submit.isEnabled());
        // Counting reports before the click lets the wait notice when this one arrives.
        int before = server.feedbackReceived().size();
        submit.performClick();
        long end = System.currentTimeMillis() + 20_000;
        while (server.feedbackReceived().size() == before && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        List<JsonObject> received = server.feedbackReceived();
        assertEquals("The app closes when I save", received.get(received.size() - 1).get("content").getAsString());
    }
}
