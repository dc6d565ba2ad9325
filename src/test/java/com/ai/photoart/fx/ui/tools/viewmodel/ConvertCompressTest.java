/*
 * Checks that PhotoToolViewModel converts a PNG to JPEG on the device, and that the convert screen
 * shows its starting quality and a preview in the photo's shape. The first test compares the
 * written file byte for byte with a JPEG that the test encodes itself at the same quality. The
 * second opens ConfigConvertCompressActivity the way other screens do: it calls its start helper
 * on a host, then builds the screen from the intent the host recorded.
 */
package com.ai.photoart.fx.ui.tools.viewmodel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.ai.photoart.fx.beans.ConvertCompressConfig;
import com.ai.photoart.fx.beans.ImageMimeType;
import com.ai.photoart.fx.beans.PhotoToolParamsResult;
import com.ai.photoart.fx.network.StandinAccess;
import com.ai.photoart.fx.ui.tools.ConfigConvertCompressActivity;
import com.generator.art.ai.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

/**
 * Convert/compress runs on the device: a PNG becomes a JPEG file written at the quality chosen; its screen shows the
 * quality it starts at and a preview of the photo's shape.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ConvertCompressTest {

    @Test
    public void pngIsSavedAsJpegAtTheChosenQuality() throws Exception {
        // Sets up a logged-in account with zero credits, so the conversion must get its result
        // without spending any.
        StandinAccess.loggedInWithCredits(0);
        File png = ToolTestSupport.photo(Bitmap.CompressFormat.PNG, ".png");
        ConvertCompressConfig config = new ConvertCompressConfig();
        config.setOriginPhotoUri(Uri.fromFile(png));
        config.setOriginMimeType(ImageMimeType.PNG);
        config.setTargetMimeType(ImageMimeType.JPEG);
        // 40 differs from the starting quality of 75 that the screen shows, so if the view model
        // ignored this value, the byte comparison below would fail.
        config.setCompressQuality(40);
        PhotoToolViewModel viewModel = new PhotoToolViewModel();

        viewModel.convert(config);
        // Waits on the result and error sources together; the assertions below need the result's
        // photo path.
        PhotoToolParamsResult result = ToolTestSupport.await(viewModel.getResult(), viewModel.getError());

        File saved = new File(result.getPhotoPath());
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Reading only the bounds decodes the header and no pixels, so outMimeType reports how the
        // saved file is really encoded, whatever its name says.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(saved.getPath(), options);
        assertEquals("image/jpeg", options.outMimeType);
        ByteArrayOutputStream atQuality40 = new ByteArrayOutputStream();
        // Re-encoding the decoded PNG as JPEG at quality 40 with the same encoder gives the exact
        // bytes expected, so equality proves both the format and the quality, not just a smaller
        // file.
        BitmapFactory.decodeFile(png.getPath()).compress(Bitmap.CompressFormat.JPEG, 40, atQuality40);
        assertArrayEquals(atQuality40.toByteArray(), Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void convertScreenShowsItsQualityAndPreview() throws Exception {
        File jpeg = ToolTestSupport.photo(Bitmap.CompressFormat.JPEG, ".jpg");
        Activity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ConfigConvertCompressActivity.start(host, jpeg.getPath(), Uri.fromFile(jpeg));
        Activity screen = Robolectric.buildActivity(ConfigConvertCompressActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        // "75" is the quality the screen starts at before the user moves anything.
        assertEquals("75", ((TextView) screen.findViewById(R.id.quality_text)).getText().toString());
        View preview = screen.findViewById(R.id.img_to_img_button);
        // The preview has width 0 until a layout pass runs, so this polls with a limit of 5 before
        // the ratio is read.
        ToolTestSupport.waitFor(() -> preview.getWidth() > 0, 5);
        // 64/48 is about 1.333, and the 0.05 tolerance absorbs pixel rounding: a 400×300 preview
        // passes, while 400×320 (1.25) fails.
        assertEquals(64f / 48f, preview.getWidth() / (float) preview.getHeight(), 0.05f);
    }
}
