/*
 * Robolectric tests of the old home screen's feed pages. The first test logs in, swaps the shared
 * GlobalConfig's recommend and main lists for a single entry tied to one tab, then checks that
 * for-you and both DIY lab pages show the same count after being covered by another fragment on
 * the back stack and popped back; the original lists are put back in finally. The second test
 * routes the RxJava io scheduler to a TestScheduler so a style download never finishes, and checks
 * that HomeViewModel's wait for those styles has produced no value.
 */
package com.ai.photoart.fx.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.beans.GlobalConfig;
import com.ai.photoart.fx.beans.PhotoStyleBusiness;
import com.ai.photoart.fx.beans.PhotoStyleRecommend;
import com.ai.photoart.fx.material.model.TabCategory;
import com.ai.photoart.fx.network.StandinAccess;
import com.ai.photoart.fx.settings.AppSettings;
import com.ai.photoart.fx.ui.photo.basic.StyleRemoteSource;
import com.ai.photoart.fx.ui.photo.basic.StyleRepository;
import com.generator.art.ai.R;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.function.ToIntFunction;

import io.reactivex.disposables.Disposable;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

/**
 * The old home's feed pages (for you, DIY lab in its two forms) and the wait for the styles they show.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeFeedPagesTest {

    /**
     * Runs before each test, so every call the pages make goes to the server StandinAccess sets
     * up.
     */
    @Before
    public void standin() throws Exception {
        StandinAccess.server();
    }

    @After
    public void stop() {
        // A null handler restores the default io scheduler; otherwise later tests in this JVM
        // would queue io work on a TestScheduler that is never advanced.
        RxJavaPlugins.setIoSchedulerHandler(null);
        StandinAccess.stopWhatTheAppLeftRunning();
    }

    @Test
    public void pagesComingBackFromTheBackStackAreFilledAgain() throws Exception {
        // The same arguments other tests use for an unpaid user with no credits.
        StandinAccess.appLoginThenSet(false, 0);
        idle();
        // Confirms the login's result reached AppSettings before any page is built.
        assertNotNull(AppSettings.getInstance().liveData.getVipTypeLiveData().getValue());
        // a recommend and a business of the pages' own tab (its key is hidden: the category it names)
        TabCategory pageTab = TabCategory.fromKey(StringDecoder.decode("", ""));
        PhotoStyleRecommend recommend = new Gson().fromJson("{\"style_type\": \"image\", \"action_uri\": \"photo_style\"}",
                PhotoStyleRecommend.class);
        recommend.setDynamicTabCategory(pageTab);
        PhotoStyleBusiness business = new Gson().fromJson("{\"business_type\": \"photo_style\"}", PhotoStyleBusiness.class);
        business.setTabCategoryList(Collections.singletonList(pageTab));
        // The config is changed in place, so its lists are kept here to be restored.
        GlobalConfig config = StyleRepository.getInstance().getGlobalConfig();
        List<PhotoStyleRecommend> recommends = config.getDynamicRecommend();
        List<PhotoStyleBusiness> businesses = config.getMainConfig();
        config.setDynamicRecommend(Collections.singletonList(recommend));
        config.setMainConfig(Collections.singletonList(business));
        try {
            // Counts adapter items rather than visible children, so items laid out off screen
            // still count.
            ToIntFunction<View> gridItems = view -> ((RecyclerView) view.findViewById(R.id.recycler_view)).getAdapter().getItemCount();
            // Sums the tab count and the pager's page count.
            ToIntFunction<View> tabsAndPages = view -> ((TabLayout) view.findViewById(R.id.tab_layout)).getTabCount()
                    + ((ViewPager) view.findViewById(R.id.view_pager)).getAdapter().getCount();
            assertFilledAgain(HomeForYouFragment.newInstance(null), gridItems);
            assertFilledAgain(HomeDiyLabFragment.newInstance(null), gridItems);
            assertFilledAgain(HomeDiyLabFragment2.newInstance(null), tabsAndPages);
        } finally {
            config.setDynamicRecommend(recommends);
            config.setMainConfig(businesses);
        }
    }

    /** The page is shown, another page is put over it on the back stack, back is pressed: the page shows what it showed. */
    private static void assertFilledAgain(Fragment page, ToIntFunction<View> shown) {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, page).commit();
        idle();
        int first = shown.applyAsInt(page.getView());
        // A non-zero first count is needed, or the later equality would pass with zero on both
        // sides.
        assertNotEquals(page.getClass().getSimpleName(), 0, first);

        // Replacing the page with an empty fragment on the back stack destroys the page's view but
        // keeps the fragment, so popping back makes it build a new view.
        host.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new Fragment())
                .addToBackStack(null).commit();
        idle();
        host.getOnBackPressedDispatcher().onBackPressed();
        idle();

        // page.getView() now returns the view rebuilt after the pop.
        assertEquals(page.getClass().getSimpleName(), first, shown.applyAsInt(page.getView()));
        // Finishing and idling tears the host down before the next page gets its own host.
        host.finish();
        idle();
    }

    @Test
    public void stylesBeingDownloadedAreWaitedFor() {
        // The TestScheduler runs queued work only when its clock is advanced, which this test
        // never does, so the download stays pending.
        TestScheduler network = new TestScheduler();
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> network);
        // The empty consumer only starts the download; the Disposable is kept to cancel it in
        // finally.
        Disposable download = StyleRemoteSource.fetchStylesByType("light_painting").subscribe(styles -> { });
        try {
            // A null value shows waitForStyles has not answered while the download for that type
            // is pending.
            assertEquals(null, new HomeViewModel().waitForStyles("light_painting").getValue());
        } finally {
            download.dispose();
        }
    }

    /**
     * Advances the main looper by 500 ms, enough for the fragment transactions above to run.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }
}
