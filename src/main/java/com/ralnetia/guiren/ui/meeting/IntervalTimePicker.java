/*
 * Restricts a TimePicker's minutes to the half hour. It finds the platform's internal minute
 * spinner and limits it to two entries, "00" and "30". Reads map the spinner's index back to 0 or
 * 30.
 */
package com.ralnetia.guiren.ui.meeting;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;
import android.widget.TimePicker;

public class IntervalTimePicker extends TimePicker {

	NumberPicker mMinuteSpinner;

	public IntervalTimePicker(Context context) {
		super(context);
		init();
	}

	public IntervalTimePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public IntervalTimePicker(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// Looks up the platform's own minute spinner by resource name. If the widget's layout has
		// no such view, init returns and the picker keeps normal minutes.
		int id = getResources().getIdentifier("minute", "id", "android");
		mMinuteSpinner = (NumberPicker) findViewById(id);
		if (mMinuteSpinner == null)
			return;

		mMinuteSpinner.setMinValue(0);
		// The spinner now holds only the indexes 0 and 1, shown as "00" and "30".
		mMinuteSpinner.setMaxValue(1);
		mMinuteSpinner.setDisplayedValues(new String[] { "00", "30" });

		mMinuteSpinner.setOnLongPressUpdateInterval(300);
		mMinuteSpinner.setOnValueChangedListener(null);
	}

	@Override
	public Integer getCurrentMinute() {
		int minute = super.getCurrentMinute();

		// The minute read here is the spinner's index, so 0 stays 0 and any other value becomes
		// 30. For example, when "30" is shown the index is 1, and this returns 30.
		switch (minute) {
		case 0:
			minute = 0;
			break;
		default:
			minute = 30;
		}
		return minute;
	}

	@Override
	public void setCurrentMinute(Integer currentMinute) {
		super.setCurrentMinute(currentMinute);
	}
}
