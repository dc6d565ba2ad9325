/*
 * Runs PhotoToolViewModel.startTask for the upscale and remove-object businesses, each with its
 * config object and a generated 64 by 48 photo, and waits through ToolTestSupport.await.
 * assertPicture then requires a decodable image at the result path; the remove-object test also
 * checks the picture's size and a pixel colour away from the mask's stroke.
 */
package com.ai.photoart.fx.ui.tools.viewmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;

import com.ai.photoart.fx.beans.HdUpscaleConfig;
import com.ai.photoart.fx.beans.PhotoToolParamsResult;
import com.ai.photoart.fx.beans.RemoveObjectConfig;
import com.ai.photoart.fx.network.StandinAccess;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import app.business.BusinessTypes;

/**
 * The server tools of PhotoToolViewModel against the backend stand-in: each ends in a result picture.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoToolAiTest {

    @Test
    public void hdUpscaleGivesAResultPicture() throws Exception {
        // Logged in with 10 credits before the view model is made.
        StandinAccess.loggedInWithCredits(10);
        File photo = ToolTestSupport.photo(Bitmap.CompressFormat.JPEG, ".jpg");
        HdUpscaleConfig config = new HdUpscaleConfig();
        config.setOriginPhotoUri(Uri.fromFile(photo));
        PhotoToolViewModel viewModel = new PhotoToolViewModel();

        // The business goes in as its BusinessTypes value; the config carries the photo's uri, the
        // second argument its path.
        viewModel.startTask(BusinessTypes.UPSCALE.getValue(), photo.getPath(), config);

        assertPicture(ToolTestSupport.await(viewModel.getResult(), viewModel.getError()));
    }

    @Test
    public void removeObjectWithABrushedMaskGivesAResultPicture() throws Exception {
        StandinAccess.loggedInWithCredits(10);
        File photo = ToolTestSupport.photo(Bitmap.CompressFormat.JPEG, ".jpg");
        // a half-size mask, as the brush writes it: black, the stroke white
        Bitmap mask = Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mask);
        canvas.drawColor(Color.BLACK);
        Paint white = new Paint();
        white.setColor(Color.WHITE);
        canvas.drawRect(12, 8, 20, 16, white);
        File maskFile = File.createTempFile("mask", ".jpg");
        try (FileOutputStream out = new FileOutputStream(maskFile)) {
            // Quality 100 keeps the black and white as near pure as JPEG allows.
            mask.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        RemoveObjectConfig config = new RemoveObjectConfig();
        config.setMaskPath(maskFile.getPath());
        PhotoToolViewModel viewModel = new PhotoToolViewModel();

        viewModel.startTask(BusinessTypes.REMOVE_OBJECT.getValue(), photo.getPath(), config);

        PhotoToolParamsResult result = ToolTestSupport.await(viewModel.getResult(), viewModel.getError());
        assertPicture(result);
        // the photo's size, and the photo (not the mask) off the stroke
        Bitmap picture = BitmapFactory.decodeFile(result.getPhotoPath());
        assertEquals(64, picture.getWidth());
        assertEquals(48, picture.getHeight());
        // Result pixel (10, 10) maps to (5, 5) on the half-size mask, outside the stroke, so the
        // photo's own colour must show: photo() paints rgb(x*4, y*5, 128), which at (10, 10) is
        // (40, 50, 128), and 12 of tolerance covers JPEG loss.
        int pixel = picture.getPixel(10, 10);
        assertEquals(40, Color.red(pixel), 12);
        assertEquals(50, Color.green(pixel), 12);
        assertEquals(128, Color.blue(pixel), 12);
    }

    private static void assertPicture(PhotoToolParamsResult result) {
        assertNotNull(result);
        assertTrue(new File(result.getPhotoPath()).isFile());
        // decodeFile returns null when the file is not a decodable image, so this checks content
        // as well as existence.
        assertNotNull(BitmapFactory.decodeFile(result.getPhotoPath()));
    }
}
