package com.ai.photoart.fx.contract.chain;

import android.content.Context;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.ai.photoart.fx.StringDecoder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * {@link ChainHostActivity} 的契约端：调用方通过 {@link #createIntent} 启动链的第一个步骤，
 * 剩余链随 Intent 交给宿主继续衔接，链尾结果由 {@link #parseResult} 解析为 {@code O}。
 *
 * <p>结构（{@link #steps}）由 {@link ChainContractBuilder} 构造并传入：
 * <ul>
 *   <li>{@link #createIntent} — 用 {@code steps[0].step} 启动链的第一个步骤，剩余链通过
 *       Intent Extra 透传给宿主。</li>
 *   <li>{@link #getSynchronousResult} — 整链每个 step 都能同步完成时的快路径，跳过 Activity 启动。</li>
 * </ul>
 *
 * @param <I> 整条链的初始输入类型
 * @param <O> 链尾输出类型
 */
public final class ChainContract<I extends ChainData, O extends ChainData>
        extends ActivityResultContract<I, O> {

    private final List<ChainBuilderNode> steps;

    /**
     * 包级外部不可构造：通过 {@link ChainContractBuilder} 走 builder 入口。
     */
    ChainContract(@NonNull List<ChainBuilderNode> steps) {
        if (steps.isEmpty()) {
            throw new IllegalArgumentException(
                    StringDecoder.decode("", "")
            );
        }
        this.steps = steps;
    }

    /**
     * 构造启动第一个步骤的 Intent。{@code input} 交给第一个 step；剩余节点随 Intent
     * 交给宿主在内部继续衔接。
     */
    @Override
    @NonNull
    public Intent createIntent(@NonNull Context context, I input) {
        ChainBuilderNode first = steps.get(0);
        ArrayList<ChainBuilderNode> rest = new ArrayList<>(steps.subList(1, steps.size()));
        return ChainHostActivity.createLaunchIntent(context, first.getStep(), input, rest);
    }

    /**
     * 把输入依次跑过每个 step 的 {@code getSynchronousResult}，最终值当作链尾输出返回。
     * 任意 step 返回 {@code null} 即链进入异步区间，此时返回 {@code null}，走 {@link #createIntent} 路径。
     */
    @Override
    @SuppressWarnings("unchecked")
    public SynchronousResult<O> getSynchronousResult(@NonNull Context context, I input) {
        // 与宿主共用 resolve，保证调用方快路径和宿主逐级续跑语义一致
        ChainHostActivity.ChainOutcome outcome =
                ChainHostActivity.resolve(context, input, steps, true);
        if (outcome instanceof ChainHostActivity.Finished) {
            Object output = ((ChainHostActivity.Finished) outcome).output;
            return new SynchronousResult<>((O) output);
        }
        return null;
    }

    /**
     * node 链的只读视图；测试验证用。
     */
    @VisibleForTesting
    @NonNull
    public List<ChainBuilderNode> getSteps() {
        return Collections.unmodifiableList(steps);
    }

    /**
     * 由链尾步骤的 parseResult 把最后一段 ActivityResult 转成 O。
     */
    @Override
    @SuppressWarnings("unchecked")
    public O parseResult(int resultCode, @Nullable Intent intent) {
        return (O) steps.get(steps.size() - 1).getStep().parseResultErased(resultCode, intent);
    }

}
