/*
 * Receives a result only after ContractResultLauncher.register has checked that it is not null.
 */
package com.ai.photoart.fx.contract.basic;

import androidx.annotation.NonNull;

/**
 * 只在有结果时回调的 Activity 结果回调：取消或没有结果（{@code null}）时不调用。
 *
 * @param <O> 结果类型
 */
public interface NonNullResultCallback<O> {

    void onActivityResult(@NonNull O result);

}
