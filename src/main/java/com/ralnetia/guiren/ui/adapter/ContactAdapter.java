/*
 * Draws each user row of the letter-sectioned list from CopyOfConnectionAdapter, reusing recycled
 * views through a ViewHolder kept as the view's tag. The shared invite listener is attached once
 * per inflated row. The button's tag and visibility are reset on every bind, so a recycled row
 * does not carry an earlier user.
 */
package com.ralnetia.guiren.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralnetia.guiren.R;
import com.ralnetia.guiren.bean.User;
import com.ralnetia.guiren.support.view.HeadView;

/**
 * The followed users under letter sections. A user who is not on guiren yet (isguirenuser 0)
 * gets an invite button, whose tag is that user.
 */
public class ContactAdapter extends CopyOfConnectionAdapter {

	private View.OnClickListener mInviteClickListener;

	public ContactAdapter(View.OnClickListener inviteClickListener) {
		this.mInviteClickListener = inviteClickListener;
	}

	@Override
	protected View getItemView(User user, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_contact_item, parent, false);
			holder = ViewHolder.getInstance(convertView);
			holder.btnInvite.setOnClickListener(mInviteClickListener);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ViewHolder.bindView(user, holder);
		// The listener is shared by all rows, so it finds the user to invite through this tag,
		// which must follow the row's current user.
		holder.btnInvite.setTag(user);
		holder.btnInvite.setVisibility(user.isguirenuser == 0 ? View.VISIBLE : View.GONE);
		return convertView;
	}

	/**
	 * The views of one item_contact_item row.
	 */
	public static class ViewHolder {
		public HeadView headView;
		public TextView tvName;
		public TextView tvUserInfo;
		public View btnInvite;

		/**
		 * Looks up the row's views once; SearchAdapter reuses this and bindView for its people
		 * rows.
		 */
		public static ViewHolder getInstance(View view) {
			ViewHolder holder = new ViewHolder();
			holder.headView = (HeadView) view.findViewById(R.id.layout_header_mvp);
			holder.tvName = (TextView) view.findViewById(R.id.tv_name);
			holder.tvUserInfo = (TextView) view.findViewById(R.id.tv_user_info);
			holder.btnInvite = view.findViewById(R.id.btn_invite);
			return holder;
		}

		public static void bindView(User user, ViewHolder holder) {
			holder.headView.setImage(user.headsmall);
			holder.headView.setMVP(user.bigv);
			holder.tvName.setText(User.getUserName(user));
			holder.tvUserInfo.setText(User.getUserInfo(user));
		}
	}
}
