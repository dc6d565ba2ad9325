/*
 * Shows a small notice that closes itself 1.5 seconds after its view is built, or sooner when the
 * user taps anywhere on it. The delayed close is posted to a main-thread handler in onCreateView,
 * and every pending message on that handler is dropped in onDestroyView, so a notice that was
 * closed early never gets a second dismiss call.
 */
package com.ai.photoart.fx.ui.dialog;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.databinding.DialogSaveSuccessBinding;
import com.ai.photoart.fx.ui.common.BaseDialogFragment;

/**
 * A short "saved to album" notice that closes itself.
 */
public class SaveSuccessDialogFragment extends BaseDialogFragment {

    private static final String TAG = StringDecoder.decode("", "");
    private static final long AUTO_DISMISS_MS = 1500L;

    /**
     * Bound to the main looper, so the delayed dismiss always runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static void show(@NonNull FragmentManager fragmentManager) {
        try {
            // Any exception from show is printed and swallowed, so a failed show simply leaves the
            // notice out. One example is a transaction attempted after the host saved its state.
            new SaveSuccessDialogFragment().show(fragmentManager, TAG);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showDialog(@NonNull FragmentManager fragmentManager) {
        show(fragmentManager);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        DialogSaveSuccessBinding binding = DialogSaveSuccessBinding.inflate(inflater, container, false);
        binding.getRoot().setOnClickListener(v -> dismissAllowingStateLoss());
        // dismissAllowingStateLoss is used because the timer can fire after the host has saved its
        // state.
        handler.postDelayed(this::dismissAllowingStateLoss, AUTO_DISMISS_MS);
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        // A null token removes every callback on this handler, including the pending auto-dismiss.
        // Without it, the runnable would keep the fragment referenced until it fired after the
        // view was gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }
}
