/*
 * Shows a full-screen popup of invite options over an activity: invite phone contacts, share an
 * invite link through one of several social share targets, or cancel. The popup and its views are
 * inflated on the first showInviteWindow call and reused afterwards. Each call resets the option
 * buttons to zero scale and animates them back in with staggered delays. The invite link is built
 * from the user's uid and cached, and one shared listener reads it on every option click. Share
 * results reach the share manager only if the host activity forwards onActivityResult here.
 */
package com.ralnetia.guiren.ui.personal;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.ralnetia.guiren.DamiCommon;
import com.ralnetia.guiren.R;
import com.ralnetia.guiren.bean.BaseNetBean;
import com.ralnetia.guiren.ui.activity.BaseActivity;
import com.ralnetia.guiren.ui.share.ShareManager;

public class InvitePopupWindow {

	/**
	 * Replaced on every showInviteWindow call; the cast requires the caller to be a BaseActivity.
	 */
	private BaseActivity mActivity;

	private PopupWindow moreWindow;
	private View popupView;
	private View viewFromPhone;
	private View viewFromQQ;
	private View viewFromWechat;
	private View viewFromWechatCircle;
	private View viewFromWeibo;
	private View btnCancel;

	/**
	 * Created once with the activity from the first call and kept afterwards; it is null until the
	 * window has been shown.
	 */
	private ShareManager sm;

	public void showInviteWindow(Activity activity) {
		LayoutInflater mInflater = LayoutInflater.from(activity);
		mActivity = (BaseActivity) activity;
		if (moreWindow == null) {
			popupView = mInflater
					.inflate(R.layout.layout_invite_popup, null);
			viewFromPhone = popupView
					.findViewById(R.id.tv_invite_from_phone);
			viewFromPhone.setOnClickListener(itemClickListener);
			viewFromQQ = popupView
					.findViewById(R.id.tv_invite_from_qq);
			viewFromQQ.setOnClickListener(itemClickListener);
			viewFromWechat = popupView
					.findViewById(R.id.tv_invite_from_wechat);
			viewFromWechat.setOnClickListener(itemClickListener);
			viewFromWeibo = popupView
					.findViewById(R.id.tv_invite_from_weibo);
			viewFromWeibo.setOnClickListener(itemClickListener);
			viewFromWechatCircle = popupView
					.findViewById(R.id.tv_invite_from_wechat_circle);
			viewFromWechatCircle.setOnClickListener(itemClickListener);
			btnCancel = popupView.findViewById(R.id.btn_cancel);
			btnCancel.setOnClickListener(itemClickListener);

			moreWindow = new PopupWindow(popupView,
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			
			sm=new ShareManager(mActivity);
		}

		// The buttons are reset to zero scale on every show, so the animation always grows them
		// from nothing, even when the window is reused.
		initViewState(viewFromPhone);
		initViewState(viewFromQQ);
		initViewState(viewFromWeibo);
		initViewState(viewFromWechat);
		initViewState(viewFromWechatCircle);
		
		// A non-null background, together with outside-touchable and focusable, lets a touch
		// outside the popup or the back key dismiss it.
		moreWindow.setBackgroundDrawable(new BitmapDrawable());
		moreWindow.setOutsideTouchable(true);
		moreWindow.setFocusable(true);
		moreWindow.showAtLocation(activity.getWindow().getDecorView(),
				Gravity.TOP, 0, 0);
		// Posting defers the animations until the popup's views are attached. Start delays run
		// from 50 to 200 ms, so the buttons appear one after another.
		popupView.post(new Runnable() {
			@Override
			public void run() {
				viewFromPhone.animate().scaleX(1).scaleY(1).setDuration(200).setStartDelay(50).start();
				viewFromWeibo.animate().scaleX(1).scaleY(1).setDuration(200).setStartDelay(100).start();
				viewFromWechat.animate().scaleX(1).scaleY(1).setDuration(200).setStartDelay(150).start();
				viewFromWechatCircle.animate().scaleX(1).scaleY(1).setDuration(200).setStartDelay(200).start();
				viewFromQQ.animate().scaleX(1).scaleY(1).setDuration(250).setStartDelay(200).start();
			}
		});
		
		getInviteUrl();
	}
	
	private void initViewState(View v)
	{
		v.setScaleX(0);
		v.setScaleY(0);
	}

	/**
	 * Cached invite link; null until getInviteUrl first runs from showInviteWindow.
	 */
	private String url = null;
	/**
	 * The link is built only when none is cached, so it keeps the uid that was read at first
	 * build.
	 */
	private void getInviteUrl()
	{
		if(TextUtils.isEmpty(url))
		{
			url="http://app.example/index.php/api/Forward/user/uid/"+DamiCommon.getUid(mActivity);
		}
	}

	public static class InviteUrlResult extends BaseNetBean
	{
		public String data;
	}
	
	/**
	 * While the link is empty, a click only builds it and does nothing else. Otherwise cancel
	 * dismisses the popup, the phone option opens contact invitation, and each share option sends
	 * the invite text followed by the link, with the link also passed separately.
	 */
	private View.OnClickListener itemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String shareStr=url;
			if(TextUtils.isEmpty(url))
			{
				getInviteUrl();
			}
			else
			{
				switch (v.getId()) {
				case R.id.btn_cancel:
					moreWindow.dismiss();
					break;
				case R.id.tv_invite_from_phone:
					mActivity.startActivity(InviteContactUserActivity.class);
					break;
				case R.id.tv_invite_from_qq:
					sm.shareQQ(getShareInfo()+shareStr, getShareTitle(),shareStr);
					break;
				case R.id.tv_invite_from_wechat:
					sm.shareWechat(getShareInfo()+shareStr, getShareTitle(),shareStr);
					break;
				case R.id.tv_invite_from_wechat_circle:
					sm.shareWechatCircle(getShareInfo()+shareStr, getShareTitle(),shareStr);
					break;
				case R.id.tv_invite_from_weibo:
					sm.shareWeibo(getShareInfo()+shareStr, getShareTitle(),shareStr);
					break;
				}
			}
		}
	};

	private String getShareInfo()
	{
		return mActivity.getString(R.string.invite_str);
	}
	
	private String getShareTitle()
	{
		String name=DamiCommon.getLoginResult(mActivity).realname;
		return name+"的贵人会邀请";
	}
	
	/**
	 * Does nothing until the window has been shown once, because the share manager is created
	 * there.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if(sm!=null)
		{
			sm.onActivityResult(requestCode, resultCode, data);
		}
	}
}
