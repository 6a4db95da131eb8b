/*
 * Stand-in for the WeChat SDK's PayReq (com.tencent.mm.sdk.modelpay), which no registry serves.
 */
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class PayReq extends BaseReq {
	public String appId, partnerId, prepayId, packageValue, nonceStr, timeStamp, sign;
}
