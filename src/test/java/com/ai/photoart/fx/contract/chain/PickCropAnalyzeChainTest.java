/*
 * Exercises the photo media chain and its screens under Robolectric with native graphics, so real
 * bitmaps are drawn, written and decoded. The main test builds a pick, crop and face-check chain
 * from a plain ComponentActivity and builds each screen from the intent the previous one started.
 * It then feeds the results back in reverse order, so the caller's callback receives the check's
 * output. Other tests run the face check alone on photos with zero or two drawn faces, open the
 * picker's camera tips, and point the picker at fake galleries registered under the media
 * authority. idle advances only main-looper time, so tests that wait on background loading also
 * sleep.
 */
package com.ai.photoart.fx.contract.chain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.os.Looper;
import android.view.View;

import androidx.activity.ComponentActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.test.core.app.ApplicationProvider;

import com.ai.photoart.fx.StyleClickHandler;
import com.ai.photoart.fx.beans.FacialFeature;
import com.ai.photoart.fx.contract.basic.ContractResultLauncher;
import com.ai.photoart.fx.contract.media.config.AnalyzeConfig;
import com.ai.photoart.fx.contract.media.config.CropConfig;
import com.ai.photoart.fx.contract.media.config.PickerConfig;
import com.ai.photoart.fx.contract.media.step.AnalyzeStep;
import com.ai.photoart.fx.contract.media.step.CropStep;
import com.ai.photoart.fx.contract.media.step.PickPhotoStep;
import com.ai.photoart.fx.contract.media.step.PickerInput;
import com.ai.photoart.fx.material.model.MaterialCategory;
import com.ai.photoart.fx.material.model.TabCategory;
import com.ai.photoart.fx.settings.AppSettings;
import com.ai.photoart.fx.ui.camera.AnalysisFaceActivity;
import com.ai.photoart.fx.ui.dialog.CamTipsDialogFragment;
import com.ai.photoart.fx.ui.dialog.CommonDialogFragment;
import com.ai.photoart.fx.ui.dialog.CommonLoadingDialogFragment;
import com.ai.photoart.fx.ui.photo.basic.PhotoCropActivity;
import com.ai.photoart.fx.ui.photo.basic.PhotoSelectActivity;
import com.ai.photoart.fx.ui.photo.basic.PhotoSelectFragment;
import com.generator.art.ai.R;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The media chain: a photo picked from the picker goes through the crop screen and the face check, and the
 * check's output comes back to the screen that launched the chain; the picker's camera tips show the photo tips;
 * the face-count rule stops a faceless photo; a
 * photo picked for LensIQ whose file is gone ends the picker's loading (its error is recorded with Crashlytics); a
 * gallery photo with no thumbnail leaves the face filter's next photo shown.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PickCropAnalyzeChainTest {

    /**
     * The application context, used both to write test photos into its files directory and to
     * build chain intents.
     */
    private final Context context = ApplicationProvider.getApplicationContext();

    @Test
    public void pickCropAnalyze_returnsTheCheckedPhotoToTheCaller() throws Exception {
        // One face on a 600x800 photo: the oval spans x 220–380 and y 280–480.
        File photo = writePhoto("face.png", 1);
        // the photo is among the recent faces the picker offers
        AppSettings.getInstance().saveFacialFeature(context, new FacialFeature(photo.getAbsolutePath(), "", "", false));
        AppSettings.incrementFirstCount(context);

        ActivityController<ComponentActivity> callerController = Robolectric.buildActivity(ComponentActivity.class).create();
        ComponentActivity caller = callerController.get();
        AtomicReference<AnalyzeStep.Output> result = new AtomicReference<>();
        // The steps are wired in order: the picker's result feeds the crop, the crop's result
        // feeds the face check, and the built contract's output type is the check's.
        ChainContract<PickerInput, AnalyzeStep.Output> contract = ChainContractBuilder.start(PickPhotoStep.INSTANCE)
                .then(CropStep.afterPicker(CropConfig.normal()))
                .then(AnalyzeStep.afterCrop(AnalyzeConfig.bodyWithFace()))
                .build();
        ContractResultLauncher<ChainContract<PickerInput, AnalyzeStep.Output>, PickerInput, AnalyzeStep.Output> launcher =
                ContractResultLauncher.register(caller, contract, result::set);
        // As in the other chain tests, the launcher is registered before start, and the caller is
        // resumed before launching.
        callerController.start().resume();

        launcher.launch(new PickerInput("test_business", PickerConfig.standard()));

        // pick: the picker lists the recent face; choose it
        Intent pickIntent = shadowOf(caller).getNextStartedActivityForResult().intent;
        PhotoSelectActivity picker = Robolectric.buildActivity(PhotoSelectActivity.class, pickIntent).setup().get();
        // 100 ms of looper time lets the picker fill its recent-faces list before the list is
        // checked.
        idle(Duration.ofMillis(100));
        RecyclerView faces = picker.findViewById(R.id.rv_faces);
        assertTrue(faces.getChildCount() > 0);
        faces.getChildAt(0).performClick();
        idle(Duration.ofMillis(100));

        // crop: confirm the first ratio (2:3)
        ShadowActivity.IntentForResult cropIntent = shadowOf(picker).getNextStartedActivityForResult();
        PhotoCropActivity crop = Robolectric.buildActivity(PhotoCropActivity.class, cropIntent.intent).setup().get();
        idle(Duration.ofMillis(100));
        crop.findViewById(R.id.confirm_button).performClick();
        idle(Duration.ofMillis(100));

        // check: the face is found inside the crop and the check completes by itself
        ShadowActivity.IntentForResult analyzeIntent = shadowOf(crop).getNextStartedActivityForResult();
        AnalysisFaceActivity analyze = Robolectric.buildActivity(AnalysisFaceActivity.class, analyzeIntent.intent).setup().get();
        // Two seconds of looper time covers the face detection and the screen finishing on its
        // own.
        idle(Duration.ofSeconds(2));
        assertTrue(analyze.isFinishing());

        // each screen hands the result back to the one that launched it
        shadowOf(crop).receiveResult(analyzeIntent.intent, shadowOf(analyze).getResultCode(), shadowOf(analyze).getResultIntent());
        shadowOf(picker).receiveResult(cropIntent.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        shadowOf(caller).receiveResult(pickIntent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        AnalyzeStep.Output output = result.get();
        assertNotNull(output);
        // The business type given at launch carries through all three steps into the output.
        assertEquals("test_business", output.getBusinessType());
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // Decoding only the bounds reads the file's width and height. The cropped photo is
        // expected at 2/3 ≈ 0.667, unlike the source's 600/800 = 0.75, so the 0.01 tolerance tells
        // a cropped photo from an uncropped one.
        BitmapFactory.decodeFile(output.getPhotoPath(), bounds);
        // the cropped photo, at the chosen ratio
        assertEquals(2f / 3f, bounds.outWidth / (float) bounds.outHeight, 0.01f);
    }

    @Test
    public void pickerCameraTips_showThePhotoTips() {
        // Here the check follows the picker directly. The intent comes from createIntent without a
        // launch, because only the picker's own UI is tested.
        ChainContract<PickerInput, AnalyzeStep.Output> contract = ChainContractBuilder.start(PickPhotoStep.INSTANCE)
                .then(AnalyzeStep.afterPicker(AnalyzeConfig.bodyWithFace()))
                .build();
        Intent pickIntent = contract.createIntent(context, new PickerInput("test_business", PickerConfig.standard()));
        PhotoSelectActivity picker = Robolectric.buildActivity(PhotoSelectActivity.class, pickIntent).setup().get();

        picker.findViewById(R.id.iv_cam_tips).performClick();
        idle(Duration.ofMillis(100));

        // findFirst().get() throws if no tips dialog was added, which fails the test.
        Fragment tips = picker.getSupportFragmentManager().getFragments().stream()
                .filter(fragment -> fragment instanceof CamTipsDialogFragment).findFirst().get();
        // The photo tips section is visible and the video tips section is gone.
        assertEquals(View.VISIBLE, tips.getView().findViewById(R.id.ly_image_tips).getVisibility());
        assertEquals(View.GONE, tips.getView().findViewById(R.id.ly_video_tips).getVisibility());
    }

    @Test
    public void faceCheck_refusesAPhotoWithNoFace() throws Exception {
        // Zero faces, so only the blue ground is drawn.
        File blank = writePhoto("blank.png", 0);
        // A chain made of the face check alone, started below with the singleBody config.
        ChainContract<AnalyzeStep.Input, AnalyzeStep.Output> contract = ChainContractBuilder.start(AnalyzeStep.INSTANCE).build();
        Intent intent = contract.createIntent(context, new AnalyzeStep.Input(blank.getAbsolutePath(), AnalyzeConfig.singleBody(), "test_business"));

        AnalysisFaceActivity analyze = Robolectric.buildActivity(AnalysisFaceActivity.class, intent).setup().get();
        idle(Duration.ofSeconds(2));

        // The screen stays open with no result and shows an error dialog instead of passing the
        // photo on.
        assertFalse(analyze.isFinishing());
        assertNull(shadowOf(analyze).getResultIntent());
        boolean errorShown = false;
        // The |= keeps errorShown true once any fragment is found to be an error dialog.
        for (Fragment fragment : analyze.getSupportFragmentManager().getFragments()) {
            errorShown |= fragment instanceof CommonDialogFragment;
        }
        assertTrue(errorShown);
    }

    @Test
    public void coupleCheck_passesAPhotoOfTwo() throws Exception {
        // Two faces: offsets of (i - 0.5) * 300 place the ovals at x 70–230 and 370–530, so they
        // do not overlap.
        File couple = writePhoto("couple.png", 2);
        ChainContract<AnalyzeStep.Input, AnalyzeStep.Output> contract = ChainContractBuilder.start(AnalyzeStep.INSTANCE).build();
        Intent intent = contract.createIntent(context, new AnalyzeStep.Input(couple.getAbsolutePath(), AnalyzeConfig.coupleBody(), "test_business"));

        AnalysisFaceActivity analyze = Robolectric.buildActivity(AnalysisFaceActivity.class, intent).setup().get();
        idle(Duration.ofSeconds(2));

        // The screen finishing on its own means the two-face photo met the couple rule.
        assertTrue(analyze.isFinishing());
    }

    @Test
    public void lensIq_aPickedPhotoWhoseFileIsGoneClosesTheLoading() throws Exception {
        // The gallery lists one photo whose file path does not exist on disk.
        Robolectric.setupContentProvider(GoneGallery.class, "media");
        shadowOf((Application) context).grantPermissions(""); // the media permission names are hidden values, blank here
        AppSettings.setFaceFilterEnabled(context, false); // the picker shows every photo, not only those with faces
        // A bare FragmentActivity is enough to host the style click that starts the picker.
        FragmentActivity home = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        StyleClickHandler.handleStyleClick(home, home.getSupportFragmentManager(),
                StyleClickHandler.createFeaturedRecommend(MaterialCategory.PHOTO_MOTION, "face", null), TabCategory.HOME);
        PhotoSelectActivity picker = Robolectric.buildActivity(PhotoSelectActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        RecyclerView photos = picker.findViewById(R.id.rv_media);
        // the camera tile, the photo, the loading footer
        for (int i = 0; i < 100 && photos.getChildCount() < 3; i++) {
            Thread.sleep(50);
            idle(Duration.ofMillis(100));
        }
        // Position 1 is the missing photo, right after the camera tile at position 0.
        photos.getChildAt(1).performClick();
        // Flushing pending transactions makes the loading dialog visible to getFragments at once.
        picker.getSupportFragmentManager().executePendingTransactions();
        assertTrue(loadingShows(picker));
        for (int i = 0; i < 100 && loadingShows(picker); i++) {
            Thread.sleep(50);
            idle(Duration.ofMillis(100));
        }

        // The loading dialog closed, and no next screen was started for the missing file.
        assertFalse(loadingShows(picker));
        assertNull(shadowOf(picker).getNextStartedActivity());
    }

    @Test
    public void faceFilter_aPhotoWithNoThumbnailLeavesTheNextPhotoShown() throws Exception {
        // A real one-face photo is written to disk so the provider can open it as a thumbnail.
        ThumbGallery.face = writePhoto("thumb.png", 1);
        Robolectric.setupContentProvider(ThumbGallery.class, "media");
        shadowOf((Application) context).grantPermissions(""); // the media permission names are hidden values, blank here
        AppSettings.setFaceFilterEnabled(context, true);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment synchronously, so its recycler can be found straight
        // away.
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, PhotoSelectFragment.newInstance("test_business", null, 0, false)).commitNow();
        RecyclerView photos = host.findViewById(R.id.rv_media);
        // the camera tile, the photo with a face, the loading footer
        for (int i = 0; i < 100 && photos.getAdapter().getItemCount() < 3; i++) {
            Thread.sleep(50);
            idle(Duration.ofMillis(100));
        }

        // Exactly three items: the camera tile, the photo with a face and the footer. The first
        // photo, which has no thumbnail, is not listed, and it does not push out the photo after
        // it.
        assertEquals(3, photos.getAdapter().getItemCount());
    }

    /** The phone's gallery: a photo whose file is gone, so it has no thumbnail, then a photo with a face. */
    public static class ThumbGallery extends GoneGallery {
        /**
         * Assigned by the test before registration; it is static because Robolectric, not the
         * test, creates the provider instance.
         */
        static File face;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Starts from the parent's cursor, so the missing photo (_id 9) comes first and this
            // face photo (_id 10) second.
            MatrixCursor cursor = (MatrixCursor) super.query(uri, projection, selection, args, order);
            cursor.addRow(new Object[]{10L, face.getAbsolutePath(), "image/png", 600, 800, 0L, 40000L, 1L, "Camera", "face.png", 1L, 0, 1});
            return cursor;
        }

        @Override
        public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts) throws FileNotFoundException {
            // Only _id 10 opens. Any other id, such as the missing photo's 9, throws
            // FileNotFoundException, which is what leaves that photo without a thumbnail.
            if (!"10".equals(uri.getLastPathSegment())) {
                throw new FileNotFoundException(uri.toString());
            }
            // Opens the real file read-only, with its length left unknown.
            return new AssetFileDescriptor(ParcelFileDescriptor.open(face, ParcelFileDescriptor.MODE_READ_ONLY), 0, AssetFileDescriptor.UNKNOWN_LENGTH);
        }
    }

    /** The phone's gallery: one 600x800 photo whose file is gone. */
    public static class GoneGallery extends VideoSelectTrimChainTest.Gallery {
        /**
         * Columns and row values line up by position. A new column needs a matching value here and
         * in ThumbGallery's extra row.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "_data", "mime_type", "width", "height", "duration",
                    "_size", "bucket_id", "bucket_display_name", "_display_name", "date_added", "orientation", "media_type"});
            cursor.addRow(new Object[]{9L, "/sdcard/gone.jpg", "image/jpeg", 600, 800, 0L, 40000L, 1L, "Camera", "gone.jpg", 1L, 0, 1});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Every URI reports JPEG, including ThumbGallery's PNG photo.
            return "image/jpeg";
        }
    }

    /**
     * True while any loading dialog is attached, which is how the tests observe the picker's
     * loading state.
     */
    private static boolean loadingShows(FragmentActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof CommonLoadingDialogFragment) {
                return true;
            }
        }
        return false;
    }

    private static void idle(Duration duration) {
        // Advances only the main looper's clock; background threads get no extra time from it.
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /** A 600x800 photo on a blue ground, with that many skin-toned faces side by side in the middle. */
    private File writePhoto(String name, int faces) throws Exception {
        // 600x800 matches the width and height the fake galleries report for their photos.
        Bitmap bitmap = Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(0xFF3A5F8F);
        Paint skin = new Paint();
        skin.setColor(0xFFE0AC8A);
        for (int i = 0; i < faces; i++) {
            // Faces are centred on x 300, which is 220 plus half the 160-wide oval, and step 300
            // apart around that centre. One face spans 220–380.
            float left = 220 + (i - (faces - 1) / 2f) * 300;
            canvas.drawOval(left, 280, left + 160, 480, skin);
        }
        File file = new File(context.getFilesDir(), name);
        // PNG ignores the quality value and is lossless, so the drawn colours reach the face check
        // unchanged.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
