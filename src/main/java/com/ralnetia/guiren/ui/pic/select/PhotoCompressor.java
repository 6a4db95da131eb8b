/*
 * Compresses picked photos on a background thread, sending empty messages 3 and 4 to the handler
 * before and after the work. When isOrigin is true nothing is compressed and only the two messages
 * go out.
 */
package com.ralnetia.guiren.ui.pic.select;

import android.os.Handler;

import com.ralnetia.guiren.utils.ImageUtils;
import com.ralnetia.guiren.utils.MyUtils;

import java.util.Iterator;
import java.util.List;

public class PhotoCompressor extends Thread {

    private Handler handler;
    private boolean isOrigin;
    private List<PhotoElement> elementList;

    public PhotoCompressor(Handler handler, List<PhotoElement> list, boolean isOrigin) {
        this.handler = handler;
        this.elementList = list;
        this.isOrigin = isOrigin;
    }

    @Override
    public void run() {
        handler.sendEmptyMessage(3);
        compress();
        handler.sendEmptyMessage(4);
    }

    private void compress() {
        // Each local photo without a compressed copy is scaled, saved under a .jpg name and its
        // path stored in compressPath; URLs and photos already compressed are skipped.
        if (!isOrigin) {
            Iterator<PhotoElement> iterator = elementList.iterator();
            while (iterator.hasNext()) {
                PhotoElement element = iterator.next();
                if (element.compressPath == null && !element.isUrl())
                    try {
                        // named by the whole path, so photos of one name in two folders get two copies
                        element.compressPath = ImageUtils.saveUploadBitmap(ImageUtils.scalePicture(element.originPath),
                                MyUtils.getMessageDigest(element.originPath) + ".jpg");
                    } catch (Exception e) {
                        // A photo that fails is removed from the caller's own list, so whoever
                        // handles message 4 sees only photos that succeeded or needed no work.
                        iterator.remove();
                    }
            }
        }
    }
}
