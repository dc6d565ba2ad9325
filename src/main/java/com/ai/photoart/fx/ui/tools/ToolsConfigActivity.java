/*
 * Hosts the config screen for a photo tool and forwards its result to generation. start passes an
 * image path and a business type as intent extras; onCreate checks both, puts the path into the
 * shared ToolConfigViewModel and adds the fragment that matches the business type. That fragment
 * reports back through ConfigCallback, and onConfigResult then starts PhotoToolGenerateActivity
 * with the type, path and config before finishing.
 */
package com.ai.photoart.fx.ui.tools;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import com.ai.photoart.fx.beans.PhotoToolParamsOrigin;
import com.ai.photoart.fx.beans.ToolConfig;
import com.ai.photoart.fx.common.utils.ActivityLauncher;
import com.ai.photoart.fx.databinding.ActivityContainerBinding;
import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.settings.AppSettings;
import com.ai.photoart.fx.ui.common.BaseActivity;
import com.ai.photoart.fx.ui.photo.editor.fragment.EditorConfigRemoveObjectFragment;
import com.ai.photoart.fx.ui.tools.viewmodel.ToolConfigViewModel;
import com.generator.art.ai.R;

/**
 * common activity for photo tool config, such as smart beauty config or remove object config
 */
public class ToolsConfigActivity extends BaseActivity {

    private static final String logTag = StringDecoder.decode("", "");
    public static final String EXTRA_IMAGE_PATH = AppSettings.key(StringDecoder.decode("", ""), "EXTRA_IMAGE_PATH");
    public static final String EXTRA_BUSINESS_TYPE = AppSettings.key(StringDecoder.decode("", ""), "EXTRA_BUSINESS_TYPE");

    private ActivityContainerBinding binding;

    private ToolConfigViewModel viewModel;

    private String imagePath;
    private String businessType;

    /**
     * Single hook the config fragments use to hand over a finished ToolConfig.
     */
    public interface ConfigCallback{
        void onConfigReady(ToolConfig config);
    }

    private void onConfigResult(ToolConfig config) {
        PhotoToolGenerateActivity.launch(this, new PhotoToolParamsOrigin(businessType, imagePath, config));
        // Finishing means going back from the generate screen skips this config screen.
        finish();
    }

    public static void start(Context context, String path, String businessType) {
        Intent intent = new Intent(context, ToolsConfigActivity.class);
        intent.putExtra(EXTRA_IMAGE_PATH, path);
        intent.putExtra(EXTRA_BUSINESS_TYPE, businessType);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityContainerBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        if (null == getIntent()) {
            finish();
            return;
        }

        imagePath = getIntent().getStringExtra(EXTRA_IMAGE_PATH);
        businessType = getIntent().getStringExtra(EXTRA_BUSINESS_TYPE);

        // Both extras are needed later to build the generate parameters, so a missing or empty one
        // ends the screen at once.
        if (TextUtils.isEmpty(businessType) || TextUtils.isEmpty(imagePath)) {
            finish();
            return;
        }

        viewModel = new ViewModelProvider(this).get(ToolConfigViewModel.class);
        // shared with the config fragments through the activity-scoped view model
        viewModel.setPhotoPath(imagePath);

        ConfigCallback callback = this::onConfigResult;

        // A business type that matches neither key adds no fragment, leaving the container empty.
        if (AppSettings.key(StringDecoder.decode("", ""), "smart_beauty").equals(businessType)) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, ConfigSmartBeautyFragment.newInstance(callback))
                    .commitAllowingStateLoss();
        } else if (AppSettings.key(StringDecoder.decode("", ""), "remove_object").equals(businessType)) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, EditorConfigRemoveObjectFragment.newInstance(callback::onConfigReady))
                    .commitAllowingStateLoss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Called on every resume, not only on first show.
        ActivityLauncher.reportPage(this, StringDecoder.decode("", ""));
    }
}
