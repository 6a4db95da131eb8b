/*
 * Runs a date-choice flow for a start or end time and hands the result to an OnDateSetListener,
 * with static helpers that format and seed those times. showChoseDialog is the entry point: for an
 * end time it can first offer a to-now choice, and otherwise it goes to showDate. showDate builds
 * one AlertDialog holding a DatePicker the first time it runs and reuses it afterwards.
 * getMaxMillis gives the sentinel time behind to-now, and formatDate turns any time at or past
 * that sentinel back into the to-now label.
 */
package com.ralnetia.guiren.ui.personal.profile;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.DatePicker;

import com.ralnetia.guiren.DamiApp;
import com.ralnetia.guiren.R;
import com.ralnetia.guiren.ui.activity.BaseActivity;
import com.ralnetia.guiren.utils.Logger;
import com.ralnetia.guiren.utils.TimeUtils;

import java.util.Calendar;
import java.util.Date;

public class DatePickerHelper {
    /**
     * Null until the first showDate call builds it together with picker; both are reused on every
     * later call.
     */
    private AlertDialog pickerDialog;
    private DatePicker picker;
    private Context context;
    private OnDateSetListener listener;

    public static final int TYPE_START_TIME = 0;
    public static final int TYPE_END_TIME = 1;

    public DatePickerHelper(Context context, OnDateSetListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void showChoseDialog(final long millis, final int type) {

        // Only end times get the to-now option, and only when the context is a BaseActivity that
        // can run showMutiDialog; any other context goes straight to the picker.
        if (type == TYPE_END_TIME && context instanceof BaseActivity) {
            String[] array = new String[] { context.getString(R.string.to_now), context.getString(R.string.meeting_end_time) };
            ((BaseActivity) context).showMutiDialog(null, array, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Index 0 is the to-now entry, matching the order of array; it reports the
                    // sentinel with month 1, the month+1 form of the zero-based month 0 used
                    // inside getMaxMillis.
                    if (which == 0) {
                        Logger.d(this, "max = " + getMaxMillis());
                        listener.onDateSetEnd(2070, 1, getMaxMillis());
                    } else
                        showDate(millis, type);
                }
            });

        } else
            showDate(millis, type);
    }

    /**
     * Splits millis into year, zero-based month and day in the default time zone before opening
     * the picker.
     */
    public void showDate(long millis, final int type) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        showDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE), type);
    }

    public void showDate(int year, int month, int date, final int type) {

        if (pickerDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            picker = new DatePicker(context);
            picker.setCalendarViewShown(false);
            // Runs only while the dialog is first built, so the upper bound stays at the moment of
            // that first call.
            picker.setMaxDate(new Date().getTime());
            builder.setView(picker);
            pickerDialog = builder.create();
            pickerDialog.setCanceledOnTouchOutside(true);
        }

        // Set again on every call, replacing the previous listener, because the dialog is reused
        // and type can differ between calls.
        pickerDialog.setButton(AlertDialog.BUTTON_POSITIVE, context.getString(R.string.ok), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                picker.clearFocus();
                int year = picker.getYear();
                int month = picker.getMonth();
                int day = picker.getDayOfMonth();
                Logger.d(this, "year = " + year + "  month = " + month);

                // The listener gets month+1 (1 to 12) while the millis come from the picker's
                // zero-based month; a picker month of 2 is reported as 3 and passed to
                // convertYMToMillis as 2.
                if (type == TYPE_START_TIME)
                    listener.onDateSetStart(year, month + 1, TimeUtils.convertYMToMillis(year, month, day));
                else
                    listener.onDateSetEnd(year, month + 1, TimeUtils.convertYMToMillis(year, month, day));

            }
        });

        // Reinitialising on each call resets the shown date of the reused picker; the change
        // listener does nothing.
        picker.init(year, month, date, new DatePicker.OnDateChangedListener() {

            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, final int dayOfMonth) {
            }
        });
        pickerDialog.show();
    }

    public interface OnDateSetListener {
        void onDateSetStart(int year, int month, long millSeconds);

        void onDateSetEnd(int year, int month, long millSeconds);
    }

    public static String formatDate(long mills) {

        // Smaller values are divided down to seconds before formatting.
        return mills >= getMaxMillis() ? DamiApp.getInstance().getResources().getString(R.string.to_now) : TimeUtils.formatSecToYM_hyphen(mills / 1000);
    }

    public static long getMaxMillis() {
        // Truncated to whole seconds so an end time sent as seconds and multiplied back by 1000
        // still compares equal to it and formats as to-now.
        return TimeUtils.convertYMToMillis(2070, 0, 1) / 1000 * 1000;
    }

    public static long getDefaultTime() {
        // Now minus four years; Calendar moves a Feb 29 start to Feb 28 when the target year is
        // not a leap year.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.add(Calendar.YEAR, -4);
        return calendar.getTimeInMillis();
    }
}
