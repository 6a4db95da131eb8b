/*
 * Creates a new meeting. A default holder is built: anonymity allowed, privacy 1, free, online, an
 * industry, and a one-hour slot. On commit the holder is posted to the server. Success shows a
 * toast, returns RESULT_OK and finishes. Any other state goes to the shared failure handling.
 */
package com.ralnetia.guiren.ui.meeting.create;

import android.text.TextUtils;

import com.ralnetia.guiren.DamiInfo;
import com.ralnetia.guiren.R;
import com.ralnetia.guiren.bean.BaseNetBean;
import com.ralnetia.guiren.bean.Industry;
import com.ralnetia.guiren.db.DBHelper;
import com.ralnetia.guiren.db.IndustryTable;
import com.ralnetia.guiren.net.volley.SimpleResponseListener;

import java.util.Calendar;
import java.util.List;

public class CreateMeetingActivity extends AbstractCreateMeetingActivity {

    @Override
    protected void initValueHolder() {
        valueHolder = new ValueHolder();
        // isOnline 1 marks the meeting as online, so checkFirstStep does not ask for a city or
        // address until the user changes it.
        valueHolder.setAllowAnony(1).setIsPrivacy(1).setIsCharge(0).setIsOnline(1);
        setDefaultIndustry();
        initialTimeView();
    }

    private void setDefaultIndustry() {
        // Prefers the user's own industry. Otherwise it falls back to the first row from the
        // industry table. If both are empty, industryId stays unset and checkFirstStep rejects the
        // form until one is chosen.
        if (mLogin != null && !TextUtils.isEmpty(mLogin.industryid)) {
            valueHolder.setIndustryId(mLogin.industryid);
            valueHolder.setIndustryName(mLogin.industry);
        } else {
            IndustryTable industryTable = new IndustryTable(DBHelper.getDatabase(mContext));
            List<Industry> beans = industryTable.queryList(1);
            if (beans != null && beans.size() != 0) {
                Industry bean = beans.get(0);
                valueHolder.setIndustryId(bean.id);
                valueHolder.setIndustryName(bean.name);
            }
        }
    }

    private void initialTimeView() {
        Calendar calendar = Calendar.getInstance();
        int mYear = calendar.get(Calendar.YEAR);
        int mMonth = calendar.get(Calendar.MONTH);
        int mDay = calendar.get(Calendar.DAY_OF_MONTH);
        int mHour = calendar.get(Calendar.HOUR_OF_DAY);

        //如果当前时间已经超过晚上8点则开始时间为下一个整点，否则为当天20:00
        Calendar eightCalendar = Calendar.getInstance();
        eightCalendar.set(mYear, mMonth, mDay, 20, 0);
        // Example: at 21:15 the start becomes 22:00; at 14:30 it becomes 20:00 the same day.
        if (calendar.after(eightCalendar)) {
            calendar.set(mYear, mMonth, mDay, mHour, 0);
            // add rolls over the day. Example: at 23:40 the hour is reset to 23:00, and adding one
            // hour gives 00:00 the next day.
            calendar.add(Calendar.HOUR_OF_DAY, 1);
        } else {
            calendar.set(mYear, mMonth, mDay, 20, 0);
        }

        valueHolder.setStart(calendar.getTimeInMillis());
        // The end is always one hour after the chosen start, so the default passes the start < end
        // check.
        calendar.add(Calendar.HOUR_OF_DAY, 1);
        valueHolder.setEnd(calendar.getTimeInMillis());
    }

    @Override
    protected void btnConfirm() {
        SimpleResponseListener listener = new SimpleResponseListener(mContext, R.string.now_creat) {

            @Override
            public void onSuccess(Object o) {
                BaseNetBean data = (BaseNetBean) o;
                // State code 0 means success. Otherwise createFailed prompts for authentication on
                // 10001, and otherCondition also receives the state.
                if (data.state != null && data.state.code == 0) {
                    showToast(getString(R.string.create_success_and_wait));
                    setResult(RESULT_OK);
                    finish();
                } else {
                    createFailed(data.state);
                    otherCondition(data.state, CreateMeetingActivity.this);
                }
            }
        };
        DamiInfo.addMeeting(valueHolder, listener);
    }

    @Override
    protected String getTitlebarTitle() {
        return getString(R.string.create_meeting);
    }

    @Override
    protected boolean isAdd() {
        return true;
    }

}
