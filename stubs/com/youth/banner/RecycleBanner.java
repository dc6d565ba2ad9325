// Stand-in for the banner library's (com.youth.banner fork) RecycleBanner: a paging banner that shows one
// page per data item, built by a view creator or loader, with optional auto play and a tap listener.
package com.youth.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.youth.banner.view.BannerViewPager;

import java.util.ArrayList;
import java.util.List;

import banner.BannerViewLoader;

public class RecycleBanner extends FrameLayout implements ViewPager.OnPageChangeListener {

    public interface ViewCreator {
        View createView(Context context, int position);
    }

    public interface OnBannerListener {
        void onBannerClick(int position);
    }

    private final BannerViewPager viewPager;
    private final List<View> imageViews = new ArrayList<>();
    private final List<Object> data = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    @Nullable
    private ViewCreator viewCreator;
    @Nullable
    private BannerViewLoader loader;
    @Nullable
    private OnBannerListener bannerListener;
    @IdRes
    private int imageViewId;
    private boolean autoPlay;
    private long delayTime = 3000;
    private int startPosition;
    private final Runnable autoTask = new Runnable() {
        @Override
        public void run() {
            if (autoPlay && imageViews.size() > 1) {
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % imageViews.size());
                handler.postDelayed(this, delayTime);
            }
        }
    };

    public RecycleBanner(@NonNull Context context) {
        this(context, null);
    }

    public RecycleBanner(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecycleBanner(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        viewPager = new BannerViewPager(context);
        viewPager.addOnPageChangeListener(this);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public BannerViewPager getViewPager() {
        return viewPager;
    }

    public List<View> getImageViews() {
        return imageViews;
    }

    @IdRes
    public int getImageViewId() {
        return imageViewId;
    }

    public RecycleBanner setImageViewId(@IdRes int imageViewId) {
        this.imageViewId = imageViewId;
        return this;
    }

    public RecycleBanner setViewCreator(ViewCreator creator) {
        this.viewCreator = creator;
        return this;
    }

    public RecycleBanner setViewLoader(BannerViewLoader loader) {
        this.loader = loader;
        return this;
    }

    public RecycleBanner setOnBannerListener(OnBannerListener listener) {
        this.bannerListener = listener;
        return this;
    }

    public RecycleBanner setOnItemClickListener(OnBannerListener listener) {
        return setOnBannerListener(listener);
    }

    public RecycleBanner setOffscreenPageLimit(int limit) {
        viewPager.setOffscreenPageLimit(limit);
        return this;
    }

    public RecycleBanner setPageTransformer(boolean reverseDrawingOrder, ViewPager.PageTransformer transformer) {
        viewPager.setPageTransformer(reverseDrawingOrder, transformer);
        return this;
    }

    /**
     * The style is ignored, so no indicator or title is drawn here, whereas the banner library's
     * setBannerStyle chooses which of them to show.
     */
    public RecycleBanner setBannerStyle(int style) {
        return this;
    }

    public RecycleBanner setStyle(int style) {
        return this;
    }

    public RecycleBanner setData(List<?> list) {
        data.clear();
        if (list != null) {
            data.addAll(list);
        }
        return this;
    }

    public RecycleBanner setImages(List<?> list) {
        return setData(list);
    }

    public RecycleBanner setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
        return this;
    }

    public RecycleBanner setDelayTime(int delayTime) {
        this.delayTime = delayTime;
        return this;
    }

    public RecycleBanner setInterval(int interval) {
        return setDelayTime(interval);
    }

    public RecycleBanner setStartPosition(int position) {
        this.startPosition = position;
        return this;
    }

    public RecycleBanner setCurrentItem(int position) {
        return setStartPosition(position);
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        viewPager.addOnPageChangeListener(listener);
    }

    public void pause() {
        stopAutoPlay();
    }

    public void resume() {
        startAutoPlay();
    }

    public void release() {
        stopAutoPlay();
        imageViews.clear();
    }

    /**
     * Builds the pages for the data set and starts auto play.
     */
    @SuppressWarnings("unchecked")
    public RecycleBanner start() {
        stopAutoPlay();
        imageViews.clear();
        for (int i = 0; i < data.size(); i++) {
            View page = null;
            if (viewCreator != null) {
                page = viewCreator.createView(getContext(), i);
            } else if (loader != null) {
                page = loader.createView(getContext(), i);
                loader.displayView(getContext(), data.get(i), page);
            }
            if (page == null) {
                page = new View(getContext());
            }
            final int position = i;
            page.setOnClickListener(v -> {
                if (bannerListener != null) {
                    bannerListener.onBannerClick(position);
                }
            });
            imageViews.add(page);
        }
        if (loader != null) {
            loader.prepareView(getContext(), this);
        }
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return imageViews.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                View page = imageViews.get(position);
                if (page.getParent() instanceof ViewGroup) {
                    ((ViewGroup) page.getParent()).removeView(page);
                }
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
        if (startPosition > 0 && startPosition < imageViews.size()) {
            viewPager.setCurrentItem(startPosition, false);
        }
        startAutoPlay();
        return this;
    }

    public void startAutoPlay() {
        handler.removeCallbacks(autoTask);
        if (autoPlay) {
            handler.postDelayed(autoTask, delayTime);
        }
    }

    public void stopAutoPlay() {
        handler.removeCallbacks(autoTask);
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAutoPlay();
        super.onDetachedFromWindow();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
