package com.ai.photoart.fx.ui.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.ai.photoart.fx.App;
import com.ai.photoart.fx.network.StandinAccess;
import com.ai.photoart.fx.ui.photo.editor.adapter.FilterAdapter;
import com.generator.art.ai.R;
import com.google.android.material.tabs.TabLayout;
import com.velritia.collage.ui.lib.BackgroundLibFragment;
import com.velritia.collage.ui.lib.FilterMaterialFragment;
import com.velritia.collage.ui.lib.GroupInfoDetailActivity;
import com.velritia.collage.ui.lib.MainLibraryActivity;
import com.velritia.collage.view.TouchScaleImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * A user opens a photo in the editor, applies a filter, crops it to 1:1 and saves: the save screen gets the edited picture
 * and opens. A cut-out picture gets the background colour picked in the editor's background panel. A filter group and
 * a pattern group downloaded from the Library apply to the photo. Back while a finger holds the filter's slider
 * keeps the filter. The filter library's own launch opens the Library on its Filter page.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorFlowTest {

    @Test
    public void filterThenCropThenSave() throws Exception {
        PhotoResultEditorActivity activity = editorOnARedPhoto("photo.jpg");
        View filterPanel = activity.findViewById(R.id.compare_image);
        RecyclerView tools = activity.findViewById(R.id.wait_in_background_button);

        // filter: the built-in group's first filter, then apply
        TouchScaleImageView preview = tapFirstFilter(activity);
        filterPanel.findViewById(R.id.boost_button).performClick();

        // crop: tap the tool, choose 1:1, apply
        tools.scrollToPosition(10);
        waitFor(() -> tools.findViewHolderForAdapterPosition(10) != null);
        tools.findViewHolderForAdapterPosition(10).itemView.performClick();
        View cropPanel = activity.findViewById(R.id.redo_button);
        RecyclerView ratios = cropPanel.findViewById(R.id.grid_photo_button);
        waitFor(() -> ratios.findViewHolderForAdapterPosition(1) != null);
        ratios.findViewHolderForAdapterPosition(1).itemView.performClick();
        cropPanel.findViewById(R.id.boost_button).performClick();

        // save
        activity.findViewById(R.id.done_button).performClick();
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(PhotoEditorSaveActivity.class.getName(), next[0].getComponent().getClassName());
        Bitmap saved = BitmapFactory.decodeFile(next[0].getStringExtra(PhotoEditorSaveActivity.EXTRA_IMAGE_PATH));
        assertNotNull(saved);
        assertEquals(saved.getWidth(), saved.getHeight(), 2);
        assertTrue(Color.red(saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2)) < 150);
        // the save screen opens (for a user without VIP, with its native ad slot)
        assertFalse(Robolectric.buildActivity(PhotoEditorSaveActivity.class, next[0]).setup().get().isFinishing());
    }

    @Test
    public void backgroundFillsTheTransparentPart() throws Exception {
        // a picture whose left half is transparent, as after removing its background
        File photo = new File(App.context().getCacheDir(), "cutout.png");
        Bitmap src = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
        src.eraseColor(Color.TRANSPARENT);
        new Canvas(src).drawRect(100, 0, 200, 150, new Paint());
        try (FileOutputStream out = new FileOutputStream(photo)) {
            src.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(App.context(), PhotoResultEditorActivity.class)
                .putExtra(PhotoResultEditorActivity.EXTRA_IMAGE_PATH, photo.getAbsolutePath());
        PhotoResultEditorActivity activity = Robolectric.buildActivity(PhotoResultEditorActivity.class, intent).setup().get();
        RecyclerView tools = activity.findViewById(R.id.wait_in_background_button);
        tools.scrollToPosition(7);
        waitFor(() -> tools.findViewHolderForAdapterPosition(7) != null);

        // the background tool: tap it, pick a colour, apply; the panel closes
        tools.findViewHolderForAdapterPosition(7).itemView.performClick();
        View panel = activity.findViewById(R.id.tool_page_view);
        RecyclerView patterns = panel.findViewById(R.id.custom_container);
        waitFor(() -> patterns.findViewHolderForAdapterPosition(0) != null);
        patterns.findViewHolderForAdapterPosition(0).itemView.performClick();
        panel.findViewById(R.id.root_layout).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(panel.isShown());

        activity.findViewById(R.id.done_button).performClick();
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        Bitmap saved = BitmapFactory.decodeFile(next[0].getStringExtra(PhotoEditorSaveActivity.EXTRA_IMAGE_PATH));
        assertNotEquals(Color.BLACK, saved.getPixel(20, 75) | 0xFF000000);
    }

    @Test
    public void libraryFilterGroupAndPatternGroupApply() throws Exception {
        PhotoResultEditorActivity activity = editorOnARedPhoto("library.jpg");
        RecyclerView tools = activity.findViewById(R.id.wait_in_background_button);
        waitFor(() -> tools.findViewHolderForAdapterPosition(2) != null);
        tools.findViewHolderForAdapterPosition(2).itemView.performClick();
        View filterPanel = activity.findViewById(R.id.compare_image);

        // the filter panel's Library button, the Filter page's first group (Film), its download: its first filter
        // (Warm) applies and the panel lists the group
        filterPanel.findViewById(R.id.change_origin_button).performClick();
        fromLibrary(activity, 1, FilterMaterialFragment.class, R.id.filter_recycle_view);
        TouchScaleImageView preview = activity.findViewById(R.id.loading_main_layout);
        waitFor(() -> Color.red(preview.getSrcImage().getPixel(10, 10)) > 215);
        RecyclerView filters = filterPanel.findViewById(R.id.custom_container);
        assertEquals(101, ((FilterAdapter) filters.getAdapter()).getSelectedFilter().getGroupId());
        filterPanel.findViewById(R.id.boost_button).performClick();

        // the Library again, its Backgrounds page's first group (Paper), its download: the background panel opens
        // and the group's first pattern fills the border around the photo
        tools.findViewHolderForAdapterPosition(2).itemView.performClick();
        filterPanel.findViewById(R.id.change_origin_button).performClick();
        fromLibrary(activity, 2, BackgroundLibFragment.class, R.id.recycler_view);
        assertTrue(activity.findViewById(R.id.tool_page_view).isShown());
        int corner = preview.getResultBitmap().getPixel(1, 1);
        assertEquals(255, Color.alpha(corner));
        assertNotEquals(Color.BLACK, corner);
    }

    @Test
    public void backWhileHoldingTheFilterSliderKeepsTheFilter() throws Exception {
        PhotoResultEditorActivity activity = editorOnARedPhoto("slider.jpg");
        View filterPanel = activity.findViewById(R.id.compare_image);
        TouchScaleImageView preview = tapFirstFilter(activity);

        // a finger on the filter's slider; back closes the panel (the filter stays); the finger lifts
        View slider = filterPanel.findViewById(R.id.grid_photo_button);
        assertEquals(View.VISIBLE, slider.getVisibility());
        slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        activity.onBackPressed();
        slider.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        assertTrue(Color.red(preview.getSrcImage().getPixel(10, 10)) < 150);
    }

    @Test
    public void filterLibraryLaunchOpensTheLibraryOnItsFilterPage() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        FilterMaterialFragment.launchFromCam(caller, true);
        Intent intent = shadowOf(caller).getNextStartedActivity();

        // the system finds the screen the intent names
        assertNotNull(caller.getPackageManager().resolveActivity(intent, 0));
        MainLibraryActivity library = Robolectric.buildActivity(MainLibraryActivity.class, intent).setup().get();
        assertEquals(1, ((TabLayout) library.findViewById(R.id.tab_layout)).getSelectedTabPosition());
    }

    /** In the Library just opened: the page's tab, its first group, that group's download in its detail screen
     *  (turned once); the choice goes back to the editor. */
    private static void fromLibrary(PhotoResultEditorActivity editor, int page, Class<? extends Fragment> pageClass,
                                    int listId) throws InterruptedException {
        Intent libraryIntent = shadowOf(editor).getNextStartedActivity();
        MainLibraryActivity library = Robolectric.buildActivity(MainLibraryActivity.class, libraryIntent).setup().get();
        ((TabLayout) library.findViewById(R.id.tab_layout)).getTabAt(page).select();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Fragment shown = null;
        for (Fragment fragment : library.getSupportFragmentManager().getFragments()) {
            shown = pageClass.isInstance(fragment) ? fragment : shown;
        }
        RecyclerView groups = shown.getView().findViewById(listId);
        waitFor(() -> groups.findViewHolderForAdapterPosition(0) != null);
        View row = groups.findViewHolderForAdapterPosition(0).itemView;
        View action = row.findViewById(R.id.btn_action);
        (action != null ? action : row).performClick();
        Intent detailIntent = shadowOf(library).getNextStartedActivity();
        // the detail screen is turned once before the download: the new screen still shows the group
        GroupInfoDetailActivity detail = Robolectric.buildActivity(GroupInfoDetailActivity.class, detailIntent).setup()
                .recreate().get();
        detail.findViewById(R.id.btn_download_group).performClick();
        waitFor(detail::isFinishing);
        shadowOf(library).receiveResult(detailIntent, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        shadowOf(editor).receiveResult(libraryIntent, shadowOf(library).getResultCode(), shadowOf(library).getResultIntent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The stand-in, before anything builds the app's Retrofit: the Library's files are served by it. */
    @Before
    public void startStandin() throws Exception {
        StandinAccess.server();
    }

    @After
    public void stopWhatTheAppLeftRunning() {
        StandinAccess.stopWhatTheAppLeftRunning();
    }

    /** Taps the filter tool, then its built-in group's first filter; waits until the red photo shows it. */
    private static TouchScaleImageView tapFirstFilter(PhotoResultEditorActivity activity) throws InterruptedException {
        RecyclerView tools = activity.findViewById(R.id.wait_in_background_button);
        waitFor(() -> tools.findViewHolderForAdapterPosition(2) != null);
        tools.findViewHolderForAdapterPosition(2).itemView.performClick();
        RecyclerView filters = activity.findViewById(R.id.compare_image).findViewById(R.id.custom_container);
        waitFor(() -> filters.findViewHolderForAdapterPosition(0) != null);
        filters.findViewHolderForAdapterPosition(0).itemView.performClick();
        TouchScaleImageView preview = activity.findViewById(R.id.loading_main_layout);
        waitFor(() -> preview.getSrcImage() != null && Color.red(preview.getSrcImage().getPixel(10, 10)) < 150);
        return preview;
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        boolean met = condition.getAsBoolean();
        for (int i = 0; i < 200 && !met; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            met = condition.getAsBoolean();
        }
        assertEquals(true, met);
    }

    /** The editor opened on a 400x300 red photo, as the result screens open it. */
    private static PhotoResultEditorActivity editorOnARedPhoto(String name) throws Exception {
        File photo = new File(App.context().getCacheDir(), name);
        Bitmap src = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        src.eraseColor(Color.rgb(200, 40, 40));
        try (FileOutputStream out = new FileOutputStream(photo)) {
            src.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        Intent intent = new Intent(App.context(), PhotoResultEditorActivity.class)
                .putExtra(PhotoResultEditorActivity.EXTRA_IMAGE_PATH, photo.getAbsolutePath());
        return Robolectric.buildActivity(PhotoResultEditorActivity.class, intent).setup().get();
    }
}
