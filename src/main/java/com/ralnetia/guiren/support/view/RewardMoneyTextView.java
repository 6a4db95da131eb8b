/*
 * Shows a reward amount on a fixed background, colouring and enlarging every character except the
 * last. Styling is applied in setText, so text set from XML or from code passes through styleText.
 */
package com.ralnetia.guiren.support.view;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.ralnetia.guiren.R;

/**
 * 打赏金额显示view
 */
public class RewardMoneyTextView extends TextView {

	public RewardMoneyTextView(Context context) {
		super(context);
		init();
	}

	public RewardMoneyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public RewardMoneyTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setBackgroundResource(R.drawable.shape_dynamic_reward_money_bg);
		setGravity(Gravity.CENTER);
		setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_size_small));
		setTextColor(getResources().getColor(R.color.text_secondary_light));
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		// TextView's other setText overloads route through this one, so every text assignment is
		// styled.
		super.setText(styleText(text), type);
	}

	/**
	 * format text
	 */
	private CharSequence styleText(CharSequence text) {
		// Empty or one-character text is returned unchanged; there would be nothing before the
		// final character to style.
		if (!TextUtils.isEmpty(text) && text.length() > 1) {
			Spannable span = SpannableString.valueOf(text);
			// Spans end before the last character: for "128", "12" is yellow at 16dip and "8"
			// keeps the view's own colour and size.
			int endIndex = text.length() - 1;
			// 设置金额 数字颜色
			span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.yellow)), 0, endIndex,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			// 设置金额 数字 字体大小
			span.setSpan(new AbsoluteSizeSpan(16, true), 0, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			return span;
		}
		return text;
	}

}
