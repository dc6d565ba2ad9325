/*
 * Lets the user pick one photo-to-video style from a swipeable gallery of styles that share the
 * entry style's business type, supply the photos that style needs, and start generation. The entry
 * style comes from saved state or the launching intent, and onCreate finishes at once if it is
 * missing or has no sibling styles. Each page swipe replaces photoStyle, and every later pick,
 * generate and retry reads that field, so the page on screen decides the style used. The upload
 * view's callbacks choose a picker launcher, and each launcher's handler feeds the picked path
 * back into the upload view. Generate either opens the generate-list screen or runs a limit check
 * and then the view model upload, whose success opens the task screen and whose error shows a
 * retry dialog.
 */
package com.ai.photoart.fx.ui.photo2video;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.beans.ErrorCode;
import com.ai.photoart.fx.beans.ErrorConfig;
import com.ai.photoart.fx.beans.LimitCondition;
import com.ai.photoart.fx.beans.PhotoStyle;
import com.ai.photoart.fx.beans.PhotoStyleParamsOrigin;
import com.ai.photoart.fx.billing.beans.BillingUtm;
import com.ai.photoart.fx.billing.BillingManager;
import com.ai.photoart.fx.common.utils.DisplayUtils;
import com.ai.photoart.fx.contract.basic.ContractResultLauncher;
import com.ai.photoart.fx.contract.chain.ChainContract;
import com.ai.photoart.fx.contract.media.config.AnalyzeConfig;
import com.ai.photoart.fx.contract.media.config.CropConfig;
import com.ai.photoart.fx.contract.media.config.PickerConfig;
import com.ai.photoart.fx.contract.media.step.AnalyzeStep;
import com.ai.photoart.fx.contract.media.step.CropStep;
import com.ai.photoart.fx.contract.media.step.PickerInput;
import com.ai.photoart.fx.databinding.ActivityPhotoToVideoUploadBinding;
import com.ai.photoart.fx.material.MaterialConfigParser;
import com.ai.photoart.fx.material.model.MaterialCategory;
import com.ai.photoart.fx.material.model.MaterialUploadType;
import com.ai.photoart.fx.settings.AppSettings;
import com.ai.photoart.fx.ui.common.BaseActivity;
import com.ai.photoart.fx.ui.dialog.CamTipsDialogFragment;
import com.ai.photoart.fx.ui.dialog.CommonDialogFragment;
import com.ai.photoart.fx.ui.dialog.PhotoToVideoTipsDialogFragment;
import com.ai.photoart.fx.ui.photo.PhotoGenerateListActivity;
import com.ai.photoart.fx.ui.photo.adapter.GalleryPagerAdapter;
import com.ai.photoart.fx.ui.photo.basic.StyleRepository;
import com.ai.photoart.fx.ui.photo.basic.StyleBusinessHelper;
import com.ai.photoart.fx.ui.photo2video.view.PhotoToVideoUploadView;
import com.ai.photoart.fx.ui.photo2video.viewmodel.VideoCoupleUploadViewModel;
import com.ai.photoart.fx.ui.task.TaskProcessActivity;
import com.ai.photoart.fx.users.UserInfo;
import com.ai.photoart.fx.users.UserManager;
import com.generator.art.ai.R;

import picker.PickerContracts;

import java.util.List;

import app.config.UploadConfig;

public class PhotoToVideoUploadActivity extends BaseActivity implements PhotoToVideoUploadView.UploadCallback {
    /**
     * Source label given to BillingUtm by the credits button and the limit check in
     * onGenerateClick.
     */
    private static final String utmSource = StringDecoder.decode("", "");

    /**
     * Key for both the launch intent extra and the saved-state entry, so start, initStyleData and
     * onSaveInstanceState must all keep using this one key.
     */
    public static final String EXTRA_PHOTO_STYLE = AppSettings.key(StringDecoder.decode("", ""), "EXTRA_PHOTO_STYLE");

    ActivityPhotoToVideoUploadBinding binding;
    /**
     * Style of the page now shown; it is reassigned on every page selection and written out in
     * onSaveInstanceState.
     */
    PhotoStyle photoStyle;
    /**
     * Styles of the entry style's business type; pager positions index straight into this list
     * because the adapter is built from it.
     */
    private List<PhotoStyle> styleList;
    VideoCoupleUploadViewModel viewModel;
    private GalleryPagerAdapter pagerAdapter;

    /**
     * Launchers are created during field initialization, so all of them exist before onCreate
     * runs; each pairs a picker chain with the handler that passes the resulting path to the
     * upload view.
     */
    private final ContractResultLauncher<ChainContract<PickerInput, AnalyzeStep.Output>, PickerInput, AnalyzeStep.Output> bodyNoFaceLauncher =
            registerContract(PickerContracts.pickAndAnalyze(AnalyzeConfig.bodyNoFace()),
                    result -> this.onBodyNoFacePicked(result)
            );

    private final ContractResultLauncher<ChainContract<PickerInput, AnalyzeStep.Output>, PickerInput, AnalyzeStep.Output> bodyNoFaceAnyLauncher =
            registerContract(PickerContracts.pickAndAnalyze(AnalyzeConfig.bodyNoFace()),
                    result -> this.onBodyNoFaceAnyPicked(result)
            );

    private final ContractResultLauncher<ChainContract<PickerInput, AnalyzeStep.Output>, PickerInput, AnalyzeStep.Output> centerPlaceholderLauncher =
            registerContract(PickerContracts.pickAndAnalyze(AnalyzeConfig.centerPlaceholder()),
                    result -> this.onCenterPicked(result)
            );

    private final ContractResultLauncher<ChainContract<PickerInput, AnalyzeStep.Output>, PickerInput, AnalyzeStep.Output> centerPlaceholderAnyLauncher =
            registerContract(PickerContracts.pickAndAnalyze(AnalyzeConfig.centerPlaceholder()),
                    result -> this.onCenterAnyPicked(result)
            );

    /**
     * Used when onPickCoupleImage gets false; its result reaches setCoupleImage with false.
     */
    private final ContractResultLauncher<ChainContract<PickerInput, AnalyzeStep.Output>, PickerInput, AnalyzeStep.Output> coupleFrameLauncher =
            registerContract(PickerContracts.pickMultiFace(3),
                    result -> this.onCoupleFramePicked(result)
            );

    private final ContractResultLauncher<ChainContract<PickerInput, AnalyzeStep.Output>, PickerInput, AnalyzeStep.Output> coupleLauncher =
            registerContract(PickerContracts.pickCouple(),
                    result -> this.onCouplePicked(result)
            );

    private final ContractResultLauncher<ChainContract<PickerInput, AnalyzeStep.Output>, PickerInput, AnalyzeStep.Output> singleBodyLauncher =
            registerContract(PickerContracts.pickAndAnalyze(AnalyzeConfig.singleBody()),
                    result -> this.onSingleBodyPicked(result)
            );

    /**
     * The only chain that ends in a crop step rather than analysis, so its result type is
     * CropStep.Output.
     */
    private final ContractResultLauncher<ChainContract<PickerInput, CropStep.Output>, PickerInput, CropStep.Output> bodyCropLauncher =
            registerContract(PickerContracts.pickAndCrop(CropConfig.bodyCustom()),
                    result -> this.onCropPicked(result)
            );

    private void observeViewModel() {
        // Vip-type updates reach onCountChanged, which uses pagerAdapter, so this observer must be
        // added after setupViewPager has built the adapter; onCreate calls this method last for
        // that reason.
        AppSettings.getInstance().liveData.getVipTypeLiveData().observe(this, this::onCountChanged);
        UserManager.getInstance().getUserInfoLiveData().observe(this, this::onCreditChanged);

        // The view model is scoped to this activity, and its results and errors come back through
        // LiveData observed with this lifecycle.
        viewModel = new ViewModelProvider(this).get(VideoCoupleUploadViewModel.class);
        viewModel.getResult().observe(this, this::onUploadSuccess);
        viewModel.getError().observe(this, this::onUploadError);
    }

    private void setupViewPager() {
        // The preview container consumes every touch and forwards it to the pager, so swiping over
        // the preview pages through the styles.
        binding.previewContainer.setOnTouchListener(this::onPreviewTouch);
        binding.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                photoStyle = styleList.get(position);
                refreshUploadHint(photoStyle);

                // Positions are zero-based and the counter is one-based, so position 0 shows "1".
                binding.pageNumber.setText(String.valueOf(position + 1));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        binding.viewPager.setPageTransformer(true, new ViewPager.PageTransformer() {
            private static final float SCALE_MAX = 1.0f;
            private static final float SCALE_MIN = 0.85f;

            @Override
            public void transformPage(@NonNull View page, float position) {
                // A NaN position is treated as the centered page, so it gets full scale and no
                // shift instead of NaN scale values.
                if (Float.isNaN(position)) {
                    position = 0;
                }

                if (position < -1.0f) {
                    page.setScaleX(SCALE_MIN);
                    page.setScaleY(SCALE_MIN);
                } else if (position > 1.0f) {
                    page.setScaleX(SCALE_MIN);
                    page.setScaleY(SCALE_MIN);
                } else {
                    // Scale falls linearly from 1.0 at the center to 0.85 one page away: position
                    // 0.5 gives (1 - 0.5) * 0.15 + 0.85 = 0.925.
                    float scale = (SCALE_MAX - Math.abs(position)) * (SCALE_MAX - SCALE_MIN) + SCALE_MIN;
                    page.setScaleX(scale);
                    page.setScaleY(scale);
                }

                // Shifts each page toward the center in step with its offset; with a 1000 px pager
                // the shift is 75 px per page of offset, so position 1 moves left by 75 px.
                page.setTranslationX(-position * (binding.viewPager.getWidth() * (SCALE_MAX - SCALE_MIN) / 2f));
            }
        });
        binding.viewPager.setPageMargin(DisplayUtils.dp2px(this, 12f));
        // Keeps up to two pages on each side of the current one alive so nearby styles stay built
        // while swiping.
        binding.viewPager.setOffscreenPageLimit(2);

        pagerAdapter = new GalleryPagerAdapter(styleList);
        pagerAdapter.attachToViewPager(binding.viewPager);
        // Opens the gallery on the page of the entry style.
        binding.viewPager.setCurrentItem(styleList.indexOf(photoStyle));

        // Splits the screen width minus 32 dp evenly among the styles to size one indicator
        // segment.
        final float styleItemWidth = (DisplayUtils.getScreenWidth(this) - DisplayUtils.dp2px(this, 32f)) / 1.0f / styleList.size();
        final float styleItemHeight = DisplayUtils.dp2px(this, 6f);
        // The radius is capped by both the segment width divided by 1.5 and the 6 dp height; the
        // chained setters then use it for slider height and gap.
        final float styleItemRadius = Math.min(styleItemWidth / 1.5f, styleItemHeight);
        binding.indicator.setSliderColor(
                        getResources().getColor(R.color.color_yellow30p, getTheme()),
                        getResources().getColor(R.color.color_yellow, getTheme())
                )
                .setSliderHeight(styleItemRadius)
                .setSliderGap(styleItemRadius / 2f)
                .setSliderWidth(styleItemHeight)
                .setSlideMode(3)
                .setIndicatorStyle(4)
                .setupWithViewPager(binding.viewPager);

        binding.totalCount.setText(String.valueOf(styleList.size()));
        binding.totalCountLabel.setText(String.valueOf(styleList.size()));
        // Too many pages for the dots: hide them and show the page counter instead
        final boolean showIndicator = styleItemHeight > styleItemRadius;
        binding.indicator.setVisibility(showIndicator ? View.INVISIBLE : View.VISIBLE);
        binding.pageIndicatorGroup.setVisibility(showIndicator ? View.VISIBLE : View.INVISIBLE);

        // Fills the upload options for the entry style once the pager is ready.
        refreshUploadHint(photoStyle);
    }

    private void setupViews() {
        if (photoStyle != null) {
            binding.titleText.setText(StyleBusinessHelper.getTitleText(this, photoStyle.getBusinessType()));
        }

        binding.backButton.setOnClickListener(this::onBackClick);
        binding.tipsButton.setOnClickListener(this::onUploadTipsClick);
        binding.creditButton.setOnClickListener(this::onVipClick);

        // The upload view gets the current style, and this activity as its callback, so its pick
        // and generate events land in the UploadCallback methods below.
        binding.uploadView.setPhotoStyle(photoStyle);
        binding.uploadView.setCallback(this);
    }

    private void onCountChanged(Integer adCount) {
        // The credits button shows only for a nonzero value, the upload view gets the same value,
        // and notifyDataSetChanged makes the pager rebind its pages with it.
        binding.creditButton.setVisibility(adCount != 0 ? View.VISIBLE : View.GONE);
        binding.uploadView.updateCount(adCount);
        pagerAdapter.notifyDataSetChanged();
    }

    private void onCreditChanged(UserInfo userInfo) {
        // With no user info the button shows zero credits.
        if (userInfo != null) {
            binding.creditButton.setCreditNum(userInfo.getCreditNum());
        } else {
            binding.creditButton.setCreditNum(0);
        }
    }

    private void onUploadSuccess(Pair<?, String> result) {
        // The string from the result goes to the task screen, and this page closes so going back
        // from the task screen skips it.
        TaskProcessActivity.start(this, result.second);
        closePage();
    }

    private void onUploadError(Pair<?, ErrorCode> result) {
        // Hides the loading that startGenerate or a retry showed before the upload began.
        hideLoading();
        ErrorConfig.ErrorDisplay errorDisplay = getErrorDisplay(result.second);
        CommonDialogFragment.showTwoButtonDialog(
                getSupportFragmentManager(),
                errorDisplay.title,
                errorDisplay.desc,
                R.string.retry,
                R.string.cancel,
                new RetryDialogCallback(this)
        );

        // Here the UTM source is the error code's enum name rather than utmSource.
        handleError(result.second, BillingUtm.obtain(this, result.second.name(), photoStyle));
    }

    private boolean onPreviewTouch(View v, MotionEvent event) {
        binding.viewPager.dispatchTouchEvent(event);
        return true;
    }

    private void onVipClick(View view) {
        BillingManager.openCreditsActivity(this, BillingUtm.obtain(this, utmSource, photoStyle));
    }

    private void onBackClick(View view) {
        // The on-screen back button behaves exactly like the system back action.
        onBackPressed();
    }

    private void onUploadTipsClick(View view) {
        MaterialUploadType materialUploadType = binding.uploadView.getUploadType();
        // Tips exist only for the VIDEO and CAMERA upload types; any other type does nothing here.
        if (MaterialUploadType.VIDEO.equals(materialUploadType)) {
            PhotoToVideoTipsDialogFragment.showTipsDialog(getSupportFragmentManager());
        } else if (MaterialUploadType.CAMERA.equals(materialUploadType)){
            CamTipsDialogFragment.launch(getSupportFragmentManager());
        }
    }

    /**
     * Each handler below passes the picked path to one upload-view setter, and the boolean tells
     * the setter which of a slot's two launchers produced it: onPickBodyImage(true) runs
     * centerPlaceholderLauncher, whose result reaches setBodyImage(path, true).
     */
    private void onBodyNoFacePicked(AnalyzeStep.Output result) {
        binding.uploadView.setBodyImage(result.getPhotoPath(), false);
    }

    private void onBodyNoFaceAnyPicked(AnalyzeStep.Output result) {
        binding.uploadView.setCenterImage(result.getPhotoPath(), false);
    }

    private void onCenterPicked(AnalyzeStep.Output result) {
        binding.uploadView.setBodyImage(result.getPhotoPath(), true);
    }

    private void onCenterAnyPicked(AnalyzeStep.Output result) {
        binding.uploadView.setCenterImage(result.getPhotoPath(), true);
    }

    private void onCoupleFramePicked(AnalyzeStep.Output result) {
        binding.uploadView.setCoupleImage(result.getPhotoPath(), false);
    }

    private void onCouplePicked(AnalyzeStep.Output result) {
        binding.uploadView.setCoupleImage(result.getPhotoPath(), true);
    }

    private void onSingleBodyPicked(AnalyzeStep.Output result) {
        binding.uploadView.setSingleBodyImage(result.getPhotoPath());
    }

    private void onCropPicked(CropStep.Output output) {
        binding.uploadView.setCropImage(output.getPhotoPath());
    }

    /**
     * Loading stays up on success because the page closes then; only onUploadError hides it.
     */
    private void startGenerate(String imagePath) {
        showLoading();
        viewModel.startCoupleUpload(photoStyle, imagePath);
    }

    //region init
    private boolean initStyleData(@Nullable Bundle savedInstanceState, @Nullable Intent intent) {
        // Saved state wins over the intent, so a recreated activity reopens on the style the user
        // had swiped to rather than the entry style.
        if (null != savedInstanceState) {
            photoStyle = savedInstanceState.getParcelable(EXTRA_PHOTO_STYLE);
        } else if (null != intent) {
            photoStyle = intent.getParcelableExtra(EXTRA_PHOTO_STYLE);
        }

        if (photoStyle != null) {
            // The styles are loaded only when a style exists; the short-circuit && below keeps a
            // null styleList from being dereferenced.
            styleList = StyleRepository.getInstance().getPhotoStyles(photoStyle.getBusinessType());
        }

        return photoStyle != null && !styleList.isEmpty();
    }

    /**
     * Builds the intent carrying the entry style under EXTRA_PHOTO_STYLE; onCreate finishes at
     * once if that extra is absent.
     */
    public static void start(Context context, PhotoStyle photoStyle) {
        Intent intent = new Intent(context, PhotoToVideoUploadActivity.class);
        intent.putExtra(EXTRA_PHOTO_STYLE, photoStyle);
        context.startActivity(intent);
    }
    //endregion

    private void refreshUploadHint(PhotoStyle photoStyle) {
        // Returns early before the binding exists, while the activity is closing, or without a
        // style, since this also runs from pager callbacks.
        if (binding == null || isDestroyed() || isFinishing() || photoStyle == null) {
            return;
        }

        // Uses the field rather than the parameter; every caller here passes the field itself.
        binding.uploadView.setPhotoStyle(this.photoStyle);

        // The style's extra config decides which upload types the view offers; when it cannot be
        // parsed, the view gets no items.
        UploadConfig uploadConfig = MaterialConfigParser.parseMaterialDetail(photoStyle.getExtraConfig());
        if (uploadConfig != null) {
            // The flag passed to the view is true only when the style's gender equals this decoded
            // constant.
            String mainGender = StringDecoder.decode("", "");
            binding.uploadView.setUploadTypeItems(
                    uploadConfig.getUploadTypeItems(),
                    mainGender.equals(this.photoStyle.getGender())
            );
        } else {
            binding.uploadView.setUploadTypeItems(null, false);
        }
    }

    //region UploadCallback
    @Override
    public void onPickCenterImage(boolean any) {
        // Both launchers feed setCenterImage; the flag chooses between the centerPlaceholder and
        // bodyNoFace analysis.
        if (any) {
            centerPlaceholderAnyLauncher.launch(new PickerInput(photoStyle.getBusinessType(), PickerConfig.standard()));
        } else {
            bodyNoFaceAnyLauncher.launch(new PickerInput(photoStyle.getBusinessType(), PickerConfig.standard()));
        }
    }

    @Override
    public void onPickBodyImage(boolean any) {
        if (any) {
            centerPlaceholderLauncher.launch(new PickerInput(photoStyle.getBusinessType(), PickerConfig.standard()));
        } else {
            bodyNoFaceLauncher.launch(new PickerInput(photoStyle.getBusinessType(), PickerConfig.standard()));
        }
    }

    @Override
    public void onPickCoupleImage(boolean isCouple) {
        // A couple pick uses the couple picker, and the other case uses the multi-face picker.
        if (isCouple) {
            coupleLauncher.launch(new PickerInput(photoStyle.getBusinessType(), PickerConfig.standard()));
        } else {
            coupleFrameLauncher.launch(new PickerInput(photoStyle.getBusinessType(), PickerConfig.standard()));
        }
    }

    @Override
    public void updateTipsVisibility() {
        MaterialUploadType materialUploadType = binding.uploadView.getUploadType();
        // The button is made invisible for every type except VIDEO and CAMERA, which matches
        // onUploadTipsClick, since those are the only types it handles.
        boolean show = !MaterialUploadType.VIDEO.equals(materialUploadType) && !MaterialUploadType.CAMERA.equals(materialUploadType);
        binding.tipsButton.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public void onPickSingleBodyImage(boolean any) {
        // With any set, the photo goes through the crop chain and reaches setCropImage; otherwise
        // single-body analysis feeds setSingleBodyImage.
        if (any) {
            bodyCropLauncher.launch(new PickerInput(photoStyle.getBusinessType(), PickerConfig.standard()));
        } else {
            singleBodyLauncher.launch(new PickerInput(photoStyle.getBusinessType(), PickerConfig.standard()));
        }
    }

    @Override
    public void onGenerateClick() {
        MaterialUploadType materialUploadType = binding.uploadView.getUploadType();
        String imagePath = binding.uploadView.getImagePath();
        // Styles in the generate-list category with a list, pair, group or camera upload type open
        // the generate-list screen with the style and the image, and no limit check runs here.
        if ((photoStyle.getCategoryId() == MaterialCategory.GENERATE_LIST_ID && (
                MaterialUploadType.STYLE_LIST.equals(materialUploadType)
                        || MaterialUploadType.STYLE_LIST_PAIR.equals(materialUploadType)
                        || MaterialUploadType.CAMERA.equals(materialUploadType)
                        || MaterialUploadType.STYLE_LIST_GROUP.equals(materialUploadType)
        ))) {
            PhotoGenerateListActivity.start(this, binding.uploadView.getUploadType(), new PhotoStyleParamsOrigin(photoStyle, imagePath));
        } else {
            // Other cases pass the style's limit condition, a billing UTM and the upload start to
            // checkLimit as the action to run.
            checkLimit(
                    LimitCondition.obtainStyle(photoStyle),
                    BillingUtm.obtain(this, utmSource, photoStyle),
                    () -> startGenerate(imagePath)
            );
        }

    }

    //endregion

    //region base
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Finishes before the binding is inflated, so no setup method runs without a style and a
        // non-empty style list.
        if (!initStyleData(savedInstanceState, getIntent())) {
            finish();
            return;
        }

        binding = ActivityPhotoToVideoUploadBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // Order matters: the views get the style first, the pager builds the adapter next, and the
        // observers that touch the adapter come last.
        setupViews();
        setupViewPager();
        observeViewModel();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the swiped-to style so initStyleData restores it after recreation.
        outState.putParcelable(EXTRA_PHOTO_STYLE, photoStyle);
    }

    //endregion

    // Error dialog actions: cancel closes the page, retry uploads the current image again
    static class RetryDialogCallback implements CommonDialogFragment.Callback {

        /**
         * The activity's fields are read at confirm time, so a retry uses the style and image
         * shown at that moment.
         */
        final PhotoToVideoUploadActivity activity;

        RetryDialogCallback(PhotoToVideoUploadActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onCancel() {
            // Cancelling the error dialog closes the whole upload page.
            activity.finish();
        }

        @Override
        public void onConfirm() {
            // Repeats the upload directly through the view model, without the checkLimit step that
            // onGenerateClick uses.
            activity.showLoading();
            activity.viewModel.startCoupleUpload(activity.photoStyle, activity.binding.uploadView.getImagePath());
        }
    }

}
