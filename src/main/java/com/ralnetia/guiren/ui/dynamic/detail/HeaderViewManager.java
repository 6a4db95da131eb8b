/*
 * Builds and refreshes the header of a dynamic's detail screen: the dynamic's own view, plus a pay
 * panel with the reward count and rewarder avatars when rewards apply. The expected order is
 * setDispatcher, onResolveIntent, createContainer, then onCreate, which throws if no dispatcher
 * was set. loadingDyData fetches the dynamic from the server, hands the result to the dispatcher,
 * and then calls bindTopView. bindTopView rebuilds the header from mDyBean, which setDyBean can
 * replace. mIsRefreshing and mHasEverRequestServer decide whether a new request is sent.
 */
package com.ralnetia.guiren.ui.dynamic.detail;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralnetia.guiren.DamiInfo;
import com.ralnetia.guiren.R;
import com.ralnetia.guiren.bean.DynamicBean;
import com.ralnetia.guiren.net.volley.SimpleResponseListener;
import com.ralnetia.guiren.support.view.HeadView;
import com.ralnetia.guiren.ui.dynamic.DyBaseLayout;
import com.ralnetia.guiren.ui.dynamic.DynamicHelper;
import com.ralnetia.guiren.ui.pay.RewardDynamicActivity;
import com.ralnetia.guiren.ui.personal.profile.ProfileActivity;
import com.ralnetia.guiren.utils.ViewUtils;

import java.util.List;

public class HeaderViewManager implements View.OnClickListener {

	/**
	 * Supplies the activity, inflater, bean, id and helper, and receives refresh-state and bean
	 * updates.
	 */
	private DataDispatcher mDispatcher;
	private DynamicBean.TypeHolder mDyBean;
	private DynamicHelper mDynamicHelper;

	private View headerView;
	private ViewGroup mContentContainer;

	private String mDyId;
	private boolean mIsRefreshing = false;
	/**
	 * Set only after a successful response, so a failed load does not stop the next non-forced
	 * call from retrying.
	 */
	private boolean mHasEverRequestServer = false;

	private View layoutPay;
	private TextView tvPayNum;
	private ViewGroup layoutMember;
	private TextView tvZan;

	/**
	 * Request code for the reward screen, matched in onActivityResult.
	 */
	public static int REQUEST_REWARD = 1;

	public boolean isRefreshing() {
		return mIsRefreshing;
	}

	public void setZanTextView(TextView zan) {
		tvZan = zan;
	}

	public void setDispatcher(DataDispatcher dispatcher) {
		mDispatcher = dispatcher;
		// The helper is taken from the dispatcher here, so getViewLocal and bindTopView depend on
		// this call.
		mDynamicHelper = dispatcher.getDynamicHelper();
	}

	public void onResolveIntent() {
		mDyBean = mDispatcher.getDyBean();
		mDyId = mDispatcher.getDyId();
	}

	public View createContainer(LayoutInflater inflater, ViewGroup group) {
		mContentContainer = (ViewGroup) inflater.inflate(
				R.layout.layout_empty_header, group, false);
		return mContentContainer;
	}

	public void loadingDyData(final boolean isForced) {
		// A request goes out only when none is running and either there is no bean, no successful
		// server load yet, or the caller forces it. For example, after one successful load a call
		// with false does nothing, while a call with true reloads.
		if (!mIsRefreshing && (mDyBean == null || !mHasEverRequestServer || isForced)) {
			// The request is posted 20 ms later on this thread's looper, and page 0 is always
			// requested.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					DamiInfo.getDynamicDetails(mDyId, 0,
							new SimpleResponseListener(
									mDispatcher.getActivity()) {

								@Override
								public void onReqStart() {
									super.onReqStart();
									// The flag is raised when the request starts and cleared in
									// onFinish, so isRefreshing reports an in-flight request and
									// the dispatcher is told both times.
									mIsRefreshing = true;
									mDispatcher.updateRefreshingState();
								}

								@Override
								public void onSuccess(Object o) {
									DynamicBean.DySingleBean data = (DynamicBean.DySingleBean) o;
									if (data.state != null
											&& data.state.code == 0) {
										mHasEverRequestServer = true;
										mDispatcher.dispatchUpdateBean(data.data);
										bindTopView();
									} else {
										// A missing state or a nonzero code goes to
										// otherCondition, and mHasEverRequestServer stays false.
										otherCondition(data.state,
												mDispatcher.getActivity());
									}
								}

								@Override
								public void onFinish() {
									super.onFinish();
									mIsRefreshing = false;
									mDispatcher.updateRefreshingState();
								}
							});
				}
			}, 20);
		}
	}

	public void onCreate() {
		if (mDispatcher == null)
			throw new IllegalStateException("should set dispatcher first.");

		if (mDyBean != null) {
			bindTopView();
		}
	}

	public void bindTopView() {

		if (mDyBean != null) {
            // Both wrapped flags are reset to false on every bind, before the view is built.
            mDyBean.setDyWrapped(false);
            mDyBean.setMsgWrapped(false);
			// The first bind creates the view and adds it to the container. Later binds pass the
			// existing headerView to the helper and ignore the return value.
			if (headerView == null) {
				buildTopHeaderView();
			} else {
				getViewLocal();
			}

			addPayInfoView((DyBaseLayout) headerView);
			bindRewardView();
			mDynamicHelper.setCommentHolder(mDyBean);
		}
	}

	private void buildTopHeaderView() {
		headerView = getViewLocal();

		if (headerView != null) {
			headerView.setBackgroundColor(Color.WHITE);
			headerView.setClickable(true);
			if (headerView != null)
				mContentContainer.addView(headerView);
		}
	}

	/**
	 * Returns null, after printing the stack trace, if the helper throws.
	 */
	private DyBaseLayout getViewLocal() {
		View view;
		try {
			view = mDynamicHelper.getView(headerView, mDyBean);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return (DyBaseLayout) view;
	}

	/**
	 * Removes the pay panel and clears the bottom view once rewards no longer apply. Otherwise it
	 * inflates the panel only once and caches its child views for bindRewardView.
	 */
	private void addPayInfoView(DyBaseLayout headerView) {
		if (mDyBean == null)
			throw new AssertionError(
					"mDyBean can't be null here, something quite wrong has happened.");

		if (!hasPay()) {
			if (layoutPay != null) {
				headerView.removeView(layoutPay);
				headerView.setBottomView(null);
				layoutPay = null;
			}
			return;
		}

		if (layoutPay == null) {
			layoutPay = mDispatcher.getActivity().mInflater.inflate(
					R.layout.layout_dydetail_pay_info, headerView, false);
			layoutPay.findViewById(R.id.iv_pay).setOnClickListener(this);
			layoutMember = (ViewGroup) layoutPay
					.findViewById(R.id.layout_member_holder);
			tvPayNum = (TextView) layoutPay.findViewById(R.id.tv_num_of_people);
			headerView.setBottomView(layoutPay);
		}
	}

	private boolean hasPay() {
		// An anonymous dynamic never shows rewards; otherwise rewards show only when isreward is
		// 1.
		return mDyBean.isAnony() ? false : mDyBean.isreward == 1;
	}

	private void bindRewardView() {
		if (!hasPay())
			return;
		// A total of zero hides both the count and the avatar row.
		if (mDyBean.rewardtotal == 0) {
			tvPayNum.setVisibility(View.GONE);
			layoutMember.setVisibility(View.GONE);

		} else {
			tvPayNum.setVisibility(View.VISIBLE);
			layoutMember.setVisibility(View.VISIBLE);
			tvPayNum.setText(mDispatcher.getActivity().getString(
					R.string.reward_count_format, mDyBean.rewardtotal));
			bindMemberView();
		}
	}

	private void bindMemberView() {
		// The row is cleared first, so each bind rebuilds it instead of appending.
		layoutMember.removeAllViews();
		List<DynamicBean.RewardBean> list = mDyBean.rewardlist;
		if (list == null || list.size() == 0) {
			return;
		}
		int count = list.size();
		// more button.
		int maxItem = Math.min(5, count) + 1;

		for (int j = 0; j < maxItem; j++) {

			View view = getInflater().inflate(
					R.layout.layout_dydetail_reward_header, layoutMember, false);
			HeadView headView = (HeadView) ViewUtils.findViewById(view,
					R.id.layout_header_mvp);

			// The last slot is always the "more" button, which opens the full reward list for
			// mDyId.
			if (j == maxItem - 1) {
				headView.ivHeader
						.setImageResource(R.drawable.icon_dydetail_reward_more);
				headView.ivHeader.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = RewardListActivity
								.getIntent(mDispatcher.getActivity(), mDyId);
						mDispatcher.getActivity().startActivity(intent);
					}
				});
			} else {
				DynamicBean.RewardBean bean = list.get(j);
				headView.setImage(bean.headsmall);
				headView.setMVP(bean.bigv);
				// The uid is stored in the tag so the one shared profileClickListener can tell
				// which avatar was tapped.
				headView.ivHeader.setTag(bean.uid);
				headView.ivHeader.setOnClickListener(profileClickListener);
			}

			layoutMember.addView(view);
		}
	}

	private View.OnClickListener profileClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			String uid = (String) v.getTag();
			// An empty or missing uid tag opens nothing.
			if (!TextUtils.isEmpty(uid))
				mDispatcher.getActivity().startActivity(
						ProfileActivity.getIntent(mDispatcher.getActivity(),
								uid));
		}
	};

	private LayoutInflater getInflater() {
		return mDispatcher.getActivity().mInflater;
	}

	/**
	 * tvZan must have been set through setZanTextView before this is called; the drawable is
	 * chosen by whether iszan is 1.
	 */
	public void updateIsZan() {
		if (mDyBean != null) {
			if (mDyBean.iszan == 1) {
				tvZan.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.icon_hear_on, 0, 0, 0);
			} else {
				tvZan.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.icon_heart_on, 0, 0, 0);
			}
		}
	}

	public void setDyBean(DynamicBean.TypeHolder dy) {
		mDyBean = dy;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_pay:
			Intent intent = RewardDynamicActivity.getIntent(
					mDispatcher.getActivity(), mDyId);
			// Started for a result so that onActivityResult can reload the counts after a reward.
			mDispatcher.getActivity().startActivityForResult(intent,
					REQUEST_REWARD);
			break;
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful return from the reward screen forces a reload that skips the
		// loaded-once check.
		if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_REWARD) {
                // force to reload.
                loadingDyData(true);
            }
        }
	}
}
