/*
 * Opens one list of users in R.id.content and titles it to match. The list is chosen from the
 * "type" and "uid" extras and from whether uid is the signed-in user. The fragment is added only
 * on the first create, and getSearchListener finds whichever fragment sits in that container by
 * its id. Each change to the title bar's search text goes to the fragment's doFilter, and the
 * keyboard's search key sends the trimmed text to doSearch. The static builders supply the intent
 * extras, the fragment arguments and the add or delete broadcasts that the list screens use.
 */
package com.ralnetia.guiren.ui.personal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.ralnetia.guiren.DamiCommon;
import com.ralnetia.guiren.R;
import com.ralnetia.guiren.bean.User;
import com.ralnetia.guiren.ui.activity.BaseActivity;
import com.ralnetia.guiren.ui.search.ISearchListener;
import com.ralnetia.guiren.utils.ViewUtils;

/**
 * A user's follows (type 0) or fans (type 1). My own follows come from the phone
 * (FollowersFragment), another user's from the server (HisFollowersFragment); fans from the
 * server (FansFragment). The title bar's search box filters the rows; the search key asks the
 * server.
 */
public class ContactActivity extends BaseActivity {

	public static final int TYPE_FOLLOW = 0;
	public static final int TYPE_FANS = 1;

	/**
	 * Actions of the broadcasts built below. The add broadcast carries a User under "user", and
	 * the delete broadcast carries a uid under "uid".
	 */
	public static final String ACTION_UPDATE_LIST_ADD = "com.ralnetia.guiren.ACTION_UPDATE_LIST_ADD";
	public static final String ACTION_UPDATE_LIST_DELETE = "com.ralnetia.guiren.ACTION_UPDATE_LIST_DELETE";

	private int type;
	private String uid;
	private boolean isMyself;
	private AutoCompleteTextView etSearch;

	public static Intent getIntent(Context context, int type, String uid) {
		Intent intent = new Intent(context, ContactActivity.class);
		intent.putExtra("type", type);
		intent.putExtra("uid", uid);
		return intent;
	}

	/**
	 * The arguments of the list fragments.
	 */
	public static Bundle getBundle(String uid) {
		Bundle bundle = new Bundle();
		bundle.putString("uid", uid);
		return bundle;
	}

	/**
	 * Tells my follow list that I follow this user now.
	 */
	public static Intent getAddBroadcastIntent(User user) {
		Intent intent = new Intent(ACTION_UPDATE_LIST_ADD);
		intent.putExtra("user", user);
		return intent;
	}

	public static Intent getDeleteBroadcastIntent(String uid) {
		Intent intent = new Intent(ACTION_UPDATE_LIST_DELETE);
		intent.putExtra("uid", uid);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		type = getIntent().getIntExtra("type", TYPE_FOLLOW);
		uid = getIntent().getStringExtra("uid");
		User login = DamiCommon.getLoginResult(this);
		// Without a signed-in user there is nothing to compare uid with, and without a target uid
		// no list can be fetched, so the activity closes before it builds any view.
		if (login == null || TextUtils.isEmpty(uid)) {
			finish();
			return;
		}
		// isMyself picks both the follow fragment and the wording of the title. The call is made
		// on uid because uid was checked non-empty above.
		isMyself = uid.equals(login.uid);
		initTitleBar();
		// A negative count shows the bare title; updateTitle is public, so a later call can add
		// the count.
		updateTitle(-1);
		// On recreation the fragment manager restores the earlier fragment, and a new one here
		// would replace it and lose its state.
		if (savedInstanceState == null) {
			Fragment fragment;
			// Type 1 always gets FansFragment, whoever uid is. Only the follow lists split on
			// isMyself, and any type other than 1 is treated as a follow list.
			if (type == TYPE_FANS) {
				fragment = new FansFragment();
			} else if (isMyself) {
				fragment = new FollowersFragment();
			} else {
				fragment = new HisFollowersFragment();
			}
			fragment.setArguments(getBundle(uid));
			getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment).commit();
		}
	}

	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		mTitleBar.setLogo(R.drawable.titlebar_back);
		View search = mTitleBar.addRightButtonView(R.drawable.titlebar_search);
		search.setId(R.id.ab_search);
		search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleSearch();
			}
		});
	}

	/**
	 * The search box takes the title's place while shown; hiding it shows every row again.
	 */
	private void toggleSearch() {
		// The box is built on the first tap, with its listeners attached only then. Later taps
		// only swap its visibility with the title text.
		if (etSearch == null) {
			etSearch = mTitleBar.addContactSearchEditText();
			etSearch.setHint(R.string.input_search_content);
			etSearch.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
			etSearch.addTextChangedListener(new ViewUtils.SimpleWatcher() {
				@Override
				public void afterTextChanged(Editable s) {
					// The listener is looked up on every change, so it is null and typing does
					// nothing when the fragment in content does not implement ISearchListener.
					ISearchListener listener = getSearchListener();
					if (listener != null)
						listener.doFilter(s.toString());
				}
			});
			etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					ISearchListener listener = getSearchListener();
					String text = v.getText().toString().trim();
					// An empty or all-blank query is not sent. Returning true still consumes the
					// editor action in every case.
					if (listener != null && text.length() > 0)
						listener.doSearch(text);
					return true;
				}
			});
			mTitleBar.titleTextBtn.setVisibility(View.GONE);
			etSearch.requestFocus();
		} else if (etSearch.getVisibility() == View.VISIBLE) {
			// Clearing the text first fires afterTextChanged with an empty string, which resets
			// the fragment's filter before the box hides.
			etSearch.setText("");
			etSearch.setVisibility(View.GONE);
			mTitleBar.titleTextBtn.setVisibility(View.VISIBLE);
		} else {
			etSearch.setVisibility(View.VISIBLE);
			mTitleBar.titleTextBtn.setVisibility(View.GONE);
			etSearch.requestFocus();
		}
	}

	private ISearchListener getSearchListener() {
		Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content);
		// Returns null when the container holds no fragment or holds one that does not implement
		// ISearchListener.
		return fragment instanceof ISearchListener ? (ISearchListener) fragment : null;
	}

	/**
	 * "My follows (12)"; a negative count shows the title alone.
	 */
	public void updateTitle(int count) {
		int titleRes;
		if (type == TYPE_FANS) {
			titleRes = isMyself ? R.string.my_fans : R.string.his_fans;
		} else {
			titleRes = isMyself ? R.string.my_follow : R.string.his_follow;
		}
		String title = getString(titleRes);
		// For example, a count of 12 appends "(12)" to the title, and a count of 0 still shows
		// "(0)".
		mTitleBar.setTitleText(count < 0 ? title : title + "(" + count + ")");
	}
}
