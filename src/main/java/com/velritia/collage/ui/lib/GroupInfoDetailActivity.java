/*
 * Shows one resource group's detail screen. start() stores the group in the static
 * currentGroupInfo and puts it, with a start-for-result flag, into the intent; that flag decides
 * between startActivityForResult and startActivity. onCreate reads the intent, sets the title from
 * the group type and places a GroupInfoDetailFragment built from currentGroupInfo. The intent's
 * group is also saved and restored with the instance state.
 */
package com.velritia.collage.ui.lib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ai.photoart.fx.ui.common.BaseActivity;
import com.generator.art.ai.R;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.vellaria.ad.util.AppLog;
import com.velritia.collage.model.BaseResInfo;
import com.velritia.collage.model.GroupBaseInfo;

/**
 * 资源详情界面
 *
 */
public class GroupInfoDetailActivity extends BaseActivity {

    private static final String TAG = "MaterialDetailActivity";

    private static final String KEY_GROUP_TYPE = "GROUP_TYPE";
    private static final String KEY_GROUP_INFO = "LIB_GROUP_INFO";
    private static final String KEY_START_FOR_RESULT = "LIB_START_FOR_RESULT";

    public static final int REQUEST_CODE = 1200;

    /**
     * Shared between start() and the next onCreate. The fragment is built from this field, not
     * from the parcelled groupInfo.
     */
    public static GroupBaseInfo<? extends BaseResInfo> currentGroupInfo;
    private boolean startForResult = false;
    /**
     * A value of 0 titles the screen stickers, 2 backgrounds, and any other value filters. It
     * stays 0 when the intent has no group.
     */
    private int groupType = 0;
    private GroupBaseInfo<? extends BaseResInfo> groupInfo;
    private TextView titleView;
    private GroupInfoDetailFragment detailFragment;

    private void initFragment() {
        detailFragment = GroupInfoDetailFragment.newInstance(startForResult, currentGroupInfo);
        // Replace, rather than add, means a recreated activity swaps out the restored fragment
        // instead of stacking a second one. commitAllowingStateLoss lets the commit go through
        // even after state was saved.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, detailFragment)
                .commitAllowingStateLoss();
    }

    private void initViews() {
        findViewById(R.id.btn_back).setOnClickListener(this::onBackClicked);
        titleView = findViewById(R.id.tv_lib);
        titleView.setText(groupType == 0 ? R.string.sticker : (
                groupType == 2 ? R.string.backgrounds : R.string.filter));

        initFragment();
    }

    private void onBackClicked(View v) {
        finish();
    }

    private void readIntent() {
        // A failed read of the extras is printed and reported to Crashlytics, leaving groupInfo
        // null and startForResult false, so the title falls back to stickers.
        try {
            groupInfo = getIntent().getParcelableExtra(KEY_GROUP_INFO);
            startForResult = getIntent().getBooleanExtra(KEY_START_FOR_RESULT, false);
            if (null != groupInfo) {
                groupType = groupInfo.groupType;
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    public static void start(Activity launchActivity, GroupBaseInfo<? extends BaseResInfo> groupInfo, boolean startForResult) {
        // Set before the activity starts so that onCreate finds it. The group must be non-null,
        // since its groupType is read here.
        currentGroupInfo = groupInfo;
        Intent intent = new Intent(launchActivity, GroupInfoDetailActivity.class);
        intent.putExtra(KEY_GROUP_TYPE, groupInfo.groupType);
        intent.putExtra(KEY_GROUP_INFO, groupInfo);
        intent.putExtra(KEY_START_FOR_RESULT, startForResult);
        if (startForResult) {
            launchActivity.startActivityForResult(intent, REQUEST_CODE);
        } else {
            launchActivity.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_material_detail);

        readIntent();
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // currentGroupInfo is null after an instance is finished with, until start() sets it again; a
        // rotation keeps it for the new instance.
        if (!isChangingConfigurations()) {
            currentGroupInfo = null;
        }
    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        AppLog.printError(TAG + " onRestoreInstanceState");
        // This runs after onCreate, so a group restored here only fills the field; groupType and
        // the title were already set from the intent. It replaces only a null group.
        if (null == groupInfo) {
            groupInfo = savedInstanceState.getParcelable(KEY_GROUP_INFO);
            AppLog.printError(TAG + " restore groupInfo >>>> " + (null == groupInfo ? "null" : "groupInfo"));
        }
    }


    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saves the intent's group so onRestoreInstanceState can bring it back when the intent
        // gives none.
        outState.putParcelable(KEY_GROUP_INFO, groupInfo);
    }
}
