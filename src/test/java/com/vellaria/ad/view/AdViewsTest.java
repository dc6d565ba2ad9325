/*
 * Exercises the wrapper's ad views directly: RatioAdImageView sizing, the ad ids NativeView and
 * NativeViewMulti switch to when set after inflation, and NativeViewMulti's window observer
 * listeners. The sizing tests measure or lay out real views on an activity, and idle the main
 * looper so that layout requests run. The listener test counts entries in private ViewTreeObserver
 * lists by reflection, relative to the counts before the view is added.
 */
package com.vellaria.ad.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.generator.art.ai.R;
import com.vellaria.ad.manager.AdSlotManager;
import com.vellaria.ad.manager.NativeAdManager;
import com.vellaria.ad.manager.NativeAdSlot;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * The wrapper's own ad views, called directly: nothing from the app's start shows them with a filled ad.
 */
@RunWith(RobolectricTestRunner.class)
public class AdViewsTest {

    @Test
    public void imageWithoutRatioAttributeKeepsTheDeclaredDefault() {
        // With no ratio attribute, an exact width of 382 px must give a height of 200, so the
        // default ratio is 382:200, about 1.91 : 1.
        RatioAdImageView image = new RatioAdImageView(RuntimeEnvironment.getApplication());
        image.measure(View.MeasureSpec.makeMeasureSpec(382, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        assertEquals(200, image.getMeasuredHeight());
    }

    @Test
    public void ratioChangedAfterLayoutResizesTheImage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        RatioAdImageView image = new RatioAdImageView(activity);
        root.addView(image, new FrameLayout.LayoutParams(382, FrameLayout.LayoutParams.WRAP_CONTENT));
        // Runs the pending layout so that getHeight reflects the ratio, rather than 0.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(200, image.getHeight());

        // A ratio of 1 makes the height equal the width, 382; this only passes if the change
        // requests a new layout by itself.
        image.setAspectRatio(1f);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(382, image.getHeight());
    }

    @Test
    public void idsSetAfterInflationAreTheOnesLoaded() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        AttributeSet single = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.placementId, "ids_old_placement").build();
        NativeView nativeView = new NativeView(activity, single);
        // The ids set after construction must replace the ones from the attribute set; assertSame
        // relies on getInstance returning one object for each pair of ids.
        nativeView.setAdIds("ids_new_placement", "ids_new_unit");
        assertSame(NativeAdSlot.getInstance("ids_new_placement", "ids_new_unit"), nativeView.getAdManager());

        AttributeSet multi = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.ad_unit_id, "ids_old_unit")
                .addAttribute(R.attr.second_ad_unit_id, "ids_old_second_unit").build();
        NativeViewMulti multiView = new NativeViewMulti(activity, multi);
        // setSlotKeys takes the unit first and the placement second, the same order findSlot is
        // called with below.
        multiView.setSlotKeys("ids_new_multi_unit", "ids_new_multi_placement");
        NativeAdManager loaded = multiView.getCurrentAd();
        assertSame(AdSlotManager.getInstance().findSlot("ids_new_multi_unit", "ids_new_multi_placement"), loaded);
    }

    @Test
    public void removedMultiViewLeavesTheWindowObserverAndComesBackOnReattach() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        ViewTreeObserver observer = root.getViewTreeObserver();
        // Records the counts first, because the activity's own views may already have listeners on
        // this observer.
        int layoutBefore = count(observer, "mOnGlobalLayoutListeners");
        int scrollBefore = count(observer, "mOnScrollChangedListeners");

        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.ad_unit_id, "leak_unit")
                .addAttribute(R.attr.second_ad_unit_id, "leak_second_unit").build();
        NativeViewMulti view = new NativeViewMulti(activity, attrs);
        root.addView(view);
        // Attaching adds exactly one global layout listener; the scroll listener count is checked
        // only after the view is removed and re-added.
        assertEquals(layoutBefore + 1, count(observer, "mOnGlobalLayoutListeners"));

        root.removeView(view);
        // Removing the view must take off both of its listeners, or they would hold the detached
        // view through the window's observer.
        assertEquals(layoutBefore, count(observer, "mOnGlobalLayoutListeners"));
        assertEquals(scrollBefore, count(observer, "mOnScrollChangedListeners"));

        root.addView(view);
        // Reattaching must register the listeners again, one of each, rather than leaving the view
        // deaf after its first detach.
        assertEquals(layoutBefore + 1, count(observer, "mOnGlobalLayoutListeners"));
        assertEquals(scrollBefore + 1, count(observer, "mOnScrollChangedListeners"));
    }

    private static int count(ViewTreeObserver observer, String listeners) {
        Object list = ReflectionHelpers.getField(observer, listeners);
        // A list field that is null counts as zero listeners; size is called by reflection because
        // the field's type is internal to the framework.
        return list == null ? 0 : (int) ReflectionHelpers.callInstanceMethod(list, "size");
    }
}
