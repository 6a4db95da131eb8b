/*
 * Manages the header above the chat detail list. An empty container is inflated first; on the
 * first bind, a header showing the original message and the like and comment count buttons is
 * added to it. The message is given through setMessageInfo or, when none is set, fetched by
 * refresh, which binds the header and hands the result to the activity. createContainer must run
 * before bindHeaderView, because the header is added to the container it returns. mIsRefreshing
 * tracks an in-flight request so the activity can show its refreshing state.
 */
package com.ralnetia.guiren.ui.chat.detail;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnetia.guiren.DamiInfo;
import com.ralnetia.guiren.R;
import com.ralnetia.guiren.bean.MessageInfo;
import com.ralnetia.guiren.bean.net.MessageDetailResult;
import com.ralnetia.guiren.net.volley.SimpleResponseListener;
import com.ralnetia.guiren.ui.adapter.chat.ChatReadableAdapterHelper;

public class HeaderManager
{
	private ChatMsgDetailActivity	activity;
	private MessageInfo				messageInfo;
	private View					layoutHeader;
	private ChatReadableAdapterHelper		viewHelper;
	private ViewGroup				layoutContainer;
	private boolean					mIsRefreshing		= false;
	private LayoutInflater			mInflater;
	private ViewGroup layoutHeaderCommentCount;
	private ViewGroup layoutHeaderZanCount;

	public HeaderManager(ChatMsgDetailActivity activity, LayoutInflater inflater, ChatReadableAdapterHelper helper)
	{
		this.activity = activity;
		mInflater = inflater;
		this.viewHelper = helper;
	}

	public View createContainer(ViewGroup parent)
	{
		layoutContainer = (ViewGroup) mInflater.inflate(R.layout.layout_empty_header, parent,
				false);
		return layoutContainer;
	}

	public boolean isRefreshing()
	{
		return mIsRefreshing;
	}

	public void setMessageInfo(MessageInfo messageInfo)
	{
		this.messageInfo = messageInfo;
	}

	public void bindHeaderView()
	{
		if (messageInfo != null)
		{
			// The header view is built only once; later binds rebind the same views with the
			// current messageInfo.
			if (layoutHeader == null)
			{
				layoutHeader = createHeaderView();
				layoutContainer.addView(layoutHeader);
			}
			if (layoutHeader != null)
			{
				// The holder is the message view's tag, copied onto the outer layout in
				// createHeaderView.
				ChatReadableAdapterHelper.BaseViewHolder holder = (ChatReadableAdapterHelper.BaseViewHolder) layoutHeader.getTag();
				viewHelper.bindView(messageInfo, holder);
				if (holder instanceof ChatReadableAdapterHelper.ChatVoiceViewHolder)
				{
					((ChatReadableAdapterHelper.ChatVoiceViewHolder) holder).layoutVoice.setOnLongClickListener(null);
				}
				// Counts are bound after the message, using the count layouts found when the
				// header was created.
				bindHeaderCountView();
			}
		}
	}

	private View createHeaderView()
	{
		// Inflated without attaching; bindHeaderView adds it to the container.
		ViewGroup layout = (ViewGroup) mInflater.inflate(R.layout.layout_chat_detail_header,
				layoutContainer, false);
		View layoutMsg = viewHelper.inflateItemView(messageInfo);
		// The outer layout takes the message view's tag so bindHeaderView can read the holder
		// straight from layoutHeader.
		layout.setTag(layoutMsg.getTag());
		// -1 is 0xFFFFFFFF, opaque white.
		layoutMsg.setBackgroundColor(-1);
		// Index 0 puts the message above the count layouts inside the header.
		layout.addView(layoutMsg, 0);

		layoutHeaderCommentCount = (ViewGroup) layout.findViewById(R.id.comment_count_layout);
		layoutHeaderZanCount = (ViewGroup) layout.findViewById(R.id.zan_count_layout);
		
		// The activity handles clicks on both count areas.
		layoutHeaderCommentCount.setOnClickListener(activity);
		layoutHeaderZanCount.setOnClickListener(activity);
		return layout;
	}

	public void bindHeaderCountView()
	{
		// isAgree 1 shows the liked icon; any other value shows the normal icon.
		if (messageInfo.isAgree == 1)
		{
			getCountImage(layoutHeaderZanCount).setImageResource(R.drawable.icon_chat_zan_on);
		}
		else
		{
			getCountImage(layoutHeaderZanCount).setImageResource(R.drawable.icon_chat_zan_normal);
		}
		
		// A positive count shows the number; zero or less shows the plain label string, and the
		// comment count below follows the same rule.
		if (messageInfo.totalzan > 0)
		{
			getCountTv(layoutHeaderZanCount).setText(String.valueOf(messageInfo.totalzan));
		}
		else
		{
			 getCountTv(layoutHeaderZanCount).setText(R.string.zan);
		}
		
		if (messageInfo.totalcomment > 0)
		{
			getCountTv(layoutHeaderCommentCount).setText(String.valueOf(messageInfo.totalcomment));
		}
		else
		{
			 getCountTv(layoutHeaderCommentCount).setText(R.string.comment);
		}
	}

	/**
	 * Relies on child order in each count layout: the icon at 0 and the text at 1.
	 */
	private TextView getCountTv(ViewGroup layout)
	{
		return (TextView)layout.getChildAt(1);
	}
	
	private ImageView getCountImage(ViewGroup layout)
	{
		return (ImageView)layout.getChildAt(0);
	}
	public void refresh()
	{
		// Fetches only when no message is set yet, so refresh does nothing once messageInfo
		// exists.
		if (messageInfo == null)
		{
			DamiInfo.getMessageDetail(activity.getMessageId(), 1, null, null, new SimpleResponseListener(activity)
			{
				@Override
				public void onReqStart()
				{
					super.onReqStart();
					// The flag is set before the activity is notified, so updateRefreshingState
					// sees it as true.
					mIsRefreshing = true;
					activity.updateRefreshingState();
				}

				@Override
				public void onSuccess(Object data)
				{

					MessageDetailResult response = (MessageDetailResult) data;
					if (response.state != null && response.state.code == 0)
					{
						MessageDetailResult.DataHolder dataHolder = response.data;
						// The data, message and room must all be present; otherwise the response
						// is dropped with no callback to the activity.
						if (dataHolder != null && dataHolder.message != null && dataHolder.room != null)
						{

							messageInfo = dataHolder.message;
							bindHeaderView();

							// Called after the header is bound, so the activity receives the
							// result with the header already showing the message.
							activity.onGetDataSuccess(dataHolder);
						}
					}
					else
					{
						otherCondition(response.state, activity);
					}
				}

				@Override
				public void onFailure(Object o)
				{
				}

				@Override
				public void onFinish()
				{
					super.onFinish();
					// Cleared in onFinish, then the activity is told so it can end its refreshing
					// state.
					mIsRefreshing = false;
					activity.updateRefreshingState();
				}
			});
		}
	}
}
