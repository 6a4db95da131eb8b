/*
 * Hosts the share steps in one fragment holder and keeps the state they share: the type read from
 * the intent, the message to forward, the meeting id and the ordered map of chosen people.
 * setCurrentFragment and setBackListener decide which step receives search text, selection changes
 * and back presses. A tap on a user ends differently by type: a card or a forward leaves the
 * activity, while the multi-select types toggle the user in userMap and refresh the confirm count.
 * Confirm either returns the chosen list or sends the meeting invitation, then finishes on
 * success.
 */
package com.ralnetia.guiren.ui.share;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ralnetia.guiren.DamiCommon;
import com.ralnetia.guiren.DamiInfo;
import com.ralnetia.guiren.R;
import com.ralnetia.guiren.bean.BaseNetBean;
import com.ralnetia.guiren.bean.MessageInfo;
import com.ralnetia.guiren.bean.Tribe;
import com.ralnetia.guiren.bean.User;
import com.ralnetia.guiren.net.volley.SimpleResponseListener;
import com.ralnetia.guiren.support.FragmentHelper;
import com.ralnetia.guiren.ui.chat.ChatListBaseActivity;
import com.ralnetia.guiren.ui.chat.ChatMessageActivity;
import com.ralnetia.guiren.ui.chat.ChatTribeActivity;
import com.ralnetia.guiren.ui.personal.ContactActivity;
import com.ralnetia.guiren.ui.search.AbstractSearchableActivity;
import com.ralnetia.guiren.ui.search.ISearchListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Picks people (or a tribe) to share with, through the recent chats, followers and fans steps.
 * type: 1, 2, 3 invite people to a meeting as member, guest, host (several); 5 choose people
 * for the dynamic black list (several, returned as "userlist"); 6, 7 forward the "message" to a
 * chat (7 starts at the recent chats); 8 pick a user card for a chat (returned as "message").
 */
public class ShareActivity extends AbstractSearchableActivity {

	/**
	 * Values of the "type" extra; isMultiSelect groups 1, 2, 3 and 5 as the types that get a
	 * confirm button and toggle people in onItemClick.
	 */
	public static final int TYPE_INVITE_MEMBER = 1;
	public static final int TYPE_INVITE_GUEST = 2;
	public static final int TYPE_INVITE_HOST = 3;
	public static final int TYPE_SELECT_USERS = 5;
	public static final int TYPE_RETWEET_DETAIL = 6;
	public static final int TYPE_RETWEET = 7;
	public static final int TYPE_CARD = 8;

	/**
	 * A step that redraws its rows when the chosen people change.
	 */
	public interface onSelectedStateChangedListener {
		void onSelectedStateChanged();
	}

	/**
	 * Read once in onCreate; TYPE_RETWEET when the intent has no "type".
	 */
	public int type;
	public MessageInfo messageInfo;
	/** the chosen people by uid, in the order chosen */
	public LinkedHashMap<String, User> userMap = new LinkedHashMap<String, User>();
	/**
	 * The meeting the invitation goes to; only the getIntent overload taking a String sets it.
	 */
	private String tribeId;

	/**
	 * Receives doFilter, doSearch and the selection refresh; while null those calls do nothing.
	 */
	private Fragment currentFragment;
	/**
	 * Asked before the default back handling; null leaves back to finish the activity as usual.
	 */
	private BaseShareFragment.OnBackListener backListener;
	/**
	 * Created only for the multi-select types, so updateConfirmText checks it for null.
	 */
	private TextView btnConfirm;

	/**
	 * The list is copied into an ArrayList so the extra is stored as a Serializable, which
	 * onCreate reads back with getSerializableExtra into userMap as the preselection.
	 */
	public static Intent getIntent(Context context, int type, List<User> users) {
		Intent intent = new Intent(context, ShareActivity.class);
		intent.putExtra("type", type);
		intent.putExtra("userlist", new ArrayList<User>(users));
		return intent;
	}

	/**
	 * The byte is widened because onCreate reads the type with getIntExtra.
	 */
	public static Intent getIntent(Context context, byte type) {
		Intent intent = new Intent(context, ShareActivity.class);
		intent.putExtra("type", (int) type);
		return intent;
	}

	public static Intent getIntent(Context context, int type, String tribeId) {
		Intent intent = new Intent(context, ShareActivity.class);
		intent.putExtra("type", type);
		intent.putExtra("id", tribeId);
		return intent;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		type = getIntent().getIntExtra("type", TYPE_RETWEET);
		messageInfo = (MessageInfo) getIntent().getSerializableExtra("message");
		tribeId = getIntent().getStringExtra("id");
		// Preselected users are keyed by uid; a repeated uid keeps one entry in its first
		// position, holding the later User.
		List<User> users = (List<User>) getIntent().getSerializableExtra("userlist");
		if (users != null) {
			for (User user : users) {
				userMap.put(user.uid, user);
			}
		}
		mTitleBar.setLogo(R.drawable.titlebar_back);
		setAbContentView(R.layout.activity_share);
		if (isMultiSelect()) {
			btnConfirm = (TextView) mTitleBar.addRightTextView(R.string.confirm);
			btnConfirm.setId(R.id.ab_complete);
			btnConfirm.setOnClickListener(this);
			// Shows the preselected count at once, e.g. two users passed in give the confirm text
			// followed by "(2)".
			updateConfirmText();
		}
		// Only on a fresh start; after recreation the fragment manager restores the step that was
		// shown, and replacing it would drop the user's place.
		if (savedInstanceState == null) {
			if (type == TYPE_RETWEET) {
				FragmentHelper.replaceFragment(R.id.fl_fragment_holder, getSupportFragmentManager(),
						ShareLastTalkFragment.class);
			} else {
				// Every type but TYPE_RETWEET starts at the followers of the signed-in user, given
				// by ContactActivity's bundle for that uid.
				FragmentHelper.replaceFragment(R.id.fl_fragment_holder, getSupportFragmentManager(),
						ShareFollowersFragment.class, ContactActivity.getBundle(DamiCommon.getUid(mContext)));
			}
		}
	}

	public int getType() {
		return type;
	}

	private boolean isMultiSelect() {
		return type == TYPE_INVITE_MEMBER || type == TYPE_INVITE_GUEST || type == TYPE_INVITE_HOST
				|| type == TYPE_SELECT_USERS;
	}

	public void setTitleText(int resId) {
		mTitleBar.setTitleText(resId);
	}

	public void setCurrentFragment(Fragment fragment) {
		currentFragment = fragment;
	}

	public void setBackListener(BaseShareFragment.OnBackListener listener) {
		backListener = listener;
	}

	/**
	 * Back from the fans step goes to the followers step.
	 */
	public BaseShareFragment.OnBackListener getBackListener(final FragmentManager fm) {
		return new BaseShareFragment.OnBackListener() {
			@Override
			public boolean onBack() {
				// Returning true stops onBackPressed from finishing the activity.
				FragmentHelper.replaceFragment(R.id.fl_fragment_holder, fm, ShareFollowersFragment.class);
				return true;
			}
		};
	}

	@Override
	public void onBackPressed() {
		if (backListener != null && backListener.onBack()) {
			return;
		}
		super.onBackPressed();
	}

	/**
	 * TYPE_CARD returns the user card at once; the forward types ask for confirmation first; any
	 * other type toggles the user in the selection.
	 */
	public void onItemClick(final User user) {
		switch (type) {
		case TYPE_CARD:
			setResult(RESULT_OK, ChatListBaseActivity.getResultIntent(new Intent(), ShareManager.getChatMsg(user)));
			finish();
			break;
		case TYPE_RETWEET:
		case TYPE_RETWEET_DETAIL:
			ShareDetailContentToUser.Callback spread = new ShareDetailContentToUser.Callback() {
				@Override
				public void spread() {
					retweet(ChatMessageActivity.getIntent(mContext, user, false));
				}
			};
			// the detail form shows the message, the other the person it goes to
			if (type == TYPE_RETWEET_DETAIL) {
				ShareDetailContentToUser detail = new ShareDetailContentToUser(this);
				detail.setCallback(spread);
				detail.showWindow(messageInfo);
			} else {
				ShareContentToUser toUser = new ShareContentToUser(this);
				toUser.setCallback(spread);
				toUser.showWindow(user.realname);
			}
			break;
		default:
			// Tapping a chosen user again removes them; userMap keeps the order of first choice,
			// which confirm uses for the uid list.
			if (userMap.containsKey(user.uid)) {
				userMap.remove(user.uid);
			} else {
				userMap.put(user.uid, user);
			}
			updateConfirmText();
			// The current step redraws its marks only when it implements the listener.
			if (currentFragment instanceof onSelectedStateChangedListener) {
				((onSelectedStateChangedListener) currentFragment).onSelectedStateChanged();
			}
			break;
		}
	}

	/**
	 * A recent tribe or meeting chat: the message is forwarded there.
	 */
	public void onItemClick(final Tribe tribe) {
		// The forward happens only from the dialog's positive button; the tribe's own type picks
		// the chat kind.
		showDialog(getString(R.string.confirm_retweet), null, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				retweet(ChatTribeActivity.getIntent(mContext, tribe, tribe.type, false));
			}
		});
	}

	private void retweet(Intent chatIntent) {
		// Without a message from the intent nothing opens and the picker stays; otherwise the
		// message rides on the chat intent and the picker closes.
		if (messageInfo != null) {
			startActivity(ChatListBaseActivity.getResultIntent(chatIntent, messageInfo));
			finish();
		}
	}

	private void updateConfirmText() {
		if (btnConfirm != null) {
			btnConfirm.setText(getString(R.string.confirm) + "(" + userMap.size() + ")");
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ab_complete) {
			confirm();
		} else {
			super.onClick(v);
		}
	}

	private void confirm() {
		// The chosen list is returned even when empty, so the caller can clear its selection;
		// invitations below need at least one person.
		if (type == TYPE_SELECT_USERS) {
			Intent intent = new Intent();
			intent.putExtra("userlist", (Serializable) new ArrayList<User>(userMap.values()));
			setResult(RESULT_OK, intent);
			finish();
			return;
		}
		if (userMap.isEmpty()) {
			return;
		}
		SimpleResponseListener listener = new SimpleResponseListener(mContext, R.string.request_internet_now) {
			@Override
			public void onSuccess(Object o) {
				BaseNetBean data = (BaseNetBean) o;
				// Only state code 0 counts as sent; any other state, or a missing one, goes to
				// otherCondition and the picker stays open.
				if (data.state != null && data.state.code == 0) {
					showToast(R.string.send_invite_success);
					finish();
				} else {
					otherCondition(data.state, ShareActivity.this);
				}
			}
		};
		// e.g. users chosen as u1 then u2 give "u1,u2".
		String uids = TextUtils.join(",", userMap.keySet());
		// Guests use their own request; members and hosts share inviteMeetingUser with a role
		// number.
		if (type == TYPE_INVITE_GUEST) {
			DamiInfo.inviteMeetingGuest(tribeId, uids, null, listener);
		} else {
			// member 0, host 2, as the meeting roles
			DamiInfo.inviteMeetingUser(tribeId, uids, type == TYPE_INVITE_HOST ? 2 : 0, listener);
		}
	}

	@Override
	public void doFilter(CharSequence content) {
		// Search text goes to the current step only when it implements ISearchListener.
		if (currentFragment instanceof ISearchListener) {
			((ISearchListener) currentFragment).doFilter(content);
		}
	}

	@Override
	public void doSearch(String content) {
		if (currentFragment instanceof ISearchListener) {
			((ISearchListener) currentFragment).doSearch(content);
		}
	}
}
