package com.ralnetia.guiren.ui.tribe;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ralnetia.guiren.DamiInfo;
import com.ralnetia.guiren.bean.Tribe;
import com.ralnetia.guiren.net.volley.IResponseListener;

/**
 * The members of a tribe ("tribe"), the creator labelled; a tap opens the member's profile.
 * Subclasses change what a tap does in doOnCreate.
 */
public class TribeMemberActivity extends MemberActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// MemberActivity finishes at once without a tribe or a signed-in user
		if (!isFinishing()) {
			doOnCreate();
		}
	}

	/**
	 * Runs once the list is set up; starts loading the members.
	 */
	protected void doOnCreate() {
		mListView.doPullRefreshing(true, 20);
	}

	public static Intent getIntent(Context context, Tribe tribe) {
		Intent intent = new Intent(context, TribeMemberActivity.class);
		intent.putExtra(KEY_TRIBE, tribe);
		return intent;
	}

	@Override
	protected void getDataFromNet(int page, String searchText, IResponseListener listener) {
		DamiInfo.getTribeUserList(mTribe.id, page, searchText, listener);
	}

	@Override
	protected void onRefactorView(int position, ViewHolder holder) {
		super.onRefactorView(position, holder);
		holder.bindLabel(mAdapter.getItem(position));
	}
}
