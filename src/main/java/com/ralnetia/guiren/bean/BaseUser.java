package com.ralnetia.guiren.bean;

import java.io.Serializable;

/**
 * The short card of a user that lists, envelopes and tickets carry.
 */
public class BaseUser implements Serializable {
	public String uid;
	public String realname;
	public String nickname;
	public String headsmall;
	public String company;
	public String post;
	public String industry;
	public int bigv;
}
