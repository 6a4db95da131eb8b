/*
 * Edits an existing meeting passed in as a Serializable Tribe extra. initValueHolder copies the
 * meeting's fields into the holder, converting second timestamps to milliseconds. On commit, a
 * changed start or end first asks for a reason, and then the holder is sent as an edit of that
 * meeting id. Success shows a toast, returns RESULT_OK and finishes.
 */
package com.ralnetia.guiren.ui.meeting.create;

import android.content.Context;
import android.content.Intent;

import com.ralnetia.guiren.DamiInfo;
import com.ralnetia.guiren.R;
import com.ralnetia.guiren.bean.BaseNetBean;
import com.ralnetia.guiren.bean.Tribe;
import com.ralnetia.guiren.net.volley.SimpleResponseListener;

public class EditMeetingActivity extends AbstractCreateMeetingActivity {

    /**
     * Extra key written by getIntent; start this activity through getIntent so the meeting is
     * stored under it.
     */
    public static String KEY_MEETING = "meeting";
    private Tribe mMeeting;

    @Override
    protected void initValueHolder() {
        // The extra must be present, because every field below is read from it.
        mMeeting = (Tribe) getIntent().getSerializableExtra(KEY_MEETING);
        valueHolder = new ValueHolder();
        valueHolder.setMeetingTitle(mMeeting.name)
                .setIndustryId(mMeeting.industryid).setIndustryName(mMeeting.industry)
                .setIsPrivacy(mMeeting.type).setAllowAnony(mMeeting.allowanonymous)
                .setTag(mMeeting.tag)
                .setStart(mMeeting.start * 1000l).setEnd(mMeeting.end * 1000l)
                .setContent(mMeeting.content)
                .setMoney(mMeeting.amount).setIsCharge(mMeeting.ispay)
                .setOriginHeader(mMeeting.logolarge)
                .setAddress(mMeeting.address).setCity(mMeeting.city)
                .setCityCode(mMeeting.citycode).setLongitude(mMeeting.longitude)
                .setLatitude(mMeeting.latitude).setPeopleNum(mMeeting.num)
                .setIsOnline(mMeeting.isonline)
                .setOrganizer(mMeeting.organizer)
                .setOrganizerType(mMeeting.orgatype);
    }

    public static Intent getIntent(Context context, Tribe mMeeting) {
        Intent intent = new Intent(context, EditMeetingActivity.class);
        intent.putExtra(EditMeetingActivity.KEY_MEETING, mMeeting);
        return intent;
    }

    @Override
    protected void btnConfirm() {
        // Reads the meeting again from the intent, so the comparison uses the times it was opened
        // with.
        mMeeting = (Tribe) getIntent().getSerializableExtra(KEY_MEETING);
        // Divides by 1000 to compare in seconds, so 1500000000999 ms compares as 1500000000. A
        // change below one second is not counted.
        if (EditTimeDialogHelper.isTimeChanged(mMeeting, valueHolder.start / 1000, valueHolder.end / 1000)) {
            EditTimeDialogHelper.showSpreadDialog(mContext, new EditTimeDialogHelper.OnGetReason() {

                @Override
                public void onGetReason(String changeTimeResaon) {
                    // The reason is null when the dialog is cancelled, so the update is still
                    // sent, just without a reason.
                    updateMeeting(changeTimeResaon);
                }
            });
        } else {
            updateMeeting(null);
        }
    }

    private void updateMeeting(String reasonForChangingTime) {
        SimpleResponseListener listener = new SimpleResponseListener(mContext, R.string.now_edit) {

            @Override
            public void onSuccess(Object o) {
                BaseNetBean data = (BaseNetBean) o;
                if (data.state != null && data.state.code == 0) {
                    showToast(getString(R.string.edit_success));
                    setResult(RESULT_OK);
                    finish();
                } else {
                    createFailed(data.state);
                    otherCondition(data.state, EditMeetingActivity.this);
                }
            }
        };
        // Sends the shared holder together with the original meeting's id.
        DamiInfo.editMeeting(getValue(), mMeeting.id, reasonForChangingTime, listener);
    }

    @Override
    protected String getTitlebarTitle() {
        return getString(R.string.edit_meeting);
    }

    @Override
    protected boolean isAdd() {
        return false;
    }
}
