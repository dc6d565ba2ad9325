package com.ai.photoart.fx.ui.setting;

import androidx.lifecycle.ViewModel;

/** View model of the old settings tab (HomeSettingFragment); the tab keeps no state of its own in it. */
public class SettingViewModel extends ViewModel {
}
