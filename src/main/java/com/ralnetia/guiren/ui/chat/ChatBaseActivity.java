/*
 * Runs the chat box for all chat screens. Text comes from the input, voice is recorded by
 * VoiceRecorder on its own thread as an Ogg Speex file, and pictures come from CameraHelper. Each
 * input is turned into a MessageInfo by buildMessage and a build*Msg method, then sent by
 * sendMessage. The listener first receives the local message through onBeforeSending, then either
 * the server's copy, carrying the same tag, or the original message on an error or a failure.
 * Subclasses supply the room-specific parts by overriding the hooks.
 */
package com.ralnetia.guiren.ui.chat;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.ralnetia.guiren.DamiCommon;
import com.ralnetia.guiren.DamiInfo;
import com.ralnetia.guiren.R;
import com.ralnetia.guiren.bean.MessageInfo;
import com.ralnetia.guiren.bean.User;
import com.ralnetia.guiren.bean.net.ChatRoomResult;
import com.ralnetia.guiren.bean.net.SendMessageResult;
import com.ralnetia.guiren.media.SpeexPlayerWrapper;
import com.ralnetia.guiren.net.volley.SimpleResponseListener;
import com.ralnetia.guiren.support.CameraHelper;
import com.ralnetia.guiren.support.view.keyboard.ChatBoxManager;
import com.ralnetia.guiren.support.view.keyboard.CustomRootLayout;
import com.ralnetia.guiren.ui.activity.BaseActivity;
import com.ralnetia.guiren.ui.pay.PaymentBean;
import com.ralnetia.guiren.ui.pic.select.PhotoElement;
import com.ralnetia.guiren.utils.Logger;
import com.ralnetia.guiren.utils.MyUtils;

import org.xiph.speex.OggSpeexWriter;
import org.xiph.speex.SpeexEncoder;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Base of the chat screens: the chat box (text, voice recorded as Speex, pictures), building the
 * messages of this chat and sending them through the server, stage by stage, to an
 * OnSendingStateChangedListener.
 */
public class ChatBaseActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * The login user, read once in onCreate; buildMessage takes the name and head from it.
	 */
	protected User mLogin;
	protected CameraHelper cameraHelper;
	protected ChatBoxManager mChatBoxManager;
	protected SpeexPlayerWrapper speexPlayerWrapper;
	/** 100 one-to-one, 200 tribe, 300 meeting */
	protected int mChatType = 100;
	/** the "to" of the messages: the other uid, or the room id */
	protected String mChatId;

	private OnSendingStateChangedListener mSendingStateChangedListener;
	/** 0 default, 1 voice shown as text */
	private int mVoiceTextMode = 0;
	private VoiceRecorder mRecorder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A null login only means that built messages carry no display name or head.
		mLogin = DamiCommon.getLoginResult(mContext);
		speexPlayerWrapper = createPlayerWrapper();
		cameraHelper = new CameraHelper(this);
		cameraHelper.setOption(new CameraHelper.Option(1, false, 640, 640).setReturnElement(true));
		cameraHelper.setCallback(new CameraHelper.SimpleCallback() {
			@Override
			public void receivePhotoElementList(List<PhotoElement> photoList, boolean isOrigin) {
				for (PhotoElement element : photoList) {
					// The compressed copy is sent unless the original was asked for or no
					// compressed file exists.
					sendPicture(isOrigin || element.compressPath == null ? element.originPath : element.compressPath);
				}
			}

			@Override
			public void receiveOriginPic(String path) {
				sendPicture(path);
			}

			@Override
			public void receiveCropPic(String path) {
				sendPicture(path);
			}
		});
		// Restores the pending camera file name, so a photo returned after the activity was
		// recreated can still be found.
		if (savedInstanceState != null) {
			cameraHelper.setTempPicName(savedInstanceState.getString("tempPic"));
		}
		initVoicePlayMode();
	}

	/**
	 * Subclasses may override this to give the player a download callback; the base one plays
	 * nothing after a download.
	 */
	protected SpeexPlayerWrapper createPlayerWrapper() {
		return new SpeexPlayerWrapper(mContext, null);
	}

	public void setOnSendingStateChangedListener(OnSendingStateChangedListener listener) {
		mSendingStateChangedListener = listener;
	}

	protected OnSendingStateChangedListener getOnSendingStateChangedListener() {
		return mSendingStateChangedListener;
	}

	/**
	 * The chat box of the layout (layout_chat_box inside layout_root): text by default, the send
	 * button sends the text, and holding the voice button records a voice.
	 */
	protected void initCommonViews() {
		// Requires a layout with layout_chat_box and layout_root, so it must be called after
		// setContentView.
		mChatBoxManager = new ChatBoxManager(findViewById(R.id.layout_chat_box),
				(CustomRootLayout) findViewById(R.id.layout_root), this);
		mChatBoxManager.defaultEdit().setOnClickListener(new ChatBoxManager.OnChatBoxClickListener() {
			@Override
			public boolean onClick(View v) {
				if (v.getId() == R.id.send_text_btn) {
					sendText();
					return true;
				}
				return false;
			}
		});
		// Pressing starts recording, releasing sends, and a cancelled gesture drops the recording.
		mChatBoxManager.btnSendVoice.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					startRecord();
					break;
				case MotionEvent.ACTION_UP:
					stopRecord(true);
					break;
				case MotionEvent.ACTION_CANCEL:
					stopRecord(false);
					break;
				}
				// Consuming every event keeps ACTION_UP coming to this view; without it, the
				// release would not stop the recording.
				return true;
			}
		});
	}

	private void sendText() {
		String content = mChatBoxManager.etContent.getText().toString();
		// Input made only of spaces is ignored, but the text that is sent keeps its spaces.
		if (TextUtils.isEmpty(content.trim())) {
			return;
		}
		MessageInfo msg = buildTextMsg(content);
		if (msg != null) {
			sendMessage(msg, mSendingStateChangedListener);
		}
	}

	private void sendPicture(String path) {
		if (TextUtils.isEmpty(path)) {
			return;
		}
		MessageInfo msg = buildPicMsg(path);
		if (msg != null) {
			sendMessage(msg, mSendingStateChangedListener);
		}
	}

	private void startRecord() {
		// A second press while recording is ignored, so only one recorder thread runs.
		if (mRecorder != null) {
			return;
		}
		// Stops playback, so a voice being played is not picked up by the microphone.
		speexPlayerWrapper.stop();
		mRecorder = new VoiceRecorder();
		mRecorder.start();
		mChatBoxManager.btnSendVoice.setText(R.string.recording);
	}

	/** A voice shorter than a second is dropped. */
	private void stopRecord(boolean send) {
		if (mRecorder == null) {
			return;
		}
		int duration = mRecorder.stop();
		String path = mRecorder.path;
		// Cleared before anything else, so every early return below still leaves room for the next
		// recording.
		mRecorder = null;
		mChatBoxManager.btnSendVoice.setText(R.string.pressed_to_record);
		if (!send) {
			new File(path).delete();
			return;
		}
		// A failed recording returns 0 seconds and so is dropped here as too short. A file that
		// was never written fails isFile and is dropped too.
		if (duration < 1 || !new File(path).isFile()) {
			new File(path).delete();
			showToast(R.string.record_time_too_short);
			return;
		}
		MessageInfo msg = buildVoiceMsg(path, duration, true);
		if (msg != null) {
			sendMessage(msg, mSendingStateChangedListener);
		}
	}

	/** Empties the input after a text or voice was sent. */
	protected void resetInputStateToDefault() {
		if (mChatBoxManager != null) {
			mChatBoxManager.etContent.setText("");
		}
	}

	/** The uids mentioned in the text being sent, "," between; rooms override. */
	protected String getAtUserUids() {
		return null;
	}

	/**
	 * Sends msg: onBeforeSending first, then the server's copy (with msg's tag) to
	 * onSuccessCorrectCode, or onSuccessErrorCode / onFailure.
	 */
	public void sendMessage(final MessageInfo msg, final OnSendingStateChangedListener listener) {
		// read before onBeforeSending empties the input
		String atUids = msg.fileType == 1 ? getAtUserUids() : null;
		if (listener != null) {
			listener.onBeforeSending(msg);
		}
		// The network callbacks receive the msg passed in, which is the one the listener was given
		// in onBeforeSending.
		DamiInfo.sendMessage(msg, atUids, new SimpleResponseListener(mContext) {
			@Override
			public void onSuccess(Object response) {
				SendMessageResult result = (SendMessageResult) response;
				// The send counts as successful only with code 0 and a returned message; anything
				// else goes to onSuccessErrorCode.
				if (result.state != null && result.state.code == 0 && result.data != null) {
					MessageInfo data = result.data;
					// The local tag is copied onto the server's copy, so the listener can find and
					// replace the placeholder it added.
					data.tag = msg.tag;
					if (data.parentid == null) {
						// The server's parentid wins; otherwise the sent one is used, and "0" if
						// the sent one is null.
						data.parentid = msg.parentid == null ? "0" : msg.parentid;
					}
					data.sendState = 1;
					data.readState = 1;
					data.isReadVoice = 1;
					// Must run before the listener gets data, so a redraw can already find the
					// voice in the cache.
					keepLocalVoice(msg, data);
					if (result.data.initChat != null) {
						updateChatRoom(result.data.initChat);
					}
					if (listener != null) {
						listener.onSuccessCorrectCode(data);
					}
				} else {
					// Gives the shared handling of error codes before the listener sees the error.
					otherCondition(result.state, mContext);
					if (listener != null) {
						listener.onSuccessErrorCode(result, msg);
					}
				}
			}

			@Override
			public void onFailure(Object object) {
				super.onFailure(object);
				if (listener != null) {
					listener.onFailure(msg);
				}
			}

			@Override
			public void onTimeOut() {
				// A timeout is reported to the listener the same way as a failure, with the
				// original message.
				super.onTimeOut();
				if (listener != null) {
					listener.onFailure(msg);
				}
			}
		});
	}

	/** A voice just recorded need not be fetched again from its server url. */
	private void keepLocalVoice(MessageInfo sent, MessageInfo data) {
		// Copies only when a recorded voice got a new server URL. The local file is stored where
		// the player looks for that URL, so it is not downloaded again.
		if (sent.fileType == 3 && !TextUtils.isEmpty(sent.voiceUrl) && !TextUtils.isEmpty(data.voiceUrl)
				&& !TextUtils.equals(sent.voiceUrl, data.voiceUrl)) {
			File cache = speexPlayerWrapper.getLocalFile(data.voiceUrl);
			cache.getParentFile().mkdirs();
			MyUtils.copyFile(sent.voiceUrl, cache.getAbsolutePath());
		}
	}

	/** The room's state for the caller, as a send or a room init tells it. */
	protected void updateChatRoom(ChatRoomResult.ChatRoomBean room) {
	}

	protected boolean isAnony() {
		return false;
	}

	protected int getVoiceTextMode() {
		return mVoiceTextMode;
	}

	protected void setVoiceTextMode(int mode) {
		mVoiceTextMode = mode;
		onChangeVoiceTextMode();
	}

	protected void onChangeVoiceTextMode() {
	}

	protected void btnPhotoAction() {
		cameraHelper.btnPhotoAction(true);
	}

	/** A message of this chat from the login, not sent yet (sendState 2). */
	protected MessageInfo buildMessage() {
		MessageInfo msg = new MessageInfo();
		// For example, a uid followed by the millisecond clock and a random number from 0 to 999;
		// only this tag links the local message to the server's copy.
		msg.tag = DamiCommon.getUid(mContext) + "_" + System.currentTimeMillis() + "_" + (int) (Math.random() * 1000);
		msg.from = DamiCommon.getUid(mContext);
		msg.to = mChatId;
		msg.type = mChatType;
		msg.parentid = "0";
		// Seconds, matching the server's time field and TIME_GAP.
		msg.time = System.currentTimeMillis() / 1000;
		msg.sendState = 2;
		msg.readState = 1;
		msg.isReadVoice = 1;
		// Anonymous messages use the login's fake name and head and set no bigv.
		msg.isanonymity = isAnony() ? 1 : 0;
		if (mLogin != null) {
			if (msg.isanonymity == 1) {
				msg.displayname = mLogin.fakename;
				msg.headImgUrl = mLogin.fakehead;
			} else {
				msg.displayname = User.getUserName(mLogin);
				msg.headImgUrl = mLogin.headsmall;
				msg.bigv = mLogin.bigv;
			}
		}
		return msg;
	}

	protected MessageInfo buildTextMsg(String content) {
		MessageInfo msg = buildMessage();
		msg.fileType = 1;
		msg.content = content;
		return msg;
	}

	/**
	 * @param needCheckSendRight rooms may refuse (null) when the login may not speak
	 */
	protected MessageInfo buildVoiceMsg(String path, int duration, boolean needCheckSendRight) {
		MessageInfo msg = buildMessage();
		msg.fileType = 3;
		msg.voiceUrl = path;
		msg.voiceTime = duration;
		// Records the sampling rate so that players decode the file at the rate it was recorded.
		msg.samplerate = VoiceRecorder.SAMPLE_RATE;
		return msg;
	}

	protected MessageInfo buildPicMsg(String path) {
		MessageInfo msg = buildMessage();
		msg.fileType = 2;
		msg.imgUrlS = path;
		msg.imgUrlL = path;
		// Reads only the image header, so the size is known without loading the pixels; if the
		// file cannot be decoded, the size comes out as -1.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		msg.imgWidth = options.outWidth;
		msg.imgHeight = options.outHeight;
		return msg;
	}

	/** The body of msInfo in a new message of this chat. */
	protected MessageInfo copyForRetweet(MessageInfo msInfo) {
		MessageInfo msg = buildMessage();
		msg.fileType = msInfo.fileType;
		msg.content = msInfo.content;
		msg.title = msInfo.title;
		msg.url = msInfo.url;
		msg.imgUrlS = msInfo.imgUrlS;
		msg.imgUrlL = msInfo.imgUrlL;
		msg.imgWidth = msInfo.imgWidth;
		msg.imgHeight = msInfo.imgHeight;
		msg.voiceUrl = msInfo.voiceUrl;
		msg.voiceTime = msInfo.voiceTime;
		msg.samplerate = msInfo.samplerate;
		msg.openType = msInfo.openType;
		return msg;
	}

	/** A red envelope (fileType 8) paid as the pay screen returned it; the server makes it and gives its paperId. */
	protected MessageInfo buildEnvelopeMsg(PaymentBean bean) {
		MessageInfo msg = buildMessage();
		msg.fileType = 8;
		msg.paperDesc = bean.detail;
		msg.payment = bean;
		return msg;
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		cameraHelper.onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		// A recording still running when the screen closes is stopped and its file deleted.
		if (mRecorder != null) {
			stopRecord(false);
		}
		if (speexPlayerWrapper != null) {
			speexPlayerWrapper.stop();
		}
		super.onDestroy();
	}

	/**
	 * Records the microphone (8 kHz mono) and writes it as an Ogg Speex file on its own thread.
	 */
	static class VoiceRecorder implements Runnable {
		/**
		 * 8000 Hz mono; buildVoiceMsg stores this as the message's sampling rate.
		 */
		static final int SAMPLE_RATE = 8000;
		String path;
		/**
		 * Volatile because the UI thread writes these flags and the recording thread reads them,
		 * or the other way round.
		 */
		private volatile boolean mRecording;
		private volatile boolean mFailed;
		private long mStartTime;
		private Thread mThread;

		void start() {
			File dir = new File(com.ralnetia.guiren.DamiApp.getInstance().getCacheDir(), "voice");
			dir.mkdirs();
			// A fresh name for each recording, in the app cache under voice.
			path = new File(dir, "record_" + System.currentTimeMillis() + ".spx").getAbsolutePath();
			mRecording = true;
			mStartTime = SystemClock.elapsedRealtime();
			mThread = new Thread(this);
			mThread.start();
		}

		/** Returns the length in seconds. */
		int stop() {
			mRecording = false;
			try {
				// Waits at most two seconds for the thread to finish writing; the duration is
				// computed even if it is still running.
				mThread.join(2000);
			} catch (InterruptedException e) {
				Logger.d(this, "join " + e);
			}
			// Rounds to the nearest second: 1400 ms gives (1400 + 500) / 1000 = 1, and 400 ms
			// gives 0, which is then dropped.
			return mFailed ? 0 : (int) ((SystemClock.elapsedRealtime() - mStartTime + 500) / 1000);
		}

		@Override
		public void run() {
			AudioRecord record = null;
			OggSpeexWriter writer = null;
			try {
				SpeexEncoder encoder = new SpeexEncoder();
				encoder.init(0, 8, SAMPLE_RATE, 1);
				int frameSize = encoder.getFrameSize();
				writer = new OggSpeexWriter(0, SAMPLE_RATE, 1, 1, false);
				writer.open(path);
				writer.writeHeader("Encoded with: JSpeex");
				// The buffer holds at least ten frames of 16-bit samples; if frameSize is 160,
				// that is 160 * 2 * 10 = 3200 bytes.
				int bufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
						AudioFormat.ENCODING_PCM_16BIT), frameSize * 2 * 10);
				record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
						AudioFormat.ENCODING_PCM_16BIT, bufferSize);
				record.startRecording();
				short[] pcm = new short[frameSize];
				byte[] out = new byte[1024];
				while (mRecording) {
					int read = 0;
					// Fills one whole frame, because the encoder takes exactly frameSize samples
					// at a time.
					while (read < frameSize && mRecording) {
						int n = record.read(pcm, read, frameSize - read);
						if (n <= 0) {
							break;
						}
						read += n;
					}
					// A partial frame is thrown away and reading starts again after 10 ms. When
					// recording stops in the middle of a frame, that last partial frame is lost.
					if (read < frameSize) {
						SystemClock.sleep(10);
						continue;
					}
					encoder.processData(pcm, 0, frameSize);
					int len = encoder.getProcessedData(out, 0);
					if (len > 0) {
						writer.writePacket(out, 0, len);
					}
				}
			} catch (Exception e) {
				// Marks the recording as failed, so stop returns 0 and the voice is dropped.
				mFailed = true;
				Logger.d(this, "record failed " + e);
			} finally {
				// Runs whether recording ended or failed, so the microphone is released and the
				// file is closed.
				if (record != null) {
					record.release();
				}
				if (writer != null) {
					try {
						writer.close();
					} catch (IOException e) {
						Logger.d(this, "close " + e);
					}
				}
			}
		}
	}
}
