/*
 * Lists, page by page, the users linked to one tag, built on the shared user-list base activity.
 * The tag comes from the "bean" extra that getIntent writes, and its id selects which list is
 * requested.
 */
package com.ralnetia.guiren.ui.personal.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ralnetia.guiren.DamiInfo;
import com.ralnetia.guiren.R;
import com.ralnetia.guiren.bean.BaseNetBean;
import com.ralnetia.guiren.bean.BaseUser;
import com.ralnetia.guiren.bean.TagBean;
import com.ralnetia.guiren.bean.net.BaseUserListResult;
import com.ralnetia.guiren.net.volley.SimpleResponseListener;
import com.ralnetia.guiren.ui.activity.AbstractUserListActivity;

import java.util.List;

public class ZanTagUserListActivity extends AbstractUserListActivity<ZanTagUserListAdapter, BaseUser, AbstractUserListActivity.ViewHolder> {

	private TagBean tagBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Read before super.onCreate so that tagBean is already set if the base class's creation
		// triggers anything that uses it, such as the request.
		tagBean = (TagBean) getIntent().getSerializableExtra("bean");
		super.onCreate(savedInstanceState);
	}

	public static Intent getIntent(Context context, TagBean bean) {
		Intent intent = new Intent(context, ZanTagUserListActivity.class);
		intent.putExtra("bean", bean);
		return intent;
	}

	@Override
	protected String getUid(BaseUser bean) {
		// Supplies the uid that the base class uses to identify each listed user.
		return bean.uid;
	}

	@Override
	protected void requestNet(int page, SimpleResponseListener listener) {
		DamiInfo.getZanTagUserList(tagBean.id, page, listener);
	}

	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		mTitleBar.setTitleText(R.string.agree_tag);
		mTitleBar.setLogo(R.drawable.titlebar_back);
	}

	@Override
	protected List getDataList(BaseNetBean data) {
		BaseUserListResult bean = (BaseUserListResult) data;
		return bean.data;
	}

	@Override
	protected ZanTagUserListAdapter getAdapter() {
		return new ZanTagUserListAdapter(mContext);
	}
}
