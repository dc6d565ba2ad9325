package com.ai.photoart.fx.ui.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ai.photoart.fx.App;
import com.generator.art.ai.R;
import com.velritia.collage.view.TouchScaleImageView;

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
 * and opens. A cut-out picture gets the background colour picked in the editor's background panel.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorFlowTest {

    @Test
    public void filterThenCropThenSave() throws Exception {
        File photo = new File(App.context().getCacheDir(), "photo.jpg");
        Bitmap src = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        src.eraseColor(Color.rgb(200, 40, 40));
        try (FileOutputStream out = new FileOutputStream(photo)) {
            src.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        Intent intent = new Intent(App.context(), PhotoResultEditorActivity.class)
                .putExtra(PhotoResultEditorActivity.EXTRA_IMAGE_PATH, photo.getAbsolutePath());
        PhotoResultEditorActivity activity = Robolectric.buildActivity(PhotoResultEditorActivity.class, intent).setup().get();
        View filterPanel = activity.findViewById(R.id.compare_image);
        RecyclerView tools = activity.findViewById(R.id.wait_in_background_button);
        waitFor(() -> tools.findViewHolderForAdapterPosition(2) != null);

        // filter: tap the tool, the built-in group (its first filter applies), then apply
        tools.findViewHolderForAdapterPosition(2).itemView.performClick();
        RecyclerView filters = filterPanel.findViewById(R.id.custom_container);
        waitFor(() -> filters.findViewHolderForAdapterPosition(0) != null);
        filters.findViewHolderForAdapterPosition(0).itemView.performClick();
        Bitmap[] shown = new Bitmap[1];
        TouchScaleImageView preview = activity.findViewById(R.id.loading_main_layout);
        waitFor(() -> (shown[0] = preview.getSrcImage()) != null && Color.red(shown[0].getPixel(10, 10)) < 150);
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

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        boolean met = condition.getAsBoolean();
        for (int i = 0; i < 200 && !met; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            met = condition.getAsBoolean();
        }
        assertEquals(true, met);
    }
}
