/*
 * Reuses the fans list inside the share flow. It swaps in an adapter that marks the fans already
 * picked in ShareActivity's userMap, and it sends row taps to ShareActivity.onItemClick. On resume
 * it registers itself as the activity's current fragment, sets the title and installs the
 * activity's back listener. When the selection changes, onSelectedStateChanged only redraws the
 * list, so the marks follow userMap.
 */
package com.ralnetia.guiren.ui.share;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralnetia.guiren.R;
import com.ralnetia.guiren.bean.User;
import com.ralnetia.guiren.ui.adapter.ContactAdapter;
import com.ralnetia.guiren.ui.personal.FansFragment;
import com.ralnetia.guiren.utils.Logger;

public class ShareFansFragment extends FansFragment implements ShareActivity.onSelectedStateChangedListener {

	public static class ShareFansAdapter extends FansFragment.FansAdapter {

		private ShareActivity shareActivity;

		public ShareFansAdapter(ShareActivity shareActivity) {
			this.shareActivity = shareActivity;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The parent builds or recycles the row and keeps a ContactAdapter.ViewHolder as its
			// tag. Here btnInvite is reused only as a selection mark.
			convertView = super.getView(position, convertView, parent);
			ContactAdapter.ViewHolder holder = (ContactAdapter.ViewHolder) convertView.getTag();
			User mUser = getItem(position);
			holder.btnInvite.setBackgroundResource(R.drawable.icon_report_selected);

			// Visibility is set in both branches because a recycled row would otherwise keep the
			// previous user's mark.
			if (shareActivity.userMap.containsKey(mUser.uid)) {
				holder.btnInvite.setVisibility(View.VISIBLE);
			} else {
				holder.btnInvite.setVisibility(View.GONE);
			}

			return convertView;
		}

		/**
		 * The position is ignored; every visible row is rebuilt from userMap.
		 */
		public void toggle(int position) {
			notifyDataSetChanged();
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		getShareActivity().setCurrentFragment(this);
		getShareActivity().setTitleText(R.string.fans);
		getShareActivity().setBackListener(getShareActivity().getBackListener(getFragmentManager()));
	}

	public ShareActivity getShareActivity() {
		return (ShareActivity) getActivity();
	}

	@Override
	protected void initView() {
		super.initView();
		// This listener replaces any item listener set by super.initView.
		mListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
				// List positions count header views, so they are subtracted to index the adapter;
				// with one header, a tap at position 3 reads item 2.
				position -= ((ListView) mListView.getRefreshableView()).getHeaderViewsCount();
				User mUser = mAdapter.getItem(position);
				getShareActivity().onItemClick(mUser);
			}
		});
	}

	@Override
	protected FansFragment.FansAdapter getAdapter() {
		// getShareActivity casts getActivity, so this relies on the fragment being attached to a
		// ShareActivity.
		return new ShareFansAdapter(getShareActivity());
	}

	@Override
	public void onSelectedStateChanged() {
		Logger.d(this, "onSelectedStateChanged");
		mAdapter.notifyDataSetChanged();
	}
}
