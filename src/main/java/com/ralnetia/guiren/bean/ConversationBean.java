package com.ralnetia.guiren.bean;

import java.io.Serializable;

/**
 * One row of the last-chat list. type: 100 one-to-one chat, -10 chat with an anonymous user,
 * 200 tribe, 300 meeting; toid "-1" is the system notices.
 */
public class ConversationBean implements Serializable {
	public long rowid;
	public String toid;
	public int type;
	public String name;
	public String headurl;
	public String fakeid;
	public String lastmsgcontent;
	public long lastmsgtime;
	public int unreadcount;
	public String unfinishinput;
}
