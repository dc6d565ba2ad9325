/*
 * LiveData that delivers each set or posted value at most once. setValue and postValue raise a
 * shared pending flag, and every observer is wrapped so it only runs if it can clear that flag
 * first. With several observers only the first to run gets the value, and an observer added later
 * does not receive a value already delivered.
 */
package com.ai.photoart.fx.common;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.ai.photoart.fx.StringDecoder;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 确保观察者只收到一次事件
 */
public class SingleLiveEvent<T> extends MutableLiveData<T> {
    private static final String logTag = StringDecoder.decode("", "");
    private final AtomicBoolean pending = new AtomicBoolean(false);

    private void dispatchIfPending(Observer<? super T> observer, T t) {
        if (pending.compareAndSet(true, false)) {
            observer.onChanged(t);
        }
    }

    @Override
    @MainThread
    public void observe(@NonNull LifecycleOwner owner, @NonNull final Observer<? super T> observer) {
        if (hasActiveObservers()) {
            // 多个观察者时只有一个会收到事件
            StringDecoder.decode("", "");
        }
        super.observe(owner, t -> dispatchIfPending(observer, t));
    }

    @Override
    public void postValue(@Nullable T value) {
        // The flag is raised at once, even though the value reaches observers later on the main
        // thread.
        pending.set(true);
        super.postValue(value);
    }

    @MainThread
    @Override
    public void setValue(@Nullable T t) {
        pending.set(true);
        super.setValue(t);
    }
}
