/*
 * Stand-in for the umeng share SDK's com.umeng.socialize.bean.SHARE_MEDIA (the share targets),
 * which no registry serves.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	WEIXIN, WEIXIN_CIRCLE, QQ, QZONE, SINA
}
