package com.ralnetia.guiren.view.pulltorefresh;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.ralnetia.guiren.support.view.EmptyLoadingLayout;
import com.ralnetia.guiren.view.pulltorefresh.ILoadingLayout.State;

/**
 * A vertical layout of header, refreshable view and footer. Pulling down past the header's height
 * refreshes (onPullDownToRefresh), pulling up past the footer's loads more (onPullUpToRefresh);
 * the caller ends either with onPullDownRefreshComplete / onPullUpRefreshComplete (or both with
 * onPullComplete).
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener<V extends View> {

		void onPullDownToRefresh(final PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(final PullToRefreshBase<V> refreshView);
	}

	private static final int SCROLL_DURATION = 150;
	/** A pull moves the content by a share of the finger's way. */
	private static final float OFFSET_RADIO = 2.5f;

	private float mLastMotionY = -1;
	private OnRefreshListener<T> mRefreshListener;
	private LoadingLayout mHeaderLayout;
	private LoadingLayout mFooterLayout;
	private int mHeaderHeight;
	private int mFooterHeight;
	private boolean mPullRefreshEnabled = true;
	private boolean mPullLoadEnabled = false;
	private boolean mScrollLoadEnabled = false;
	private boolean mInterceptEventEnable = true;
	private boolean mIsHandledTouchEvent = false;
	private int mTouchSlop;
	private State mPullDownState = State.NONE;
	private State mPullUpState = State.NONE;
	T mRefreshableView;
	private SmoothScrollRunnable mSmoothScrollRunnable;
	private FrameLayout mRefreshableViewWrapper;

	public PullToRefreshBase(Context context) {
		super(context);
		init(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		setOrientation(LinearLayout.VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		mHeaderLayout = createHeaderLoadingLayout(context, attrs);
		mFooterLayout = createFooterLoadingLayout(context, attrs);
		mRefreshableView = createRefreshableView(context, attrs);

		mRefreshableViewWrapper = new FrameLayout(context);
		mRefreshableViewWrapper.addView(mRefreshableView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);

		addView(mHeaderLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		addView(mRefreshableViewWrapper, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		addView(mFooterLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		updateFooterVisibility();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		refreshLoadingViewsSize();
		// The refreshable view fills this view; header and footer lie outside, above and below.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mRefreshableViewWrapper
				.getLayoutParams();
		if (lp.height != h) {
			lp.height = h;
			lp.weight = 0;
		}
		// Sizes changed during layout take effect on the next pass.
		post(new Runnable() {
			@Override
			public void run() {
				requestLayout();
			}
		});
	}

	/**
	 * Hides header and footer behind negative paddings.
	 */
	private void refreshLoadingViewsSize() {
		mHeaderHeight = sizeOf(mHeaderLayout);
		mFooterHeight = sizeOf(mFooterLayout);
		setPadding(getPaddingLeft(), -mHeaderHeight, getPaddingRight(), -mFooterHeight);
	}

	private static int sizeOf(LoadingLayout layout) {
		int size = layout.getContentSize();
		return size > 0 ? size : layout.getMeasuredHeight();
	}

	@Override
	public void setOrientation(int orientation) {
		if (LinearLayout.VERTICAL != orientation) {
			throw new IllegalArgumentException("This class only supports VERTICAL orientation.");
		}
		super.setOrientation(orientation);
	}

	@Override
	public final boolean onInterceptTouchEvent(MotionEvent event) {
		if (!mInterceptEventEnable) {
			return false;
		}
		if (!isPullLoadEnabled() && !isPullRefreshEnabled()) {
			return false;
		}
		final int action = event.getAction();
		if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
			mIsHandledTouchEvent = false;
			return false;
		}
		if (action != MotionEvent.ACTION_DOWN && mIsHandledTouchEvent) {
			return true;
		}
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionY = event.getY();
			mIsHandledTouchEvent = false;
			break;
		case MotionEvent.ACTION_MOVE:
			final float deltaY = event.getY() - mLastMotionY;
			if (Math.abs(deltaY) > mTouchSlop || isPullRefreshing() || isPullLoading()) {
				mLastMotionY = event.getY();
				if (isPullRefreshEnabled() && isReadyForPullDown()) {
					// Already pulled open, or pulling down at the top.
					mIsHandledTouchEvent = (Math.abs(getScrollY()) > 0 || deltaY > 0.5f);
				} else if (isPullLoadEnabled() && isReadyForPullUp()) {
					mIsHandledTouchEvent = (Math.abs(getScrollY()) > 0 || deltaY < -0.5f);
				}
			}
			break;
		default:
			break;
		}
		return mIsHandledTouchEvent;
	}

	@Override
	public final boolean onTouchEvent(MotionEvent ev) {
		boolean handled = false;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionY = ev.getY();
			mIsHandledTouchEvent = false;
			break;
		case MotionEvent.ACTION_MOVE:
			final float deltaY = ev.getY() - mLastMotionY;
			mLastMotionY = ev.getY();
			if (isPullRefreshEnabled() && isReadyForPullDown()) {
				pullHeaderLayout(deltaY / OFFSET_RADIO);
				handled = true;
			} else if (isPullLoadEnabled() && isReadyForPullUp()) {
				pullFooterLayout(deltaY / OFFSET_RADIO);
				handled = true;
			} else {
				mIsHandledTouchEvent = false;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			if (mIsHandledTouchEvent) {
				mIsHandledTouchEvent = false;
				if (isReadyForPullDown()) {
					if (mPullRefreshEnabled && mPullDownState == State.RELEASE_TO_REFRESH) {
						startRefreshing();
						handled = true;
					}
					resetHeaderLayout();
				} else if (isReadyForPullUp()) {
					if (isPullLoadEnabled() && mPullUpState == State.RELEASE_TO_REFRESH) {
						startLoading();
						handled = true;
					}
					resetFooterLayout();
				}
			}
			break;
		default:
			break;
		}
		return handled;
	}

	public void setPullRefreshEnabled(boolean pullRefreshEnabled) {
		mPullRefreshEnabled = pullRefreshEnabled;
	}

	public void setPullLoadEnabled(boolean pullLoadEnabled) {
		mPullLoadEnabled = pullLoadEnabled;
		updateFooterVisibility();
	}

	/**
	 * Loads more by itself once the view is scrolled to its end (see the subclasses).
	 */
	public void setScrollLoadEnabled(boolean scrollLoadEnabled) {
		mScrollLoadEnabled = scrollLoadEnabled;
		updateFooterVisibility();
	}

	public boolean isPullRefreshEnabled() {
		return mPullRefreshEnabled && (mHeaderLayout != null);
	}

	public boolean isPullLoadEnabled() {
		return mPullLoadEnabled && (mFooterLayout != null);
	}

	public boolean isScrollLoadEnabled() {
		return mScrollLoadEnabled;
	}

	public void setOnRefreshListener(OnRefreshListener<T> refreshListener) {
		mRefreshListener = refreshListener;
	}

	/**
	 * Ends a pull-down refresh: the header resets and scrolls away.
	 */
	public void onPullDownRefreshComplete() {
		if (isPullRefreshing()) {
			mPullDownState = State.RESET;
			onStateChanged(State.RESET, true);
			// The header resets after it has scrolled away.
			postDelayed(new Runnable() {
				@Override
				public void run() {
					setInterceptTouchEventEnabled(true);
					mHeaderLayout.setState(State.RESET);
				}
			}, getSmoothScrollDuration());
			resetHeaderLayout();
			setInterceptTouchEventEnabled(false);
		}
	}

	/**
	 * Ends a pull-up load: the footer resets and scrolls away.
	 */
	public void onPullUpRefreshComplete() {
		if (isPullLoading()) {
			mPullUpState = State.RESET;
			onStateChanged(State.RESET, false);
			postDelayed(new Runnable() {
				@Override
				public void run() {
					setInterceptTouchEventEnabled(true);
					if (hasMoreData()) {
						mFooterLayout.setState(State.RESET);
					}
				}
			}, getSmoothScrollDuration());
			resetFooterLayout();
			setInterceptTouchEventEnabled(false);
		}
	}

	/**
	 * Ends whichever of refresh and load-more is running.
	 */
	public void onPullComplete() {
		onPullDownRefreshComplete();
		onPullUpRefreshComplete();
	}

	/**
	 * false shows "no more data" in the footer and stops loading more; true takes that back.
	 */
	public void setHasMoreData(boolean hasMoreData) {
		LoadingLayout footer = getFooterLoadingLayout();
		if (footer == null) {
			return;
		}
		if (!hasMoreData) {
			footer.setState(State.NO_MORE_DATA);
		} else if (footer.getState() == State.NO_MORE_DATA) {
			footer.setState(State.RESET);
		}
	}

	public boolean hasMoreData() {
		LoadingLayout footer = getFooterLoadingLayout();
		return footer == null || footer.getState() != State.NO_MORE_DATA;
	}

	public T getRefreshableView() {
		return mRefreshableView;
	}

	public LoadingLayout getHeaderLoadingLayout() {
		return mHeaderLayout;
	}

	public LoadingLayout getFooterLoadingLayout() {
		return mFooterLayout;
	}

	/**
	 * Starts a refresh as if the user had pulled down: after delayMillis the header opens and
	 * onPullDownToRefresh is called, whether or not pulling is enabled.
	 */
	public void doPullRefreshing(final boolean smoothScroll, final long delayMillis) {
		postDelayed(new Runnable() {
			@Override
			public void run() {
				int newScrollValue = -mHeaderHeight;
				int duration = smoothScroll ? SCROLL_DURATION : 0;
				startRefreshing();
				smoothScrollTo(newScrollValue, duration, 0);
			}
		}, delayMillis);
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** True when the refreshable view shows its top, so a pull down opens the header. */
	protected abstract boolean isReadyForPullDown();

	/** True when the refreshable view shows its end, so a pull up (or scroll load) loads more. */
	protected abstract boolean isReadyForPullUp();

	protected LoadingLayout createHeaderLoadingLayout(Context context, AttributeSet attrs) {
		return new HeaderLoadingLayout(context);
	}

	protected LoadingLayout createFooterLoadingLayout(Context context, AttributeSet attrs) {
		EmptyLoadingLayout footer = new EmptyLoadingLayout(context);
		// The footer below the view shows loading only; empty data is shown by the view itself.
		footer.setEmptyView((android.view.View) null);
		return footer;
	}

	/**
	 * Whether the footer below the refreshable view is shown. Subclasses that load on scroll
	 * with a footer of their own return false for scroll loading.
	 */
	protected boolean usesBaseFooterForScrollLoad() {
		return true;
	}

	private void updateFooterVisibility() {
		if (mFooterLayout != null) {
			boolean show = mPullLoadEnabled || (mScrollLoadEnabled && usesBaseFooterForScrollLoad());
			mFooterLayout.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
		}
	}

	protected long getSmoothScrollDuration() {
		return SCROLL_DURATION;
	}

	/** Called when the pull-down (isPullDown) or pull-up state changes. */
	protected void onStateChanged(State state, boolean isPullDown) {
	}

	protected void pullHeaderLayout(float delta) {
		int oldScrollY = getScrollY();
		if (delta < 0 && (oldScrollY - delta) >= 0) {
			scrollTo(0, 0);
			return;
		}
		scrollBy(0, -(int) delta);
		if (null != mHeaderLayout && 0 != mHeaderHeight) {
			mHeaderLayout.onPull(Math.abs(getScrollY()) / (float) mHeaderHeight);
		}
		int scrollY = Math.abs(getScrollY());
		if (isPullRefreshEnabled() && !isPullRefreshing()) {
			mPullDownState = scrollY > mHeaderHeight ? State.RELEASE_TO_REFRESH
					: State.PULL_TO_REFRESH;
			mHeaderLayout.setState(mPullDownState);
			onStateChanged(mPullDownState, true);
		}
	}

	protected void pullFooterLayout(float delta) {
		int oldScrollY = getScrollY();
		if (delta > 0 && (oldScrollY - delta) <= 0) {
			scrollTo(0, 0);
			return;
		}
		scrollBy(0, -(int) delta);
		if (null != mFooterLayout && 0 != mFooterHeight) {
			mFooterLayout.onPull(Math.abs(getScrollY()) / (float) mFooterHeight);
		}
		int scrollY = Math.abs(getScrollY());
		if (isPullLoadEnabled() && !isPullLoading() && hasMoreData()) {
			mPullUpState = scrollY > mFooterHeight ? State.RELEASE_TO_REFRESH
					: State.PULL_TO_REFRESH;
			mFooterLayout.setState(mPullUpState);
			onStateChanged(mPullUpState, false);
		}
	}

	protected void resetHeaderLayout() {
		final int scrollY = Math.abs(getScrollY());
		final boolean refreshing = isPullRefreshing();
		if (refreshing && scrollY <= mHeaderHeight) {
			smoothScrollTo(0);
			return;
		}
		if (refreshing) {
			smoothScrollTo(-mHeaderHeight);
		} else {
			smoothScrollTo(0);
		}
	}

	protected void resetFooterLayout() {
		int scrollY = Math.abs(getScrollY());
		boolean isPullLoading = isPullLoading();
		if (isPullLoading && scrollY <= mFooterHeight) {
			smoothScrollTo(0);
			return;
		}
		if (isPullLoading) {
			smoothScrollTo(mFooterHeight);
		} else {
			smoothScrollTo(0);
		}
	}

	public boolean isPullRefreshing() {
		return mPullDownState == State.REFRESHING;
	}

	public boolean isPullLoading() {
		return mPullUpState == State.REFRESHING;
	}

	protected void startRefreshing() {
		if (isPullRefreshing()) {
			return;
		}
		mPullDownState = State.REFRESHING;
		onStateChanged(State.REFRESHING, true);
		if (null != mHeaderLayout) {
			mHeaderLayout.setState(State.REFRESHING);
		}
		if (null != mRefreshListener) {
			// Called once the header has scrolled open.
			postDelayed(new Runnable() {
				@Override
				public void run() {
					mRefreshListener.onPullDownToRefresh(PullToRefreshBase.this);
				}
			}, getSmoothScrollDuration());
		}
	}

	/**
	 * Starts loading more: the footer shows loading and onPullUpToRefresh is called. Does nothing
	 * while a load is running or when there is no more data.
	 */
	protected void startLoading() {
		if (isPullLoading() || !hasMoreData()) {
			return;
		}
		mPullUpState = State.REFRESHING;
		onStateChanged(State.REFRESHING, false);
		if (null != mFooterLayout) {
			mFooterLayout.setState(State.REFRESHING);
		}
		if (mScrollLoadEnabled && usesBaseFooterForScrollLoad() && getScrollY() < mFooterHeight) {
			// A scroll load has not pulled the footer into view.
			smoothScrollTo(mFooterHeight);
		}
		if (null != mRefreshListener) {
			postDelayed(new Runnable() {
				@Override
				public void run() {
					mRefreshListener.onPullUpToRefresh(PullToRefreshBase.this);
				}
			}, getSmoothScrollDuration());
		}
	}

	private void setInterceptTouchEventEnabled(boolean enabled) {
		mInterceptEventEnable = enabled;
	}

	private void smoothScrollTo(int newScrollValue) {
		smoothScrollTo(newScrollValue, getSmoothScrollDuration(), 0);
	}

	private void smoothScrollTo(int newScrollValue, long duration, long delayMillis) {
		if (null != mSmoothScrollRunnable) {
			mSmoothScrollRunnable.stop();
		}
		int oldScrollValue = getScrollY();
		if (oldScrollValue != newScrollValue) {
			mSmoothScrollRunnable = new SmoothScrollRunnable(oldScrollValue, newScrollValue, duration);
			if (delayMillis > 0) {
				postDelayed(mSmoothScrollRunnable, delayMillis);
			} else {
				post(mSmoothScrollRunnable);
			}
		}
	}

	/**
	 * Scrolls this view from one y to another, one frame at a time.
	 */
	final class SmoothScrollRunnable implements Runnable {
		private final Interpolator mInterpolator = new DecelerateInterpolator();
		private final int mScrollToY;
		private final int mScrollFromY;
		private final long mDuration;
		private boolean mContinueRunning = true;
		private long mStartTime = -1;

		public SmoothScrollRunnable(int fromY, int toY, long duration) {
			mScrollFromY = fromY;
			mScrollToY = toY;
			mDuration = duration;
		}

		@Override
		public void run() {
			if (mDuration <= 0) {
				scrollTo(0, mScrollToY);
				return;
			}
			if (mStartTime == -1) {
				mStartTime = SystemClock.uptimeMillis();
			}
			long elapsed = SystemClock.uptimeMillis() - mStartTime;
			float fraction = Math.min(1f, elapsed / (float) mDuration);
			int currentY = mScrollFromY
					- Math.round((mScrollFromY - mScrollToY) * mInterpolator.getInterpolation(fraction));
			scrollTo(0, currentY);
			if (mContinueRunning && currentY != mScrollToY) {
				postDelayed(this, 16);
			}
		}

		public void stop() {
			mContinueRunning = false;
			removeCallbacks(this);
		}
	}
}
