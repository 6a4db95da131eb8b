package com.ralnetia.guiren.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnetia.guiren.DamiCommon;
import com.ralnetia.guiren.R;
import com.ralnetia.guiren.service.SyncUserDataService;
import com.ralnetia.guiren.ui.personal.ContactActivity;
import com.ralnetia.guiren.ui.personal.InvitePopupWindow;
import com.ralnetia.guiren.ui.personal.MyFavoriteActivity;
import com.ralnetia.guiren.ui.personal.RecentVisitActivity;
import com.ralnetia.guiren.ui.personal.auth.AuthActivity;
import com.ralnetia.guiren.ui.personal.profile.ProfileActivity;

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
		void onLoginSuccess();
	}

	private LinearLayout bottomTab;
	private List<Class<? extends Fragment>> tabFragments = new ArrayList<Class<? extends Fragment>>();
	private int currentTab = -1;
	private InvitePopupWindow invitePopupWindow = new InvitePopupWindow();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTitleBar();
		setAbContentView(R.layout.activity_main);
		bottomTab = (LinearLayout) findViewById(R.id.main_bottom);
		selectTab(0);
		addPersonalEntry();
		if (!TextUtils.isEmpty(DamiCommon.getUid(this))) {
			startService(new Intent(this, SyncUserDataService.class));
		}
	}

	/**
	 * The title bar's "more" lists the signed-in user's own pages.
	 */
	private void addPersonalEntry() {
		View entry = mTitleBar.addRightButtonView(R.drawable.titlebar_more);
		entry.setId(R.id.ab_more);
		entry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String uid = DamiCommon.getUid(mContext);
				if (TextUtils.isEmpty(uid)) {
					return;
				}
				String[] items = { getString(R.string.personal_profile), getString(R.string.my_follow),
						getString(R.string.my_fans), getString(R.string.my_favorite), getString(R.string.visite_history),
						getString(R.string.invite_friend), getString(R.string.auth) };
				showMutiDialog(null, items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							startActivity(ProfileActivity.getIntent(mContext, uid));
							break;
						case 1:
						case 2:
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
						}
					}
				});
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		invitePopupWindow.onActivityResult(requestCode, resultCode, data);
	}

	private void addTab(int titleRes, int iconNormal, int iconSelected, Class<? extends Fragment> fragment) {
		final int index = tabFragments.size();
		tabFragments.add(fragment);
		TextView tab = new TextView(this);
		tab.setText(titleRes);
		tab.setGravity(Gravity.CENTER);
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
		bottomTab.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
	}

	/**
	 * Shows the fragment of that tab, made the first time it is chosen.
	 */
	public void selectTab(int index) {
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
					ft.add(R.id.content, Fragment.instantiate(this, tabFragments.get(i).getName()), tabTag(i));
				} else {
					ft.show(f);
				}
			} else if (f != null) {
				ft.hide(f);
			}
		}
		ft.commitAllowingStateLoss();
		currentTab = index;
	}

	private static String tabTag(int index) {
		return "tab" + index;
	}

	public View getBottomTab() {
		return bottomTab;
	}
}
