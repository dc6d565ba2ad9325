/*
 * Mutable flags for a discount countdown flow.
 */
package com.ai.photoart.fx.model

data class FlowState(
    @set:JvmName("setDiscountClosed")
    var isCloseClicked: Boolean = false, //点击了返回
    @set:JvmName("setCountdownRunning")
    var isCountdownStart: Boolean = false, //开始倒记时界面
    var isFreeUser: Boolean = false,// 已经查询出来，是不是 free 用户
) {

    /**
     * True only if the countdown has started for a free user who has not clicked close.
     */
    @JvmName("shouldShowDiscount")
    fun isReadyForCountdown(): Boolean = !isCloseClicked
            && isCountdownStart
            && isFreeUser
}
