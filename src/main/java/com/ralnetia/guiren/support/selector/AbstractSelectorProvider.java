/*
 * Supplies one panel of a selector whose visibility follows each selection passed to
 * onChangeSelector. A subclass answers isSelectSelf and builds its view in newViewInstance; the
 * view is created and added to the shared container only the first time it must show, and after
 * that only its visibility changes. SelectorManager registers itself through setSelectorManager
 * and swaps callback for a wrapper, so getIOnSelect returns the wrapped callback once the manager
 * exists.
 */
package com.ralnetia.guiren.support.selector;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnetia.guiren.R;
import com.ralnetia.guiren.utils.MyUtils;

public abstract class AbstractSelectorProvider<T> {
	protected View viewContent;//显示的内容部分
	protected LayoutInflater inflater;
	protected Context context;
	protected ViewGroup layoutContainer;//放置这些viewContent的总容器
	protected SelectorManager.IOnSelect callback;
	private SelectorManager selectorManager;
	public AbstractSelectorProvider(LayoutInflater inflater, ViewGroup layoutContainer ,SelectorManager.IOnSelect callback) {
		this.context = layoutContainer.getContext();
		this.inflater = inflater;
		this.layoutContainer = layoutContainer;
		
		this.callback = callback;
	}
	public void setSelectorManager(SelectorManager selectorManager){
		this.selectorManager = selectorManager;
	}
	public void onChangeSelector(T selected){

		// Selecting the panel that is already visible acts as a toggle: onShowTwice closes the
		// whole selector instead of showing the panel again.
		if(isSelectSelf(selected))//如果选中的是此内容，则显示（已显示则隐藏整体）
			if(isVisible())
				onShowTwice();
			else{
				showContent();
			}
		else
			hideContent();
	}
	protected void onShowTwice(){
		// Without a registered manager, a second selection of a visible panel does nothing.
		if(selectorManager!=null)
			selectorManager.hide();
	};
	protected abstract boolean isSelectSelf(T select);
	boolean isVisible(){
		return viewContent!=null && viewContent.getVisibility()==View.VISIBLE;
	}
	void hideContent(){
		if(viewContent!=null)
			viewContent.setVisibility(View.GONE);
	}
	void showContent(){
		confirmViewExist();
		viewContent.setVisibility(View.VISIBLE);
	}
	void confirmViewExist(){
		// newViewInstance runs once per provider, and its result is added to layoutContainer only
		// at that moment.
		if(viewContent==null){
			viewContent = newViewInstance();
			layoutContainer.addView(viewContent);
		}
	}

	protected abstract View newViewInstance();
	/**
	 * 获取默认ListView
	 * @return
	 */
	protected ListView getDefaultListView(){
		// attachToRoot is false, so the list gets layout params of the container's type without
		// being added to it; confirmViewExist adds it later.
		ListView listView = (ListView) inflater.inflate(R.layout.general_listview, layoutContainer,false);
		listView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
		listView.setVerticalScrollBarEnabled(false);
		listView.setBackgroundColor(Color.WHITE);
		int padding = MyUtils.dip2px(context,10);
        listView.setPadding(padding,0, padding,0);//距离左右10dp
		return listView;
	}
	
	public SelectorManager.IOnSelect getIOnSelect() {
		return callback;
	}
	public void setIOnSelect(SelectorManager.IOnSelect callback){
		this.callback = callback;
	}
	
	/**如果text被选中，请把选中状态回显出来*/
	protected void onTextSelect(TextView tv,boolean select) {
		if(select){
            tv.setTextColor(context.getResources().getColor(R.color.blue));
		}else{
            tv.setTextColor(context.getResources().getColor(R.color.text_primary_light));
		}
	}
    
}
