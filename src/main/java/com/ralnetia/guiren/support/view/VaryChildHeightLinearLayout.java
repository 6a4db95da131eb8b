/*
 * A row of children, one of which is raised: tapping another child slides the raised one down by
 * half its height and the tapped one up to zero. After the rise ends, the row scrolls to centre
 * the raised child. posUpView holds the raised child. On first layout, every child except the
 * first is lowered. The parent must be a HorizontalScrollView, since scrollToTarget casts to it.
 */
package com.ralnetia.guiren.support.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.ralnetia.guiren.utils.Logger;

public class VaryChildHeightLinearLayout extends LinearLayout {

	private View posUpView;
	private View.OnClickListener animateListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Tapping the raised child does nothing; on the first tap posUpView may be null, which
			// animateChildDown ignores.
			if (posUpView != v) {
				animateChildDown(posUpView);
				posUpView = v;
				animateChildUp(v);
			}
		}
	};
	private Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {
		@Override
		public void onAnimationStart(Animator animation) {
		}

		@Override
		public void onAnimationRepeat(Animator animation) {

		}

		@Override
		public void onAnimationEnd(Animator animation) {
			// Only the rise animator carries this listener, so scrolling happens once per switch.
			scrollToTarget();
		}

		@Override
		public void onAnimationCancel(Animator animation) {

		}
	};

	public VaryChildHeightLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public VaryChildHeightLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VaryChildHeightLinearLayout(Context context) {
		super(context);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			getChildAt(i).setOnClickListener(animateListener);
		}
	}

	public void onClickView(View view) {

		if (posUpView != view) {
			animateChildDown(posUpView);
			posUpView = view;
			animateChildUp(posUpView);
		}
	}

	/**
	 * Replaces the animating listener set in onFinishInflate; the caller must then call
	 * onClickView itself to move children.
	 */
	public void setUpChildOnClickListener(OnClickListener onClickListener) {
		int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			getChildAt(i).setOnClickListener(onClickListener);
		}
	}

	public void animateChildUp(View view) {
		Logger.d(this, "animateChildUp");
		if (view != null) {
			// Always starts from half the height, whatever the current translation is.
			ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationY", new float[] {
					view.getHeight() / 2, 0 });
			animator.setDuration(200);
			animator.addListener(animatorListener);
			animator.start();
		}
	}

	private void scrollToTarget() {
		HorizontalScrollView scrollView = (HorizontalScrollView)getParent();
		// Example: left 500, width 200, scroll view 1000 give 500 + (200 - 1000) / 2 = 100, which
		// centres the child.
		scrollView.smoothScrollTo(posUpView.getLeft() + (posUpView.getWidth() - scrollView.getWidth())/2, 0);
		
	}

	public void animateChildDown(View view) {
		Logger.d(this, "animateChildDown");
		if (view != null) {
			ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationY", new float[] { 0,
					view.getHeight() / 2 });
			animator.setDuration(200);
			animator.start();
		}
	}

	public View getCurrentTopView() {
		return posUpView;
	}
	
	private boolean hasInitLayout = false;
	
	private void setHasInitLayout(){
		// The flag flips only when the posted runnable runs, so layouts before then repeat the
		// initial offsets using their current heights.
		post(new Runnable() {
			@Override
			public void run() {
				hasInitLayout = true;
			}
		});
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		int childCount = getChildCount();
		
		if(!hasInitLayout){
			setHasInitLayout();
			View view;
			for (int i = 0; i < childCount; i++) {
				if(i == 0){
					posUpView = getChildAt(i);
				}else{
					view = getChildAt(i);
					// Half the height, the same value animateChildDown ends at.
					view.setTranslationY(view.getHeight()/2);
				}
			}
		}
	}

}
