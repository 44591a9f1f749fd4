/*
 * Holds the merchant id, order id and order time as plain bean fields, each null until set.
 * toString lists all three for logging and prints "null" for any that is unset.
 */
package com.ralmelix.pay.help;

/**
 * 支付报文中的商户字段
 */
public class GetValue {
	private String merchantId;
	private String merchantOrderId;
	private String merchantOrderTime;

	public String getMerchantId() {
		return merchantId;
	}

	public void setMerchantId(String merchantId) {
		this.merchantId = merchantId;
	}

	public String getMerchantOrderId() {
		return merchantOrderId;
	}

	public void setMerchantOrderId(String merchantOrderId) {
		this.merchantOrderId = merchantOrderId;
	}

	public String getMerchantOrderTime() {
		return merchantOrderTime;
	}

	public void setMerchantOrderTime(String merchantOrderTime) {
		this.merchantOrderTime = merchantOrderTime;
	}

	@Override
	public String toString() {
		return "merchantId=" + merchantId + ", merchantOrderId=" + merchantOrderId + ", merchantOrderTime="
				+ merchantOrderTime;
	}
}
