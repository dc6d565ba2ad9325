/*
 * Keeps one LiveData holding the filtered global config, fed by a cached or locally loaded copy
 * and by config-changed events. Each value travels as a ConfigResult whose forceRefresh flag
 * decides whether a config equal to the current one is set again: event-driven results always are,
 * cached ones only when they differ. loadConfig must be called to start, and each call replaces
 * the previous subscription.
 */
package com.ai.photoart.fx.ui.photo.basic;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.ai.photoart.fx.beans.GlobalConfig;
import com.ai.photoart.fx.highvalue.HighValueGate;
import com.ai.photoart.fx.repository.ConfigRepository;
import com.ai.photoart.fx.utils.LiveDataObservables;

import eventbus.RxEventBus;

import events.ConfigChangedEvent;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Objects;
import java.util.Optional;

public class GlobalConfigViewModel extends ViewModel {
    private Disposable loadDisposable;

    @NonNull
    private final MutableLiveData<GlobalConfig> configLiveData = new MutableLiveData<>();

    /**
     * Pairs a config with whether it must be set even when equal to the current value.
     */
    private static final class ConfigResult {
        @NonNull
        private final GlobalConfig config;
        private final boolean forceRefresh;

        private ConfigResult(@NonNull GlobalConfig globalConfig, boolean forceRefresh) {
            this.config = globalConfig;
            this.forceRefresh = forceRefresh;
        }

        @NonNull
        private static ConfigResult forced(@NonNull GlobalConfig globalConfig) {
            return new ConfigResult(globalConfig, true);
        }

        @NonNull
        private static ConfigResult cached(@NonNull GlobalConfig globalConfig) {
            return new ConfigResult(globalConfig, false);
        }
    }

    public GlobalConfigViewModel() {
        super();
    }

    /**
     * Leaves loadDisposable null, so repeated calls do nothing further.
     */
    public void cancelLoad() {
        if (loadDisposable != null && !loadDisposable.isDisposed()) {
            loadDisposable.dispose();
        }
        loadDisposable = null;
    }

    @NonNull
    public LiveData<GlobalConfig> getConfigLiveData() {
        return configLiveData;
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        cancelLoad();
    }

    public void loadConfig() {
        cancelLoad();

        // Lazy: the repository read happens only when subscribed, on the io scheduler.
        Observable<GlobalConfig> localObservable =
                Observable.fromCallable(ConfigRepository::loadGlobalConfig)
                        .subscribeOn(Schedulers.io());
        LiveData<GlobalConfig> cacheLiveData =
                StyleRepository.getInstance().getGlobalConfigLiveData();
        // An empty cache emission falls back to the local load, so both paths yield a filtered
        // config.
        Observable<ConfigResult> cacheObservable = LiveDataObservables.toObservable(cacheLiveData)
                .flatMap(op -> op.isPresent()
                        ? Observable.just(op.get()).map(HighValueGate::filterGlobalConfig).map(ConfigResult::cached)
                        : localObservable.map(HighValueGate::filterGlobalConfig).map(ConfigResult::cached));
        Observable<ConfigResult> observable = Observable.merge(
                cacheObservable,
                RxEventBus.getInstance()
                        .observe(ConfigChangedEvent.class)
                        .map(obj -> {
                            // Bumps the shared load counter before building the filtered copy, so
                            // the version stamped below changes with every event.
                            PhotoStyleLoader.getInstance().loadCount++;
                            return ConfigResult.forced(HighValueGate.copyGlobalConfigFiltered(StyleRepository.getInstance().getGlobalConfig(), obj.isForceRefresh()));
                        })
        );

        // With no current and no cached value, a locally loaded config is emitted ahead of the
        // merged sources.
        if (configLiveData.getValue() == null && cacheLiveData.getValue() == null) {
            observable = observable
                    .startWith(localObservable.map(HighValueGate::filterGlobalConfig).map(ConfigResult::cached));
        }

        // Values are applied on the main thread; the empty error handler means an error ends the
        // subscription and leaves the LiveData unchanged until loadConfig runs again.
        loadDisposable = observable.observeOn(AndroidSchedulers.mainThread()).subscribe(result -> {
            final GlobalConfig config = result.config;
            // Stamps each config with the current counter; after two change events it carries a
            // value two higher than before them.
            config.setUpdateVersion(PhotoStyleLoader.getInstance().loadCount);
            // Forced results are set even when equal; cached ones are skipped when equal, so
            // observers are not called again for the same config.
            if (result.forceRefresh || !Objects.equals(configLiveData.getValue(), config)) {
                configLiveData.setValue(config);
            }
        }, e -> {
        });
    }
}
