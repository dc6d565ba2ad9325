/*
 * Feeds a ViewPager2 one asset list fragment per asset type, with each page position mapping
 * straight to that type's index in the list.
 */
package com.ai.photoart.fx.asset.ui.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.ai.photoart.fx.asset.ui.AssetListFragment;

import java.util.ArrayList;
import java.util.List;

/** The asset library's pages: one list of the user's assets, in manage mode, per asset type. */
public class AssetLibraryPagerAdapter extends FragmentStateAdapter {

    @NonNull
    private final List<String> assetTypes;

    public AssetLibraryPagerAdapter(@NonNull FragmentActivity activity, @NonNull List<String> assetTypes) {
        super(activity);
        // Copies the list, so later changes to the caller's list leave the page count and order
        // unchanged.
        this.assetTypes = new ArrayList<>(assetTypes);
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        // The position must be below getItemCount.
        return AssetListFragment.newInstance(assetTypes.get(position));
    }

    @Override
    public int getItemCount() {
        return assetTypes.size();
    }
}
