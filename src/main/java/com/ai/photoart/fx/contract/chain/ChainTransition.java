package com.ai.photoart.fx.contract.chain;

import androidx.annotation.NonNull;

import com.ai.photoart.fx.StringDecoder;

/**
 * 一段 step -> 下一段 step 的类型化数据转换（{@code PrevO} -> {@code NextI}）。
 * <p>
 * 本类实现了 {@link ChainData}，因此能够打包进 Intent 的 ArrayList Extra 中，
 * 作为剩余链的一部分传递。
 *
 * @param <PrevO> 前一段 step 的输出类型
 * @param <NextI> 后一段 step 的输入类型
 */
public abstract class ChainTransition<PrevO extends ChainData, NextI extends ChainData> implements ChainData {

    /**
     * 将前一段 step 的输出转换为后一段 step 的输入。
     */
    @NonNull
    public abstract NextI transform(@NonNull PrevO previous);

    /**
     * 1. 验证前序 step 产出类型是否可以交给此 transition；
     * 2. 根据 transition 进行类型转换；
     * 3. 验证此 transition 输出值类型是否可以交给下一个 step.
     */
    @NonNull
    @SuppressWarnings("unchecked")
    public final ChainData transformErased(@NonNull ChainData previousOutput) {
        if (!previousOutputClass().isInstance(previousOutput)) {
            throw new IllegalStateException(
                    getClass().getSimpleName() + StringDecoder.decode("", "") + previousOutputClass().getName() + StringDecoder.decode("", "") +
                            previousOutput.getClass().getName()
            );
        }
        NextI nextInput = transform((PrevO) previousOutput);
        if (!nextInputClass().isInstance(nextInput)) {
            throw new IllegalStateException(
                    getClass().getSimpleName() + StringDecoder.decode("", "") + nextInput.getClass().getName() + StringDecoder.decode("", "") + nextInputClass().getName()
            );
        }
        return nextInput;
    }

    @NonNull
    protected abstract Class<PrevO> previousOutputClass();

    @NonNull
    protected abstract Class<NextI> nextInputClass();
}
