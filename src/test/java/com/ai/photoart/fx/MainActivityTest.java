/*
 * Opens MainActivity in Robolectric after resetting first-run state and the task database, then
 * drives it. It inserts a finished task and waits for the gallery tab's badge and pop-up, opens
 * SettingActivity to check its share and rating paths, and presses back to test the exit dialog.
 * Database work and observers run on Rx threads by the real clock, so idle() sleeps and then
 * advances the main looper, and callers repeat it in bounded loops. asPhone and touch give windows
 * a real layout, so taps land by position as on a device instead of going through performClick.
 */
package com.ai.photoart.fx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.test.core.app.ApplicationProvider;

import com.ai.photoart.fx.db.entity.AiPhotoTask;
import com.ai.photoart.fx.network.StandinAccess;
import com.ai.photoart.fx.repository.GenerateHistoryRepository;
import com.ai.photoart.fx.settings.AppSettings;
import com.ai.photoart.fx.ui.dialog.ExitDialogFragment;
import com.ai.photoart.fx.ui.setting.FeedbackActivity;
import com.ai.photoart.fx.ui.setting.FiveRateTipDialogFragment;
import com.ai.photoart.fx.ui.setting.SettingActivity;
import com.generator.art.ai.R;
import com.kongzue.dialogx.dialogs.PopNotification;
import com.kongzue.dialogx.interfaces.BaseDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;

/**
 * The home screen badges the gallery tab with the count of finished unread tasks (its pop-up leaves the tabs under it
 * to the user), shares the app's text from its settings, rates the app from them, and asks before the user leaves.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Rebuilt before each test by openHome; the tests read views and started intents from it.
     */
    private MainActivity main;

    @Before
    public void openHome() throws Exception {
        StandinAccess.server(); // the app's Retrofit, built once per sandbox, reaches the stand-in whichever test runs first
        AppSettings.clearFirstRun(ApplicationProvider.getApplicationContext());
        AppSettings.markGuideSeen(ApplicationProvider.getApplicationContext());
        // the database outlives a test in the sandbox: start without the tasks earlier tests left
        Completable.fromAction(() -> GenerateHistoryRepository.getInstance().getDatabase().clearAllTables())
                .subscribeOn(Schedulers.io()).blockingAwait();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Ten idle rounds give about a second of real time for the home's first loads to post
        // their results before any test reads the tabs.
        for (int i = 0; i < 10; i++) {
            idle();
        }
    }

    @After
    public void closePopUps() {
        BaseDialog.cleanAll(); // a pop-up left showing would lay itself out while the next test starts
    }

    @Test
    public void finishedUnreadTaskBadgesTheGalleryTab() throws InterruptedException {
        // The database was just cleared, so no badge may show yet; otherwise the later count could
        // not be credited to the inserted task.
        assertTrue(visibleBadges().isEmpty());
        // a task as the result syncer leaves it: done, downloaded, unread
        AiPhotoTask task = new AiPhotoTask("t1", null, null, 0, 9, "video_generate", null, 0f, 100L, 200L, null,
                "success", null, "http://x/r.png", null, null, 1000L, 1100L, "/nonexistent.png", 1200L, 1L, 0);
        // The insert runs on an io thread and blocks until it is done; the home learns of it only
        // through its database observer, hence the polling loop after.
        Completable.fromAction(() -> GenerateHistoryRepository.getInstance().getDatabase().generateTaskDao()
                .insertTasks(Collections.singletonList(task))).subscribeOn(Schedulers.io()).blockingAwait();
        // Up to 50 rounds, about 5 s of real sleep, stopping as soon as any badge appears.
        for (int i = 0; i < 50 && visibleBadges().isEmpty(); i++) {
            idle();
        }

        List<TextView> badges = visibleBadges();
        assertEquals(1, badges.size());
        assertEquals("1", badges.get(0).getText().toString());
        ViewGroup tabs = main.findViewById(R.id.bottom_container);
        // The badge's tab is the last child of the bottom bar, the gallery tab, and its text
        // counts the one inserted task.
        assertEquals(tabs.getChildCount() - 1, tabs.indexOfChild((View) badges.get(0).getParent()));

        // the pop-up it shows leaves the screen under it to the user: from the gallery, a tap on the home tab (a
        // touch where a phone's screen shows it) goes home
        assertTrue(BaseDialog.getRunningDialogList().stream().anyMatch(d -> d instanceof PopNotification));
        // Selecting the gallery first means that reaching home afterwards can only come from the
        // touch that follows.
        tabs.getChildAt(tabs.getChildCount() - 1).performClick();
        idle();
        View home = tabs.getChildAt(0);
        // The decor view gets a phone layout first so getLocationInWindow yields real coordinates.
        // The touch is dispatched from the window root, so it has to pass whatever the pop-up lays
        // over the screen.
        touch(asPhone(main.getWindow().getDecorView()), home);
        idle();
        // The home tab's icon being selected shows the switch happened.
        assertTrue(home.findViewById(R.id.iv_icon).isSelected());
    }

    @Test
    public void settingsShareSendsTheAppsText() {
        SettingActivity settings = openSettings();
        settings.findViewById(R.id.ly_share_app).performClick();

        // The started activity is a chooser, and the actual share intent travels inside it as
        // EXTRA_INTENT.
        Intent share = shadowOf(settings).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        // Uses contains, not equals: the shared text may carry more than the share_app_text
        // string.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(main.getString(R.string.share_app_text)));
    }

    @Test
    public void settingsRateUsShowsStarsAndSendsTwoToFeedbackAndFiveToTheStore() throws InterruptedException {
        SettingActivity settings = openSettings();
        View dialog = openRateDialog(settings);
        ViewGroup stars = dialog.findViewById(R.id.custom_button);
        for (int i = 0; i < stars.getChildCount(); i++) { // unselected stars, before any touch
            // getCreatedFromResId compares by the resource id each drawable was loaded from, not
            // by pixels.
            assertEquals(R.drawable.ic_fixed_0222, shadowOf(((ImageView) stars.getChildAt(i)).getDrawable()).getCreatedFromResId());
        }
        // Index 1 is the second star, a two-star rating, which the boost button sends to
        // FeedbackActivity.
        touch(dialog, stars.getChildAt(1));
        dialog.findViewById(R.id.boost_button).performClick();
        assertEquals(FeedbackActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        // The dialog is looked up again, and openRateDialog keeps the last
        // FiveRateTipDialogFragment in the fragment list.
        dialog = openRateDialog(settings);
        touch(dialog, ((ViewGroup) dialog.findViewById(R.id.custom_button)).getChildAt(4));
        dialog.findViewById(R.id.boost_button).performClick();
        Intent store = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + settings.getPackageName(), store.getDataString());
    }

    @Test
    public void backAsksBeforeLeaving() throws InterruptedException {
        pressBack();
        // The first back press only shows ExitDialogFragment; the activity must stay open.
        assertFalse(main.isFinishing());
        exitDialog().getDialog().findViewById(R.id.btn_cancel).performClick();
        // Idling lets the dismissal's fragment removal run before findExitDialog looks again.
        idle();
        assertNull(findExitDialog());
        assertFalse(main.isFinishing());

        pressBack();
        // Only the exit button finishes the activity; cancel above left it running.
        exitDialog().getDialog().findViewById(R.id.btn_exit).performClick();
        idle();
        assertTrue(main.isFinishing());
    }

    /**
     * Drains the home's started intents until one targets SettingActivity. If none does,
     * getNextStartedActivity returns null and the loop throws NullPointerException.
     */
    private SettingActivity openSettings() {
        main.findViewById(R.id.btn_setting).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        while (opened.getComponent() == null
                || !SettingActivity.class.getName().equals(opened.getComponent().getClassName())) {
            opened = shadowOf(main).getNextStartedActivity(); // the home's own starts come first
        }
        // The matched intent is passed so SettingActivity starts with whatever extras the home put
        // in it.
        return Robolectric.buildActivity(SettingActivity.class, opened).setup().get();
    }

    /** Settings' "Rate us", and the rating dialog's window laid out. */
    private static View openRateDialog(SettingActivity settings) throws InterruptedException {
        settings.findViewById(R.id.ly_rate_us).performClick();
        idle();
        View root = null;
        // Keeps the last FiveRateTipDialogFragment found; if none is added, root stays null and
        // asPhone throws on it.
        for (Fragment fragment : settings.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof FiveRateTipDialogFragment) {
                root = ((FiveRateTipDialogFragment) fragment).getDialog().getWindow().getDecorView();
            }
        }
        return asPhone(root);
    }

    /** The window laid out as a 360x780 phone shows it. */
    private static View asPhone(View root) {
        // EXACTLY specs force 360x780 whatever the views ask for, and layout then places them so
        // getLocationInWindow has real numbers.
        root.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(780, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 360, 780);
        return root;
    }

    /** A tap at the view's centre, where the window shows it. */
    private static void touch(View root, View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Both events land at the view's centre: a 100x40 view at (20, 700) in the window gets
        // them at (70, 720), with event time and meta state 0.
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            root.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + view.getWidth() / 2f,
                    at[1] + view.getHeight() / 2f, 0));
        }
    }

    private void pressBack() throws InterruptedException {
        // A full press, down then up, so whichever of the two the activity's back handling reacts
        // to is delivered.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }

    private ExitDialogFragment exitDialog() {
        ExitDialogFragment dialog = findExitDialog();
        assertNotNull(dialog);
        return dialog;
    }

    /**
     * Returns null when no ExitDialogFragment is added, which backAsksBeforeLeaving uses to see
     * the dialog gone.
     */
    private ExitDialogFragment findExitDialog() {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ExitDialogFragment) {
                return (ExitDialogFragment) fragment;
            }
        }
        return null;
    }

    private List<TextView> visibleBadges() {
        ViewGroup tabs = main.findViewById(R.id.bottom_container);
        List<TextView> badges = new ArrayList<>();
        for (int i = 0; i < tabs.getChildCount(); i++) {
            // Each tab child is expected to hold a red_badge view; a tab without one would throw
            // here.
            TextView badge = tabs.getChildAt(i).findViewById(R.id.red_badge);
            if (badge.getVisibility() == View.VISIBLE) {
                badges.add(badge);
            }
        }
        return badges;
    }

    /** The database and its observers run on Rx threads by the real clock. */
    private static void idle() throws InterruptedException {
        // The sleep lets Rx threads finish real-time work; the looper then runs what they posted,
        // plus 200 ms of scheduled main-thread time.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }
}
