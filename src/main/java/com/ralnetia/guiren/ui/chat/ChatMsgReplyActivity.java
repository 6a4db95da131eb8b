/*
 * Lists the login's room messages that got new replies, in pages, with pull-down to refresh and
 * pull-up to load more. ListPageManager tracks the page number and whether more pages remain;
 * getData asks it before each request and updates it after each good answer. A tap on a row opens
 * ChatMsgDetailActivity for that message's id.
 */
package com.ralnetia.guiren.ui.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralnetia.guiren.DamiInfo;
import com.ralnetia.guiren.R;
import com.ralnetia.guiren.bean.BaseNetBean;
import com.ralnetia.guiren.bean.MessageInfo;
import com.ralnetia.guiren.net.volley.SimpleResponseListener;
import com.ralnetia.guiren.support.ListPageManager;
import com.ralnetia.guiren.ui.activity.BaseActivity;
import com.ralnetia.guiren.ui.adapter.chat.MsgReplyAdapter;
import com.ralnetia.guiren.ui.chat.detail.ChatMsgDetailActivity;
import com.ralnetia.guiren.view.pulltorefresh.PullToRefreshBase;
import com.ralnetia.guiren.view.pulltorefresh.PullToRefreshListView;

import java.util.List;

/**
 * The login's room messages that got new replies, each with the number of them; a row opens the
 * message with its comments.
 */
public class ChatMsgReplyActivity extends BaseActivity {

	/** A message of the login with the count of its new replies. */
	public static class ChatReplyMessage extends MessageInfo {
		/**
		 * The number of new replies the server reports for this message.
		 */
		public int remindCount;
	}

	public static class ChatReplyListResult extends BaseNetBean {
		public List<ChatReplyMessage> data;
	}

	private PullToRefreshListView mListView;
	private MsgReplyAdapter mAdapter;
	private ListPageManager<ListView> mPageManager;

	public static Intent getIntent(Context context) {
		return new Intent(context, ChatMsgReplyActivity.class);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTitleBar();
		mTitleBar.setLogo(R.drawable.titlebar_back);
		mTitleBar.setTitleText(R.string.msg_reply_notify);
		setAbContentView(R.layout.general_pulltorefresh_listview);
		mListView = (PullToRefreshListView) findViewById(R.id.listView);
		// Scroll loading lets reaching the bottom trigger onPullUpToRefresh, as a manual pull-up
		// would.
		mListView.setScrollLoadEnabled(true);
		mPageManager = new ListPageManager<ListView>(mListView);
		mAdapter = new MsgReplyAdapter(this);
		mListView.setAdapter(mAdapter);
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
		mListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				startActivity(ChatMsgDetailActivity.getIntent(mContext, mAdapter.getItem(position).id));
			}
		});
		// The first load counts as a refresh, so it asks for the first page.
		getData(true);
	}

	private void getData(final boolean isRefresh) {
		// With nothing left to load, the pull indicator is still closed, or it would keep
		// spinning.
		if (!mPageManager.shouldLoadMore(isRefresh)) {
			mListView.onPullComplete();
			return;
		}
		// mPageManager.getPage gives the page to request: the first page on a refresh, the next
		// one otherwise.
		DamiInfo.getReplyMessageList(mPageManager.getPage(), new SimpleResponseListener(mContext) {
			@Override
			public void onSuccess(Object response) {
				ChatReplyListResult result = (ChatReplyListResult) response;
				if (result.state != null && result.state.code == 0) {
					// The old rows are cleared only once a good answer arrives, so a failed
					// refresh keeps the list as it was.
					if (isRefresh) {
						mAdapter.clear();
					}
					if (result.data != null) {
						mAdapter.addAll(result.data);
					}
					// Page state moves on only after a good answer; on an error code the same page
					// is asked for again next time.
					mPageManager.updatePage(result);
				} else {
					otherCondition(result.state, mContext);
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// onFinish runs after either outcome, so the pull indicator always closes.
				mListView.onPullComplete();
			}
		});
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Stops any voice clip the adapter is playing once the screen is no longer visible.
		mAdapter.stopPlayVoice();
	}
}
