/*
 * Screen where the user picks a style from a group, sees a large preview of it, chooses a face
 * photo and then starts generation. The style group and selected style come from the launch intent
 * or saved state and must be restored before setupViews reads them. observeViewModels must run
 * after setupViews, because its callbacks use resultAdapter. The selected image path comes either
 * from the observed photo-path list or from one of two picker launchers. A successful pick
 * immediately triggers the generate handler. VIP status decides whether rewarded ads, the credits
 * view and pro or credit badges appear.
 */
package com.ai.photoart.fx.ui.photo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.beans.LimitCondition;
import com.ai.photoart.fx.beans.PhotoStyle;
import com.ai.photoart.fx.beans.PhotoStyleBusiness;
import com.ai.photoart.fx.beans.PhotoStyleGroup;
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
import com.ai.photoart.fx.databinding.ActivityAiPortraitUploadBinding;
import com.ai.photoart.fx.material.model.EntryType;
import com.ai.photoart.fx.material.model.MaterialCategory;
import com.ai.photoart.fx.settings.AppSettings;
import com.ai.photoart.fx.ui.common.BaseActivity;
import com.ai.photoart.fx.ui.photo.adapter.ResultStylesAdapter;
import com.ai.photoart.fx.ui.photo.basic.StyleRepository;
import com.ai.photoart.fx.users.UserInfo;
import com.ai.photoart.fx.users.UserManager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.generator.art.ai.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.vellaria.ad.manager.AdBannerView;
import com.vellaria.ad.manager.RewardedInterstitialAdManager;

import picker.PickerContracts;

import java.util.ArrayList;

public class AiPortraitUploadActivity extends BaseActivity {
	/**
	 * Source tag passed to the rewarded ad and to the billing attribution.
	 */
	private static final String SOURCE_PAGE = StringDecoder.decode("", "");
	public static final String EXTRA_STYLE_GROUP = AppSettings.key(StringDecoder.decode("", ""), "EXTRA_STYLE_GROUP");
	public static final String EXTRA_SELECT_STYLE = AppSettings.key(StringDecoder.decode("", ""), "select_style");
	private ActivityAiPortraitUploadBinding binding;
	private ResultStylesAdapter resultAdapter;
	private PhotoStyleGroup styleGroup;
	private PhotoStyle selectedStyle;
	private String selectedImagePath;
	/**
	 * Placeholder defaults, replaced in setupViews by a 4:5 panel sized from the screen width and
	 * possibly shrunk again by adjustPreviewSize.
	 */
	private float panelWidth = 560f;
	private float panelHeight = 700f;

	/**
	 * Both launchers are created as field initializers, during construction and before onCreate
	 * runs; single or batch is chosen per style in onPickFaceClick, and both deliver to
	 * onPhotoPicked.
	 */
	private final ContractResultLauncher<ChainContract<PickerInput, AnalyzeStep.Output>,
			PickerInput, AnalyzeStep.Output> singlePickerLauncher =
			registerLauncher(PickerContracts.standardPicker(), output -> onPhotoPicked(output));
	private final ContractResultLauncher<ChainContract<PickerInput, AnalyzeStep.Output>,
			PickerInput, AnalyzeStep.Output> batchPickerLauncher =
			registerLauncher(PickerContracts.batchPicker(), output -> onPhotoPicked(output));

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		binding = ActivityAiPortraitUploadBinding.inflate(getLayoutInflater());
		setContentView(binding.getRoot());
		setupInsets();
		restoreState(savedInstanceState);
		setupViews();
		observeViewModels();

		// Preloads the ad so it can be ready for the rewarded ad that onResume may show.
		RewardedInterstitialAdManager.getInstance().loadAd();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the floating bubble animation that showFaceImages may have started.
		binding.tvBubbleTip.clearAnimation();
		binding.tvBubbleTip.setVisibility(View.GONE);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so a non-VIP user returning from another screen gets the ad again.
		if (!AppSettings.hasVip(this)) {
			AdHelper.showRewardedAd(this, SOURCE_PAGE);
		}
	}

	private void restoreState(@Nullable Bundle savedInstanceState) {
		// On first creation the extras come from the intent; after recreation the saved bundle
		// wins and the intent is ignored.
		if (savedInstanceState == null) {
			Intent intent = getIntent();
			if (intent != null) {
				styleGroup = intent.getParcelableExtra(EXTRA_STYLE_GROUP);
				selectedStyle = intent.getParcelableExtra(EXTRA_SELECT_STYLE);
			}
		} else {
			styleGroup = savedInstanceState.getParcelable(EXTRA_STYLE_GROUP);
			selectedStyle = savedInstanceState.getParcelable(EXTRA_SELECT_STYLE);
		}
	}

	@Override
	protected void onSaveInstanceState(@NonNull Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable(EXTRA_STYLE_GROUP, styleGroup);
		outState.putParcelable(EXTRA_SELECT_STYLE, selectedStyle);
	}

	private void setupInsets() {
		binding.layoutRoot.setOnApplyWindowInsetsListener((v, insets) -> {
			return applyWindowInsets(v, insets);
		});
	}

	private WindowInsets applyWindowInsets(View v, WindowInsets insets) {

		ConstraintLayout.LayoutParams toolbarLayoutParams =
				(ConstraintLayout.LayoutParams) binding.toolbar.getLayoutParams();
		// Pushes the toolbar below the top system inset and lifts the sheet mask and bottom bar
		// above the bottom inset; the insets are returned unchanged.
		toolbarLayoutParams.topMargin = insets.getSystemWindowInsetTop();
		binding.toolbar.setLayoutParams(toolbarLayoutParams);


		ConstraintLayout.LayoutParams bottomSheetLayoutParams =
				(ConstraintLayout.LayoutParams) binding.viewSheetMask.getLayoutParams();
		bottomSheetLayoutParams.bottomMargin = insets.getSystemWindowInsetBottom();
		binding.viewSheetMask.setLayoutParams(bottomSheetLayoutParams);

		binding.bottomBar.setPadding(0, 0, 0, insets.getSystemWindowInsetBottom());

		return insets;
	}

	private void observeViewModels() {
		// The emitted value is the VIP type; 0 hides the credits view and drives the pro badge
		// logic in updatePreview.
		AppSettings.getInstance().liveData.getVipTypeLiveData()
				.observe(this, this::onRemainingChanged);

		UserManager.getInstance().getUserInfoLiveData()
				.observe(this, this::updateCreditNum);

		AppSettings.getInstance().liveData.getPhotoPathsLiveData()
				.observe(this, this::showFaceImages);
	}

	private void onRemainingChanged(Integer remaining) {
		binding.viewCredits.setVisibility(remaining == 0? View.GONE : View.VISIBLE);
		binding.btnGenerate.setVipType(remaining);
		// Badges in the list and on the preview depend on the VIP type, so both are refreshed when
		// it changes.
		resultAdapter.notifyDataSetChanged();
		updatePreview(selectedStyle);
	}

	private void updateCreditNum(UserInfo userInfo) {
		if (userInfo != null) {
			binding.viewCredits.setCreditNum(userInfo.getCreditNum());
		} else {
			// A missing user shows zero credits instead of keeping the old number.
			binding.viewCredits.setCreditNum(0);
		}
	}

	private void setupViews() {
		if (styleGroup != null) {
			binding.tvTitle.setText(styleGroup.getTitleText());
		}
		binding.btnBack.setOnClickListener(this::onBackClick);
		binding.viewCredits.setOnClickListener(this::onCreditsClick);
		binding.btnAddFace.setOnClickListener(this::onPickFaceClick);
		binding.btnGenerate.setOnClickListener(this::onGenerateClick);

		// Panel is the screen width minus 32dp and has a height of width / 0.8; e.g. 1080px at
		// density 3 gives 1080 − 96 = 984 wide and 1230 tall.
		panelWidth = DisplayUtils.getScreenWidth(this) - DisplayUtils.dp2px(this, 32);
		panelHeight = panelWidth / 0.8f;

		ViewGroup.LayoutParams layoutParams = binding.cardPreview.getLayoutParams();
		layoutParams.width = (int) panelWidth;
		layoutParams.height = (int) panelHeight;
		binding.cardPreview.setLayoutParams(layoutParams);
		// Posted because layoutContent and the banner container have no measured height until the
		// first layout pass.
		binding.layoutContent.post(this::adjustPreviewSize);

		// setup result list
		int itemWidth = DisplayUtils.dp2px(this, 72);
		int itemHeight = DisplayUtils.dp2px(this, 90);
		int margin = DisplayUtils.dp2px(this,4);
		resultAdapter = new ResultStylesAdapter(itemWidth, itemHeight, margin, 0,
				this::onResultStyleSelected);
		if (styleGroup != null && styleGroup.getChildList() != null) {
			resultAdapter.setDataList(styleGroup.getChildList());
		}
		binding.rvStyles.setAdapter(resultAdapter);
		// Posted so the list has laid out its items before the initial selection scrolls to one.
		binding.rvStyles.post(this::selectInitialStyle);

		// setup sheet
		BottomSheetBehavior behavior = BottomSheetBehavior
				.from(binding.bottomSheet);
		// The sheet starts hidden; btnStart expands it and a tap on the mask hides it again.
		behavior.setHideable(true);
		behavior
				.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
					@Override
					public void onStateChanged(@NonNull View bottomSheet, int newState) {
						if (newState == BottomSheetBehavior.STATE_HIDDEN) {
							// The mask is hidden only once the sheet reaches STATE_HIDDEN, which
							// covers both a tap on the mask and a swipe down.
							binding.viewSheetMask.setVisibility(View.INVISIBLE);
						}
					}

					@Override
					public void onSlide(@NonNull View bottomSheet, float slideOffset) {

					}
				});
		behavior.setState(BottomSheetBehavior.STATE_HIDDEN);
		binding.viewSheetMask.setOnClickListener(v -> collapseBottomSheet(behavior, v));
		binding.btnStart.setOnClickListener(v -> expandBottomSheet(behavior, v));
	}

	private void onBackClick(View v) {
		onBackPressed();
	}

	private void onCreditsClick(View v) {
		BillingManager.openCreditsActivity(this, BillingUtm.obtain(this, SOURCE_PAGE, selectedStyle));
	}

	private void onPickFaceClick(View v) {
		// Without a selected style there is no business type to configure the picker, so the tap
		// does nothing.
		if (selectedStyle == null) {
			return;
		}
		PhotoStyleBusiness business = StyleRepository.getInstance().findBusiness(selectedStyle.getBusinessType());
		// Falls back to the single picker when the style's business type is not found in the
		// repository.
		EntryType entryType = EntryType.STANDARD;
		if ( business != null) {
			entryType = business.getEntryType();
		}
		if (entryType == EntryType.BATCH) {
			batchPickerLauncher.launch(new PickerInput(selectedStyle.getBusinessType(), PickerConfig.standard()));
		} else {
			singlePickerLauncher.launch(new PickerInput(selectedStyle.getBusinessType(), PickerConfig.standard()));
		}
	}

	private void onGenerateClick(View v) {
		// Both a style and a non-empty image path are required; otherwise the click is ignored.
		if (selectedStyle != null && !TextUtils.isEmpty(selectedImagePath)) {
			PhotoGenerateListActivity.start(this, new PhotoStyleParamsOrigin(selectedStyle, selectedImagePath));
		}
	}

	private void adjustPreviewSize() {
		if (binding == null) {
			return;
		}

		// For non-VIP users this reserves the part of the adaptive banner height that the
		// container does not yet occupy; VIP users reserve nothing.
		int rewardedHeight = AppSettings.hasVip(this)? 0 : AdBannerView.adaptiveHeight(this) - binding.bannerContainer.getHeight();
		int portraitViewTopMargin = DisplayUtils.dp2px(this, 48);
		int ySpan = binding.layoutContent.getHeight() - rewardedHeight - portraitViewTopMargin;
		// Only ever shrinks the panel, keeping the 4:5 ratio; e.g. content 1500, reserved 150 and
		// top margin 144 give a ySpan of 1206, so 1230 becomes 1206 tall and 964.8 (cast to 964)
		// wide.
		if (panelHeight > ySpan) {
			panelHeight = ySpan;
			panelWidth = panelHeight* 0.8f;
			ViewGroup.LayoutParams layoutParams = binding.cardPreview.getLayoutParams();
			layoutParams.width = (int) panelWidth;
			layoutParams.height = (int) panelHeight;
			binding.cardPreview.setLayoutParams(layoutParams);
		}
	}

	private void onResultStyleSelected(PhotoStyle photoStyle) {
		// A tapped item is already on screen, so no scroll is requested.
		selectedStyle = photoStyle;
		selectStyle(photoStyle, false);
	}

	private void selectInitialStyle() {
		selectStyle(selectedStyle, true);
	}

	private void showFaceImages(ArrayList<String> imagePaths) {
		// At most three photos are shown; any path beyond the third is ignored by the default
		// branch.
		final int size = imagePaths.size();
		for (int i = 0; i < size; i++) {
			String path = imagePaths.get(i);
			switch (i) {
				case 0:
					// Each new emission auto-selects the first photo, replacing any earlier choice
					// made by tapping.
					selectedImagePath = path;
					binding.ivFace1.setStrokeWidth(DisplayUtils.dp2px(this, 3));
					binding.ivFace2.setStrokeWidth(DisplayUtils.dp2px(this,0));
					binding.ivFace3.setStrokeWidth(DisplayUtils.dp2px(this, 0));

					Glide.with(this).load(path)
							.placeholder(R.color.color_black_800)
							.into(binding.ivFace1);
					binding.ivFace1.setOnClickListener(v -> selectFirstFace(path, v));
					break;
				case 1:
					Glide.with(this).load(path)
							.placeholder(R.color.color_black_800)
							.into(binding.ivFace2);
					binding.ivFace2.setOnClickListener(v -> selectSecondFace(path, v));
					break;
				case 2:
					Glide.with(this).load(path)
							.placeholder(R.color.color_black_800)
							.into(binding.ivFace3);
					binding.ivFace3.setOnClickListener(v -> selectThirdFace(path, v));
					break;
				default:
					break;
			}
		}
		binding.ivFace1.setVisibility(size >= 1? View.VISIBLE : View.GONE);
		binding.ivFace2.setVisibility(size >= 2? View.VISIBLE : View.GONE);
		binding.ivFace3.setVisibility(size >= 3? View.VISIBLE : View.GONE);

		// With no photos, generation is disabled and the floating tip invites the user to add one;
		// with at least one, the tip is stopped and hidden.
		if (size >= 1) {
			binding.btnGenerate.setEnabled(true);
			binding.tvBubbleTip.clearAnimation();
			binding.tvBubbleTip.setVisibility(View.GONE);

		} else {
			binding.btnGenerate.setEnabled(false);
			Animation animation = AnimationUtils.loadAnimation(this, R.anim.bubble_float);
			binding.tvBubbleTip.setAnimation(animation);
			binding.tvBubbleTip.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Each of the three handlers stores its path and gives only the chosen thumbnail the 3dp
	 * highlight stroke.
	 */
	private void selectFirstFace(String path, View view) {
		selectedImagePath = path;
		binding.ivFace1.setStrokeWidth(DisplayUtils.dp2px(this, 3));
		binding.ivFace2.setStrokeWidth(DisplayUtils.dp2px(this, 0));
		binding.ivFace3.setStrokeWidth(DisplayUtils.dp2px(this, 0));
	}

	private void selectSecondFace(String path, View view) {
		selectedImagePath = path;
		binding.ivFace1.setStrokeWidth(DisplayUtils.dp2px(this, 0));
		binding.ivFace2.setStrokeWidth(DisplayUtils.dp2px(this, 3));
		binding.ivFace3.setStrokeWidth(DisplayUtils.dp2px(this, 0));
	}

	private void selectThirdFace(String path, View view) {
		selectedImagePath = path;
		binding.ivFace1.setStrokeWidth(DisplayUtils.dp2px(this, 0));
		binding.ivFace2.setStrokeWidth(DisplayUtils.dp2px(this, 0));
		binding.ivFace3.setStrokeWidth(DisplayUtils.dp2px(this, 3));
	}

	private void selectStyle(PhotoStyle photoStyle, boolean scroll) {
		// A null style leaves the preview and the list selection unchanged.
		if (photoStyle == null) {
			return;
		}
		updatePreview(photoStyle);
		resultAdapter.setSelectedStyle(photoStyle);
		// scroll list
		if (scroll) {
			// Scrolling is skipped when the style is not in the adapter's list, which indexOf
			// reports as -1.
			int adapterPosition = resultAdapter.indexOf(photoStyle);
			if (adapterPosition != -1) {
				scrollResultsTo(adapterPosition);
			}
		}
	}

	private void updatePreview(PhotoStyle photoStyle) {
		// Also called from the VIP observer, so it guards against a destroyed or finishing
		// activity and against no selected style.
		if (binding == null || isDestroyed() || isFinishing() || photoStyle == null) {
			return;
		}
		// show style preview image
		Glide.with(this)
				.load(photoStyle.getPreviewPic())
				.priority(Priority.IMMEDIATE)
				.skipMemoryCache(true)
				.placeholder(R.color.color_black_900)
				.into(binding.ivPreview);


		int vipType = AppSettings.getVipType(this);
		// Non-VIP users see the pro badge on pro styles; VIP users see the credit badge on styles
		// that cost credits; all other cases show neither.
		if (vipType == 0 && photoStyle.isPro()) {
			binding.ivCredit.setVisibility(View.GONE);
			binding.ivPro.setVisibility(View.VISIBLE);
		} else if(vipType != 0 && photoStyle.getCreditNum() > 0) {
			binding.ivCredit.setVisibility(View.VISIBLE);
			binding.ivPro.setVisibility(View.GONE);
		} else {
			binding.ivCredit.setVisibility(View.GONE);
			binding.ivPro.setVisibility(View.GONE);
		}

		MaterialCategory categoryId = photoStyle.getCategoryId();

		// A body category of 1 takes precedence over the category-based hint.
		if (photoStyle.getBodyCategory() == 1) {
			binding.tvTips.setText(R.string.half_body_photo_is_better);
		} else if (categoryId == MaterialCategory.FACE_SWAP
				|| categoryId == MaterialCategory.MULTI_FACE_SWAP
				|| categoryId == MaterialCategory.AI_PORTRAIT) {
			binding.tvTips.setText(R.string.select_face_to_swap);
		} else {
			binding.tvTips.setText(R.string.select_your_face);
		}

		binding.btnStart.setText(categoryId == MaterialCategory.AI_PORTRAIT? R.string.make_ai_portraits : R.string.action_generate);
		binding.btnGenerate.setLimitCondition(LimitCondition.obtainStyle(photoStyle));
	}

	private void scrollResultsTo(int adapterPosition) {
		if (binding == null || isDestroyed() || isFinishing()) {
			return;
		}
		// The offset centres an 80dp slot with a 12dp margin; e.g. a 1080px screen at density 3
		// gives 540 − 120 − 36 = 384px from the left edge.
		int width = DisplayUtils.getScreenWidth(this);
		int margin = DisplayUtils.dp2px(this, 12);
		int itemWidth = DisplayUtils.dp2px(this, 80);
		RecyclerView.LayoutManager layoutManager = binding.rvStyles.getLayoutManager();
		if (layoutManager instanceof LinearLayoutManager) {
			((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(adapterPosition,
					width / 2 - itemWidth / 2 - margin);
		} else {
			// Other layout managers only bring the item into view, without centring it.
			binding.rvStyles.scrollToPosition(adapterPosition);

		}
	}

	private void expandBottomSheet(BottomSheetBehavior behavior, View view) {
		// The mask is shown before expanding, so taps outside the sheet can hide it.
		binding.viewSheetMask.setVisibility(View.VISIBLE);
		behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
	}

	private static void collapseBottomSheet(BottomSheetBehavior behavior, View view) {
		behavior.setState(BottomSheetBehavior.STATE_HIDDEN);
	}

	private void onPhotoPicked(AnalyzeStep.Output output) {
		// The picked photo replaces any photo chosen from the thumbnails before generation starts.
		selectedImagePath = output.getPhotoPath();

		// Runs the generate handler at once, so picking a photo starts generation when a style is
		// selected.
		binding.btnGenerate.callOnClick();
	}

	/**
	 * Puts the extras that restoreState reads on first creation.
	 */
	public static void launch(Context context, PhotoStyleGroup styleGroup,
									   PhotoStyle selectStyle) {
		Intent intent = new Intent(context, AiPortraitUploadActivity.class);
		intent.putExtra(EXTRA_STYLE_GROUP, styleGroup);
		intent.putExtra(EXTRA_SELECT_STYLE, selectStyle);
		context.startActivity(intent);
	}
}
