/*
 * One long end-to-end test of the gallery tab, starting from MainActivity with a paid user. It
 * empties the Room database, then makes a photo-to-video task on Home with TemplateJobUiTest's
 * helpers. It then checks the tab's badge and popup, the gallery list, the reopened result's share
 * intent, deletion and credit history in turn. Robolectric only records started activities, so
 * started() pops each recorded intent, checks its class and builds the activity. waitFor polls for
 * up to 60 seconds, advancing the main looper, so both background work and main-thread callbacks
 * progress; stop() resets the singletons and server session that outlive a test.
 */
package com.ai.photoart.fx.ui.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.ConcatAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.test.core.app.ApplicationProvider;

import com.ai.photoart.fx.MainActivity;
import com.ai.photoart.fx.beans.FacialFeature;
import com.ai.photoart.fx.common.utils.ShareUtils;
import com.ai.photoart.fx.db.entity.CreditHistory;
import com.ai.photoart.fx.network.StandinAccess;
import com.ai.photoart.fx.repository.GenerateHistoryRepository;
import com.ai.photoart.fx.settings.AppSettings;
import com.ai.photoart.fx.ui.billing.CreditHistoryActivity;
import com.ai.photoart.fx.ui.billing.adapter.CreditHistoryPagingAdapter;
import com.ai.photoart.fx.ui.dialog.CommonDialogFragment;
import com.ai.photoart.fx.ui.dialog.CommonLoadingDialogFragment;
import com.ai.photoart.fx.ui.home.HomeStudioFragment;
import com.ai.photoart.fx.ui.photo2video.PhotoToVideoUploadActivity;
import com.ai.photoart.fx.ui.setting.SettingActivity;
import com.ai.photoart.fx.users.UserInfo;
import com.ai.photoart.fx.users.UserManager;
import com.ai.photoart.standin.BackendServer;
import com.generator.art.ai.R;
import com.kongzue.dialogx.dialogs.PopNotification;
import com.kongzue.dialogx.interfaces.BaseDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;

/**
 * The Art gallery tab, from the app's start with a user the test's call made paid with credits: a photo-to-video
 * task made on the Home tab finishes while the user stays there (the gallery tab's badge and the unread popup), the
 * gallery lists it, reopens its result (which shares its file), deletes it (its loading closes), and credit history
 * lists what it spent.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TaskHistoryPagingTest {

    /**
     * The shadow records activities started through the application, which started() and the share
     * check read.
     */
    private final ShadowApplication app = shadowOf((Application) ApplicationProvider.getApplicationContext());

    @After
    public void stop() throws Exception {
        StandinAccess.stopWhatTheAppLeftRunning();
        // Clears the session pinned on the shared server, so the next test starts without it.
        StandinAccess.server().pinSession(null);
        UserManager.getInstance().setUserInfo(new UserInfo()); // the user manager outlives a test in the sandbox
    }

    @Test
    public void taskMadeOnHomeIsBadgedListedReopenedAndDeleted() throws Exception {
        // the database outlives a test in the sandbox: start without the tasks earlier tests left
        Completable.fromAction(() -> GenerateHistoryRepository.getInstance().getDatabase().clearAllTables())
                .subscribeOn(Schedulers.io()).blockingAwait();
        BackendServer server = StandinAccess.server();
        MainActivity main = StandinAccess.paidUserFromTheStart(10);
        // Registers a generated face photo as a recent face; pickPhoto below picks the first of
        // them.
        AppSettings.getInstance().saveFacialFeature(main, new FacialFeature(
                TemplateJobUiTest.writeFacePhoto().getAbsolutePath(), "", "", false));
        PhotoToVideoUploadActivity upload =
                TemplateJobUiTest.openFromHome(main, "Gentle Zoom", PhotoToVideoUploadActivity.class);
        TemplateJobUiTest.pickPhoto(upload, R.id.upload_button);
        upload.findViewById(R.id.generate_button).performClick();
        // Leaving the task screen puts the user back on Home while the task is still running.
        started(TaskProcessActivity.class).findViewById(R.id.back_button).performClick();

        // it finishes while the user is on the Home tab
        ViewGroup tabs = main.findViewById(R.id.bottom_container);
        // The bottom bar's last child is the gallery tab; its red_badge shows unread results.
        View badge = tabs.getChildAt(tabs.getChildCount() - 1).findViewById(R.id.red_badge);
        waitFor(() -> badge.getVisibility() == View.VISIBLE);
        // A PopNotification among DialogX's running dialogs is the unread popup.
        assertTrue(BaseDialog.getRunningDialogList().stream().anyMatch(d -> d instanceof PopNotification));

        tabs.getChildAt(tabs.getChildCount() - 1).performClick();
        idle();
        Fragment studio = find(main.getSupportFragmentManager(), HomeStudioFragment.class);
        RecyclerView list = studio.getView().findViewById(R.id.recycler_view);
        // Polls for up to 15 seconds for the first row before falling back to a refresh.
        long end = System.currentTimeMillis() + 15_000;
        while (list.getChildCount() == 0 && System.currentTimeMillis() < end) {
            Thread.sleep(100);
            idle();
        }
        if (list.getChildCount() == 0) {
            // Room's paging can miss what the remote mediator stores as its first page loads: the user pulls to refresh
            Field pulled = SwipeRefreshLayout.class.getDeclaredField("mListener");
            pulled.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) pulled.get(studio.getView().findViewById(R.id.refresh_layout)))
                    .onRefresh();
        }
        waitFor(() -> list.getChildCount() == 1);
        // Exactly one item: the database was emptied, so only this task can be listed.
        assertEquals(1, list.getAdapter().getItemCount());

        // reopened, the result shares its file through the file provider
        list.getChildAt(0).performClick();
        started(TaskProcessActivity.class);
        Activity result = started(TaskResultActivity.class);
        // Measures and lays out the window at 3000x2000, so the share list has child views to
        // click.
        layOut(result);
        RecyclerView shareList = result.findViewById(R.id.share_list);
        // The share list's last entry is the one that opens the system share.
        shareList.getChildAt(shareList.getChildCount() - 1).performClick();
        waitFor(() -> app.peekNextStartedActivity() != null);
        // The started intent is a chooser, which carries the actual share intent in EXTRA_INTENT.
        Intent share = app.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertFalse(TextUtils.isEmpty(share.getType()));
        Uri file = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream URI must come from the app's file provider authority, not be a raw file path.
        assertEquals(ShareUtils.fileAuthority, file.getAuthority());

        // deleted, its loading closes
        list.getChildAt(0).findViewById(R.id.delete_button).performClick();
        idle();
        FragmentManager fragments = main.getSupportFragmentManager();
        CommonDialogFragment confirm = (CommonDialogFragment) find(fragments, CommonDialogFragment.class);
        confirm.getDialog().findViewById(R.id.btn_ok).performClick();
        // First the server must log the delete; then the list must empty and the loading dialog
        // close.
        waitFor(() -> server.requestLog().contains("POST /v1/api/common/task_delete"));
        waitFor(() -> list.getAdapter().getItemCount() == 0
                && find(fragments, CommonLoadingDialogFragment.class) == null);

        // credit history lists the spending
        main.findViewById(R.id.btn_setting).performClick();
        started(SettingActivity.class).findViewById(R.id.ly_credit_history).performClick();
        RecyclerView history = started(CreditHistoryActivity.class).findViewById(R.id.recycler_view);
        CreditHistoryPagingAdapter entries =
                (CreditHistoryPagingAdapter) ((ConcatAdapter) history.getAdapter()).getAdapters().get(0);
        waitFor(() -> entries.getItemCount() > 0);
        // Reads the first loaded entry from the paging snapshot; a negative credit value is
        // spending.
        CreditHistory spent = entries.snapshot().getItems().get(0);
        assertTrue(spent.getCredit() < 0);
    }

    private <T extends Activity> T started(Class<T> screen) throws InterruptedException {
        // Waits until an intent is recorded, then pops it and checks that it targets the expected
        // screen.
        waitFor(() -> app.peekNextStartedActivity() != null);
        Intent intent = app.getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    /** The fragment of this type shown in the manager or any of its fragments' own managers. */
    private static Fragment find(FragmentManager manager, Class<?> type) {
        for (Fragment fragment : manager.getFragments()) {
            // Depth-first: a fragment of the wanted type wins; otherwise its child manager is
            // searched.
            Fragment found = type.isInstance(fragment) ? fragment : find(fragment.getChildFragmentManager(), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void layOut(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        // The layout fixes the decor view's bounds to the measured size.
        root.layout(0, 0, 3000, 2000);
    }

    private static void idle() {
        // Advances the main looper by 300 ms, running the tasks posted within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // 60-second deadline; each round sleeps 100 ms so background threads run, then idles the
        // main looper.
        long end = System.currentTimeMillis() + 60_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(done.getAsBoolean());
    }
}
