/*
 * Robolectric tests of how a template's face slots are filled. The first test builds a two-face
 * style from JSON, shows SelectFaceDialogFragment with a photo already chosen for each slot, taps
 * the first slot's face and Continue, and reads the confirmed list from the callback. The second
 * test opens PhotoStyleGenerateActivity on a bare host, delivers a new face to it twice through
 * newIntent, and counts the face thumbnails left. Activities are only started as intents on the
 * host, so each intent is taken back through the shadow and used to build the real screen.
 */
package com.ai.photoart.fx.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.test.core.app.ApplicationProvider;

import com.ai.photoart.fx.beans.FacialFeature;
import com.ai.photoart.fx.beans.PhotoBean;
import com.ai.photoart.fx.beans.PhotoStyle;
import com.ai.photoart.fx.beans.PhotoStyleParamsOrigin;
import com.ai.photoart.fx.network.StandinAccess;
import com.ai.photoart.fx.settings.AppSettings;
import com.ai.photoart.fx.ui.photo.PhotoStyleGenerateActivity;
import com.ai.photoart.fx.ui.tools.viewmodel.ToolTestSupport;
import com.generator.art.ai.R;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

/**
 * The change-faces sheet of a template with several faces opens with the photos chosen before, one in each face's
 * slot: changing one face keeps the others. On the generate screen, the face thumbnails are those of the last faces chosen.
 */
@RunWith(RobolectricTestRunner.class)
public class ChangeFacesSheetTest {

    /**
     * The application context, used here for AppSettings.
     */
    private final Context context = ApplicationProvider.getApplicationContext();

    @Test
    public void changingTheFirstFace_keepsTheSecond() {
        // This is saved before the sheet is shown, so it is already stored when the sheet builds
        // its views; the first expected path in the assertion comes from it.
        AppSettings.getInstance().saveFacialFeature(context, new FacialFeature("/faces/recent.png", "", "", false));
        // Two faces, pos 0 and pos 1, placed side by side on a 512 by 512 canvas: both span 176 to
        // 336 vertically, the first at 96 to 224 and the second at 288 to 416 horizontally.
        PhotoStyle style = new Gson().fromJson("{\"business_type\": \"multi_face_swap\", \"width\": 512, \"height\": 512, \"multi_face_list\": ["
                + "{\"pos\": 0, \"bounds\": {\"left\": 96, \"top\": 176, \"right\": 224, \"bottom\": 336}},"
                + "{\"pos\": 1, \"bounds\": {\"left\": 288, \"top\": 176, \"right\": 416, \"bottom\": 336}}]}", PhotoStyle.class);
        // Each PhotoBean's second argument matches a face's pos, so first.png is in slot 0 and
        // second.png in slot 1.
        ArrayList<PhotoBean> chosen = new ArrayList<>(Arrays.asList(new PhotoBean("/faces/first.png", 0), new PhotoBean("/faces/second.png", 1)));
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Holds the list the sheet passes to the callback; it stays null if Continue never calls
        // back, and the assertion then fails with a NullPointerException.
        AtomicReference<List<PhotoBean>> confirmed = new AtomicReference<>();

        SelectFaceDialogFragment.show(host.getSupportFragmentManager(), style, chosen, true, confirmed::set);
        // Lets the show transaction commit and the sheet's views be created; without it sheet()
        // would find no fragment and return null.
        idle();
        View sheet = sheet(host);
        // the first slot is selected: it takes the recent face
        sheet.findViewById(R.id.iv_face0).performClick();
        idle();
        sheet.findViewById(R.id.btn_continue).performClick();

        // Order matters: index 0 must now be the recent face and index 1 must still be second.png.
        assertEquals(Arrays.asList("/faces/recent.png", "/faces/second.png"),
                confirmed.get().stream().map(PhotoBean::getPhotoPath).collect(Collectors.toList()));
    }

    @Test
    public void changingTheFaceTwiceOnTheGenerateScreen_showsOnlyTheLastFace() throws Exception {
        StandinAccess.server(); // the generate screen sends its task: the stand-in, before anything builds the app's Retrofit
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PhotoStyle style = new Gson().fromJson("{\"business_type\": \"face_swap\", \"width\": 512, \"height\": 512}", PhotoStyle.class);
        // This only records the intent on the host; the shadow's getNextStartedActivity then hands
        // it over to build the screen.
        PhotoStyleGenerateActivity.start(host, new PhotoStyleParamsOrigin(style, photo()));
        ActivityController<PhotoStyleGenerateActivity> generate =
                Robolectric.buildActivity(PhotoStyleGenerateActivity.class, shadowOf(host).getNextStartedActivity()).setup();

        // Each call writes a new PNG, so the two faces are separate files.
        for (String face : Arrays.asList(photo(), photo())) {
            // the photo picker hands the new face back to the generate screen
            PhotoStyleGenerateActivity.startWithImage(host, face, 801);
            Intent picked = shadowOf(host).getNextStartedActivity();
            // The intent the host recorded is delivered to the running screen, as the picker's
            // result would reach it.
            generate.newIntent(picked);
            idle();
        }

        // One child after two changes means the second face replaced the first instead of being
        // added beside it.
        assertEquals(1, ((ViewGroup) generate.get().findViewById(R.id.ly_face)).getChildCount());
        generate.pause().stop().destroy();
        StandinAccess.stopWhatTheAppLeftRunning();
    }

    /**
     * Writes a new PNG through ToolTestSupport and returns its absolute path.
     */
    private static String photo() throws Exception {
        return ToolTestSupport.photo(Bitmap.CompressFormat.PNG, ".png").getAbsolutePath();
    }

    /**
     * Searches only the host's top-level fragments and returns null when the sheet is not among
     * them.
     */
    private static View sheet(FragmentActivity host) {
        for (Fragment fragment : host.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SelectFaceDialogFragment) {
                return fragment.getView();
            }
        }
        return null;
    }

    /**
     * Advances the main looper by 300 ms; work posted with a longer delay does not run.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }
}
