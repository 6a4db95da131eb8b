/*
 * Shows a paged, pull-to-refresh list of the education entries of the user passed in the intent,
 * and compares that user with the logged-in one. When they match, tapping a row opens the editor,
 * a long press offers deletion, and a title-bar button opens the editor in add mode. Deletes and
 * successful edits set isChange and keep the logged-in user's education count current. Leaving
 * through back or the title-bar logo saves that user to the login cache when something changed,
 * and returns RESULT_OK with whether any rows remain.
 */
package com.ralnetia.guiren.ui.personal.profile;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ralnetia.guiren.DamiCommon;
import com.ralnetia.guiren.DamiInfo;
import com.ralnetia.guiren.R;
import com.ralnetia.guiren.bean.BaseNetBean;
import com.ralnetia.guiren.bean.User;
import com.ralnetia.guiren.bean.net.EduHistoryListResult;
import com.ralnetia.guiren.net.volley.SimpleResponseListener;
import com.ralnetia.guiren.ui.activity.BasePullToRefreshListActivity;
import com.ralnetia.guiren.ui.adapter.BasePullRefreshAdapter;

import java.util.List;

public class EduHistoryListActivity extends BasePullToRefreshListActivity<EduHistoryListActivity.MyAdapter, User.EduExperience> {

	/**
	 * mUser is the logged-in user and tUser the user whose list is shown.
	 */
	private User mUser, tUser;

	/**
	 * Set by any delete or returning edit; it decides whether finishActivity saves the user and
	 * sets a result.
	 */
	private boolean isChange;

	@Override
	protected List getDataList(BaseNetBean raw) {
		// When the response carries page info, its total replaces the logged-in user's education
		// count.
		if (raw.pageInfo != null) {
			mUser.totaleducation = raw.pageInfo.total;
		}
		return ((EduHistoryListResult)raw).data;
	}

	@Override
	protected void doOnCreate() {
		// If the intent check fails the activity is already finishing, and the base setup and both
		// listeners are skipped.
		if (resolveIntent()) {
			super.doOnCreate();
			mListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					if (isSelf()) {
						User.EduExperience experience = mAdapter.getItem(position);
						// onActivityResult ignores the request code, so any RESULT_OK from this
						// editor triggers a refresh.
						startActivityForResult(EditEduHistoryActivity.getIntent(mContext, experience), 1);
					}
				}
			});

			mListView.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
					if (isSelf()) {
						final User.EduExperience experience = mAdapter.getItem(position);
						showMutiDialog(null, new String[]{ getString(R.string.delete) }, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								showConfirmDeleteDialog(experience);
							}
						});
					}
					// Returning true consumes the long press even when nothing is shown, so no
					// item click follows it.
					return true;
				}
			});
		}
	}

	private void showConfirmDeleteDialog(final User.EduExperience bean) {
		showDialog(getString(R.string.confirm_delete), null, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				delete(bean);
			}
		});
	}

	private void delete(final User.EduExperience bean) {
		DamiInfo.delEduHistory(bean.id, new SimpleResponseListener(mContext, R.string.request_internet_now) {
			@Override
			public void onSuccess(Object o) {
				BaseNetBean data = (BaseNetBean) o;
				if (data.state != null && data.state.code == 0) {
					showToast(R.string.delete_success);
					isChange = true;
					// The local count is decremented to match the server and is only persisted by
					// finishActivity.
					mUser.totaleducation -= 1;
					mAdapter.removeItem(bean);
				} else {
					otherCondition(data.state, EduHistoryListActivity.this);
				}
			}
		});
	}

	private boolean resolveIntent() {
		tUser = (User) getIntent().getSerializableExtra("user");
		mUser = DamiCommon.getLoginResult(this);
		// Both users must exist and have a non-empty uid; later code such as isSelf and requestNet
		// relies on this.
		if (mUser == null || TextUtils.isEmpty(mUser.uid) || (tUser == null || TextUtils.isEmpty(tUser.uid))) {
			finish();
			return false;
		}
		return true;
	}

	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		mTitleBar.setTitleText(getString(R.string.work_edu_list_title_format, tUser.realname));
		mTitleBar.setLogo(R.drawable.titlebar_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishActivity();
			}
		});
		if (isSelf()) {
			View view = mTitleBar.addRightButtonView(R.drawable.titlebar_more);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivityForResult(EditEduHistoryActivity.getIntent(mContext, null), 1);
				}
			});
		}
	}

	private boolean isSelf() {
		return mUser.equals(tUser);
	}

	public static Intent getIntent(Context context, User user) {
		Intent intent = new Intent(context, EduHistoryListActivity.class);
		intent.putExtra("user", user);
		return intent;
	}

	@Override
	protected void requestNet(int pageIndex, SimpleResponseListener listener) {
		DamiInfo.getEduHistoryList(tUser.uid, pageIndex, listener);
	}

	@Override
	protected MyAdapter getAdapter() {
		return new MyAdapter();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A refresh reloads the list, and getDataList then takes the new count from the page info.
		if (resultCode == RESULT_OK) {
			isChange = true;
			mListView.doPullRefreshing(true, 20L);
		}
	}

	private void finishActivity() {
		if (isChange) {
			DamiCommon.saveLoginResult(mContext, mUser);
			Intent intent = new Intent();
			// Tells the caller whether any education entries remain after the changes.
			intent.putExtra("has_data", mAdapter.getCount() > 0);
			setResult(RESULT_OK, intent);
		}
		finish();
	}

	@Override
	public void onBackPressed() {
		// Routing back through finishActivity keeps the result and the saved count the same as the
		// title-bar back.
		finishActivity();
	}

	class MyAdapter extends BasePullRefreshAdapter<User.EduExperience> {

		@Override
		public long getItemId(int position) {
			// Every row reports id 0; rows are reached by position.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_person_history, parent, false);
				convertView.setTag(new ViewHolder(convertView));
			}
			ViewHolder holder = (ViewHolder) convertView.getTag();
			User.EduExperience bean = getItem(position);
			ViewHolder.bindView(holder, bean);
			return convertView;
		}
	}

	static class ViewHolder {
		@Bind(R.id.et_company)
		TextView tvSchool;
		@Bind(R.id.tv_post)
		TextView tvPost;
		@Bind(R.id.tv_experience)
		TextView tvExperience;

		ViewHolder(View view) {
			ButterKnife.bind(this, view);
		}

		public static void bindView(ViewHolder holder, User.EduExperience bean) {
			// The capacity is an estimate of major plus education lengths plus 20 for the dates
			// and separators; the builder grows if it runs over.
			StringBuilder builder = new StringBuilder(bean.getMajorLength() + 20 + bean.getEduLength());
			// Builds text of the form "start-end | major  education", with both dates converted
			// from seconds to milliseconds.
			builder.append(DatePickerHelper.formatDate(bean.timestart * 1000L)).append("-")
					.append(DatePickerHelper.formatDate(bean.timeend * 1000L)).append(" | ")
					.append(bean.major).append("  ").append(bean.education);
			holder.tvPost.setText(builder.toString());
			holder.tvSchool.setText(bean.school);
			// The description view is hidden when the entry has no text, and shown again for
			// recycled rows that do.
			if (TextUtils.isEmpty(bean.introduce)) {
				holder.tvExperience.setVisibility(View.GONE);
			} else {
				holder.tvExperience.setVisibility(View.VISIBLE);
				holder.tvExperience.setText(bean.introduce);
			}
		}
	}
}
