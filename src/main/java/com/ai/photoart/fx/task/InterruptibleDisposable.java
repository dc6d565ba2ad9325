/*
 * Ties a download's emitter to its inner download subscription. When interruptible, disposing
 * removes that subscription from the owner's CompositeDisposable, and removal also disposes it,
 * which cancels the download. Its disposed state mirrors the inner subscription.
 */
package com.ai.photoart.fx.task;

import io.reactivex.disposables.Disposable;

import java.util.concurrent.atomic.AtomicReference;

/**
 * 远程文件正在下载时，可取消
 */
class InterruptibleDisposable implements Disposable {
    private final TaskResultSyncer owner;

    /**
     * 为 false 时 dispose 不取消下载
     */
    private final boolean isInterruptible;

    private final AtomicReference disposableRef;

    InterruptibleDisposable(TaskResultSyncer owner, boolean isInterruptible, AtomicReference disposableRef) {
        this.owner = owner;
        this.isInterruptible = isInterruptible;
        this.disposableRef = disposableRef;
    }

    @Override
    public void dispose() {
        // With interruption off, disposal downstream leaves the download running, so its result is
        // still recorded.
        if (!isInterruptible) {
            return;
        }
        Disposable d = (Disposable) disposableRef.get();
        if (d != null) {
            owner.disposables.remove(d);
        }
    }

    @Override
    public boolean isDisposed() {
        Disposable d = (Disposable) disposableRef.get();
        return d != null && d.isDisposed();
    }
}
