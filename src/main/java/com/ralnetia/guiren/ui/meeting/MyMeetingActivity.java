/*
 * Lists the meetings of the user whose uid came in the intent, page by page, in a pull-to-refresh
 * list. A pull down fetches with isRefresh true, and a successful reply then replaces the
 * adapter's contents. Scrolling to the end fetches with false and appends. ListPageManager decides
 * whether another load may start and which page to ask for. A tap either opens the meeting's
 * detail page or, in pick mode, returns the meeting as a card and finishes.
 */
package com.ralnetia.guiren.ui.meeting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralnetia.guiren.DamiCommon;
import com.ralnetia.guiren.DamiInfo;
import com.ralnetia.guiren.R;
import com.ralnetia.guiren.bean.MessageInfo;
import com.ralnetia.guiren.bean.Tribe;
import com.ralnetia.guiren.bean.net.TribeListResult;
import com.ralnetia.guiren.net.volley.SimpleResponseListener;
import com.ralnetia.guiren.support.ListPageManager;
import com.ralnetia.guiren.ui.activity.BaseActivity;
import com.ralnetia.guiren.ui.adapter.MeetingListAdapter;
import com.ralnetia.guiren.ui.chat.ChatListBaseActivity;
import com.ralnetia.guiren.ui.meeting.detail.MeetingDetailActivity;
import com.ralnetia.guiren.view.pulltorefresh.PullToRefreshBase;
import com.ralnetia.guiren.view.pulltorefresh.PullToRefreshListView;

/**
 * The meetings a user takes part in. A tap opens the meeting; in pick mode it gives the meeting
 * back as a meeting card (fileType 6) under "message", to be sent into a chat.
 */
public class MyMeetingActivity extends BaseActivity {

	private String mUid;
	private boolean isPick;
	private PullToRefreshListView mListView;
	private MeetingListAdapter mAdapter;
	private ListPageManager<ListView> listPageManager;

	public static Intent getIntent(Context context, String uid) {
		return getIntent(context, false, uid);
	}

	public static Intent getIntent(Context context, boolean isPick, String uid) {
		Intent intent = new Intent(context, MyMeetingActivity.class);
		intent.putExtra("isPick", isPick);
		intent.putExtra("uid", uid);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The uid picks whose meetings are listed and, compared with the logged-in uid, which
		// title shows.
		mUid = getIntent().getStringExtra("uid");
		isPick = getIntent().getBooleanExtra("isPick", false);
		initTitleBar();
		mTitleBar.setLogo(R.drawable.titlebar_back);
		// The own-meeting title shows only when the uid equals the logged-in uid; TextUtils.equals
		// also counts two nulls as equal.
		mTitleBar.setTitleText(TextUtils.equals(mUid, DamiCommon.getUid(mContext)) ? R.string.my_meeting
				: R.string.his_meeting);
		setAbContentView(R.layout.general_pulltorefresh_listview);
		mListView = (PullToRefreshListView) findViewById(R.id.listView);
		mListView.setPullRefreshEnabled(true);
		// Loading more comes from scrolling to the end of the list, not from a pull-up gesture.
		mListView.setPullLoadEnabled(false);
		mListView.setScrollLoadEnabled(true);
		listPageManager = new ListPageManager<ListView>(mListView);
		mAdapter = new MeetingListAdapter(mContext);
		mListView.setAdapter(mAdapter);
		mListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Click positions count the list's header views, so these are subtracted. With one
				// header, a tap at position 1 is adapter item 0, and a tap on the header itself
				// gives -1 and is ignored.
				int pos = position - mListView.getRefreshableView().getHeaderViewsCount();
				if (pos >= 0 && pos < mAdapter.getCount()) {
					onMeetingClick(mAdapter.getItem(pos));
				}
			}
		});
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				getData(true);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				getData(false);
			}
		});
		mListView.doPullRefreshing(true, 300);
	}

	private void onMeetingClick(Tribe meeting) {
		if (isPick) {
			MessageInfo card = new MessageInfo();
			card.fileType = 6;
			// The card carries the meeting id in url, and the name, description and small logo as
			// title, content and image.
			card.url = meeting.id;
			card.title = meeting.name;
			card.content = meeting.content;
			card.imgUrlS = meeting.logosmall;
			setResult(RESULT_OK, ChatListBaseActivity.getResultIntent(new Intent(), card));
			finish();
		} else {
			startActivity(MeetingDetailActivity.getIntent(mContext, meeting.id));
		}
	}

	private void getData(final boolean isRefresh) {
		// When the page manager allows no further load, the pull indicator is still completed so
		// it does not stay in its loading state.
		if (!listPageManager.shouldLoadMore(isRefresh)) {
			mListView.onPullComplete();
			return;
		}
		DamiInfo.getMyMeetingList(mUid, listPageManager.getPage(), new SimpleResponseListener(mContext) {
			@Override
			public void onSuccess(Object o) {
				TribeListResult result = (TribeListResult) o;
				// Only a state code of 0 counts as success. The adapter is cleared only in that
				// case, so a failed refresh keeps the old list on screen.
				if (result.state != null && result.state.code == 0) {
					if (isRefresh) {
						mAdapter.clear();
					}
					if (result.data != null) {
						mAdapter.addAll(result.data);
					}
					// The reply goes to the page manager, which the next getData consults through
					// shouldLoadMore and getPage.
					listPageManager.updatePage(result);
				} else {
					otherCondition(result.state, MyMeetingActivity.this);
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// After the base listener's own finish handling, the page manager is told that
				// this load has ended.
				listPageManager.onFinish();
			}
		});
	}
}
