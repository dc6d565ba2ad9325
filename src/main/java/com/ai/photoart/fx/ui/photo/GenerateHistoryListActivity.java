/*
 * start puts the isCustom flag into the launch intent. onCreate inflates the layout, makes the
 * back button finish the screen, and adds GenerateRecordListFragment into the container.
 */
package com.ai.photoart.fx.ui.photo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.ai.photoart.fx.databinding.ActivityGenerateHistoryListBinding;
import com.ai.photoart.fx.ui.common.BaseActivity;

/**
 * The old generation history: hosts the list of face swap records (GenerateRecordListFragment).
 * The tree holds no list of its own for the other (photo) records, so both openings show that list.
 */
public class GenerateHistoryListActivity extends BaseActivity {

    private static final String EXTRA_CUSTOM = "custom";

    private ActivityGenerateHistoryListBinding binding;

    public static void start(Context context, boolean isCustom) {
        Intent intent = new Intent(context, GenerateHistoryListActivity.class);
        intent.putExtra(EXTRA_CUSTOM, isCustom);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityGenerateHistoryListBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        binding.btnBack.setOnClickListener(v -> finish());
        // Only on first creation. On re-creation the fragment manager restores the fragment it
        // already holds, and replacing again would build a second fresh list.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(binding.fragmentContainer.getId(), GenerateRecordListFragment.newInstance())
                    .commit();
        }
    }
}
