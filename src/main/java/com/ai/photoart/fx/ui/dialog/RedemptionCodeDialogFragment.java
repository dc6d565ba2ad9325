/*
 * Non-cancelable input dialog for a redemption code. The keyboard opens shortly after creation,
 * and Done, Search or Enter acts like OK. OK with empty input shakes the field. Otherwise
 * Callback.onCodeEntered decides: true dismisses and false shakes. Cancel reports onCancel and
 * dismisses. A global layout listener pads the bottom of the root by the shrink of the visible
 * window frame so the input stays above the keyboard.
 */
package com.ai.photoart.fx.ui.dialog;

import android.animation.ObjectAnimator;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.databinding.DialogRedemptionCodeBinding;
import com.ai.photoart.fx.settings.AppSettings;
import com.ai.photoart.fx.ui.common.BaseDialogFragment;
import com.generator.art.ai.R;

public class RedemptionCodeDialogFragment extends BaseDialogFragment {

    private DialogRedemptionCodeBinding binding;

    private Callback callback;

    /**
     * The InputDialog style must be set before show to take effect. Exceptions from showing are
     * printed and swallowed.
     */
    public static void show(final FragmentManager fm, Callback callback) {
        RedemptionCodeDialogFragment fragment = new RedemptionCodeDialogFragment();
        try {
            fragment.callback = callback;
            fragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.InputDialog);
            fragment.show(fm, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = DialogRedemptionCodeBinding.inflate(inflater, container, false);
        binding.etInput.setOnEditorActionListener(this::onEditorAction);
        // Deferred 150 ms because during onCreateView the view is not yet attached to a window and
        // cannot take focus.
        binding.etInput.postDelayed(this::showKeyboard, 150);

        binding.btnCancel.setOnClickListener(this::onCancelClick);
        binding.btnOk.setOnClickListener(this::onConfirmClick);
        return binding.getRoot();
    }

    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE
                || actionId == EditorInfo.IME_ACTION_SEARCH
                || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            binding.btnOk.callOnClick();
            return true;
        }
        return false;
    }

    private void showKeyboard() {
        // 自动弹出输入法
        binding.etInput.requestFocus();
        // Guards against the fragment being detached during the 150 ms delay.
        if (getContext() != null) {
            InputMethodManager imm = getContext().getSystemService(InputMethodManager.class);
            // the service name is a hidden string; when it comes out blank there is no service and no keyboard is shown
            if (imm != null) {
                imm.showSoftInput(binding.etInput, 0);
            }
        }
    }

    private void onCancelClick(View v) {
        if (callback != null) {
            callback.onCancel();
        }
        dismissAllowingStateLoss();
    }

    private void onConfirmClick(View v) {
        Editable editable = binding.etInput.getText();
        // Empty input plays a damped horizontal shake: keyframes 0, 25, -25, 15, -15, 6, -6, 0
        // over 500 ms. The property name is built by AppSettings.key.
        if (editable == null || TextUtils.isEmpty(editable.toString())) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(binding.etInput, AppSettings.key(StringDecoder.decode("", ""), View.TRANSLATION_X.getName()), 0, 25, -25, 15, -15, 6, -6, 0);
            animator.setDuration(500);
            animator.start();
            return;
        }

        if (callback != null) {
            // The callback's answer controls dismissal: a rejected code keeps the dialog open and
            // shakes the field. Without a callback, any non-empty code just dismisses.
            boolean isValid = callback.onCodeEntered(editable.toString());
            if (isValid) {
                dismissAllowingStateLoss();
            } else {
                ObjectAnimator animator = ObjectAnimator.ofFloat(binding.etInput, AppSettings.key(StringDecoder.decode("", ""), View.TRANSLATION_X.getName()), 0, 25, -25, 15, -15, 6, -6, 0);
                animator.setDuration(500);
                animator.start();
            }
        } else {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The dialog cannot be closed by back or an outside touch, so only Cancel or an accepted
        // code close it.
        setCancelable(false);
        addKeyboardListener();
    }

    /**
     * The first layout pass stores the visible frame height as the baseline, and later passes pad
     * the root by baseline minus current height. Example: baseline 2200 px and 1400 px with the
     * keyboard up give 800 px of padding; when the keyboard closes, the padding goes back to 0.
     */
    private void addKeyboardListener() {
        final View rootContainer = binding.rootContainer;
        rootContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private int previousHeight;
            private int lastKeyboardHeight;

            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                rootContainer.getWindowVisibleDisplayFrame(r);
                int currentHeight = r.height();
                // Zero means no baseline yet; once set, the baseline is never updated.
                if (previousHeight == 0) {
                    previousHeight = currentHeight;
                    return;
                }
                int keyboardHeight = previousHeight - currentHeight;
                // 两次布局变化的键盘高度保持一致，没变化，不需要更新
                if (lastKeyboardHeight == keyboardHeight) {
                    return;
                }

                // 更新上次键盘高度，更新 padding
                lastKeyboardHeight = keyboardHeight;
                binding.rootContainer.setPadding(0, 0, 0, keyboardHeight);
            }
        });
    }

    /**
     * onCodeEntered returns whether the code was accepted; that answer decides whether the dialog
     * closes.
     */
    public interface Callback {
        boolean onCodeEntered(String code);

        void onCancel();
    }
}
