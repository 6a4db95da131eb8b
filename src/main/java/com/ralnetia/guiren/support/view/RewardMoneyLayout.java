/*
 * Preset amount labels are added in code only into an empty layout, either after inflation or on
 * the first setChildOnClickListener call. The listener then goes to every TextView found,
 * including those inside nested groups, so amounts written in the layout XML get it too.
 */
package com.ralnetia.guiren.support.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnetia.guiren.R;

/**
 * A row of preset reward amounts ("1元" ...). A click on one is handed to the listener given to
 * setChildOnClickListener with the amount's TextView. Amounts may come from the layout instead.
 */
public class RewardMoneyLayout extends LinearLayout {

	/**
	 * Each entry becomes one label through the yuan_format string, in this left-to-right order.
	 */
	private static final String[] AMOUNTS = { "1", "5", "10", "20", "50" };

	public RewardMoneyLayout(Context context) {
		super(context);
		init();
	}

	public RewardMoneyLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOrientation(HORIZONTAL);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Children given in XML take precedence, so presets are never mixed with them.
		if (getChildCount() == 0) {
			addAmounts();
		}
	}

	private void addAmounts() {
		// 5dp in pixels; for example, density 2 gives a 10px margin and 20px of top and bottom
		// padding.
		int margin = (int) (5 * getResources().getDisplayMetrics().density);
		int padding = 2 * margin;
		for (String amount : AMOUNTS) {
			TextView tv = new TextView(getContext());
			tv.setText(getContext().getString(R.string.yuan_format, amount));
			tv.setGravity(Gravity.CENTER);
			tv.setPadding(0, padding, 0, padding);
			tv.setBackgroundResource(R.drawable.shape_reward_amount);
			// Width 0 with weight 1 splits the row evenly, so each of the five labels gets a fifth
			// of the space left after margins.
			LayoutParams lp = new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
			lp.setMargins(margin, margin, margin, margin);
			addView(tv, lp);
		}
	}

	public void setChildOnClickListener(View.OnClickListener listener) {
		// Covers a layout made in code, where onFinishInflate never runs, so the amounts exist
		// before the listener is set.
		if (getChildCount() == 0) {
			addAmounts();
		}
		setListener(this, listener);
	}

	private static void setListener(ViewGroup group, View.OnClickListener listener) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			// A TextView takes the listener; any other ViewGroup is searched recursively, and
			// other views are skipped.
			if (child instanceof TextView) {
				child.setOnClickListener(listener);
			} else if (child instanceof ViewGroup) {
				setListener((ViewGroup) child, listener);
			}
		}
	}
}
