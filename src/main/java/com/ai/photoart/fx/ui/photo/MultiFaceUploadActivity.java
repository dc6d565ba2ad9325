/*
 * Lets the user fill each face slot of a photo style with a photo before generating, while swiping
 * between the styles of the same business type. restoreState loads the starting style, its sibling
 * styles and up to three recent face paths. setupPager then shows the styles in a scaling
 * ViewPager, and refreshFaceViews rebuilds one slot view per face whenever the style changes.
 * Selecting a slot opens a panel where a recent face, the picker or an empty choice fills
 * photoBeans at that index. All slot arrays are indexed together by selectedIndex, and
 * onGenerateClick passes the filled slots to PhotoGenerateListActivity.
 */
package com.ai.photoart.fx.ui.photo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager.widget.ViewPager;

import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.beans.FaceBean;
import com.ai.photoart.fx.beans.LimitCondition;
import com.ai.photoart.fx.beans.PhotoBean;
import com.ai.photoart.fx.beans.PhotoStyle;
import com.ai.photoart.fx.beans.PhotoStyleBusiness;
import com.ai.photoart.fx.beans.PhotoStyleParamsOrigin;
import com.ai.photoart.fx.billing.BillingManager;
import com.ai.photoart.fx.billing.beans.BillingUtm;
import com.ai.photoart.fx.common.FaceCropTransformation;
import com.ai.photoart.fx.common.utils.AdHelper;
import com.ai.photoart.fx.common.utils.DisplayUtils;
import com.ai.photoart.fx.common.utils.ThreadUtils;
import com.ai.photoart.fx.contract.basic.ContractResultLauncher;
import com.ai.photoart.fx.contract.chain.ChainContract;
import com.ai.photoart.fx.contract.media.config.PickerConfig;
import com.ai.photoart.fx.contract.media.step.AnalyzeStep;
import com.ai.photoart.fx.contract.media.step.PickerInput;
import com.ai.photoart.fx.databinding.ActivityMultiFaceUploadBinding;
import com.ai.photoart.fx.databinding.ItemFaceUploadBinding;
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
import java.util.List;

/**
 * 上传人物图
 */
public class MultiFaceUploadActivity extends BaseActivity {

    /**
     * Source tag passed to the rewarded ad call in onResume and to the billing UTM when the credit
     * view is tapped.
     */
    private static final String fromSource = StringDecoder.decode("", "");

    private ActivityMultiFaceUploadBinding binding;

    /**
     * One key serves both the launch intent extra written by launch and the saved-state bundle, so
     * restoreState reads the style from either source the same way.
     */
    public static final String EXTRA_STYLE = AppSettings.key(StringDecoder.decode("", ""), "EXTRA_STYLE");

    // 当前风格
    private PhotoStyle photoStyle;
    // 风格列表
    private ArrayList<PhotoStyle> styleList;

    /**
     * Renders the style previews in the pager; onPointsChanged asks it to redraw when the VIP type
     * changes.
     */
    private GalleryPagerAdapter galleryAdapter;

    // 脸部坐标列表
    private FaceBean[] faceBeans;
    // 脸部图列表
    private PhotoBean[] photoBeans;
    // 脸部item视图
    private ItemFaceUploadBinding[] faceItemBindings;

    // 当前选中的脸部位置
    private int selectedIndex = -1;

    // 推荐脸部图
    private final String[] facePaths = new String[3];

    // 普通选择器
    private final ContractResultLauncher<ChainContract<PickerInput, AnalyzeStep.Output>, PickerInput, AnalyzeStep.Output>
            pickerLauncher = registerLauncher(PickerContracts.createPickerChain(), this::applyPickedPhoto);

    /**
     * Both launchers are registered when the activity is constructed and hand their result to
     * applyPickedPhoto; launchPicker chooses between them from the business entry type.
     */
    private final ContractResultLauncher<ChainContract<PickerInput, AnalyzeStep.Output>, PickerInput, AnalyzeStep.Output>
            alternatePickerLauncher = registerLauncher(PickerContracts.createAlternatePickerChain(), this::applyPickedPhoto);

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityMultiFaceUploadBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // restoreState must run first because the toolbar, pager and slot setup all read
        // photoStyle and styleList, and the first refreshFaceViews keeps any slot prefilled here.
        restoreState(savedInstanceState, getIntent());
        setupToolbar();
        setupPager();
        setupClickListeners();
        observeData();
        refreshFaceViews();

        RewardedInterstitialAdManager.getInstance().loadAd();
    }

    private void observeData() {
        // All three observers are tied to this activity's lifecycle: the VIP type drives the
        // credit view, Continue button and gallery, user info drives the credit count, and the
        // recent photo paths refresh the three shortcut thumbnails.
        AppSettings.getInstance().liveData.getVipTypeLiveData().observe(this, this::onPointsChanged);

        UserManager.getInstance().getUserInfoLiveData().observe(this, this::onUserInfoChanged);

        AppSettings.getInstance().liveData.getPhotoPathsLiveData().observe(this, this::updateFaceThumbnails);
    }

    @Override
    public void onResume() {
        super.onResume();
        // VIP users skip the ad; everyone else reaches AdHelper.showRewardedAd on every resume,
        // including on return from the picker.
        if (AppSettings.hasVip(this)) {
            return;
        }

        AdHelper.showRewardedAd(this, fromSource);
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the current style goes into the bundle, so after recreation restoreState rebuilds
        // the slots from the style and the recent faces.
        outState.putParcelable(EXTRA_STYLE, photoStyle);
    }

    private void restoreState(@Nullable Bundle savedInstanceState, @Nullable Intent intent) {
        // Saved state takes priority over the launch intent. The style list is loaded for the
        // style's business type and falls back to an empty list, so later size() and indexOf calls
        // need no null check.
        if (savedInstanceState != null) {
            photoStyle = savedInstanceState.getParcelable(EXTRA_STYLE);
        } else if (intent != null) {
            photoStyle = intent.getParcelableExtra(EXTRA_STYLE);
        }

        if (photoStyle != null) {
            styleList = StyleRepository.getInstance().getPhotoStyles(photoStyle.getBusinessType());
        }
        if (styleList == null) {
            styleList = new ArrayList<>();
        }

        // The recent paths are read synchronously here so that facePaths[0] is known for the
        // prefill check below and for the placeholder choice in refreshFaceViews.
        updateFaceThumbnails(AppSettings.getPhotoPaths(this));

        // A single-face style with at least one recent face gets that face prefilled. For example,
        // a style whose only face has pos 0 gets PhotoBean(facePaths[0], 0), so Continue is
        // enabled right away.
        if (photoStyle != null && photoStyle.getFaceList() != null && photoStyle.getFaceList().size() == 1 && facePaths[0] != null) {
            photoBeans = new PhotoBean[1];
            photoBeans[0] = new PhotoBean(facePaths[0], photoStyle.getFaceList().get(0).getPos());
        }
    }

    private void setupToolbar() {
        if (photoStyle != null) {
            binding.tvTitle.setText(StyleBusinessHelper.getTitleText(this, photoStyle.getBusinessType()));
        }

        // 返回
        binding.btnBack.setOnClickListener(this::onBackClick);
        // 积分
        binding.creditView.setOnClickListener(this::onUpgradeClick);

        // Stays disabled until updateGenerateEnabled finds at least one filled slot.
        binding.btnContinue.setEnabled(false);
        binding.btnContinue.setOnClickListener(this::onGenerateClick);
    }

    private void setupPager() {
        binding.lyMain.setOnTouchListener(this::onPagerTouch);

        binding.viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // A swipe changes the current style. The slots are rebuilt for the new style's
                // faces, and clearSelection runs afterwards so its stroke reset uses the new
                // bindings and the emptied photoBeans.
                photoStyle = styleList.get(position);
                updateHintText(photoStyle);
                binding.tvPageIndex.setText(String.valueOf(position + 1));
                refreshFaceViews();
                clearSelection();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Create the PageTransformer for the scale effect
        ViewPager.PageTransformer pageTransformer = new ViewPager.PageTransformer() {
            private static final float MIN_SCALE = 0.85f;
            private static final float MAX_SCALE = 1.0f;

            @Override
            public void transformPage(@NonNull View page, float position) {
                // A NaN position is treated as the centred page, so the scale and offset below
                // stay finite.
                if (Float.isNaN(position)) {
                    position = 0f;
                }

                if (position < -1f) {
                    // Page is way off-screen to the left
                    page.setScaleX(MIN_SCALE);
                    page.setScaleY(MIN_SCALE);
                } else if (position > 1f) {
                    // Page is way off-screen to the right
                    page.setScaleX(MIN_SCALE);
                    page.setScaleY(MIN_SCALE);
                } else {
                    // Page is in close proximity to the center
                    float scaleFactor = MIN_SCALE
                            + (MAX_SCALE - MIN_SCALE)
                            * (1 - Math.abs(position));
                    page.setScaleX(scaleFactor);
                    page.setScaleY(scaleFactor);
                }

                // Shift the page horizontally to compensate for the scaling
                float offset = -position * (binding.viewpager.getWidth() * (1f - MIN_SCALE) / 2);
                page.setTranslationX(offset);
            }
        };

        binding.viewpager.setPageTransformer(true, pageTransformer);
        // The 12dp margin and two offscreen pages let both neighbours show beside the current page
        // while scaled.
        binding.viewpager.setPageMargin(DisplayUtils.dp2px(this, 12));
        binding.viewpager.setOffscreenPageLimit(2);

        galleryAdapter = new GalleryPagerAdapter(styleList);
        galleryAdapter.attachToViewPager(binding.viewpager);

        // The pager opens at the launched style's position in its business list.
        binding.viewpager.setCurrentItem(styleList.indexOf(photoStyle));

        // 计算indicator每项的可用宽度
        float itemWidth = (DisplayUtils.getScreenWidth(this)
                - DisplayUtils.dp2px(this, 32)) / 1.0f / styleList.size();
        float indicatorWidth = DisplayUtils.dp2px(this, 6);
        // The slider height is capped at 6dp and shrinks when many styles share the width. For
        // example, at one px per dp on a 360 px screen, 40 styles give (360 − 32) / 40 = 8.2 px
        // per item and 8.2 / 1.5 ≈ 5.47 px.
        float indicatorHeight = Math.min(itemWidth / 1.5f, indicatorWidth);

        binding.indicatorView.setSliderColor(
                        getResources().getColor(R.color.color_yellow30p, getTheme()),
                        getResources().getColor(R.color.color_yellow, getTheme()))
                .setSliderHeight(indicatorHeight)
                .setSliderGap(indicatorHeight / 2)
                .setSliderWidth(indicatorWidth)
                .setSlideMode(3)
                .setIndicatorStyle(4)
                .setupWithViewPager(binding.viewpager);

        binding.tvPageSize.setText(String.valueOf(styleList.size()));
        binding.tvPageSizeFake.setText(String.valueOf(styleList.size()));

        // The page-number indicator replaces the slider once the slider height drops below its
        // width. In the 40-style example, 5.47 < 6 switches to numbers, while 10 styles keep
        // height 6 and show the slider.
        boolean usePageIndex = indicatorWidth > indicatorHeight;

        binding.indicatorView.setVisibility(usePageIndex ? View.INVISIBLE : View.VISIBLE);
        binding.numIndicatorView.setVisibility(usePageIndex ? View.VISIBLE : View.INVISIBLE);

        updateHintText(photoStyle);
    }

    private void setupClickListeners() {
        // btnFaceAdd and btnFaceNone sit in the recent-faces panel, which is shown only while a
        // slot is selected; ivFace0 to ivFace2 are the recent face shortcuts.
        binding.btnFaceAdd.setOnClickListener(this::onPickPhotoClick);
        binding.btnFaceNone.setOnClickListener(this::clearSelectedFace);

        binding.ivFace0.setOnClickListener(this::useFirstFacePath);
        binding.ivFace1.setOnClickListener(this::useSecondFacePath);
        binding.ivFace2.setOnClickListener(this::useThirdFacePath);
    }

    /**
     * Touches anywhere on lyMain are forwarded to the pager, so swipes outside its narrow bounds
     * still turn pages; returning true consumes them.
     */
    private boolean onPagerTouch(View view, MotionEvent motionEvent) {
        binding.viewpager.dispatchTouchEvent(motionEvent);
        return true;
    }

    private void onBackClick(View v) {
        onBackPressed();
    }

    private void onUpgradeClick(View v) {
        BillingManager.openCreditsActivity(this, BillingUtm.obtain(this, fromSource, photoStyle));
    }

    private void onPickPhotoClick(View v) {
        if (photoStyle == null) {
            return;
        }
        // selectedIndex is left unchanged, so applyPickedPhoto fills whichever slot was selected
        // when the picker opened.
        launchPicker(new PickerInput(photoStyle.getBusinessType(), PickerConfig.standard()));
    }

    private void onPointsChanged(Integer points) {
        // A value of 0 hides the credit view; the same value goes to the Continue button and
        // triggers a gallery redraw.
        binding.creditView.setVisibility(points != 0 ? View.VISIBLE : View.GONE);
        binding.btnContinue.setVipType(points);
        galleryAdapter.notifyDataSetChanged();
    }

    private void onUserInfoChanged(UserInfo info) {
        // A missing user shows a credit count of 0.
        if (info != null) {
            binding.creditView.setCreditNum(info.getCreditNum());
        } else {
            binding.creditView.setCreditNum(0);
        }
    }

    private void onGenerateClick(View v) {
        if (photoStyle == null) {
            return;
        }

        // Filled slots are collected in slot order and empty ones are skipped. For example, slots
        // [A, null, C] send [A, C], each bean keeping its own face pos.
        ArrayList<PhotoBean> airDressPhotoBeans = new ArrayList<>();
        for (int i = 0; i < faceBeans.length; i++) {
            PhotoBean photoBean = photoBeans[i];
            if (photoBean == null) {
                continue;
            }
            airDressPhotoBeans.add(photoBean);
        }

        PhotoGenerateListActivity.start(this, new PhotoStyleParamsOrigin(photoStyle, airDressPhotoBeans));
    }

    /**
     * 点击脸部：没有推荐脸时直接打开选择器，否则切换选中状态
     */
    private void onFaceSlotClick(View view) {
        // The tag is the slot index set in refreshFaceViews.
        if (!(view.getTag() instanceof Integer)) {
            return;
        }

        int pos = (Integer) view.getTag();
        // With no recent face there is nothing to choose from, so the tap records the slot without
        // the yellow stroke or panel and opens the picker directly; the picked photo then lands in
        // that slot.
        if (facePaths[0] == null) {
            // 没有推荐脸
            if (photoStyle == null) {
                return;
            }
            selectedIndex = pos;
            PickerInput input = new PickerInput(photoStyle.getBusinessType(), PickerConfig.standard());
            launchPicker(input);
        } else {
            // Tapping the already selected slot again deselects it.
            if (selectedIndex == pos) {
                clearSelection();
            } else {
                selectFaceSlot(pos);
            }
        }
    }

    private void launchPicker(PickerInput input) {
        // A business type with no entry in the repository falls back to DEFAULT, which uses the
        // standard picker; only ALTERNATE uses the alternate chain.
        PhotoStyleBusiness business = StyleRepository.getInstance().findBusiness(input.getBusinessType());

        ContractResultLauncher<ChainContract<PickerInput, AnalyzeStep.Output>,
                PickerInput,
                AnalyzeStep.Output> launcher =
                (business != null ? business.getEntryType() : EntryType.DEFAULT) == EntryType.ALTERNATE ?
                alternatePickerLauncher : pickerLauncher;
        launcher.launch(input);
    }

    private void applyPickedPhoto(AnalyzeStep.Output output) {
        // 记录选中的照片路径
        if (selectedIndex != -1 && photoBeans != null && faceBeans != null && faceItemBindings != null) {
            photoBeans[selectedIndex] = new PhotoBean(output.getPhotoPath(), faceBeans[selectedIndex].getPos());

            Glide.with(this)
                    .load(photoBeans[selectedIndex].getPhotoPath())
                    .into(faceItemBindings[selectedIndex].ivOrigin);

            updateGenerateEnabled();

            clearSelection();
        }
    }

    /**
     * 选中脸部位置
     *
     * @param position 脸部位置
     */
    private void selectFaceSlot(int position) {
        // 取消之前选中的状态
        if (selectedIndex >= 0 && selectedIndex < faceItemBindings.length) {
            // 恢复之前选中项的描边颜色
            faceItemBindings[selectedIndex].ivStroke.setStrokeColorResource(
                    photoBeans[selectedIndex] == null ? R.color.color_black_700 : R.color.white);
        }

        // 设置新选中的状态
        selectedIndex = position;

        // 将选中项的描边颜色设置为黄色
        faceItemBindings[selectedIndex].ivStroke.setStrokeColorResource(R.color.color_yellow);

        // 显示相应的UI面板
        binding.lyRecentFaces.setVisibility(View.VISIBLE);
        binding.btnContinue.setVisibility(View.INVISIBLE);
    }

    /**
     * 清除选中状态
     */
    private void clearSelection() {
        // A selectedIndex of -1, or one outside the current bindings after a rebuild, skips the
        // stroke reset.
        if (selectedIndex >= 0 && selectedIndex < faceItemBindings.length) {
            // 恢复选中项的描边颜色
            faceItemBindings[selectedIndex].ivStroke.setStrokeColorResource(
                    photoBeans[selectedIndex] == null ? R.color.color_black_700 : R.color.white);
        }

        selectedIndex = -1;

        // 隐藏UI面板
        binding.lyRecentFaces.setVisibility(View.INVISIBLE);

        // Continue comes back 200 ms later and only if the panel is still hidden. For example,
        // tapping another slot within that delay keeps Continue hidden.
        ThreadUtils.postDelayed(this::restoreBottomBar, 200L);
    }

    private void restoreBottomBar() {
        if (binding == null) {
            return;
        }
        if (binding.lyRecentFaces.getVisibility() == View.INVISIBLE) {
            binding.btnContinue.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Empties the selected slot and its thumbnail, which may disable Continue if no other slot is
     * filled.
     */
    private void clearSelectedFace(View view) {
        if (selectedIndex == -1) {
            return;
        }

        photoBeans[selectedIndex] = null;

        faceItemBindings[selectedIndex].ivOrigin.setImageDrawable(null);

        updateGenerateEnabled();

        clearSelection();
    }

    /**
     * The three shortcut handlers differ only in which recent path they copy into the selected
     * slot, paired with that slot's face pos.
     */
    private void useFirstFacePath(View view) {
        if (selectedIndex == -1) {
            return;
        }

        photoBeans[selectedIndex] = new PhotoBean(facePaths[0], faceBeans[selectedIndex].getPos());

        Glide.with(this)
                .load(photoBeans[selectedIndex].getPhotoPath())
                .into(faceItemBindings[selectedIndex].ivOrigin);

        updateGenerateEnabled();

        clearSelection();
    }

    private void useSecondFacePath(View view) {
        if (selectedIndex == -1) {
            return;
        }

        photoBeans[selectedIndex] = new PhotoBean(facePaths[1], faceBeans[selectedIndex].getPos());

        Glide.with(this)
                .load(photoBeans[selectedIndex].getPhotoPath())
                .into(faceItemBindings[selectedIndex].ivOrigin);

        updateGenerateEnabled();

        clearSelection();
    }

    private void useThirdFacePath(View view) {
        if (selectedIndex == -1) {
            return;
        }

        photoBeans[selectedIndex] = new PhotoBean(facePaths[2], faceBeans[selectedIndex].getPos());

        Glide.with(this)
                .load(photoBeans[selectedIndex].getPhotoPath())
                .into(faceItemBindings[selectedIndex].ivOrigin);

        updateGenerateEnabled();

        clearSelection();
    }

    /**
     * Entry point for this screen; the style travels as a Parcelable extra under EXTRA_STYLE.
     */
    public static void launch(Context context, PhotoStyle style) {
        Intent intent = new Intent(context, MultiFaceUploadActivity.class);
        intent.putExtra(EXTRA_STYLE, style);
        context.startActivity(intent);
    }

    private void updateHintText(PhotoStyle style) {
        if (binding == null || isDestroyed() || isFinishing()
                || style == null) {
            return;
        }
        // The checks run in order: a body category of 1 wins over the face-swap categories, and
        // anything else gets the generic prompt.
        if (style.getBodyCategory() == 1) {
            binding.tvSelectFace.setText(R.string.half_body_photo_is_better);
        } else if (style.getCategoryId() == MaterialCategory.FACE_SWAP
                || style.getCategoryId() == MaterialCategory.MULTI_FACE_SWAP
                || style.getCategoryId() == MaterialCategory.GROUP_FACE_SWAP) {
            binding.tvSelectFace.setText(R.string.select_face_to_swap);
        } else {
            binding.tvSelectFace.setText(R.string.select_your_face);
        }

        // The Continue button's limit condition is refreshed along with the hint each time the
        // style changes.
        binding.btnContinue.setLimitCondition(LimitCondition.obtainStyle(style));
    }

    private void refreshFaceViews() {
        if (photoStyle == null) {
            return;
        }

        List<FaceBean> faceList = photoStyle.getFaceList();
        // A style without faces returns without touching the current slots.
        if (faceList == null || faceList.isEmpty()) {
            return;
        }

        int faceCount = faceList.size();
        faceBeans = new FaceBean[faceCount];

        // 按位置排序
        faceList.sort(MultiFaceUploadActivity::compareFacePos);

        // The sort above reorders the style's own face list in place; afterwards slot i always
        // shows faceBeans[i], ordered by pos.
        for (int i = 0; i < faceCount; i++) {
            faceBeans[i] = faceList.get(i);
        }

        // while the screen opens it keeps the recent face restoreState filled in; a swipe to another style starts empty
        if (photoBeans == null || getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.CREATED)) {
            photoBeans = new PhotoBean[faceCount];
        }

        updateGenerateEnabled();

        // 缓存之前的脸部ItemBinding
        ItemFaceUploadBinding[] tempBindings = faceItemBindings;
        faceItemBindings = new ItemFaceUploadBinding[faceCount];

        // 清理之前的ItemBinding
        if (tempBindings != null) {
            for (ItemFaceUploadBinding itemBinding : tempBindings) {
                if (itemBinding == null) {
                    continue;
                }
                binding.facesContainer.removeView(itemBinding.getRoot());
            }

            // 复用
            for (int i = 0; i < Math.min(faceCount, tempBindings.length); i++) {
                faceItemBindings[i] = tempBindings[i];
            }
        }

        int faceSize = getResources().getDimensionPixelSize(R.dimen.face_circle_size54dp);
        int layoutWidth = faceSize * 5 / 3;
        int horizonMargin = DisplayUtils.dp2px(this, 32);
        int screenWidth = DisplayUtils.getScreenWidth(this);
        // Slots get a 5:3 width-to-height box with 32dp gaps. For example, with faceSize 162 px, a
        // 96 px gap and a 1080 px screen, 4 faces need (270 + 96) × 4 + 96 = 1560 px, which
        // overflows.
        int totalWidth = (layoutWidth + horizonMargin) * faceCount + horizonMargin;
        if (totalWidth > screenWidth) {
            // 超出屏幕时重新计算间距，
            // 使屏幕边缘露出的item部分保持在 1/3 到 2/3 个item之间
            int padding = DisplayUtils.dp2px(this, 16);
            float thirdItemWidth = layoutWidth / 3f;
            float minPaddingPercent = (padding + thirdItemWidth) * 1.0f / (padding + layoutWidth);
            float maxPaddingPercent = (padding + thirdItemWidth * 2f) * 1.0f / (padding + layoutWidth);
            float recalculateCount = screenWidth * 1.0f / (padding + layoutWidth);
            int intPart = (int) recalculateCount;
            float floatPart = recalculateCount - intPart;

            // Continuing the example, 1080 / 318 ≈ 3.396 slots fit, and the fraction 0.396 is
            // below the minimum (48 + 90) / 318 ≈ 0.434, so the count becomes 3.434. The margin is
            // then (int)(1080 / 3.434 − 270) = 44 px, which leaves roughly a third of a slot
            // visible at the edge.
            if (floatPart < minPaddingPercent) {
                recalculateCount = intPart + minPaddingPercent;
            } else if (floatPart > maxPaddingPercent) {
                recalculateCount = intPart + maxPaddingPercent;
            }
            horizonMargin = (int) (screenWidth / recalculateCount - layoutWidth);
        }
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) binding.facesContainer.getLayoutParams();
        // The container is at least screen wide and grows for overflowing slots; in the example it
        // is 314 × 4 + 44 = 1300 px.
        layoutParams.width = Math.max((layoutWidth + horizonMargin) * faceCount + horizonMargin,
                screenWidth);
        binding.facesContainer.setLayoutParams(layoutParams);


        int[] viewIds = new int[faceCount];
        for (int i = 0; i < faceBeans.length; i++) {
            FaceBean bean = faceBeans[i];

            if (faceItemBindings[i] == null) {
                faceItemBindings[i] = ItemFaceUploadBinding.inflate(getLayoutInflater());
                // The id is generated once per binding, so reused bindings keep their id for the
                // Flow reference list.
                faceItemBindings[i].getRoot().setId(View.generateViewId());
            }

            binding.facesContainer.addView(faceItemBindings[i].getRoot(), layoutWidth, faceSize);
            viewIds[i] = faceItemBindings[i].getRoot().getId();

            // Each slot's preview is the style image cropped to that face's bounds at the style's
            // own size.
            Glide.with(this)
                    .load(photoStyle.getPreviewPic())
                    .placeholder(R.color.color_black_800)
                    .transform(new FaceCropTransformation(bean.getBounds()))
                    .override(photoStyle.getWidth(), photoStyle.getHeight())
                    .into(faceItemBindings[i].ivPreview);

            // The placeholder depends on whether any recent face exists; updateFaceThumbnails
            // switches it when a non-empty recent list arrives.
            if (facePaths[0] == null) {
                // 没有推荐脸
                faceItemBindings[i].ivPlaceholder.setImageResource(2131165845);
            }

            // 初始化描边颜色
            faceItemBindings[i].ivStroke.setStrokeColorResource(photoBeans[i] == null ?
                    R.color.color_black_700 : R.color.white);

            // The slot index in the tag is what onFaceSlotClick reads to pick the slot.
            faceItemBindings[i].getRoot().setTag(i);
            faceItemBindings[i].getRoot().setOnClickListener(this::onFaceSlotClick);

            // A slot filled before the rebuild, such as the restoreState prefill, shows its photo;
            // reused bindings of empty slots are cleared.
            if (photoBeans[i] != null) {
                Glide.with(this)
                        .load(photoBeans[i].getPhotoPath())
                        .into(faceItemBindings[i].ivOrigin);
            } else {
                faceItemBindings[i].ivOrigin.setImageDrawable(null);
            }
        }
        // The Flow lays out the slots in face order with the computed gap.
        binding.flow.setHorizontalGap(horizonMargin);
        binding.flow.setReferencedIds(viewIds);
    }

    private static int compareFacePos(FaceBean faceBean1, FaceBean faceBean2) {
        // Null faces count as pos -1 and sort first. For example, pos 2 against pos 0 returns 2,
        // placing pos 0 first.
        int pos1 = faceBean1 == null ? -1 : faceBean1.getPos();
        int pos2 = faceBean2 == null ? -1 : faceBean2.getPos();
        return pos1 - pos2;
    }

    private void updateGenerateEnabled() {
        boolean hasPhoto = false;
        // Continue is enabled if any slot holds a photo; photoBeans is always allocated in
        // refreshFaceViews before this runs.
        for (PhotoBean photoBean : photoBeans) {
            if (photoBean != null) {
                hasPhoto = true;
                break;
            }
        }

        binding.btnContinue.setEnabled(hasPhoto);
    }

    private void updateFaceThumbnails(ArrayList<String> facePaths) {
        // Any non-empty recent list switches every existing slot placeholder; before the first
        // slot build there are no bindings to update.
        if (!facePaths.isEmpty() && faceItemBindings != null) {
            for (ItemFaceUploadBinding itemBinding : faceItemBindings) {
                if (itemBinding == null) {
                    continue;
                }
                itemBinding.ivPlaceholder.setImageResource(2131165846);
            }
        }

        // Only the first three recent paths are used. The parameter shadows the field, hence the
        // this.facePaths writes below.
        int faceNum = facePaths.size();

        binding.ivFace0.setVisibility(faceNum >= 1 ? View.VISIBLE : View.GONE);
        binding.ivFace1.setVisibility(faceNum >= 2 ? View.VISIBLE : View.GONE);
        binding.ivFace2.setVisibility(faceNum >= 3 ? View.VISIBLE : View.GONE);

        if (faceNum >= 1) {
            this.facePaths[0] = facePaths.get(0);
            Glide.with(this).load(this.facePaths[0]).into(binding.ivFace0);
        }
        if (faceNum >= 2) {
            this.facePaths[1] = facePaths.get(1);
            Glide.with(this).load(this.facePaths[1]).into(binding.ivFace1);
        }
        if (faceNum >= 3) {
            this.facePaths[2] = facePaths.get(2);
            Glide.with(this).load(this.facePaths[2]).into(binding.ivFace2);
        }
    }
}
