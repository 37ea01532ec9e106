// Stand-in for the Alipay SDK's PayTask: a billing stand-in that answers every order unpaid (cancelled by the user).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	public PayTask(Activity activity) {
	}

	public String pay(String orderInfo) {
		return "resultStatus={6001};memo={操作已经取消。};result={}";
	}
}
