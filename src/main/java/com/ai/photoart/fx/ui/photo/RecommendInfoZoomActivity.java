/*
 * Full-screen pager that zooms into a recommendation's media, opened with a shared-element
 * transition from the tapped view. start gives that view the shared transition name and passes the
 * recommendation and a selected picture path in the intent. onCreate restores these from saved
 * state or the intent, finishes if there is no recommendation, and opens the pager on the page for
 * that path. Page 0 is the preview, and pages 1 to n are the original pictures in list order, so a
 * page index is the list index plus one.
 */
package com.ai.photoart.fx.ui.photo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityOptionsCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.beans.PhotoStyleRecommend;
import com.ai.photoart.fx.databinding.ActivityRecommendInfoZoomBinding;
import com.ai.photoart.fx.ui.common.BaseActivity;
import com.ai.photoart.fx.ui.photo.basic.PictureZoomFragment;
import com.ai.photoart.fx.ui.photo.basic.VideoZoomFragment;
import com.generator.art.ai.R;
import com.ai.photoart.fx.settings.AppSettings;

public class RecommendInfoZoomActivity extends BaseActivity {

    private static final String KEY_RECOMMEND =
            AppSettings.key(StringDecoder.decode("", ""), "KEY_RECOMMEND");
    public static final String KEY_INFO =
            AppSettings.key(StringDecoder.decode("", ""), "KEY_INFO");

    private PhotoStyleRecommend recommend;
    private String info;
    private ActivityRecommendInfoZoomBinding binding;

    @Override
    public boolean shouldUseTransition() {
        return true;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // finishAfterTransition is used so that leaving still runs the reverse shared-element
        // transition.
        if (!restoreState(savedInstanceState, getIntent())) {
            finishAfterTransition();
            return;
        }

        // FLAG_SECURE keeps this window out of screenshots and screen recordings.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);

        binding = ActivityRecommendInfoZoomBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        RecommendPagerAdapter adapter = new RecommendPagerAdapter(
                getSupportFragmentManager(), recommend);

        binding.zoomPager.setAdapter(adapter);
        if (recommend.getOriginPicList() != null) {
            // indexOf returns -1 when info is not in the list, so the pager opens on page 0, the
            // preview. A path at list index 2 opens on page 3.
            int i = recommend.getOriginPicList().indexOf(info);
            binding.zoomPager.setCurrentItem(i + 1);
        } else {
            binding.zoomPager.setCurrentItem(0);
        }

        // Clears the pager's transition name 300 ms after creation, which gives the enter
        // transition time to start.
        binding.contentLayout.postDelayed(this::resetTransitionName, 300);
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(KEY_RECOMMEND, recommend);
        outState.putString(KEY_INFO, info);
    }

    private void resetTransitionName() {
        binding.zoomPager.setTransitionName("");
    }

    /**
     * Saved state takes priority over the intent. Returns false when neither supplies a
     * recommendation, and onCreate then finishes.
     */
    private boolean restoreState(@Nullable Bundle savedInstanceState, @Nullable Intent intent) {
        if (savedInstanceState != null) {
            recommend = savedInstanceState.getParcelable(KEY_RECOMMEND);
            info = savedInstanceState.getString(KEY_INFO);
        } else if (intent != null) {
            recommend = intent.getParcelableExtra(KEY_RECOMMEND);
            info = intent.getStringExtra(KEY_INFO);
        }

        return recommend != null;
    }

    public static void start(Activity activity, View view, PhotoStyleRecommend recommend, String info) {
        // The source view gets the same name that is passed to makeSceneTransitionAnimation, which
        // pairs it with the matching shared element in this activity.
        view.setTransitionName(activity.getString(R.string.share_pic_str));

        Intent intent = new Intent(activity, RecommendInfoZoomActivity.class);
        Bundle options = ActivityOptionsCompat.makeSceneTransitionAnimation(
                activity,
                view,
                activity.getString(R.string.share_pic_str)).toBundle();

        intent.putExtra(KEY_RECOMMEND, recommend);
        intent.putExtra(KEY_INFO, info);
        activity.startActivity(intent, options);
    }

    /**
     * Builds one page for the preview plus one page for each original picture of a single
     * recommendation.
     */
    private static class RecommendPagerAdapter extends FragmentStatePagerAdapter {

        private final PhotoStyleRecommend recommend;

        public RecommendPagerAdapter(@NonNull FragmentManager fm,
                                     PhotoStyleRecommend recommend) {
            super(fm);
            this.recommend = recommend;
        }

        @Override
        public int getCount() {
            // For example, three original pictures give four pages. A null list gives only the
            // preview page.
            int count = 1;
            if (recommend.getOriginPicList() != null) {
                count = recommend.getOriginPicList().size() + 1;
            }
            return count;
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                // The preview is chosen in priority order: animated webp, then video, then preview
                // picture, then list picture when the preview picture is empty.
                if (!TextUtils.isEmpty(recommend.getPreviewVideoWebp())) {
                    return PictureZoomFragment.newInstance(recommend.getPreviewVideoWebp());
                } else if (!TextUtils.isEmpty(recommend.getPreviewVideo())) {
                    return VideoZoomFragment.newInstance(recommend);
                } else {
                    return PictureZoomFragment.newInstance(TextUtils.isEmpty(recommend.getPreviewPic()) ?
                            recommend.getPreviewListPic() : recommend.getPreviewPic());
                }
            } else {
                // position - 1 maps pages 1 to n onto list indices 0 to n-1. getCount only goes
                // above 1 when the list is non-null.
                return PictureZoomFragment.newInstance(recommend.getOriginPicList().get(position - 1));
            }
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // POSITION_NONE makes the pager rebuild every page whenever the adapter is notified.
            return POSITION_NONE;
        }
    }

}
