/*
 * Adapter rows for choosing who to share with. Each row reuses ContactAdapter's contact layout and
 * ViewHolder. The invite button is given the tick background once, when the row is inflated, and
 * is shown only while the user's uid is a key of the share activity's userMap.
 */
package com.ralnetia.guiren.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralnetia.guiren.R;
import com.ralnetia.guiren.bean.User;
import com.ralnetia.guiren.ui.share.ShareFollowersFragment;

/**
 * The followed users to pick share targets from: a row shows a tick while its user is picked in
 * the ShareActivity.
 */
public class ShareContactAdapter extends CopyOfConnectionAdapter {

	/**
	 * Gives access to the share activity, whose userMap holds the users picked so far; it is read
	 * on every bind.
	 */
	private ShareFollowersFragment mFragment;

	public ShareContactAdapter(ShareFollowersFragment fragment) {
		this.mFragment = fragment;
	}

	@Override
	protected View getItemView(User user, View convertView, ViewGroup parent) {
		ContactAdapter.ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_contact_item, parent, false);
			holder = ContactAdapter.ViewHolder.getInstance(convertView);
			holder.btnInvite.setBackgroundResource(R.drawable.icon_report_selected);
			convertView.setTag(holder);
		} else {
			holder = (ContactAdapter.ViewHolder) convertView.getTag();
		}
		ContactAdapter.ViewHolder.bindView(user, holder);
		// Recomputed on every bind, so a recycled row never keeps the tick of the user it showed
		// before; the adapter reads userMap only here, so a change to the map shows only after the
		// list is redrawn.
		holder.btnInvite.setVisibility(mFragment.getShareActivity().userMap.containsKey(user.uid) ? View.VISIBLE
				: View.GONE);
		return convertView;
	}
}
