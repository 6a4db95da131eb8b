/*
 * Serializable holder of a picture's two image URLs and its width and height.
 */
package com.ralnetia.guiren.bean;

import java.io.Serializable;

public class PicBean implements Serializable {
	public String imgUrlS;
	public String imgUrlL;
	public int imgWidth;
	public int imgHeight;
}
