/*
 * Base for screens that need style data already loaded: on creation, if the style repository has
 * no businesses, it restarts the main screen fresh and closes itself.
 */
package com.ai.photoart.fx.ui.common;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.ai.photoart.fx.MainActivity;
import com.ai.photoart.fx.ui.photo.basic.StyleRepository;

public abstract class RestoreAppActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (StyleRepository.getInstance().getBusinesses().isEmpty()) {
            // 数据丢失了，数据没有加载到
            MainActivity.startFresh(this);
            finish();
        }
    }
}
