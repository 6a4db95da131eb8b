package com.ralnetia.guiren.bean;

import java.io.Serializable;

/**
 * One row of the system notices: type as in NotifyVo; uid, realname and headsmall are the user
 * who caused it; targetid and targetname the tribe or meeting; status 0 not handled yet,
 * 1 agreed, 2 refused; time in seconds.
 */
public class NotifySystemBean implements Serializable {
	public String id;
	public int type;
	public String content;
	public String uid;
	public String realname;
	public String headsmall;
	public String targetid;
	public String targetname;
	public int status;
	public long time;
}
