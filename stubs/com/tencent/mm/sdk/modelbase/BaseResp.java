// Stand-in for the WeChat SDK's BaseResp: WeChat's answer (errCode 0 done, -1 error, -2 cancelled by the user).
package com.tencent.mm.sdk.modelbase;

public class BaseResp {
	public int errCode;
	public String errStr;
	private final int type;

	public BaseResp(int type) {
		this.type = type;
	}

	/** The command answered: 5 = pay. */
	public int getType() {
		return type;
	}
}
