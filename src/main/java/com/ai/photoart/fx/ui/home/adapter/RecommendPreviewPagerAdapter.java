/*
 * Pages are built on demand by FragmentStateAdapter: each position gets a new
 * RecommendPreviewPageFragment for the recommend at that index. The page count is the size of the
 * list given to the constructor.
 */
package com.ai.photoart.fx.ui.home.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.ai.photoart.fx.beans.PhotoStyleRecommend;
import com.ai.photoart.fx.ui.home.RecommendPreviewPageFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * One {@link RecommendPreviewPageFragment} per recommend in the preview pager.
 */
public class RecommendPreviewPagerAdapter extends FragmentStateAdapter {

    private final List<PhotoStyleRecommend> recommends;

    public RecommendPreviewPagerAdapter(@NonNull FragmentActivity activity, @NonNull List<PhotoStyleRecommend> recommends) {
        super(activity);
        // The copy is taken at construction. Later edits to the caller's list change neither the
        // pages nor the count; showing a different set needs a new adapter.
        this.recommends = new ArrayList<>(recommends);
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        // May be called again for a position whose page was dropped, so a page must rebuild fully
        // from its recommend.
        return RecommendPreviewPageFragment.newInstance(recommends.get(position));
    }

    @Override
    public int getItemCount() {
        return recommends.size();
    }
}
