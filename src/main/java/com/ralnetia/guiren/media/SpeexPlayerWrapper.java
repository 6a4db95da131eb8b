package com.ralnetia.guiren.media;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralnetia.guiren.R;
import com.ralnetia.guiren.bean.MessageInfo;
import com.ralnetia.guiren.net.VolleyHelper;
import com.ralnetia.guiren.net.volley.InputStreamVolleyRequest;
import com.ralnetia.guiren.utils.Logger;
import com.ralnetia.guiren.utils.MyUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Plays the voice of one message at a time: a remote voice is downloaded to the cache first, and
 * the download callback decides whether it is still the one to play.
 */
public class SpeexPlayerWrapper {

	public interface OnDownLoadCallback {
		void onSuccess(MessageInfo messageInfo);
	}

	private Context mContext;
	private OnDownLoadCallback mDownLoadCallback;
	private MediaUIHelper.PlayCallback mPlayCallback;
	private SpeexPlayer mPlayer;
	/** tag of the message being played or fetched */
	private String mMessageTag = "";

	public SpeexPlayerWrapper(Context context, OnDownLoadCallback callback) {
		mContext = context;
		mDownLoadCallback = callback;
	}

	public void setPlayCallback(MediaUIHelper.PlayCallback callback) {
		mPlayCallback = callback;
	}

	public String getMessageTag() {
		return mMessageTag;
	}

	public boolean isPlay() {
		return mPlayer != null && mPlayer.isPlay();
	}

	/**
	 * Tapping the voice that plays stops it; any other voice stops the current one and plays (or
	 * first downloads) the new one.
	 */
	public void start(final MessageInfo msg) {
		if (msg == null || TextUtils.isEmpty(msg.voiceUrl)) {
			return;
		}
		if (isPlay() && TextUtils.equals(mMessageTag, msg.tag)) {
			stop();
			return;
		}
		stop();
		mMessageTag = msg.tag == null ? "" : msg.tag;
		File file = getLocalFile(msg.voiceUrl);
		if (file.isFile()) {
			msg.isReadVoice = 1;
			mPlayer = new SpeexPlayer(file.getAbsolutePath(), msg.samplerate == 0 ? 8000 : msg.samplerate);
			mPlayer.startPlay(new MediaUIHelper.PlayCallback() {
				@Override
				public void onStart() {
					if (mPlayCallback != null) {
						mPlayCallback.onStart();
					}
				}

				@Override
				public void onStop(boolean isCompletion) {
					if (mPlayCallback != null) {
						mPlayCallback.onStop(isCompletion);
					}
				}
			});
		} else {
			download(msg);
		}
	}

	public void stop() {
		if (mPlayer != null) {
			if (mPlayer.isPlay()) {
				mPlayer.stop();
			}
			mPlayer = null;
		}
	}

	/** A local path is played as it is; a url from its file in the cache. */
	public File getLocalFile(String voiceUrl) {
		if (!voiceUrl.startsWith("http://") && !voiceUrl.startsWith("https://")) {
			return new File(voiceUrl);
		}
		File dir = new File(mContext.getCacheDir(), "voice");
		return new File(dir, MyUtils.getMessageDigest(voiceUrl) + ".spx");
	}

	private void download(final MessageInfo msg) {
		final File file = getLocalFile(msg.voiceUrl);
		InputStreamVolleyRequest request = new InputStreamVolleyRequest(Request.Method.GET, msg.voiceUrl,
				new Response.Listener<byte[]>() {
					@Override
					public void onResponse(byte[] response) {
						FileOutputStream out = null;
						try {
							file.getParentFile().mkdirs();
							out = new FileOutputStream(file);
							out.write(response);
							out.close();
						} catch (IOException e) {
							if (out != null) {
								try {
									out.close();
								} catch (IOException ignored) {
								}
							}
							file.delete();
							Logger.d(SpeexPlayerWrapper.this, "save voice failed " + e);
							MyUtils.showToast(R.string.download_voice_error);
							return;
						}
						if (mDownLoadCallback != null) {
							mDownLoadCallback.onSuccess(msg);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						MyUtils.showToast(R.string.download_voice_error);
					}
				}, null);
		VolleyHelper.getRequestQueue().add(request);
	}
}
