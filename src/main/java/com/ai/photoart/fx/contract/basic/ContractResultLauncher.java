/*
 * Registers an Activity Result contract on a caller and keeps both the contract and the returned
 * launcher, so later code can launch with an input and still reach the typed contract. The
 * callback passed in runs only for non-null results. register must come before launch, and the
 * Activity Result API rejects registration once the caller is started.
 */
package com.ai.photoart.fx.contract.basic;

import androidx.activity.result.ActivityResultCaller;
import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.activity.result.contract.ActivityResultContract;

/**
 * 一个已登记的 {@link ActivityResultContract} 及其启动器：保留契约本身（{@link #getContract()}），
 * 结果非空时交给 {@link NonNullResultCallback}。
 *
 * @param <C> 契约类型
 * @param <I> 输入类型
 * @param <O> 结果类型
 */
public final class ContractResultLauncher<C extends ActivityResultContract<I, O>, I, O> {

    @NonNull
    private final C contract;

    @NonNull
    private final ActivityResultLauncher<I> launcher;

    private ContractResultLauncher(@NonNull C contract, @NonNull ActivityResultLauncher<I> launcher) {
        this.contract = contract;
        this.launcher = launcher;
    }

    /**
     * 在 caller（Activity / Fragment，须在其创建阶段调用）上登记契约。
     */
    @NonNull
    public static <C extends ActivityResultContract<I, O>, I, O> ContractResultLauncher<C, I, O> register(
            @NonNull ActivityResultCaller caller, @NonNull C contract, @NonNull NonNullResultCallback<O> callback) {
        ActivityResultLauncher<I> launcher = caller.registerForActivityResult(contract, result -> {
            // This check is where the NonNullResultCallback promise is kept: a null result is
            // dropped without any call.
            if (result != null) {
                callback.onActivityResult(result);
            }
        });
        return new ContractResultLauncher<>(contract, launcher);
    }

    public void launch(I input) {
        launcher.launch(input);
    }

    @NonNull
    public C getContract() {
        return contract;
    }

}
