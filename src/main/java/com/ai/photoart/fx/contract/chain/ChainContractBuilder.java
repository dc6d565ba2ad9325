package com.ai.photoart.fx.contract.chain;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 构造 {@link ChainContract} 用的流式 builder。每调用一次 {@link #then} 就产生一个新实例，
 * 链尾输出类型随之向后推进。
 *
 * @param <I0> 链首 step 的输入类型
 * @param <O>  当前链的尾端输出类型
 */
public final class ChainContractBuilder<I0 extends ChainData, O extends ChainData> {

    /**
     * 链节点：
     * <ul>
     *   <li>非空</li>
     *   <li>{@code nodes.get(0).transition == null}（首段不需要 transition）</li>
     * </ul>
     * private 构造函数保证调用方只通过 {@link #start} 建链，{@link #then} 追加节点。
     */
    private final List<ChainBuilderNode> nodes;

    private ChainContractBuilder(@NonNull List<ChainBuilderNode> nodes) {
        this.nodes = Collections.unmodifiableList(nodes);
    }

    /**
     * 开始构造新的 {@link ChainContractBuilder}
     *
     * @param head 起点 step
     * @param <I0> 创建的 {@link ChainContract} 的初始输入类型
     * @param <O>  起点 step 的输出类型
     * @return builder 对象，继续调用 {@link #then} 或者 {@link #build} 生成 {@link ChainContract} 对象
     */
    @NonNull
    public static <I0 extends ChainData, O extends ChainData> ChainContractBuilder<I0, O>
    start(@NonNull ChainStep<I0, O> head) {
        List<ChainBuilderNode> nodes = new ArrayList<>(1);
        nodes.add(new ChainBuilderNode(head, null));
        return new ChainContractBuilder<>(nodes);
    }

    /**
     * 生成 {@link ChainContract} 对象
     *
     * @return 包含当前节点的 {@link ChainContract} 对象
     */
    @NonNull
    public ChainContract<I0, O> build() {
        return new ChainContract<>(nodes);
    }

    /**
     * 测试支持，不对外 API。
     *
     * @return {@link #nodes} 的只读视图
     */
    @VisibleForTesting
    @NonNull
    public List<ChainBuilderNode> getNodes() {
        return Collections.unmodifiableList(nodes);
    }

    /**
     * 向链尾追加一段：当前 builder 的输出（{@code O}）会由 segment 的 transition 转成
     * {@code NI} 喂给 segment 的 step。
     *
     * @return 追加后的新 builder，输出类型为 {@code NO}
     */
    @NonNull
    public <NI extends ChainData, NO extends ChainData>
    ChainContractBuilder<I0, NO> then(@NonNull ChainSegment<? super O, NI, NO> segment) {
        List<ChainBuilderNode> newNodes = new ArrayList<>(nodes);
        newNodes.add(new ChainBuilderNode(segment.getStep(), segment.getTransition()));
        return new ChainContractBuilder<>(newNodes);
    }

}
