/*
 * Lets the user add a new work-history entry, or edit or delete an existing one passed in the
 * intent; whether that entry is present decides the mode everywhere. onCreate reads the intent
 * first, then builds the title bar, binds the views, creates a date picker whose callbacks update
 * the held start and end times and their labels, and fills the form. Saving validates the fields
 * and the date order, then calls add or edit with times converted to seconds. On success it sets
 * RESULT_OK and finishes, and an add also increments the cached login user's work count.
 */
package com.ralnetia.guiren.ui.personal.profile;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ralnetia.guiren.DamiCommon;
import com.ralnetia.guiren.DamiInfo;
import com.ralnetia.guiren.R;
import com.ralnetia.guiren.bean.BaseNetBean;
import com.ralnetia.guiren.bean.User;
import com.ralnetia.guiren.net.volley.SimpleResponseListener;
import com.ralnetia.guiren.ui.activity.BaseActivity;

public class EditWorkHistoryActivity extends BaseActivity {

	@Bind(R.id.et_company)
	EditText etCompany;
	@Bind(R.id.et_post)
	EditText etPost;
	@Bind(R.id.tv_work_time_start)
	TextView tvWorkTimeStart;
	@Bind(R.id.tv_work_time_end)
	TextView tvWorkTimeEnd;
	@Bind(R.id.et_work_info)
	EditText etWorkInfo;
	@Bind(R.id.btn_delete)
	Button btnDelete;
	@Bind(R.id.btn_save)
	Button btnSave;

	/**
	 * Null in add mode; otherwise the entry read from the "bean" extra.
	 */
	private User.WorkExperience experience;

	private DatePickerHelper datePickerHelper;

	/**
	 * Held in milliseconds: server seconds are multiplied by 1000 on load and divided by 1000 on
	 * save.
	 */
	private long startTimeMills = 0;
	private long endTimeMills = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before initTitleBar, whose title text depends on isEdit().
		resolveIntent();
		initTitleBar();
		setAbContentView(R.layout.activity_edit_work_history);
		// Binding has to follow setAbContentView so that the views already exist.
		ButterKnife.bind(this);
		datePickerHelper = new DatePickerHelper(mContext, new DatePickerHelper.OnDateSetListener() {
			@Override
			public void onDateSetStart(int year, int month, long millSeconds) {
				tvWorkTimeStart.setText(DatePickerHelper.formatDate(millSeconds));
				startTimeMills = millSeconds;
			}

			@Override
			public void onDateSetEnd(int year, int month, long millSeconds) {
				tvWorkTimeEnd.setText(DatePickerHelper.formatDate(millSeconds));
				endTimeMills = millSeconds;
			}
		});
		bindView();
	}

	private void bindView() {
		if (!isEdit()) {
			btnDelete.setVisibility(View.GONE);
			// In add mode both ends start at the same default, so the start-after-end check passes
			// until the user picks dates.
			startTimeMills = DatePickerHelper.getDefaultTime();
			endTimeMills = startTimeMills;
		} else {
			etCompany.setText(experience.company);
			etPost.setText(experience.post);
			etWorkInfo.setText(experience.introduce);
			// The 1000L literal makes the product a long, e.g. 1,500,000,000 seconds becomes
			// 1,500,000,000,000 ms without int overflow.
			startTimeMills = experience.timestart * 1000L;
			endTimeMills = experience.timeend * 1000L;
		}
		bindTimeView();
	}

	private void bindTimeView() {
		tvWorkTimeStart.setText(DatePickerHelper.formatDate(startTimeMills));
		tvWorkTimeEnd.setText(DatePickerHelper.formatDate(endTimeMills));
	}

	private boolean isEdit() {
		return experience != null;
	}

	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		if (isEdit()) {
			mTitleBar.setTitleText(R.string.edit_work_history);
		} else {
			mTitleBar.setTitleText(R.string.add_work_history);
		}
		mTitleBar.setLogo(R.drawable.titlebar_back);
	}

	private void resolveIntent() {
		experience = (User.WorkExperience) getIntent().getSerializableExtra("bean");
	}

	/**
	 * Passing null opens the screen in add mode, with the delete button hidden.
	 */
	public static Intent getIntent(Context context, User.WorkExperience experience) {
		Intent intent = new Intent(context, EditWorkHistoryActivity.class);
		intent.putExtra("bean", experience);
		return intent;
	}

	@OnClick({ R.id.btn_delete, R.id.btn_save, R.id.layout_work_time_start, R.id.layout_work_time_end })
	protected void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_delete:
			showConfirmDeleteDialog();
			break;
		case R.id.btn_save:
			confirm();
			break;
		case R.id.layout_work_time_start:
			// Each picker opens on the value currently held for its end of the range.
			datePickerHelper.showChoseDialog(startTimeMills, 0);
			break;
		case R.id.layout_work_time_end:
			datePickerHelper.showChoseDialog(endTimeMills, 1);
			break;
		}
	}

	/**
	 * Checks run in order and only the first failure is shown: post and company need 2 to 50
	 * characters, the description up to 500 and may be empty, and a start equal to the end is
	 * accepted. A 1-character post shows the post message even if the company is also invalid.
	 */
	private void confirm() {
		if (etPost.getText().length() < 2 || etPost.getText().length() > 50) {
			showToast(getString(R.string.limit_format, getString(R.string.post), 2, 50));
		} else if (etCompany.getText().length() < 2 || etCompany.getText().length() > 50) {
			showToast(getString(R.string.limit_format, getString(R.string.company), 2, 50));
		} else if (etWorkInfo.getText().length() > 500) {
			showToast(getString(R.string.limit_format_bounded_right, getString(R.string.work_info), 500));
		} else if (startTimeMills > endTimeMills) {
			showToast(R.string.choose_time_error);
		} else {
			SimpleResponseListener listener = new SimpleResponseListener(mContext,
					R.string.request_internet_now) {
				@Override
				public void onSuccess(Object o) {
					BaseNetBean data = (BaseNetBean) o;
					// A missing state counts as a failure and is handed to otherCondition.
					if (data.state != null && data.state.code == 0) {
						// Only adds change the count; an edit leaves the number of entries the
						// same.
						if (!isEdit()) {
							User self = DamiCommon.getLoginResult(EditWorkHistoryActivity.this.mContext);
							if (self != null) {
								self.totalwork += 1;
								DamiCommon.saveLoginResult(EditWorkHistoryActivity.this.mContext, self);
							}
						}
						showToast(R.string.save_success);
						setResult(RESULT_OK);
						finish();
					} else {
						otherCondition(data.state, EditWorkHistoryActivity.this);
					}
				}
			};
			if (isEdit()) {
				// Integer division drops any sub-second part, e.g. 1,500,000,000,999 ms is sent as
				// 1500000000.
				DamiInfo.editWorkHistory(experience.id, etCompany.getText().toString(),
						etPost.getText().toString(), String.valueOf(startTimeMills / 1000L),
						String.valueOf(endTimeMills / 1000L), etWorkInfo.getText().toString(), listener);
			} else {
				DamiInfo.addWorkHistory(etCompany.getText().toString(), etPost.getText().toString(),
						String.valueOf(startTimeMills / 1000L), String.valueOf(endTimeMills / 1000L), etWorkInfo.getText().toString(),
						listener);
			}
		}

	}

	/**
	 * Deletion only runs after the user confirms in the dialog.
	 */
	private void showConfirmDeleteDialog() {
		showDialog(getString(R.string.confirm_delete), null, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				delete();
			}
		});
	}

	private void delete() {
		// In add mode there is no id to delete, so nothing is sent.
		if (isEdit()) {
			DamiInfo.delWorkHistory(experience.id, new SimpleResponseListener(mContext,
					R.string.request_internet_now) {
				@Override
				public void onSuccess(Object o) {
					BaseNetBean data = (BaseNetBean) o;
					if (data.state != null && data.state.code == 0) {
						showToast(R.string.delete_success);
						setResult(RESULT_OK);
						finish();
					} else {
						otherCondition(data.state, EditWorkHistoryActivity.this);
					}
				}
			});
		}
	}
}
