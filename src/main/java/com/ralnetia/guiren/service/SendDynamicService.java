/*
 * Posts a user's dynamic (text, optional pictures, tag and anonymity flag) from a background
 * service, with one task per start command. Each start builds a TaskRunnable from the intent
 * extras, runs it on the calling thread and records it as unfinished in tasksResult. The task
 * shows an ongoing "sending" notification and calls DamiInfo.sendDynamic. Its response callbacks
 * either clear that notification or turn it into a tap-to-resend one, then mark the task done. The
 * service stops itself once every recorded task is marked done.
 */
package com.ralnetia.guiren.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.ralnetia.guiren.DamiInfo;
import com.ralnetia.guiren.R;
import com.ralnetia.guiren.bean.BaseNetBean;
import com.ralnetia.guiren.net.MorePicture;
import com.ralnetia.guiren.net.volley.SimpleResponseListener;
import com.ralnetia.guiren.ui.dynamic.SendDynamicMsgActivity;
import com.ralnetia.guiren.utils.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * 该类用于后台自动发送动态
 */
public class SendDynamicService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Keys are task objects compared by identity, since TaskRunnable does not override equals. A
	 * value becomes true once that task's response has been handled. Entries are never removed
	 * while the service lives.
	 */
	private Map<TaskRunnable, Boolean> tasksResult = new HashMap<TaskRunnable, Boolean>();

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String content = intent.getStringExtra("content");
		String tag = intent.getStringExtra("tag");
		List<MorePicture> list = (List<MorePicture>) intent
				.getSerializableExtra("pics");
		int isanonymous = intent.getIntExtra("isanony", 0);
		TaskRunnable task = new TaskRunnable(content, tag, list, isanonymous);
		task.run();
		// Registers the task as pending; stopServiceIfTasksAreEnd later flips its entry to true.
		tasksResult.put(task, false);
		// START_REDELIVER_INTENT has the system restart the service with this same intent if the
		// process dies first, so the post can be attempted again.
		return START_REDELIVER_INTENT;
	}

	/**
	 * 如果任务已经全部完成，则关闭service
	 * 
	 * @param currentTask
	 */
	public void stopServiceIfTasksAreEnd(TaskRunnable currentTask) {
		// Marks the given task finished, then scans all entries. Any single entry still false
		// keeps the service running, e.g. two posts started with one answered leaves one false and
		// no stop.
		tasksResult.put(currentTask, true);
		boolean isAllTaskEnd = true;
		Set<TaskRunnable> taskSet = tasksResult.keySet();
		for (TaskRunnable task : taskSet) {
			if (tasksResult.get(task) == false) {
				isAllTaskEnd = false;
				break;
			}
		}
		if (isAllTaskEnd) {
			stopForeground(true);
			stopSelf();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Logger.d(this, "service destory");
	}

	private class TaskRunnable implements Runnable {
		private String content;
		private String tag;
		private List<MorePicture> pic;
		private int isanonymous;

		public TaskRunnable(String content, String tag, List<MorePicture> pic,
				int isanonymous) {
			this.content = content;
			this.tag = tag;
			this.pic = pic;
			this.isanonymous = isanonymous;
		}

		public void run() {
			final Notification.Builder builder = new Notification.Builder(
					SendDynamicService.this)
					.setTicker(getString(R.string.sending))
					.setContentTitle(getString(R.string.sending))
					.setContentText(getNotifyContent(content, pic))
					.setOnlyAlertOnce(true).setOngoing(true)
					.setSmallIcon(R.drawable.logo);
			// Random id in 0 to Integer.MAX_VALUE-1, kept so that every callback updates or
			// cancels this task's own notification rather than another task's.
			final int notificationId = new Random().nextInt(Integer.MAX_VALUE);
			final NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.notify(notificationId, builder.getNotification());
			DamiInfo.sendDynamic(content, pic, isanonymous, tag, new SimpleResponseListener(SendDynamicService.this) {
						@Override
						public void onSuccess(Object object) {
							BaseNetBean data = (BaseNetBean) object;
							// Success needs a non-null state with code 0; a null state or any
							// other code takes the resend branch.
							if (data.state != null && data.state.code == 0) {
								showToast(R.string.send_success);
								// Asks any registered receiver to reload the dynamic list now that
								// the post exists.
								sendBroadcast(new Intent("com.ralnetia.guiren.intent.action.REFRESH_DYNAMIC"));
								notificationManager.cancel(notificationId);
								// An answered task is finished; a failed one too, once its resend
								// notification is up.
								stopServiceIfTasksAreEnd(TaskRunnable.this);
							} else {
								// The sending notification is cancelled, the error state is passed
								// to otherCondition, and a resend notification is posted under the
								// same id.
								notificationManager.cancel(notificationId);
								otherCondition(data.state, SendDynamicService.this);
								builder.setAutoCancel(true);
								builder.setContentTitle(getString(R.string.click_resend)).setOngoing(true);
								Intent notifyIntent = SendDynamicMsgActivity.getResendIntent(
														SendDynamicService.this, content,
														tag, pic, isanonymous);
								// The notification id is the request code, so each resend
								// notification keeps its own PendingIntent and its own content.
								PendingIntent pendingIntent = PendingIntent.getActivity(
														SendDynamicService.this, notificationId,
														notifyIntent,PendingIntent.FLAG_UPDATE_CURRENT);
								builder.setContentIntent(pendingIntent);
								notificationManager.notify(notificationId, builder.getNotification());
								stopServiceIfTasksAreEnd(TaskRunnable.this);
							}
						}

						@Override
						public void onFailure(Object object) {
							super.onFailure(object);
							builder.setAutoCancel(true);
							builder.setContentTitle(getString(R.string.click_resend)).setOngoing(true);
							Intent notifyIntent = SendDynamicMsgActivity.getResendIntent(
													SendDynamicService.this, content,
													tag, pic, isanonymous);
							PendingIntent pendingIntent = PendingIntent.getActivity(
													SendDynamicService.this, notificationId,
													notifyIntent,PendingIntent.FLAG_UPDATE_CURRENT);
							builder.setContentIntent(pendingIntent);
							notificationManager.notify(notificationId, builder.getNotification());
							stopServiceIfTasksAreEnd(TaskRunnable.this);
						}

						@Override
						public void onFinish() {
							Logger.d(this, "finish");
							super.onFinish();
						}
					});

		}

		/**
		 * Prefixes the picture_scheme text when at least one picture is attached; a null or empty
		 * list gives the bare content.
		 */
		private String getNotifyContent(String content, List<MorePicture> list) {
			if (list != null && list.size() != 0) {
				return getString(R.string.picture_scheme) + content;
			} else {
				return content;
			}
		}
	}

}
