/*
 * Entry screen for checking tickets of one meeting, whose id must arrive as the meetingId extra or
 * the screen closes at once. A ticket number can be typed or scanned: typed input goes straight to
 * getTicketInfo, while a scan runs CaptureActivity for a result and its returned ticketid feeds
 * the same call. A successful lookup opens CheckResultActivity for that ticket, and when that
 * screen reports RESULT_OK the input field is cleared. A third action opens the list of users
 * already checked in.
 */
package com.ralnetia.guiren.ui.meeting.ticket;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ralnetia.guiren.DamiInfo;
import com.ralnetia.guiren.R;
import com.ralnetia.guiren.bean.net.TicketUserInfoResult;
import com.ralnetia.guiren.net.volley.SimpleResponseListener;
import com.ralnetia.guiren.ui.activity.BaseActivity;
import com.ralnetia.guiren.ui.activity.CaptureActivity;

public class CheckTicketActivity extends BaseActivity {

    @Bind(R.id.et_ticket_num)
    EditText etTicketNum;
    @Bind(R.id.tv_check_ticket)
    TextView tvCheckTicket;
    @Bind(R.id.tv_scan_check)
    TextView tvScanCheck;
    @Bind(R.id.tv_checked_users)
    TextView tvCheckedUsers;
    private String meetingId;
    /**
     * The request codes keep the two startActivityForResult returns apart in onActivityResult.
     */
    private static final int REQUEST_QRCODE_CAPTURE=1;
    private static final int REQUEST_CHECK_TICKET=2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (!resolveIntent()){
            super.onCreate(savedInstanceState);
            finish();
        }else {
            super.onCreate(savedInstanceState);
            initTitleBar();
            setAbContentView(R.layout.activity_check_ticket);
            ButterKnife.bind(this);
        }

    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        mTitleBar.setTitleText(R.string.check_ticket);
        mTitleBar.setLogo(R.drawable.titlebar_back);
    }

    private boolean resolveIntent() {
        meetingId=getIntent().getStringExtra("meetingId");
        return !TextUtils.isEmpty(meetingId);
    }

    public static Intent getIntent(Context context, String meetingId){
        Intent intent = new Intent(context,CheckTicketActivity.class);
        intent.putExtra("meetingId",meetingId);
        return intent;
    }

    @OnClick({R.id.tv_check_ticket,R.id.tv_scan_check,R.id.tv_checked_users})
    public void onClick(View v){
        switch (v.getId()){
            case R.id.tv_scan_check:
                startActivityForResult(CaptureActivity.class,REQUEST_QRCODE_CAPTURE);
                break;

            case R.id.tv_checked_users:
                startActivity(CheckedUsersActivity.getIntent(mContext,meetingId));
                break;

            case R.id.tv_check_ticket:
                // Only a zero length is rejected, so input made of spaces alone is sent to the
                // server as typed.
                if (etTicketNum.getText().length()==0){
                    showToast(R.string.input_can_not_be_empty);
                    return;
                }
                getTicketInfo(etTicketNum.getText().toString());
                break;
        }
    }



    private void getTicketInfo(String ticket) {
        DamiInfo.getTicketInfo(ticket, new SimpleResponseListener(mContext,R.string.request_internet_now) {
            @Override
            public void onSuccess(Object o) {
                TicketUserInfoResult result = (TicketUserInfoResult)o;
                // A success code with no data opens nothing and shows nothing; any other outcome,
                // including a missing state, is handed to otherCondition.
                if (result.state!=null&&result.state.code==0){
                    TicketUserInfoResult.TicketUserInfoBean bean=result.data;
                    if (bean!=null){
                        startActivityForResult(CheckResultActivity.getIntent(mContext,bean,meetingId),REQUEST_CHECK_TICKET);
                    }
                }else {
                    otherCondition(result.state,CheckTicketActivity.this);
                }
            }
        });
    }

    /**
     * The ticketid key here is the one onActivityResult reads after a scan, so a screen returning
     * a scanned code must use this builder or the same key.
     */
    public static Intent getResultIntent(String ticketId) {
        Intent intent=new Intent();
        intent.putExtra("ticketid",ticketId);
        return intent;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed returns are ignored for both request codes.
        if (resultCode==RESULT_OK){
            if (requestCode==REQUEST_QRCODE_CAPTURE){
                // The scanned ticket then follows the same lookup as a typed one, without the
                // empty-input check.
                String ticketId=data.getStringExtra("ticketid");
                getTicketInfo(ticketId);
            } else if (requestCode==REQUEST_CHECK_TICKET){
                // A ticket checked in on the result screen clears the typed ticket number.
                etTicketNum.setText("");
            }
        }
    }
}
