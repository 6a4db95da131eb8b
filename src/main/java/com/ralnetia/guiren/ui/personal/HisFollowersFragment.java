/*
 * Reuses FansFragment's list, adapter, search holder and bindData, but pages come from
 * DamiInfo.getFollowerList for the same uid. Unlike the parent, this version does not update the
 * title count and does not set the more-data flag in onFinish.
 */
package com.ralnetia.guiren.ui.personal;

import com.ralnetia.guiren.DamiInfo;
import com.ralnetia.guiren.bean.net.UserListResult;
import com.ralnetia.guiren.net.volley.SimpleResponseListener;

public class HisFollowersFragment extends FansFragment {

	@Override
	protected void getUserList(final boolean isRefresh, String searchStr) {
		if (!searchHolder.isFull(isRefresh)) {
			DamiInfo.getFollowerList(tuid, searchHolder.getPage(), searchHolder.getSearchText(),
					new SimpleResponseListener(getActivity()) {
						@Override
						public void onSuccess(Object response) {
							UserListResult data = (UserListResult) response;
							if (data.state != null && data.state.code == 0) {
								if (data.data != null && data.data.size() > 0) {
									bindData(isRefresh, data);
								}
							} else {
								otherCondition(data.state, getActivity());
							}
						}

						@Override
						public void onFinish() {
							super.onFinish();
							mListView.onPullComplete();
						}
					});
		}
	}
}
