/*
 * Screen for adding a new education record or editing an existing one, chosen by whether the
 * launching intent carries a User.EduExperience under "bean". onCreate reads that extra before
 * building the title bar and binding views, and bindView then fills the form and the two time
 * labels. Times are held in milliseconds in startTimeMills and endTimeMills, updated by
 * DatePickerHelper's callbacks, and converted to seconds only when sent through DamiInfo. Saving
 * validates the form first; a successful add, edit or delete sets RESULT_OK and finishes, and a
 * successful add also raises the cached user's education count.
 */
package com.ralnetia.guiren.ui.personal.profile;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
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

public class EditEduHistoryActivity extends BaseActivity {

    @Bind(R.id.et_school)
    EditText etSchool;
    @Bind(R.id.et_major)
    EditText etMajor;
    @Bind(R.id.et_qualification)
    TextView tvQualification;
    @Bind(R.id.tv_edu_time_start)
    TextView tvEduTimeStart;
    @Bind(R.id.layout_edu_time_start)
    LinearLayout layoutStudyTimeStart;
    @Bind(R.id.tv_edu_time_end)
    TextView tvEduTimeEnd;
    @Bind(R.id.layout_edu_time_end)
    LinearLayout layoutEduTimeEnd;
    @Bind(R.id.et_edu_info)
    EditText etEduInfo;
    @Bind(R.id.btn_delete)
    Button btnDelete;
    @Bind(R.id.btn_save)
    Button btnSave;

    private DatePickerHelper datePickerHelper;
    /**
     * Record being edited, read from the intent; null means add mode, which isEdit tests.
     */
    private User.EduExperience experience;
    /** 学习起始时间的毫秒数 */
    private long startTimeMills = 0;
    /** 学习结束时间的毫秒数 */
    private long endTimeMills = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // resolveIntent must run before initTitleBar, since the title depends on isEdit.
        resolveIntent();
        initTitleBar();
        setAbContentView(R.layout.activity_edit_edu_history);
        // Binding needs the layout set on the line above; the fields stay null until this runs.
        ButterKnife.bind(this);
        // The callbacks update both the visible label and the stored millis, so confirm later
        // sends what the labels show.
        datePickerHelper = new DatePickerHelper(mContext, new DatePickerHelper.OnDateSetListener() {

            @Override
            public void onDateSetStart(int year, int month, long millSeconds) {

                tvEduTimeStart.setText(DatePickerHelper.formatDate(millSeconds));
                startTimeMills = millSeconds;
            }

            @Override
            public void onDateSetEnd(int year, int month, long millSeconds) {
                tvEduTimeEnd.setText(DatePickerHelper.formatDate(millSeconds));
                endTimeMills = millSeconds;
            }
        });
        // bindView needs experience and the bound views, so it comes last.
        bindView();
    }

    private void bindView() {

        // In add mode start and end both default to four years before now, so equal times pass the
        // start-after-end check in confirm.
        if (!isEdit()) {
            btnDelete.setVisibility(View.GONE);
            startTimeMills = DatePickerHelper.getDefaultTime();
            endTimeMills = startTimeMills;
        } else {
            tvQualification.setText(experience.education);
            etEduInfo.setText(experience.introduce);
            etMajor.setText(experience.major);
            etSchool.setText(experience.school);
            // The record stores seconds; the 1000L keeps the product in long arithmetic.
            startTimeMills = experience.timestart * 1000L;
            endTimeMills = experience.timeend * 1000L;
        }
        // formatDate shows the to-now label when a time is at or past
        // DatePickerHelper.getMaxMillis.
        tvEduTimeStart.setText(DatePickerHelper.formatDate(startTimeMills));
        tvEduTimeEnd.setText(DatePickerHelper.formatDate(endTimeMills));

    }

    private boolean isEdit() {
        return experience != null;
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        if (isEdit())
            mTitleBar.setTitleText(R.string.edit_edu_history);
        else
            mTitleBar.setTitleText(R.string.add_edu_history);

        mTitleBar.setLogo(R.drawable.titlebar_back);
    }

    private void resolveIntent() {
        experience = (User.EduExperience) getIntent().getSerializableExtra("bean");
    }

    /**
     * Builds the launch intent under the "bean" key that resolveIntent reads; passing an
     * experience opens edit mode.
     */
    public static Intent getIntent(Context context, User.EduExperience experience) {
        Intent intent = new Intent(context, EditEduHistoryActivity.class);
        intent.putExtra("bean", experience);
        return intent;
    }

    @OnClick({ R.id.layout_edit_qualification, R.id.layout_edu_time_start, R.id.layout_edu_time_end, R.id.btn_delete, R.id.btn_save })
    protected void onClick(View v) {

        // Each id here matches one of the five views given a click listener when the views are
        // bound.
        switch (v.getId()) {

        case R.id.layout_edit_qualification:// 选择学历
            showEduChoseDialog();
            break;

        case R.id.layout_edu_time_start:// 选择学习起始时间
            datePickerHelper.showChoseDialog(startTimeMills, DatePickerHelper.TYPE_START_TIME);
            break;

        case R.id.layout_edu_time_end:// 选择结束时间
            datePickerHelper.showChoseDialog(endTimeMills, DatePickerHelper.TYPE_END_TIME);
            break;

        case R.id.btn_delete:// 删除记录
            showConfirmDeleteDialog();
            break;

        case R.id.btn_save:// 保存
            confirm();
            break;

        default:
            break;
        }
    }

    private void confirm() {

        // Checks run in order and only the first failure is shown; school and major must be 2 to
        // 50 characters inclusive (1 or 51 fails, 2 or 50 passes), the introduction may be empty
        // but not over 500, and a start equal to the end is allowed, only a start after the end is
        // rejected.
        if (etSchool.getText().length() < 2 || etSchool.getText().length() > 50)
            showToast(getString(R.string.limit_format, getString(R.string.school), 2, 50));

        else if (etMajor.getText().length() < 2 || etMajor.getText().length() > 50)
            showToast(getString(R.string.limit_format, getString(R.string.major), 2, 50));

        else if (tvQualification.getText().length() == 0)// 最高学历都用下拉菜单选择。不需要判断2-50字
            showToast(R.string.please_chose_qualification);

        else if (etEduInfo.getText().length() > 500)
            showToast(getString(R.string.limit_format_bounded_right, getString(R.string.edu_info), 500));

        else if (startTimeMills > endTimeMills)
            showToast(R.string.choose_time_error);

        else {

            // Shared by add and edit; code 0 in state counts as success, and anything else,
            // including a missing state, goes to otherCondition.
            SimpleResponseListener listener = new SimpleResponseListener(mContext, R.string.request_internet_now) {

                @Override
                public void onSuccess(Object o) {
                    BaseNetBean data = (BaseNetBean) o;
                    if (data.state != null && data.state.code == 0) {
                        // Only an add changes how many records the user has, so the cached login
                        // user's totaleducation is incremented and saved; an edit leaves it alone.
                        if (!isEdit()) {
                            User user = DamiCommon.getLoginResult(EditEduHistoryActivity.this.mContext);
                            if (user != null) {
                                user.totaleducation++;
                                DamiCommon.saveLoginResult(EditEduHistoryActivity.this.mContext, user);
                            }
                        }

                        showToast(R.string.save_success);
                        setResult(RESULT_OK);
                        finish();
                    } else
                        otherCondition(data.state, EditEduHistoryActivity.this);

                }
            };

            // Times go out as whole seconds by integer division, e.g. 1500 ms is sent as "1".
            if (isEdit()) {
                DamiInfo.editEduHistory(experience.id, etSchool.getText().toString(), etMajor.getText().toString(), tvQualification.getText().toString(),
                        String.valueOf(startTimeMills / 1000), String.valueOf(endTimeMills / 1000), etEduInfo.getText().toString(), listener);
            } else
                DamiInfo.addEduHistory(etSchool.getText().toString(), etMajor.getText().toString(), tvQualification.getText().toString(),
                        String.valueOf(startTimeMills / 1000), String.valueOf(endTimeMills / 1000), etEduInfo.getText().toString(), listener);

        }
    }

    private void showConfirmDeleteDialog() {

        // Deletion waits for this dialog; the listener given to showDialog is what calls delete.
        showDialog(getString(R.string.confirm_delete), null, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                delete();
            }
        });
    }

    private void delete() {
        // Without a record there is no id to delete; in add mode bindView also hides btnDelete.
        if (isEdit()) {
            DamiInfo.delEduHistory(experience.id, new SimpleResponseListener(mContext, R.string.request_internet_now) {
                @Override
                public void onSuccess(Object o) {
                    BaseNetBean data = (BaseNetBean) o;
                    // Same success rule as saving: a present state with code 0 finishes with
                    // RESULT_OK, anything else goes to otherCondition.
                    if (data.state != null && data.state.code == 0) {

                        showToast(R.string.delete_success);
                        setResult(RESULT_OK);
                        finish();
                    } else
                        otherCondition(data.state, EditEduHistoryActivity.this);
                }

            });
        }
    }

    private void showEduChoseDialog() {
        // The chosen entry is written as-is into tvQualification and sent as the qualification
        // text on save; confirm only requires it to be non-empty.
        final String[] array = getResources().getStringArray(R.array.array_edu);
        showMutiDialog(null, array, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                tvQualification.setText(array[which]);
            }
        });
    }
}
