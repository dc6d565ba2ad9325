/*
 * Feeds a ViewPager one full-size, centre-cropped ImageView per style and loads the style's
 * preview picture into it with Glide. The page view itself is the key object ViewPager keeps for
 * each page. That is why isViewFromObject compares by identity and destroyItem casts the object
 * back to a View.
 */
package com.ai.photoart.fx.ui.photo.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ai.photoart.fx.beans.PhotoStyle;
import com.bumptech.glide.Glide;
import com.generator.art.ai.R;

import java.util.List;

/**
 * Pages of the styles of a template, each showing the style's preview picture.
 */
public class GalleryPagerAdapter extends PagerAdapter {

    /**
     * Held by reference and read directly, so changes the caller makes to this list show after
     * notifyDataSetChanged.
     */
    @NonNull
    private final List<PhotoStyle> styles;

    public GalleryPagerAdapter(@NonNull List<PhotoStyle> styles) {
        this.styles = styles;
    }

    public void attachToViewPager(@NonNull ViewPager viewPager) {
        viewPager.setAdapter(this);
    }

    public void attachToPager(@NonNull ViewPager viewPager) {
        attachToViewPager(viewPager);
    }

    @Override
    public int getCount() {
        return styles.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        ImageView imageView = new ImageView(container.getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // The placeholder colour fills the page while the picture loads.
        Glide.with(imageView).load(styles.get(position).getPreviewPic()).placeholder(R.color.color_black_800).into(imageView);
        // The page must be added to the container here; ViewPager only records the returned
        // object.
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // POSITION_NONE marks every page as changed, so notifyDataSetChanged destroys and rebuilds
        // all live pages instead of keeping pages that show old styles.
        return POSITION_NONE;
    }
}
