/*
 * Keeps paging state for a pull-to-refresh list that runs in one of two modes, a normal list or a
 * search, each with its own page number and "no more data" flag. Callers read getPage for the next
 * request, pass the response's PageInfo to parsePageInfo, and call isFull before loading more.
 * doSearch switches to search mode and starts a refresh. doFilter with empty text, or outside
 * search mode, returns to the list and hands the text to the adapter's filter.
 */
package com.ralnetia.guiren.support;

import com.ralnetia.guiren.bean.PageInfo;
import com.ralnetia.guiren.ui.adapter.SearchableAdapter;
import com.ralnetia.guiren.ui.search.ISearchListener;
import com.ralnetia.guiren.utils.Logger;
import com.ralnetia.guiren.view.pulltorefresh.PullToRefreshBase;

import java.util.ArrayList;
import java.util.List;

public class AbstractSearchHolder<T> implements ISearchListener{


	public int searchListPage = 1;
	public int listPage = 1;
	
	public boolean isFullSearch = false;
	public boolean isFullList = false;

	public boolean isSearchMode = false;
	
	public String searchText = "";
	
	public List<T> mSearchUserList = new ArrayList<T>();

	private PullToRefreshBase mListView;
	private SearchableAdapter mAdapter;
	
	public AbstractSearchHolder(PullToRefreshBase listView,SearchableAdapter adapter) {
		this.mListView = listView;
		this.mAdapter = adapter;
	}

	/**
	 * A hasMore of 0 marks the active mode full; otherwise its page counter moves on, so page 1
	 * with hasMore 1 becomes page 2 for the next load.
	 */
	public void parsePageInfo(PageInfo pageInfo){
		if(pageInfo == null)
			return;
		Logger.d(this, "pageInfo hasMore= "+pageInfo.hasMore+" listPage = "+listPage);
		if(isSearchMode){
			isFullSearch = (pageInfo.hasMore == 0);
			if(!isFullSearch)
				searchListPage++;
			mListView.setHasMoreData(isFullSearch?false:true);
		}else{
			isFullList = (pageInfo.hasMore == 0);
			if(!isFullList)
				listPage++;
			mListView.setHasMoreData(isFullList?false:true);
		}
		
	}
	
	public void setIsFull(){
		if(isSearchMode){
			mListView.setHasMoreData(isFullSearch?false:true);
		}else{
			mListView.setHasMoreData(isFullList?false:true);
		}
	}
	
	/**
	 * On refresh, the active mode goes back to page 1 and not full, and false is returned so the
	 * reload always proceeds; otherwise the stored flag for the current mode is returned.
	 */
	public boolean isFull(boolean isRefresh){
		boolean isFull = false;
		if(isRefresh){
			if(isSearchMode) {
				this.searchListPage = 1;
				isFullSearch = false;
			}
			else {
				listPage = 1;
				isFullList = false;
			}
			setIsFull();
		}else{
			isFull = isFull();
		}
		return isFull;
	}
	
	public boolean isFull(){
		setIsFull();
		return isSearchMode ? isFullSearch : isFullList;
	}
	 

    public int getPage(){
		return isSearchMode?searchListPage:listPage;
	}

    @Override
	public void doSearch(String content) {
		searchText = content;
		isSearchMode = true;
		mSearchUserList.clear();
		isFullSearch = false;
		mListView.doPullRefreshing(true, 0);
		
	}

	@Override
	public void doFilter(CharSequence cs) {
		// While searching, non-empty text does nothing; clearing the text leaves search mode.
		if(isSearchMode&&cs.length()>0){
			
		}else{
			isSearchMode = false;
			searchText = "";
			mAdapter.getFilter().filter(cs);
		}
		
	}

	public String getSearchText() {
		return searchText;
	}
}
