package com.ralnetia.guiren.view.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Base of the headers and footers of PullToRefreshBase. setState calls the onXxx hook of the new
 * state; subclasses build their content in init (by default from createLoadingView).
 */
public abstract class LoadingLayout extends FrameLayout implements ILoadingLayout {

	private State mCurState = State.NONE;
	private State mPreState = State.NONE;

	public LoadingLayout(Context context) {
		this(context, null);
	}

	public LoadingLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public LoadingLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	protected void init(Context context, AttributeSet attrs) {
		View container = createLoadingView(context, attrs);
		addView(container, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	@Override
	public void setState(State state) {
		if (mCurState != state) {
			mPreState = mCurState;
			mCurState = state;
			onStateChanged(state, mPreState);
		}
	}

	@Override
	public State getState() {
		return mCurState;
	}

	protected State getPreState() {
		return mPreState;
	}

	@Override
	public void onPull(float scale) {
	}

	protected void onStateChanged(State curState, State oldState) {
		switch (curState) {
		case RESET:
			onReset();
			break;
		case PULL_TO_REFRESH:
			onPullToRefresh();
			break;
		case RELEASE_TO_REFRESH:
			onReleaseToRefresh();
			break;
		case REFRESHING:
			onRefreshing();
			break;
		case NO_MORE_DATA:
			onNoMoreData();
			break;
		default:
			break;
		}
	}

	protected void onReset() {
	}

	protected void onPullToRefresh() {
	}

	protected void onReleaseToRefresh() {
	}

	protected void onRefreshing() {
	}

	protected void onNoMoreData() {
	}

	/**
	 * The list holding this footer has no data; a footer with an empty view shows it at
	 * dataContainerHeight.
	 */
	public void onDataEmpty(int dataContainerHeight) {
	}

	/** The list holding this footer has data again. */
	public void onHasData() {
	}

	@Override
	public abstract int getContentSize();

	protected abstract View createLoadingView(Context context, AttributeSet attrs);
}
