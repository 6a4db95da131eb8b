/*
 * Lets the user pick one member of a tribe and returns that member to the caller as the activity
 * result. It reuses the inherited member list and adapter and only replaces tap handling. The
 * caller builds the launching intent with getIntent, which puts the tribe in the "tribe" extra.
 */
package com.ralnetia.guiren.ui.tribe;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.ralnetia.guiren.bean.Tribe;
import com.ralnetia.guiren.bean.TribeMember;

public class AtTribeMemberActivity extends TribeMemberActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void doOnCreate() {
		mListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// List positions count header rows, so their number is subtracted to index the
				// adapter; a tap on a header gives a negative pos and is ignored.
				int pos = position - mListView.getRefreshableView().getHeaderViewsCount();
				if(pos >= 0){
					TribeMember member = mAdapter.getItem(pos);
					Intent intent = new Intent();
					intent.putExtra("member", member);
					setResult(Activity.RESULT_OK, intent );
					finish();
				}
			}
		});
		mListView.doPullRefreshing(true, 20);
	}

	public static Intent getIntent(Context context, Tribe tribe) {
		Intent intent = new Intent(context, AtTribeMemberActivity.class);
		intent.putExtra("tribe", tribe);
        return intent;
	}

}
