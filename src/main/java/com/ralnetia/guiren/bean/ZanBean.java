package com.ralnetia.guiren.bean;

import java.io.Serializable;

/**
 * An agree (zan) on a chat message. An anonymous one shows displayname and headImgUrl only.
 */
public class ZanBean implements Serializable {
	public String id;
	public String uid;
	public String displayname;
	public String headImgUrl;
	public String company;
	public String post;
	public int bigv;
	public int isanonymity;
	public long createtime;

	public boolean isAnony() {
		return isanonymity == 1;
	}
}
