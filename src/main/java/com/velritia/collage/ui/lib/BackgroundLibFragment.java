/*
 * Shows the background (pattern) group library. It reads its group list from a bundled asset
 * config, parses it with PatternGroupParser, and checks each group against MaterialManager's
 * loaded pattern groups to decide availability and item counts. Picking a group records it as
 * used, returns it to the calling activity as a result and finishes that activity.
 */
package com.velritia.collage.ui.lib;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.annotation.NonNull;

import com.velritia.collage.model.BaseResInfo;
import com.velritia.collage.model.GroupBaseInfo;
import com.velritia.collage.model.PatternGroupInfo;
import com.velritia.collage.service.material.MaterialManager;
import com.velritia.collage.util.io.LocalFileStorage;

import java.util.List;

/**
 * 背景材质库
 *
 */
public class BackgroundLibFragment extends HomeGroupInfoFragment {

    @Override
    protected int getBgCount(@NonNull GroupBaseInfo<? extends BaseResInfo> groupInfo) {
        // A group whose id MaterialManager does not hold falls back to the parent's count. A held
        // group with a null background list counts 0.
        PatternGroupInfo patternGroupInfo = MaterialManager.getInstance().getPatternGroup(groupInfo.groupId);
        if (patternGroupInfo == null) {
            return super.getBgCount(groupInfo);
        }

        return null != patternGroupInfo.getBgInfos() ? patternGroupInfo.getBgInfos().size() : 0;
    }

    @Override
    protected boolean isGroupAvailable(GroupBaseInfo<? extends BaseResInfo> groupInfo) {
        // Availability depends only on MaterialManager holding a pattern group with this id, not
        // on anything in the parsed config entry.
        PatternGroupInfo patternGroupInfo = MaterialManager.getInstance().getPatternGroup(groupInfo.groupId);
        return null != patternGroupInfo;
    }

    @Override
    protected boolean isVipGroup(GroupBaseInfo groupInfo) {
        if (null == groupInfo) {
            return false;
        }

        return groupInfo.isVip();
    }

    @Override
    protected void initConfig() {
        // Group type 2 is the value GroupInfoDetailActivity titles as backgrounds.
        groupType = 2;
        configKey = "home_pattern_config";
    }

    @Override
    protected void onInit() {
        super.onInit();
    }

    @Override
    protected void onGroupSelected(int groupId) {
        // The group is recorded before the activity check, so it is marked used even when no
        // activity is left to receive the result.
        recordGroupUsed(groupId);

        Activity activity = getActivity();
        if (null != activity) {
            Intent intent = new Intent();
            intent.putExtra("RESULT_KEY_EDITOR_TOOL", "border");
            intent.putExtra("RESULT_KEY_INFO", groupId);
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }
    }

    @Override
    protected List<GroupBaseInfo<? extends BaseResInfo>> parseGroups(String configJsonStr) {
        return PatternGroupParser.parse(configJsonStr);
    }

    @Override
    protected String loadConfigJson() {
        return LocalFileStorage.readAssetText(getContext(), "config/json_home_pattern_config.json");
    }

    @Override
    protected void setupViews(View rootView) {
        super.setupViews(rootView);
    }
}
