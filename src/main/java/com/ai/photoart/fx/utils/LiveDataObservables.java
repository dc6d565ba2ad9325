/*
 * Turns a LiveData into an RxJava Observable. Each subscription registers its own forever-observer
 * on the main thread and wraps every value in Optional. When the subscription is cancelled, the
 * observer is removed on the main thread.
 */
package com.ai.photoart.fx.utils;

import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.Optional;

public class LiveDataObservables {
    @Deprecated
    public static <T> Observable<Optional<T>> toObservable(@NonNull LiveData<T> liveData) {
        return Observable.create(emitter -> bindLiveData(liveData, emitter));
    }

    private static void emitIfActive(ObservableEmitter emitter, Object value) {
        // Drops values delivered after disposal, such as ones dispatched before the posted removal
        // has run.
        if (!emitter.isDisposed()) {
            emitter.onNext(Optional.ofNullable(value));
        }
    }

    private static void addObserverForever(LiveData liveData, Observer observer) {
        liveData.observeForever(observer);
    }

    private static void removeObserverNow(LiveData liveData, Observer observer) {
        liveData.removeObserver(observer);
    }

    private static void removeObserverSafely(LiveData liveData, Observer observer) throws Exception {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            liveData.removeObserver(observer);
        } else {
            AndroidSchedulers.mainThread().scheduleDirect(() -> removeObserverNow(liveData, observer));
        }
    }

    // LiveData observers must be added and removed on the main thread
    private static void bindLiveData(LiveData liveData, ObservableEmitter emitter) throws Exception {
        Observer observer = value -> emitIfActive(emitter, value);
        if (Looper.myLooper() == Looper.getMainLooper()) {
            liveData.observeForever(observer);
        } else {
            AndroidSchedulers.mainThread().scheduleDirect(() -> addObserverForever(liveData, observer));
        }
        emitter.setCancellable(() -> removeObserverSafely(liveData, observer));
    }
}
