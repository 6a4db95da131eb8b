/*
 * Footer for a pull-to-refresh list that switches between two children: a loading row with a
 * progress bar and hint label, and an optional empty view shown when the list has no data. init
 * builds both children and enters the RESET state. The state callbacks then only change the row's
 * visibility and text, while onDataEmpty and onHasData swap which child is visible. The empty view
 * can be replaced or removed at any time through setEmptyView.
 */
package com.ralnetia.guiren.support.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralnetia.guiren.R;
import com.ralnetia.guiren.view.pulltorefresh.ILoadingLayout;
import com.ralnetia.guiren.view.pulltorefresh.LoadingLayout;

public class EmptyLoadingLayout extends LoadingLayout {

	private View emptyView;
	private View loadingView;
	private ProgressBar progressBar;
	private TextView tvLoadingLabel;

	private LayoutInflater inflater;

	public EmptyLoadingLayout(Context context) {
		super(context);
	}

	public EmptyLoadingLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EmptyLoadingLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void init(Context context, AttributeSet attrs) {
		// The inflater has to be set before addChildView runs, because addChildView uses it for
		// the loading row.
		inflater = LayoutInflater.from(context);
		addChildView();
		setState(ILoadingLayout.State.RESET);
	}

	/**
	 * add data and loading child view
	 */
	private void addChildView() {
		loadingView = inflater.inflate(R.layout.pull_to_load_footer, this, false);
		addView(loadingView);
		// These lookups run before the empty view is added, so only the loading row's subtree can
		// match these ids.
		progressBar = (ProgressBar) findViewById(R.id.pull_to_load_footer_progressbar);
		tvLoadingLabel = (TextView) findViewById(R.id.pull_to_load_footer_hint_textview);
		
		setEmptyView(R.layout.pull_to_load_empty_footer);
	}

	/**
	 * set empty view by layout id
	 * @param id layout id
	 */
	public void setEmptyView(int id) {
		setEmptyView(LayoutInflater.from(getContext()).inflate(id, this, false));
	}
	/**
	 * set empty view by view object
	 * @param view empty view
	 */
	public void setEmptyView(View view) {
		// The old empty view is detached first so two never sit in the layout together. Passing
		// null leaves no empty view, and onDataEmpty then does nothing.
		if (emptyView != null) {
			removeView(emptyView);
		}
		emptyView = view;
		if (emptyView != null) {
			addView(emptyView);
		} 
	}

	@Override
	public int getContentSize() {
		return 0;
	}

	@Override
	protected View createLoadingView(Context context, AttributeSet attrs) {
		return null;
	}

	@Override
	protected void onReset() {
		tvLoadingLabel.setText(R.string.pull_to_refresh_header_hint_loading);
		// A reset also brings the loading row back and hides the empty view. The label is set
		// INVISIBLE rather than GONE, so it keeps its space in the layout.
		onHasData();
		progressBar.setVisibility(View.GONE);
		tvLoadingLabel.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void onNoMoreData() {
		progressBar.setVisibility(View.GONE);
		tvLoadingLabel.setVisibility(View.VISIBLE);
		tvLoadingLabel.setText(R.string.pushmsg_center_no_more_msg);
	}

	@Override
	protected void onRefreshing() {
		progressBar.setVisibility(View.VISIBLE);
		tvLoadingLabel.setVisibility(View.VISIBLE);
		tvLoadingLabel.setText(R.string.pull_to_refresh_header_hint_loading);
	}

	@Override
	public void onDataEmpty(int dataContainerHeight) {
		// This is skipped while refreshing so a running load keeps its progress row on screen. The
		// empty view is sized to the container height, so a 600 px list body gets a 600 px empty
		// view, and the loading row is hidden.
		if (emptyView != null && getState() != ILoadingLayout.State.REFRESHING) {
			if (emptyView.getHeight() != dataContainerHeight) {
				emptyView.getLayoutParams().height = dataContainerHeight;
			}
			emptyView.setVisibility(View.VISIBLE);
			loadingView.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onHasData() {
		loadingView.setVisibility(View.VISIBLE);
		if (emptyView != null) {
			emptyView.setVisibility(View.GONE);
		}
	}
}
