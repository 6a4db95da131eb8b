/*
 * Describes one photo by its source path or URL, an optional compressed copy's path and a lazily
 * read file size. Lookups here match photos by originPath alone.
 */
package com.ralnetia.guiren.ui.pic.select;

import android.text.TextUtils;

import com.ralnetia.guiren.utils.FileUtils;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

public class PhotoElement implements Serializable {
    public String originPath;
    public String compressPath;
    public Object obj;
    /**
     * -1 means unknown; getSize reads the file on first call and caches the result.
     */
    public long size = -1;

    public PhotoElement(String originPath, long size) {
        this.originPath = originPath;
        this.size = size;
    }

    public long getSize() {
        if (size < 0)
            size = FileUtils.getFileSize(originPath);
        return size;
    }

    public boolean isContainedBool(List<PhotoElement> temp) {
        return isContained(temp) != null;
    }

    /**
     * Returns the list's own element with the same originPath, not this one, so callers can remove
     * that exact instance; a null list or no match gives null.
     */
    public PhotoElement isContained(List<PhotoElement> temp) {
        if (temp != null) {
            Iterator<PhotoElement> iterator = temp.iterator();
            while (iterator.hasNext()) {
                PhotoElement element = iterator.next();
                if (TextUtils.equals(element.originPath, originPath))
                    return element;
            }
        }
        return null;
    }

    public boolean equals(PhotoElement element) {
        return element != null && TextUtils.equals(element.originPath, originPath);
    }

    /**
     * Falls back to the original when no compressed copy exists, such as before PhotoCompressor
     * ran or for URLs.
     */
    public String getPath(boolean isOrigin) {
        if (isOrigin)
            return originPath;
        else
            return compressPath == null ? originPath : compressPath;
    }

    public boolean isUrl() {
        return originPath.startsWith("http://") || originPath.startsWith("https://");
    }

    public String configurePath() {
        return isUrl() ? originPath : "file://" + originPath;
    }

}
