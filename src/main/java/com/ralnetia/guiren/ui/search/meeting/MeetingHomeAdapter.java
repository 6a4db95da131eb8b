/*
 * Feeds a pull-to-refresh list of Tribe items shown as meeting rows. Each row shows a logo, a
 * title prefixed by a coloured status label, the start date with a city or an online label, and a
 * heart with an interest count. Each row's holder is kept in the row view's tag, and the clicked
 * Tribe is kept in the like area's tag. Tapping the like area animates the heart and sends the
 * interest request at once. When the animation ends, the local flag and count are toggled and the
 * list is redrawn.
 */
package com.ralnetia.guiren.ui.search.meeting;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ralnetia.guiren.DamiInfo;
import com.ralnetia.guiren.R;
import com.ralnetia.guiren.bean.Tribe;
import com.ralnetia.guiren.net.volley.SimpleResponseListener;
import com.ralnetia.guiren.support.view.TribeImageView;
import com.ralnetia.guiren.ui.adapter.BasePullRefreshAdapter;
import com.ralnetia.guiren.ui.meeting.MeetingState;
import com.ralnetia.guiren.utils.ImageLoaderUtils;
import com.ralnetia.guiren.utils.MyTextUtils;
import com.ralnetia.guiren.utils.TimeUtils;

public class MeetingHomeAdapter extends BasePullRefreshAdapter<Tribe> {

	private Context context;
	private LayoutInflater inflater;

	public MeetingHomeAdapter(Context context, LayoutInflater inflater) {
		this.context = context;
		this.inflater = inflater;
	}

	/**
	 * Takes the inflater from the given context.
	 */
	public MeetingHomeAdapter(Context context) {
		this(context, LayoutInflater.from(context));
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so item ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// A new row has its holder bound and the shared like listener attached only once. Recycled
		// rows get both back through the view tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_meeting_home,
					parent, false);
			viewHolder = ViewHolder.getInstance(convertView);
			viewHolder.layoutLike.setOnClickListener(likeOnClickListener);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		Tribe bean = getItem(position);
		MeetingState state = MeetingState.getMeetingState(bean);

		ImageLoaderUtils.displayImage(bean.logosmall,
				viewHolder.ivMeetingHeader, R.drawable.default_tribe,true);

		// Passes true to setPrivacy only for Tribes of type 2.
		viewHolder.ivMeetingHeader.setPrivacy(bean.type == 2);
		viewHolder.tvMeetingName.setText(getTitleSpan(state, bean.name));
		String isOnline;
		// Only isonline == 1 uses the online label; any other value falls back to city and
		// province. The line then reads as the dotted start date, " | ", then that text.
		if(bean.isonline == 1)
			isOnline = context.getString(R.string.meeting_online);
		else
			isOnline = bean.getCityProvince();
		viewHolder.tvMeetingTime.setText(TimeUtils
				.formatSecToYMD_dot(bean.start) + " | " +isOnline);
		// The click listener reads the Tribe back from this tag. It must be reset on every bind
		// because recycled rows show different items.
		viewHolder.layoutLike.setTag(bean);
		// A count of zero hides the number instead of showing 0.
		if (bean.interestedNum == 0)
			viewHolder.tvLikeCount.setVisibility(View.GONE);
		else {
			viewHolder.tvLikeCount.setVisibility(View.VISIBLE);
			viewHolder.tvLikeCount.setText(String.valueOf(bean.interestedNum));
		}

		viewHolder.ivLike.setImageResource(getLikeDrawable(bean));
		return convertView;
	}

	/**
	 * 获取nice的图标
	 */
	private int getLikeDrawable(Tribe bean) {
		// Only an isInterested of exactly 1 gives the filled heart; any other value gives the
		// normal icon.
		return bean.isInterested == 1 ? R.drawable.icon_hear_on
				: R.drawable.icon_hear_normal;
	}

	/**
	 * Chooses a label and colour from the meeting state: not started, ongoing, and ended for any
	 * other state. MeetingRichTitleSpan covers the whole label, and MyTextUtils joins the label
	 * with the name.
	 */
	private CharSequence getTitleSpan(MeetingState state, String content) {
		int colorInt, res;
		if (state == MeetingState.StateNotBegin) {
			colorInt = Color.parseColor("#0d98fa");
			res = R.string.meeting_not_start;
		} else if (state == MeetingState.StateOngoing) {
			colorInt = Color.parseColor("#f39c12");
			res = R.string.meeting_ongoing;
		} else {
			colorInt = Color.parseColor("#5b5b5b");
			res = R.string.meeting_end;
		}
		Spannable span = SpannableString.valueOf(context.getString(res));
		span.setSpan(new MeetingRichTitleSpan(context, colorInt), 0,
				span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return MyTextUtils.getSpannableString(span, content);
	}

	private View.OnClickListener likeOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Relies on the like layout being a ViewGroup whose first child is the heart image.
			final ImageView ivLike = (ImageView) ((ViewGroup) v).getChildAt(0);
			final Tribe bean = (Tribe) v.getTag();
			// Both axes go from double size through 1.5 back to normal, together over 700 ms.
			ObjectAnimator animatorX = ObjectAnimator.ofFloat(ivLike, "scaleX",
					2, 1.5f, 1);
			ObjectAnimator animatorY = ObjectAnimator.ofFloat(ivLike, "scaleY",
					2, 1.5f, 1);
			AnimatorSet set = new AnimatorSet();
			set.setDuration(700);
			set.playTogether(animatorX, animatorY);
			set.start();
			// The Tribe's flag and count change only when the animation ends. The server request
			// below is sent right away.
			set.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					// Flips between 0 and 1. For example, 0 becomes 1 and the count goes up by
					// one. 1 becomes 0 and the count goes down, but Math.max keeps it from
					// dropping below zero.
					bean.isInterested = 1 - bean.isInterested;
					if (bean.isInterested == 1) {
						bean.interestedNum++;
					} else {
						bean.interestedNum = Math.max(bean.interestedNum - 1, 0);
					}
					// Redraws all rows so the new icon and count show.
					notifyDataSetChanged();
				}
			});
			likeMeeting(bean);
		}
	};

	/**
	 * A successful response does nothing. The shown state comes only from the local toggle in the
	 * click listener.
	 */
	private void likeMeeting(Tribe bean) {
		DamiInfo.interestedMeeting(bean.id, new SimpleResponseListener(context) {

			// 点赞无反应
			@Override
			public void onSuccess(Object o) {
			}

		});
	}

	static class ViewHolder {
		@Bind(R.id.iv_meeting_header)
		TribeImageView ivMeetingHeader;
		@Bind(R.id.tv_meeting_name)
		TextView tvMeetingName;
		@Bind(R.id.tv_meeting_time)
		TextView tvMeetingTime;
		@Bind(R.id.iv_like)
		ImageView ivLike;
		@Bind(R.id.tv_like_count)
		TextView tvLikeCount;
		@Bind(R.id.layout_like)
		View layoutLike;

		/**
		 * Binds the row's views into a new holder through ButterKnife.
		 */
		static ViewHolder getInstance(View v) {
			ViewHolder holder = new ViewHolder();
			ButterKnife.bind(holder, v);
			return holder;
		}
	}
}
