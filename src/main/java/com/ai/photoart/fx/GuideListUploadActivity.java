/*
 * Shows the styles stored in StyleRepository under STYLE_KEY as an auto-playing card carousel,
 * with a camera button that opens the photo picker. setupViews sizes the banner from the screen
 * width, and a posted adjustCardHeight shrinks it once the container has been measured. The page
 * transformer reads the final cardWidth to scale and space neighbouring cards.
 */
package com.ai.photoart.fx;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewpager.widget.ViewPager;

import com.ai.photoart.fx.beans.PhotoStyle;
import com.ai.photoart.fx.common.utils.DisplayUtils;
import com.ai.photoart.fx.databinding.ActivityGuideListUploadBinding;
import com.ai.photoart.fx.contract.PhotoPickerActivity;
import com.ai.photoart.fx.material.model.EntryType;
import com.ai.photoart.fx.ui.common.BaseActivity;
import com.ai.photoart.fx.ui.photo.basic.StyleRepository;
import com.bumptech.glide.Glide;
import com.generator.art.ai.R;

import java.util.ArrayList;

import banner.BannerViewLoader;

/**
 * 引导上传页面：展示选中的底图，让用户传图生成
 */
public class GuideListUploadActivity extends BaseActivity {

    /**
     * Key under which the list of styles to show is read from StyleRepository.
     */
    private static final String STYLE_KEY = StringDecoder.decode("", "");

    private ActivityGuideListUploadBinding binding;

    /**
     * These defaults are overwritten in setupViews; adjustCardHeight and the page transformer
     * later read the fields.
     */
    private float cardWidth = 560.0F;

    private float cardHeight = 700.0F;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = ActivityGuideListUploadBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        setupViews();
    }

    /**
     * 初始化 View
     */
    private void setupViews() {
        binding.backButton.setOnClickListener(this::onBackClicked);
        binding.cameraButton.setOnClickListener(this::onCameraClicked);

        ArrayList<PhotoStyle> bannerList = StyleRepository.getInstance().getPhotoStyles(STYLE_KEY);
        // The card is two thirds of the screen width at a 4:6 aspect; for example, a screen 1080
        // px wide gives 720 × 1080.
        cardWidth = DisplayUtils.getScreenWidth(this) / 9.0F * 6.0F;
        cardHeight = cardWidth / 4.0F * 6.0F;

        ViewGroup.LayoutParams lp = binding.bannerView.getLayoutParams();
        lp.width = (int) cardWidth;
        lp.height = (int) cardHeight;
        binding.bannerView.setLayoutParams(lp);

        // Posted so the container has a measured height before the check runs.
        binding.bannerContainer.post(this::adjustCardHeight);

        setupCarousel(bannerList);
    }

    /**
     * 返回
     */
    private void onBackClicked(View view) {
        onBackPressed();
    }

    /**
     * 跳转相机
     */
    private void onCameraClicked(View view) {
        // 1301 is the navigation value that GuideListStudioActivity handles in onNewIntent.
        PhotoPickerActivity.launch(this, EntryType.CAMERA, null, 1301);
    }

    /**
     * 在 Layout 布局渲染完成之后执行
     */
    private void adjustCardHeight() {
        if (null == binding) {
            return;
        }

        float parentHeight = binding.bannerContainer.getHeight();
        // Example: in a container 900 px high, a 1080 px card becomes 900 px high and 720 px wide,
        // keeping a 0.8 ratio.
        if (cardHeight > parentHeight) {
            cardHeight = parentHeight;
            cardWidth = cardHeight * 0.8f;
            ViewGroup.LayoutParams lp = binding.bannerView.getLayoutParams();
            lp.width = (int) cardWidth;
            lp.height = (int) cardHeight;
            binding.bannerView.setLayoutParams(lp);
        }
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, GuideListUploadActivity.class);
        context.startActivity(intent);
    }

    /**
     * 底图轮播展示
     */
    private void setupCarousel(ArrayList<PhotoStyle> styleList) {
        binding.bannerView
                .setViewLoader(new BannerViewLoader<View>() {
                    @Override
                    public View createView(final Context context, int position) {
                        // Each page is a CardView with 24 dp corners wrapping an ImageView loaded
                        // with the style's preview.
                        PhotoStyle item = styleList.get(position);
                        ImageView imageView = new ImageView(context);
                        Glide.with(context).load(item.getPreviewPic()).placeholder(R.color.color_black_800).into(imageView);
                        CardView cardView = new CardView(context);
                        cardView.setRadius(DisplayUtils.dp2px(context, 24.0F));
                        cardView.setElevation(0);
                        cardView.addView(imageView);
                        return cardView;

                    }

                    @Override
                    public void releaseView(Context context, View view) {

                    }

                    @Override
                    public void displayView(Context context, Object data, View view) {

                    }
                })
                .setOffscreenPageLimit(3)
                .setPageTransformer(true, new ViewPager.PageTransformer() {
                    private static final float MIN_SCALE = 0.75f;

                    private static final float MAX_SCALE = 1f;
                    @Override
                    public void transformPage(@NonNull View page, float position) {
                        if (isDestroyed() || isFinishing()) {
                            return;
                        }
                        // A NaN position is treated as the centred page.
                        if (Float.isNaN(position)) {
                            position = 0f;
                        }

                        /*
                        - position = 0：完整显示
                        - position = ±1：缩放 0.75，cardWidth * 0.25 / 2 即减少位移宽度
                        - position < -1 或者 > 1：缩放 0.75
                        */
                        if (position < -1) {
                            page.setScaleX(MIN_SCALE);
                            page.setScaleY(MIN_SCALE);
                        } else if(position > 1) {
                            page.setScaleX(MIN_SCALE);
                            page.setScaleY(MIN_SCALE);
                        } else {
                            // Scale falls linearly from 1 at the centre to 0.75 one page away;
                            // position 0.5 gives 0.875.
                            float scale = MIN_SCALE + (MAX_SCALE - Math.abs(position)) * (1 - MIN_SCALE);
                            page.setScaleX(scale);
                            page.setScaleY(scale);
                        }
                        // Neighbours are pulled inward by half the width lost to scaling, less 12
                        // dp. Example: cardWidth 720 gives 90 px, and at density 3 the shift at
                        // position 1 is -(90 - 36) = -54 px.
                        page.setTranslationX(-position * ((int) cardWidth * (1 - MIN_SCALE) / 2 - DisplayUtils.dp2px(GuideListUploadActivity.this, 12.0F)));
                    }
                })
                .setBannerStyle(1)
                .setData(styleList)
                .setAutoPlay(true)
                .setDelayTime(2000)
                .start();
    }
}
