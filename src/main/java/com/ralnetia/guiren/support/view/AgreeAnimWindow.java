/*
 * A floating "+1" is built as a plain TextView, put in a PopupWindow just above the anchor's
 * horizontal middle, and animated there. The popup is dismissed from the animation's end callback,
 * so a popup that is shown is also removed by its own animation, with no state kept between calls.
 */
package com.ralnetia.guiren.support.view;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralnetia.guiren.R;

/**
 * The "+1" that floats up over something just agreed with (zan).
 */
public class AgreeAnimWindow {

	/**
	 * Shows "+1" over the view's middle, plays R.anim.agree_anim on it and goes away at its end.
	 */
	public static void showAnim(View anchor) {
		// A popup needs the anchor's window token to be shown, so a view not attached to a window
		// gets nothing.
		if (anchor.getWindowToken() == null) {
			return;
		}
		TextView tvPlus = new TextView(anchor.getContext());
		tvPlus.setText("+1");
		tvPlus.setTextColor(Color.RED);
		tvPlus.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

		final PopupWindow window = new PopupWindow(tvPlus, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// Not touchable, so taps pass through the label to the views beneath it.
		window.setTouchable(false);
		// Measured before it is shown so that its size is known for placing it; UNSPECIFIED lets
		// the text take its natural size.
		tvPlus.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		int[] location = new int[2];
		anchor.getLocationInWindow(location);
		// Example: an anchor at x 100 with width 60 and a label 20 wide gives x = 100 + (60 - 20)
		// / 2 = 120; y puts the label's bottom at the anchor's top.
		int x = location[0] + (anchor.getWidth() - tvPlus.getMeasuredWidth()) / 2;
		int y = location[1] - tvPlus.getMeasuredHeight();
		window.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);

		Animation animation = AnimationUtils.loadAnimation(anchor.getContext(), R.anim.agree_anim);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				window.dismiss();
			}
		});
		tvPlus.startAnimation(animation);
	}
}
