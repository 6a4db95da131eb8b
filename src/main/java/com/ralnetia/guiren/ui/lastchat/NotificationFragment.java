/*
 * refresh makes sure the system row with toid "-1" exists, reads every row from ConversationTable,
 * moves that row to the front and gives the list to NotificationAdapter. It runs when the view is
 * built, on each resume and on each ACTION_UPDATE_CONVERSATION broadcast, whose extras it ignores.
 * A fixed header row opens the replies screen, and getIntentFromConversation picks the screen for
 * every other row.
 */
package com.ralnetia.guiren.ui.lastchat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnetia.guiren.DamiCommon;
import com.ralnetia.guiren.R;
import com.ralnetia.guiren.bean.ConversationBean;
import com.ralnetia.guiren.bean.MessageInfo;
import com.ralnetia.guiren.bean.Tribe;
import com.ralnetia.guiren.db.ConversationTable;
import com.ralnetia.guiren.db.DBHelper;
import com.ralnetia.guiren.support.ConversationHelper;
import com.ralnetia.guiren.support.chat.ChatMsgTribeHelper;
import com.ralnetia.guiren.ui.activity.NotifySystemActivity;
import com.ralnetia.guiren.ui.chat.ChatMeetingActivity;
import com.ralnetia.guiren.ui.chat.ChatMessageActivity;
import com.ralnetia.guiren.ui.chat.ChatMsgReplyActivity;
import com.ralnetia.guiren.ui.chat.ChatTribeActivity;
import com.ralnetia.guiren.ui.fragment.BaseMainFragment;
import com.ralnetia.guiren.utils.MyUtils;
import com.ralnetia.guiren.utils.ViewUtils;

/**
 * The last-chats tab of MainActivity: the system notices first, then every chat, the latest first.
 * It reloads whenever a chat row changes.
 */
public class NotificationFragment extends BaseMainFragment {

	/**
	 * Registered in addChildView and delivered through onReceive.
	 */
	public static final String ACTION_UPDATE_CONVERSATION = "com.ralnetia.guiren.intent.action.ACTION_UPDATE_CONVERSATION";
	public static final String KEY_CONVERSATION = "conversation";

	private ListView mListView;
	private NotificationAdapter mAdapter;

	/**
	 * @param type 1 a new last message, 2 a changed row, 3 a removed row
	 */
	public static Intent getUpdateConversationIntent(ConversationBean bean, MessageInfo msg, int type) {
		// The broadcast carries the row, the message and the change type; refresh reads none of
		// them and reloads everything.
		Intent intent = new Intent(ACTION_UPDATE_CONVERSATION);
		intent.putExtra(KEY_CONVERSATION, bean);
		intent.putExtra("message", msg);
		intent.putExtra("type", type);
		return intent;
	}

	/** The screen a chat row opens. */
	public static Intent getIntentFromConversation(Context context, ConversationBean bean) {
		// Checked before the type, so the system row always opens the notice screen.
		if ("-1".equals(bean.toid)) {
			return new Intent(context, NotifySystemActivity.class);
		}
		switch (bean.type) {
		case ChatMsgTribeHelper.CHAT_TYPE_TRIBE:
		case ChatMsgTribeHelper.CHAT_TYPE_MEETING:
			// Only id, name and logo are known here; the chat screens get this minimal Tribe.
			Tribe tribe = new Tribe();
			tribe.id = bean.toid;
			tribe.name = bean.name;
			tribe.logosmall = bean.headurl;
			if (bean.type == ChatMsgTribeHelper.CHAT_TYPE_MEETING) {
				return ChatMeetingActivity.getIntent(context, tribe, ChatMsgTribeHelper.CHAT_TYPE_MEETING, false);
			}
			return ChatTribeActivity.getIntent(context, tribe, ChatMsgTribeHelper.CHAT_TYPE_TRIBE, false);
		default:
			// Any other type opens a one-to-one chat built from the row, fakeid included.
			return ChatMessageActivity.getIntent(context,
					ChatMessageActivity.getUser(bean.toid, bean.name, bean.headurl, bean.fakeid), false);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// built once, as the other tabs: attached again, the tab keeps its list and its one receiver
		if (windowLayout == null) {
			// The base builds the view and runs addChildView only this once, so registerReceiver
			// is called once too.
			super.onCreateView(inflater, container, savedInstanceState);
		}
		// A view can have one parent only, so the old container must let go before the view is
		// returned again.
		ViewUtils.removeFromParent(windowLayout);
		return windowLayout;
	}

	@Override
	public void addChildView(LayoutInflater inflater, ViewGroup container) {
		mTitleBar.setTitleText(R.string.message_tab);
		View view = inflater.inflate(R.layout.general_listview, container, false);
		container.addView(view);
		mListView = (ListView) view.findViewById(R.id.listview);
		// the replies to the login's room messages
		TextView header = new TextView(mContext);
		int padding = MyUtils.dip2px(mContext, 12);
		header.setPadding(padding, padding, padding, padding);
		header.setText(R.string.msg_reply_notify);
		mListView.addHeaderView(header);
		mAdapter = new NotificationAdapter(mContext);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions count the header. With one header, a tap on the header gives -1 and a
				// tap on the first chat gives 0.
				position -= mListView.getHeaderViewsCount();
				if (position < 0) {
					startActivity(ChatMsgReplyActivity.getIntent(mContext));
					return;
				}
				ConversationBean bean = mAdapter.getItem(position);
				if (bean.unreadcount > 0) {
					// The unread count is reset only when there is one, and before the chat opens.
					ConversationHelper.resetCount(mContext, bean.rowid, 0);
				}
				startActivity(getIntentFromConversation(mContext, bean));
			}
		});
		// Unregistered by BaseFragment in onDestroy.
		registerReceiver(ACTION_UPDATE_CONVERSATION);
		refresh();
	}

	@Override
	public void onResume() {
		super.onResume();
		refresh();
	}

	@Override
	protected void onReceive(Intent intent) {
		refresh();
	}

	private void refresh() {
		// A receiver or resume call before the adapter exists, or with no login, does nothing.
		if (mAdapter == null || DamiCommon.getUid(mContext).length() == 0) {
			return;
		}
		// The system row is created if missing, so it is always in the query below.
		ConversationHelper.getOrCreateConversation(mContext, "-1", null, 0, getString(R.string.system_notify), null);
		ConversationTable table = new ConversationTable(DBHelper.getDatabase(mContext));
		java.util.List<ConversationBean> list = table.queryAll();
		// the system notices stay on top
		for (int i = 0; i < list.size(); i++) {
			if ("-1".equals(list.get(i).toid)) {
				// For example, a system row at index 3 moves to index 0 and rows 0 to 2 each shift
				// down one place; only the first match moves.
				list.add(0, list.remove(i));
				break;
			}
		}
		// Replaces the rows and redraws the list.
		mAdapter.addAll(list);
	}
}
