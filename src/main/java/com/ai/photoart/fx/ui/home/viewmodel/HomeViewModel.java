/*
 * One MutableLiveData sits behind three getters that all return the same object, so an observer on
 * any of them sees every write. The three setters all store exactly the value they are given;
 * clearRecommend included. Clearing therefore means passing null. Observers get the latest value
 * on subscribe, which lets a page created after the write still apply it.
 */
package com.ai.photoart.fx.ui.home.viewmodel;

import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.ai.photoart.fx.beans.PhotoStyleRecommend;

/**
 * Shared by MainActivity and the creation pages (activity scope): the template recommend picked
 * elsewhere (home feed, push, deep link). The tabs scroll to the page it names and that page applies
 * it once, then clears it.
 */
public class HomeViewModel extends ViewModel {

    private final MutableLiveData<PhotoStyleRecommend> recommendLiveData = new MutableLiveData<>();

    public LiveData<PhotoStyleRecommend> getRecommendLiveData() {
        return recommendLiveData;
    }

    public LiveData<PhotoStyleRecommend> getStyleRecommend() {
        return recommendLiveData;
    }

    public LiveData<PhotoStyleRecommend> getSelectedRecommend() {
        return recommendLiveData;
    }

    public void showRecommend(@Nullable PhotoStyleRecommend recommend) {
        // setValue must run on the main thread and notifies active observers right away; the same
        // holds for both setters below.
        recommendLiveData.setValue(recommend);
    }

    public void setRecommend(@Nullable PhotoStyleRecommend recommend) {
        recommendLiveData.setValue(recommend);
    }

    public void clearRecommend(@Nullable PhotoStyleRecommend recommend) {
        recommendLiveData.setValue(recommend);
    }
}
