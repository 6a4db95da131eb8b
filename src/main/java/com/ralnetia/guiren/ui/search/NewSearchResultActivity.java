package com.ralnetia.guiren.ui.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnetia.guiren.R;
import com.ralnetia.guiren.ui.activity.BaseActivity;

/**
 * The results of a search in one kind (SearchActivity's type 0 people, 1 meetings, 2 tribes),
 * shown by that kind's fragment with the given arguments. The title bar holds the fragment's
 * selector (a label with an arrow) and the search edit.
 */
public class NewSearchResultActivity extends BaseActivity implements ISearchListener {

	/**
	 * A result fragment whose selector panel the title bar's label opens.
	 */
	public interface ISelectorInvoker {
		void showSelector();
	}

	private TextView tvSelector;
	private ImageView ivArrow;
	private EditText etSearch;
	private Fragment fragment;

	public static Intent getIntent(Context context, int type, Bundle args) {
		Intent intent = new Intent(context, NewSearchResultActivity.class);
		intent.putExtra("type", type);
		intent.putExtra("args", args);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTitleBar();
		mTitleBar.setLogo(R.drawable.titlebar_back);
		mTitleBar.titleTextBtn.setVisibility(View.GONE);
		View titleView = mInflater.inflate(R.layout.layout_title_bar_search_spec, mTitleBar.centerLayout, false);
		mTitleBar.centerLayout.addView(titleView);
		mTitleBar.setIsTitleAlwaysCentered(false);
		tvSelector = (TextView) titleView.findViewById(R.id.tv_select);
		ivArrow = (ImageView) titleView.findViewById(R.id.iv_select_drop);
		etSearch = (EditText) titleView.findViewById(R.id.et_search);
		SearchEditHelper.setUpSearchEditText(etSearch, this);

		int type = getIntent().getIntExtra("type", SearchActivity.TYPE_USER);
		Bundle args = getIntent().getBundleExtra("args");
		if (args == null) {
			args = new Bundle();
		}
		etSearch.setHint(SearchActivity.getSearchHint(mContext, type));
		// in a meeting industry search the text is the industry, shown by the fragment's filter
		if (!(type == SearchActivity.TYPE_MEETING && args.getInt("type") == SearchMeetingFragment.TYPE_SEARCH_INDUSTRY)) {
			String text = args.getString("search");
			if (!TextUtils.isEmpty(text)) {
				etSearch.setText(text);
				etSearch.setSelection(text.length());
			}
		}

		View selector = titleView.findViewById(R.id.layout_select_switch);
		if (type == SearchActivity.TYPE_MEETING) {
			// the meeting list has its own filter bar
			selector.setVisibility(View.GONE);
		} else {
			selector.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (fragment instanceof ISelectorInvoker) {
						((ISelectorInvoker) fragment).showSelector();
					}
				}
			});
		}

		fragment = getSupportFragmentManager().findFragmentById(R.id.content);
		if (fragment == null) {
			if (type == SearchActivity.TYPE_MEETING) {
				fragment = new SearchMeetingFragment();
			} else if (type == SearchActivity.TYPE_TRIBE) {
				fragment = new SearchTribeFragment();
			} else {
				fragment = new SearchUserFragment();
			}
			fragment.setArguments(args);
			getSupportFragmentManager().beginTransaction().add(R.id.content, fragment).commit();
		}
	}

	public void changeSelectorText(String text) {
		tvSelector.setText(text);
	}

	public void rotateOn() {
		ivArrow.animate().rotation(180).setDuration(200).start();
	}

	public void rotateOff() {
		ivArrow.animate().rotation(0).setDuration(200).start();
	}

	@Override
	public void doFilter(CharSequence content) {
	}

	@Override
	public void doSearch(String content) {
		if (fragment instanceof ISearchListener) {
			((ISearchListener) fragment).doSearch(content);
		}
	}
}
