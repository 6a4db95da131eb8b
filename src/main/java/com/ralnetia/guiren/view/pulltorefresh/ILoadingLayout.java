package com.ralnetia.guiren.view.pulltorefresh;

/**
 * A header or footer that shows the state of a pull-to-refresh view.
 */
public interface ILoadingLayout {

	enum State {
		/** Initial state, before anything was set. */
		NONE,
		/** Nothing going on. */
		RESET,
		/** Pulled, but not far enough to refresh on release. */
		PULL_TO_REFRESH,
		/** Pulled far enough: releasing starts the refresh. */
		RELEASE_TO_REFRESH,
		/** Refreshing or loading more. */
		REFRESHING,
		/** The footer has no more data to load. */
		NO_MORE_DATA,
	}

	void setState(State state);

	State getState();

	/** The height that a pull must pass to refresh on release. */
	int getContentSize();

	/** @param scale how far the view is pulled, as a share of getContentSize() */
	void onPull(float scale);
}
