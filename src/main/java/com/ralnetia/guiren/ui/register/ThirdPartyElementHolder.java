/*
 * Serializable holder of third-party login data; SetPasswordFragment reads it from the
 * "third_party" argument and uses its user field.
 */
package com.ralnetia.guiren.ui.register;

import com.ralnetia.guiren.bean.User;

import java.io.Serializable;

/**
 * 第三方登陆的用户信息
 * 
 */
public class ThirdPartyElementHolder implements Serializable{

	public String thirdPartyId;
	public String type;
	public User user;// 服务器里存在的用户信息
	public String thirdName;// 第三方的用户名
	public String thirdHead;// 第三方的头像
}
