/*
 * Offers four actions on another user, received as a serialized User under "user". Two of them
 * send hide-dynamics requests to the server, one opens the report screen, and one shares through
 * ProfileSpreadHelper. Every activity result reaching this screen is handed to that helper.
 */
package com.ralnetia.guiren.ui.personal.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ralnetia.guiren.DamiCommon;
import com.ralnetia.guiren.DamiInfo;
import com.ralnetia.guiren.R;
import com.ralnetia.guiren.bean.BaseNetBean;
import com.ralnetia.guiren.bean.User;
import com.ralnetia.guiren.net.volley.SimpleResponseListener;
import com.ralnetia.guiren.ui.activity.BaseActivity;
import com.ralnetia.guiren.ui.activity.ReportActivity;

/**
 * "More" of another user's profile: don't see his dynamics, don't let him see mine, report him,
 * share his card.
 */
public class ProfileSettingActivity extends BaseActivity implements View.OnClickListener {

	private User tUser;

	private ProfileSpreadHelper spreadHelper;

	public static Intent getIntent(Context context, User user) {
		Intent intent = new Intent(context, ProfileSettingActivity.class);
		intent.putExtra("user", user);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tUser = (User) getIntent().getSerializableExtra("user");
		// Every action needs the target's uid, so without a user the screen closes before any view
		// is set up.
		if (tUser == null) {
			finish();
			return;
		}
		initTitleBar();
		setAbContentView(R.layout.activity_profile_setting);
		findViewById(R.id.tv_dy_not_see).setOnClickListener(this);
		findViewById(R.id.tv_dy_not_been_see).setOnClickListener(this);
		findViewById(R.id.tv_report).setOnClickListener(this);
		findViewById(R.id.tv_spread).setOnClickListener(this);
		// The helper is given both the target user and the signed-in user.
		spreadHelper = new ProfileSpreadHelper(this, tUser, DamiCommon.getLoginResult(this));
	}

	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		mTitleBar.setLogo(R.drawable.titlebar_back);
		mTitleBar.setTitleText(R.string.setting);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_dy_not_see:
			// The first row hides his dynamics from me (false), and the second hides mine from him
			// (true).
			addBlackList(false);
			break;
		case R.id.tv_dy_not_been_see:
			addBlackList(true);
			break;
		case R.id.tv_report:
			startActivity(ReportActivity.getIntent(mContext, tUser.uid, 7));
			break;
		case R.id.tv_spread:
			spreadHelper.spread();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results are passed on unfiltered, whatever their request code.
		spreadHelper.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * isNotBeSeen: he may not see my dynamics; else I don't see his.
	 */
	private void addBlackList(boolean isNotBeSeen) {
		DamiInfo.addDyBlackList(tUser.uid, isNotBeSeen, new SimpleResponseListener(mContext,
				R.string.request_internet_now) {
			@Override
			public void onSuccess(Object o) {
				BaseNetBean data = (BaseNetBean) o;
				// Only code 0 counts as success; a missing state or any other code is handed to
				// otherCondition.
				if (data.state != null && data.state.code == 0) {
					showToast(R.string.add_black_list_success);
				} else {
					otherCondition(data.state, ProfileSettingActivity.this);
				}
			}
		});
	}
}
