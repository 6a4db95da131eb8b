/*
 * Lists users of the signed-in user's industry, fetched once in onCreate. Each user can be
 * followed from the row's button or opened as a profile by tapping the row. Done and the back key
 * both leave through finishRecommend, which writes false under the recommend key and broadcasts
 * LOGIN_SUCCESS_ACTION before finishing. A successful follow updates that row's User in place,
 * stores it in the local contact table and redraws the list, so the button turns into the disabled
 * followed label.
 */
package com.ralnetia.guiren.ui.recommend;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnetia.guiren.DamiApp;
import com.ralnetia.guiren.DamiCommon;
import com.ralnetia.guiren.DamiInfo;
import com.ralnetia.guiren.R;
import com.ralnetia.guiren.bean.BaseNetBean;
import com.ralnetia.guiren.bean.User;
import com.ralnetia.guiren.bean.net.QueryResult;
import com.ralnetia.guiren.db.ContactUserTable;
import com.ralnetia.guiren.net.volley.SimpleResponseListener;
import com.ralnetia.guiren.ui.activity.BaseActivity;
import com.ralnetia.guiren.ui.adapter.BasePullRefreshAdapter;
import com.ralnetia.guiren.ui.adapter.ContactAdapter;
import com.ralnetia.guiren.ui.personal.profile.ProfileActivity;
import com.ralnetia.guiren.utils.SPConst;

/**
 * Shown once after a new user finished the profile: users of the same industry to follow. Done
 * ends the sign-in (LOGIN_SUCCESS_ACTION) and the page does not show again.
 */
public class RecommendActivity extends BaseActivity {

	private RecommendAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTitleBar();
		setAbContentView(R.layout.fagment_recommend_friend);
		ListView listView = (ListView) findViewById(R.id.listView);
		mAdapter = new RecommendAdapter();
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The ListView has no header here, so the clicked position indexes the adapter's
				// list directly.
				startActivity(ProfileActivity.getIntent(mContext, mAdapter.getItem(position).uid));
			}
		});
		getRecommendUsers();
	}

	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		mTitleBar.setTitleText(R.string.recommend_friend);
		View done = mTitleBar.addRightTextView(R.string.go_finish);
		done.setId(R.id.ab_complete);
		done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishRecommend();
			}
		});
	}

	private void getRecommendUsers() {
		User login = DamiCommon.getLoginResult(mContext);
		// Only the industry is filled in, taken from the signed-in user, or left empty when there
		// is none. The remaining arguments are passed as empty strings or fixed numbers.
		DamiInfo.searchAllV3(1, "", login == null ? "" : login.industryid, "", "", "", "", 0, 0, 0, 1,
				new SimpleResponseListener(mContext) {
					@Override
					public void onSuccess(Object o) {
						QueryResult data = (QueryResult) o;
						if (data.state != null && data.state.code == 0) {
							if (data.data != null && data.data.user != null) {
								String uid = DamiCommon.getUid(mContext);
								for (User user : data.data.user) {
									// The signed-in user can match his own industry, so his own
									// uid is left out of the list.
									if (!uid.equals(user.uid))
										mAdapter.add(user, false);
								}
							}
						} else {
							otherCondition(data.state, RecommendActivity.this);
						}
					}
				});
	}

	private void finishRecommend() {
		// The flag is cleared before the broadcast, so the stored state already says done when the
		// receivers run.
		DamiApp.getPou().setBoolean(SPConst.getRecKey(mContext), false);
		sendBroadcast(new Intent("com.guiren.intent.action.LOGIN_SUCCESS_ACTION"));
		finish();
	}

	@Override
	public void onBackPressed() {
		finishRecommend();
	}

	/**
	 * A row of a recommended user with a follow button.
	 */
	class RecommendAdapter extends BasePullRefreshAdapter<User> {

		@Override
		public User getItem(int position) {
			return dataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ContactAdapter.ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_recommend, parent, false);
				// Rows reuse ContactAdapter's holder for the shared user fields, and the follow
				// button is looked up by id on every bind.
				holder = ContactAdapter.ViewHolder.getInstance(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ContactAdapter.ViewHolder) convertView.getTag();
			}
			final User user = getItem(position);
			ContactAdapter.ViewHolder.bindView(user, holder);
			final TextView btnFollow = (TextView) convertView.findViewById(R.id.btn_follow);
			// An isfollow of 1 or 3 counts as followed. Any other value, such as 0 or 2, shows an
			// enabled follow button.
			boolean followed = user.isfollow == 1 || user.isfollow == 3;
			btnFollow.setText(followed ? R.string.has_followed : R.string.add_follow);
			btnFollow.setEnabled(!followed);
			// A fresh listener is set on every bind, because a recycled row still holds the
			// listener of the user it showed before.
			btnFollow.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					follow(user);
				}
			});
			return convertView;
		}
	}

	private void follow(final User user) {
		DamiInfo.follow(user.uid, new SimpleResponseListener(mContext, R.string.request_internet_now) {
			@Override
			public void onSuccess(Object o) {
				BaseNetBean data = (BaseNetBean) o;
				if (data.state != null && data.state.code == 0) {
					// A value of 2 becomes 3 and any other value becomes 1, so either way the
					// result lands in the followed set that getView checks.
					user.isfollow = user.isfollow == 2 ? 3 : 1;
					ContactUserTable.addFollowUserToDb(mContext, user);
					// The redraw rebinds the row with its button disabled, which also stops a
					// second follow request from that row.
					mAdapter.notifyDataSetChanged();
				} else {
					otherCondition(data.state, RecommendActivity.this);
				}
			}
		});
	}
}
