/*
 * Builds the search home around a ViewPager of four TagFragment pages and a single shared request
 * for suggested tags. The activity owns the tag state. getSearchTag sets isLoadingTag and calls
 * onLoadingStart on every ILoadingCallback fragment attached at that moment, and the answer ends
 * in onLoadingSuccess with tagBean set or in onLoadingFailed with tagBean cleared. Text searched
 * in the title bar goes to startSearch with TYPE_ALL. The static startSearch overloads send each
 * type either to NewSearchResultActivity or to SearchResultActivity.
 */
package com.ralnetia.guiren.ui.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.ralnetia.guiren.DamiInfo;
import com.ralnetia.guiren.R;
import com.ralnetia.guiren.bean.net.SearchTagResult;
import com.ralnetia.guiren.net.volley.SimpleResponseListener;
import com.ralnetia.guiren.ui.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The search home: a search edit for all results, and a page of suggested tags for each of
 * people, meetings, tribes and dynamics (types 0 to 3, the TagFragments). The tags are fetched
 * once for all pages.
 */
public class SearchActivity extends BaseActivity implements ISearchListener, View.OnClickListener {

	public static final int TYPE_USER = 0;
	public static final int TYPE_MEETING = 1;
	public static final int TYPE_TRIBE = 2;
	public static final int TYPE_DYNAMIC = 3;
	/**
	 * TYPE_ALL matches no tab. It selects the generic hint and the grouped result screen.
	 */
	public static final int TYPE_ALL = 4;

	/**
	 * A tag page follows the fetching of the tags.
	 */
	public interface ILoadingCallback {
		void onLoadingStart();

		void onLoadingSuccess();

		void onLoadingFailed();
	}

	/**
	 * Tab i shows page i, and page i is TagFragment.newInstance(i), so this order must match the
	 * TYPE_ constants 0 to 3.
	 */
	private static final int[] TAB_IDS = { R.id.tv_search_people, R.id.tv_search_meeting,
			R.id.tv_search_tribe, R.id.tv_search_dynamic };

	private SearchTagResult tagBean;
	private boolean isLoadingTag;
	private ViewPager viewPager;
	private AutoCompleteTextView etSearch;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTitleBar();
		mTitleBar.setLogo(R.drawable.titlebar_back);
		etSearch = mTitleBar.addSearchEditText();
		etSearch.setCompoundDrawablesWithIntrinsicBounds(R.drawable.titlebar_search_blue, 0, 0, 0);
		etSearch.setHint(getSearchHint(mContext, TYPE_ALL));
		SearchEditHelper.setUpSearchEditText(etSearch, this);
		mTitleBar.titleTextBtn.setVisibility(View.GONE);

		setAbContentView(R.layout.activity_search);
		for (int i = 0; i < TAB_IDS.length; i++) {
			View tab = findViewById(TAB_IDS[i]);
			// The index stored as the tag lets a single onClick serve all four tabs.
			tab.setTag(i);
			tab.setOnClickListener(this);
		}
		viewPager = (ViewPager) findViewById(R.id.vp_tags);
		// A limit of 3 with four pages keeps every built page alive from any position, so every
		// TagFragment stays reachable from getLoadingCallbacks.
		viewPager.setOffscreenPageLimit(3);
		viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return TagFragment.newInstance(position);
			}

			@Override
			public int getCount() {
				return TAB_IDS.length;
			}
		});
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectTab(position);
			}
		});
		selectTab(0);
		// Only fragments present when the answer arrives get the success or failure call, so pages
		// built later read getTagBean and isLoadingTag instead.
		getSearchTag();
	}

	@Override
	public void onClick(View v) {
		viewPager.setCurrentItem((Integer) v.getTag());
	}

	private void selectTab(int position) {
		for (int i = 0; i < TAB_IDS.length; i++) {
			TextView tab = (TextView) findViewById(TAB_IDS[i]);
			// Both the selected state and the text color follow the position, so each tab is reset
			// on every call.
			tab.setSelected(i == position);
			tab.setTextColor(getResources().getColor(i == position ? R.color.blue : R.color.text_primary_light));
		}
	}

	public SearchTagResult getTagBean() {
		return tagBean;
	}

	public boolean isLoadingTag() {
		return isLoadingTag;
	}

	/**
	 * Fetches the suggested tags (again, after a failure).
	 */
	public void getSearchTag() {
		// Set before the start callbacks run, so a page that reads isLoadingTag during
		// onLoadingStart sees true.
		isLoadingTag = true;
		for (ILoadingCallback callback : getLoadingCallbacks()) {
			callback.onLoadingStart();
		}
		DamiInfo.getSearchTagList(new SimpleResponseListener(mContext) {
			@Override
			public void onSuccess(Object o) {
				SearchTagResult result = (SearchTagResult) o;
				// Cleared before either outcome is announced, so pages that check isLoadingTag in
				// their callback see the loading as finished.
				isLoadingTag = false;
				if (result.state != null && result.state.code == 0) {
					tagBean = result;
					for (ILoadingCallback callback : getLoadingCallbacks()) {
						callback.onLoadingSuccess();
					}
				} else {
					// notifyFailed also clears tagBean, so a failed retry drops tags from an
					// earlier success.
					notifyFailed();
					otherCondition(result.state, SearchActivity.this);
				}
			}

			@Override
			public void onFailure(Object o) {
				// Failure and timeout keep the listener's own handling through super, and both
				// still end the loading state so the pages are not left waiting.
				super.onFailure(o);
				notifyFailed();
			}

			@Override
			public void onTimeOut() {
				super.onTimeOut();
				notifyFailed();
			}
		});
	}

	private void notifyFailed() {
		isLoadingTag = false;
		tagBean = null;
		for (ILoadingCallback callback : getLoadingCallbacks()) {
			callback.onLoadingFailed();
		}
	}

	/**
	 * Built on each call from the fragment manager, so the list holds only fragments attached at
	 * that moment.
	 */
	private List<ILoadingCallback> getLoadingCallbacks() {
		List<ILoadingCallback> list = new ArrayList<ILoadingCallback>();
		// The null check covers a fragment manager that has no fragment list yet.
		if (getSupportFragmentManager().getFragments() != null) {
			for (Fragment f : getSupportFragmentManager().getFragments()) {
				if (f instanceof ILoadingCallback) {
					list.add((ILoadingCallback) f);
				}
			}
		}
		return list;
	}

	@Override
	public void doFilter(CharSequence content) {
	}

	@Override
	public void doSearch(String content) {
		// An empty query opens no result screen.
		if (!TextUtils.isEmpty(content)) {
			startSearch(mContext, TYPE_ALL, content);
		}
	}

	/**
	 * The hint of a search edit: index 0 people, 1 meetings, 2 tribes, 3 dynamics, else anything.
	 */
	public static String getSearchHint(Context context, int index) {
		int[] labels = { R.string.search_people, R.string.search_meeting, R.string.search_tribe,
				R.string.search_dynamic };
		// For example, index 1 gives the search string followed by the meeting string. TYPE_ALL,
		// which is 4, falls outside 0 to 3 and gets input_search_content.
		if (index >= 0 && index < labels.length) {
			return context.getString(R.string.search) + context.getString(labels[index]);
		}
		return context.getString(R.string.input_search_content);
	}

	public static void startSearch(Context context, int type, String text) {
		startSearch(context, type, text, 0);
	}

	/**
	 * Searches text in one kind: subType is the kind's own search type (people: 0 all,
	 * 1 company, 2 industry; meetings, tribes: 0 all, 1 industry). Dynamics and all kinds
	 * together are shown grouped by SearchResultActivity.
	 */
	public static void startSearch(Context context, int type, String text, int subType) {
		// People and tribes share one bundle builder, and meetings use their own, with null as its
		// third argument. Dynamics and any other type, including TYPE_ALL, go to
		// SearchResultActivity with its own codes 4 and 5.
		switch (type) {
		case TYPE_USER:
		case TYPE_TRIBE:
			startSearch(context, type, text, BaseSearchFragment.getBundle(subType, text));
			break;
		case TYPE_MEETING:
			startSearch(context, type, text, SearchMeetingFragment.getBundle(subType, text, null));
			break;
		case TYPE_DYNAMIC:
			context.startActivity(SearchResultActivity.getIntent(context, 4, text));
			break;
		default:
			context.startActivity(SearchResultActivity.getIntent(context, 5, text));
			break;
		}
	}

	public static void startSearch(Context context, int type, String text, Bundle args) {
		// Only args reaches the result screen, so the query travels inside it, as both bundle
		// builders above are given the text.
		context.startActivity(NewSearchResultActivity.getIntent(context, type, args));
	}
}
