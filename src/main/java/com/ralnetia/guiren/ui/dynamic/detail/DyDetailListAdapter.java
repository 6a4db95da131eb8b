/*
 * Supplies the rows of a dynamic's detail list, drawing data from whichever DyDetailListDataHolder
 * was last set. Rows show comments when the dispatcher's current type is COMMENT, and like or
 * spread entries otherwise. setDispatcher must run before any other use, because the context,
 * helper and chat box manager all come from it. A tap on a name or avatar opens a profile unless
 * the entry is anonymous. A tap on another user's comment starts a reply in the chat box and then
 * scrolls that comment to the bottom of the list once a layout pass runs while the keyboard shows.
 */
package com.ralnetia.guiren.ui.dynamic.detail;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ralnetia.guiren.R;
import com.ralnetia.guiren.bean.DynamicBean;
import com.ralnetia.guiren.bean.User;
import com.ralnetia.guiren.support.view.HeadImageView;
import com.ralnetia.guiren.support.view.keyboard.ChatBoxManager;
import com.ralnetia.guiren.ui.activity.BaseActivity;
import com.ralnetia.guiren.ui.dynamic.DynamicHelper;
import com.ralnetia.guiren.ui.personal.profile.ProfileActivity;
import com.ralnetia.guiren.utils.Logger;
import com.ralnetia.guiren.utils.MyTextUtils;
import com.ralnetia.guiren.utils.TimeUtils;

public class DyDetailListAdapter extends BaseAdapter {
	/**
	 * These four fields are filled only by setDispatcher and are null until it runs.
	 */
	private Context mContext;
	private DyDetailListDataHolder<?> mDataHolder;
	private DataDispatcher mDispatcher;
	private DynamicHelper mDynamicHelper;
	private ChatBoxManager mChatBoxManager;

	public void setDispatcher(DataDispatcher dispatcher) {
		mDispatcher = dispatcher;
		mContext = dispatcher.getActivity();
		mDynamicHelper = dispatcher.getDynamicHelper();
		mChatBoxManager = dispatcher.getChatBoxManager();
	}

	@Override
	public int getCount() {
		// With no holder set yet, the list is simply empty rather than failing.
		return mDataHolder == null ? 0 : mDataHolder.getCount();
	}

	@Override
	public Object getItem(int position) {
		return mDataHolder == null ? null : mDataHolder.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so nothing here relies on stable item ids.
		return 0;
	}

	/**
	 * Reads the bean that getView put in the tapped view's tag. A comment opens its author's
	 * profile only when isanonymous is 0, and a like entry only when isAnony() is false. Null tags
	 * and any other type do nothing.
	 */
	private View.OnClickListener profileClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Object tag = v.getTag();
			if (tag == null) {

			} else if (tag instanceof DynamicBean.CommentBean) {
				DynamicBean.CommentBean commentBean = (DynamicBean.CommentBean) tag;
				if (commentBean.isanonymous == 0) {
					mContext.startActivity(ProfileActivity.getIntent(mContext, commentBean.uid));
				}

			} else if (tag instanceof DynamicBean.ZanBean) {
				DynamicBean.ZanBean zanBean = (DynamicBean.ZanBean) tag;
				if (!zanBean.isAnony())
					mContext.startActivity(ProfileActivity.getIntent(mContext, zanBean.uid));

			}
		}
	};

	/**
	 * Rows are recycled, and each holder lives in its row's tag. The item is cast by the
	 * dispatcher's current data type, so the holder that is set must hold beans of that type.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = getInflater();
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_dydetail_comment, parent, false);
			convertView.setTag(new ViewHolder(convertView));
		}

		Logger.d(this, "convertView == null   " + (convertView == null));
		ViewHolder viewHolder = (ViewHolder) convertView.getTag();
		DataDispatcher.DataType type = mDispatcher.getCurrentDataType();
		Object obj = getItem(position);
		viewHolder.tvName.setOnClickListener(profileClickListener);
		viewHolder.headView.setOnClickListener(profileClickListener);
		// Tagging the name and avatar with the row's bean is what lets profileClickListener find
		// whose profile to open.
		viewHolder.tvName.setTag(obj);
		viewHolder.headView.setTag(obj);
		if (type == DataDispatcher.DataType.COMMENT) {
			bindComment((DynamicBean.CommentBean) obj, viewHolder);
		} else {
			bindZanAndSpread((DynamicBean.ZanBean) obj, viewHolder);
		}
		return convertView;
	}

	/**
	 * Hidden comments show a placeholder, and anonymous authors get the no_name text in the info
	 * line and no MVP badge. When toid is not "0", the text is prefixed with the reply info, a
	 * user span for toname and ": ". For example, toid "42" with toname "Li" gives reply-info,
	 * then Li, then ": ", then the body.
	 */
	private void bindComment(DynamicBean.CommentBean obj, ViewHolder viewHolder) {
		viewHolder.tvContent.setVisibility(View.VISIBLE);
		DynamicBean.CommentBean commentBean = obj;
		viewHolder.headView.setImage(commentBean.headsmall);
		viewHolder.tvName.setText(commentBean.uname);
		if (commentBean.isanonymous == 1)
			viewHolder.tvUserInfo.setText(R.string.no_name);
		else
			viewHolder.tvUserInfo.setText(User.getUserInfo(commentBean.company, commentBean.post));

		viewHolder.tvDate.setText(TimeUtils.formatSecToReadable(commentBean.time));
		// Starts empty, so a comment with no content body shows nothing, or just the reply prefix.
		CharSequence content = "";
		if (commentBean.isShide == 1) {
			content = mContext.getString(R.string.dynamic_comment_is_shide);
		} else if (commentBean.content != null) {
			content = MyTextUtils.parseRichText(commentBean.content.content, 5);
		}

		if (!TextUtils.equals(commentBean.toid, "0")) {
			content = MyTextUtils.getSpannableString(mContext.getString(R.string.comment_reply_info_no_colon),
					MyTextUtils.addSingleUserSpan(commentBean.toname, mDynamicHelper.getSpanNameUid(commentBean.reisanonymous, commentBean.toid)),
					": ", content);
		}

		viewHolder.tvContent.setText(content);
		if (commentBean.isanonymous == 1)
			viewHolder.headView.setMVP(false);
		else
			viewHolder.headView.setMVP(commentBean.bigv);
		viewHolder.tvDate.setText(TimeUtils.formatSecToReadable(commentBean.time));

	}

	/**
	 * Like and spread rows have no body text, so the content view is removed from layout.
	 */
	private void bindZanAndSpread(DynamicBean.ZanBean obj, ViewHolder viewHolder) {
		viewHolder.tvContent.setVisibility(View.GONE);
		DynamicBean.ZanBean zanBean = (DynamicBean.ZanBean) obj;
		viewHolder.headView.setImage(zanBean.headsmall);
		viewHolder.tvName.setText(zanBean.realname);
		viewHolder.tvUserInfo.setText(zanBean.isAnony() ? null : User.getUserInfo(zanBean.company, zanBean.post));
		// A createtime of 0 falls back to time and is written back into the bean, so later binds
		// of the same bean skip this step. For example, createtime 0 with time 1200 formats 1200.
		if (zanBean.createtime == 0)
			zanBean.createtime = zanBean.time;
		viewHolder.tvDate.setText(TimeUtils.formatSecToReadable(zanBean.createtime));
		viewHolder.headView.setMVP(zanBean.isAnony() ? 0 : zanBean.bigv);
	}

	/**
	 * Does not notify the list; callers such as attachToView call notifyDataSetChanged themselves.
	 */
	public void setDataHolder(DyDetailListDataHolder<?> dataHolder) {
		mDataHolder = dataHolder;
	}

	private LayoutInflater getInflater() {
		return mDispatcher.getActivity().mInflater;
	}

	/**
	 * Non-comment rows open the profile unless anonymous. Comments with no uid are ignored, and
	 * the user's own comment opens the long-click dialog. Any other comment becomes the reply
	 * target, the chat box opens with a reply hint, and a layout listener on the chat box root
	 * waits for the keyboard to scroll the row into place.
	 */
	public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
		Object obj = parent.getItemAtPosition(position);
		if (obj == null)
			return;

		if (mDispatcher.getCurrentDataType() != DataDispatcher.DataType.COMMENT) {
			DynamicBean.ZanBean zanBean = (DynamicBean.ZanBean) obj;
			if (!zanBean.isAnony())
				mContext.startActivity(ProfileActivity.getIntent(mContext, zanBean.uid));
			return;
		}

		DynamicBean.CommentBean commentBean = (DynamicBean.CommentBean) obj;

		if (commentBean == null || TextUtils.isEmpty(commentBean.uid))
			return;

		User login = mDynamicHelper.getLogin();
		if (login != null && TextUtils.equals(commentBean.uid, login.uid)) {
			mDynamicHelper.showCommentLongClickDialog(commentBean, mDispatcher.getDyBean());
			return;
		}

		mDynamicHelper.setCommentHolderForReply(mDispatcher.getDyBean(), commentBean);
		showChatBox(commentBean.uname, true);

		// once the keyboard is shown, scroll the clicked comment just above it
		final View mListView = mDispatcher.getRefreshListView();
		final View.OnLayoutChangeListener onLayoutChangeListener = new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
									   int oldRight, int oldBottom) {
				Logger.d(this, "onLayoutChange keyboard isShow = " + mChatBoxManager.isKeyboardShowing());
				if (mChatBoxManager.isKeyboardShowing()) {
					// Removing and then reposting collapses a burst of layout changes into one
					// scroll, 20 ms after the last one.
					mListView.removeCallbacks(mSetSelectionRunnable);
					mListView.postDelayed(mSetSelectionRunnable, 20);
				}
			}
		};


		// Cancels a scroll still pending from an earlier tap, so only the latest tapped row is
		// positioned.
		if (mSetSelectionRunnable != null)
			mListView.removeCallbacks(mSetSelectionRunnable);
		mSetSelectionRunnable = new Runnable() {
			@Override
			public void run() {
				// The listener removes itself so later layouts don't scroll the list again.
				mChatBoxManager.layoutRoot.removeOnLayoutChangeListener(onLayoutChangeListener);
				ListView listView = mDispatcher.getListView();
				// Puts the row's top at list height minus row height, so its bottom meets the
				// list's bottom edge. For example, an 800 px list and a 120 px row give a top of
				// 680.
				int deltaListHeight = listView.getHeight() - view.getHeight();
				listView.setSelectionFromTop(position, deltaListHeight);
			}
		};

		// Keeps at most one such listener on the root at a time.
		if (mOnLayoutChangeListener != null)
			mChatBoxManager.layoutRoot.removeOnLayoutChangeListener(mOnLayoutChangeListener);
		mOnLayoutChangeListener = onLayoutChangeListener;
		mChatBoxManager.layoutRoot.addOnLayoutChangeListener(onLayoutChangeListener);
		// When the keyboard is already up, no new layout change would come from showing it, so a
		// layout pass is requested to let the listener run.
		if (mChatBoxManager.isKeyboardShowing()) {
			mListView.requestLayout();
		}
	}

	Runnable mSetSelectionRunnable;

	private View.OnLayoutChangeListener mOnLayoutChangeListener;

	/**
	 * The hint names the user when replying and falls back to the generic prompt otherwise; the
	 * keyboard is opened either way.
	 */
	public void showChatBox(String name, boolean showReply) {
		if (showReply)
			mChatBoxManager.etContent.setHint(mContext.getString(R.string.reply_to_user, name));
		else
			mChatBoxManager.etContent.setHint(R.string.please_input_comment);
		mChatBoxManager.showKeyboard();

	}

	/**
	 * Sends the trimmed chat box text as a comment on the dispatcher's dynamic. Nothing happens
	 * without a dynamic, and blank input only shows a toast. The input is cleared before the
	 * helper sends, so "  hi " is sent as "hi" and the box empties at once.
	 */
	public void commentMessage() {
		if (mDispatcher.getDyBean() == null)
			return;

		EditText etContent = mChatBoxManager.etContent;

		String content = etContent.getText().toString().trim();
		int inputLength = content.length();

		if (inputLength == 0) {
			showToast(R.string.input_can_not_be_empty);
			return;
		}

		etContent.getText().clear();
		mDynamicHelper.commentMessage(content, mDispatcher.getDyBean());
	}

	/**
	 * The cast requires the dispatcher's activity to be a BaseActivity.
	 */
	private void showToast(String string) {
		((BaseActivity) mContext).showToast(string);
	}

	private void showToast(int string) {
		((BaseActivity) mContext).showToast(string);
	}

	/**
	 * The constructor binds the annotated fields from the row view, then gives the content view
	 * the shared touch listener from MyTextUtils.
	 */
	public static class ViewHolder {
		@Bind(R.id.tv_name)
		public TextView tvName;
		@Bind(R.id.tv_info)
		public TextView tvUserInfo;
		@Bind(R.id.tv_date)
		public TextView tvDate;
		@Bind(R.id.tv_content)
		public TextView tvContent;
		@Bind(R.id.layout_header_mvp)
		public HeadImageView headView;

		public ViewHolder(View view) {
			ButterKnife.bind(this, view);
			tvContent.setOnTouchListener(MyTextUtils.mTextOnTouchListener);
		}
	}

	/**
	 * Only a comment with a non-empty uid opens the comment dialog and returns true to consume the
	 * press. Every other case returns false, so the long press is not consumed.
	 */
	public boolean onLongItemClick(AdapterView<?> parent, View view, int position, long id) {
		Object obj = parent.getItemAtPosition(position);
		if (obj == null)
			return false;

		boolean canDeal = false;
		if (mDispatcher.getCurrentDataType() == DataDispatcher.DataType.COMMENT) {
			DynamicBean.CommentBean commentBean = (DynamicBean.CommentBean) obj;
			if (commentBean != null && !TextUtils.isEmpty(commentBean.uid)) {
				mDynamicHelper.showCommentLongClickDialog(commentBean, mDispatcher.getDyBean());
				canDeal = true;
			}
		}
		return canDeal;
	}
}
