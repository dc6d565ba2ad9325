/*
 * Shows a five-star rating prompt as a dialog fragment and sends the user's choice to feedback,
 * the app store or a plain dismissal. Touches on the star row set starRating and call showStars.
 * showStars fills the stars, swaps the header image and texts, and reveals the action button with
 * a label that depends on the rating. The action button and the back button then call a
 * RateDialogListener built in onViewCreated. Its callbacks log an analytics event, may open the
 * feedback screen or the store and set a LuckyChancePrefs flag, and each one dismisses the dialog.
 * The binding and the listener exist only after onCreateView and onViewCreated, so the handlers
 * depend on that order.
 */
package com.ai.photoart.fx.ui.setting;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.ai.photoart.fx.common.utils.AnalyticsUtils;
import com.ai.photoart.fx.common.utils.DisplayUtils;
import com.ai.photoart.fx.databinding.DialogFiveRateTipBinding;
import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.settings.AppSettings;
import com.ai.photoart.fx.ui.common.BaseDialogFragment;
import com.generator.art.ai.R;
import com.quametix.common.utils.LogUtils;

public class FiveRateTipDialogFragment extends BaseDialogFragment {
    /**
     * Created in onCreateView; every handler and showStars read it, so none of them may run before
     * the view exists.
     */
    private DialogFiveRateTipBinding binding;
    /**
     * Assigned in onViewCreated; both click handlers check it for null and do nothing until it is
     * set.
     */
    private RateDialogListener listener;

    /**
     * Last x coordinate that onStarTouch received; it is kept after the event is handled.
     */
    private float touchX;
    /**
     * 0 until a touch first lands on a star, then 1 to 5; 5 leads to the store and any lower value
     * leads to feedback.
     */
    private int starRating = 0;

    /**
     * Actions the dialog can take once the user responds; onViewCreated installs the only
     * implementation shown, and each of its methods dismisses the dialog.
     */
    public interface RateDialogListener {

        void onFeedback(int rating);

        void onRate();

        void onLater();

        void onOpenStore();

        void onClose();
    }


    /**
     * Looks up the display label of the application whose package name is decoded here. Any
     * failure, such as an unknown package or a detached fragment, is swallowed and null is
     * returned; showStars then substitutes a decoded fallback.
     */
    private String getAppName(){
        String appName = null;
        try {
            PackageManager packageManager = getContext().getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(StringDecoder.decode("", ""), 0);
            appName = packageManager.getApplicationLabel(applicationInfo).toString();
        } catch (Exception e){
            // the app name stays null when it cannot be resolved
        }
        return appName;
    }

    private void onActionClick(View view) {
        if(view.getVisibility() != View.VISIBLE){
            return;
        }
        // The button is disabled before dispatch so repeated taps cannot fire a second callback
        // while the dialog is being dismissed.
        view.setEnabled(false);
        if (listener != null) {
            // A hidden action button means no star has been chosen yet, so the back button only
            // closes; once a rating exists it counts as rate for 5 stars and as later for 1 to 4.
            if(binding.boostButton.getVisibility() != View.VISIBLE){
                listener.onClose();
            }
            else if (starRating == 5) {
                listener.onRate();
            } else {
                listener.onLater();
            }
        }
    }

    private void onRateButtonClick(View view) {
        if (listener != null) {
            // The action button becomes visible only through showStars, so starRating is already 1
            // to 5 here; for example, 3 stars sends onFeedback(3) and 5 stars opens the store.
            if (starRating == 5) {
                listener.onOpenStore();
            } else {
                listener.onFeedback(starRating);
            }
        }
    }

    /**
     * Maps each touch on the star container to a rating by comparing its x coordinate with the
     * left and right edges of the five star views, checked in order from first to last.
     */
    private boolean onStarTouch(View view, MotionEvent event) {
        touchX = event.getX();
        LogUtils.info(StringDecoder.decode("", ""),
                StringDecoder.decode("", "") + touchX);
        // Bounds are strict, so an x exactly on an edge or between two stars matches no branch and
        // leaves the rating and images unchanged; if star four spanned 300 to 360, x = 320 would
        // select 4 while x = 300 would select nothing.
        if(touchX > binding.gridPhotoButton.getLeft() && touchX < binding.gridPhotoButton.getRight()){
            showStars(1);
            starRating = 1;
        } else if(touchX > binding.imageEditorButton.getLeft() && touchX < binding.imageEditorButton.getRight()) {
            showStars(2);
            starRating = 2;
        } else if(touchX > binding.imgToImgButton.getLeft() && touchX < binding.imgToImgButton.getRight()) {
            showStars(3);
            starRating = 3;
        } else if(touchX > binding.ivStar4.getLeft() && touchX < binding.ivStar4.getRight()) {
            showStars(4);
            starRating = 4;
        } else if(touchX > binding.ivStar5.getLeft() && touchX < binding.ivStar5.getRight()) {
            showStars(5);
            starRating = 5;
        }
        // Returning true consumes the whole gesture, and the action type is never checked, so
        // every move event re-evaluates the rating and a drag across the row updates it live.
        return true;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Create a new Dialog and attach the key and cancel listeners to it
        final Dialog dialog = new Dialog(getContext(), getTheme());
        dialog.setOnKeyListener(this::onDialogKey);
        dialog.setOnCancelListener(this::onCancelDialog);
        return dialog;
    }

    private boolean onDialogKey(DialogInterface dlg, int keyCode, KeyEvent event) {
        // Only the key-up of Back is handled here; its key-down and all other keys return false
        // and keep the dialog's default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            // Hides the dialog
            dismissAllowingStateLoss();
            // onCancel is called directly after dismissing because this listener consumes the
            // event, so the dialog's own back handling does not run to cancel it.
            this.onCancel(dlg);
            return true;
        } else {
            return false; // pass on to be processed as normal
        }
    }

    private void onCancelDialog(DialogInterface dlg) {
        // Any cancel of the dialog also dismisses the fragment, allowing state loss so the call is
        // not rejected after the host has saved its state.
        this.dismissAllowingStateLoss();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching to the container; the dialog fragment places the returned
        // root in the dialog.
        binding = DialogFiveRateTipBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Each callback logs an analytics event first and dismisses last; the feedback and store
        // paths also start a screen and set a LuckyChancePrefs flag in between.
        listener = new RateDialogListener() {
            @Override
            public void onFeedback(int rating) {
                AnalyticsUtils.logEventValue(StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""));
                FeedbackActivity.start(getContext());
                // Feedback sets the third flag, the store path sets the second, and the rate row
                // in SettingActivity sets the first.
                AppSettings.LuckyChancePrefs.markThirdFlagUsed(getContext());
                dismissAllowingStateLoss();
            }

            @Override
            public void onRate() {
                AnalyticsUtils.logEventValue(StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""));
                dismissAllowingStateLoss();
            }

            @Override
            public void onLater() {
                AnalyticsUtils.logEventValue(StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""));
                dismissAllowingStateLoss();
            }

            @Override
            public void onOpenStore() {
                AnalyticsUtils.logEventValue(StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""));
                DisplayUtils.openAppStore(getContext(), StringDecoder.decode("", ""));
                AppSettings.LuckyChancePrefs.markSecondFlagUsed(getContext());
                dismissAllowingStateLoss();
            }

            @Override
            public void onClose() {
                AnalyticsUtils.logEventValue(StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""));
                dismissAllowingStateLoss();
            }
        };

        // Runs after the listener is assigned, so the wired handlers never see it null once the
        // view is shown.
        setupViews();
    }

    @SuppressLint("ClickableViewAccessibility")
    public void setupViews() {
        // Initial state before any rating: the default header image, the thank-you title and text,
        // and a hidden action button.
        binding.changeOriginButton.setImageResource(2131165732);
        binding.tvTitle.setText(R.string.thanks_for_your_support);
        binding.tvContent.setText(R.string.give_us_five_star);
        binding.backButton.setOnClickListener(this::onActionClick);
        // Stays hidden until showStars reveals it; onActionClick reads this visibility to tell
        // whether a rating has been made.
        binding.boostButton.setVisibility(View.GONE);
        binding.boostButton.setOnClickListener(this::onRateButtonClick);
        // Touches are read from the container instead of per-star clicks, so a single drag can
        // move across stars.
        binding.customButton.setOnTouchListener(this::onStarTouch);
    }

    /**
     * For 1 to 5, sets that many leading stars selected and the rest unselected, and changes the
     * header image and texts; any other value only relabels and reveals the action button.
     */
    private void showStars(int stars) {
        // Only 5 gets the rate label and 1 to 4 all get feedback, which matches the
        // store-or-feedback split in onRateButtonClick.
        binding.boostButton.setText(stars == 5 ?  R.string.rate_us : R.string.feedback);
        binding.boostButton.setVisibility(View.VISIBLE);

        // 2131165731 marks a selected star, 2131165730 an unselected one
        switch (stars) {
            case 1:
                binding.gridPhotoButton.setImageResource(2131165731);
                binding.imageEditorButton.setImageResource(2131165730);
                binding.imgToImgButton.setImageResource(2131165730);
                binding.ivStar4.setImageResource(2131165730);
                binding.ivStar5.setImageResource(2131165730);

                // Ratings 1 and 2 share this header image, 4 and 5 share another, and 3 has its
                // own.
                binding.changeOriginButton.setImageResource(2131165727);
                binding.tvTitle.setText(R.string.rate_dialog_1_stars_txt);
                binding.tvContent.setText(R.string.welcome_feedback);
                break;
            case 2:
                binding.gridPhotoButton.setImageResource(2131165731);
                binding.imageEditorButton.setImageResource(2131165731);
                binding.imgToImgButton.setImageResource(2131165730);
                binding.ivStar4.setImageResource(2131165730);
                binding.ivStar5.setImageResource(2131165730);

                binding.changeOriginButton.setImageResource(2131165727);
                binding.tvTitle.setText(R.string.rate_dialog_2_stars_txt);
                binding.tvContent.setText(R.string.welcome_feedback);
                break;
            case 3:
                binding.gridPhotoButton.setImageResource(2131165731);
                binding.imageEditorButton.setImageResource(2131165731);
                binding.imgToImgButton.setImageResource(2131165731);
                binding.ivStar4.setImageResource(2131165730);
                binding.ivStar5.setImageResource(2131165730);

                binding.changeOriginButton.setImageResource(2131165729);
                binding.tvTitle.setText(R.string.rate_dialog_3_stars_txt);
                binding.tvContent.setText(R.string.welcome_feedback);
                break;
            case 4:
                binding.gridPhotoButton.setImageResource(2131165731);
                binding.imageEditorButton.setImageResource(2131165731);
                binding.imgToImgButton.setImageResource(2131165731);
                binding.ivStar4.setImageResource(2131165731);
                binding.ivStar5.setImageResource(2131165730);

                binding.changeOriginButton.setImageResource(2131165728);
                binding.tvTitle.setText(R.string.rate_dialog_4_stars_txt);
                binding.tvContent.setText(R.string.welcome_feedback);
                break;
            case 5:
                binding.gridPhotoButton.setImageResource(2131165731);
                binding.imageEditorButton.setImageResource(2131165731);
                binding.imgToImgButton.setImageResource(2131165731);
                binding.ivStar4.setImageResource(2131165731);
                binding.ivStar5.setImageResource(2131165731);

                binding.changeOriginButton.setImageResource(2131165728);
                binding.tvTitle.setText(R.string.rate_dialog_5_stars_txt);
                // Only the 5-star text names the app; a decoded default is used when the label
                // lookup gives null or an empty string.
                String appName = getAppName();
                if(TextUtils.isEmpty(appName)){
                    appName = StringDecoder.decode("", "");
                }
                binding.tvContent.setText(getString(R.string.to_store, appName));
                break;
        }
    }

    /**
     * show the dialog
     * @param manager fragment manager used to show the dialog
     */
    public static void showRateDialog(FragmentManager manager) {
        // Any exception from creating or showing the fragment, such as committing after the
        // manager has saved its state, is printed and no dialog appears.
        try {
            FiveRateTipDialogFragment dialog = new FiveRateTipDialogFragment();
            dialog.show(manager, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds an intent from a decoded action, a one-element string array extra, a decoded prefix
     * followed by the app name, an empty string extra and a decoded MIME type. It starts the
     * intent through a system chooser with a decoded title, and any failure, including no matching
     * activity or a detached fragment, is printed instead of thrown.
     */
    public void openChooser() {
        try {
            Intent intent = new Intent(StringDecoder.decode("", ""));
            intent.putExtra(StringDecoder.decode("", ""), new String[]{StringDecoder.decode("", "")});
            intent.putExtra(StringDecoder.decode("", ""), StringDecoder.decode("", "") + getString(R.string.app_name));
            intent.putExtra(StringDecoder.decode("", ""), "");
            intent.setType(StringDecoder.decode("", ""));
            getContext().startActivity(Intent.createChooser(intent, StringDecoder.decode("", "")));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
