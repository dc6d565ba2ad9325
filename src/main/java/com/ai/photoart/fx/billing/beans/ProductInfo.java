/*
 * Wraps a ProductBase with pricing and billing-period fields that callers fill in through setters
 * after construction. The sku and a type label are fixed once in the constructor. The price
 * strings, currency code, amounts and periods start as null or 0 until set. hasOriginalPrice,
 * isShowDefault and isTypeMatch derive booleans from this state.
 */
package com.ai.photoart.fx.billing.beans;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ai.photoart.fx.StringDecoder;

public class ProductInfo{
	@NonNull
	private final ProductBase productBase;
	@NonNull
	private final String productSku;
	@NonNull
	private final String typeLabel;


	@Nullable
	private String price;
	@Nullable
	private String originalPrice;
	private String priceCurrencyCode;
	/**
	 * The numeric amounts are set separately from the price strings; nothing here keeps the two in
	 * agreement.
	 */
	private long priceAmountMicros;
	private long originalPriceAmountMicros;
	@Nullable
	private String billingPeriod;
	@Nullable
	private String originalBillingPeriod;

	public ProductInfo(@NonNull ProductBase productBase) {
		this.productBase = productBase;
		// Copied at construction, so a later setProductSku on the wrapped base does not change
		// this value.
		productSku = productBase.getProductSku();
		// Chooses between two decoded labels by comparing them with the base type; a null type
		// makes equals return false and yields the second label.
		typeLabel = StringDecoder.decode("", "").equals(productBase.getType()) ? StringDecoder.decode("", "") : StringDecoder.decode("", "");
	}

	@Nullable
	public String getBillingPeriod() {
		return billingPeriod;
	}

	@Nullable
	public String getOriginalBillingPeriod() {
		return originalBillingPeriod;
	}

	@Nullable
	public String getOriginalPrice() {
		return originalPrice;
	}

	public long getOriginalPriceAmountMicros() {
		return originalPriceAmountMicros;
	}

	@Nullable
	public String getPrice() {
		return price;
	}

	public long getPriceAmountMicros() {
		return priceAmountMicros;
	}

	public String getPriceCurrencyCode() {
		return priceCurrencyCode;
	}

	@NonNull
	public ProductBase getProductBase() {
		return productBase;
	}

	@NonNull
	public String getProductSku() {
		return productSku;
	}

	@NonNull
	public String getTypeLabel() {
		return typeLabel;
	}

	/**
	 * True whenever any original price string has been set, even an empty one.
	 */
	public boolean hasOriginalPrice(){
		return originalPrice != null;
	}

	/**
	 * Any nonzero showDefault counts: 1 or 2 give true, and 0 gives false.
	 */
	public boolean isShowDefault(){
		return productBase.getShowDefault() != 0;
	}

	/**
	 * Compares the label fixed in the constructor with a decoded constant, so the result never
	 * changes for a given instance.
	 */
	public boolean isTypeMatch(){
		return StringDecoder.decode("", "").equals(typeLabel);
	}

	public void setBillingPeriod(@Nullable String billingPeriod) {
		this.billingPeriod = billingPeriod;
	}

	public void setOriginalBillingPeriod(@Nullable String originalBillingPeriod) {
		this.originalBillingPeriod = originalBillingPeriod;
	}

	public void setOriginalPrice(@Nullable String originalPrice) {
		this.originalPrice = originalPrice;
	}

	public void setOriginalPriceAmountMicros(long originalPriceAmountMicros) {
		this.originalPriceAmountMicros = originalPriceAmountMicros;
	}

	public void setPrice(@Nullable String price) {
		this.price = price;
	}

	public void setPriceAmountMicros(long priceAmountMicros) {
		this.priceAmountMicros = priceAmountMicros;
	}

	public void setPriceCurrencyCode(String priceCurrencyCode) {
		this.priceCurrencyCode = priceCurrencyCode;
	}

	@Override
	public String toString() {
		// Embeds the base product's own toString, so the output nests both records.
		return

				StringDecoder.decode("", "") + productBase +
				StringDecoder.decode("", "") + productSku + '\'' +
				StringDecoder.decode("", "") + typeLabel + '\'' +
				StringDecoder.decode("", "") + price + '\'' +
				StringDecoder.decode("", "") + originalPrice + '\'' +
				StringDecoder.decode("", "") + priceCurrencyCode + '\'' +
				StringDecoder.decode("", "") + priceAmountMicros +
				StringDecoder.decode("", "") + originalPriceAmountMicros +
				StringDecoder.decode("", "") + billingPeriod + '\'' +
				StringDecoder.decode("", "") + originalBillingPeriod + '\'' +
		'}';
	}
}
