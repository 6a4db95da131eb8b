/*
 * Serializable holder of one industry entry, with public fields read and set directly.
 */
package com.ralnetia.guiren.bean;

import java.io.Serializable;

public class Industry implements Serializable {
	public String id;
	public String name;
	public String path;
	public int num;
	public int vieworder;
}
