package com.ralmelix.pay.help;

public class GetValue {
	public String getMerchantId() {
		return null;
	}

	public void setMerchantId(String merchantId) {
	}

	public void setMerchantOrderId(String merchantOrderId) {
	}

	public void setMerchantOrderTime(String merchantOrderTime) {
	}
}
