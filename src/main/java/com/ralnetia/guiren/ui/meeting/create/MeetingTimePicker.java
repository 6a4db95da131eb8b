package com.ralnetia.guiren.ui.meeting.create;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;

import com.ralnetia.guiren.R;
import com.ralnetia.guiren.ui.meeting.IntervalTimePicker;
import com.ralnetia.guiren.utils.DateUtils;

import java.util.Calendar;

/**
 * Picks a meeting's start or end: a date and a time on the half hour (layout time_dialog), handed
 * back in milliseconds with its text.
 */
public class MeetingTimePicker {

	public interface OnTimeSetListener {
		void onSetStart(String time, long millis);

		void onSetEnd(String time, long millis);
	}

	private Context mContext;
	private OnTimeSetListener mListener;

	public MeetingTimePicker(Context context, OnTimeSetListener listener) {
		mContext = context;
		mListener = listener;
	}

	/** millis as "yyyy-MM-dd HH:mm". */
	public static String formatTime(long millis) {
		return DateUtils.getStringByFormatMilli(millis, DateUtils.dateFormatYMDHM);
	}

	/**
	 * @param which
	 *            0 the start, 1 the end
	 * @param millis
	 *            the time the pickers show first
	 */
	public void showTimeDialog(int titleRes, final int which, long millis) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.time_dialog, null);
		final DatePicker datePicker = (DatePicker) view.findViewById(R.id.datePicker);
		final IntervalTimePicker timePicker = (IntervalTimePicker) view.findViewById(R.id.timePicker);
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(millis);
		datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH), null);
		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		// the interval picker's minute spinner holds 0 for :00 and 1 for :30
		timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE) < 30 ? 0 : 1);

		new AlertDialog.Builder(mContext).setTitle(titleRes).setView(view)
				.setNegativeButton(R.string.cancel, null)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int w) {
						Calendar c = Calendar.getInstance();
						c.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
								timePicker.getCurrentHour(), timePicker.getCurrentMinute(), 0);
						c.set(Calendar.MILLISECOND, 0);
						long time = c.getTimeInMillis();
						if (which == 0) {
							mListener.onSetStart(formatTime(time), time);
						} else {
							mListener.onSetEnd(formatTime(time), time);
						}
					}
				}).show();
	}
}
