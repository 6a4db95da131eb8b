package com.ralnetia.guiren.bean;

import java.io.Serializable;

/**
 * A tag on a user's profile; num is how many agree with it, isAgree 1 if the viewer does.
 */
public class TagBean implements Serializable {
	public String id;
	public String tag;
	public int num;
	public int isAgree;
}
