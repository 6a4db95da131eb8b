package com.ralnetia.guiren.ui.share;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.ralnetia.guiren.R;
import com.ralnetia.guiren.bean.MessageInfo;
import com.ralnetia.guiren.bean.User;
import com.ralnetia.guiren.utils.MyUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.UMImage;

/**
 * The share sheet (popup_share): spread to the feed, send to a chat, favorite, or share through
 * WeChat, WeChat moments, QQ, QQ zone and Weibo (umeng). The first three are the caller's, through
 * CallDyback.
 */
public class ShareManager {

	/**
	 * The in-app targets of the sheet. setSinaContent is asked before a Weibo share, which carries
	 * its link in the text.
	 */
	public interface CallDyback {
		void spreadDy();

		void spreadChat();

		void favorite();

		void setSinaContent();
	}

	private Activity mActivity;
	private UMSocialService mController = new UMSocialService();
	private CallDyback dyCallback;
	private PopupWindow shareWindow;

	public ShareManager(Activity activity) {
		mActivity = activity;
	}

	public void setDyCallback(CallDyback callback) {
		dyCallback = callback;
	}

	public void setShareContent(UMImage image, String title, String content, String url) {
		mController.setShareMedia(image);
		mController.setTitle(title);
		mController.setShareContent(content);
		mController.setTargetUrl(url);
	}

	/**
	 * Sets a link to share (title, picture url, text, link) and shows the sheet.
	 */
	public void shareWebLink(String title, String imageUrl, String content, String url) {
		setShareContent(new UMImage(mActivity, imageUrl), title, content, url);
		showShareWindow(mActivity);
	}

	public void shareQQ(String content, String title, String url) {
		share(SHARE_MEDIA.QQ, content, title, url);
	}

	public void shareWechat(String content, String title, String url) {
		share(SHARE_MEDIA.WEIXIN, content, title, url);
	}

	public void shareWechatCircle(String content, String title, String url) {
		share(SHARE_MEDIA.WEIXIN_CIRCLE, content, title, url);
	}

	public void shareWeibo(String content, String title, String url) {
		share(SHARE_MEDIA.SINA, content, title, url);
	}

	private void share(SHARE_MEDIA platform, String content, String title, String url) {
		setShareContent(new UMImage(mActivity, R.drawable.logo), title, content, url);
		postShare(platform);
	}

	private void postShare(SHARE_MEDIA platform) {
		mController.postShare(mActivity, platform, new UMSocialService.SnsPostListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onComplete(SHARE_MEDIA platform, int eCode) {
				if (eCode == UMSocialService.CODE_SUCCESS) {
					MyUtils.showToast(R.string.send_success);
				} else {
					MyUtils.showToast("分享失败");
				}
			}
		});
	}

	/**
	 * Shows the sheet at the bottom of the activity; does nothing while it is shown.
	 */
	public void showShareWindow(Activity activity) {
		if (shareWindow == null) {
			View view = LayoutInflater.from(activity).inflate(R.layout.popup_share, null);
			setItem(view, R.id.grid_share_guiren_dy);
			setItem(view, R.id.btn_retweet);
			setItem(view, R.id.btn_favorite);
			setItem(view, R.id.grid_share_wechat);
			setItem(view, R.id.grid_share_wechat_group);
			setItem(view, R.id.grid_share_qq);
			setItem(view, R.id.grid_share_qq_zone);
			setItem(view, R.id.grid_share_weibo);
			setItem(view, R.id.btn_cancel);
			shareWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, true);
			shareWindow.setBackgroundDrawable(new ColorDrawable(0));
			shareWindow.setOutsideTouchable(true);
		}
		if (!shareWindow.isShowing()) {
			shareWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
		}
	}

	public boolean isShowing() {
		return shareWindow != null && shareWindow.isShowing();
	}

	private void setItem(View parent, int id) {
		parent.findViewById(id).setOnClickListener(itemClickListener);
	}

	private View.OnClickListener itemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.grid_share_guiren_dy:
				if (dyCallback != null)
					dyCallback.spreadDy();
				break;
			case R.id.btn_retweet:
				if (dyCallback != null)
					dyCallback.spreadChat();
				break;
			case R.id.btn_favorite:
				if (dyCallback != null)
					dyCallback.favorite();
				break;
			case R.id.grid_share_wechat:
				postShare(SHARE_MEDIA.WEIXIN);
				break;
			case R.id.grid_share_wechat_group:
				postShare(SHARE_MEDIA.WEIXIN_CIRCLE);
				break;
			case R.id.grid_share_qq:
				postShare(SHARE_MEDIA.QQ);
				break;
			case R.id.grid_share_qq_zone:
				postShare(SHARE_MEDIA.QZONE);
				break;
			case R.id.grid_share_weibo:
				// asked while the sheet is still shown, so shareWebLink only sets the content
				if (dyCallback != null)
					dyCallback.setSinaContent();
				postShare(SHARE_MEDIA.SINA);
				break;
			default:
				break;
			}
			shareWindow.dismiss();
		}
	};

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		mController.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * A user card message (fileType 4) to send in a chat.
	 */
	public static MessageInfo getChatMsg(User user) {
		MessageInfo info = new MessageInfo();
		info.fileType = 4;
		info.url = user.uid;
		info.title = user.realname;
		info.content = User.getUserInfo(user);
		info.imgUrlS = user.headsmall;
		return info;
	}

	/**
	 * A link card message (fileType 7) to send in a chat.
	 */
	public static MessageInfo getChatMsg(String url, String title, String content, String logo) {
		MessageInfo info = new MessageInfo();
		info.fileType = 7;
		info.url = url;
		info.title = title;
		info.content = content;
		info.imgUrlS = logo;
		return info;
	}
}
