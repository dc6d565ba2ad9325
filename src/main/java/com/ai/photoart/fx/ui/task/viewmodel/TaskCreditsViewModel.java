/*
 * Fetches and caches how many credits a generation request will cost. loadCredits first looks for
 * a cached positive value for the exact combination of business type, style, resolution, duration,
 * model name and input counts. On a hit it publishes that value at once; otherwise it publishes
 * -1, asks PhotoGenerateApi, caches any positive total and publishes the answer on the main
 * thread. Observers read the result from getCreditsLiveData or getCurrentCredits, where -1 means
 * the cost is not known yet. The cache lives only as long as this ViewModel instance.
 */
package com.ai.photoart.fx.ui.task.viewmodel;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.api.model.CreditBalance;
import app.rx.SchedulerTransformers;

import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.repository.PhotoGenerateApi;

import io.reactivex.disposables.Disposable;

import java.util.HashMap;

public class TaskCreditsViewModel extends ViewModel {

    /**
     * Published when the quota request fails, so the screen still receives a positive cost.
     */
    public static final int FALLBACK_CREDITS = 1;
    public static final String DECODED_TEXT = StringDecoder.decode("", "");
    @NonNull
    private final MutableLiveData<Integer> creditsLiveData;
    @NonNull
    private final HashMap<String, Integer> creditCache;
    @NonNull
    private final PhotoGenerateApi repository;
    private Disposable creditsDisposable;

    public TaskCreditsViewModel() {
        super();
        creditsLiveData = new MutableLiveData<>();
        creditCache = new HashMap<>();
        repository = PhotoGenerateApi.getInstance();
    }

    /**
     * Builds the lookup string from the eight parameters in order and returns the cached total, or
     * null when absent; the expression must match the one in putCache exactly or every lookup
     * misses.
     */
    private Integer buildCacheKey(@NonNull String businessType,
                                  @Nullable String styleId,
                                  @Nullable String resolution,
                                  @Nullable Integer duration,
                                  @Nullable String modelName,
                                  int inputImageNum,
                                  int inputVideoNum,
                                  int inputAudioNum) {
        return creditCache.get(businessType + StringDecoder.decode("", "") + styleId + StringDecoder.decode("", "")
                + resolution + StringDecoder.decode("", "") + duration + StringDecoder.decode("", "")
                + modelName + StringDecoder.decode("", "") + inputImageNum + StringDecoder.decode("", "")
                + inputVideoNum + StringDecoder.decode("", "") + inputAudioNum);
    }

    /**
     * Runs in the map step of the quota request. The balance total is narrowed to int by a cast,
     * and only totals above zero are cached, so a zero or negative answer is still published but
     * is fetched again next time.
     */
    private Integer cacheCredits(String businessType, String styleId, String resolution, Integer duration, String modelName, int inputImageNum, int inputVideoNum, int inputAudioNum, CreditBalance balance) throws Exception {
        int totalCredit = (int) balance.getTotalCreditsValue();
        if (totalCredit > 0) {
            putCache(businessType, styleId, resolution, duration, modelName, inputImageNum, inputVideoNum, inputAudioNum, totalCredit);
        }
        return totalCredit;
    }

    /**
     * Must build the string exactly as buildCacheKey does, including the parameter order.
     */
    private void putCache(@NonNull String businessType,
                          @Nullable String styleId,
                          @Nullable String resolution,
                          @Nullable Integer duration,
                          @Nullable String modelName,
                          int inputImageNum,
                          int inputVideoNum,
                          int inputAudioNum,
                          int credit) {
        creditCache.put(businessType + StringDecoder.decode("", "") + styleId + StringDecoder.decode("", "")
                + resolution + StringDecoder.decode("", "") + duration + StringDecoder.decode("", "")
                + modelName + StringDecoder.decode("", "") + inputImageNum + StringDecoder.decode("", "")
                + inputVideoNum + StringDecoder.decode("", "") + inputAudioNum, credit);
    }

    /**
     * Disposing means a superseded request can never overwrite creditsLiveData.
     */
    public void cancelRequest() {
        if (null != creditsDisposable && !creditsDisposable.isDisposed()) {
            creditsDisposable.dispose();
        }
        creditsDisposable = null;
    }

    /**
     * -1 covers both no value yet and a request still in flight, since loadCredits sets -1 before
     * fetching.
     */
    public int getCurrentCredits() {
        Integer currentCredits = creditsLiveData.getValue();
        return null == currentCredits ? -1 : currentCredits;
    }

    @NonNull
    public LiveData<Integer> getCreditsLiveData() {
        return creditsLiveData;
    }

    /**
     * Shorthand for no model name and zero input counts; it shares cache entries with the full
     * overload called with those same values.
     */
    public void loadCredits(@NonNull String businessType,
                            @Nullable String styleId,
                            @Nullable String resolution,
                            @Nullable Integer duration) {
        loadCredits(businessType, styleId, resolution, duration, null, 0, 0, 0);
    }

    public void loadCredits(@NonNull String businessType,
                            @Nullable String styleId,
                            @Nullable String resolution,
                            @Nullable Integer duration,
                            @Nullable String modelName) {
        loadCredits(businessType, styleId, resolution, duration, modelName, 0, 0, 0);
    }

    public void loadCredits(@NonNull String businessType,
                            @Nullable String styleId,
                            @Nullable String resolution,
                            @Nullable Integer duration,
                            @Nullable String modelName,
                            int inputImageNum,
                            int inputVideoNum,
                            int inputAudioNum) {
        // Cancelling first keeps a slower earlier request from publishing a cost for different
        // parameters.
        cancelRequest();
        Integer credit = buildCacheKey(businessType, styleId, resolution, duration, modelName, inputImageNum, inputVideoNum, inputAudioNum);
        // Example: a cached 30 is shown immediately with no request; a miss shows -1, then the
        // fetched total, or 1 if the request fails.
        if (null != credit && credit > 0) {
            creditsLiveData.setValue(credit);
        } else {
            creditsLiveData.setValue(-1);
            creditsDisposable = repository.checkInputQuota(businessType, styleId, resolution, duration, modelName, inputImageNum, inputVideoNum, inputAudioNum)
                    .map(balance -> cacheCredits(businessType, styleId, resolution, duration, modelName, inputImageNum, inputVideoNum, inputAudioNum, balance))
                    .compose(SchedulerTransformers.computationToMainTransformer())
                    .onErrorReturnItem(FALLBACK_CREDITS)
                    .subscribe(creditsLiveData::setValue);
        }
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        cancelRequest();
    }
}
