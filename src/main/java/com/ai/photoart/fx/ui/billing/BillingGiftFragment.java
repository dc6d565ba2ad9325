/*
 * Shows a page with an hours/minutes/seconds countdown, underlined terms and privacy links, a
 * close button and a looping pulse animation. onCreateView inflates the binding and installs an
 * insets listener. onViewCreated then subscribes to the AppSettings VIP-type and countdown
 * LiveData, wires the links, starts the animator and posts a scroll-padding adjustment. A non-zero
 * VIP type finishes the host activity. The animator is paused, resumed and cancelled along with
 * the fragment lifecycle, and the disposables are cleared in onDestroy.
 */
package com.ai.photoart.fx.ui.billing;

import android.animation.ValueAnimator;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.animation.CycleInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.util.Pair;

import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.common.utils.DisplayUtils;
import com.ai.photoart.fx.databinding.FragmentBillingGiftBinding;
import com.ai.photoart.fx.settings.AppSettings;
import com.ai.photoart.fx.ui.common.BaseFragment;

import io.reactivex.disposables.CompositeDisposable;

import java.util.Locale;

@Deprecated
public class BillingGiftFragment extends BaseFragment {

    private FragmentBillingGiftBinding binding;
    private final CompositeDisposable disposables = new CompositeDisposable();
    private ValueAnimator pulseAnimator;

    public static BillingGiftFragment newInstance() {
        return new BillingGiftFragment();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // binding is already set here because onCreateView runs before onViewCreated.
        AppSettings.getInstance().liveData.getVipTypeLiveData().observe(this, this::onFinishedChanged);
        AppSettings.getInstance().liveData.getCountdownLiveData().observe(this, this::updateCountdown);
        binding.termsText.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        binding.privacyText.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        binding.termsText.setOnClickListener(this::onTermsClicked);
        binding.privacyText.setOnClickListener(this::onPrivacyClicked);
        startPulseAnimation();
        setupCloseListener();
        binding.customButton.post(this::adjustScrollPadding);
    }

    private void onFinishedChanged(Integer finished) {
        // Any non-zero value finishes the host activity, not only this fragment.
        if (finished != 0) {
            // Close the page
            getActivity().finish();
        }
    }

    /**
     * Uses the same digit split as the discount dialog, but each pair goes to its own view:
     * seconds to saveButton, minutes to minuteText and hours to libraryButton. Example: 7384 is
     * 2·3600 + 3·60 + 4, giving (0,2), (0,3) and (0,4). A value of zero or below writes zeros to
     * all three.
     */
    private void updateCountdown(Pair pair) {
        long remainTime = (Long) pair.second;
        if (remainTime > 0) {
            long seconds = remainTime % 60;
            long secondTen = seconds / 10;
            long secondOne = seconds % 10;
            long minutes = (remainTime % 3600) / 60;
            long minutesTen = minutes / 10;
            long minutesOne = minutes % 10;
            long hours = remainTime / 3600;
            long hoursTen = hours / 10;
            long hoursOne = hours % 10;
            binding.saveButton.setText(
                    String.format(Locale.getDefault(), StringDecoder.decode("", ""), secondTen, secondOne)
            );
            binding.minuteText.setText(
                    String.format(Locale.getDefault(), StringDecoder.decode("", ""), minutesTen, minutesOne)
            );
            binding.libraryButton.setText(
                    String.format(Locale.getDefault(), StringDecoder.decode("", ""), hoursTen, hoursOne)
            );
        } else {
            binding.saveButton.setText(
                    String.format(Locale.getDefault(), StringDecoder.decode("", ""), 0, 0)
            );
            binding.minuteText.setText(
                    String.format(Locale.getDefault(), StringDecoder.decode("", ""), 0, 0)
            );
            binding.libraryButton.setText(
                    String.format(Locale.getDefault(), StringDecoder.decode("", ""), 0, 0)
            );
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = FragmentBillingGiftBinding.inflate(inflater, container, false);
        // The insets listener is installed before the view is returned, so it is in place before
        // the first insets dispatch.
        setupInsets();
        return binding.getRoot();
    }

    public void close() {
        closePage();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (!disposables.isDisposed()) {
            disposables.dispose();
        }
        if (pulseAnimator != null) {
            // Listeners are removed before cancel so no callback reaches binding after
            // destruction.
            pulseAnimator.removeAllListeners();
            pulseAnimator.removeAllUpdateListeners();
            pulseAnimator.cancel();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing keeps the animator's progress, so resume continues from the same point in the
        // loop.
        if (pulseAnimator != null) {
            pulseAnimator.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (pulseAnimator != null) {
            pulseAnimator.resume();
        }
    }

    private void onTermsClicked(View view) {
        DisplayUtils.openLink(getContext(),
                StringDecoder.decode("", ""));
    }

    private void onPrivacyClicked(View view) {
        DisplayUtils.openLink(getContext(),
                StringDecoder.decode("", ""));
    }

    /**
     * Posted so that it runs after layout, when heights are real; the guards skip it once the view
     * is gone or the fragment is leaving. offset is the container height minus the content bottom.
     * For example, with a container of 1800 and a content bottom of 1500, a top padding of 300
     * pushes the content down; with a content bottom of 2100, it scrolls to 300 to show the end.
     */
    private void adjustScrollPadding() {
        if (binding != null && getContext() != null && !isDetached() && !isRemoving()) {
            // Pad the top when the content is shorter than its container, else scroll to the end
            int offset = binding.imgToImgButton.getHeight() - binding.contentLayout.getBottom();
            if (offset > 0) {
                binding.imgToImgButton.setPadding(0, offset, 0, 0);
            } else {
                binding.imgToImgButton.scrollTo(0, -offset);
            }
        }
    }

    private void setupCloseListener() {
        binding.boostButton.setOnClickListener(this::onCloseClicked);
    }

    private void onCloseClicked(View view) {
        close();
    }

    private void setupInsets() {
        binding.imageEditorButton.setOnApplyWindowInsetsListener(this::applyInsets);
    }

    /**
     * The top inset becomes gridPhotoButton's top margin and the bottom inset becomes
     * imgToImgButton's bottom margin. Both views must have ConstraintLayout parameters, or the
     * casts fail. The insets are returned unconsumed.
     */
    private WindowInsets applyInsets(View view, WindowInsets insets) {
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) binding.gridPhotoButton.getLayoutParams();
        lp.topMargin = insets.getSystemWindowInsetTop();
        binding.gridPhotoButton.setLayoutParams(lp);

        lp = (ConstraintLayout.LayoutParams) binding.imgToImgButton.getLayoutParams();
        lp.bottomMargin = insets.getSystemWindowInsetBottom();
        binding.imgToImgButton.setLayoutParams(lp);

        return insets;
    }

    /**
     * Same loop as in BillingCreditsActivity, but the pulse moves changeOriginButton and the Y
     * ratio is 24/54 ≈ 0.444. It reads getContext(), so it must run while the fragment is
     * attached, as it does from onViewCreated.
     */
    private void startPulseAnimation() {
        int pulseDistance = DisplayUtils.dp2px(getContext(), 4.0F);
        float manageScaleX = DisplayUtils.dp2px(getContext(), 32.0F) * 1.0F
                / (DisplayUtils.getScreenWidth(getContext()) - DisplayUtils.dp2px(getContext(), 32.0F));
        float manageScaleY = DisplayUtils.dp2px(getContext(), 24.0F) * 1.0F / DisplayUtils.dp2px(getContext(), 54.0F);

        long duration = 1500;
        Interpolator enterInterpolator  = new DecelerateInterpolator();
        Interpolator pulseInterpolator = new CycleInterpolator(2);
        pulseAnimator = ValueAnimator.ofFloat(0f, 1f);
        pulseAnimator.setDuration(duration);
        pulseAnimator.setRepeatCount(ValueAnimator.INFINITE);
        pulseAnimator.setInterpolator(new LinearInterpolator());
        pulseAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(@NonNull ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                if (binding == null) {
                    return;
                }

                // pulse
                float animatedPulse = pulseInterpolator.getInterpolation(value);
                binding.changeOriginButton.setTranslationX(pulseDistance * animatedPulse);

                if (value < 0.5f) {
                    float bottomXY = enterInterpolator.getInterpolation(value * 2);
                    binding.waitInBackgroundButton.setScaleX(1.0f + manageScaleX * bottomXY);
                    binding.waitInBackgroundButton.setScaleY(1.0f + manageScaleY * bottomXY);
                    binding.waitInBackgroundButton.setAlpha(0.2f * (1f - bottomXY));
                }

            }
        });
        pulseAnimator.start();
    }
}
