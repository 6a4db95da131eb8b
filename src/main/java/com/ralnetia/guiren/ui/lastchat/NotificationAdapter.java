/*
 * Holds the conversation rows, which addAll replaces whole before it notifies the list. getView
 * reuses recycled rows through a ViewHolder and sets or resets every field for each row, so
 * nothing from an earlier row shows through. The row with toid "-1" gets a fixed icon instead of a
 * head image.
 */
package com.ralnetia.guiren.ui.lastchat;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralnetia.guiren.R;
import com.ralnetia.guiren.bean.ConversationBean;
import com.ralnetia.guiren.support.view.HeadImageView;
import com.ralnetia.guiren.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the last-chat list: head, name, last message (or draft), time and unread count.
 */
public class NotificationAdapter extends BaseAdapter {

	protected Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Owned by the adapter; addAll copies into it.
	 */
	private List<ConversationBean> mList = new ArrayList<ConversationBean>();

	public NotificationAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
	}

	/** Replaces the rows. */
	public void addAll(List<ConversationBean> list) {
		mList.clear();
		if (list != null) {
			mList.addAll(list);
		}
		notifyDataSetChanged();
	}

	/**
	 * The live list: a caller that changes it must call notifyDataSetChanged itself.
	 */
	public List<ConversationBean> getList() {
		return mList;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public ConversationBean getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so it changes whenever addAll reorders the rows.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// The holder keeps the view lookups so a recycled row skips findViewById.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_notification, parent, false);
			holder = new ViewHolder();
			holder.headView = (HeadImageView) convertView.findViewById(R.id.layout_header_mvp);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tvContent = (TextView) convertView.findViewById(R.id.tv_content);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tvCount = (TextView) convertView.findViewById(R.id.tv_message_count);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ConversationBean bean = getItem(position);
		// The "-1" row holds the system notices and has no head URL of its own.
		if ("-1".equals(bean.toid)) {
			holder.headView.setImage(R.drawable.icon_notification_dami);
		} else {
			holder.headView.setImage(bean.headurl);
		}
		holder.tvName.setText(bean.name);
		// an unsent draft shows before the last message
		if (!TextUtils.isEmpty(bean.unfinishinput)) {
			holder.tvContent.setText(mContext.getString(R.string.draft_scheme) + bean.unfinishinput);
		} else {
			holder.tvContent.setText(bean.lastmsgcontent);
		}
		// A time of 0 or less gives empty text, which also clears a recycled row.
		holder.tvTime.setText(bean.lastmsgtime > 0 ? TimeUtils.formatSecToReadable(bean.lastmsgtime) : "");
		if (bean.unreadcount > 0) {
			holder.tvCount.setVisibility(View.VISIBLE);
			// For example, 120 shows "99+" and 7 shows "7".
			holder.tvCount.setText(bean.unreadcount > 99 ? "99+" : String.valueOf(bean.unreadcount));
		} else {
			// Hidden again so a recycled row does not keep an old badge.
			holder.tvCount.setVisibility(View.GONE);
		}
		return convertView;
	}

	static class ViewHolder {
		HeadImageView headView;
		TextView tvName;
		TextView tvContent;
		TextView tvTime;
		TextView tvCount;
	}
}
