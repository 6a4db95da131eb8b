package com.ralnetia.guiren.bean;

import java.io.Serializable;

/**
 * The anonymous name and head a user takes in a tribe or meeting chat.
 */
public class NickName implements Serializable {
	public String fakename;
	public String fakehead;
}
