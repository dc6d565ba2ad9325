package com.ai.photoart.fx.billing.beans

import com.google.gson.annotations.SerializedName

/**
 * 优惠 (Offer) 规则模型
 * 包含优惠产品、倒计时时长、最小间隔与每日最大频次
 */
class OfferRule(
    @SerializedName("countdown_duration_hours")
    val countdownDurationHours: Int,
    @SerializedName("min_interval_minutes")
    val minIntervalMinutes: Int,
    @SerializedName("max_daily_frequency")
    val maxDailyFrequency: Int,
    @SerializedName("offer_product")
    val offerProduct: ProductBase
)
