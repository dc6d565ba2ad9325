/*
 * Mutable record of one purchase, tied for its whole life to the ProductInfo passed to its
 * constructor. The other fields start as null, 0 or false and are filled by setters. Nothing here
 * checks their values or the order in which they are set. toString nests the ProductInfo text,
 * which in turn nests its ProductBase.
 */
package com.ai.photoart.fx.billing.beans;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ai.photoart.fx.StringDecoder;

public class PurchaseInfo{
	/**
	 * Final and set only by the constructor, so an instance always refers to the same product.
	 */
	@NonNull
	private final ProductInfo productInfo;

	@Nullable
	private String orderId;
	@Nullable
	private String packageName;
	/**
	 * Stored as given; no unit or clock is enforced here.
	 */
	private long purchaseTime;
	/**
	 * Kept as a raw int with no range check.
	 */
	private int purchaseState;
	private boolean acknowledged;
	@Nullable
	private String purchaseToken;
	/**
	 * Defaults to 0, not 1, when never set.
	 */
	private int quantity;
	private boolean autoRenewing;
	@Nullable
	private String paymentId;

	@Nullable
	private String callbackId;

	/**
	 * Stays 0 until setErrorCode is called.
	 */
	private int errorCode;
	/**
	 * Plain long with no unit enforced; stays 0 until set.
	 */
	private long startVerifyTime;

	public PurchaseInfo(@NonNull ProductInfo productInfo) {
		this.productInfo = productInfo;
	}

	@Nullable
	public String getCallbackId() {
		return callbackId;
	}

	public int getErrorCode() {
		return errorCode;
	}

	@Nullable
	public String getOrderId() {
		return orderId;
	}

	@Nullable
	public String getPackageName() {
		return packageName;
	}

	@Nullable
	public String getPaymentId() {
		return paymentId;
	}

	@NonNull
	public ProductInfo getProductInfo() {
		return productInfo;
	}

	public int getPurchaseState() {
		return purchaseState;
	}

	public long getPurchaseTime() {
		return purchaseTime;
	}

	@Nullable
	public String getPurchaseToken() {
		return purchaseToken;
	}

	public int getQuantity() {
		return quantity;
	}

	public long getStartVerifyTime() {
		return startVerifyTime;
	}

	public boolean isAcknowledged() {
		return acknowledged;
	}

	public boolean isAutoRenewing() {
		return autoRenewing;
	}

	public void setAcknowledged(boolean acknowledged) {
		this.acknowledged = acknowledged;
	}

	public void setAutoRenewing(boolean autoRenewing) {
		this.autoRenewing = autoRenewing;
	}

	public void setCallbackId(@Nullable String callbackId) {
		this.callbackId = callbackId;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public void setOrderId(@Nullable String orderId) {
		this.orderId = orderId;
	}

	public void setPackageName(@Nullable String packageName) {
		this.packageName = packageName;
	}

	public void setPaymentId(@Nullable String paymentId) {
		this.paymentId = paymentId;
	}

	public void setPurchaseState(int purchaseState) {
		this.purchaseState = purchaseState;
	}

	public void setPurchaseTime(long purchaseTime) {
		this.purchaseTime = purchaseTime;
	}

	public void setPurchaseToken(@Nullable String purchaseToken) {
		this.purchaseToken = purchaseToken;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public void setStartVerifyTime(long startVerifyTime) {
		this.startVerifyTime = startVerifyTime;
	}

	@Override
	public String toString() {
		// Quotes string fields with a trailing apostrophe and prints numbers and booleans bare;
		// null fields appear as null.
		return 
			StringDecoder.decode("", "") + productInfo +
					StringDecoder.decode("", "") + orderId + '\'' +
					StringDecoder.decode("", "") + packageName + '\'' +
					StringDecoder.decode("", "") + purchaseTime +
					StringDecoder.decode("", "") + purchaseState +
					StringDecoder.decode("", "") + purchaseToken + '\'' +
					StringDecoder.decode("", "") + quantity +
					StringDecoder.decode("", "") + autoRenewing +
					StringDecoder.decode("", "") + acknowledged +
					StringDecoder.decode("", "") + paymentId + '\'' +
					StringDecoder.decode("", "") + callbackId + '\'' +
					StringDecoder.decode("", "") + errorCode +
					StringDecoder.decode("", "") + startVerifyTime +
			'}';
		}
}
