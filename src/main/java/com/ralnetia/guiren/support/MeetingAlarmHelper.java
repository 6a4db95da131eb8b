package com.ralnetia.guiren.support;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralnetia.guiren.R;
import com.ralnetia.guiren.bean.MessageInfo;
import com.ralnetia.guiren.bean.Tribe;
import com.ralnetia.guiren.ui.meeting.detail.MeetingDetailActivity;

/**
 * Reminds the user when a meeting he joined or created begins: an alarm at its start shows a
 * notification that opens the meeting. One alarm a meeting, keyed by its id.
 */
public class MeetingAlarmHelper {

	public static final String ACTION_MEETING_ALARM = "com.ralnetia.guiren.intent.action.ACTION_MEETING_ALARM";

	/** The meeting a system message speaks of (its other: id, name, logosmall, start). */
	public static Tribe getMeeting(MessageInfo info) {
		Tribe meeting = new Tribe();
		if (info != null && info.other != null) {
			meeting.id = info.other.id;
			meeting.name = info.other.name;
			meeting.logosmall = info.other.logosmall;
			meeting.start = info.other.start;
		}
		return meeting;
	}

	/**
	 * Sets (or moves) the alarm of the meeting to its start; a meeting that has begun gets none.
	 */
	public static void setAlarmForMeeting(Context context, Tribe meeting) {
		if (meeting == null || meeting.id == null) {
			return;
		}
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		PendingIntent pi = getPendingIntent(context, meeting);
		am.cancel(pi);
		if (meeting.start * 1000 > System.currentTimeMillis()) {
			am.set(AlarmManager.RTC_WAKEUP, meeting.start * 1000, pi);
		}
	}

	public static void cancelMeetingAlarm(Context context, Tribe meeting) {
		if (meeting == null || meeting.id == null) {
			return;
		}
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.cancel(getPendingIntent(context, meeting));
	}

	private static PendingIntent getPendingIntent(Context context, Tribe meeting) {
		Intent intent = new Intent(context, AlarmReceiver.class);
		intent.setAction(ACTION_MEETING_ALARM);
		intent.putExtra("id", meeting.id);
		intent.putExtra("name", meeting.name);
		return PendingIntent.getBroadcast(context, meeting.id.hashCode(), intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}

	/**
	 * Shows the "meeting is on" notification; a tap opens the meeting.
	 */
	public static class AlarmReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String id = intent.getStringExtra("id");
			if (id == null) {
				return;
			}
			PendingIntent content = PendingIntent.getActivity(context, id.hashCode(),
					MeetingDetailActivity.getIntent(context, id), PendingIntent.FLAG_UPDATE_CURRENT
							| PendingIntent.FLAG_IMMUTABLE);
			Notification notification = new Notification.Builder(context).setSmallIcon(R.drawable.logo)
					.setContentTitle(intent.getStringExtra("name"))
					.setContentText(context.getString(R.string.alarm_meeting_is_on_going))
					.setContentIntent(content).setAutoCancel(true).getNotification();
			NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			nm.notify(id.hashCode(), notification);
		}
	}
}
