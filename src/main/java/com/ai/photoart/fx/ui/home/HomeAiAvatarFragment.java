/*
 * Shows up to three saved face photos from the app-settings photo-path list, highlights one of
 * them and opens the upload screen with the highlighted path. The list observer and the three
 * select methods all write `selectedImage` and the face stroke widths, and the continue button
 * reads `selectedImage`. `onCreateView` builds the binding first and then wires insets, clicks and
 * observers, so every helper can use `binding`. When the list is empty the faces are hidden,
 * continue is disabled and a floating bubble draws attention to the add-face button.
 */
package com.ai.photoart.fx.ui.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.animation.AnimationUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.ViewModelProvider;

import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.billing.BillingManager;
import com.ai.photoart.fx.billing.beans.BillingUtm;
import com.ai.photoart.fx.common.utils.DisplayUtils;
import com.ai.photoart.fx.databinding.FragmentHomeAiAvatarBinding;
import com.ai.photoart.fx.material.model.EntryType;
import com.ai.photoart.fx.settings.AppSettings;
import com.ai.photoart.fx.ui.common.BaseFragment;
import com.ai.photoart.fx.ui.photo.FacemeUploadActivity;
import com.ai.photoart.fx.ui.photo.basic.PhotoSelectActivity;
import com.ai.photoart.fx.ui.setting.SettingActivity;
import com.bumptech.glide.Glide;
import com.generator.art.ai.R;

import java.util.ArrayList;

public class HomeAiAvatarFragment extends BaseFragment {

    private static final String TAG = StringDecoder.decode("", "");

    private FragmentHomeAiAvatarBinding binding;
    private HomeViewModel viewModel;

    /**
     * Path of the highlighted face. It is reset to the first entry each time a list arrives,
     * replaced by face clicks, and passed unchanged to the upload screen.
     */
    private String selectedImage;

    private void setupInsets() {
        // The title's top margin is set to the status-bar inset so it sits below the system bar.
        // The insets are returned as received, so other views still get them.
        binding.rootContainer.setOnApplyWindowInsetsListener((v, insets) -> {
            ConstraintLayout.LayoutParams titleLayoutParams = (ConstraintLayout.LayoutParams) binding.lyTitle.getLayoutParams();
            titleLayoutParams.topMargin = insets.getSystemWindowInsetTop();
            binding.lyTitle.setLayoutParams(titleLayoutParams);
            return insets;
        });
    }

    private void observeViewModel() {
        // The fragment itself is the lifecycle owner, so updates arrive only while it is started.
        // The list is redrawn every time the stored paths change.
        AppSettings.getInstance().liveData.getPhotoPathsLiveData().observe(this, this::showAvatars);
        // Scoped to the host activity, so the same `HomeViewModel` instance is shared with
        // anything else in that activity. `getActivity()` is non-null here because this runs from
        // `onCreateView`.
        viewModel = new ViewModelProvider(getActivity()).get(HomeViewModel.class);
        viewModel.refreshStyles();
    }

    /**
     * Only the first three paths are used, and extra entries are ignored. For example, a list of
     * five shows faces 0 to 2 and resets the selection to entry 0. An empty list hides all faces
     * and leaves `selectedImage` at its previous value.
     */
    private void showAvatars(ArrayList<String> list) {
        int count = list.size();
        for (int i = 0; i < count; i++) {
            String img = list.get(i);
            if (i == 0) {
                // The first face is selected by default
                this.selectedImage = img;
                // A new list always moves the highlight back to face 0: it gets a 3dp stroke and
                // the others get none.
                binding.ivFace0.setStrokeWidth(DisplayUtils.dp2px(getContext(), 3f));
                binding.ivFace1.setStrokeWidth(DisplayUtils.dp2px(getContext(), 0f));
                binding.ivFace2.setStrokeWidth(DisplayUtils.dp2px(getContext(), 0f));
                Glide.with(this)
                        .load(img)
                        .placeholder(R.color.color_black_800)
                        .into(binding.ivFace0);
                // Each listener captures its own path, so a later list replaces both the image and
                // what a click selects.
                binding.ivFace0.setOnClickListener(v -> selectFirstAvatar(img, v));
            } else if (i == 1) {
                Glide.with(this)
                        .load(img)
                        .placeholder(R.color.color_black_800)
                        .into(binding.ivFace1);
                binding.ivFace1.setOnClickListener(v -> selectSecondAvatar(img, v));
            } else if (i == 2) {
                Glide.with(this)
                        .load(img)
                        .placeholder(R.color.color_black_800)
                        .into(binding.ivFace2);
                binding.ivFace2.setOnClickListener(v -> selectThirdAvatar(img, v));
            }
        }
        // With a count of 2, faces 0 and 1 are visible and face 2 is gone.
        binding.ivFace0.setVisibility(count >= 1 ? View.VISIBLE : View.GONE);
        binding.ivFace1.setVisibility(count >= 2 ? View.VISIBLE : View.GONE);
        binding.ivFace2.setVisibility(count >= 3 ? View.VISIBLE : View.GONE);
        if (count >= 1) {
            binding.btnContinue.setEnabled(true);
            binding.tvContinue.setEnabled(true);
            binding.ivMagic.setEnabled(true);
            // The animation is cleared before hiding so the bubble does not keep animating while
            // gone.
            binding.lyAddBubble.clearAnimation();
            binding.lyAddBubble.setVisibility(View.GONE);
        } else {
            binding.btnContinue.setEnabled(false);
            binding.tvContinue.setEnabled(false);
            binding.ivMagic.setEnabled(false);
            binding.lyAddBubble.setAnimation(
                    AnimationUtils.loadAnimation(getContext(), R.anim.bubble_float));
            binding.lyAddBubble.setVisibility(View.VISIBLE);
        }
    }

    private void setupClickListeners() {
        binding.btnUserProfile.setOnClickListener(this::openSettings);
        binding.btnBilling.setOnClickListener(this::openSubscription);

        binding.btnAddFace.setOnClickListener(this::openPhotoSelect);

        binding.btnContinue.setOnClickListener(this::openFacemeUpload);

        // Attached once here, so the background scrolls for as long as the view lives.
        binding.lyBg.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.scroll_cycle));
    }

    /**
     * Each of the three select methods stores its path and moves the 3dp stroke to its own face,
     * setting 0dp on the other two.
     */
    private void selectFirstAvatar(String img, View v) {
        selectedImage = img;
        binding.ivFace0.setStrokeWidth(DisplayUtils.dp2px(getContext(), 3f));
        binding.ivFace1.setStrokeWidth(DisplayUtils.dp2px(getContext(), 0f));
        binding.ivFace2.setStrokeWidth(DisplayUtils.dp2px(getContext(), 0f));
    }

    private void selectSecondAvatar(String img, View v) {
        selectedImage = img;
        binding.ivFace0.setStrokeWidth(DisplayUtils.dp2px(getContext(), 0f));
        binding.ivFace1.setStrokeWidth(DisplayUtils.dp2px(getContext(), 3f));
        binding.ivFace2.setStrokeWidth(DisplayUtils.dp2px(getContext(), 0f));
    }

    private void selectThirdAvatar(String img, View v) {
        selectedImage = img;
        binding.ivFace0.setStrokeWidth(DisplayUtils.dp2px(getContext(), 0f));
        binding.ivFace1.setStrokeWidth(DisplayUtils.dp2px(getContext(), 0f));
        binding.ivFace2.setStrokeWidth(DisplayUtils.dp2px(getContext(), 3f));
    }


    private void openSettings(View v) {
        SettingActivity.start(getContext());
    }

    private void openSubscription(View v) {
        BillingManager.openPurchase(getContext(), BillingUtm.obtain(getContext(), StringDecoder.decode("", "")));
    }

    private void openPhotoSelect(View v) {
        PhotoSelectActivity.launch(getContext(), EntryType.PICK_PHOTO, null, 201);
    }

    private void openFacemeUpload(View v) {
        // `selectedImage` comes from the last non-empty list or the last face click.
        FacemeUploadActivity.start(getContext(), selectedImage, 201);
    }


    public static HomeAiAvatarFragment newInstance() {
        return new HomeAiAvatarFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = FragmentHomeAiAvatarBinding.inflate(inflater, container, false);

        setupInsets();
        setupClickListeners();
        observeViewModel();

        return binding.getRoot();
    }

    /**
     * Stops both animations and hides the bubble when the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        binding.lyBg.clearAnimation();
        binding.lyAddBubble.clearAnimation();
        binding.lyAddBubble.setVisibility(View.GONE);
    }
}
