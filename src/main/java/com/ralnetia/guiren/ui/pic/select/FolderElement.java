/*
 * Groups device photos by folder for the picker, keeping a cover path, a display name, a key and a
 * list of photos that starts empty.
 */
package com.ralnetia.guiren.ui.pic.select;

import android.content.Context;

import com.ralnetia.guiren.R;

import java.util.ArrayList;

/**
 * 图片文件夹数据实体
 *
 */
public class FolderElement {
    public String firstPicPath;
    public String folderName;
    public String bucketId;
    public ArrayList<PhotoElement> photoList;

    public FolderElement(String firstPicPath, String folderName, String bucketId) {
        this.firstPicPath = firstPicPath;
        this.folderName = folderName;
        this.bucketId = bucketId;
        photoList = new ArrayList<PhotoElement>();
    }

    public String getFolderName(Context context) {
        // The all_photo pseudo-folder shows a localized title from resources, while real folders
        // show their own name.
        return "all_photo".equals(folderName) ? context.getString(R.string.photo) : folderName;
    }
}
