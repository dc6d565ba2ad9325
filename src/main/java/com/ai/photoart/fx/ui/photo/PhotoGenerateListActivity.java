/*
 * The activity reads the params origin and an optional upload type from saved state or the intent.
 * It finishes at once unless there is a style and at least one photo. It then builds the style
 * strip and view model observers and starts the first generation through the VIP/credit gate.
 * Results and errors come back through PhotoStyleViewModel LiveData keyed by style. Paths are
 * cached in resultPaths, so tapping a style already done shows it without generating again.
 * currentStyle is the shared state that decides what is displayed and what save, report and zoom
 * act on.
 */
package com.ai.photoart.fx.ui.photo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import com.ai.photoart.fx.MainActivity;
import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.beans.ErrorCode;
import com.ai.photoart.fx.beans.ErrorConfig;
import com.ai.photoart.fx.beans.LimitCondition;
import com.ai.photoart.fx.beans.PhotoBean;
import com.ai.photoart.fx.beans.PhotoStyle;
import com.ai.photoart.fx.beans.PhotoStyleParamsOrigin;
import com.ai.photoart.fx.beans.PhotoStyleParamsResult;
import com.ai.photoart.fx.billing.BillingManager;
import com.ai.photoart.fx.billing.beans.BillingUtm;
import com.ai.photoart.fx.common.utils.DisplayUtils;
import com.ai.photoart.fx.databinding.ActivityPhotoGenerateListBinding;
import com.ai.photoart.fx.databinding.ItemResultStyleBinding;
import com.ai.photoart.fx.material.model.MaterialUploadType;
import com.ai.photoart.fx.repository.RemoteConfigManager;
import com.ai.photoart.fx.settings.AppSettings;
import com.ai.photoart.fx.ui.common.BaseResultActivity;
import com.ai.photoart.fx.ui.dialog.CommonDialogFragment;
import com.ai.photoart.fx.ui.photo.adapter.ResultTabListAdapter;
import com.ai.photoart.fx.ui.photo.basic.StyleBusinessHelper;
import com.ai.photoart.fx.ui.photo.basic.StyleRepository;
import com.ai.photoart.fx.ui.photo.viewmodel.PhotoStyleViewModel;
import com.ai.photoart.fx.users.UserInfo;
import com.ai.photoart.fx.users.UserManager;
import com.ai.photoart.fx.widget.TabListView;
import com.bumptech.glide.Glide;
import com.generator.art.ai.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import app.business.BusinessTypes;
import jp.wasabeef.glide.transformations.BlurTransformation;

/**
 * Generates the picked template with the user's photo, shows the result, and lets the user try the other
 * templates of the business on the same photo; each result can be saved, shared or reported.
 */
public class PhotoGenerateListActivity extends BaseResultActivity {

    /**
     * Used both as the UTM tag prefix returned by getUtmTagPrefix and as the source tag for
     * billing screens opened from here.
     */
    private static final String TAG = StringDecoder.decode("", "");
    public static final String EXTRA_PARAMS_ORIGIN = "params_origin";
    /**
     * The upload type travels as its enum name and is turned back with valueOf on read.
     */
    public static final String EXTRA_UPLOAD_TYPE = "upload_type";

    private ActivityPhotoGenerateListBinding binding;
    PhotoStyleViewModel generateViewModel;
    @Nullable
    PhotoBean currentPhoto;
    private PhotoStyleParamsOrigin paramsOrigin;
    @Nullable
    private MaterialUploadType uploadType;
    private PhotoStyle currentStyle;
    private ResultTabListAdapter stylesAdapter;
    /**
     * Maps each style to its generated path, so it relies on PhotoStyle's equals and hashCode. It
     * is not written to the saved state, so after re-creation it starts empty.
     */
    private final HashMap<PhotoStyle, String> resultPaths = new HashMap<>();

    public static void start(Context context, PhotoStyleParamsOrigin paramsOrigin) {
        start(context, null, paramsOrigin);
    }

    public static void start(Context context, @Nullable MaterialUploadType uploadType, PhotoStyleParamsOrigin paramsOrigin) {
        Intent intent = new Intent(context, PhotoGenerateListActivity.class);
        intent.putExtra(EXTRA_PARAMS_ORIGIN, paramsOrigin);
        if (uploadType != null) {
            intent.putExtra(EXTRA_UPLOAD_TYPE, uploadType.name());
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state wins over the intent because onSaveInstanceState writes the same keys. A
        // restored screen therefore keeps the origin it was launched with.
        Bundle source = savedInstanceState != null ? savedInstanceState : getIntent().getExtras();
        if (source != null) {
            paramsOrigin = source.getParcelable(EXTRA_PARAMS_ORIGIN);
            String type = source.getString(EXTRA_UPLOAD_TYPE);
            // valueOf throws for a name that is not a constant, so only names written by start or
            // onSaveInstanceState should reach this key.
            uploadType = type != null ? MaterialUploadType.valueOf(type) : null;
        }
        // Must come before inflating, since setupViews dereferences currentPhoto and currentStyle.
        // An empty photo list would also make get(0) fail.
        if (paramsOrigin == null || paramsOrigin.getPhotoStyle() == null
                || paramsOrigin.getPhotoBeanList() == null || paramsOrigin.getPhotoBeanList().isEmpty()) {
            finish();
            return;
        }
        currentStyle = paramsOrigin.getPhotoStyle();
        currentPhoto = paramsOrigin.getPhotoBeanList().get(0);

        binding = ActivityPhotoGenerateListBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setupViews();
        setupViewModels();

        // Runs on every creation, re-creation included. Because the cache was not restored, the
        // current style is generated again.
        generateWithLimit(currentStyle);
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(EXTRA_PARAMS_ORIGIN, paramsOrigin);
        if (uploadType != null) {
            outState.putString(EXTRA_UPLOAD_TYPE, uploadType.name());
        }
    }

    @NonNull
    @Override
    protected String getUtmTagPrefix() {
        return TAG;
    }

    private void setupViews() {
        binding.btnBack.setOnClickListener(v -> onBackPressed());
        binding.creditView.setOnClickListener(v ->
                BillingManager.openCreditsActivity(this, BillingUtm.obtain(this, TAG, currentStyle)));
        binding.btnSave.setOnClickListener(this::onSaveClick);
        binding.btnReport.setOnClickListener(this::onReportClick);
        binding.btnRedo.setOnClickListener(v -> generateWithLimit(currentStyle));
        binding.btnWaitInBackground.setOnClickListener(this::onWaitInBackgroundClick);
        binding.ivResult.setOnClickListener(this::onResultClick);

        Glide.with(this).load(currentPhoto.getPhotoPath()).into(binding.ivLoadingOrigin);

        // the other templates of the business, on the same photo
        ArrayList<PhotoStyle> styles = new ArrayList<>(StyleRepository.getInstance().getPhotoStyles(currentStyle.getBusinessType()));
        // If the repository's list for the business lacks the picked style, it is put first so the
        // strip can still show it as selected.
        if (!styles.contains(currentStyle)) {
            styles.add(0, currentStyle);
        }
        int cellWidth = DisplayUtils.dp2px(this, 72f);
        int cellHeight = DisplayUtils.dp2px(this, 90f);
        ViewGroup.LayoutParams params = binding.tabList.getLayoutParams();
        // The list must fit one cell row plus the group header, so its height is set to the cell
        // height plus the header dimension.
        params.height = cellHeight + getResources().getDimensionPixelSize(R.dimen.tab_list_view_header_height);
        binding.tabList.setLayoutParams(params);
        stylesAdapter = new ResultTabListAdapter(cellWidth, cellHeight, this::onStyleClick);
        TabListView.TabGroupData<PhotoStyle, ItemResultStyleBinding> tabData =
                binding.tabList.createTabData(1, 0, DisplayUtils.dp2px(this, 8f), 0, cellWidth, cellHeight);
        tabData.setAdapter(stylesAdapter);
        ArrayList<TabListView.GroupData<PhotoStyle>> groups = new ArrayList<>();
        groups.add(new TabListView.GroupData<>(currentStyle.getBusinessType(),
                StyleBusinessHelper.getTitleText(this, currentStyle.getBusinessType()), styles));
        tabData.setGroups(groups);
        stylesAdapter.setSelectedStyle(currentStyle);
    }

    private void setupViewModels() {
        AppSettings.getInstance().liveData.getVipTypeLiveData().observe(this, this::onVipTypeChanged);
        UserManager.getInstance().getUserInfoLiveData().observe(this, this::onUserInfoChanged);

        generateViewModel = new ViewModelProvider(this).get(PhotoStyleViewModel.class);
        generateViewModel.getResult().observe(this, this::onGenerateResult);
        generateViewModel.getError().observe(this, this::onGenerateError);
    }

    private void onVipTypeChanged(Integer vipType) {
        // A vipType of 0 shows the watermark button and hides the credit view. Any other value
        // shows credits and hides the watermark button.
        binding.creditView.setVisibility(vipType != 0 ? View.VISIBLE : View.GONE);
        binding.btnWatermark.setVisibility(vipType != 0 ? View.GONE : View.VISIBLE);
    }

    private void onUserInfoChanged(UserInfo userInfo) {
        // With no user info the credit view shows 0.
        binding.creditView.setCreditNum(userInfo != null ? userInfo.getCreditNum() : 0);
    }

    private void onStyleClick(PhotoStyle style) {
        // The selection moves first, so save, report and zoom now use this style's cached path, or
        // none until it finishes.
        currentStyle = style;
        stylesAdapter.setSelectedStyle(style);
        String resultPath = resultPaths.get(style);
        if (resultPath != null) {
            showResult(resultPath);
        } else {
            generateWithLimit(style);
        }
    }

    /** The style's VIP / credit gate: without VIP or credits the paywall or the credits screen opens. */
    private void generateWithLimit(PhotoStyle style) {
        // Redo, style taps and the first generation all come through here; generate runs only when
        // checkLimit invokes the callback.
        checkLimit(LimitCondition.obtainStyle(style), BillingUtm.obtain(this, TAG, style), () -> generate(style));
    }

    void generate(PhotoStyle style) {
        if (currentPhoto == null) {
            return;
        }
        showGenerating();
        boolean premiumEnabled = RemoteConfigManager.getInstance().isPremiumEnabled();
        BusinessTypes businessType = BusinessTypes.from(style.getBusinessType());
        boolean singlePhotoType = businessType == BusinessTypes.SINGLE_PHOTO_PRIMARY
                || businessType == BusinessTypes.SINGLE_PHOTO_SECONDARY;
        // Compared by reference, so only the very style object from the origin gets the full
        // original photo list. Any other style is generated from the current photo alone.
        List<PhotoBean> photoBeans = style == paramsOrigin.getPhotoStyle()
                ? paramsOrigin.getPhotoBeanList() : Collections.singletonList(currentPhoto);
        // Example: with premium off and a SINGLE_PHOTO_PRIMARY style, only requestStyleParams is
        // called, with the photo path. With premium on, or for any business that is not
        // single-photo, startPhotoStyle gets the photo list.
        if (premiumEnabled || !singlePhotoType) {
            generateViewModel.startPhotoStyle(style, photoBeans);
        } else {
            generateViewModel.requestStyleParams(style, currentPhoto.getPhotoPath());
        }
    }

    private void showGenerating() {
        binding.lyLoadingMain.setVisibility(View.VISIBLE);
        binding.lyResultPanel.setVisibility(View.INVISIBLE);
        binding.tvLoading.setText(R.string.ai_creating_);
        Glide.with(this).load(currentStyle.getPreviewListPic()).into(binding.ivLoadingPreview);
    }

    private void onGenerateResult(Pair<PhotoStyle, PhotoStyleParamsResult> result) {
        hideLoading();
        // A result without a path goes through the same error handling as a reported failure,
        // under ErrorCode.UNKNOWN.
        if (result.second == null || result.second.getPhotoPath() == null) {
            onGenerateError(new Pair<>(result.first, ErrorCode.UNKNOWN));
            return;
        }
        // The path is cached even if the user has moved to another style meanwhile. A late result
        // is shown only when its style is still the current one, so it never replaces what is on
        // screen.
        resultPaths.put(result.first, result.second.getPhotoPath());
        stylesAdapter.updateStyleState(result.first, false, true);
        if (result.first.equals(currentStyle)) {
            showResult(result.second.getPhotoPath());
        }
    }

    private void showResult(String resultPath) {
        binding.lyLoadingMain.setVisibility(View.GONE);
        binding.lyResultPanel.setVisibility(View.VISIBLE);
        Glide.with(this).load(resultPath).into(binding.ivResult);
        // The same result is loaded a second time with the wasabeef blur (radius 25, sampling 4)
        // for the blurred preview view.
        Glide.with(this).load(resultPath).transform(new BlurTransformation(25, 4)).into(binding.ivPreviewBlur);
    }

    private void onGenerateError(Pair<PhotoStyle, ErrorCode> error) {
        // Only the loading view is hidden; the result panel stays as showGenerating left it until
        // a result is shown.
        binding.lyLoadingMain.setVisibility(View.GONE);
        ErrorConfig.ErrorDisplay errorDisplay = getErrorDisplay(error.second);
        CommonDialogFragment.showTwoButtonDialog(getSupportFragmentManager(),
                errorDisplay.title,
                errorDisplay.desc,
                R.string.retry,
                R.string.cancel,
                new GenerateRetryCallback(this, error));
        // The billing source is built from the error code's name and the failed style, and the
        // shared handling gets the error code.
        handleError(error.second, BillingUtm.obtain(this, error.second.name(), error.first));
    }

    @Nullable
    private String currentResultPath() {
        return resultPaths.get(currentStyle);
    }

    private void onSaveClick(View view) {
        String resultPath = currentResultPath();
        // Save, report and zoom all do nothing until the current style has a cached result.
        if (resultPath != null) {
            // Passes whether the user lacks VIP, read at tap time, together with the path;
            // saveToGallery receives what loadPathForCallback produces.
            loadPathForCallback(resultPath, !AppSettings.hasVip(this), this::saveToGallery);
        }
    }

    private void onReportClick(View view) {
        String resultPath = currentResultPath();
        if (resultPath != null) {
            showFeedbackDialogForTask(resultPath);
        }
    }

    private void onResultClick(View view) {
        String resultPath = currentResultPath();
        if (resultPath != null) {
            openZoomPreview(resultPath, view);
        }
    }

    private void onWaitInBackgroundClick(View view) {
        // the task goes on and lands in the art gallery
        MainActivity.startFromSource(this);
        finish();
    }
}
