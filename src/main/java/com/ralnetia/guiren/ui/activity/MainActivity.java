/*
 * Hosts the main tabs and the title bar's menus, and routes the first sign-in. onCreate fills the
 * title bar (a personal menu on the logo, then search, scan and a more menu), builds the bottom
 * bar with addTab and shows tab 0 with selectTab. On a fresh start with no saved login it opens
 * RegisterActivity for REQUEST_LOGIN. onActivityResult finishes the app if that result is not
 * RESULT_OK; otherwise it starts SyncUserDataService and tells each OnLoginSuccessListener
 * fragment. tabFragments, the bottom bar's children and the tab tags share one index.
 */
package com.ralnetia.guiren.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnetia.guiren.DamiCommon;
import com.ralnetia.guiren.R;
import com.ralnetia.guiren.support.GuideUserHelper;
import com.ralnetia.guiren.ui.dynamic.DynamicHolderFragment;
import com.ralnetia.guiren.ui.dynamic.SendDynamicMsgActivity;
import com.ralnetia.guiren.ui.lastchat.NotificationFragment;
import com.ralnetia.guiren.service.SyncUserDataService;
import com.ralnetia.guiren.ui.personal.ContactActivity;
import com.ralnetia.guiren.ui.personal.InvitePopupWindow;
import com.ralnetia.guiren.ui.personal.MyFavoriteActivity;
import com.ralnetia.guiren.ui.personal.RecentVisitActivity;
import com.ralnetia.guiren.ui.personal.ResetPasswordActivity;
import com.ralnetia.guiren.ui.personal.auth.AuthActivity;
import com.ralnetia.guiren.ui.personal.profile.ProfileActivity;
import com.ralnetia.guiren.ui.setting.DyBlackListActivity;
import com.ralnetia.guiren.ui.meeting.MyMeetingActivity;
import com.ralnetia.guiren.ui.meeting.create.CreateMeetingActivity;
import com.ralnetia.guiren.ui.meeting.home.MeetingFragment;
import com.ralnetia.guiren.ui.meeting.ticket.TicketListActivity;
import com.ralnetia.guiren.ui.pay.PersonalWalletActivity;
import com.ralnetia.guiren.ui.search.SearchActivity;
import com.ralnetia.guiren.push.SnsService;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen: a tab bar at the bottom, each tab a fragment above it.
 */
public class MainActivity extends BaseActivity {

	/**
	 * A tab that reloads once a user has signed in.
	 */
	public interface OnLoginSuccessListener {
		/**
		 * Called from onActivityResult on every fragment in the manager that implements this, once
		 * sign-in returns RESULT_OK.
		 */
		void onLoginSuccess();
	}

	/**
	 * Request code for RegisterActivity; login handling in onActivityResult runs only for this
	 * code.
	 */
	private static final int REQUEST_LOGIN = 1;

	private LinearLayout bottomTab;
	/**
	 * Index i here is also child i of bottomTab and the fragment tag "tab" + i.
	 */
	private List<Class<? extends Fragment>> tabFragments = new ArrayList<Class<? extends Fragment>>();
	/**
	 * -1 means no tab is shown yet, so the first selectTab(0) is not skipped as a reselect.
	 */
	private int currentTab = -1;
	/**
	 * Kept for the activity's whole life because onActivityResult forwards every result to it.
	 */
	private InvitePopupWindow invitePopupWindow = new InvitePopupWindow();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTitleBar();
		addPersonalEntry();
		// the feed's labels take the room between the logo and the icons, not the bar's middle
		mTitleBar.setIsTitleAlwaysCentered(false);
		// search and scan
		View btnSearch = mTitleBar.addRightButtonView(R.drawable.titlebar_search);
		btnSearch.setId(R.id.ab_search);
		btnSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(SearchActivity.class);
			}
		});
		mTitleBar.addRightButtonView(R.drawable.slide_right_scan).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(CaptureActivity.class);
			}
		});
		// post a dynamic, or edit the two feed blacklists
		mTitleBar.addRightButtonView(R.drawable.titlebar_more).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Item order sets which: 0 posts a dynamic, 1 and 2 open the two blacklist
				// screens, 3 creates a meeting.
				showMutiDialog(null, new String[] { getString(R.string.send_dynamic), getString(R.string.dy_not_see),
						getString(R.string.dy_not_been_see), getString(R.string.create_meeting) }, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 3) {
							startActivity(CreateMeetingActivity.class);
						} else if (which == 0) {
							startActivity(SendDynamicMsgActivity.class);
						} else {
							// which is 1 or 2 here; DyBlackListActivity gets true only for 2.
							startActivity(DyBlackListActivity.getIntent(mContext, which == 2));
						}
					}
				});
			}
		});
		setAbContentView(R.layout.activity_main);
		bottomTab = (LinearLayout) findViewById(R.id.main_bottom);
		addTab(R.string.dynamic_tab, R.drawable.tabbar_item0_n, R.drawable.tabbar_item0_d, DynamicHolderFragment.class);
		addTab(R.string.meeting_tab, R.drawable.tabbar_item1_n, R.drawable.tabbar_item1_d, MeetingFragment.class);
		addTab(R.string.message_tab, R.drawable.tabbar_item2_n, R.drawable.tabbar_item2_d, NotificationFragment.class);
		// selectTab needs the tabs added first, since it ignores an index at or past
		// tabFragments.size().
		selectTab(0);
		// nobody signed in: the sign-in screen first
		if (savedInstanceState == null && DamiCommon.getLoginResult(this) == null) {
			startActivityForResult(new Intent(this, RegisterActivity.class), REQUEST_LOGIN);
		} else {
			startService(new Intent(this, SyncUserDataService.class));
		}
	}

	/**
	 * The logo of the title bar lists the signed-in user's own pages.
	 */
	private void addPersonalEntry() {
		mTitleBar.setLogo(R.drawable.logo);
		mTitleBar.leftLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Read at tap time, so the menu acts for whichever user is signed in then.
				final String uid = DamiCommon.getUid(mContext);
				String[] items = { getString(R.string.personal_profile), getString(R.string.my_follow),
						getString(R.string.my_fans), getString(R.string.my_favorite), getString(R.string.visite_history),
						getString(R.string.invite_friend), getString(R.string.auth), getString(R.string.my_meeting),
						getString(R.string.my_ticket), getString(R.string.modify_password),
						getString(R.string.my_wallet) };
				showMutiDialog(null, items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							startActivity(ProfileActivity.getIntent(mContext, uid));
							break;
						case 1:
						case 2:
							// which 1 becomes 0 and 2 becomes 1 for ContactActivity, so follows
							// and fans share one screen.
							startActivity(ContactActivity.getIntent(mContext, which - 1, uid));
							break;
						case 3:
							startActivity(MyFavoriteActivity.getIntent(mContext, false));
							break;
						case 4:
							startActivity(RecentVisitActivity.class);
							break;
						case 5:
							invitePopupWindow.showInviteWindow(MainActivity.this);
							break;
						case 6:
							startActivity(AuthActivity.class);
							break;
						case 7:
							startActivity(MyMeetingActivity.getIntent(mContext, uid));
							break;
						case 8:
							startActivity(TicketListActivity.class);
							break;
						case 9:
							// the login password, changed here (there is no settings screen)
							startActivity(ResetPasswordActivity.class);
							break;
						case 10:
							startActivity(PersonalWalletActivity.class);
							break;
						}
					}
				});
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwarded before the request code check, so the invite window sees every result,
		// including the login one.
		invitePopupWindow.onActivityResult(requestCode, resultCode, data);
		if (requestCode != REQUEST_LOGIN) {
			return;
		}
		if (resultCode != RESULT_OK) {
			// left the sign-in screen without signing in
			finish();
			return;
		}
		startService(new Intent(this, SyncUserDataService.class));
		// getFragments can return null when the manager holds none, hence the check below.
		List<Fragment> fragments = getSupportFragmentManager().getFragments();
		if (fragments != null) {
			for (Fragment f : fragments) {
				// Detached tabs stay in the manager, so they are told of the login as well as the
				// shown tab.
				if (f instanceof OnLoginSuccessListener) {
					((OnLoginSuccessListener) f).onLoginSuccess();
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// the push signs in once the app has (also when back from the sign-in screen)
		if (DamiCommon.getLoginResult(this) != null)
			startService(new Intent(this, SnsService.class));
	}

	private void addTab(int titleRes, int iconNormal, int iconSelected, Class<? extends Fragment> fragment) {
		// The index is fixed when the tab is added and captured by its click listener, so tabs
		// must be added in display order.
		final int index = tabFragments.size();
		tabFragments.add(fragment);
		TextView tab = new TextView(this);
		tab.setText(titleRes);
		tab.setGravity(Gravity.CENTER);
		// The selected state is added first because a StateListDrawable uses the first state that
		// matches, and the empty state set matches every state.
		StateListDrawable icon = new StateListDrawable();
		icon.addState(new int[] { android.R.attr.state_selected }, getResources().getDrawable(iconSelected));
		icon.addState(new int[0], getResources().getDrawable(iconNormal));
		tab.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
		tab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectTab(index);
			}
		});
		// Width 0 with weight 1 splits the bar equally among all tabs.
		bottomTab.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
	}

	/**
	 * Shows the fragment of that tab, made the first time it is chosen. The others are detached, so
	 * they stop (the feed takes its labels out of the title bar in onStop).
	 */
	public void selectTab(int index) {
		// Reselecting the current tab does nothing, and an index at or past the tab count is
		// dropped.
		if (index == currentTab || index >= tabFragments.size()) {
			return;
		}
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		for (int i = 0; i < tabFragments.size(); i++) {
			Fragment f = fm.findFragmentByTag(tabTag(i));
			bottomTab.getChildAt(i).setSelected(i == index);
			if (i == index) {
				if (f == null) {
					// A tab's fragment is made once, from its class name, and is found again later
					// by its tag.
					ft.add(R.id.content, Fragment.instantiate(this, tabFragments.get(i).getName()), tabTag(i));
				} else {
					ft.attach(f);
				}
			} else if (f != null) {
				ft.detach(f);
			}
		}
		// Allowing state loss lets a tab switch commit even after the state has been saved; such a
		// switch can be lost if the activity is recreated.
		ft.commitAllowingStateLoss();
		currentTab = index;
		// The guide points at the title bar's last right view, which is the more button added last
		// in onCreate.
		if (tabFragments.get(index) == MeetingFragment.class) GuideUserHelper.showGuideMainPageMore(this, mTitleBar.rightLayout.getChildAt(mTitleBar.rightLayout.getChildCount() - 1));
	}

	private static String tabTag(int index) {
		return "tab" + index;
	}

	public View getBottomTab() {
		return bottomTab;
	}
}
