/*
 * Builds the rows of a chat room from a list that it shares with the activity, so edits made
 * through addAll or addAllAppend show up in that list as well. View types are split by message
 * kind and by side, so a recycled bubble always has the right layout. ChatMsgUIHelper inflates and
 * binds the bubble body. The adapter itself adds the time header, the long-press listener, and,
 * for the login's own messages, the progress and resend controls.
 */
package com.ralnetia.guiren.ui.adapter.chat;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralnetia.guiren.R;
import com.ralnetia.guiren.bean.MessageInfo;
import com.ralnetia.guiren.media.SpeexPlayerWrapper;
import com.ralnetia.guiren.support.chat.ChatMsgUIHelper;
import com.ralnetia.guiren.ui.activity.BaseActivity;
import com.ralnetia.guiren.utils.TimeUtils;

import java.util.List;

/**
 * Bubbles of a chat room: other people's messages on the left, one's own on the right with the
 * sending progress or a resend button. Notices (fileType 0, 100, 101) show as a centered tip. It
 * shows the activity's own message list.
 */
public class BaseChatAdapter extends BaseAdapter {

	/** a gap longer than this (seconds) shows the time above a message */
	private static final long TIME_GAP = 300;

	private BaseActivity mActivity;
	private LayoutInflater mInflater;
	/**
	 * The caller's own list, not a copy; adding to it or changing its order must be followed by
	 * notifyDataSetChanged.
	 */
	private List<MessageInfo> mMessageInfos;
	private ChatMsgUIHelper mUIHelper;
	private String mLoginUid;
	private View.OnClickListener mResendClickListener;
	private View.OnLongClickListener mLongClickListener;

	public BaseChatAdapter(BaseActivity activity, List<MessageInfo> messageInfos, SpeexPlayerWrapper playerWrapper,
			String loginUid) {
		mActivity = activity;
		mInflater = LayoutInflater.from(activity);
		mMessageInfos = messageInfos;
		mUIHelper = new ChatMsgUIHelper(activity, playerWrapper);
		mLoginUid = loginUid;
	}

	public void setResendClickListener(View.OnClickListener listener) {
		mResendClickListener = listener;
	}

	/** Long press on a message body; the view's tag holds the message. */
	public void setOnMessageLongClickListener(View.OnLongClickListener listener) {
		mLongClickListener = listener;
	}

	/** 0 default, 1 voice as text */
	public void setCurrentMode(int mode) {
		mUIHelper.setCurrentMode(mode);
	}

	/** Puts older messages above the others. */
	public void addAll(List<MessageInfo> list) {
		// Every existing row moves down by list.size() positions, so a caller that keeps its
		// scroll place must add that amount.
		mMessageInfos.addAll(0, list);
		notifyDataSetChanged();
	}

	public void addAllAppend(List<MessageInfo> list) {
		mMessageInfos.addAll(list);
		notifyDataSetChanged();
	}

	public List<MessageInfo> getMessageInfos() {
		return mMessageInfos;
	}

	public ChatMsgUIHelper getUIHelper() {
		return mUIHelper;
	}

	@Override
	public int getCount() {
		return mMessageInfos.size();
	}

	@Override
	public MessageInfo getItem(int position) {
		return mMessageInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public static boolean isTip(MessageInfo msg) {
		// fileType 0, 100 and 101 all show as the same plain tip row, whatever their content.
		return msg.fileType == 0 || msg.fileType == 100 || msg.fileType == 101;
	}

	private boolean isLeft(MessageInfo msg) {
		// Any sender other than the login goes on the left, and so does a message whose from is
		// null.
		return !TextUtils.equals(msg.from, mLoginUid);
	}

	@Override
	public int getViewTypeCount() {
		// With n helper types there are 2n+1 row types: each helper type once on the left and once
		// on the right, plus one for tips. For example, n = 4 gives 9 types, and tips use type 8.
		return mUIHelper.getViewTypeCount() * 2 + 1;
	}

	@Override
	public int getItemViewType(int position) {
		MessageInfo msg = getItem(position);
		if (isTip(msg)) {
			return getViewTypeCount() - 1;
		}
		// Even types are left and odd types are right; helper type 2 sent by the login gives 2*2+1
		// = 5.
		return mUIHelper.getItemViewType(msg) * 2 + (isLeft(msg) ? 0 : 1);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MessageInfo msg = getItem(position);
		if (isTip(msg)) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.chat_item_tips, parent, false);
			}
			((TextView) convertView.findViewById(R.id.tv_chat_item_tips)).setText(msg.content);
			return convertView;
		}
		boolean isLeft = isLeft(msg);
		if (convertView == null) {
			// The view comes with its BaseViewHolder in its tag, which the next line relies on; a
			// recycled convertView always has this same type because of getItemViewType.
			convertView = mUIHelper.inflateItemView(mUIHelper.getItemViewType(msg), null, isLeft);
		}
		ChatMsgUIHelper.BaseViewHolder holder = (ChatMsgUIHelper.BaseViewHolder) convertView.getTag();
		mUIHelper.bindView(msg, holder);
		holder.layoutContent.setOnLongClickListener(mLongClickListener);

		TextView tvTime = (TextView) convertView.findViewById(R.id.tv_chat_talk_time);
		// The time shows on the first row and after any gap longer than TIME_GAP. For example,
		// times 1000 then 1301 differ by 301, so the time shows; 1000 then 1300 differ by 300, so
		// it is hidden.
		if (position == 0 || msg.time - getItem(position - 1).time > TIME_GAP) {
			tvTime.setVisibility(View.VISIBLE);
			tvTime.setText(TimeUtils.formatSecToReadable(msg.time));
		} else {
			tvTime.setVisibility(View.GONE);
		}
		if (!isLeft) {
			View progress = convertView.findViewById(R.id.pb_chat_progress);
			View resend = convertView.findViewById(R.id.iv_chat_resend_icon);
			// The spinner shows only for sendState 2, and the resend button only for 5; any other
			// state hides both.
			progress.setVisibility(msg.sendState == 2 ? View.VISIBLE : View.GONE);
			resend.setVisibility(msg.sendState == 5 ? View.VISIBLE : View.GONE);
			// The resend listener reads from this tag which message to send again.
			resend.setTag(msg);
			resend.setOnClickListener(mResendClickListener);
		}
		return convertView;
	}
}
