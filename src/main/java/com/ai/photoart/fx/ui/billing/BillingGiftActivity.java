/*
 * Hosts BillingGiftFragment in a container layout and swallows back presses, so the system back
 * action does not leave the screen.
 */
package com.ai.photoart.fx.ui.billing;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.ai.photoart.fx.databinding.ActivityContainerBinding;
import com.ai.photoart.fx.ui.common.BaseActivity;
import com.generator.art.ai.R;

@Deprecated
public class BillingGiftActivity extends BaseActivity {

    private ActivityContainerBinding binding;

    public static void start(Context context) {

    }

    @Override
    public void onBackPressed() {
        // Disable back
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityContainerBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        showGiftFragment();
    }

    private void showGiftFragment() {
        // Runs on every onCreate, so after recreation it swaps any restored fragment for a new
        // instance; commitAllowingStateLoss lets the commit go through even after the state has
        // been saved.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, BillingGiftFragment.newInstance())
                .commitAllowingStateLoss();
    }
}
