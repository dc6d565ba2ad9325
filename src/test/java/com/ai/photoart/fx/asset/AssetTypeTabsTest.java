package com.ai.photoart.fx.asset;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.ai.photoart.fx.asset.ui.AssetLibraryActivity;
import com.ai.photoart.fx.network.StandinAccess;
import com.generator.art.ai.R;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The library screen keeps one page per asset type: each tab has its own title, and the upload button
 * names the type of the page shown (a photo page uploads a photo, not a video or an audio clip).
 */
@RunWith(RobolectricTestRunner.class)
public class AssetTypeTabsTest {

    @Test
    public void eachTabHasItsTitleAndUploadLabel() throws Exception {
        StandinAccess.server(); // the library pages from the server: the stand-in runs before the app's first request
        AssetLibraryActivity activity = Robolectric.buildActivity(AssetLibraryActivity.class).setup().get();
        TabLayout tabs = activity.findViewById(R.id.img_to_img_button);
        TextView upload = activity.findViewById(R.id.library_button);
        int[] titles = {R.string.asset_library_tab_image, R.string.asset_library_tab_video, R.string.asset_library_tab_audio};
        int[] labels = {R.string.asset_library_fab_upload_image, R.string.asset_library_fab_upload_video,
                R.string.asset_library_fab_upload_audio};

        assertEquals(titles.length, tabs.getTabCount());
        for (int i = 0; i < titles.length; i++) {
            TabLayout.Tab tab = tabs.getTabAt(i);
            tab.select();
            shadowOf(Looper.getMainLooper()).idle();
            TextView title = tab.getCustomView().findViewById(R.id.tv_title_normal);
            assertEquals(activity.getString(titles[i]), title.getText().toString());
            assertEquals(activity.getString(labels[i]), upload.getText().toString());
        }
    }
}
