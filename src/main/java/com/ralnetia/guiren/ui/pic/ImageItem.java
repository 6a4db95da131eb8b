/*
 * Serializable pair of image addresses, a small one and a large one, for one picture.
 */
package com.ralnetia.guiren.ui.pic;

import java.io.Serializable;

public class ImageItem implements Serializable {
    public String imageUrlS;
    public String imageUrlL;

    public ImageItem(String imageUrlS, String imageUrlL) {
        this.imageUrlS = imageUrlS;
        this.imageUrlL = imageUrlL;
    }
}
