/*
 * Plain data holder for one product entry, filled by Gson from JSON whose keys are given by each
 * @SerializedName, with a getter and setter per field. Fields missing from the JSON keep Java
 * defaults: null for strings and 0 for numbers. ProductInfo wraps an instance and reads its sku,
 * type and show flag.
 */
package com.ai.photoart.fx.billing.beans;

import com.ai.photoart.fx.StringDecoder;
import com.google.gson.annotations.SerializedName;

public class ProductBase{
	/**
	 * Gson maps by the annotation value, not the field name, so renaming a field is harmless but
	 * editing the value breaks parsing of existing payloads.
	 */
	@SerializedName("product_id")
	private String productId;

	@SerializedName("product_sku")
	private String productSku;

	@SerializedName("type")
	private String type;

	/**
	 * Prices are held as float, unlike the long amount fields in ProductInfo.
	 */
	@SerializedName("current_price")
	private float currentPrice;

	@SerializedName("origin_price")
	private float originPrice;

	@SerializedName("credits_earned")
	private int creditsEarned;

	@SerializedName("credits_cycle")
	private int creditsCycle;

	/**
	 * Integer flag; ProductInfo.isShowDefault treats any nonzero value as true, so 2 or -1 also
	 * count as shown.
	 */
	@SerializedName("show_default")
	private int showDefault;

	/**
	 * Integer flag kept exactly as read; nothing here limits it to 0 or 1.
	 */
	@SerializedName("only_newuser")
	private int onlyNewUser;

	@SerializedName("offer_tag")
	private String offerTag;

	@SerializedName("common_tag")
	private String commonTag;

	public String getCommonTag(){
		return commonTag;
	}

	public int getCreditsCycle() {
		return creditsCycle;
	}

	public int getCreditsEarned() {
		return creditsEarned;
	}

	public float getCurrentPrice() {
		return currentPrice;
	}

	public String getOfferTag() {
		return offerTag;
	}

	public int getOnlyNewUser() {
		return onlyNewUser;
	}

	public float getOriginPrice() {
		return originPrice;
	}

	public String getProductId() {
		return productId;
	}

	public String getProductSku() {
		return productSku;
	}

	public int getShowDefault() {
		return showDefault;
	}

	public String getType() {
		return type;
	}

	public void setCommonTag(String commonTag) {
		this.commonTag = commonTag;
	}

	public void setCreditsCycle(int creditsCycle) {
		this.creditsCycle = creditsCycle;
	}

	public void setCreditsEarned(int creditsEarned) {
		this.creditsEarned = creditsEarned;
	}

	public void setCurrentPrice(float currentPrice) {
		this.currentPrice = currentPrice;
	}

	public void setOfferTag(String offerTag) {
		this.offerTag = offerTag;
	}

	public void setOnlyNewUser(int onlyNewUser) {
		this.onlyNewUser = onlyNewUser;
	}

	public void setOriginPrice(float originPrice) {
		this.originPrice = originPrice;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public void setProductSku(String productSku) {
		this.productSku = productSku;
	}

	public void setShowDefault(int showDefault) {
		this.showDefault = showDefault;
	}

	public void setType(String type) {
		this.type = type;
	}

	@Override
 	public String toString(){
		// Puts a decoded label before each field; string fields get a closing apostrophe and
		// numeric ones do not, while null fields print as null.
		return 
			StringDecoder.decode("", "") + productId + '\'' + 
			StringDecoder.decode("", "") + productSku + '\'' + 
			StringDecoder.decode("", "") + type + '\'' +
			StringDecoder.decode("", "") + currentPrice +
			StringDecoder.decode("", "") + originPrice +
			StringDecoder.decode("", "") + creditsEarned +
			StringDecoder.decode("", "") + creditsCycle +
			StringDecoder.decode("", "") + showDefault +
			StringDecoder.decode("", "") + onlyNewUser +
			StringDecoder.decode("", "") + offerTag +
			StringDecoder.decode("", "") + commonTag +
			"}";
		}
}
