/*
 * Shows a paged list of users for the target uid that arrives in the intent's "id" extra, filling
 * in the hooks of AbstractUserListActivity: requestNet fetches a page, getDataList unpacks the
 * response, getUid gives each row's id and getAdapter supplies the rows. getIntent builds the
 * launch intent that carries that id, and onCreate reads it before the base setup runs.
 */
package com.ralnetia.guiren.ui.personal.profile;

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

public class SameFollowListActivity extends AbstractUserListActivity<SameFollowListAdapter, BaseUser
        , AbstractUserListActivity.ViewHolder> {
    /**
     * Target uid read from the "id" extra; getStringExtra gives null when the extra is absent.
     */
    private String tUid;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so tUid is already set if the base setup calls
        // requestNet.
        tUid = getIntent().getStringExtra("id");
        super.onCreate(savedInstanceState);
    }
    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        mTitleBar.setTitleText(getString(R.string.same_follower));
        mTitleBar.setLogo(R.drawable.titlebar_back);
    }
    public static Intent getIntent(Context context,String id) {
        Intent intent = new Intent(context, SameFollowListActivity.class);
        intent.putExtra("id",id);
        return intent;
    }

    @Override
    protected String getUid(BaseUser bean) {//返回user的id
        return bean.uid;
    }

    @Override
    protected void requestNet(int page, SimpleResponseListener listener) {
        // The page number is passed through unchanged, together with the target uid.
        DamiInfo.getSameFollow(tUid,page,listener);
    }

    @Override
    protected List<BaseUser> getDataList(BaseNetBean data) {//返回数据集合
        // The cast expects getSameFollow responses to be BaseUserListResult; any other type throws
        // ClassCastException.
        BaseUserListResult bean = (BaseUserListResult) data;
        return bean.data;
    }

    @Override
    protected SameFollowListAdapter getAdapter() {//返回适配器
        return new SameFollowListAdapter(mContext);
    }
}
