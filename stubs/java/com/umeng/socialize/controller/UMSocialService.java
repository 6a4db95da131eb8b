/*
 * Stand-in for the umeng share SDK's com.umeng.socialize.controller.UMSocialService, which no
 * registry serves. Sharing goes through the WeChat, QQ and Weibo apps and their servers, none of
 * which is here, so this stand-in keeps the content and answers every share with "not shared"
 * (code 40000, the SDK's "client not installed"), on the main thread after the call returns.
 */
package com.umeng.socialize.controller;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class UMSocialService {

	public static final int CODE_SUCCESS = 200;
	public static final int CODE_NOT_INSTALLED = 40000;

	public interface SnsPostListener {
		void onStart();

		void onComplete(SHARE_MEDIA platform, int eCode);
	}

	private String title, content, targetUrl;
	private UMImage image;

	public void setShareContent(String content) {
		this.content = content;
	}

	public void setShareMedia(UMImage image) {
		this.image = image;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
	}

	public String getShareContent() {
		return content;
	}

	public UMImage getShareMedia() {
		return image;
	}

	public String getTitle() {
		return title;
	}

	public String getTargetUrl() {
		return targetUrl;
	}

	public void postShare(Context context, final SHARE_MEDIA platform, final SnsPostListener listener) {
		if (listener == null) {
			return;
		}
		listener.onStart();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(platform, CODE_NOT_INSTALLED);
			}
		});
	}

	/** The SDK's single-sign-on answer from the platform's app; nothing comes back here. */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
