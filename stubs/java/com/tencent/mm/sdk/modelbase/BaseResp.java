/*
 * Stand-in for the WeChat SDK's BaseResp (com.tencent.mm.sdk.modelbase), which no registry serves:
 * the answer WeChat hands back to the app's entry activity.
 */
package com.tencent.mm.sdk.modelbase;

public class BaseResp {

	public interface ErrCode {
		int ERR_OK = 0;
		int ERR_COMM = -1;
		int ERR_USER_CANCEL = -2;
	}

	public int errCode;
	public String errStr;
}
