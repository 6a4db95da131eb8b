/*
 * Plays a Speex voice file: the constructor builds a decoder for the file, startPlay runs decoding
 * on a background thread, and either stop or the decoder's automatic-stop listener ends it. The
 * shared th field shows whether playback is running, and the end is always posted to the
 * PlayCallback on the main thread.
 */
package com.ralnetia.guiren.media;

import android.os.Handler;
import android.os.Looper;

import com.ralnetia.guiren.utils.Logger;
import com.gauss.speex.encode.SpeexDecoder;

import java.io.File;

/**
 * SpeexPlayer，在后台线程中解码并播放本地 Speex 语音文件
 * 
 */
public class SpeexPlayer {
	private String fileName = null;// 文件路径名
	private SpeexDecoder speexdec = null;// 解码器
	private volatile Thread th = null;

	private MediaUIHelper.PlayCallback playCallback;

	public SpeexPlayer(String fileName, int sampleRate) {
		this.fileName = fileName;
		try {
			// 初始化解码器
			speexdec = new SpeexDecoder(new File(this.fileName), sampleRate);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	public void startPlay(MediaUIHelper.PlayCallback callback) {

		playCallback = callback;

		// If the constructor failed, speexdec is null, so the call below throws and the failure is
		// reported as onStop(false).
		try {
			RecordPlayThread rpt = new RecordPlayThread(playCallback);
			if (th == null) {
				th = new Thread(rpt);
			}
			speexdec.setStopByUser(false);
			th.start();
			playCallback.onStart();
		} catch (Exception e) {
			e.printStackTrace();
			playCallback.onStop(false);
		}

	}


	public void stop() {
		stop(false);
	}

	private void stop(boolean isAutomatic) {
		try {
			// A manual stop marks the decoder as stopped by the user, while an automatic stop
			// clears that mark.
			speexdec.setStopByUser(!isAutomatic);
			if (th != null) {
				th.interrupt();
				th = null;
				if (isAutomatic) {
					// The automatic path is reached through listener, so this interrupts the
					// thread that called it.
					Thread.currentThread().interrupt();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// 在主线程通知播放结束
			if (playCallback != null) {
				Logger.d(this, "stop false");
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						playCallback.onStop(isAutomatic);
					}
				});
			}
		}
	}

	public boolean isPlay() {
		Logger.d(this, "isPlay() = " + (th != null));
		return th != null;
	}

	class RecordPlayThread extends Thread {
		private MediaStateCallback callback;

		public RecordPlayThread(MediaStateCallback callback) {
			this.callback = callback;
		}

		@Override
		public void run() {
			try {
				if (speexdec != null) {
					speexdec.decode(listener);
				}
			} catch (Exception t) {
				t.printStackTrace();
			}
		}
	}

	public interface OnVoiceStopAutomaticListener {
		void onVoiceStopAutomatic();
	}

	/**
	 * Passed to decode, so when the decoder calls it, playback ends with isAutomatic true.
	 */
	private OnVoiceStopAutomaticListener listener = new OnVoiceStopAutomaticListener() {
		@Override
		public void onVoiceStopAutomatic() {
			SpeexPlayer.this.stop(true);
		}

	};
}
