/*
 * Shows a swipeable stack of up to five reused card views. A SwipeListener creates the views and
 * binds data into them. Touch reaches onInterceptTouchEvent first: ACTION_DOWN picks the top card
 * under the finger and the card beneath it, and may ask for more data. onTouchEvent then moves the
 * card and, on release, either flings it off-screen or springs it back, depending on velocity.
 * RecyleBin holds both the idle views and the drawing order. When a fling ends, the card drops to
 * the bottom of the order and is either rebound or parked. setListener must run before any touch,
 * because listener is read without a null check.
 */
package com.ralnetia.guiren.support.view;

import android.animation.Animator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.LinearInterpolator;

import com.ralnetia.guiren.R;
import com.ralnetia.guiren.utils.Logger;
import com.ralnetia.guiren.utils.MyUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TradePeopleCardViewGroup extends ViewGroup {

	private VelocityTracker mVelocityTracker;

	/**
	 * Scale of every card below the top one, and the scale a flung card shrinks to.
	 */
	private final float SCALE_DEFAULT = 0.8f;

	private int mLastX, mLastY;


	private int mTouchSlop;

	private boolean mIsBeingDragged = false;

	private View mTargetView;

	private View mSecondView;

	private int mMinimumVelocity;

	private int mMaximumVelocity;

	private int paddingTop;

	private int paddingBottom;

	private RecyleBin recyleBin;

	private static final int MAX_COUNT = 5; // 要显示的view个数，别改啊啊啊

	private SwipeListener listener;

	/**
	 * Cards whose fly-out animation is running; hit tests skip them, and requestToGetMoreData
	 * counts them as already gone.
	 */
	private Set<View> currentAnimateViewsSet = new HashSet<View>();

	public TradePeopleCardViewGroup(Context context) {
		this(context, null);
	}

	public TradePeopleCardViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Enables getChildDrawingOrder, so the order comes from recyleBin instead of child index.
		setChildrenDrawingOrderEnabled(true);
		init();
	}

	private void init() {
		paddingTop = MyUtils.dip2px(getContext(), 20);
		paddingBottom = MyUtils.dip2px(getContext(), 70);

		recyleBin = new RecyleBin();

		final ViewConfiguration configuration = ViewConfiguration.get(getContext());

		mTouchSlop = configuration.getScaledTouchSlop();

		// A release must be three times faster than the system fling threshold to throw the card
		// away.
		mMinimumVelocity = (int) (3 * configuration.getScaledMinimumFlingVelocity());
		mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
	}

	@Override
	protected int getChildDrawingOrder(int childCount, int i) {
		// Maps drawing position i (0 is drawn first, childCount-1 on top) to a child index;
		// drawOrder needs an entry for every child.
		return childCount > 0 ? recyleBin.getDrawingOrder(i) : i;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {

		final int action = ev.getAction();

		// Once a drag has started, every move is taken so that onTouchEvent receives it.
		if (action == MotionEvent.ACTION_MOVE && mIsBeingDragged) {
			return true;
		}

		switch (action) {
		case MotionEvent.ACTION_MOVE:
			final int y = (int) ev.getY();
			final int x = (int) ev.getX();
			int deltaY = Math.abs(y - mLastY);
			int deltaX = Math.abs(x - mLastX);
			// A drag can only start if ACTION_DOWN landed on a card.
			if ((deltaY > mTouchSlop || deltaX > mTouchSlop) && mTargetView != null) {

				mIsBeingDragged = true;

				mLastY = y;
				mLastX = x;
				initVelocityTrackerIfNotExists();
				mVelocityTracker.addMovement(ev);
			}
			break;

		case MotionEvent.ACTION_DOWN: {
			mTargetView = null;
			mIsBeingDragged = false;
			mSecondView = null;
			final int iy = (int) ev.getY();
			int ix = (int) ev.getX();
			View targetView = findTopChildUnderGivenView(ix, iy, null);
			if (targetView != null) {
				mTargetView = targetView;
				// Because top is non-null here, the card beneath is found even if it is invisible.
				mSecondView = findTopChildUnderGivenView((int) ev.getX(), iy, mTargetView);

				// A card left at SCALE_DEFAULT grows back to full size as soon as it is touched.
				scaleTopViewToOriginSize();

				mLastY = iy;
				mLastX = ix;

				initVelocityTrackerIfNotExists();
				mVelocityTracker.addMovement(ev);

				requestToGetMoreData();
			}

			break;
		}

		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			mIsBeingDragged = false;
			recycleVelocityTracker();
			break;
		}
		return mIsBeingDragged;
	}

	private void initVelocityTrackerIfNotExists() {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
	}

	private void recycleVelocityTracker() {
		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
	}

	private void requestToGetMoreData() {
		// fewer than 5 items left that are not being animated away
		if (listener.getCount() - currentAnimateViewsSet.size() < 5 && !listener.isLoading) {
			listener.setIsLoading(true);
			listener.requestMoreData();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {

		initVelocityTrackerIfNotExists();
		mVelocityTracker.addMovement(ev);

		final int action = ev.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			mLastY = (int) ev.getY();
			mLastX = (int) ev.getX();
			break;
		case MotionEvent.ACTION_MOVE: {
			final int y = (int) ev.getY();
			final int x = (int) ev.getX();
			int dy = mLastY - y;
			int dx = mLastX - x;
			// A drag can also start here, when the gesture reaches onTouchEvent without being
			// intercepted; dx and dy are zeroed so the card does not jump by the slop distance.
			if (!mIsBeingDragged && (Math.abs(dy) > mTouchSlop || Math.abs(dx) > mTouchSlop)
					&& mTargetView != null) {

				// Keep the parent from intercepting the rest of the gesture
				final ViewParent parent = getParent();
				if (parent != null) {
					parent.requestDisallowInterceptTouchEvent(true);
				}
				mIsBeingDragged = true;
				dy = 0;
				dx = 0;
			}
			if (mIsBeingDragged) {
				mLastY = y;
				mLastX = x;
				// dy is last minus current, so subtracting it moves the card with the finger.
				mTargetView.setTranslationY(mTargetView.getTranslationY() - dy);
				mTargetView.setTranslationX(mTargetView.getTranslationX() - dx);
				scaleSecondView(mTargetView);
			}
			break;
		}
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			if (mIsBeingDragged && mTargetView != null) {

				final View tempView = mTargetView;

				// Velocities are in pixels per second.
				mVelocityTracker.computeCurrentVelocity(1000);
				float xspeed = mVelocityTracker.getXVelocity();
				float yspeed = mVelocityTracker.getYVelocity();
				double speed = Math.sqrt(xspeed * xspeed + yspeed * yspeed);
				if (speed > mMinimumVelocity) {

					// dx and dy are the distances that take the card fully past the parent's edge,
					// in the direction of each velocity.
					float dx = 0;
					if (xspeed > 0) {
						dx = getWidth() - tempView.getX();
					} else {
						dx = -(tempView.getWidth() + tempView.getX());
					}
					float dy = 0;
					if (yspeed > 0) {
						dy = getHeight() - tempView.getY();
					} else {
						dy = -(tempView.getHeight() + tempView.getY());
					}
					float distance = 0;
					// Seconds each axis needs to cover its distance at the release speed.
					float txtime = dx / xspeed;
					float tytime = dy / yspeed;
					int duration = 1000;
					if (txtime > tytime) {
						distance = txtime;
					} else {
						distance = tytime;
					}
					// The longer time is capped at 0.35 s, and only the axis that set it is
					// rescaled. Example: xspeed 2000 with dx 600 gives 0.3 s; yspeed 500 with dy
					// 400 gives 0.8 s; the cap makes it 350 ms, dy becomes 175 and dx stays 600.
					if (distance > 0.35f) {
						duration = (int) (1000 * 0.35f);
						distance = 0.35f;
					} else {
						duration = (int) (1000 * distance);
					}

					if (txtime < tytime) {
						dy = distance * yspeed;
					} else {
						dx = distance * xspeed;
					}

					animateTargetView(tempView, dx, dy, duration);

				} else {
					animateBack();
				}

			}
			mIsBeingDragged = false;
			recycleVelocityTracker();
			break;
		}
		return true;
	}

	/**
     * 将最上面的view向左移出
     */
	public void animateTopViewOutLeft() {
		// Picks the top visible card that is not animating, at the centre of the view.
		View headView = findTopChildUnderGivenView(getWidth() / 2, getHeight() / 2, null);
		if (headView != null) {
			animateTargetView(headView, -(headView.getWidth() + headView.getX()), 0, 200);
		}
	}

	public View getTopView() {
		int childCount = getChildCount();
		// The card at the last drawing position; unlike the hit test, this does not skip animating
		// cards.
		return childCount == 0 ? null : getChildAt(getChildDrawingOrder(childCount, childCount - 1));
	}

	public void animateViewOutRight(final View topView) {

		if (topView != null) {
			animateTargetView(topView, getWidth() - topView.getX(), 0, 200);
		}
	}

	private void animateTargetView(final View tempView, float dx, float dy, int duration) {
		// Moves the card by the given offsets and shrinks it to SCALE_DEFAULT. Once the animation
		// ends, the card returns to the stack position, now at the bottom of the drawing order.
		tempView.animate().translationXBy(dx).translationYBy(dy).scaleX(SCALE_DEFAULT)
				.scaleY(SCALE_DEFAULT).setDuration(duration).setListener(new Animator.AnimatorListener() {
					@Override
					public void onAnimationStart(Animator arg0) {
						// Added on start so hit tests ignore the card while it flies.
						currentAnimateViewsSet.add(tempView);
					}

					@Override
					public void onAnimationRepeat(Animator arg0) {

					}

					@Override
					public void onAnimationEnd(Animator arg0) {
						tempView.setTranslationX(0);
						tempView.setScaleX(TradePeopleCardViewGroup.this.SCALE_DEFAULT);
						tempView.setScaleY(TradePeopleCardViewGroup.this.SCALE_DEFAULT);
						tempView.setTranslationY(0);
						invalidate();

						listener.onRemoveItem();

						// The tag set in setListener is the child index; moving it to the front of
						// drawOrder draws this card first, so it is beneath all others.
						recyleBin.moveHeadToLast((Integer) tempView.getTag(R.id.key_view_pos_tag));

						// The other cards keep data positions 0 to 3, so this view takes position
						// 4 when at least five items are reported; otherwise it is hidden and
						// pooled.
						if (listener.getCount() >= MAX_COUNT) {
							listener.onBindView(tempView, MAX_COUNT - 1);
						} else {
							tempView.setVisibility(View.INVISIBLE);
							recyleBin.addConvertView(tempView);
						}

						currentAnimateViewsSet.remove(tempView);
					}

					@Override
					public void onAnimationCancel(Animator arg0) {

					}
				}).setInterpolator(new LinearInterpolator() {
					@Override
					public float getInterpolation(float input) {
						// The interpolator runs every frame and serves as a frame hook: unless a
						// new drag is under way, the card beneath grows as this one flies.
						if (!mIsBeingDragged) {
							scaleSecondView(tempView);
						}

						return super.getInterpolation(input);
					}
				}).start();
	}

	private void scaleSecondView(View targetView) {

		if (targetView == null) {
			return;
		}

		float x = targetView.getTranslationX();
		float y = targetView.getTranslationY();
		float distance = (float) Math.sqrt(x * x + y * y);

		// Example: width 1000 and distance 250 give 0.8 + 2 × 0.25 × 0.2 = 0.9; the scale reaches
		// 1 at half the width and is clamped there.
		float scaleSecondView = SCALE_DEFAULT + 2 * (distance / getWidth())
				* (1.f - SCALE_DEFAULT);
		
		if (scaleSecondView > 1.f) {
			scaleSecondView = 1.f;
		}

		if (mSecondView != null) {
			mSecondView.setScaleX(scaleSecondView);
			mSecondView.setScaleY(scaleSecondView);
		}
	}

	private void scaleTopViewToOriginSize() {

		if(mTargetView.getScaleX() < 1.f){
			mTargetView.animate().scaleX(1.f)
			.scaleY(1.f).setDuration(200).setListener(null).start();
		}

	}

	private void animateBack() {

		// Absolute targets, so the card returns to its resting place whatever offset the drag
		// left.
		mTargetView.animate().translationX(0).translationY(0).scaleX(1.f).scaleY(1.f).setDuration(200)
				.setListener(null).start();
		if (mSecondView != null) {
			mSecondView.animate().scaleX(SCALE_DEFAULT).scaleY(SCALE_DEFAULT).setDuration(200)
					.setListener(null).start();
		}

	}

	public View findTopChildUnderGivenView(int x, int y, View top) {
		final int childCount = getChildCount();
		// Walks from the topmost drawing position down, so the first hit is the card on top.
		for (int i = childCount - 1; i >= 0; i--) {
			final View child = getChildAt(getChildDrawingOrder(childCount, i));
			// 跳过正在动画中的view
			if (currentAnimateViewsSet.contains(child)) {
				continue;
			}
			// 除了被按住那个
			if (child == top) {
				continue;
			}
			// getX and getY include translation, so a dragged card is hit where it is drawn;
			// visibility is only required when top is null.
			if (x >= child.getX() && x < (child.getX() + child.getWidth()) && y >= child.getY()
					&& y < (child.getY() + child.getHeight())
					&& (top != null || child.getVisibility() == View.VISIBLE)) {
				return child;
			}
		}
		return null;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		// Children are measured against the parent height minus paddingTop and paddingBottom; the
		// width spec passes through unchanged.
		final int heightSpec = getChildMeasureSpec(heightMeasureSpec, paddingTop + paddingBottom,
				ViewGroup.LayoutParams.MATCH_PARENT);

		measureChildren(widthMeasureSpec, heightSpec);

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean arg0, int arg1, int arg2, int arg3, int arg4) {

		int childCount = getChildCount() - 1;

		for (int i = childCount; i >= 0; i--) {
			View child = getChildAt(i);
			// Every card gets the same frame: centred horizontally, paddingTop from the top.
			// Stacking comes only from drawing order and scale.
			layoutView(child);
		}

	}

	private void layoutView(View view) {

		int left = (getMeasuredWidth() - view.getMeasuredWidth()) / 2;

		int top = 0;
		top += paddingTop;

		view.layout(left, top, left + view.getMeasuredWidth(), top + view.getMeasuredHeight());
	}

	public void setListener(SwipeListener listener) {

		this.listener = listener;

		// Creates five hidden, shrunk views, tags each with its child index and pools them. The
		// drawing order becomes 4,3,2,1,0, so child 0 is drawn on top.
		for (int i = 0; i < 5; i++) {
			View view = listener.getView();
			view.setScaleX(SCALE_DEFAULT);
			view.setScaleY(SCALE_DEFAULT);
			view.setVisibility(View.INVISIBLE);
			this.addView(view);
			view.setTag(R.id.key_view_pos_tag, Integer.valueOf(i));

			recyleBin.addConvertView(view);
			recyleBin.addOrder(5 - 1 - i);
		}

		fillAllViews();
	}

	public void updateData() {
		fillAllViews();
	}

	public void recyleAllViews() {

		int recyleSize = recyleBin.getRecyleViewSize();
		int alreadyBindSize = MAX_COUNT - recyleSize;

		// Hides the views at drawing positions from the pool size up to MAX_COUNT minus the
		// animating count, and pushes each to the front of the pool.
		for (int i = recyleSize; i < MAX_COUNT - currentAnimateViewsSet.size(); i++) {

			View view = getChildAt(recyleBin.getDrawingOrder(i));
			view.setVisibility(View.INVISIBLE);
			recyleBin.addConvertViewFront(view);
		}

	}

	private void fillAllViews() {

		// With r pooled views, 5 - r views already hold data positions 0 to 4 - r. The next min(r,
		// remaining) items are bound in pool order. Example: a full pool with 3 items binds
		// positions 0, 1 and 2.
		if (recyleBin.getRecyleViewSize() != 0) {
			int recyleSize = recyleBin.getRecyleViewSize();
			int alreadyBindSize = MAX_COUNT - recyleSize;
			int remainDataNotBindToViews = listener.getCount() - alreadyBindSize;
			int min = Math.min(recyleSize, remainDataNotBindToViews);
			Logger.d(this, "recyleSize = " + recyleSize);
			for (int i = 0; i < min; i++) {

				View convertView = recyleBin.getConvertView();
				convertView.setVisibility(View.VISIBLE);
				// On a full pool, the first view bound takes data position 0, so it alone gets
				// full scale.
				if (MAX_COUNT == recyleSize && i == 0) {
					convertView.setScaleX(1.f);
					convertView.setScaleY(1.f);
				}
				listener.onBindView(convertView, alreadyBindSize + i);
			}

		}
	}

	/**
     * 容纳View的容器，对内容View作一些循环利用
     */
	class RecyleBin {

		/**
		 * FIFO pool of hidden views that hold no data.
		 */
		private List<View> recyledViews = new ArrayList<View>();

		/**
		 * Entry i is the child index drawn at position i; the last entry is drawn on top.
		 */
		List<Integer> drawOrder = new ArrayList<Integer>();

		public View getConvertView() {
			return recyledViews.size() > 0 ? recyledViews.remove(0) : null;
		}

		public void addConvertView(View view) {
			recyledViews.add(view);
		}

		public void addConvertViewFront(View view) {
			recyledViews.add(0, view);
		}

		public int getRecyleViewSize() {
			return recyledViews.size();
		}

		public int getDrawingOrder(int index) {
			return drawOrder.get(index);
		}

		public void addOrder(int i) {
			drawOrder.add(i);
		}

		public void moveHeadToLast(Integer tag) {
			// An Integer argument removes by value, not by index. Example: 4,3,2,1,0 with tag 0
			// becomes 0,4,3,2,1, and child 1 is now on top.
			drawOrder.remove(tag);
			drawOrder.add(0, tag);

		}
	}

	/**
	 * Data side of the stack. getView creates cards, getCount reports available items, onBindView
	 * fills a view for an item position, onRemoveItem fires after a fly-out ends, and
	 * requestMoreData fires when fewer than five items remain.
	 */
	public static abstract class SwipeListener {

		private boolean isLoading = false;

		public void setIsLoading(boolean isLoading) {
			this.isLoading = isLoading;
		}

		public boolean isLoading() {
			return isLoading;
		}

		public abstract View getView();

		public abstract int getCount();

		/**
		 * The returned boolean is not read by the card group.
		 */
		public abstract boolean onBindView(View convertView, int i);

		public abstract void onRemoveItem();

		public abstract void requestMoreData();
	}

}
