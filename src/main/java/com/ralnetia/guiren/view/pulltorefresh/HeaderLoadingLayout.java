/*
 * Builds the pull-down header: the base class's init inflates the header layout, this init then
 * finds the arrow, progress bar and hint, and prepares two 150 ms arrow turns. Each state hook
 * shows the arrow or the progress bar and sets the hint. The pulling view drives it through
 * setState.
 */
package com.ralnetia.guiren.view.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralnetia.guiren.R;

/**
 * The pull-down header: an arrow that turns over once the pull is far enough, a progress bar
 * while refreshing, and a hint.
 */
public class HeaderLoadingLayout extends LoadingLayout {

	private static final int ROTATE_DURATION = 150;

	private View mHeaderContainer;
	private ImageView mArrowImageView;
	private ProgressBar mProgressBar;
	private TextView mHintTextView;
	private Animation mRotateUpAnim;
	private Animation mRotateDownAnim;

	public HeaderLoadingLayout(Context context) {
		super(context);
	}

	public HeaderLoadingLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void init(Context context, AttributeSet attrs) {
		// The base init inflates and adds the content through createLoadingView, so the lookups
		// below only find views after this call.
		super.init(context, attrs);
		mHeaderContainer = findViewById(R.id.pull_to_refresh_header_content);
		mArrowImageView = (ImageView) findViewById(R.id.pull_to_refresh_header_arrow);
		mProgressBar = (ProgressBar) findViewById(R.id.pull_to_refresh_header_progressbar);
		mHintTextView = (TextView) findViewById(R.id.pull_to_refresh_header_hint_textview);

		// Turns the arrow about its own center, from 0 to -180 degrees; fillAfter keeps it turned
		// once the animation ends.
		mRotateUpAnim = new RotateAnimation(0.0f, -180.0f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		mRotateUpAnim.setDuration(ROTATE_DURATION);
		mRotateUpAnim.setFillAfter(true);
		mRotateDownAnim = new RotateAnimation(-180.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		mRotateDownAnim.setDuration(ROTATE_DURATION);
		mRotateDownAnim.setFillAfter(true);
		// The state starts at NONE, so this change always runs onReset, which shows the arrow and
		// hides the progress bar.
		setState(State.RESET);
	}

	@Override
	protected View createLoadingView(Context context, AttributeSet attrs) {
		return LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, this, false);
	}

	@Override
	public int getContentSize() {
		// Before measuring, this returns 0, and the base class's sizeOf then falls back to this
		// layout's own measured height.
		if (mHeaderContainer != null) {
			return mHeaderContainer.getMeasuredHeight();
		}
		return 0;
	}

	@Override
	protected void onReset() {
		mArrowImageView.clearAnimation();
		mArrowImageView.setVisibility(View.VISIBLE);
		mProgressBar.setVisibility(View.INVISIBLE);
		mHintTextView.setText(R.string.pull_to_refresh_header_hint_normal);
	}

	@Override
	protected void onPullToRefresh() {
		// Turns the arrow back only when coming from release-to-refresh.
		if (getPreState() == State.RELEASE_TO_REFRESH) {
			mArrowImageView.clearAnimation();
			// Turns the arrow from -180 back to 0, the reverse of the turn started in
			// onReleaseToRefresh.
			mArrowImageView.startAnimation(mRotateDownAnim);
		}
		mHintTextView.setText(R.string.pull_to_refresh_header_hint_normal);
	}

	@Override
	protected void onReleaseToRefresh() {
		mArrowImageView.clearAnimation();
		mArrowImageView.startAnimation(mRotateUpAnim);
		mHintTextView.setText(R.string.pull_to_refresh_header_hint_ready);
	}

	@Override
	protected void onRefreshing() {
		mArrowImageView.clearAnimation();
		// INVISIBLE rather than GONE keeps the arrow's space, so the hint does not shift when the
		// progress bar replaces it.
		mArrowImageView.setVisibility(View.INVISIBLE);
		mProgressBar.setVisibility(View.VISIBLE);
		mHintTextView.setText(R.string.pull_to_refresh_header_hint_loading);
	}
}
