/*
 * Seeds 25 credit records on the shared server, opens CreditHistoryActivity and takes the paging
 * adapter inside its ConcatAdapter. It waits for the first page, lays the list out to check a
 * bound row, then scrolls to the end so the next page is fetched. It finally counts only this
 * test's credit_history calls and checks that the times fall by exactly one from entry to entry.
 */
package com.ai.photoart.fx.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.ConcatAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.ai.photoart.fx.db.entity.CreditHistory;
import com.ai.photoart.fx.repository.BillingRepository;
import com.ai.photoart.fx.ui.billing.CreditHistoryActivity;
import com.ai.photoart.fx.ui.billing.adapter.CreditHistoryPagingAdapter;
import com.ai.photoart.standin.BackendServer;
import com.generator.art.ai.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Credit history shows the server's entries for the user newest first, fetched a page (20) at a time: the next page
 * is asked for as soon as the stored ones run out, so the list holds 20 then 25 without a fixed moment for each.
 * Each row shows its amount and date.
 */
@RunWith(RobolectricTestRunner.class)
public class CreditHistoryPagingTest {

    @Test
    public void entriesArriveNewestFirstPageByPage() throws Exception {
        BackendServer server = StandinBackend.get();
        BillingRepository.getInstance().fetchSubscriptionStatus().blockingFirst();
        String uid = server.currentUid();
        server.pinSession(uid); // a login left running by an earlier test must not take the requests over
        // The request log is shared by every test on the server, so its size now marks where this
        // test's requests begin.
        int seen = server.requestLog().size();
        for (int i = 1; i <= 25; i++) {
            // Record i gets i as its second argument and time 1_700_000_000 + i, so record 25 is
            // the newest and is shown as +25.
            server.addCreditRecord(uid, i, "credit_purchased", 1_700_000_000L + i);
        }

        CreditHistoryActivity activity = Robolectric.buildActivity(CreditHistoryActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        CreditHistoryPagingAdapter adapter =
                (CreditHistoryPagingAdapter) ((ConcatAdapter) list.getAdapter()).getAdapters().get(0);

        // The check uses at least 20 rather than exactly 20 because the second page may already be
        // in when it runs.
        waitFor(() -> adapter.getItemCount() >= 20);
        List<CreditHistory> firstPage = adapter.snapshot().getItems();
        assertEquals(1_700_000_025L, firstPage.get(0).getCreatedAt());
        // a row shows its amount and date beside its type
        list.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(780, View.MeasureSpec.EXACTLY));
        // With the measure call above, this layout pass makes the RecyclerView create and bind
        // rows, so getChildAt(0) is the newest entry and not null.
        list.layout(0, 0, 360, 780);
        View row = list.getChildAt(0);
        assertEquals("+25", ((TextView) row.findViewById(R.id.credit_text)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.date_text)).getText().length() > 0);

        // Scrolling to the last loaded item is what makes the adapter ask for the next page.
        list.scrollToPosition(adapter.getItemCount() - 1);
        waitFor(() -> adapter.getItemCount() >= 25);
        List<CreditHistory> all = adapter.snapshot().getItems();
        // Exactly 25, so a page loaded twice would fail here.
        assertEquals(25, all.size());
        List<String> log = server.requestLog();
        log = log.subList(seen, log.size());
        // Two calls, one per page of up to 20 (20 and then 5), counted only from seen on.
        assertEquals(2, java.util.Collections.frequency(log, "POST /v1/api/common/credit_history"));
        for (int i = 1; i < all.size(); i++) {
            // Each time is one below the one before it, so the list is newest first with no gap or
            // repeat across the page boundary.
            assertEquals(all.get(i - 1).getCreatedAt() - 1, all.get(i).getCreatedAt());
        }
        // Unpinned so that later tests' logins are not held to this user.
        server.pinSession(null);
    }

    /**
     * Polls for up to 20 s, sleeping 50 ms and then draining the main looper so that posted loads
     * and adapter updates run. On a timeout it returns quietly and leaves the next assertion to
     * fail.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
