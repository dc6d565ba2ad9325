/*
 * Screen where the user picks a face photo and a target style for face swapping. The styles that
 * share the incoming style's business are shown in a scaling carousel, and the selected page
 * becomes photoStyle and sets the tip text. Saved face paths from AppSettings live data fill up to
 * three thumbnails. Alternatively, a picker launcher analyzes a new photo and triggers the
 * generate button, which starts PhotoGenerateListActivity with the style and face path. onCreate
 * runs restore, listeners, pager and observers in that order: the pager needs styles, and the VIP
 * observer needs pagerAdapter.
 */
package com.ai.photoart.fx.ui.photo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.beans.LimitCondition;
import com.ai.photoart.fx.beans.PhotoStyle;
import com.ai.photoart.fx.beans.PhotoStyleBusiness;
import com.ai.photoart.fx.beans.PhotoStyleParamsOrigin;
import com.ai.photoart.fx.billing.BillingManager;
import com.ai.photoart.fx.billing.beans.BillingUtm;
import com.ai.photoart.fx.common.utils.AdHelper;
import com.ai.photoart.fx.common.utils.DisplayUtils;
import com.ai.photoart.fx.contract.basic.ContractResultLauncher;
import com.ai.photoart.fx.contract.chain.ChainContract;
import com.ai.photoart.fx.contract.media.config.PickerConfig;
import com.ai.photoart.fx.contract.media.step.AnalyzeStep;
import com.ai.photoart.fx.contract.media.step.PickerInput;
import com.ai.photoart.fx.databinding.ActivitySwapFaceUploadBinding;
import com.ai.photoart.fx.material.model.EntryType;
import com.ai.photoart.fx.material.model.MaterialCategory;
import com.ai.photoart.fx.settings.AppSettings;
import com.ai.photoart.fx.ui.common.BaseActivity;
import com.ai.photoart.fx.ui.photo.adapter.GalleryPagerAdapter;
import com.ai.photoart.fx.ui.photo.basic.StyleBusinessHelper;
import com.ai.photoart.fx.ui.photo.basic.StyleRepository;
import com.ai.photoart.fx.users.UserInfo;
import com.ai.photoart.fx.users.UserManager;
import com.bumptech.glide.Glide;
import com.generator.art.ai.R;
import com.vellaria.ad.manager.RewardedInterstitialAdManager;

import picker.PickerContracts;

import java.util.ArrayList;

public class SwapFaceUploadActivity extends BaseActivity {

    private static final String TAG = StringDecoder.decode("", "");

    public static final String KEY_PHOTO_STYLE = AppSettings.key(StringDecoder.decode("", ""), "KEY_PHOTO_STYLE");

    private ActivitySwapFaceUploadBinding binding;
    private PhotoStyle photoStyle;
    private ArrayList<PhotoStyle> styles;
    private GalleryPagerAdapter pagerAdapter;

    /**
     * Both launchers are created in the constructor, before onCreate, and both deliver their
     * result to onFaceAnalyzed.
     */
    private final ContractResultLauncher<ChainContract<PickerInput, AnalyzeStep.Output>, PickerInput, AnalyzeStep.Output> pickerLauncher;
    private final ContractResultLauncher<ChainContract<PickerInput, AnalyzeStep.Output>, PickerInput, AnalyzeStep.Output> groupPickerLauncher;

    /**
     * Path of the chosen face. While it is empty, startGenerate does nothing.
     */
    private String selectedFacePath;

    public SwapFaceUploadActivity() {
        pickerLauncher = registerLauncher(PickerContracts.picker(), this::onFaceAnalyzed);
        groupPickerLauncher = registerLauncher(PickerContracts.groupPicker(), this::onFaceAnalyzed);
    }

    private void updateSelectedCount(Integer currentPricing) {
        // A pricing of 0 hides the credit view. The adapter is notified so that visible pages
        // redraw for the new value.
        binding.creditView.setVisibility(currentPricing == 0 ? View.GONE : View.VISIBLE);
        binding.generateButton.setVipType(currentPricing);
        pagerAdapter.notifyDataSetChanged();
    }

    private void updateCredits(UserInfo userInfo) {
        if (userInfo != null) {
            binding.creditView.setCreditNum(userInfo.getCreditNum());
        } else {
            binding.creditView.setCreditNum(0);
        }
    }

    /**
     * Each of these selectors stores its path and draws a 3 dp stroke on the chosen thumbnail,
     * with 0 on the other two.
     */
    private void selectFirstFace(String path, View view) {
        selectedFacePath = path;
        binding.face1Image.setStrokeWidth(DisplayUtils.dp2px(this, 3.0f));
        binding.face2Image.setStrokeWidth(DisplayUtils.dp2px(this, 0.0f));
        binding.face3Image.setStrokeWidth(DisplayUtils.dp2px(this, 0.0f));
    }

    private void selectSecondFace(String path, View view) {
        selectedFacePath = path;
        binding.face1Image.setStrokeWidth(DisplayUtils.dp2px(this, 0.0f));
        binding.face2Image.setStrokeWidth(DisplayUtils.dp2px(this, 3.0f));
        binding.face3Image.setStrokeWidth(DisplayUtils.dp2px(this, 0.0f));
    }

    private void selectThirdFace(String path, View view) {
        selectedFacePath = path;
        binding.face1Image.setStrokeWidth(DisplayUtils.dp2px(this, 0.0f));
        binding.face2Image.setStrokeWidth(DisplayUtils.dp2px(this, 0.0f));
        binding.face3Image.setStrokeWidth(DisplayUtils.dp2px(this, 3.0f));
    }

    private boolean dispatchPagerTouch(View v, MotionEvent event) {
        // Forwards touches from the wider touch area to the pager, so swipes beside the centred
        // page still move it. Returning true consumes the event.
        binding.photoPager.dispatchTouchEvent(event);
        return true;
    }

    private void goBack(View v) {
        onBackPressed();
    }

    private void openBilling(View v) {
        BillingManager.openCreditsActivity(this, BillingUtm.obtain(this, TAG, photoStyle));
    }

    private void launchPicker(View v) {
        if (photoStyle == null) {
            return;
        }

        PhotoStyleBusiness business = StyleRepository.getInstance().findBusiness(photoStyle.getBusinessType());
        // Businesses with a GROUP entry type get the group picker. An unknown business falls back
        // to DEFAULT and gets the single picker.
        boolean isGroupEntry = (business != null ? business.getEntryType() : EntryType.DEFAULT) ==
                EntryType.GROUP;
        (isGroupEntry ? groupPickerLauncher : pickerLauncher)
                .launch(new PickerInput(photoStyle.getBusinessType(), PickerConfig.standard()));
    }

    private void startGenerate(View view) {
        // Generation needs both a style and a non-empty face path.
        if (photoStyle == null || TextUtils.isEmpty(selectedFacePath)) {
            return;
        }
        PhotoGenerateListActivity.start(this, new PhotoStyleParamsOrigin(photoStyle, selectedFacePath));
    }

    /**
     * Saved state wins over the intent. styles becomes every style of photoStyle's business, or an
     * empty list when nothing is found, so setupPager never sees null.
     */
    private void restoreState(@Nullable Bundle savedInstanceState, @Nullable Intent intent) {
        if (savedInstanceState != null) {
            photoStyle = savedInstanceState.getParcelable(KEY_PHOTO_STYLE);
        } else if (intent != null) {
            photoStyle = intent.getParcelableExtra(KEY_PHOTO_STYLE);
        }
        if (photoStyle != null) {
            styles = StyleRepository.getInstance().getPhotoStyles(photoStyle.getBusinessType());
        }
        if (styles == null) {
            styles = new ArrayList<>();
        }
    }

    public static void start(Context context, PhotoStyle photoStyle) {
        Intent intent = new Intent(context, SwapFaceUploadActivity.class);
        intent.putExtra(KEY_PHOTO_STYLE, photoStyle);
        context.startActivity(intent);
    }

    private void updateStyleTips(PhotoStyle photoStyle) {
        if (binding == null || isDestroyed() || isFinishing() || photoStyle == null) {
            return;
        }

        // A body category of 1 gets the half-body tip. The three swap-face categories get the
        // face-swap tip, and every other style gets the generic one.
        if (photoStyle.getBodyCategory() == 1) {
            //半身照
            binding.tipText.setText(R.string.half_body_photo_is_better);
        } else if (photoStyle.getCategoryId() == MaterialCategory.SWAP_FACE_PRIMARY ||
                photoStyle.getCategoryId() == MaterialCategory.SWAP_FACE_SECONDARY ||
                photoStyle.getCategoryId() == MaterialCategory.SWAP_FACE_EXTRA) {
            binding.tipText.setText(R.string.select_face_to_swap);
        } else {
            binding.tipText.setText(R.string.select_your_face);
        }
        binding.generateButton.setLimitCondition(LimitCondition.obtainStyle(photoStyle));
    }

    private void observeData() {
        AppSettings.getInstance().liveData.getVipTypeLiveData().observe(this, this::updateSelectedCount);
        UserManager.getInstance().getUserInfoLiveData().observe(this, this::updateCredits);
        AppSettings.getInstance().liveData.getPhotoPathsLiveData().observe(this, this::showFaceOptions);
    }

    private void onFaceAnalyzed(AnalyzeStep.Output output) {
        selectedFacePath = output.getPhotoPath();
        // callOnClick runs startGenerate straight away, so an analyzed photo goes directly to
        // generation.
        binding.generateButton.callOnClick();
    }

    /**
     * Only the first three paths are shown and the rest are ignored. Each time the list is
     * emitted, the first face is selected again, replacing any earlier choice.
     */
    private void showFaceOptions(ArrayList<String> faceList) {
        int faceCount = faceList.size();
        for (int i = 0; i < faceCount; i++) {
            String faceItem = faceList.get(i);
            switch (i) {
                case 0:
                    selectedFacePath = faceItem;
                    binding.face1Image.setStrokeWidth(DisplayUtils.dp2px(this, 3.0f));
                    binding.face2Image.setStrokeWidth(DisplayUtils.dp2px(this, 0.0f));
                    binding.face3Image.setStrokeWidth(DisplayUtils.dp2px(this, 0.0f));
                    Glide.with(this)
                            .load(faceItem)
                            .placeholder(R.color.color_black_800)
                            .into(binding.face1Image);
                    binding.face1Image.setOnClickListener(view -> selectFirstFace(faceItem, view));
                    break;
                case 1:
                    Glide.with(this)
                            .load(faceItem)
                            .placeholder(R.color.color_black_800)
                            .into(binding.face2Image);
                    binding.face2Image.setOnClickListener(view -> selectSecondFace(faceItem, view));
                    break;
                case 2:
                    Glide.with(this)
                            .load(faceItem)
                            .placeholder(R.color.color_black_800)
                            .into(binding.face3Image);
                    binding.face3Image.setOnClickListener(view -> selectThirdFace(faceItem, view));
                    break;
            }
        }

        binding.face1Image.setVisibility(faceCount >= 1 ? View.VISIBLE : View.GONE);
        binding.face2Image.setVisibility(faceCount >= 2 ? View.VISIBLE : View.GONE);
        binding.face3Image.setVisibility(faceCount >= 3 ? View.VISIBLE : View.GONE);
        // With no faces, generation is disabled and the floating bubble tip is shown instead.
        if (faceCount >= 1) {
            binding.generateButton.setEnabled(true);
            binding.bubbleTip.clearAnimation();
            binding.bubbleTip.setVisibility(View.GONE);
        } else {
            binding.generateButton.setEnabled(false);
            binding.bubbleTip.setAnimation(AnimationUtils.loadAnimation(this, R.anim.bubble_float));
            binding.bubbleTip.setVisibility(View.VISIBLE);
        }
    }

    private void setupPager() {
        binding.pagerTouchArea.setOnTouchListener((view, event) -> dispatchPagerTouch(view, event));

        binding.photoPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The page now on screen decides photoStyle, which is the style used by
                // launchPicker, startGenerate and onSaveInstanceState. The page counter is shown
                // one-based.
                photoStyle = styles.get(position);
                updateStyleTips(photoStyle);
                binding.currentPageText.setText(String.valueOf(position + 1));
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        binding.photoPager.setPageTransformer(true, new ViewPager.PageTransformer() {
            private static final float MIN_SCALE = 0.85f;
            private static final float BASE_SCALE = 1 - MIN_SCALE;

            @Override
            public void transformPage(@NonNull View page, float position) {
                if (Float.isNaN(position)) {
                    position = 0;
                }

                if (position < -1) {
                    page.setScaleX(MIN_SCALE);
                    page.setScaleY(MIN_SCALE);
                } else if (position > 1) {
                    page.setScaleX(MIN_SCALE);
                    page.setScaleY(MIN_SCALE);
                } else {
                    // Scale falls linearly from 1.0 at the centre to 0.85 at one page away. For
                    // example, position 0.5 gives 0.15 × 0.5 + 0.85 = 0.925.
                    float rate = BASE_SCALE * (1 - Math.abs(position)) + MIN_SCALE;
                    page.setScaleX(rate);
                    page.setScaleY(rate);
                }

                // Pulls neighbouring pages inward by half the shrink. With a 1000 px pager, the
                // page at position 1 moves -1000 × 0.15 / 2 = -75 px.
                page.setTranslationX(-position * (binding.photoPager.getWidth() * BASE_SCALE / 2.0f));
            }
        });
        binding.photoPager.setPageMargin(DisplayUtils.dp2px(this, 12.0f));

        // Keeps two pages on each side alive, so the scaled neighbours stay drawn.
        binding.photoPager.setOffscreenPageLimit(2);

        pagerAdapter = new GalleryPagerAdapter(styles);
        pagerAdapter.attachToPager(binding.photoPager);

        // Opens the carousel on the incoming style.
        binding.photoPager.setCurrentItem(styles.indexOf(photoStyle));

        float screenWidth = DisplayUtils.getScreenWidth(this);
        // The width available per style decides the dot size. On a 1080 px screen at density 3, 32
        // dp is 96 px. Ten styles give 98.4 px, and 98.4 / 1.5 = 65.6, which is capped to the 18
        // px height. Fifty styles give 19.68 / 1.5 = 13.12 px, which triggers the overflow below.
        float itemWidth = (screenWidth - DisplayUtils.dp2px(this, 32.0f)) / 1 / styles.size();
        float indicatorHeight = DisplayUtils.dp2px(this, 6.0f);
        float indicatorWidth = Math.min(itemWidth / 1.5f, indicatorHeight);
        float indicatorSpacing = indicatorWidth / 2.0f;

        binding.pageIndicator
                .setSliderColor(getResources().getColor(R.color.color_yellow30p, getTheme()),
                        getResources().getColor(R.color.color_yellow, getTheme()))
                .setSliderHeight(indicatorWidth)
                .setSliderGap(indicatorSpacing)
                .setSliderWidth(indicatorHeight)
                .setSlideMode(3)
                .setIndicatorStyle(4)
                .setupWithViewPager(binding.photoPager);
        // The total style count is written into both count views.
        binding.totalCountText.setText(String.valueOf(styles.size()));
        binding.totalCountLabel.setText(String.valueOf(styles.size()));

        // Too many pages for full-size indicator dots: show the placeholder instead
        boolean overflow = indicatorHeight > indicatorWidth;
        binding.pageIndicator.setVisibility(overflow ? View.INVISIBLE : View.VISIBLE);
        binding.indicatorPlaceholder.setVisibility(overflow ? View.VISIBLE : View.INVISIBLE);

        // Sets the tips and limit condition for the initial style directly, without waiting for a
        // page-change callback.
        updateStyleTips(photoStyle);
    }

    private void setupClickListeners() {
        if (photoStyle != null) {
            binding.styleNameText.setText(StyleBusinessHelper.getTitleText(this, photoStyle.getBusinessType()));
        }

        binding.backButton.setOnClickListener(this::goBack);
        binding.creditView.setOnClickListener(this::openBilling);
        binding.changeOriginButton.setOnClickListener(this::launchPicker);
        binding.generateButton.setOnClickListener(this::startGenerate);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivitySwapFaceUploadBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        restoreState(savedInstanceState, getIntent());

        setupClickListeners();
        setupPager();
        observeData();

        // Starts loading a rewarded interstitial ad when the screen is created.
        RewardedInterstitialAdManager.getInstance().loadAd();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stops the bubble's floating animation when the activity is destroyed.
        binding.bubbleTip.clearAnimation();
        binding.bubbleTip.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Users without VIP get an interstitial ad attempt on every resume.
        if (!AppSettings.hasVip(this)) {
            AdHelper.showInterstitialAd(this, TAG);
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the style is saved. restoreState rebuilds styles from the repository, and the face
        // path comes back when the paths live data emits.
        outState.putParcelable(KEY_PHOTO_STYLE, photoStyle);
    }
}
