/*
 * Shows a loading dialog with an optional message and an optional automatic dismiss. Every factory
 * goes through createAndShow, which shows the fragment and then stores the message, timeout and
 * listener. onCreateView applies the message, onViewCreated schedules the dismiss when the timeout
 * is positive, and onDismiss tells the listener.
 */
package com.ai.photoart.fx.ui.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.common.utils.ThreadUtils;
import com.ai.photoart.fx.databinding.DialogCommonLoadingBinding;
import com.ai.photoart.fx.ui.common.BaseDialogFragment;

public class CommonLoadingDialogFragment extends BaseDialogFragment {

    /**
     * Null keeps the layout's own loading text.
     */
    private CharSequence message;

    /**
     * A value of 0 or less means no automatic dismiss. Each factory overwrites this field, and the
     * message-only paths write 0, so the 1500 default applies only to a fragment shown without
     * createAndShow.
     */
    private long timeoutMillis = 1500L;

    private DialogCommonLoadingBinding binding;

    private DismissListener dismissListener;

    public static CommonLoadingDialogFragment showLoading(FragmentManager fragmentManager) {
        return showLoadingWithMessage(fragmentManager, null);
    }

    public static CommonLoadingDialogFragment showLoadingWithTimeout(FragmentManager fragmentManager,
                                                                     long timeoutMillis,
                                                                     DismissListener dismissListener) {
        return createAndShow(fragmentManager, null, timeoutMillis, dismissListener);
    }

    public static CommonLoadingDialogFragment showLoadingWithMessage(FragmentManager fragmentManager,
                                                                     CharSequence message) {
        return createAndShow(fragmentManager, message, 0L, null);
    }

    public static CommonLoadingDialogFragment createAndShow(FragmentManager fragmentManager,
                                                            CharSequence message, long timeoutMillis,
                                                            DismissListener dismissListener) {
        CommonLoadingDialogFragment commonLoadingDialogFragment = new CommonLoadingDialogFragment();
        try {
            // show() commits asynchronously, so the view is created later and still sees the
            // fields set just after. If show throws, the fields stay unset and the unshown
            // fragment is still returned, never null.
            commonLoadingDialogFragment.show(fragmentManager, StringDecoder.decode("", ""));
            commonLoadingDialogFragment.message = message;
            commonLoadingDialogFragment.timeoutMillis = timeoutMillis;
            commonLoadingDialogFragment.dismissListener = dismissListener;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return commonLoadingDialogFragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @androidx.annotation.Nullable ViewGroup container,
                             @androidx.annotation.Nullable Bundle savedInstanceState) {
        binding = DialogCommonLoadingBinding.inflate(inflater, container, false);
        if (message != null) {
            binding.tvLoading.setText(message);
        }
        return binding.getRoot();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Also fires for timeout dismissals, so the listener learns about every way the dialog
        // closes.
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @androidx.annotation.Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Example: a timeout of 2000 dismisses the dialog about 2 s after its view is created. Any
        // exception from that delayed dismiss is printed and ignored.
        if (timeoutMillis > 0L) {
            ThreadUtils.postDelayed(() -> {
                try {
                    dismissAllowingStateLoss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }, timeoutMillis);
        }

    }

    public interface DismissListener {
        void onDismiss();
    }
}
