package com.ai.photoart.fx.contract.chain;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.core.content.IntentCompat;

import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.ui.common.BaseActivity;
import com.quametix.common.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 链式 Contract 的宿主 Activity，承载整条 step 链的 Activity 间接力：调用方只发起一次
 * 启动（由 {@link ChainContract#createIntent} 构造 Intent），链尾结果经一次 {@code setResult}
 * 回到调用方；中间各段结果停在宿主内部，由它按 {@link ChainTransition} 逐段转换为下一个
 * step 的输入。
 * <p>
 * 剩余链（{@code pendingNodes}）序列化到下一 Intent 的 ArrayList Extra，
 * 空链即表示"当前 step 的输出就是最终结果"。
 *
 * @param <I> 链的输入类型（首段输入）
 * @param <O> 链的输出类型
 */
public abstract class ChainHostActivity<I extends ChainData, O extends ChainData> extends BaseActivity {

    public static final String INPUT_KEY = StringDecoder.decode("", "");
    public static final String STEP_KEY = extraKey(StringDecoder.decode("", ""), ChainStep.class);
    public static final String PENDING_KEY = extraKey(StringDecoder.decode("", ""), ChainBuilderNode.class);
    public static final String OUTPUT_KEY = StringDecoder.decode("", "");

    /**
     * An extra key whose hidden text is blank here falls back to the name of the type it carries, so that
     * keys sharing one Intent stay apart.
     */
    @NonNull
    public static String extraKey(@NonNull String key, @NonNull Class<?> carried) {
        return key.isEmpty() ? carried.getName() : key;
    }

    @Nullable
    protected I input;

    @Nullable
    protected ChainStep<I, O> step;

    @NonNull
    protected ArrayList<ChainBuilderNode> pendingNodes = new ArrayList<>();

    private final ActivityResultLauncher<Intent> stepLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onStepResult);

    /**
     * 解析结果：链在本地走完（{@link Finished}）或停在需要异步完成的下一个 step 上
     * （{@link Continuation}）。
     */
    abstract static class ChainOutcome {
        private ChainOutcome() {}
    }

    /**
     * 终态：链同步走到终点，持有最终输出。
     */
    static final class Finished extends ChainOutcome {

        @NonNull
        final ChainData output;

        Finished(@NonNull ChainData output) {
            this.output = output;
        }

    }

    /**
     * 异步续点：该 step 没能同步完成，剩余 nodes 交给它之后继续。
     */
    static final class Continuation extends ChainOutcome {

        @NonNull
        final ChainStep<?, ?> step;

        @NonNull
        final ChainData input;

        @NonNull
        final ArrayList<ChainBuilderNode> remaining;

        Continuation(@NonNull ChainStep<?, ?> step, @NonNull ChainData input,
                     @NonNull ArrayList<ChainBuilderNode> remaining) {
            this.step = step;
            this.input = input;
            this.remaining = remaining;
        }

    }

    /**
     * 依次解析链节点：
     * <ul>
     * <li>step 同步完成：以其输出继续解析下一个节点。</li>
     * <li>所有节点都同步完成：链结束，最后的输出即最终结果。</li>
     * <li>step 无法同步完成：返回该 step、其输入以及之后的剩余节点。</li>
     * </ul>
     * 宿主与 {@link ChainContract#getSynchronousResult} 都走这里，两者语义一致。
     *
     * @param context     当前 context
     * @param nextInput   当前值（首节点的输入或上一 step 的输出）
     * @param nodes       链节点列表
     * @param startIsHead nextInput 已经是 head 节点的输入、无需 transition 时传 true
     * @return 链的结果
     */
    @NonNull
    static ChainOutcome resolve(@NonNull Context context, @NonNull ChainData nextInput, @NonNull List<ChainBuilderNode> nodes, boolean startIsHead) {
        ChainData input = nextInput;
        for (int index = 0; index < nodes.size(); index++) {
            ChainBuilderNode node = nodes.get(index);
            // 除了作为起点的 head 节点，都先用节点的 transition 把上一段输出变换为本段输入
            if (index > 0 || !startIsHead) {
                ChainTransition<?, ?> transition = node.getTransition();
                if (transition == null) {
                    throw new IllegalStateException(
                            StringDecoder.decode("", "")
                    );
                }
                input = transition.transformErased(input);
            }
            ActivityResultContract.SynchronousResult<?> syncResult = node.getStep().getSynchronousResultErased(context, input);
            if (syncResult == null) {
                // step 需要异步完成，剩余链交由其后续跳
                ArrayList<ChainBuilderNode> tail = new ArrayList<>(nodes.subList(index + 1, nodes.size()));
                return new Continuation(node.getStep(), input, tail);
            }
            // 同步结果作为下一节点的输入，或在循环结束时作为最终结果
            input = (ChainData) syncResult.getValue();
        }
        return new Finished(input);
    }

    /**
     * 本宿主的 step 产出了结果：按剩余链继续，链走完时把最终结果回传给调用方。
     *
     * <p>仅当 {@link #step} 非空时可调用；否则抛 {@link IllegalStateException}。
     */
    protected final void complete(@NonNull O output) {
        if (step == null) {
            throw new IllegalStateException(
                    StringDecoder.decode("", "")
            );
        }
        advance(output);
    }

    private void advance(@NonNull ChainData currentOutput) {
        ChainOutcome outcome = resolve(this, currentOutput, pendingNodes, false);
        if (outcome instanceof Finished) {
            finishWithOutput(((Finished) outcome).output);
            return;
        }
        Continuation next = (Continuation) outcome;
        stepLauncher.launch(createLaunchIntent(this, next.step, next.input, next.remaining));
    }

    /**
     * 构造启动给定 step 的 Intent:
     * <ul>
     *   <li>由 step 自身把 {@code input} 放入 Intent。</li>
     *   <li>{@code STEP_KEY} 放入 {@code step}。</li>
     *   <li>{@code PENDING_KEY} 放入 {@code pendingNodes}。</li>
     * </ul>
     *
     * @param context      当前 Context
     * @param step         准备启动的 step
     * @param input        准备启动的 step 的输入值
     * @param pendingNodes 剩余链节点列表
     * @return 用于启动该 step 的 Intent 对象
     */
    @NonNull
    static Intent createLaunchIntent(@NonNull Context context, @NonNull ChainStep<?, ?> step, @NonNull ChainData input, @NonNull ArrayList<ChainBuilderNode> pendingNodes) {
        Intent intent = step.createIntentErased(context, input);
        intent.putExtra(STEP_KEY, step);
        intent.putParcelableArrayListExtra(PENDING_KEY, pendingNodes);
        return intent;
    }

    @VisibleForTesting
    final void onStepResult(@NonNull ActivityResult result) {
        final Intent data = result.getResultCode() == RESULT_OK ? result.getData() : null;
        if (data == null) {
            return;
        }
        final ChainData output = IntentCompat.getParcelableExtra(data, OUTPUT_KEY, ChainData.class);
        if (output == null) {
            // 子 step 没有回传输出：只记录日志，不结束宿主
            LogUtils.error(
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", "")
            );
            return;
        }
        finishWithOutput(output);
    }

    /**
     * 用给定的输出结果结束本宿主 Activity。
     *
     * @param output 最终输出结果
     */
    protected void finishWithOutput(@NonNull ChainData output) {
        Intent intent = new Intent();
        intent.putExtra(OUTPUT_KEY, output);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * 以子类给定的 step 和输入数据重新启动链的第一个步骤，剩余链沿用 {@link #pendingNodes}。
     *
     * @param newFirstStep 新的第一个 step
     * @param newInput     新第一个 step 的输入对象
     */
    protected final void launchFirstStep(@NonNull ChainStep<I, O> newFirstStep, @NonNull I newInput) {
        stepLauncher.launch(createLaunchIntent(this, newFirstStep, newInput, pendingNodes));
    }

    @Override
    @CallSuper
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            this.input = savedInstanceState.getParcelable(INPUT_KEY);
            this.step = savedInstanceState.getParcelable(STEP_KEY);
            ArrayList<ChainBuilderNode> tmp = savedInstanceState.getParcelableArrayList(PENDING_KEY);
            this.pendingNodes = tmp == null ? new ArrayList<>() : tmp;
        } else {
            this.input = getIntent().getParcelableExtra(INPUT_KEY);
            this.step = getIntent().getParcelableExtra(STEP_KEY);
            ArrayList<ChainBuilderNode> tmp = getIntent().getParcelableArrayListExtra(PENDING_KEY);
            this.pendingNodes = tmp == null ? new ArrayList<>() : tmp;
        }
    }

    @Override
    @CallSuper
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(INPUT_KEY, input);
        outState.putParcelable(STEP_KEY, step);
        outState.putParcelableArrayList(PENDING_KEY, pendingNodes);
    }

}
