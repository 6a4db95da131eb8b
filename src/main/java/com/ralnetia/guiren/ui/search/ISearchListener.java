package com.ralnetia.guiren.ui.search;

/**
 * The interface to listen on search status.
 * 
 */
public interface ISearchListener {
	
	
	/**
	 * @param content 输入框内容的改变
	 */
	void doFilter(CharSequence content);
	
	/**
	 * @param content 执行搜索
	 */
	void doSearch(String content);
	
	
}
