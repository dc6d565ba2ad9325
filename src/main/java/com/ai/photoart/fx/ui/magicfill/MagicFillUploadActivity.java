/*
 * Screen where the user picks a mask, prompt and style for one image, then submits a magic fill
 * job. State comes from the saved bundle or the launch intent, and the screen closes at once if
 * the style or image path is missing. Setup builds the style strip, sizes the image frame to the
 * picture and opens the mask dialog immediately. Generate checks the mask, then that a prompt or a
 * style is present, then listed words, then the usage limit, and finally submits through the view
 * model. The result opens the task screen, while an error shows a retry dialog whose listener
 * reads this activity's package-visible fields.
 */
package com.ai.photoart.fx.ui.magicfill;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.ViewModelProvider;

import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.beans.ErrorCode;
import com.ai.photoart.fx.beans.ErrorConfig;
import com.ai.photoart.fx.beans.ImageBaseInfo;
import com.ai.photoart.fx.beans.LimitCondition;
import com.ai.photoart.fx.beans.PhotoStyle;
import com.ai.photoart.fx.beans.PhotoStyleBusiness;
import com.ai.photoart.fx.billing.BillingManager;
import com.ai.photoart.fx.billing.beans.BillingUtm;
import com.ai.photoart.fx.common.utils.BitmapUtils;
import com.ai.photoart.fx.common.utils.DisplayUtils;
import com.ai.photoart.fx.databinding.ActivityMagicFillUploadBinding;
import com.ai.photoart.fx.material.model.MaterialCategory;
import com.ai.photoart.fx.settings.AppSettings;
import com.ai.photoart.fx.ui.common.BaseActivity;
import com.ai.photoart.fx.ui.dialog.CommonDialogFragment;
import com.ai.photoart.fx.ui.magicfill.adpater.OptionalStylesAdapter;
import com.ai.photoart.fx.ui.magicfill.viewmodel.MagicFillUploadViewModel;
import com.ai.photoart.fx.ui.photo.basic.StyleRepository;
import com.ai.photoart.fx.ui.task.TaskProcessActivity;
import com.ai.photoart.fx.users.UserInfo;
import com.ai.photoart.fx.users.UserManager;
import com.ai.photoart.fx.utils.PrefsUtils;
import com.bumptech.glide.Glide;
import com.generator.art.ai.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Objects;

public class MagicFillUploadActivity extends BaseActivity {

    /**
     * Page name attached to billing UTM data for the credits screen and limit checks.
     */
    private static final String utmPageName = StringDecoder.decode("", "");

    /**
     * Serves both as an intent extra key and as a saved-state key, so restoreState reads either
     * source under the same name.
     */
    public static final String styleExtraKey = AppSettings.key(StringDecoder.decode("", ""), "styleExtraKey");

    public static final String imagePathExtraKey = AppSettings.key(StringDecoder.decode("", ""), "image_path");

    /**
     * These three values exist only in saved state, so a fresh launch starts with no mask and no
     * prompt.
     */
    private static final String maskPathStateKey = "mask_path";
    private static final String maskUrlStateKey = "mask_url";
    private static final String promptStateKey = "prompt";

    ActivityMagicFillUploadBinding binding;

    String imagePath;
    /**
     * Holds the mask name returned by the mask dialog; generation refuses to run while it is
     * empty.
     */
    String maskPath;

    PhotoStyle style;

    MagicFillUploadViewModel viewModel;

    /**
     * URL of the chosen mask, used only for display and to reopen the mask dialog with the current
     * mask.
     */
    private String maskUrl;

    String prompt;

    private OptionalStylesAdapter stylesAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Finishing before the binding is inflated skips all view setup, so nothing below runs
        // without a style and an image.
        if (!restoreState(savedInstanceState, getIntent())) {
            finish();
            return;
        }
        binding = ActivityMagicFillUploadBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        setupViews();
        observeViewModels();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putParcelable(styleExtraKey, style);
        outState.putString(imagePathExtraKey, imagePath);
        outState.putString(maskPathStateKey, maskPath);
        outState.putString(maskUrlStateKey, maskUrl);
        outState.putString(promptStateKey, prompt);
    }

    // setup views
    private void setupViews() {
        binding.btnBack.setOnClickListener(this::onBackClick);
        binding.viewCredit.setOnClickListener(this::onVipClick);
        binding.btnMask.setOnClickListener(this::showMaskDialog);
        binding.btnPromptHistory.setOnClickListener(this::showPromptDialog);
        binding.tvPrompt.setOnClickListener(this::showNegativePromptDialog);
        binding.btnGenerate.setOnClickListener(this::onGenerateClick);

        // show style
        String businessType = style.getBusinessType();
        PhotoStyleBusiness businessDetail = StyleRepository.getInstance().findBusiness(businessType);
        if (businessDetail != null) {
            // Starts from the styles of the current business type, then appends styles from other
            // magic fill businesses that share the same similar-business value.
            ArrayList<PhotoStyle> pairStyles = new ArrayList<>(StyleRepository.getInstance().getPhotoStyles(businessType));
            // 追加同类别、相似业务的其他风格
            for (PhotoStyleBusiness otherBusiness : StyleRepository.getInstance().getBusinesses()) {
                if (otherBusiness.getCategoryId() != MaterialCategory.MAGIC_FILL
                        || Objects.equals(businessType, otherBusiness.getBusinessType())) {
                    continue;
                }
                if (Objects.equals(businessDetail.getSimilarBusiness(), otherBusiness.getSimilarBusiness())) {
                    pairStyles.addAll(StyleRepository.getInstance().getPhotoStyles(otherBusiness.getBusinessType()));
                }
            }
            // 选中风格放到最前面；有 styleId 时再在最前面加一个只带业务类型的空风格
            if (!TextUtils.isEmpty(style.getStyleId())) {
                pairStyles.remove(style);
                pairStyles.add(0, style);

                PhotoStyle pairStyle = new PhotoStyle();
                pairStyle.setBusinessType(businessType);
                pairStyles.add(0, pairStyle);
            } else {
                // A style without an id is the placeholder from startWithDefaultStyle, so it
                // simply leads the list.
                pairStyles.add(0, style);
            }

            // 按屏宽计算每项宽高，一屏约显示 4.5 项
            final float ratio = businessDetail.isShowSquare() ? 1.0f : 0.8f;
            final float screenWidth = DisplayUtils.getScreenWidth(this);
            final float marginSpace = DisplayUtils.dpToPx(this, 13.0f)
                    + (DisplayUtils.dpToPx(this, 4.0f) + DisplayUtils.dpToPx(this, 3.0f));
            final float showCount = 3 + 1.5f;
            // Example at 3 px per dp on a 1440 px screen: margins 39+21=60, padding 21*2*4=168,
            // giving (1440-60-168)/4.5≈269.3. On a 1080 px screen the result is ≈189.3, which is
            // clamped up to 64 dp = 192.
            float testItemWidth = (screenWidth - marginSpace
                    - (DisplayUtils.dpToPx(this, 4.0f) + DisplayUtils.dpToPx(this, 3.0f)) * 2.0f * ((int) showCount)) / showCount;
            if (testItemWidth < DisplayUtils.dpToPx(this, 64.0f)) {
                testItemWidth = DisplayUtils.dpToPx(this, 64.0f);
            }
            float itemWidth = testItemWidth + DisplayUtils.dpToPx(this, 4.0f) * 2
                    + DisplayUtils.dpToPx(this, 3.0f) * 2;
            // Continuing the 1440 px example: width is 269.3+24+18≈311, and with ratio 0.8 the
            // height is (int)336.7+24=360.
            float itemHeight = (int) (testItemWidth / ratio) + DisplayUtils.dpToPx(this, 4.0f) * 2;

            ViewGroup.LayoutParams layoutParams = binding.rvStyles.getLayoutParams();
            layoutParams.height = (int) itemHeight;
            binding.rvStyles.setLayoutParams(layoutParams);

            stylesAdapter = new OptionalStylesAdapter((int) itemWidth, (int) itemHeight, this::onStyleSelected);
            stylesAdapter.setItems(pairStyles);
            stylesAdapter.setSelectedStyle(style);
            binding.rvStyles.setAdapter(stylesAdapter);
        } else {
            binding.tvStylesTitle.setVisibility(View.GONE);
            binding.rvStyles.setVisibility(View.GONE);
        }

        // init pic
        ImageBaseInfo imageBaseInfo = BitmapUtils.readImageInfo(imagePath);
        // Width over height, for example 1200x1600 gives 0.75. The fixed Locale.CHINA keeps a dot
        // as the decimal separator whatever the device locale is.
        float ratio = imageBaseInfo.getWidth() * 1.0f / imageBaseInfo.getHeight();
        ConstraintLayout.LayoutParams imageLayoutParams = (ConstraintLayout.LayoutParams) binding.imageContainer.getLayoutParams();
        imageLayoutParams.dimensionRatio = String.format(Locale.CHINA, StringDecoder.decode("", ""), ratio);
        binding.imageContainer.setLayoutParams(imageLayoutParams);
        Glide.with(binding.ivImage)
                .load(imagePath)
                .into(binding.ivImage);
        Glide.with(binding.ivMask)
                .load(maskUrl)
                .into(binding.ivMask);
        binding.tvPrompt.setText(prompt);

        // Opens the mask picker straight away, including after recreation, since a mask is
        // required before generating.
        binding.btnMask.callOnClick();

        updateLimitCondition();
    }

    /**
     * INVISIBLE keeps the history button's layout space while the saved prompt history is empty.
     */
    private void updateEmptyState(ArrayList<?> photos) {
        binding.btnPromptHistory.setVisibility(photos.isEmpty() ? View.INVISIBLE : View.VISIBLE);
    }

    private void observeViewModels() {
        AppSettings.getInstance().liveData.getVipTypeLiveData().observe(this, this::onLimitChanged);
        UserManager.getInstance().getUserInfoLiveData().observe(this, this::updateCreditBalance);
        AppSettings.getInstance().liveData.getHistoryLiveData().observe(this, this::updateEmptyState);

        viewModel = new ViewModelProvider(this).get(MagicFillUploadViewModel.class);
        // A result is a pair whose second element is handed to the task screen as a string.
        viewModel.getResult().observe(this, this::openTaskProcess);
        viewModel.getError().observe(this, this::showError);
    }

    // start generate process
    private void openTaskProcess(Pair<?, String> taskInfo) {
        // Loading shown by generate or by the retry listener is hidden here once the task screen
        // is launched.
        TaskProcessActivity.start(this, taskInfo.second);
        hideLoading();
    }

    // generate process failed if error occurs
    private void showError(Pair<?, ErrorCode> errorInfo) {
        // Error codes map to title and description text. Retry resubmits through
        // ConfirmDialogListener, and cancel finishes this screen.
        ErrorConfig.ErrorDisplay errorDisplay = getErrorDisplay(errorInfo.second);
        CommonDialogFragment.showTwoButtonDialog(getSupportFragmentManager(),
                errorDisplay.title,
                errorDisplay.desc,
                R.string.retry,
                R.string.cancel,
                new ConfirmDialogListener(this));

        // Handled by the base activity, with the error code's name recorded in the billing UTM.
        handleError(errorInfo.second, BillingUtm.obtain(this, errorInfo.second.name(), style));
    }

    private void onLimitChanged(Integer limit) {
        // A limit of zero hides the credit view, and any other value shows it.
        binding.viewCredit.setVisibility(limit != 0 ? View.VISIBLE : View.GONE);
        binding.btnGenerate.setVipType(limit);
    }

    private void updateCreditBalance(UserInfo userInfo) {
        if (userInfo != null) {
            binding.viewCredit.setCreditNum(userInfo.getCreditNum());
        } else {
            // With no user info the balance shows 0.
            binding.viewCredit.setCreditNum(0);
        }
    }

    private void onBackClick(View view) {
        onBackPressed();
    }

    private void onVipClick(View view) {
        BillingManager.openCreditsActivity(this, BillingUtm.obtain(this, utmPageName, style));
    }

    /**
     * The name is what gets submitted, and the URL is only shown over the image. The transparent
     * placeholder avoids showing stale content while the new mask loads.
     */
    private void onMaskSelected(String maskName, String maskUrl) {
        maskPath = maskName;
        this.maskUrl = maskUrl;

        Glide.with(binding.ivMask)
                .load(maskUrl)
                .placeholder(R.color.transparent)
                .into(binding.ivMask);
    }

    private void showMaskDialog(View view) {
        MagicFillMaskDialog.show(getSupportFragmentManager(), imagePath, maskUrl, this::onMaskSelected);
    }

    private void showPromptDialog(View view) {
        MagicFillPromptDialog.show(getSupportFragmentManager(), prompt, true, this::applyPrompt);
    }

    private void showNegativePromptDialog(View view) {
        MagicFillPromptDialog.show(getSupportFragmentManager(), prompt, false, this::applyPrompt);
    }

    private void onGenerateClick(View view) {
        // 必须有蒙版
        if (TextUtils.isEmpty(maskPath)) {
            CommonDialogFragment.showErrorDialog(getSupportFragmentManager(), R.string.edit_mask, new MaskRequiredDialogListener(this));
            return;
        }

        // 不能无 prompt 且无 style
        boolean promptEmpty = TextUtils.isEmpty(prompt) || TextUtils.isEmpty(prompt.trim());
        boolean styleEmpty = TextUtils.isEmpty(style.getStyleId());
        if (promptEmpty && styleEmpty) {
            CommonDialogFragment.showGenerationTipsDialog(getSupportFragmentManager());
            return;
        }

        // 不能包含敏感词
        if (!TextUtils.isEmpty(prompt)) {
            boolean containsIllegalWord = false;
            String illegalWords = PrefsUtils.getString(this, StringDecoder.decode("", ""));
            ArrayList<String> illegalWordsList = new Gson().fromJson(illegalWords, new StringListTypeToken(this).getType());
            for (String illegalWord : illegalWordsList) {
                // Matching is a case-insensitive substring test: a prompt "Red Hat" matches the
                // listed word "hat".
                if (prompt.toLowerCase().contains(illegalWord.toLowerCase())) {
                    containsIllegalWord = true;
                    break;
                }
            }
            if (containsIllegalWord) {
                CommonDialogFragment.showInappropriateDialog(getSupportFragmentManager());
                return;
            }
        }

        // The history is saved once validation passes, whatever checkLimit then decides about
        // starting the job.
        checkLimitAndGenerate();
        // 保存历史prompt
        AppSettings.getInstance().saveHistory(MagicFillUploadActivity.this, prompt);
    }

    private void onStyleSelected(PhotoStyle style) {
        stylesAdapter.setSelectedStyle(style);
        // Updating the field makes later submissions and retries use the new style, and the
        // generate button's limit display follows it.
        this.style = style;
        updateLimitCondition();
    }

    private void updateLimitCondition() {
        binding.btnGenerate.setLimitCondition(LimitCondition.obtainStyle(style));
    }

    /**
     * Passes generate to the base activity's limit check together with the style's limit condition
     * and UTM data.
     */
    public void checkLimitAndGenerate() {
        checkLimit(LimitCondition.obtainStyle(style),
                BillingUtm.obtain(this, utmPageName, style),
                this::generate);
    }

    /**
     * Uses the current fields. The later result or error arrives through the observers set in
     * observeViewModels.
     */
    private void generate() {
        showLoading();
        viewModel.submitMagicFill(style, imagePath, maskPath, prompt);
    }

    // 恢复数据
    private boolean restoreState(@Nullable Bundle savedInstanceState, @Nullable Intent intent) {
        // Saved state takes precedence over the intent, so a recreated screen keeps a style picked
        // after launch.
        if (savedInstanceState != null) {
            style = savedInstanceState.getParcelable(styleExtraKey);
            imagePath = savedInstanceState.getString(imagePathExtraKey);
            maskPath = savedInstanceState.getString(maskPathStateKey);
            maskUrl = savedInstanceState.getString(maskUrlStateKey);
            prompt = savedInstanceState.getString(promptStateKey);
        } else if (intent != null) {
            style = intent.getParcelableExtra(styleExtraKey);
            imagePath = intent.getStringExtra(imagePathExtraKey);
        }

        // Only style and image path are required. The mask and prompt may be null and are
        // validated at generate time.
        return style != null && imagePath != null;
    }

    // 开始
    public static void startWithStyle(Context context, PhotoStyle style, String imagePath) {
        Intent intent = new Intent(context, MagicFillUploadActivity.class);
        intent.putExtra(styleExtraKey, style);
        intent.putExtra(imagePathExtraKey, imagePath);
        context.startActivity(intent);
    }

    // 默认风格
    public static void startWithDefaultStyle(Context context, String imagePath) {
        // Does nothing when there are no magic fill styles. Otherwise it launches with a
        // placeholder carrying only the first style's business type, so the user must enter a
        // prompt or pick a real style before generating.
        ArrayList<PhotoStyle> photoStyles = StyleRepository.getInstance().getPhotoStylesByCategory(MaterialCategory.MAGIC_FILL);
        if (!photoStyles.isEmpty()) {
            PhotoStyle placeholderStyle = new PhotoStyle();
            placeholderStyle.setBusinessType(photoStyles.get(0).getBusinessType());
            startWithStyle(context, placeholderStyle, imagePath);
        }
    }

    private void applyPrompt(String prompt) {
        // Both prompt dialogs write through here, so the field and the displayed text stay in
        // step.
        this.prompt = prompt;
        binding.tvPrompt.setText(prompt);
    }
}
