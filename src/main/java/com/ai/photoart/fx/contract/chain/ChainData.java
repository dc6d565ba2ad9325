package com.ai.photoart.fx.contract.chain;

import android.os.Parcelable;

/**
 * 链中传递的数据（步骤、流转方式、各步骤的输入与输出）：都要随 Intent 传递，故为 {@link Parcelable}。
 */
public interface ChainData extends Parcelable {
}
