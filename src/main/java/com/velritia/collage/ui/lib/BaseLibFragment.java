/*
 * Base for library tabs, holding a caller-set selected id (-1 for none) and an empty reset hook.
 */
package com.velritia.collage.ui.lib;

import com.ai.photoart.fx.ui.common.BaseFragment;

public class BaseLibFragment extends BaseFragment {

    protected int selectedId = -1;

    public void setSelectedId(int selectedId) {
        this.selectedId = selectedId;
    }

    public void reset() {
        // 不做任何操作
    }


}
