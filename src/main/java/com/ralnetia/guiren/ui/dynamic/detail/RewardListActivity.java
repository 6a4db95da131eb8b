/*
 * Shows a paged list of users who rewarded one dynamic, built on the base pull-to-refresh
 * activity. The dynamic id travels in the "id" extra that getIntent writes and onCreate reads.
 * getData asks the server for the page that listPageManager tracks, replaces the list on refresh
 * and appends otherwise. Tapping a row opens that user's profile.
 */
package com.ralnetia.guiren.ui.dynamic.detail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.ralnetia.guiren.DamiInfo;
import com.ralnetia.guiren.R;
import com.ralnetia.guiren.bean.DynamicBean;
import com.ralnetia.guiren.bean.User;
import com.ralnetia.guiren.bean.net.DyRewardListResult;
import com.ralnetia.guiren.net.volley.SimpleResponseListener;
import com.ralnetia.guiren.support.view.HeadView;
import com.ralnetia.guiren.ui.activity.BasePullToRefreshActivity;
import com.ralnetia.guiren.ui.adapter.BasePullRefreshAdapter;
import com.ralnetia.guiren.ui.personal.profile.ProfileActivity;
import com.ralnetia.guiren.utils.TimeUtils;
import com.ralnetia.guiren.utils.ViewUtils;

public class RewardListActivity
		extends
		BasePullToRefreshActivity<RewardListActivity.RewardListAdapter, DynamicBean.RewardBean> {

	private String mDyId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Read before super.onCreate, so mDyId is already set if the base class loads data during
		// its own setup.
		mDyId = getIntent().getStringExtra("id");
		super.onCreate(savedInstanceState);
		mListView.getRefreshableView().setOnItemClickListener(
				new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						DynamicBean.RewardBean bean = mAdapter
								.getItem(position);
						// Opens the profile of the rewarder in the tapped row.
						startActivity(ProfileActivity.getIntent(mContext,
								bean.uid));
					}
				});
	}

	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		mTitleBar.setLogo(R.drawable.titlebar_back);
		mTitleBar.setTitleText(R.string.reward_list);
	}

	public static Intent getIntent(Context context, String dyId) {
		Intent intent = new Intent(context, RewardListActivity.class);
		intent.putExtra("id", dyId);
		return intent;
	}

	@Override
	protected RewardListActivity.RewardListAdapter getAdapter() {
		return new RewardListAdapter();
	}

	@Override
	protected void getData(final boolean isRefresh) {

		// listPageManager decides whether a request is needed and which page to ask for.
		if (listPageManager.shouldLoadMore(isRefresh)) {
			DamiInfo.getDynamicRewardList(mDyId, listPageManager.getPage(),
					new SimpleResponseListener(mContext) {

						@Override
						public void onSuccess(Object o) {
							DyRewardListResult data = (DyRewardListResult) o;
							if (data.state != null && data.state.code == 0) {

								// An empty page leaves the adapter unchanged, even on refresh, but
								// the page info below is still updated.
								if (data.data != null && data.data.size() > 0) {
									if (isRefresh) {
										// Clearing happens only once data has arrived, so a
										// refresh does not blank the list while the request is in
										// flight.
										mAdapter.clear();
									}

									mAdapter.addAll(data.data);
								}
								listPageManager.updatePage(data.pageInfo);
							} else {
								otherCondition(data.state,
										RewardListActivity.this);
							}
						}

						@Override
						public void onFinish() {
							// Runs on success and on failure, so the pull indicator always stops.
							super.onFinish();
							mListView.onPullComplete();
						}
					});
		}
	}

	class RewardListAdapter extends
			BasePullRefreshAdapter<DynamicBean.RewardBean> {

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows reuse the ViewHolder kept in the tag, which avoids repeating the view
			// lookups.
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_reward_list,
						parent, false);
				holder = ViewHolder.getInstance(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			DynamicBean.RewardBean bean = getItem(position);
			holder.headView.setImage(bean.headsmall);
			// The numeric bigv flag is converted here: only 1 shows the MVP mark.
			holder.headView.setMVP(bean.bigv == 1);
			holder.tvName.setText(bean.realname);
			holder.tvUserInfo.setText(User.getUserInfo(bean.company, bean.post));
			// The amount is passed straight into the charge_amount_format string.
			holder.tvAmount.setText(getString(R.string.charge_amount_format,
					bean.amount));
			holder.tvDate.setText(TimeUtils.formatSecToReadable(bean.time));
			return convertView;
		}
	}

	/**
	 * Holds the child views of one item_reward_list row, looked up once by getInstance.
	 */
	static class ViewHolder {
		TextView tvName;
		TextView tvUserInfo;
		TextView tvDate;
		HeadView headView;
		TextView tvAmount;

		public static ViewHolder getInstance(View view) {
			ViewHolder holder = new ViewHolder();
			holder.tvName = (TextView) ViewUtils.findViewById(view,
					R.id.tv_name);
			holder.tvUserInfo = (TextView) ViewUtils.findViewById(view,
					R.id.tv_info);
			holder.tvDate = (TextView) ViewUtils.findViewById(view,
					R.id.tv_date);
			holder.headView = (HeadView) ViewUtils.findViewById(view,
					R.id.layout_header_mvp);

			holder.tvAmount = (TextView) ViewUtils.findViewById(view,
					R.id.tv_amount);
			return holder;
		}
	}
}
