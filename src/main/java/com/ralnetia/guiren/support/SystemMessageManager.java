/*
 * Acts on system notices that arrive as chat messages. It handles only messages from sender "1"
 * that carry extra data, and the extra's type picks the action. Creation and join notices add the
 * tribe or meeting conversation and, for meetings, schedule a reminder alarm. Removal and
 * cancellation notices cancel any meeting alarm, show the message text as a toast, delete the chat
 * and broadcast an action carrying the group id. Other types update the stored profile or a
 * followed contact, or only broadcast, and unknown types are ignored.
 */
package com.ralnetia.guiren.support;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.ralnetia.guiren.DamiCommon;
import com.ralnetia.guiren.R;
import com.ralnetia.guiren.bean.MessageInfo;
import com.ralnetia.guiren.bean.User;
import com.ralnetia.guiren.db.ContactUserTable;
import com.ralnetia.guiren.utils.Logger;

public class SystemMessageManager {
	public static void dispatchSystemMessage(MessageInfo info, Context context) {
		Logger.d(SystemMessageManager.class, "start dispatch");
		if (info == null)
			return;
		// A message from any other sender returns before its extra data is read.
		if (!TextUtils.equals(info.from, "1"))
			return;
		MessageInfo.ExtraData extra = info.other;
		if (extra == null)
			return;

		switch (extra.type) {
		case 30: // meeting created
			MeetingAlarmHelper.setAlarmForMeeting(context, MeetingAlarmHelper.getMeeting(info));
			// Meeting cases pass 300 and tribe cases pass 200 as the fifth argument, each with its
			// own success string.
			ConversationHelper.addTribeOrMeetingIfNotExistAndRefreshInterface(
					context, extra.id, extra.name, extra.logosmall,
					300, extra.openType, R.string.creat_meeting_success);
			break;
		case 20: // tribe created
			ConversationHelper.addTribeOrMeetingIfNotExistAndRefreshInterface(
					context, extra.id, extra.name, extra.logosmall,
					200, extra.openType, R.string.creat_tribe_success);
			break;
		case 33: // joined meeting
			ConversationHelper.addTribeOrMeetingIfNotExistAndRefreshInterface(
					context, extra.id, extra.name, extra.logosmall,
					300, extra.openType, R.string.join_meeting_success);
			MeetingAlarmHelper.setAlarmForMeeting(context, MeetingAlarmHelper.getMeeting(info));
			// Only the join cases also broadcast an agree action with the group id, and they do so
			// after the conversation has been added.
			context.sendBroadcast(ActionHolder.getIntent(extra.id, "com.ralnetia.guiren.intent.action.ACTION_AGREE_ADD_MEETING"));
			break;
		case 23: // joined tribe
			ConversationHelper.addTribeOrMeetingIfNotExistAndRefreshInterface(
					context, extra.id, extra.name, extra.logosmall,
					200, extra.openType, R.string.join_tribe_success);
			context.sendBroadcast(ActionHolder.getIntent(extra.id, "com.ralnetia.guiren.intent.action.ACTION_AGREE_ADD_TRIBE"));
			break;
		case 38: // kicked out of meeting
			MeetingAlarmHelper.cancelMeetingAlarm(context, MeetingAlarmHelper.getMeeting(info));
			// The toast shows the notice's own content, and both kick cases, for meetings and for
			// tribes, share one broadcast action.
			context.sendBroadcast(ActionHolder.getToastIntent(info.content));
			ConversationHelper.deleteTribeChatAndUpadteConversation(context, extra.id);
			context.sendBroadcast(ActionHolder.getIntent(extra.id, "com.ralnetia.guiren.intent.action.ACTION_KICK_TRIBE_MEETING"));
			break;
		case 67: // meeting cancelled
			MeetingAlarmHelper.cancelMeetingAlarm(context, MeetingAlarmHelper.getMeeting(info));
			context.sendBroadcast(ActionHolder.getToastIntent(info.content));
			ConversationHelper.deleteTribeChatAndUpadteConversation(context, extra.id);
			context.sendBroadcast(ActionHolder.getIntent(extra.id, "com.ralnetia.guiren.intent.action.ACTION_CANCEL_MEETING"));
			break;
		case 28: // kicked out of tribe
			context.sendBroadcast(ActionHolder.getToastIntent(info.content));
			ConversationHelper.deleteTribeChatAndUpadteConversation(context, extra.id);
			context.sendBroadcast(ActionHolder.getIntent(extra.id, "com.ralnetia.guiren.intent.action.ACTION_KICK_TRIBE_MEETING"));
			break;	
		case 29: // tribe cancelled
			context.sendBroadcast(ActionHolder.getToastIntent(info.content));
			ConversationHelper.deleteTribeChatAndUpadteConversation(context, extra.id);
			context.sendBroadcast(ActionHolder.getIntent(extra.id, "com.ralnetia.guiren.intent.action.ACTION_CANCEL_TRIBE"));
			break;
		case 113:
			//message receive by context who is the user, not the contact.
			Logger.d(SystemMessageManager.class, "CONTACT_BECOME_MVP");
			User user = DamiCommon.getLoginResult(context);
			// Runs only when a login result is stored: the flag is set on that saved copy, which
			// is written back before the profile-update broadcast.
			if(user!=null){
				user.bigv = 1;
				DamiCommon.saveLoginResult(context, user);
				context.sendBroadcast(new Intent("com.guiren.intent.action.ACTION_UPDATE_PROFILE"));
			}
			break;
		case 91: // followed user info changed
			ContactUserTable.updateFollowUser(context, extra.user);
			break;
		case 66: // meeting start time changed
			//update user, backgound alarm
			context.sendBroadcast(ActionHolder.getIntent(extra.id, "com.ralnetia.guiren.intent.action.ACTION_CHANGE_MEETING_START_TIME"));
			
			Logger.d(SystemMessageManager.class, "change meeting time, id = " + extra.id);
			MeetingAlarmHelper.setAlarmForMeeting(context, MeetingAlarmHelper.getMeeting(info));
			break;
		case 68: // made the meeting's speaker
			context.sendBroadcast(ActionHolder.getIntent(extra.id, ActionHolder.ACTION_SET_SPEAKER));
			break;
		default:
			break;
		}
	}
}
