package com.ralnetia.guiren.bean;

import java.io.Serializable;

/**
 * The newest version the server knows of.
 */
public class Version implements Serializable {
	public int versionCode;
	public String versionName;
	public String url;
	public String content;
}
