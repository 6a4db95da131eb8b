/*
 * Shows a combined search result list in which users, tribes, meetings and dynamics come back in
 * one response and are laid out as sectioned rows. onCreate reads the search type and text from
 * the Intent, fills the title bar search box and starts a pull refresh. Both refresh callbacks
 * call getSearchResult, which checks listPageManager, sends the search box text with the current
 * page and binds the reply. Page 1 replaces the adapter's rows with section headers plus items,
 * while later pages append items only. doSearch resets paging and clears the adapter before
 * refreshing again.
 */
package com.ralnetia.guiren.ui.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnetia.guiren.DamiInfo;
import com.ralnetia.guiren.R;
import com.ralnetia.guiren.bean.DynamicBean;
import com.ralnetia.guiren.bean.Tribe;
import com.ralnetia.guiren.bean.User;
import com.ralnetia.guiren.bean.net.QueryResult;
import com.ralnetia.guiren.net.volley.SimpleResponseListener;
import com.ralnetia.guiren.support.ListPageManager;
import com.ralnetia.guiren.ui.adapter.SearchAdapter;
import com.ralnetia.guiren.ui.dynamic.detail.DyDetailActivity;
import com.ralnetia.guiren.ui.meeting.detail.MeetingDetailActivity;
import com.ralnetia.guiren.ui.personal.profile.ProfileActivity;
import com.ralnetia.guiren.ui.tribe.TribeDetailActivity;
import com.ralnetia.guiren.view.pulltorefresh.PullToRefreshBase;
import com.ralnetia.guiren.view.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索结果页-全部结果
 * 
 */
public class SearchResultActivity extends AbstractSearchableActivity implements View.OnClickListener {

	private PullToRefreshListView mListView;
        private SearchAdapter mAdapter;
	private ListPageManager listPageManager;
	public static final String KEY_SEARCH_TEXT="search_text";
	public static final String KEY_SEARCH_TYPE="search_type";
	private String searchText;
	private int searchType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
                // Without an extra the type defaults to 5, so setEditTextHint then asks for hint
                // index 4.
                searchType = getIntent().getIntExtra(KEY_SEARCH_TYPE, 5);
                searchText = getIntent().getStringExtra(KEY_SEARCH_TEXT);
                // The text is put into etSearch because each request reads the box, not
                // searchText; the cursor is placed at the end.
                if (searchText != null) {
                    etSearch.setText(searchText);
                    etSearch.setSelection(searchText.length());
                }
		mTitleBar.setIsTitleAlwaysCentered(false);
		setAbContentView(R.layout.general_pulltorefresh_listview);
		mListView = (PullToRefreshListView) findViewById(R.id.listView);
                mAdapter = new SearchAdapter(mContext);
                mListView.setAdapter(mAdapter);
		// Only scroll-to-end loading is on; manual pull down and pull up are both off.
		mListView.setScrollLoadEnabled(true);
		mListView.setPullRefreshEnabled(false);
		mListView.setPullLoadEnabled(false);

		mListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            SearchAdapter.Row row = mAdapter.getItem(position);
                            // Row type picks the target screen: 1 opens a user profile, 2 a tribe
                            // detail, 3 a meeting detail and 4 a dynamic detail. Section headers
                            // are type 0 and match no case, so tapping them does nothing.
                            switch (row.type) {
                                case 1: {
                                    User user = (User) ((SearchAdapter.Item) row).object;
                                    startActivity(ProfileActivity.getIntent(mContext, user.uid));
                                    break;
                                }
                                case 2: {
                                    Tribe tribe = (Tribe) ((SearchAdapter.Item) row).object;
                                    startActivity(TribeDetailActivity.getIntent(mContext, tribe.id));
                                    break;
                                }
                                case 3: {
                                    Tribe tribe = (Tribe) ((SearchAdapter.Item) row).object;
                                    startActivity(MeetingDetailActivity.getIntent(mContext, tribe.id));
                                    break;
                                }
                                case 4: {
                                    DynamicBean.TypeHolder dynamic = (DynamicBean.TypeHolder) ((SearchAdapter.Item) row).object;
                                    startActivity(DyDetailActivity.getIntent(mContext, dynamic.id));
                                    break;
                                }
                            }

			}
		});

		listPageManager = new ListPageManager(mListView);
		// Both directions run the same request; which page is fetched is decided by
		// listPageManager, not by the direction.
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                            getSearchResult();

			}

			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                            getSearchResult();

			}
		});

		showSearchEdit();
		setEditTextHint();
		// Starts the first load through the same refresh path the callbacks above handle.
		mListView.doPullRefreshing(true, 100);

	}

	/**
	 * 
	 * EditText的提示文字的显示
	 */

	private void setEditTextHint(){

		// Passes searchType minus one, so type 3 asks for hint 2.
		etSearch.setHint(SearchActivity.getSearchHint(mContext, searchType-1));
	}


	/**
	 * Builds the Intent whose extras onCreate reads back.
	 */
	public static Intent getIntent(Context context, int type,String searchText) {
		Intent intent = new Intent();
		intent.putExtra(KEY_SEARCH_TYPE, type);
		intent.putExtra(KEY_SEARCH_TEXT, searchText);
		intent.setClass(context, SearchResultActivity.class);
		return intent;
	}

	@Override
	protected AutoCompleteTextView createSearchEditText() {
		return mTitleBar.addSearchEditText();
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {

                    case R.id.ab_cancel: {
                        finish();
                        break;
                    }

                    default:
                        super.onClick(v);
		}
	}



	/**
	 * 请初始化页码信息
	 */
	private void initialPageInfo() {
                listPageManager.restoreDefault();
	}


	/**
	 * 获取搜索结果
	 */

	private void getSearchResult(){
            // The request is sent only when listPageManager allows it. The query is read from
            // etSearch at call time, so whatever is in the box then is what gets searched.
            if (listPageManager.shouldLoadMore(false)) {

                    DamiInfo.searchAll(searchType, etSearch.getText().toString(), null, null, null, listPageManager.getPage(), new SimpleResponseListener(mContext) {

                            @Override
                            public void onSuccess(Object object) {
                                QueryResult ret = (QueryResult) object;
                                // A reply counts as success only when it has a state whose code is
                                // 0; anything else, including a missing state, goes to
                                // otherCondition.
                                if (ret.state != null && ret.state.code == 0) {
                                        if (ret.data != null) {
                                            // Binding runs before updatePage, so bindSearchView
                                            // gets the page number the request was sent with,
                                            // which decides between replacing and appending.
                                            bindSearchView(ret.data,listPageManager.getPage());
                                        }

                                        listPageManager.updatePage(ret);

                                } else {
                                   otherCondition(ret.state,SearchResultActivity.this);
                                }
                            }

                            @Override
                            public void onFinish() {
                                super.onFinish();
                                // Ends the list's pull state once the listener reports that the
                                // request has finished.
                                mListView.onPullComplete();
                            }

                    }, QueryResult.class);
            }


    }

    /**
     * Turns one page of results into adapter rows in a fixed order: users, tribes, meetings,
     * dynamics; a null or empty group adds nothing. On page 1 each group gets a section header
     * first, so 2 users and 1 tribe give header, user, user, header, tribe, five rows, and these
     * replace the adapter's data. On later pages only items are appended.
     */
    private void bindSearchView(QueryResult.DataHolder data, int page) {
        List<SearchAdapter.Row> rowList = new ArrayList<SearchAdapter.Row>();
        int totalCount = 0;
        if (data.user != null && data.user.size() > 0) {
            if (page == 1) rowList.add(new SearchAdapter.Section("用户", 0));
            for (User user : data.user) {
                rowList.add(new SearchAdapter.Item(user, 1));
            }
            totalCount += data.user.size();
        }
        if (data.tribe != null && data.tribe.size() > 0) {
            if (page == 1) rowList.add(new SearchAdapter.Section("圈子", 0));
            for (Tribe tribe : data.tribe) {
                // Marks the shared Tribe bean as a tribe here and as a meeting below, since both
                // lists use the same class.
                tribe.isTribeOrMeeting = true;
                rowList.add(new SearchAdapter.Item(tribe, 2));
            }
            totalCount += data.tribe.size();
        }
        if (data.meeting != null && data.meeting.size() > 0) {
            if (page == 1) rowList.add(new SearchAdapter.Section("会议", 0));
            for (Tribe meeting : data.meeting) {
                meeting.isTribeOrMeeting = false;
                rowList.add(new SearchAdapter.Item(meeting, 3));
            }
            totalCount += data.meeting.size();
        }
        if (data.dynamic != null && data.dynamic.size() > 0) {
            if (page == 1) rowList.add(new SearchAdapter.Section("动态", 0));
            for (DynamicBean.TypeHolder dynamic : data.dynamic) {
                rowList.add(new SearchAdapter.Item(dynamic, 4));
            }
            totalCount += data.dynamic.size();
        }

        if (page == 1) {
            mAdapter.setData(rowList);
        } else {
            mAdapter.addAll(rowList);
        }

        // The empty view is judged by all rows in the adapter, so a later empty page keeps it
        // hidden when earlier rows exist.
        setEmptyListView(mAdapter.getCount());
    }

    /**
     * The empty-state TextView is created and added to the content on the first call, then
     * registered as the list's empty view. Later calls find it through getEmptyView and only
     * switch its visibility.
     */
    private void setEmptyListView(int count) {
        View child = mListView.getRefreshableView().getEmptyView();
        if (child == null) {
            TextView tv = new TextView(this);
            tv.setText("未搜到相关信息");
            tv.setTextColor(getResources().getColor(R.color.text_secondary_light));
            tv.setGravity(Gravity.CENTER);
            child = tv;
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            addContentView(tv, params);
            mListView.getRefreshableView().setEmptyView(tv);
        }
        if (count == 0) {
            child.setVisibility(View.VISIBLE);
        } else {
            child.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops adapter playback when the screen leaves the foreground.
        mAdapter.stopPlay();
    }

    @Override
    public void doFilter(CharSequence s) {

    }

    @Override
    public void doSearch(String s) {
        this.initialPageInfo();
        mAdapter.clear();
        mListView.doPullRefreshing(true, 0);
    }
    
    
}
