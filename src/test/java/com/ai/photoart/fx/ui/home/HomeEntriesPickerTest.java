/*
 * Taps home entries by their visible text and follows each into the screen it opens, one activity
 * at a time, taking each intent from Robolectric's started-activity queue. A content provider
 * registered under the media authority serves one generated photo, so the photo picker has
 * something to offer. pickThenCheck walks through the optional crop and face-check steps and
 * passes each screen's result back by hand to the screen that started it. The window is laid out
 * very tall before each lookup, so entries far down the home list exist as views.
 */
package com.ai.photoart.fx.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.ai.photoart.fx.MainActivity;
import com.ai.photoart.fx.network.StandinAccess;
import com.ai.photoart.fx.settings.AppSettings;
import com.ai.photoart.fx.ui.baby.BabyPredictionUploadActivity;
import com.ai.photoart.fx.ui.camera.AnalysisFaceActivity;
import com.ai.photoart.fx.ui.couple.AiCoupleUploadActivity;
import com.ai.photoart.fx.ui.kisseverywhere.KissEverywhereUploadActivity;
import com.ai.photoart.fx.ui.lensiq.BusinessProcessActivity;
import com.ai.photoart.fx.ui.photo.PhotoResultEditorActivity;
import com.ai.photoart.fx.ui.tools.ConfigConvertCompressActivity;
import com.ai.photoart.fx.ui.tools.ConfigHdUpscaleActivity;
import com.ai.photoart.fx.ui.custom.CustomSwapUploadActivity;
import com.ai.photoart.fx.ui.magicfill.MagicFillUploadActivity;
import com.ai.photoart.fx.ui.photo.PhotoGenerateListActivity;
import com.ai.photoart.fx.ui.photo.basic.PhotoCropActivity;
import com.ai.photoart.fx.ui.photo.basic.PhotoSelectActivity;
import com.ai.photoart.fx.ui.photo.basic.PhotoStyleLoader;
import com.generator.art.ai.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Each home entry that opens the photo picker, tapped on the home tabs against the stand-in's data: the picker
 * opens, a photo is picked from the gallery, and the entry's own screen follows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeEntriesPickerTest {

    /** The gallery: one photo with a face (a skin-toned oval on a blue ground). */
    public static class Gallery extends ContentProvider {
        static File photo;

        @Override public boolean onCreate() { return true; }
        /**
         * Returns the same single row whatever the uri, projection or selection. Its size is the
         * file's real length, and its width and height match the 600x800 photo that writePhoto
         * makes.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "_data", "mime_type", "width", "height", "duration",
                    "_size", "bucket_id", "bucket_display_name", "_display_name", "date_added", "orientation", "media_type"});
            cursor.addRow(new Object[]{5L, photo.getAbsolutePath(), "image/png", 600, 800, 0L, photo.length(), 1L, "Camera",
                    "face.png", 1L, 0, 1});
            return cursor;
        }
        /**
         * Every uri opens the same file, read-only.
         */
        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(photo, ParcelFileDescriptor.MODE_READ_ONLY);
        }
        @Override public String getType(Uri uri) { return "image/png"; }
        /**
         * Writes are not supported: insert returns null, and delete and update report zero rows.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private final Context context = ApplicationProvider.getApplicationContext();
    private MainActivity main;

    @Before
    public void openHome() throws Exception {
        StandinAccess.loggedInWithCredits(0);
        PhotoStyleLoader.getInstance().refresh();
        // Styles finish loading before the home is built, so the home does not open while the
        // loader is still running.
        waitFor(() -> !PhotoStyleLoader.getInstance().isLoading());
        Gallery.photo = writePhoto();
        Robolectric.setupContentProvider(Gallery.class, "media");
        shadowOf(ApplicationProvider.<android.app.Application>getApplicationContext()).grantPermissions("");
        AppSettings.incrementFirstCount(context);
        AppSettings.clearFirstRun(context);
        AppSettings.markGuideSeen(context);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Two seconds of main-looper time let the home finish its start, including any pop-up it
        // shows.
        idle(Duration.ofSeconds(2));
        // the stand-in's pop-up, closed
        DialogFragment popUp = dialog(main.getSupportFragmentManager());
        if (popUp != null) {
            tap(popUp.getView(), R.id.btn_close);
        }
        layOut(main);
    }

    @Test
    public void entriesOpenThePickerAndTheirScreens() throws Exception {
        // a photo-style template: its preview, Continue, the picker and face check, the generate screen
        tap(main, "Oil Painting");
        // The preview is a dialog, so its button is reached through the dialog's own window rather
        // than through the fragment's view.
        tap(dialog(main).getDialog().getWindow().getDecorView(), R.id.btn_continue);
        assertEquals(PhotoGenerateListActivity.class, pickThenCheck());
        // the navbar's tools, editor and LensIQ, and the grid's magic fill
        Map<String, Class<?>> pickerEntries = new LinkedHashMap<>();
        pickerEntries.put("HD Upscale", ConfigHdUpscaleActivity.class);
        pickerEntries.put("Convert & Compress", ConfigConvertCompressActivity.class);
        pickerEntries.put("Remove Object", PhotoResultEditorActivity.class);
        pickerEntries.put("Photo Editor", PhotoResultEditorActivity.class);
        pickerEntries.put("LensIQ", BusinessProcessActivity.class);
        pickerEntries.put("Magic fill", MagicFillUploadActivity.class);
        for (Map.Entry<String, Class<?>> entry : pickerEntries.entrySet()) {
            tapEntry(entry.getKey());
            assertEquals(entry.getKey(), entry.getValue(), pickThenCheck());
        }
        // templates with their own upload screens, and a video recommend
        Map<String, Class<?>> screens = new LinkedHashMap<>();
        screens.put("Warm hug", AiCoupleUploadActivity.class);
        screens.put("Beach kiss", KissEverywhereUploadActivity.class);
        screens.put("Meet your baby", BabyPredictionUploadActivity.class);
        screens.put("A paper plane over a city", RecommendPreviewActivity.class);
        // These entries are only checked for the screen they start; the started screens are never
        // built, so none of their code runs.
        for (Map.Entry<String, Class<?>> entry : screens.entrySet()) {
            tapEntry(entry.getKey());
            // Popped without waiting, so the screen must already have been started by the time the
            // tap's idle ends.
            Intent opened = nextStarted();
            assertNotNull(entry.getKey() + " opened nothing", opened);
            assertEquals(entry.getKey(), entry.getValue().getName(), opened.getComponent().getClassName());
        }
        // the Face Swap tab's upload sheet: Upload photo, the picker, crop and face check, the custom swap
        ((ViewGroup) main.findViewById(R.id.bottom_container)).getChildAt(2).performClick();
        idle(Duration.ofSeconds(1));
        layOut(main);
        tap(main, R.id.btn_empty_upload);
        tap(dialog(main).getView(), R.id.btn_upload_photo);
        assertEquals(CustomSwapUploadActivity.class, pickThenCheck());
    }

    /** Taps a home entry; where the entry first shows its preview, confirms it. */
    private void tapEntry(String text) {
        layOut(main);
        tap(main, text);
        // This lookup only finds a fragment whose dialog exists, so finding no preview means the
        // entry opened its screen directly.
        DialogFragment preview = dialog(main.getSupportFragmentManager());
        if (preview != null) {
            tap(preview.getView(), R.id.btn_confirm);
        }
    }

    /** Picks the gallery's photo in the picker just opened, through the crop and face check where the entry asks
     *  for them; returns the screen that follows. */
    private Class<?> pickThenCheck() throws Exception {
        // The picker must be the very next started intent, and it is taken without waiting.
        Activity picker = open(PhotoSelectActivity.class);
        RecyclerView media = picker.findViewById(R.id.rv_media);
        waitFor(() -> media.getAdapter().getItemCount() > 2);
        idle(Duration.ofMillis(200));
        media.getChildAt(1).performClick();
        Intent next = awaitStarted();
        assertNotNull("the picker opened nothing", next);
        Activity host = picker;
        // Keeps the picker's request for the crop, so the crop's result can later be handed back
        // to the picker.
        Intent cropIntent = next;
        // The crop is optional: when the picker went straight to another screen, host stays the
        // picker.
        if (next.getComponent().getClassName().equals(PhotoCropActivity.class.getName())) {
            host = Robolectric.buildActivity(PhotoCropActivity.class, next).setup().get();
            idle(Duration.ofMillis(200));
            host.findViewById(R.id.confirm_button).performClick();
            next = awaitStarted();
        }
        if (next.getComponent().getClassName().equals(AnalysisFaceActivity.class.getName())) {
            AnalysisFaceActivity analyze = Robolectric.buildActivity(AnalysisFaceActivity.class, next).setup().get();
            View confirm = analyze.findViewById(R.id.btn_confirm);
            // The face check either finishes by itself or shows its confirm button, and either one
            // ends the wait.
            waitFor(() -> analyze.isFinishing() || confirm.getVisibility() == View.VISIBLE);
            if (!analyze.isFinishing()) {
                confirm.performClick();
                // After confirm, a showing dialog means the check asks for one more step before it
                // finishes.
                waitFor(() -> analyze.isFinishing() || dialog(analyze.getSupportFragmentManager()) != null);
            }
            if (!analyze.isFinishing()) {
                // the gender and skin tone the face check asks for
                tap(dialog(analyze).getView(), R.id.btn_continue);
            }
            assertTrue("the face check kept the photo", analyze.isFinishing());
            // Results travel back down the stack: the face check's result goes to host, then, when
            // a crop sat in between, the crop's result goes to the picker.
            shadowOf(host).receiveResult(next, shadowOf(analyze).getResultCode(), shadowOf(analyze).getResultIntent());
            if (host != picker) {
                shadowOf(picker).receiveResult(cropIntent, shadowOf(host).getResultCode(), shadowOf(host).getResultIntent());
            }
            // The screen started after the hand-back is the entry's own screen.
            next = awaitStarted();
        }
        assertNotNull("nothing after the picker", next);
        // Class.forName returns the class itself, which the caller compares with the expected
        // screen.
        return Class.forName(next.getComponent().getClassName());
    }

    /**
     * Builds the screen from the next started intent after checking that the intent targets that
     * screen, then lets 300 ms of main-looper work run.
     */
    private Activity open(Class<? extends Activity> screen) {
        Intent intent = nextStarted();
        assertNotNull(screen.getSimpleName() + " not opened", intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle(Duration.ofMillis(300));
        return activity;
    }

    /** The next screen started, waiting for the app's background work (at most 10 s). */
    private Intent awaitStarted() throws InterruptedException {
        Intent next = nextStarted();
        // 100 rounds of 100 ms give 10 s; after that it returns null, which callers turn into a
        // failed assert.
        for (int i = 0; i < 100 && next == null; i++) {
            Thread.sleep(100);
            idle(Duration.ofMillis(100));
            next = nextStarted();
        }
        return next;
    }

    private Intent nextStarted() {
        return shadowOf(ApplicationProvider.<android.app.Application>getApplicationContext()).getNextStartedActivity();
    }

    private static DialogFragment dialog(FragmentActivity activity) {
        DialogFragment found = dialog(activity.getSupportFragmentManager());
        assertNotNull("no dialog shown", found);
        return found;
    }

    private static DialogFragment dialog(FragmentManager manager) {
        for (Fragment fragment : manager.getFragments()) {
            // Only a DialogFragment whose dialog exists counts; each fragment is tested before its
            // children, and the first match wins.
            if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null) {
                return (DialogFragment) fragment;
            }
            DialogFragment child = dialog(fragment.getChildFragmentManager());
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    private static void tap(Activity activity, String text) {
        layOut(activity);
        // find returns the first TextView, in depth-first order, whose text equals the label
        // exactly.
        View view = find(activity.getWindow().getDecorView(), text);
        assertNotNull("no entry \"" + text + "\"", view);
        // The click goes to the view itself or to its nearest ancestor that has a click listener,
        // so a label inside a clickable row taps the row.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        idle(Duration.ofMillis(300));
    }

    private static void tap(Activity activity, int id) {
        tap(activity.getWindow().getDecorView(), id);
    }

    private static void tap(View root, int id) {
        root.findViewById(id).performClick();
        idle(Duration.ofMillis(300));
    }

    private static View find(View view, String text) {
        // contentEquals compares the characters of any CharSequence, so styled text still matches
        // a plain String.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A tall window, so that the home list lays out its lower entries too. */
    private static void layOut(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // Exact specs force 1080 by 20000 pixels whatever the views ask for; this is redone before
        // each text lookup so that newly bound rows are measured too.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 20000);
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Sleeps 100 ms for the app's threads, then advances the main looper 100 ms, for up to 20
        // s; the final assert fails the test if the condition still does not hold.
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(100);
            idle(Duration.ofMillis(100));
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Advances the main looper's clock by the duration, running the tasks that fall due.
     */
    private static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    private File writePhoto() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The oval spans x 220 to 380 and y 280 to 480, a 160 by 200 area centred at (300,380) on
        // the 600 by 800 ground.
        canvas.drawColor(0xFF3A5F8F);
        Paint skin = new Paint();
        skin.setColor(0xFFE0AC8A);
        canvas.drawOval(220, 280, 380, 480, skin);
        // a little grain, so the file has the size of a camera photo (the picker refuses tiny files)
        int[] pixels = new int[600 * 800];
        bitmap.getPixels(pixels, 0, 600, 0, 0, 600, 800);
        // Seed 1 makes the grain, and so the file, the same on every run.
        java.util.Random random = new java.util.Random(1);
        for (int i = 0; i < pixels.length; i++) {
            // Adds 0 to 5 to each of red, green and blue at once. The largest channel, 0xE0 in the
            // skin, reaches at most 0xE5, so no channel carries into the next one and alpha is
            // untouched.
            pixels[i] += random.nextInt(6) * 0x010101;
        }
        bitmap.setPixels(pixels, 0, 600, 0, 0, 600, 800);
        // The same name as the gallery row's display name.
        File file = new File(context.getFilesDir(), "face.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
