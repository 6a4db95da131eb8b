/*
 * Shows one ticket's holder details and confirms the check-in of that ticket for a meeting. The
 * ticket bean and meeting id arrive as intent extras built by getIntent; onCreate validates them,
 * then either shows an invalid-ticket layout when the bean's isover flag is 1 or binds the views
 * and fills them from the bean. Pressing confirm sends the ticket number and meeting id to the
 * server, and on a zero status code the activity returns RESULT_OK to its caller and closes.
 */
package com.ralnetia.guiren.ui.meeting.ticket;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ralnetia.guiren.DamiInfo;
import com.ralnetia.guiren.R;
import com.ralnetia.guiren.bean.BaseNetBean;
import com.ralnetia.guiren.bean.BaseUser;
import com.ralnetia.guiren.bean.User;
import com.ralnetia.guiren.bean.net.TicketUserInfoResult;
import com.ralnetia.guiren.net.volley.SimpleResponseListener;
import com.ralnetia.guiren.ui.activity.BaseActivity;
import com.ralnetia.guiren.utils.ImageLoaderUtils;

public class CheckResultActivity extends BaseActivity {
    private TicketUserInfoResult.TicketUserInfoBean bean;
    private String meetingId;
    @Bind(R.id.tv_title)
    TextView tvTitle;
    @Bind(R.id.tv_ticket_num)
    TextView tvTicketNum;
    @Bind(R.id.iv_header)
    ImageView ivHeader;
    @Bind(R.id.tv_name)
    TextView tvUserName;
    @Bind(R.id.tv_user_info)
    TextView tvUserInfo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate runs in both branches because Android requires it even when the activity
        // finishes at once; the extras are read first so a bad intent closes the screen before any
        // layout is set.
        if (!resolveIntent()){
            super.onCreate(savedInstanceState);
            finish();
        } else {
            super.onCreate(savedInstanceState);
            initTitleBar();
            // Views are bound only for the valid-ticket layout, so in the isover==1 branch the
            // view fields stay null and bindView must not run.
            if (bean.isover==1){
                setAbContentView(R.layout.activity_check_result_invalid);
            } else {
                setAbContentView(R.layout.acitivity_check_result);
                ButterKnife.bind(this);
                bindView();
            }

        }
    }

    private boolean resolveIntent() {
        bean=(TicketUserInfoResult.TicketUserInfoBean)getIntent().getSerializableExtra("bean");
        meetingId=getIntent().getStringExtra("meetingId");
        // Both extras are required: a missing bean, or a null or empty meeting id, makes onCreate
        // finish the activity.
        return bean!=null&&!TextUtils.isEmpty(meetingId);
    }

    public static Intent getIntent(Context context, TicketUserInfoResult.TicketUserInfoBean bean, String meetingId){
        Intent intent = new Intent(context,CheckResultActivity.class);
        intent.putExtra("bean",bean);
        intent.putExtra("meetingId",meetingId);
        return intent;
    }

    private void bindView() {
        tvTitle.setText(bean.title);
        tvTicketNum.setText(bean.ticket);
        BaseUser user=bean.userInfo;
        // With no user info the header image and the name and info lines keep whatever the layout
        // gives them.
        if (user!=null){
            ImageLoaderUtils.displayImage(user.headsmall,ivHeader,R.drawable.default_header,true);
            tvUserName.setText(user.realname);
            tvUserInfo.setText(User.getUserInfo(user.company,user.post));
        }
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        mTitleBar.setTitleText(R.string.check_ticket_result);
        mTitleBar.setLogo(R.drawable.titlebar_back);
    }

    @OnClick(R.id.btn_confirm)
    protected void onClick(View v){
        switch (v.getId()){
            case R.id.btn_confirm:
                checkTicket(bean.ticket);
                break;
        }
    }

    private void checkTicket(String ticket) {
        DamiInfo.checkTicket(ticket, meetingId, new SimpleResponseListener(mContext,R.string.request_internet_now) {
            @Override
            public void onSuccess(Object o) {
                BaseNetBean bean= (BaseNetBean)o;
                // A missing state counts as failure and goes to otherCondition along with any
                // non-zero code.
                if (bean.state!=null&&bean.state.code==0){
                    showToast(getString(R.string.check_ticket_success));
                    setResult(RESULT_OK);
                    finish();
                }else {
                    otherCondition(bean.state, CheckResultActivity.this);
                }
            }
        });
    }
}
