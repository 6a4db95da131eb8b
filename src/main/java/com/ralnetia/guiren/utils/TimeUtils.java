/*
 * Turns epoch-second timestamps into display strings, and builds midnight epoch milliseconds from
 * year, month and day. Every formatter multiplies seconds by 1000 into a Date and formats it with
 * a fixed SimpleDateFormat pattern in the device's default locale and time zone. The relative and
 * meeting helpers choose one of these patterns by comparing the timestamp with the current time or
 * with another timestamp. They take localized words from the application's string resources. The
 * static calendar is shared and mutated by convertYMToMillis and formatMeetingStartTime, so
 * concurrent calls can overwrite each other's fields.
 */
package com.ralnetia.guiren.utils;

import android.content.Context;

import com.ralnetia.guiren.DamiApp;
import com.ralnetia.guiren.R;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtils {
    public static Calendar calendar = Calendar.getInstance();

    /**
     * Month is zero-based as in Calendar, so month 0 is January. The result is midnight in
     * milliseconds, not seconds like the formatters' input.
     */
    public static long convertYMToMillis(int year, int month, int day) {
        calendar.set(year, month, day, 0, 0, 0);
        // set(year, month, day, h, m, s) leaves the millisecond field from the calendar's earlier
        // state, so it is cleared here to make the result land exactly on the second.
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * Parses a numeric string into a long, returning 0 if it cannot be parsed.
     */
    public static long convertStringToMills(String time) {
        long mills = 0;
        try {
            mills = Long.valueOf(time);
        } catch (Exception ignored) {
        }
        return mills;
    }

    /**
     * Pads with leading zeros to exactly length digits: (7, 3) gives "007". Because the maximum
     * digits are capped too, NumberFormat keeps only the low-order digits, so (1234, 3) gives
     * "234".
     */
    public static String formatWithZeros(int data, int length) {
        NumberFormat formatter = NumberFormat.getIntegerInstance();
        formatter.setGroupingUsed(false);
        formatter.setMaximumIntegerDigits(length);
        formatter.setMinimumIntegerDigits(length);
        return formatter.format(data);
    }

    public static String formatSecToYMDHM_slash(long second) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        // The input is seconds. The product overflows only for values far beyond realistic dates.
        Date startDate = new Date(second * 1000);
        return formatter.format(startDate);
    }

    public static String formatSecToYMDHM_hyphen(long second) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date startDate = new Date(second * 1000);
        return formatter.format(startDate);
    }

    public static String formatSecToMDHM_slash(long second) {
        SimpleDateFormat formatter = new SimpleDateFormat("MM/dd HH:mm");
        Date startDate = new Date(second * 1000);
        return formatter.format(startDate);
    }

    public static String formatSecToYMD_hyphen(long second) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Date startDate = new Date(second * 1000);
        return formatter.format(startDate);
    }

    public static String formatSecToYM_hyphen(long second) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM");
        Date startDate = new Date(second * 1000);
        return formatter.format(startDate);
    }

    public static String formatSecToYMD_dot(long second) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy.MM.dd");
        Date startDate = new Date(second * 1000);
        return formatter.format(startDate);
    }

    public static String formatSecToYM_dot(long second) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy.MM");
        Date startDate = new Date(second * 1000);
        return formatter.format(startDate);
    }

    public static String formatSecToHM(long second) {
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
        Date startDate = new Date(second * 1000);
        return formatter.format(startDate);
    }

    /**
     * Example: a delay of 125 seconds takes the minutes branch, val = 125 / 60 = 2, giving "2" +
     * minutes + before. A delay under 20 gives just_now, and so does any future time, because its
     * delay is negative. A delay of a day or more falls back to a yyyy-MM-dd date. Any exception,
     * such as a missing app instance, returns "".
     */
    public static String formatSecToReadable(long second) {
        String str = "";
        try {
            Context ctx = DamiApp.getInstance();
            long currentSecond = System.currentTimeMillis() / 1000;
            long delay = currentSecond - second;
            long val = 0;

            int which;
            if (delay < 20) {
                which = 0;
            } else if (delay < 60) {
                which = 1;
                val = delay;
                str = ctx.getString(R.string.second);
            } else if (delay < 3600) {
                which = 2;
                val = delay / 60;
                str = ctx.getString(R.string.minutes);
            } else if (delay < 86400) {
                which = 3;
                val = delay / 60 / 60;
                str = ctx.getString(R.string.hour);
            } else {
                which = 4;
            }

            switch (which) {
                case 0:
                    str = ctx.getString(R.string.just_now);
                    break;
                case 1:
                case 2:
                case 3:
                    str = Math.abs(val) + str + ctx.getString(R.string.before);
                    break;
                default:
                    str = TimeUtils.formatSecToYMD_hyphen(second);
            }
        } catch (Exception ignored) {
            str = "";
        }
        return str;
    }

    public static String formatMeetingStartTime(long time) {
        Calendar today = Calendar.getInstance();
        // Moves the calendar to midnight of the current day but keeps the current milliseconds.
        // The division by 1000 on the next line truncates them away.
        today.set(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        long tomorrow = today.getTimeInMillis() / 1000;
        long theDayAfterTomorrow = tomorrow + 86400;

        // Both bounds are strict, so a start exactly at midnight is not treated as today and gets
        // the full date format.
        boolean isToday = tomorrow < time && time < theDayAfterTomorrow;

        Context ctx = DamiApp.getInstance();

        calendar.setTimeInMillis(time * 1000);
        return isToday ? ctx.getString(R.string.today) + formatSecToHM(time) : formatSecToYMDHM_hyphen(time);
    }

    public static String formatMeetingEndTime(long startTime, long endTime) {
        Calendar startCal = Calendar.getInstance();
        startCal.setTimeInMillis(startTime * 1000);

        Calendar endCal = Calendar.getInstance();
        endCal.setTimeInMillis(endTime * 1000);

        // The day is compared in the default time zone. An end at 23:59 on the start's day shows
        // only HH:mm, while an end one minute after midnight shows the full date.
        boolean isSameDay = startCal.get(Calendar.YEAR) == endCal.get(Calendar.YEAR)
                && startCal.get(Calendar.MONTH) == endCal.get(Calendar.MONTH)
                && startCal.get(Calendar.DAY_OF_MONTH) == endCal.get(Calendar.DAY_OF_MONTH);
        return isSameDay ? formatSecToHM(endTime) : formatSecToYMDHM_hyphen(endTime);
    }
}
