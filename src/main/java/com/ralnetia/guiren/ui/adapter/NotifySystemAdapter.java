/*
 * Binds system notices from BasePullRefreshAdapter to rows that show the sender's head image,
 * name, a message and a readable time. The message is the notice's content when present, otherwise
 * a string picked by the notice's numeric type, followed by the target's name. Each row is
 * clickable and opens the profile of the notice's uid.
 */
package com.ralnetia.guiren.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnetia.guiren.R;
import com.ralnetia.guiren.bean.NotifySystemBean;
import com.ralnetia.guiren.ui.personal.profile.ProfileActivity;
import com.ralnetia.guiren.utils.ImageLoaderUtils;
import com.ralnetia.guiren.utils.TimeUtils;

/**
 * Rows of the system notices: who, what (the notice's text, else the text of its type), when.
 * A tap on the row opens that user's profile.
 */
public class NotifySystemAdapter extends BasePullRefreshAdapter<NotifySystemBean> {

	private Context mContext;
	private LayoutInflater mInflater;

	public NotifySystemAdapter(Context context) {
		// The context is kept to read strings and to start the profile screen.
		mContext = context;
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * System notices hold no voice, so nothing plays.
	 */
	public void stopPlayVoice() {
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.notify_system_base, parent, false);
			holder = new ViewHolder();
			holder.ivHeader = (ImageView) convertView.findViewById(R.id.iv_header);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tvInfo = (TextView) convertView.findViewById(R.id.tv_notify_info);
			holder.tvDate = (TextView) convertView.findViewById(R.id.tv_date);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final NotifySystemBean bean = getItem(position);
		ImageLoaderUtils.displayImage(bean.headsmall, holder.ivHeader, R.drawable.default_header);
		holder.tvName.setText(bean.realname);
		holder.tvInfo.setText(getContent(bean));
		holder.tvDate.setText(TimeUtils.formatSecToReadable(bean.time));
		// A new listener is set on every bind, so a recycled row opens the profile of the notice
		// it now shows, captured through the final bean.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A notice without a uid does nothing when tapped.
				if (!TextUtils.isEmpty(bean.uid)) {
					mContext.startActivity(ProfileActivity.getIntent(mContext, bean.uid));
				}
			}
		});
		return convertView;
	}

	/** the notice's own text, else the text its type stands for, with the tribe or meeting named */
	private String getContent(NotifySystemBean bean) {
		if (!TextUtils.isEmpty(bean.content)) {
			return bean.content;
		}
		int resId;
		// Only these seven types have a text; any other type with no content shows an empty line.
		switch (bean.type) {
		case 22:
			resId = R.string.apply_add_tribe;
			break;
		case 25:
			resId = R.string.invite_add_tribe;
			break;
		case 32:
			resId = R.string.apply_add_meeting;
			break;
		case 35:
			resId = R.string.invite_add_meeting;
			break;
		case 41:
			resId = R.string.receive_report_msg;
			break;
		case 53:
			resId = R.string.apply_to_host;
			break;
		case 57:
			resId = R.string.apply_to_jiabin;
			break;
		default:
			return "";
		}
		String text = mContext.getString(resId);
		// The target's name is appended after a space when present, for example the tribe-invite
		// text, then " ", then the tribe's name.
		return TextUtils.isEmpty(bean.targetname) ? text : text + " " + bean.targetname;
	}

	private static class ViewHolder {
		ImageView ivHeader;
		TextView tvName;
		TextView tvInfo;
		TextView tvDate;
	}
}
