/*
 * Lists the users already checked in to one meeting, reusing the generic paged user list for
 * display, paging and request handling. Supplies only the meeting-specific parts: the request for
 * a page, how users are pulled out of the response, each user's uid and the adapter.
 */
package com.ralnetia.guiren.ui.meeting.ticket;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ralnetia.guiren.DamiInfo;
import com.ralnetia.guiren.R;
import com.ralnetia.guiren.bean.BaseNetBean;
import com.ralnetia.guiren.bean.BaseUser;
import com.ralnetia.guiren.bean.net.BaseUserListResult;
import com.ralnetia.guiren.net.volley.SimpleResponseListener;
import com.ralnetia.guiren.ui.activity.AbstractUserListActivity;

import java.util.List;

public class CheckedUsersActivity extends AbstractUserListActivity<CheckedUsersAdapter,BaseUser,AbstractUserListActivity.ViewHolder> {
    private String meetingId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The id key matches getIntent; it is read before super.onCreate so the meeting id is
        // already set if the base class requests a page while creating.
        meetingId=getIntent().getStringExtra("id");
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        mTitleBar.setTitleText(R.string.checked_users);
        mTitleBar.setLogo(R.drawable.titlebar_back);
    }

    public static Intent getIntent(Context context,String meetingId){
        Intent intent = new Intent(context,CheckedUsersActivity.class);
        intent.putExtra("id",meetingId);
        return intent;
    }


    @Override
    protected String getUid(BaseUser uer) {
        return uer.uid;
    }

    @Override
    protected void requestNet(int nextPage, SimpleResponseListener listener) {
        DamiInfo.getCheckedUsers(meetingId,nextPage,listener);
    }

    @Override
    protected List<BaseUser> getDataList(BaseNetBean bean) {
        // The response is cast without a check, so the data requestNet delivers must be a
        // BaseUserListResult; its list is returned as is, null included.
        BaseUserListResult userList= (BaseUserListResult)bean;
        List<BaseUser> list=userList.data;
        return list;
    }

    @Override
    protected CheckedUsersAdapter getAdapter() {
        return new CheckedUsersAdapter(mContext);
    }
}
