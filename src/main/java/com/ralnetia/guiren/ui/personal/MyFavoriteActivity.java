/*
 * Lists the user's favorited messages in a pull-to-refresh list that works in one of two modes,
 * chosen by an intent flag. In normal mode, tapping a favorite offers to cancel it or to open the
 * message details. Cancelling calls the server and removes the favorite locally on success. In
 * retweet mode, tapping returns the chosen message to the caller as the activity result. Pull-down
 * sends the first item's id as sinceID and inserts the results at the top. Pull-up sends the last
 * item's id as maxID and appends the results, until the server reports no more pages. Adapter
 * voice playback stops when the screen turns off or the activity stops.
 */
package com.ralnetia.guiren.ui.personal;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.ralnetia.guiren.DamiInfo;
import com.ralnetia.guiren.R;
import com.ralnetia.guiren.bean.BaseNetBean;
import com.ralnetia.guiren.bean.Favorite;
import com.ralnetia.guiren.bean.MessageInfo;
import com.ralnetia.guiren.bean.net.FavoriteListResult;
import com.ralnetia.guiren.net.volley.SimpleResponseListener;
import com.ralnetia.guiren.ui.activity.BaseActivity;
import com.ralnetia.guiren.ui.adapter.chat.FavoriteAdapter;
import com.ralnetia.guiren.ui.chat.ChatListBaseActivity;
import com.ralnetia.guiren.ui.chat.detail.ChatMsgDetailActivity;
import com.ralnetia.guiren.view.pulltorefresh.PullToRefreshBase;
import com.ralnetia.guiren.view.pulltorefresh.PullToRefreshBase.OnRefreshListener;
import com.ralnetia.guiren.view.pulltorefresh.PullToRefreshListView;

public class MyFavoriteActivity extends BaseActivity {
	
	/**
	 * Intent extra read in onCreate; the static getIntent(Context, boolean) sets it.
	 */
	public static final String KEY_iS_GET_RETWEET_MSG = "is_retweet";
	
	private PullToRefreshListView mListView;
	private FavoriteAdapter mAdapter;

	/**
	 * Becomes true when a response reports hasMore as 0, and can become false again if a later
	 * response reports more pages.
	 */
	private boolean isFull = false;

	/**
	 * Selects retweet mode, in which tapping a favorite hands its message back to the caller
	 * instead of managing it.
	 */
	private boolean isGetRetweetMsg=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTitleBar();
		setAbContentView(R.layout.general_pulltorefresh_listview);
		isGetRetweetMsg=getIntent().getBooleanExtra(KEY_iS_GET_RETWEET_MSG, false);
		mTitleBar.setLogo(R.drawable.titlebar_back);
		mTitleBar.setTitleText(R.string.my_favorite);
		mListView = (PullToRefreshListView) findViewById(R.id.listView);
		PullToRefreshListView.setPullUpDownScroll(mListView, false, false, true);
		mListView.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				getFavoriteList(true);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				getFavoriteList(false);
			}
		});
		mAdapter = new FavoriteAdapter(this);
		mListView.setAdapter(mAdapter);
		mListView.getRefreshableView().setOnItemClickListener(
				new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Any single tap opens the options dialog for that position.
						showItemLongClickDialog(position);
					}
				});
		// Starts a pull-down refresh so the list loads as soon as the screen opens.
		mListView.doPullRefreshing(true, 50);
	}
	
	/**
	 * Builds the launch intent for either mode.
	 */
	public static Intent getIntent(Context mContext,boolean isGetRetweetMsg)
	{
		Intent intent=new Intent(mContext, MyFavoriteActivity.class);
		intent.putExtra(KEY_iS_GET_RETWEET_MSG, isGetRetweetMsg);
		return intent;
	}

	/**
	 * Adds screen-off to the actions the base class registers, so onReceive can stop voice
	 * playback.
	 */
	@Override
	protected void registerReceiver(IntentFilter intentFilter) {
		super.registerReceiver(intentFilter);
		intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
	}

	@Override
	protected void onReceive(Intent intent) {
		if (intent != null) {
			if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
				mAdapter.stopPlayVoice();
			}
		}
	}

	/**
	 * Builds the option labels for the tapped favorite. In retweet mode, a missing message does
	 * nothing, a voice message shows a toast, and any other message offers only retweet. In normal
	 * mode, cancel is always offered, and message details is added only when the message has a
	 * non-empty id.
	 */
	private void showItemLongClickDialog(final int position) {
		final Favorite favorite = mAdapter.getItem(position);
		final MessageInfo messageInfo=favorite.message;
		final String[] ss;
		
		if(isGetRetweetMsg)
		{
			if(messageInfo==null)
			{
				return;
			}
			// voice messages (file type 3) cannot be retweeted
			if(messageInfo.fileType==3)
			{
				showToast(R.string.forbiden_retreet_voice_msg);
				return;
			}
			else
			{
				ss=new String[]{getString(R.string.retweet)};
			}
		}
		else
		{
			if(messageInfo!=null&&!TextUtils.isEmpty(messageInfo.id))
			{
				ss=new String[] { getString(R.string.cancel_favorite),getString(R.string.message_detail) };
			}
			else
			{
				ss=new String[] { getString(R.string.cancel_favorite) };
			}
		}
		// The handler matches options by label text rather than by index, because the option array
		// differs by mode and by message.
		DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String str = ss[which];
				if (TextUtils.equals(str, getString(R.string.retweet))) {
					// getIntent() here is the activity's own no-argument method, not the static
					// factory; the chosen message is packed into the intent the caller receives.
					setResult(Activity.RESULT_OK,
							ChatListBaseActivity.getResultIntent(getIntent(), messageInfo));
					finish();
				}
				else if (TextUtils.equals(str, getString(R.string.cancel_favorite))) {
					// The favorite is captured when the dialog opens, so the listener removes that
					// same object once the server confirms.
					DamiInfo.unFavorite(favorite.favoriteid,
							new MyCancelListener(favorite));
				}
				else if (TextUtils.equals(str, getString(R.string.message_detail))) {
					MyFavoriteActivity.this.startActivity(ChatMsgDetailActivity.getIntent(mContext, messageInfo.id));
				}
			}
		};
		
		
		showMutiDialog(null,ss,onClickListener);
	}

	/**
	 * Removes the favorite whose cancel was asked for, even if the list has changed before the
	 * response arrives.
	 */
	class MyCancelListener extends SimpleResponseListener {
		private Favorite favorite;

		public MyCancelListener(Favorite fav) {
			super(mContext);
			favorite = fav;
		}

		@Override
		public void onSuccess(Object o) {
			BaseNetBean data=(BaseNetBean)o;
			if (data.state != null && data.state.code == 0) {
				showToast(R.string.cancel_favorite_success);
				mAdapter.getFavoriteList().remove(favorite);
				mAdapter.notifyDataSetChanged();
			} else {
				otherCondition(data.state, MyFavoriteActivity.this);
			}
		}
	}

	/**
	 * Refresh sends the first item's favoriteid as sinceID, and load-more sends the last item's as
	 * maxID. An empty list sends both as empty strings. Example: ids [30, 25, 11] give sinceID 30
	 * on refresh and maxID 11 on load-more.
	 */
	private void getFavoriteList(final boolean isRefresh) {
		String sinceID = "";
		String maxID = "";
		if (isRefresh) {
			if (mAdapter.getFavoriteList().size() != 0) {
				sinceID = ((Favorite) mAdapter.getFavoriteList().get(0)).favoriteid;
			}
		} else {
			if (mAdapter.getFavoriteList().size() != 0) {
				maxID = ((Favorite) mAdapter.getFavoriteList()
						.get(mAdapter.getFavoriteList().size() - 1)).favoriteid;
			}
		}
		// Once the server reports no more pages, loading more sends no request; a refresh still does.
		if(isFull && !isRefresh)
		{
			// On this path only the list's more-data flag is updated.
			mListView.setHasMoreData(!isFull);
		}
		else
		{
			DamiInfo.getFavoriteList(sinceID, maxID,
					new SimpleResponseListener(mContext)
					{
						@Override
						public void onSuccess(Object o) {
							FavoriteListResult data=(FavoriteListResult)o;
							if (data.state != null && data.state.code==0) {
								if(data.data!=null&&data.data.size()>0)
								{
									// Refresh results go in front at index 0, and load-more
									// results are appended after the current count.
									mAdapter.getFavoriteList().addAll(isRefresh ? 0 : mAdapter.getCount(), data.data);
									mAdapter.notifyDataSetChanged();
								}
								// If the response has no pageInfo, the previous isFull value is
								// kept.
								if(data.pageInfo!=null)
									isFull=(data.pageInfo.hasMore==0);
								mListView.setHasMoreData(isFull?false:true);
							} else {
								otherCondition(data.state, MyFavoriteActivity.this);
							}
						}
						@Override
						public void onFinish() {
							// Ends the list's pull-in-progress state once the listener finishes.
							mListView.onPullComplete();
						}
					});
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Stops any playing voice once the activity is no longer visible.
		mAdapter.stopPlayVoice();
	}
	
	
}
