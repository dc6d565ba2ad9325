/*
 * Screen where the user writes a prompt, optionally attaches photos and picks output options, then
 * starts an image or video generation task. The category (CHAT_VIDEO or CHAT_IMAGE) and the
 * ChatToGenerateModel come from saved state or the intent, and the activity finishes at once if
 * either is missing. resolveTaskType derives the task type from the category plus whether any
 * image is attached, and that type drives the credits lookup, the picker, the style options and
 * the generation call. Generation passes through checkLimitAndRun and then
 * ChatToGenerateViewModel; a result opens TaskProcessActivity, and an error shows a retry dialog
 * backed by DialogCallback.
 */
package com.ai.photoart.fx.ui.text2video;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.ConcatAdapter;

import com.ai.photoart.fx.beans.ErrorCode;
import com.ai.photoart.fx.beans.ErrorConfig;
import com.ai.photoart.fx.beans.LimitCondition;
import com.ai.photoart.fx.beans.PhotoStyleBusiness;
import com.ai.photoart.fx.billing.beans.BillingUtm;
import com.ai.photoart.fx.billing.BillingManager;
import com.ai.photoart.fx.common.utils.AnalyticsUtils;
import com.ai.photoart.fx.contract.basic.ContractResultLauncher;
import com.ai.photoart.fx.contract.chain.ChainContract;
import com.ai.photoart.fx.contract.media.config.PickerConfig;
import com.ai.photoart.fx.contract.media.step.PickerInput;
import com.ai.photoart.fx.contract.media.step.PickerOutput;
import com.ai.photoart.fx.databinding.ActivityChatToGenerateBinding;
import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.material.MaterialConfigParser;
import com.ai.photoart.fx.material.model.MaterialCategory;
import com.ai.photoart.fx.model.ChatToGenerateModel;
import com.ai.photoart.fx.model.OutputConfig;
import com.ai.photoart.fx.settings.AppSettings;
import com.ai.photoart.fx.ui.common.BaseActivity;
import com.ai.photoart.fx.ui.common.view.OutputConfigView;
import com.ai.photoart.fx.ui.common.view.PromptInputView;
import com.ai.photoart.fx.ui.dialog.CommonDialogFragment;
import com.ai.photoart.fx.ui.dialog.PromptAssistantDialogFragment;
import com.ai.photoart.fx.ui.photo.basic.StyleRepository;
import com.ai.photoart.fx.ui.task.TaskProcessActivity;
import com.ai.photoart.fx.ui.task.viewmodel.TaskCreditsViewModel;
import com.ai.photoart.fx.ui.text2video.adapter.PhotoSelectAdapter;
import com.ai.photoart.fx.ui.text2video.viewmodel.ChatToGenerateViewModel;
import com.ai.photoart.fx.users.UserInfo;
import com.ai.photoart.fx.users.UserManager;
import app.business.BusinessTypes;
import app.business.ModelDescriptor;
import app.config.GenerationOptions;
import picker.PickerContracts;
import com.generator.art.ai.R;

import java.util.List;
import java.util.Locale;

/**
 * Acts as the listener for both the prompt view and the output options view; initViews registers
 * it with each.
 */
public class ChatToGenerateActivity extends BaseActivity implements PromptInputView.PromptInputListener,
        OutputConfigView.OutputConfigListener {
	
	/**
	 * The same keys name the intent extras, the saved-state entries and the result extras written
	 * on back.
	 */
	public static final String EXTRA_CATEGORY_ID = AppSettings.key(StringDecoder.decode("", ""), "EXTRA_CATEGORY_ID");
	private static final String BILLING_SCENE = StringDecoder.decode("", "");
	public static final String EXTRA_MODEL = AppSettings.key(StringDecoder.decode("", ""), "EXTRA_MODEL");
	
	private ActivityChatToGenerateBinding binding;
	/**
	 * Package-private because DialogCallback reads it to retry generation.
	 */
	ChatToGenerateViewModel viewModel;
	private TaskCreditsViewModel creditsViewModel;
	private PhotoSelectAdapter imageAdapter;
	private PhotoSelectAdapter pickerAdapter;
	
	private MaterialCategory category;
	/**
	 * Mutated in place by prompt, photo and output-option changes; it is what gets saved, returned
	 * on back and sent to generate.
	 */
	ChatToGenerateModel generateModel;
	/**
	 * Kept so that a new keyboard inset can cancel a height animation that is still running.
	 */
	ValueAnimator heightAnimator;
	/**
	 * Non-null only while the assistant dialog is open; onDismiss clears it, and onApplyInsets
	 * forwards the keyboard height to it.
	 */
	private PromptAssistantDialogFragment promptAssistant;
	
	/**
	 * Created as a field initializer, so it exists before onCreate runs; picked photos arrive in
	 * onPhotoPicked.
	 */
	private final ContractResultLauncher<ChainContract<PickerInput, PickerOutput>, PickerInput, PickerOutput> pickPhotoLauncher = registerContractLauncher(
			PickerContracts.photoPicker(),
			this::onPhotoPicked
	);
	
	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		intent.putExtra(EXTRA_CATEGORY_ID, category);
		intent.putExtra(EXTRA_MODEL, generateModel);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		// Set before super.onCreate; lockPortraitOrientation skips API 26.
		lockPortraitOrientation();
		super.onCreate(savedInstanceState);
		
		// Later code dereferences category and generateModel without checks, so the activity
		// finishes here before inflating anything.
		if (!restoreArguments(savedInstanceState, getIntent())) {
			finish();
			return;
		}
		
		binding = ActivityChatToGenerateBinding.inflate(getLayoutInflater());
		setContentView(binding.getRoot());
		
		// initViews runs before observeViewModels, so until observeViewModels creates it
		// creditsViewModel is null; refreshCredits and onOutputConfigChanged check for that.
		setupWindowInsets();
		initViews();
		observeViewModels();
		
		AnalyticsUtils.logStringEvent(StringDecoder.decode("", ""),
				StringDecoder.decode("", ""),
				generateModel.getUtmTag(),
				StringDecoder.decode("", ""),
				resolveTaskType().getName());
	}
	
	@Override
	protected void onSaveInstanceState(@NonNull Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable(EXTRA_CATEGORY_ID, category);
		outState.putParcelable(EXTRA_MODEL, generateModel);
	}
	
	@Override
	public void onPromptChanged(@NonNull String prompt) {
		generateModel.setPrompt(prompt);
		refreshCredits();
	}
	
	@Override
	public void onOutputConfigChanged(@NonNull OutputConfig outputConfig, boolean onlyAspectRatioChanged) {
		generateModel.setOutputConfig(outputConfig);
		// The labels are updated on every change, including aspect-ratio-only ones.
		showOutputConfig(outputConfig);
		if (!onlyAspectRatioChanged && creditsViewModel != null) {
			// Only refresh credits cost on resolution/duration changes.
			creditsViewModel.loadCredits(resolveTaskType().getName(), null, outputConfig.getResolution(), outputConfig.getDuration());
		}
	}
	
	@Override
	public void onPromptAction() {
		// The dialog opens at customContainer's current height, which animateInputHeight keeps
		// matched to the keyboard, and starts from the current prompt.
		promptAssistant = PromptAssistantDialogFragment.show(
				getSupportFragmentManager(),
				resolveTaskType(),
				binding.customContainer.getLayoutParams().height,
				generateModel.getPrompt(),
				new PromptAssistantDialogFragment.Callback() {
					@Override
					public void onPromptApplied(String prompt) {
						binding.makeVideoButton.setPromptText(prompt);
					}
					
					@Override
					public void onDismiss() {
						promptAssistant = null;
					}
				}
		);
	}
	
	private void setupWindowInsets() {
		// Only this view receives the insets; onApplyInsets both pads it and resizes the input
		// container.
		ViewCompat.setOnApplyWindowInsetsListener(binding.reportButton, this::onApplyInsets);
	}
	
	private void observeViewModels() {
		AppSettings.getInstance().liveData.getVipTypeLiveData().observe(this, new Observer<Integer>() {
			@Override
			public void onChanged(Integer integer) {
				updateCreditsBadgeVisibility(integer);
			}
		});
		UserManager.getInstance().getUserInfoLiveData().observe(this, new Observer<UserInfo>() {
			@Override
			public void onChanged(UserInfo userInfo) {
				onUserInfoChanged(userInfo);
			}
		});
		
		viewModel = new ViewModelProvider(this).get(ChatToGenerateViewModel.class);
		// Success and error each arrive paired with the task type that was used.
		viewModel.getResult().observe(this, new Observer<Pair<ModelDescriptor, String>>() {
			@Override
			public void onChanged(Pair<ModelDescriptor, String> pair) {
				onTaskCreated(pair);
			}
		});
		viewModel.getError().observe(this, new Observer<Pair<ModelDescriptor, ErrorCode>>() {
			@Override
			public void onChanged(Pair<ModelDescriptor, ErrorCode> pair) {
				onTaskError(pair);
			}
		});
		
		creditsViewModel = new ViewModelProvider(this).get(TaskCreditsViewModel.class);
		// The emitted value is ignored; onCreditsUpdated rereads the current cost from the view
		// model.
		creditsViewModel.getCreditsLiveData().observe(this, new Observer<Integer>() {
			@Override
			public void onChanged(Integer integer) {
				onCreditsUpdated(integer);
			}
		});
		// Load credits for the current resolution and duration.
		creditsViewModel.loadCredits(resolveTaskType().getName(), null,
				generateModel.getOutputConfig().getResolution(), generateModel.getOutputConfig().getDuration());
	}
	
	@NonNull
	private ModelDescriptor resolveTaskType() {
		boolean hasInputImage = !generateModel.getImagePaths().isEmpty();
		switch (category) {
			case CHAT_VIDEO:
				return hasInputImage ? BusinessTypes.IMAGE_TO_VIDEO : BusinessTypes.TEXT_TO_VIDEO;
			case CHAT_IMAGE:
				return hasInputImage ? BusinessTypes.IMAGE_TO_IMAGE : BusinessTypes.TEXT_TO_IMAGE;
			default:
				break;
		}
		return BusinessTypes.FALLBACK;
	}
	
	/**
	 * Builds the same extras as start but leaves launching to the caller, which can then read the
	 * result set in onBackPressed.
	 */
	public static Intent createIntent(@NonNull Context context,
									  @NonNull MaterialCategory categoryId,
									  @NonNull ChatToGenerateModel model) {
		Intent intent = new Intent(context, ChatToGenerateActivity.class);
		intent.putExtra(EXTRA_CATEGORY_ID, categoryId);
		intent.putExtra(EXTRA_MODEL, model);
		return intent;
	}
	
	public static void start(@NonNull Context context,
							 @NonNull MaterialCategory categoryId,
							 @NonNull ChatToGenerateModel model) {
		Intent intent = new Intent(context, ChatToGenerateActivity.class);
		intent.putExtra(EXTRA_CATEGORY_ID, categoryId);
		intent.putExtra(EXTRA_MODEL, model);
		context.startActivity(intent);
	}
	
	private void initViews() {
		// reportButton and backButton both lead to onBackPressed.
		binding.reportButton.setOnClickListener(this::onBackIconClicked);
		binding.backButton.setOnClickListener(this::onCloseClicked);
		binding.changeOriginButton.setOnClickListener(this::onBuyCreditsClicked);
		
		PhotoSelectAdapter.OnPhotoActionListener imageListener = new PhotoSelectAdapter.OnPhotoActionListener() {
			@Override
			public void onPhotoClick(String path) {
			
			}
			
			@Override
			public void onPhotoRemove(String path) {
				// Edits the model's own list, then reshows the picker tile and recomputes the
				// options, since removing the last photo turns an image-to-X type back into
				// text-to-X.
				generateModel.getImagePaths().remove(path);
				imageAdapter.setItems(generateModel.getImagePaths());
				updatePickerState();
				refreshStyleConfig();
			}
		};
		imageAdapter = new PhotoSelectAdapter(imageListener);
		PhotoSelectAdapter.OnPhotoActionListener pickerListener = new PhotoSelectAdapter.OnPhotoActionListener() {
			@Override
			public void onPhotoClick(String none) {
				// An empty path marks the placeholder tile; the picker opens with the current task
				// type name.
				if (TextUtils.isEmpty(none)) {
					pickPhotoLauncher.launch(new PickerInput(
							resolveTaskType().getName(),
							PickerConfig.standard()
					));
				}
			}
			
			@Override
			public void onPhotoRemove(String path) {
			}
		};
		pickerAdapter = new PhotoSelectAdapter(pickerListener);
		imageAdapter.setItems(generateModel.getImagePaths());
		updatePickerState();
		// One list: selected photos first, then the picker placeholder tile.
		binding.redoButton.setAdapter(new ConcatAdapter(imageAdapter, pickerAdapter));
		
		binding.makeVideoButton.setCallback(this);
		binding.makeVideoButton.setPromptHint(getString(R.string.what_do_you_want_to_create));
		binding.makeVideoButton.setTextAndSelect(generateModel.getPrompt(), true);
		// The keyboard is shown after 150 ms rather than at once.
		binding.makeVideoButton.showKeyboardDelayed(getWindow(), 150L);
		binding.customButton.setOnClickListener(this::onGenerateClicked);
		
		// All three buttons only refocus the prompt; applyExtraOutputConfig shows each one only
		// when its option list is non-empty.
		binding.imgToImgButton.setOnClickListener(this::onInputHintClicked);
		binding.gridPhotoButton.setOnClickListener(this::onInputTitleClicked);
		binding.imageEditorButton.setOnClickListener(this::onInputActionClicked);
		
		binding.business.setCallback(this);
		binding.business.setTitles(getString(R.string.aspect_ratio),
				getString(R.string.resolution),
				getString(R.string.duration));
		
		// Runs last, so the options for the initial task type show once the adapters hold the
		// starting photos.
		refreshStyleConfig();
	}
	
	private WindowInsetsCompat onApplyInsets(View v, WindowInsetsCompat insets) {
		
		Insets barInsets = insets.getInsets(
				WindowInsetsCompat.Type.systemBars()
						| WindowInsetsCompat.Type.displayCutout()
		);
		
		binding.reportButton.setPadding(
				barInsets.left,
				barInsets.top,
				barInsets.right,
				barInsets.bottom
		);
		
		Insets basicInsets = insets.getInsets(
				WindowInsetsCompat.Type.systemBars()
						| WindowInsetsCompat.Type.displayCutout()
						| WindowInsetsCompat.Type.ime()
		);
		
		int imeBottom = basicInsets.bottom - barInsets.bottom;
		if (imeBottom > 0) {
			// if ime insets > bottom bar insets.
			animateInputHeight(imeBottom);
		}
		if (promptAssistant != null) {
			promptAssistant.applyHeight(imeBottom);
		}
		return insets;
	}
	
	private void updateCreditsBadgeVisibility(Integer integer) {
		// Any non-zero VIP type shows the credits button; 0 hides it.
		binding.changeOriginButton.setVisibility(integer.intValue() != 0 ? View.VISIBLE : View.GONE);
	}
	
	private void onUserInfoChanged(UserInfo userInfo) {
		// With no user the balance shows 0.
		if (userInfo != null) {
			binding.changeOriginButton.setCreditNum(userInfo.getCreditNum());
		} else {
			binding.changeOriginButton.setCreditNum(0);
		}
	}
	
	private void onTaskCreated(Pair<ModelDescriptor, String> pair) {
		// The string half of the result pair is passed to TaskProcessActivity.
		TaskProcessActivity.start(this, pair.second);
		hideLoading();
	}
	
	private void onTaskError(Pair<ModelDescriptor, ErrorCode> pair) {
		hideLoading();
		// Retry reuses pair.first, the task type captured when generation started, rather than
		// resolving it again.
		final ErrorConfig.ErrorDisplay errorConfig = getErrorDisplay(pair.second);
		
		CommonDialogFragment.showTwoButtonDialog(getSupportFragmentManager(),
				errorConfig.title,
				errorConfig.desc,
				R.string.retry,
				R.string.cancel,
				new DialogCallback(this, pair));
		
		// The error code's name becomes the billing scene, tagged with the task type as it stands
		// now.
		handleErrorCode(pair.second, BillingUtm.obtain(this, pair.second.name(), resolveTaskType()));
	}
	
	private void onCreditsUpdated(Integer permanentCredits) {
		refreshCredits();
	}
	
	private void onBackIconClicked(View view) {
		onBackPressed();
	}
	
	private void onCloseClicked(View view) {
		onBackPressed();
	}
	
	private void onBuyCreditsClicked(View view) {
		BillingManager.openCreditsActivity(this,
				BillingUtm.obtain(this, BILLING_SCENE, resolveTaskType()));
	}
	
	private void onGenerateClicked(View view) {
		checkCreditsAndGenerate();
	}
	
	public void checkCreditsAndGenerate() {
		// Without the credits view model the cost is taken as 1.
		int current = creditsViewModel != null ? creditsViewModel.getCurrentCredits() : 1;
		
		AnalyticsUtils.logStringEvent(StringDecoder.decode("", ""),
				StringDecoder.decode("", ""),
				generateModel.getUtmTag(),
				StringDecoder.decode("", ""),
				resolveTaskType().getName());
		// onGenerateConfirmed runs only if checkLimitAndRun lets it through.
		checkLimitAndRun(LimitCondition.obtain(true, current),
				BillingUtm.obtain(this, BILLING_SCENE, resolveTaskType()),
				this::onGenerateConfirmed);
	}
	
	private void onGenerateConfirmed() {
		// The loading state is cleared by onTaskCreated, by onTaskError, or by Cancel in the retry
		// dialog.
		showLoading();
		AnalyticsUtils.logStringEvent(StringDecoder.decode("", ""),
				StringDecoder.decode("", ""),
				generateModel.getUtmTag(),
				StringDecoder.decode("", ""),
				resolveTaskType().getName());
		viewModel.generate(this, resolveTaskType(), generateModel);
	}
	
	private void onInputHintClicked(View v) {
		focusPrompt();
	}
	
	private void onInputTitleClicked(View v) {
		focusPrompt();
	}
	
	private void onInputActionClicked(View v) {
		focusPrompt();
	}
	
	private void focusPrompt() {
		binding.makeVideoButton.showKeyboardDelayed(getWindow(), 0);
	}
	
	private void onPhotoPicked(PickerOutput output) {
		String path = output.getPhotoPath();
		List<String> paths = generateModel.getImagePaths();
		// No duplicate check: the same path can be added twice. updatePickerState then hides the
		// tile once the limit is reached.
		paths.add(path);
		imageAdapter.setItems(paths);
		updatePickerState();
		refreshStyleConfig();
	}
	
	private void refreshCredits() {
		// -1 means no cost is known; the button needs a known cost (0 or more) and a non-empty
		// prompt. For example, a cost of 3 with an empty prompt leaves it disabled.
		int credits = creditsViewModel != null ? creditsViewModel.getCurrentCredits() : -1;
		binding.rewardButton.setText(credits == -1 ? StringDecoder.decode("", "") : String.valueOf(credits));
		binding.customButton.setEnabled(credits >= 0 && !TextUtils.isEmpty(generateModel.getPrompt()));
	}
	
	private void updatePickerState() {
		// Image mode allows up to 5 photos: 4 still shows the tile, 5 hides it. Video and any
		// other category allow one.
		boolean visible = false;
		switch (category) {
			case CHAT_IMAGE:
				visible = generateModel.getImagePaths().size() < 5;
				break;
			case CHAT_VIDEO:
			default:
				visible = generateModel.getImagePaths().isEmpty();
				break;
		}
		pickerAdapter.setPlaceholderVisible(visible);
	}
	
	private void refreshStyleConfig() {
		// If the task type has no business entry, config stays null, which hides the options panel
		// and all three option buttons.
		binding.createLabel.setText(category == MaterialCategory.CHAT_IMAGE ? R.string.create_image : R.string.create_video);
		ModelDescriptor type = resolveTaskType();
		PhotoStyleBusiness business = StyleRepository.getInstance().findBusiness(type.getName());
		GenerationOptions config = null;
		if (business != null) {
			config = MaterialConfigParser.parseMaterialModel(business.getExtraConfig());
		}
		applyExtraOutputConfig(config);
	}
	
	private void applyExtraOutputConfig(@Nullable GenerationOptions config) {
		// applyOptions also receives a null config.
		binding.business.applyOptions(config, generateModel.getOutputConfig());
		binding.business.setVisibility(config != null ? View.VISIBLE : View.GONE);
		binding.imgToImgButton.setVisibility(config != null && config.getAspectRatioList() != null && !config.getAspectRatioList().isEmpty() ? View.VISIBLE : View.GONE);
		binding.gridPhotoButton.setVisibility(config != null && config.getResolutionList() != null && !config.getResolutionList().isEmpty() ? View.VISIBLE : View.GONE);
		binding.imageEditorButton.setVisibility(config != null && config.getDurationList() != null && !config.getDurationList().isEmpty() ? View.VISIBLE : View.GONE);
	}
	
	private void showOutputConfig(@NonNull OutputConfig config) {
		String resolution = config.getResolution();
		// An empty resolution, or one matching the fixed keyword ignoring case, is shown as Auto;
		// the aspect ratio below follows the same rule.
		if (TextUtils.isEmpty(resolution) || StringDecoder.decode("", "").equalsIgnoreCase(resolution)) {
			binding.rewardIntersCancelButton.setText(R.string.auto);
		} else {
			binding.rewardIntersCancelButton.setText(resolution);
		}
		
		Integer duration = config.getDuration();
		if (duration == null) {
			binding.saveButton.setText(R.string.auto);
		} else {
			// Locale.ENGLISH keeps the digits ASCII whatever the device locale is.
			binding.saveButton.setText(String.format(Locale.ENGLISH, StringDecoder.decode("", ""), duration));
		}
		
		String aspectRatio = config.getAspectRatio();
		if (TextUtils.isEmpty(aspectRatio) || StringDecoder.decode("", "").equalsIgnoreCase(aspectRatio)) {
			binding.seriesPhotoButton.setText(R.string.auto);
		} else {
			binding.seriesPhotoButton.setText(aspectRatio);
		}
	}
	
	private void animateInputHeight(int imeBottom) {
		// Cancelling first stops two animators from writing to the same layout params.
		if (heightAnimator != null) {
			heightAnimator.cancel();
		}
		
		final ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) binding.customContainer.getLayoutParams();
		// Animates from the current height to the keyboard height over 300 ms.
		heightAnimator = ValueAnimator.ofInt(params.height, imeBottom);
		heightAnimator.addUpdateListener(anim -> onHeightAnimated(params, anim));
		heightAnimator.setDuration(300);
		heightAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
		heightAnimator.start();
	}
	
	private void onHeightAnimated(ConstraintLayout.LayoutParams params, ValueAnimator anim) {
		final int height = (int) anim.getAnimatedValue();
		// Guards against updates that arrive when binding is null.
		if (binding != null) {
			params.height = height;
			binding.customContainer.setLayoutParams(params);
		}
	}
	
	private boolean restoreArguments(@Nullable Bundle savedInstanceState, @Nullable Intent intent) {
		// Saved state takes precedence over the intent; the result is false unless both values are
		// found.
		if (savedInstanceState != null) {
			category = (MaterialCategory) savedInstanceState.getSerializable(EXTRA_CATEGORY_ID);
			generateModel = savedInstanceState.getParcelable(EXTRA_MODEL);
		} else if (intent != null) {
			category = (MaterialCategory) intent.getSerializableExtra(EXTRA_CATEGORY_ID);
			generateModel = intent.getParcelableExtra(EXTRA_MODEL);
		}
		return category != null && generateModel != null;
	}
	
	private void lockPortraitOrientation() {
		// The portrait lock is skipped on API 26 (O).
		if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}
}
