package com.ai.photoart.fx.model

data class FlowState(
    var isCloseClicked: Boolean = false, //点击了返回
    var isCountdownStart: Boolean = false, //开始倒记时界面
    var isFreeUser: Boolean = false,// 已经查询出来，是不是 free 用户
) {

    fun isReadyForCountdown(): Boolean = !isCloseClicked
            && isCountdownStart
            && isFreeUser
}
