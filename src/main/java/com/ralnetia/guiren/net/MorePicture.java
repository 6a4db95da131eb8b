/*
 * Serializable holder pairing a key with a file path and an integer type, which stays 0 unless the
 * three-argument constructor sets it.
 */
package com.ralnetia.guiren.net;

import java.io.Serializable;

public class MorePicture implements Serializable {

	public String key;
	public String filePath;
	public int mType = 0;

	public MorePicture() {
	}

	public MorePicture(String key, String filePath) {
		this.key = key;
		this.filePath = filePath;
	}

	public MorePicture(String key, String filePath, int type) {
		this.key = key;
		this.filePath = filePath;
		this.mType = type;
	}
}
