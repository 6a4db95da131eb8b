package com.ralnetia.guiren.bean;

import java.io.Serializable;

/**
 * A member of a tribe or meeting; role as in MeetingMemberActivity's ROLE_ constants,
 * speak 1 when the member may speak.
 */
public class TribeMember implements Serializable {
	public String uid;
	public String realname;
	public String headsmall;
	public String company;
	public String post;
	public int bigv;
	public int role;
	public int speak;
}
