/*
 * Coordinates several AbstractSelectorProvider panels that share one container. show makes the
 * container visible and lets every provider show or hide its own panel for the selection, while
 * hide closes the container and every panel. The constructor wraps each provider's callback so
 * that a selection closes the selector first, and a touch handled by the container itself also
 * closes it.
 */
package com.ralnetia.guiren.support.selector;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class SelectorManager<T> {
	
	LayoutInflater layoutInflater;
	List<AbstractSelectorProvider> providerList = new ArrayList<AbstractSelectorProvider>(3);//每个item表示一种处理方式
	ViewGroup layoutContainer;
	Context context;
	
	public SelectorManager(Context context,ViewGroup selectorContainerLayout,List<AbstractSelectorProvider> selectorList) {
		this.layoutContainer = selectorContainerLayout;
		this.context = context;
		layoutInflater = LayoutInflater.from(context);
		this.providerList = selectorList;
		
		for(AbstractSelectorProvider selectorProvider:providerList){
			// Because hide calls onHide on every wrapped callback, listeners receive onHide first
			// and the selecting provider's onSelect after it.
			selectorProvider.setIOnSelect(getWrappedIOnSelect(selectorProvider.getIOnSelect()));
			selectorProvider.setSelectorManager(this);
		}
		
		layoutContainer.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hide();
				
				return true;
			}
		});
	}
	public IOnSelect getWrappedIOnSelect(final IOnSelect callback) {
		return new IOnSelect() {
			
			@Override
			public void onSelect(Object object) {
				hide();
				callback.onSelect(object);
			}

			@Override
			public void onHide() {
				callback.onHide();
				
			}
		};
	}
    
	public void show(T selected){
        // A null selection is accepted only when there is a single provider; with two or more, the
        // call is ignored and nothing changes.
        if(selected == null && providerList.size()>1)
            return;
        if(layoutContainer.getVisibility()!= View.VISIBLE)
		    layoutContainer.setVisibility(View.VISIBLE);
		int len= providerList.size();
		for(int i=0;i<len;i++){
			providerList.get(i).onChangeSelector(selected);
		}
	}
	
	public void hide(){
		layoutContainer.setVisibility(View.GONE);
		for(AbstractSelectorProvider selectorProvider:providerList){
			selectorProvider.getIOnSelect().onHide();
			selectorProvider.hideContent();
		}
	}
	public static interface IOnSelect{
		
		void onSelect(Object param);
		/**Manager隐藏了*/
		void onHide();
	}
}
