/*
 * Backs the chat message detail list, which shows either the comments on a message or the users
 * who liked it, according to the activity's current select type. Rows come from a ListDataHolder
 * that the caller sets. Comment rows are inflated and bound through the shared
 * ChatReadableAdapterHelper, and a reply prefix is added on top; like rows reuse the
 * dynamic-detail comment row layout and its ViewHolder. View types are the helper's types plus one
 * reserved for like rows. deleteComment sends a delete request and reports success back to the
 * activity.
 */
package com.ralnetia.guiren.ui.chat.detail;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ralnetia.guiren.DamiInfo;
import com.ralnetia.guiren.R;
import com.ralnetia.guiren.bean.BaseNetBean;
import com.ralnetia.guiren.bean.MessageInfo;
import com.ralnetia.guiren.bean.User;
import com.ralnetia.guiren.bean.ZanBean;
import com.ralnetia.guiren.media.SpeexPlayerWrapper;
import com.ralnetia.guiren.net.volley.SimpleResponseListener;
import com.ralnetia.guiren.ui.adapter.chat.ChatReadableAdapterHelper;
import com.ralnetia.guiren.ui.dynamic.detail.DyDetailListAdapter;
import com.ralnetia.guiren.utils.MyTextUtils;
import com.ralnetia.guiren.utils.TimeUtils;

/**
 * Comment and like list of a chat message
 */

public class ChatMsgDetailAdapter extends BaseAdapter
{
	//播放语音工具类
	private SpeexPlayerWrapper				mPlayerWrapper;
	private User							mLogin;
	private ChatMsgDetailActivity			activity;
	/**
	 * Wildcard holder: its element type must match the activity's select type, because getView
	 * casts each item to MessageInfo or ZanBean.
	 */
	private ListDataHolder<?>				dataHolder;

	private ChatReadableAdapterHelper		msgUIHelper;
	protected int							mCurrentMode				= 0;

	public ChatMsgDetailAdapter(ChatMsgDetailActivity context, SpeexPlayerWrapper playerWrapper, User login,
			ChatReadableAdapterHelper helper)
	{
		activity = context;
		mLogin = login;
		mPlayerWrapper = playerWrapper;
		msgUIHelper = helper;
	}

	@Override
	public int getCount()
	{
		// Before a holder is set the list is empty, and getItem returns null.
		return dataHolder == null ? 0 : dataHolder.getCount();
	}

	@Override
	public Object getItem(int position)
	{
		return dataHolder == null ? null : dataHolder.getItem(position);
	}

	@Override
	public long getItemId(int position)
	{
		// Every row reports id 0, so rows cannot be told apart by id.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		Object object = getItem(position);
		// The select type is read on every call, so the holder and the select type must be changed
		// together or the cast below fails.
		if (activity.getSelectType() == ListSelectType.COMMENT)
		{
			return getViewComment(position, convertView, parent, (MessageInfo) object);
		}
		else
		{
			return getViewZan(position, convertView, parent, (ZanBean) object);
		}
	}

	private View getViewZan(int position, View convertView, ViewGroup parent, ZanBean bean)
	{
		if (convertView == null)
		{
			convertView = LayoutInflater.from(activity).inflate(R.layout.item_dydetail_comment, parent, false);
			// The holder is created once per inflated row and recovered from the tag when the row
			// is recycled.
			convertView.setTag(new DyDetailListAdapter.ViewHolder(convertView));
		}
		DyDetailListAdapter.ViewHolder viewHolder = (DyDetailListAdapter.ViewHolder) convertView.getTag();
		// Like rows reuse the comment layout but have no text, so the content view is hidden.
		viewHolder.tvContent.setVisibility(View.GONE);
		viewHolder.headView.setImage(bean.headImgUrl);
		viewHolder.tvName.setText(bean.displayname);
		viewHolder.tvUserInfo.setText(bean.isAnony() ? activity.getString(R.string.no_name) : User.getUserInfo(bean.company,
				bean.post));
		viewHolder.tvDate.setText(TimeUtils.formatSecToReadable(bean.createtime));
		viewHolder.headView.setMVP(bean.isAnony() ? 0 : bean.bigv);
		return convertView;
	}

	private View getViewComment(int position, View convertView, ViewGroup parent, MessageInfo commentInfo)
	{
		ChatReadableAdapterHelper.BaseViewHolder viewHolder = null;
		if (convertView == null)
		{
			// The type passed comes from getItemViewType, so a recycled convertView always matches
			// the layout the helper expects for this message.
			convertView = msgUIHelper.inflateItemView(getItemViewType(position));
			convertView.setBackgroundResource(R.drawable.selector_btn_shape_white_trans);
			// The helper stores its BaseViewHolder as the inflated view's tag.
			viewHolder = (ChatReadableAdapterHelper.BaseViewHolder) convertView.getTag();
			// Touch listeners are attached only when a row is first inflated; recycled rows keep
			// them.
			viewHolder.tvUserName.setOnTouchListener(MyTextUtils.mTextOnTouchListener);
			viewHolder.tvMsg.setOnTouchListener(MyTextUtils.mTextOnTouchListener);
		}
		else
		{
			viewHolder = (ChatReadableAdapterHelper.BaseViewHolder) convertView.getTag();
		}
		// The helper binds the base message first; the reply prefix below builds on what bindView
		// left in tvMsg.
		msgUIHelper.bindView(commentInfo, viewHolder);

		// A non-zero reisanonymity replaces the commenter id with "-1" in the name span, so the
		// real id is not attached.
		String userId = (commentInfo.reisanonymity == 0) ? commentInfo.commenterid : "-1";
		// 增加回复名字
		if (!TextUtils.isEmpty(commentInfo.commenterid) && !TextUtils.isEmpty(commentInfo.commentername)) {
            // Builds "回复" + name span + ":" as one CharSequence.
            CharSequence commentReplyText = MyTextUtils.getSpannableString("回复", MyTextUtils
                    .addSingleUserSpan(commentInfo.commentername, userId), ":");
			// For fileType 1, tvMsg already holds the bound text, so the prefix is put in front of
			// it. For other types tvMsg would otherwise be unused, so it is shown holding only the
			// prefix.
			if (commentInfo.fileType == 1) {
				viewHolder.tvMsg.setText(MyTextUtils.getSpannableString(commentReplyText, viewHolder.tvMsg.getText()));
			} else {
				viewHolder.tvMsg.setVisibility(View.VISIBLE);
				viewHolder.tvMsg.setText(commentReplyText);
			}
		} else {
			// Non-text rows with no reply target hide tvMsg, undoing the visible state a recycled
			// row may carry.
			if (commentInfo.fileType != 1) {
				viewHolder.tvMsg.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	@Override
	public int getViewTypeCount()
	{
		// One extra type beyond the helper's, for like rows.
		return msgUIHelper.getViewTypeCount() + 1;
	}

	@Override
	public int getItemViewType(int pos)
	{
		if (activity.getSelectType() == ListSelectType.COMMENT)
		{
			MessageInfo messageInfo = (MessageInfo) getItem(pos);
			return msgUIHelper.getItemViewType(messageInfo);
		}
		// Like rows take the last index; for example, if the helper reports 4 types, comments use
		// 0–3 and likes use 4.
		return getViewTypeCount() - 1;
	}

	public <T> void setDataHolder(ListDataHolder<T> dataHolder)
	{
		// Only swaps the reference; refreshing the list is left to the caller.
		this.dataHolder = dataHolder;
	}

	public void setCurrentMode(int mode)
	{
		mCurrentMode = mode;
		// Forwards the mode so the helper renders voice messages accordingly.
		msgUIHelper.setVoiceTextMode(mCurrentMode);
	}

	public void deleteComment(final MessageInfo messageInfo)
	{
		// A null message sends no request.
		if (messageInfo != null)
		{
			DamiInfo.delMsgComment(messageInfo.id, new SimpleResponseListener(activity, R.string.request_internet_now)
			{
				@Override
				public void onSuccess(Object data)
				{
					BaseNetBean netBean = (BaseNetBean) data;
					// Code 0 means success and hands the message to the activity; any other state,
					// or a null one, goes to otherCondition.
					if (netBean.state != null && netBean.state.code == 0)
					{
						activity.onCommentDeleteSuccess(messageInfo);
					}
					else
					{
						otherCondition(netBean.state, activity);
					}
				}
			});
		}
	}
}
