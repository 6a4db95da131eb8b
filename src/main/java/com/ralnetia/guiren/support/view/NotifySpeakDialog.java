/*
 * Shows a meeting prompt dialog with confirm and cancel buttons. showDialog builds the content
 * through getView, sets the window to 90% of the screen width, and shows it only while the
 * activity is not finishing. The listener built in getView decides what confirm does.
 */
package com.ralnetia.guiren.support.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.ralnetia.guiren.R;
import com.ralnetia.guiren.bean.ConversationBean;
import com.ralnetia.guiren.db.ConversationTable;
import com.ralnetia.guiren.db.DBHelper;
import com.ralnetia.guiren.support.NotifyHelper;
import com.ralnetia.guiren.ui.chat.ChatMeetingActivity;
import com.ralnetia.guiren.ui.lastchat.NotificationFragment;
import com.ralnetia.guiren.utils.ViewUtils;

	public class NotifySpeakDialog {
		public static void showDialog(Activity context, String meetingId) {
			Dialog dialog = new Dialog(context, R.style.DialogPrompt);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			ViewGroup view = getView(context, meetingId, dialog);
			dialog.setContentView(view);
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			// E.g. a 1080px-wide screen gives a 972px dialog.
			int parentWidth = (int) (dm.widthPixels * 0.9);
			android.view.WindowManager.LayoutParams lay = new android.view.WindowManager.LayoutParams();
			// Copies the current attributes first, so only width and height change.
			lay.copyFrom(dialog.getWindow().getAttributes());
			lay.width = parentWidth;
			lay.height = android.view.WindowManager.LayoutParams.WRAP_CONTENT;
			dialog.getWindow().setAttributes(lay);
			if(!context.isFinishing()){
				dialog.show();
			}
		}

		private static ViewGroup getView(final Context context, final String meetingId, final Dialog dialog) {
			ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.dialog_set_speaker, null);
			View.OnClickListener listener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					switch (v.getId()) {
						case R.id.btn_confirm:
							// Confirm only closes the dialog when the chat screen for this meeting
							// id is already current.
							if(context instanceof ChatMeetingActivity&&TextUtils.equals(meetingId, NotifyHelper.getCurrentChatId(context))){
								dialog.dismiss();
							}else{
								// Otherwise the conversation is looked up by id. If it is found,
								// its screen opens with CLEAR_TOP and the dialog closes. If it is
								// not found, nothing happens and the dialog stays open.
								ConversationTable table = new ConversationTable(DBHelper.getDatabase(context));
								ConversationBean queryByID = table.queryByID(meetingId, null);
								if(queryByID!=null){
				                    Intent intent = NotificationFragment.getIntentFromConversation(context,queryByID);
				                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	                                context.startActivity(intent);
	                                dialog.dismiss();
								}
								
							}
							break;
						case R.id.btn_cancel:
							dialog.dismiss();
							break;
						
						}
					}
				};

				ViewUtils.findViewById(viewGroup, R.id.btn_confirm).setOnClickListener(listener);
			ViewUtils.findViewById(viewGroup, R.id.btn_cancel).setOnClickListener(listener);
			return viewGroup;
		}
	}
