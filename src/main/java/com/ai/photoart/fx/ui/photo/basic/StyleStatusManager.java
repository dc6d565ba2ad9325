/*
 * A single process-wide LiveData flag that starts at false. setStatus uses setValue, so it must be
 * called on the main thread. Observers of getStatusData receive the latest value as soon as they
 * start observing.
 */
package com.ai.photoart.fx.ui.photo.basic;

import androidx.lifecycle.MutableLiveData;

/**
 * Whether the guide's style photos have been uploaded: reset when an upload starts, set by the
 * upload screen when it is done; the style list observes it to refresh its titles.
 */
public class StyleStatusManager {

    private static final StyleStatusManager INSTANCE = new StyleStatusManager();

    private final MutableLiveData<Boolean> statusData = new MutableLiveData<>(false);

    public static StyleStatusManager getInstance() {
        return INSTANCE;
    }

    public MutableLiveData<Boolean> getStatusData() {
        return statusData;
    }

    public void setStatus(boolean success) {
        statusData.setValue(success);
    }
}
