/*
 * Requests an SMS verification code and runs a resend countdown alongside it. getSmsCode sends the
 * request and calls startCount, which launches a background thread that posts one tick per second
 * to a Handler on the main looper, and that Handler forwards ticks to the listener. The volatile
 * isCountDown and countGeneration fields are shared by both threads, so endCount or a newer
 * startCount stops older threads. Error, failure and timeout responses all end the countdown.
 */
package com.ralnetia.guiren.support;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ralnetia.guiren.DamiInfo;
import com.ralnetia.guiren.R;
import com.ralnetia.guiren.bean.net.VerificationResult;
import com.ralnetia.guiren.net.volley.SimpleResponseListener;
import com.ralnetia.guiren.ui.activity.BaseActivity;
import com.ralnetia.guiren.utils.MyTextUtils;

public class SmscodeManger {

	private OnCountStatusChangedListener listener;
	private volatile boolean isCountDown = false;
	/** Incremented on each start so an older countdown thread can tell it has been replaced. */
	private volatile int countGeneration = 0;
	private int countDownTime;
	private BaseActivity baseActivity;

	public SmscodeManger(OnCountStatusChangedListener listener,
			BaseActivity activity) {
		this(listener, 60, activity);
	}

	public SmscodeManger(OnCountStatusChangedListener listener,
			int countDownTime, BaseActivity activity) {
		if (listener == null) {
			throw new NullPointerException(
					"OnCountStatusChangedListener must not be null");
		}
		this.countDownTime = countDownTime;
		this.listener = listener;
		this.baseActivity = activity;
		setUpHandler();
	}

	public void startCount() {
		// The generation is bumped before the runnable is built, so the new runnable captures the
		// new value and any older thread sees a mismatch and exits.
		countGeneration++;
		isCountDown = true;
		listener.onCountDownStart();
		new Thread(new CountDownRunnable()).start();
	}
	
	public void endCount() {
		isCountDown = false;
		listener.onCountDownStop();
	}
	
	class CountDownRunnable implements Runnable {

		private final int generation = countGeneration;

		@Override
		public void run() {
			int time = countDownTime;
			// With countDownTime 60, ticks 60 down to 1 are posted; after the sixtieth sleep time
			// reaches 0 and message 1 is posted, which also ends the loop.
			while (isCountDown && generation == countGeneration) {
				sendMessage(0, time);
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// Checked again after sleeping so a replaced thread posts nothing further.
				if (generation != countGeneration) {
					break;
				}
				time--;
				if (time <= 0) {
					isCountDown = false;
					sendMessage(1, time);
				}
			}
		}
	}

	private void sendMessage(int what, int time) {
		Message message = mHandler.obtainMessage();
		message.what = what;
		message.arg1 = time;
		message.sendToTarget();
	}

	private Handler mHandler;

	private void setUpHandler() {
		mHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// what 0: one tick with the remaining seconds (none once the countdown is stopped);
				// anything else: countdown finished
				int what = msg.what;
				if (what == 0) {
					// Ticks already queued when endCount runs are dropped here.
					if (isCountDown)
						listener.onCountDown(msg.arg1);
				} else {
					// Runs endCount on the main thread, so onCountDownStop reaches the listener on
					// that thread.
					endCount();
				}
			};
		};
	}

	public interface OnCountStatusChangedListener {
		void onCountDownStart();

		void onCountDownStop();

		void onCountDown(int time);
	}
	public void getSmsCode(String phone, String countryCode) {
		DamiInfo.getSmsCode(phone, countryCode,
				new SimpleResponseListener(baseActivity) {
					@Override
					public void onSuccess(Object response) {
						VerificationResult data = (VerificationResult) response;
						// A missing state or any nonzero code is handled as an error.
						if (null == data.state || data.state.code != 0) {
							endCount();
							otherCondition(data.state, baseActivity);
						} else {
							if (null != data.data) {

							}

						}
					}

					@Override
					public void onFailure(Object error) {
						endCount();
						super.onFailure(error);
					}

					@Override
					public void onTimeOut() {
						endCount();
						super.onTimeOut();
					}
				});
		// The countdown starts as soon as the request is issued, not when it succeeds.
		startCount();
	}
	public boolean checkIsPhone(String phone) {
		boolean isNum = MyTextUtils.checkIsPhone(phone);
		if (!isNum) {
			// A toast is shown before returning false.
			baseActivity.showToast(R.string.please_input_correct_mobile_num);
		}
		return isNum;
	}
}
