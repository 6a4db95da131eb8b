package com.ralnetia.guiren.bean;

import java.io.Serializable;

/**
 * A favorite message; createtime is in seconds.
 */
public class Favorite implements Serializable {
	public String favoriteid;
	public MessageInfo message;
	public long createtime;
}
