package com.ralnetia.guiren.media;

/**
 * 录音播放状态回调
 * 
 */
public interface MediaStateCallback {
    /**
     * 开始录制或播放
     */
    void onStart();

    /**
     * 停止录制或播放
     */
    void onStop();
}
