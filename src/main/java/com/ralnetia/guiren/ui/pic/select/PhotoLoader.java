/*
 * Scans the device's external image store on a background thread and groups the photos by folder
 * for the picker. It sends empty message 1 to the handler when it starts, then message 2, whose
 * obj is a HashMap from bucket id to FolderElement plus an all_photo entry holding every photo.
 */
package com.ralnetia.guiren.ui.pic.select;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;

import com.ralnetia.guiren.DamiApp;

import java.util.HashMap;

/**
 * 遍历相册
 */
public class PhotoLoader extends Thread {

    private Handler handler;

    public PhotoLoader(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        handler.sendEmptyMessage(1);
        Message message = handler.obtainMessage(2);
        message.obj = getAllFolders();
        message.sendToTarget();
    }

    public HashMap<String, FolderElement> getAllFolders() {
        HashMap<String, FolderElement> folderPathSet = new HashMap<String, FolderElement>();
        ContentResolver contentResolver = DamiApp.getInstance().getContentResolver();
        if (contentResolver != null) {
            String[] columns = new String[]{
                    MediaStore.Images.ImageColumns.BUCKET_ID,
                    MediaStore.Images.ImageColumns.DATA,
                    MediaStore.Images.ImageColumns.SIZE,
                    MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME
            };
            // Newest modified first, so the first row seen for a folder, and the first row
            // overall, become the covers.
            Cursor cursor = contentResolver.query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    columns, null, null,
                    MediaStore.Images.Media.DATE_MODIFIED + " desc");
            // Without a cursor the map is returned empty and message 2 still goes out with it.
            if (cursor == null)
                return folderPathSet;

            FolderElement allFolders = null;
            int columnData = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            int columnBucketId = cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_ID);
            int columnBucketName = cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME);
            int columnSize = cursor.getColumnIndex(MediaStore.Images.ImageColumns.SIZE);

            while (cursor.moveToNext()) {
                String photoPath = cursor.getString(columnData);
                String bucketId = cursor.getString(columnBucketId);
                String bucketName = cursor.getString(columnBucketName);
                long photoSize = cursor.getLong(columnSize);
                // Example: rows A in bucket 1, B in bucket 2 and C in bucket 1 give all_photo [A,
                // B, C], 1 [A, C] and 2 [B], with covers A, A and B.
                if (allFolders == null)
                    folderPathSet.put("all_photo", (allFolders = new FolderElement(photoPath, "all_photo", "all_photo")));
                if (!folderPathSet.containsKey(bucketId))
                    folderPathSet.put(bucketId, new FolderElement(photoPath, bucketName, bucketId));

                // One instance goes into both lists, so a change such as setting compressPath
                // shows in the folder and in all_photo.
                PhotoElement element = new PhotoElement(photoPath, photoSize);
                allFolders.photoList.add(element);
                folderPathSet.get(bucketId).photoList.add(element);
            }
            cursor.close();
        }
        return folderPathSet;
    }

}
