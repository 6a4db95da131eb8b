/*
 * Shows a paged, pull-to-refresh list of one user's work-experience entries, fetched by the viewed
 * user's uid. When the logged-in user equals the viewed user, a tap opens the edit screen for that
 * entry, a long press offers delete behind a confirmation, and the title bar gains an add button.
 * A successful delete or any RESULT_OK from the edit screen sets isChange and refreshes or trims
 * the list. On back, whether from the system or the title bar, a changed state passes mUser to
 * DamiCommon.saveLoginResult and returns RESULT_OK with a "has_data" flag.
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
import com.ralnetia.guiren.bean.User.WorkExperience;
import com.ralnetia.guiren.bean.net.WorkHistoryListResult;
import com.ralnetia.guiren.net.volley.SimpleResponseListener;
import com.ralnetia.guiren.ui.activity.BasePullToRefreshListActivity;
import com.ralnetia.guiren.ui.adapter.BasePullRefreshAdapter;

import java.util.List;

public class WorkHistoryListActivity extends BasePullToRefreshListActivity<WorkHistoryListActivity.MyAdapter, WorkExperience> {

	/**
	 * Becomes true after a successful delete or an OK result from the edit screen, and only then
	 * does finishActivity save and report a result.
	 */
	private boolean isChange;
	/**
	 * mUser is the logged-in user, whose totalwork counter this screen keeps updated; tUser is the
	 * user whose history is listed, taken from the "user" extra.
	 */
	private User mUser;
	private User tUser;

	/**
	 * Casts the response to WorkHistoryListResult; when page info is present, its total overwrites
	 * mUser.totalwork, so the counter follows the server on every load.
	 */
	protected List<WorkExperience> getDataList(BaseNetBean data) {
		WorkHistoryListResult listBean = (WorkHistoryListResult) data;
		if (data.pageInfo != null) {
			mUser.totalwork = data.pageInfo.total;
		}
		return listBean.data;
	}

	protected void doOnCreate() {
		// If either user is missing, resolveIntent has already called finish, and no list setup or
		// listeners are installed.
		if (resolveIntent()) {
			super.doOnCreate();
			mListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Only the owner may edit; request code 1 marks an edit of an existing entry,
					// and its result is handled in onActivityResult.
					if (isSelf()) {
						final WorkExperience bean = mAdapter.getItem(position);
						startActivityForResult(EditWorkHistoryActivity.getIntent(mContext, bean), 1);
					}
				}
			});
			mListView.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
					if (isSelf()) {
						final WorkExperience bean = mAdapter.getItem(position);
						// The menu has a single entry, so any choice leads straight to the
						// confirmation dialog.
						showMutiDialog(null, new String[] { getString(R.string.delete) }, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								showConfirmDeleteDialog(bean);
							}
						});
					}
					// Returns true for every long press, owner or not, so the press is consumed
					// and no item click follows it.
					return true;
				}
			});
		}
	}

	private void showConfirmDeleteDialog(final WorkExperience bean) {
		showDialog(getString(R.string.confirm_delete), null, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				delete(bean);
			}
		});
	}

	/**
	 * On state code 0 the entry is removed from the adapter and totalwork is decremented locally,
	 * with no reload; for example, a count of 3 becomes 2. Any other state, including a null
	 * state, goes to otherCondition.
	 */
	private void delete(final WorkExperience bean) {
		DamiInfo.delWorkHistory(bean.id, new SimpleResponseListener(mContext, R.string.request_internet_now) {
			@Override
			public void onSuccess(Object o) {
				BaseNetBean data = (BaseNetBean) o;
				if (data.state != null && data.state.code == 0) {
					showToast(R.string.delete_success);
					isChange = true;
					mUser.totalwork--;
					mAdapter.removeItem(bean);
				} else {
					otherCondition(data.state, WorkHistoryListActivity.this);
				}
			}
		});
	}

	private boolean resolveIntent() {
		tUser = (User) getIntent().getSerializableExtra("user");
		mUser = DamiCommon.getLoginResult(this);
		// Closes the screen when either user is absent or has an empty uid, because the title
		// text, ownership check and request all read these fields.
		if (mUser == null || TextUtils.isEmpty(mUser.uid) || tUser == null || TextUtils.isEmpty(tUser.uid)) {
			finish();
			return false;
		}
		return true;
	}

	@Override
	protected void initTitleBar() {
		super.initTitleBar();

		mTitleBar.setTitleText(getString(R.string.work_history_list_title_format, tUser.realname));
		mTitleBar.setLogo(R.drawable.titlebar_back).setOnClickListener(
				new View.OnClickListener() {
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
					// Request code 2 with a null entry opens the edit screen to add a new one.
					startActivityForResult(EditWorkHistoryActivity.getIntent(mContext, null), 2);
				}
			});
		}
	}

	private boolean isSelf() {
		// Ownership test that gates every edit action; it depends on User.equals comparing the
		// logged-in and viewed users.
		return mUser.equals(tUser);
	}

	/**
	 * Builds the launch intent; resolveIntent reads back the serializable "user" extra.
	 */
	public static Intent getIntent(Context context, User user) {
		Intent intent = new Intent(context, WorkHistoryListActivity.class);
		intent.putExtra("user", user);
		return intent;
	}

	@Override
	protected void requestNet(int page, SimpleResponseListener listener) {
		// Always loads the viewed user's list, for whatever page number the base class passes in.
		DamiInfo.getWorkHistoryList(tUser.uid, page, listener);
	}

	@Override
	protected MyAdapter getAdapter() {
		return new MyAdapter();
	}

	class MyAdapter extends BasePullRefreshAdapter<WorkExperience> {

		@Override
		public long getItemId(int position) {
			// Returns 0 for every row, so item ids cannot tell rows apart.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A fresh row gets a holder that is stored as its tag; a recycled row reuses the
			// holder it already carries.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_person_history, parent, false);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			}
			holder = (ViewHolder) convertView.getTag();
			final WorkExperience bean = getItem(position);
			ViewHolder.bindView(holder, bean);
			return convertView;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request codes are not distinguished, so an OK result from either an edit or an add marks
		// the change and reloads the list.
		if (resultCode == RESULT_OK) {
			isChange = true;
			mListView.doPullRefreshing(true, 20);
		}
	}

	private void finishActivity() {
		if (isChange) {
			DamiCommon.saveLoginResult(mContext, mUser);
			Intent intent = new Intent();
			// True when at least one entry is still shown after the changes.
			intent.putExtra("has_data", mAdapter.getCount() > 0);
			setResult(RESULT_OK, intent);
		}
		// With no change, the screen finishes without setting a result.
		finish();
	}

	@Override
	public void onBackPressed() {
		// Routes back through finishActivity so that changes are saved and reported.
		finishActivity();
	}

	static class ViewHolder {
		@Bind(R.id.et_company)
		TextView tvCompany;
		@Bind(R.id.tv_post) TextView tvPost;
		@Bind(R.id.tv_experience) TextView tvExperience;

		ViewHolder(View view) {
			ButterKnife.bind(this, view);
		}

		public static void bindView ( ViewHolder holder , WorkExperience bean ) {
			holder.tvCompany.setText(bean.company);
			// The capacity is only a starting size for the builder; for example, a post of 8
			// characters gives 26, and the builder grows if the dates need more.
			StringBuilder builder = new StringBuilder(bean.post.length() + 18);
			// Both timestamps are multiplied by 1000L in long arithmetic before formatting, which
			// produces "start-end | post".
			builder.append(DatePickerHelper.formatDate(bean.timestart * 1000L)).append("-").append(DatePickerHelper.formatDate(bean.timeend * 1000L)).append(" | ").append(bean.post);
			holder.tvPost.setText(builder.toString());
			// The else branch must make the view visible again because rows are recycled and may
			// arrive hidden from an earlier entry with no introduction.
			if (TextUtils.isEmpty(bean.introduce)) {
				holder.tvExperience.setVisibility(View.GONE);
			} else {
				holder.tvExperience.setVisibility(View.VISIBLE);
				holder.tvExperience.setText(bean.introduce);
			}
		}
	}
}
