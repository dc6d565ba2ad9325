package com.ai.photoart.fx.contract.chain;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.IntentCompat;

import com.ai.photoart.fx.StringDecoder;

/**
 * 链中一个步骤的基类，用于启动执行本 step 的 {@link Activity}。子类只需指定 I/O 类型和
 * 目标 Activity 类；本身实现 {@link ChainData}，可随 Intent 传递。
 *
 * @param <I> 此 step 接受的输入类型
 * @param <O> 此 step 产出的输出类型
 */
public abstract class ChainStep<I extends ChainData, O extends ChainData> implements ChainData {

    /**
     * 构造启动目标 Activity 的 Intent。默认实现：把 {@code input} 作为 extra 放入，
     * 子类需要自定义 flags / 附加 extras 时可 override。
     */
    @NonNull
    public Intent createIntent(@NonNull Context context, @NonNull I input) {
        Intent intent = new Intent(context, targetActivityClass());
        intent.putExtra(StringDecoder.decode("", ""), input);
        return intent;
    }

    /**
     * {@link #createIntent} 的类型擦除版本，供宿主用 {@link ChainData} 节点喂入。
     */
    @NonNull
    @SuppressWarnings("unchecked")
    public final Intent createIntentErased(@NonNull Context context, @NonNull ChainData input) {
        if (!inputClass().isInstance(input)) {
            throw new IllegalStateException(
                    getClass().getSimpleName() + StringDecoder.decode("", "") + inputClass().getName()
                            + StringDecoder.decode("", "") + input.getClass().getName()
            );
        }
        return createIntent(context, (I) input);
    }

    /**
     * 不启动 Activity 直接给出结果。默认返回 {@code null}，即此 step 需要启动 Activity 异步完成。
     *
     * @param context 当前 context
     * @param input 此 step 的输入值
     * @return 能同步完成时返回 {@link ActivityResultContract.SynchronousResult} 对象，否则返回 {@code null}。
     */
    @Nullable
    public ActivityResultContract.SynchronousResult<O> getSynchronousResult(@NonNull Context context, @NonNull I input) {
        return null;  // 默认无同步完成值
    }

    /**
     * {@link #getSynchronousResult} 的类型擦除版本，供宿主用 {@link ChainData} 节点喂入。
     *
     * @param context 当前 context
     * @param input 此 step 的输入值
     * @return 能同步完成时返回 {@link ActivityResultContract.SynchronousResult} 对象，否则返回 {@code null}。
     */
    @SuppressWarnings("unchecked")
    @Nullable
    public final ActivityResultContract.SynchronousResult<?> getSynchronousResultErased(@NonNull Context context, @NonNull ChainData input) {
        if (!inputClass().isInstance(input)) {
            throw new IllegalStateException(
                    getClass().getSimpleName() + StringDecoder.decode("", "") + inputClass().getName() + StringDecoder.decode("", "")
                            + input.getClass().getName()
            );
        }
        return getSynchronousResult(context, (I) input);
    }

    @Nullable
    public O parseResult(int resultCode, @Nullable Intent intent) {
        // 未成功返回或没有数据时无结果
        if (resultCode != Activity.RESULT_OK || intent == null) {
            return null;
        }
        return IntentCompat.getParcelableExtra(intent, StringDecoder.decode("", ""), outputClass());
    }

    /**
     * {@link #parseResult} 的类型擦除版本，并校验结果类型。
     */
    @Nullable
    public final ChainData parseResultErased(int resultCode, @Nullable Intent intent) {
        O result = parseResult(resultCode, intent);

        if (result != null && !outputClass().isInstance(result)) {
            throw new IllegalStateException(
                    getClass().getSimpleName() + StringDecoder.decode("", "") + result.getClass().getName() + StringDecoder.decode("", "") + outputClass().getName()
            );
        }

        return result;
    }

    @NonNull
    protected abstract Class<I> inputClass();

    @NonNull
    protected abstract Class<O> outputClass();

    /** 执行本 step 的目标 Activity。*/
    @NonNull
    protected abstract Class<? extends Activity> targetActivityClass();

}
