/*
 * Shares a user's profile card through a share manager created on first use, and handles its
 * callbacks: posting to the feed through a text dialog, sending into chat, favoriting the user, or
 * supplying separate content for the Sina share. The share link is built from the shown user's
 * uid, and the titles combine both users' names, so mUser must be non-null whenever tUser is. The
 * host activity has to forward onActivityResult so that the share manager receives its results.
 */
package com.ralnetia.guiren.ui.personal.profile;

import android.app.Activity;
import android.content.Intent;

import com.ralnetia.guiren.DamiInfo;
import com.ralnetia.guiren.R;
import com.ralnetia.guiren.bean.BaseNetBean;
import com.ralnetia.guiren.bean.User;
import com.ralnetia.guiren.net.volley.SimpleResponseListener;
import com.ralnetia.guiren.support.chat.ChatMsgTribeHelper;
import com.ralnetia.guiren.ui.share.ShareContentToDynamic;
import com.ralnetia.guiren.ui.share.ShareManager;

public class ProfileSpreadHelper {

	private ShareManager shareManager;

	private User tUser, mUser;

	private Activity mContext;

	ShareContentToDynamic shareToCircleDialog;

	/**
	 * tUser is the profile being shared and mUser the sharer; the activity serves strings, dialogs
	 * and network listeners.
	 */
	public ProfileSpreadHelper(Activity context, User tUser, User mUser) {
		this.tUser = tUser;
		this.mUser = mUser;
		this.mContext = context;
	}

	public void spread() {
		// With no target user, spread does nothing.
		if (tUser != null) {
			final String strUrl = "http://app.example/index.php/api/Forward/user/uid/" + tUser.uid;
			if (shareManager == null) {
				shareManager = new ShareManager(mContext);
			}
			shareManager.shareWebLink(getString(R.string.spread_card_out_title, mUser.realname, getString(R.string.friend_tab),  tUser.realname), tUser.headsmall,
					User.getUserInfo(tUser), strUrl);
			shareManager.setDyCallback(new ShareManager.CallDyback() {
				@Override
				public void spreadDy() {
					showSpreadDialog();
				}

				@Override
				public void spreadChat() {
					ChatMsgTribeHelper.goToSpreadContent(mContext, ShareManager.getChatMsg(tUser));
				}

				@Override
				public void favorite() {
					favoriteUser();
				}

				@Override
				public void setSinaContent() {
					// For Sina the title is empty, a logo image is used, and the text joins the
					// card title, a detail string and the profile link.
					shareManager
							.shareWebLink(
									"",
									"http://app.example/Public/img/logo.png",
									getString(R.string.spread_card_out_title, mUser.realname,
											getString(R.string.friend_tab), tUser.realname) + getString(R.string.share_sina_detail)
											+ strUrl, strUrl);
				}
			});
		}
	}

	private void showSpreadDialog() {
		// The dialog is reused across calls, and its callback is replaced each time it is shown.
		if (shareToCircleDialog == null) {
			shareToCircleDialog = new ShareContentToDynamic(mContext);
		}
		shareToCircleDialog.setCallback(new ShareContentToDynamic.Callback() {
			@Override
			public void spread(String content) {
				// The input window is hidden before the request is sent.
				shareToCircleDialog.hideWindow();
				// The shared profile is identified by tUser.uid, and the user's typed text goes in
				// as the content.
				DamiInfo.spreadDynamic(5, 0, tUser.uid, "", "", "", "", content,
						new SimpleResponseListener(mContext, R.string.request_internet_now) {
							@Override
							public void onSuccess(Object o) {
								BaseNetBean data = (BaseNetBean) o;
								if (data.state != null && data.state.code == 0) {
									showToast(R.string.spread_success);
								} else {
									otherCondition(data.state, ProfileSpreadHelper.this.mContext);
								}
							}
						});
			}

			@Override
			public void spread(String content, boolean checked) {

			}
		});
		shareToCircleDialog.showWindow();
	}

	// 收藏
	public void favoriteUser() {
		// Unlike the feed post, this listener gets no progress message.
		DamiInfo.favoriteWithId(3, tUser.uid, new SimpleResponseListener(mContext) {
			@Override
			public void onSuccess(Object o) {
				BaseNetBean data = (BaseNetBean) o;
				if (data.state != null && data.state.code == 0) {
					showToast(R.string.favorite_success);
				} else {
					otherCondition(data.state, ProfileSpreadHelper.this.mContext);
				}
			}
		});
	}

	/**
	 * Both helpers read strings from the host activity's resources.
	 */
	private String getString(int stringId) {
		return mContext.getString(stringId);
	}

	private String getString(int stringId, Object... args) {
		return mContext.getString(stringId, args);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Before spread has run there is no manager, and results are ignored.
		if (shareManager != null) {
			shareManager.onActivityResult(requestCode, resultCode, data);
		}
	}
}
