/*
 * Opens the meeting member list as a picker. Tapping a member returns it to the calling activity
 * in a "member" extra with RESULT_OK, then closes the list.
 */
package com.ralnetia.guiren.ui.meeting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralnetia.guiren.bean.Tribe;
import com.ralnetia.guiren.bean.TribeMember;

public class AtMeetingMemberActivity extends MeetingMemberActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Skips MeetingMemberActivity's own listeners and invite action, so the only tap behaviour
		// is the one set below.
		super.onCreateOfOldestParent(savedInstanceState);
		
		mListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				int headerCount = ((ListView)mListView.getRefreshableView()).getHeaderViewsCount();
				// Subtracts the header views so that pos is an adapter index. Taps on headers are
				// ignored.
				int pos = position - headerCount;
				if (pos >= 0) {
					TribeMember member = mAdapter.getItem(pos);

					Intent data = new Intent();
					data.putExtra("member", member);
					setResult(RESULT_OK, data);
					finish();
				}
			}
		});
		
		
		mListView.doPullRefreshing(true, 20);
	}
	
	public static Intent getIntent(Context context, Tribe meeting) {
		Intent intent = new Intent(context, AtMeetingMemberActivity.class);
		intent.putExtra("tribe", meeting);
		return intent;
	}
	
	
}
