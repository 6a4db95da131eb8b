/*
 * Switches Android audio output between the earpiece (communication mode with the speakerphone
 * off) and the loudspeaker (normal mode with the speakerphone on). The choice is saved as the
 * "voice_play_mode" preference, which defaults to false (speaker). Every change goes through
 * setPlayMode, and the other methods read the saved flag.
 */
package com.ralnetia.guiren.support;

import android.content.Context;
import android.media.AudioManager;

import com.ralnetia.guiren.DamiApp;
import com.ralnetia.guiren.utils.PreferenceOperateUtils;

/**
 * 用于控制通话模式和普通模式（扬声器）的工具<br>
 * 
 */
public class VoicePlayModeManager {

	/**
	 * 用于存储该参数
	 */
	private PreferenceOperateUtils po;
	
	/**
	 * 上下文
	 */
	private Context mContext;

	public VoicePlayModeManager(Context context) {
		this.mContext = context;
		this.po = DamiApp.getPou();
		// Reapplies the saved mode to the audio system, so po must already be assigned.
		setPlayMode(isModeInCall());
	}

	/**
	 * 初始化播放模式
	 */
	public void initPlayMode() {
		boolean isInCallMode = po.getBoolean("voice_play_mode", false);
		setPlayMode(isInCallMode);
	}

	/**
	 * 在听筒(EARPHONE)和扬声器(SPEAKER)模式之间切换
	 */
	public void togglePlayMode() {
		// Inverts the saved flag, so saved false (speaker) becomes true (earpiece).
		boolean isInCallMode = !po.getBoolean("voice_play_mode", false);
		setPlayMode(isInCallMode);
	}

	/**
	 * 判断是否为听筒模式
	 * 
	 * @return 如果是听筒模式则返回true，否则(扬声器模式)返回false
	 */
	public boolean isModeInCall() {
		boolean mode = po.getBoolean("voice_play_mode", false);
		return mode;
	}

	/**
	 * 设置听筒(EARPHONE)和扬声器(SPEAKER)播放模式<br>
	 * 
	 * @param isInCallMode
	 *            True:听筒,通话模式;False：扬声器模式
	 */
	public void setPlayMode(boolean isInCallMode) {
		AudioManager am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
		if (isInCallMode) {
			am.setSpeakerphoneOn(false);
			am.setMode(AudioManager.MODE_IN_COMMUNICATION);
		} else {
			am.setSpeakerphoneOn(true);
			am.setMode(AudioManager.MODE_NORMAL);
		}
		// Saved only after the audio settings are applied, so later reads match the current
		// routing.
		po.setBoolean("voice_play_mode", isInCallMode);
	}

}
