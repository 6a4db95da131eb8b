/*
 * Frame that stacks a status view under a content view. Each show method makes one of the two
 * visible and hides the other. The status view's first child is an indicator that is shown only
 * while loading, and its second child is a TextView whose text and click listener change with the
 * state.
 */
package com.ralnetia.guiren.support.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralnetia.guiren.R;

/**
 * 帮助类实现数据填充之前显示提示界面的view
 * <p>
 * 通常地，我们会比如当listview第一次未加载数据时显示loading信息。 这个类中两个子view<br>
 * （1）layoutLoading——用于显示加载状态、错误信息、为空信息 <br>
 * （2）layoutContent——真正显示的内容视图<br>
 * 使用说明：1.通过此类的{@link #addContentView(LayoutInflater, View)}添加内容视图<br>
 * 2.调用合适的状态的显示方法 如{@link #showErrorView(View.OnClickListener)}<br>
 * 3.数据加载好后调用{@link #showContent()}<br>
 * 4.还原loading界面调用{@link #showLoadingView(int)}
 * 
 */
public class LoadingHelperLayout extends FrameLayout {

	/**
	 * Both fields are null until addContentView runs, so every show method must be called after
	 * it.
	 */
	public View layoutLoading;
	public View layoutContent;

	public LoadingHelperLayout(Context context) {
		super(context);
	}

	public void addContentView(LayoutInflater inflater, View contentView) {
		if (inflater == null) {
			inflater = LayoutInflater.from(getContext());
		}

		layoutContent = contentView;
		// The status view is inflated without a parent, so its layout params come from the params
		// built below and not from the layout's root attributes.
		layoutLoading = inflater.inflate(R.layout.layout_fetch_data, null);

		LayoutParams params = new LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		addView(layoutLoading, params);
		// The content is added after the status view, so it is drawn on top whenever both are
		// visible.
		addView(contentView, params);
	}

	/**
	 * 显示正在获取数据的状态信息
	 * 
	 * @param strId
	 *            loading text
	 */
	public void showLoadingView(int strId) {
		// Clearing the listener stops a retry handler left over from an earlier error state from
		// firing while loading.
		layoutContent.setVisibility(View.GONE);
		layoutLoading.setVisibility(View.VISIBLE);
		((ViewGroup) layoutLoading).getChildAt(0).setVisibility(View.VISIBLE);
		((ViewGroup) layoutLoading).getChildAt(1).setOnClickListener(null);
		((TextView) ((ViewGroup) layoutLoading).getChildAt(1)).setText(strId);
	}

	/**
	 * 显示获取到的内容
	 */
	public void showContent() {
		layoutContent.setVisibility(View.VISIBLE);
		layoutLoading.setVisibility(View.GONE);
	}

	/**
	 * 显示错误状态界面
	 * 
	 * @param listenerRetry
	 *            点击重试事件的监听器。 null为不响应点击
	 */
	public void showErrorView(OnClickListener listenerRetry) {
		layoutContent.setVisibility(View.GONE);
		layoutLoading.setVisibility(View.VISIBLE);
		((ViewGroup) layoutLoading).getChildAt(0).setVisibility(View.GONE);
		((ViewGroup) layoutLoading).getChildAt(1).setOnClickListener(
				listenerRetry);
		((TextView) ((ViewGroup) layoutLoading).getChildAt(1))
				.setText(R.string.loading_error_click_retry);
	}

	/**
	 * 显示空结果界面
	 * 
	 * @param textRes
	 *            提示文本的id
	 */
	public void showEmptyView(int textRes) {
		layoutContent.setVisibility(View.GONE);
		layoutLoading.setVisibility(View.VISIBLE);
		((ViewGroup) layoutLoading).getChildAt(0).setVisibility(View.GONE);
		((ViewGroup) layoutLoading).getChildAt(1).setOnClickListener(null);
		((TextView) ((ViewGroup) layoutLoading).getChildAt(1))
				.setText(textRes);
	}
}
