package com.ai.photoart.fx.ui.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.ai.photoart.fx.MainActivity;
import com.ai.photoart.fx.beans.CustomGenerateRecord;
import com.ai.photoart.fx.beans.CustomTemplateRecord;
import com.ai.photoart.fx.beans.FacialFeature;
import com.ai.photoart.fx.contract.chain.VideoSelectTrimChainTest;
import com.ai.photoart.fx.network.StandinAccess;
import com.ai.photoart.fx.repository.BillingRepository;
import com.ai.photoart.fx.repository.CustomRecordRepository;
import com.ai.photoart.fx.repository.CustomTemplateRepository;
import com.ai.photoart.fx.repository.PhotoGenerateApi;
import com.ai.photoart.fx.settings.AppSettings;
import com.ai.photoart.fx.ui.custom.basic.VideoSelectActivity;
import com.ai.photoart.fx.ui.custom.basic.VideoTrimActivity;
import com.ai.photoart.fx.ui.custom.viewmodel.TemplateTaskPoller;
import com.ai.photoart.fx.ui.home.HomeFaceSwapFragment;
import com.ai.photoart.fx.ui.photo.GenerateHistoryListActivity;
import com.ai.photoart.fx.ui.photo.GenerateRecordDetailActivity;
import com.ai.photoart.fx.ui.photo.GenerateRecordItemFragment;
import com.ai.photoart.fx.ui.photo.basic.PhotoStyleLoader;
import com.ai.photoart.fx.ui.task.TaskProcessActivity;
import com.ai.photoart.fx.ui.task.TaskResultActivity;
import com.ai.photoart.fx.ui.tools.viewmodel.ToolTestSupport;
import com.ai.photoart.standin.BackendServer;
import com.generator.art.ai.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;

/**
 * Face swap on the user's own template, from the Face Swap tab: a video picked and trimmed in the upload sheet is
 * uploaded to its signed URL and sent to the check (video/detect); the tab shows the template as being checked,
 * then ready; the upload screen opens the swap, where a face is swapped in (video/faceswap) by a paid user with
 * credits, the task is followed to its result, and the template counted as used. The old face swap's generate screen,
 * covered for a while by a translucent screen, follows its task again once uncovered. The old swaps' history list
 * answers a tap on a swap still being made, and a saved result deleted from its screen says so; a saved result's
 * page, recreated by the system, shows the result again.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomTemplateSwapTest {

    private final Context context = ApplicationProvider.getApplicationContext();

    private BackendServer server;

    @After
    public void stopPollingAndSpendTheRest() {
        StandinAccess.stopWhatTheAppLeftRunning();
        TemplateTaskPoller.getInstance().cancelPolling();
        // the sandbox's later tests find its user as the app leaves a new one: unpaid, no credits
        server.setPaid(server.currentUid(), false);
        server.setCredits(server.currentUid(), 0);
        BillingRepository.getInstance().fetchUserInfo().blockingFirst();
        idle(Duration.ZERO);
    }

    @Test
    public void templateUploadedInTheFaceSwapTabIsCheckedThenAFaceIsSwappedIn() throws Exception {
        server = StandinAccess.appLoginThenSet(true, 50);
        PhotoStyleLoader.getInstance().refresh();
        waitFor(() -> !PhotoStyleLoader.getInstance().isLoading());
        VideoSelectTrimChainTest.feedGallery();
        // a face the user checked before, offered first on the swap screen
        File face = new File(context.getFilesDir(), "face.png");
        try (FileOutputStream out = new FileOutputStream(face)) {
            Bitmap bitmap = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(0xFFE0AC8A);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        AppSettings.getInstance().saveFacialFeature(context, new FacialFeature(face.getAbsolutePath(), "", "", false));
        AppSettings.clearFirstRun(context);
        AppSettings.markGuideSeen(context);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(Duration.ofSeconds(1));
        while (nextStarted() != null) {
            // the home's own start is not this job
        }
        DialogFragment popUp = dialog(main.getSupportFragmentManager());
        if (popUp != null) {
            popUp.getView().findViewById(R.id.btn_close).performClick();
        }

        // Face Swap tab: upload sheet, Upload video, pick and trim
        ((ViewGroup) main.findViewById(R.id.bottom_container)).getChildAt(2).performClick();
        idle(Duration.ofSeconds(1));
        main.findViewById(R.id.btn_empty_upload).performClick();
        idle(Duration.ofMillis(300));
        dialog(main.getSupportFragmentManager()).getView().findViewById(R.id.btn_upload_video).performClick();
        Intent pickIntent = started(VideoSelectActivity.class);
        VideoSelectActivity picker = Robolectric.buildActivity(VideoSelectActivity.class, pickIntent).setup().get();
        // the grid's loading footer is a child too: wait for the gallery's video before it
        waitFor(() -> ((RecyclerView) picker.findViewById(R.id.rv_media)).getChildCount() > 1);
        ((RecyclerView) picker.findViewById(R.id.rv_media)).getChildAt(0).performClick();
        Intent trimIntent = started(VideoTrimActivity.class);
        VideoTrimActivity trim = Robolectric.buildActivity(VideoTrimActivity.class, trimIntent).setup().get();
        idle(Duration.ofMillis(300));
        trim.findViewById(R.id.btn_export).performClick();
        waitFor(trim::isFinishing);
        shadowOf(picker).receiveResult(trimIntent, shadowOf(trim).getResultCode(), shadowOf(trim).getResultIntent());
        shadowOf(main).receiveResult(pickIntent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        // the upload screen sends the template to its slot and to the check; the tab shows it being checked
        ActivityController<UploadTemplateActivity> uploading =
                Robolectric.buildActivity(UploadTemplateActivity.class, started(UploadTemplateActivity.class)).setup();
        Activity upload = uploading.get();
        RecyclerView templates = find(main.getSupportFragmentManager(), HomeFaceSwapFragment.class).getView()
                .findViewById(R.id.recycler_view);
        waitFor(() -> templates.getChildCount() == 1
                && templates.getChildAt(0).findViewById(R.id.pending_container).getVisibility() == View.VISIBLE);
        CustomTemplateRecord template = records().get(0);
        assertTrue(server.uploadBytes(template.getBodyTemplateId()).length > 0);
        assertTrue(server.requestLog().contains("POST /v1/api/video/detect"));

        // checked: the tab shows it ready, and the upload screen opens the swap
        waitFor(() -> context.getString(R.string.ready_to_swap).contentEquals(
                ((TextView) templates.getChildAt(0).findViewById(R.id.status_text)).getText()));
        waitFor(upload::isFinishing);
        uploading.pause().stop().destroy(); // as the system closes a finished screen: it opens the swap no more
        Activity swap = build(CustomSwapUploadActivity.class);
        View generate = swap.findViewById(R.id.change_origin_button);
        waitFor(generate::isEnabled);
        generate.performClick();

        // the swap's task is followed to its result
        Activity process = build(TaskProcessActivity.class);
        waitFor(process::isFinishing);
        ImageView result = build(TaskResultActivity.class).findViewById(R.id.result_image);
        View video = ((Activity) result.getContext()).findViewById(R.id.result_video);
        waitFor(() -> video.getVisibility() == View.VISIBLE || result.getDrawable() != null);
        assertTrue(server.requestLog().contains("POST /v1/api/video/faceswap"));
        assertEquals(1, records().get(0).getUsedCount());
    }

    @Test
    public void oldSwapGenerateScreen_uncoveredAfterATranslucentScreen_followsItsTaskAgain() throws Exception {
        server = StandinAccess.appLoginThenSet(false, 0);
        CustomGenerateRecord record = new CustomGenerateRecord("covered", 1L, "", "", 0, "", "", "swap_task", null, null, 0L, null, 0, 0);
        Completable.fromAction(() -> CustomRecordRepository.getInstance().saveRecords(record)).subscribeOn(Schedulers.io()).blockingAwait();
        ActivityController<CustomSwapGenerateActivity> generate = Robolectric.buildActivity(CustomSwapGenerateActivity.class,
                new Intent(context, CustomSwapGenerateActivity.class).putExtra(CustomSwapGenerateActivity.EXTRA_RECORD, record)).setup();

        // a translucent screen covers it (paused, not stopped), then goes
        generate.pause();
        Thread.sleep(500);
        int logSize = server.requestLog().size();
        generate.resume();

        waitFor(() -> server.requestLog().subList(logSize, server.requestLog().size()).contains("POST /v1/api/common/task_detail"));
        generate.pause().stop().destroy();
        CustomRecordRepository.getInstance().delete(record).subscribeOn(Schedulers.io()).blockingAwait();
    }

    @Test
    public void oldHistory_aPendingSwapAnswersOnTheList_andDeletingAResultSaysSo() throws Exception {
        server = StandinAccess.appLoginThenSet(true, 10);
        PhotoStyleLoader.getInstance().refresh();
        waitFor(() -> !PhotoStyleLoader.getInstance().isLoading());
        markOldRecordsMoved();
        // a swap the stand-in is still making, and an earlier one whose result is saved
        String taskId = PhotoGenerateApi.getInstance().createSingleImageTask("photo_style", null, "", false).blockingFirst().getTaskId();
        File result = new File(context.getFilesDir(), "swapped.png");
        try (FileOutputStream out = new FileOutputStream(result)) {
            Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        CustomGenerateRecord pending = new CustomGenerateRecord("pending", 2L, "", "", 0, "", "", taskId, "processing", null, 0L, null, 0, 0);
        CustomGenerateRecord done = new CustomGenerateRecord("done", 1L, "", "", 0, "", "", "t0", "success", null, 0L, result.getAbsolutePath(), 0, 0);
        Completable.fromAction(() -> CustomRecordRepository.getInstance().saveRecords(pending, done)).subscribeOn(Schedulers.io()).blockingAwait();
        FragmentActivity history = Robolectric.buildActivity(GenerateHistoryListActivity.class).setup().get();
        RecyclerView list = history.findViewById(R.id.recycler_view);
        waitFor(() -> list.getChildCount() == 2);

        // the pending one (newest, first) asks the stand-in, then says it isn't ready and leaves no loading
        list.getChildAt(0).performClick();
        waitFor(() -> ShadowToast.shownToastCount() == 1);
        assertNull(dialog(history.getSupportFragmentManager()));

        // the saved one opens its result, where Delete (confirmed) removes it and says so
        list.getChildAt(1).performClick();
        FragmentActivity detail = build(GenerateRecordDetailActivity.class);
        detail.findViewById(R.id.btn_delete).performClick();
        idle(Duration.ofMillis(300));
        dialog(detail.getSupportFragmentManager()).getView().findViewById(R.id.btn_ok).performClick();
        waitFor(() -> context.getString(R.string.deleted_tips).equals(ShadowToast.getTextOfLatestToast()));
        CustomRecordRepository.getInstance().delete(pending).subscribeOn(Schedulers.io()).blockingAwait();
    }

    @Test
    public void oldHistory_aResultPageRecreatedBySystemShowsItsResultAgain() throws Exception {
        server = StandinAccess.appLoginThenSet(false, 0);
        markOldRecordsMoved();
        File result = ToolTestSupport.photo(Bitmap.CompressFormat.PNG, ".png");
        CustomGenerateRecord done = new CustomGenerateRecord("kept", 1L, "", "", 0, "", "", "t1", "success", null, 0L, result.getAbsolutePath(), 0, 0);
        Completable.fromAction(() -> CustomRecordRepository.getInstance().saveRecords(done)).subscribeOn(Schedulers.io()).blockingAwait();
        GenerateRecordDetailActivity.start(Robolectric.buildActivity(FragmentActivity.class).setup().get(), done);
        ActivityController<GenerateRecordDetailActivity> detail = Robolectric.buildActivity(GenerateRecordDetailActivity.class, started(GenerateRecordDetailActivity.class)).setup();
        waitFor(() -> showsResult(detail.get()));

        // the system recreates the screen (a rotation): its page comes back with the result
        detail.recreate();
        waitFor(() -> showsResult(detail.get()));
        detail.pause().stop().destroy();
        CustomRecordRepository.getInstance().delete(done).subscribeOn(Schedulers.io()).blockingAwait();
    }

    /** The app moved its older records over on an earlier run (a first run's move would take the test's records too). */
    private void markOldRecordsMoved() {
        for (int[] move : new int[][]{{2, 3, 1}, {4, 4, 1}, {4, 5, 1}}) {
            AppSettings.MigrationPrefs.markMigrationDone(context, new AppSettings.MigrationPrefs.MigrationKey(move[0], move[1], move[2]));
        }
    }

    /** The result page shows its result: a picture or a video, no longer both empty views. */
    private static boolean showsResult(FragmentActivity detail) {
        Fragment page = find(detail.getSupportFragmentManager(), GenerateRecordItemFragment.class);
        return page != null && page.getView() != null && (page.getView().findViewById(R.id.photo_view).getVisibility() == View.GONE
                || page.getView().findViewById(R.id.video_view).getVisibility() == View.GONE);
    }

    private static List<CustomTemplateRecord> records() {
        return CustomTemplateRepository.getInstance().observeAll().subscribeOn(Schedulers.io()).blockingFirst();
    }

    private Intent nextStarted() {
        return shadowOf((Application) context).getNextStartedActivity();
    }

    /** The screen started next (waiting for the app's background work), checked to be the expected one. */
    private Intent started(Class<? extends Activity> screen) throws InterruptedException {
        Intent[] next = new Intent[1];
        waitFor(() -> next[0] != null || (next[0] = nextStarted()) != null);
        assertEquals(screen.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    private <T extends Activity> T build(Class<T> screen) throws InterruptedException {
        T activity = Robolectric.buildActivity(screen, started(screen)).setup().get();
        idle(Duration.ofMillis(200));
        return activity;
    }

    private static Fragment find(FragmentManager manager, Class<? extends Fragment> type) {
        for (Fragment fragment : manager.getFragments()) {
            Fragment found = type.isInstance(fragment) ? fragment : find(fragment.getChildFragmentManager(), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static DialogFragment dialog(FragmentManager manager) {
        for (Fragment fragment : manager.getFragments()) {
            DialogFragment found = fragment instanceof DialogFragment ? (DialogFragment) fragment
                    : dialog(fragment.getChildFragmentManager());
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Lets the main looper and the app's own threads run until the condition holds (at most 40 s). */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 40_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(100);
            idle(Duration.ofMillis(100));
        }
        assertTrue(condition.getAsBoolean());
    }

    private static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }
}
