/*
 * Tribe list used as a share target. It reads the message from the launch intent. Tapping a tribe
 * asks for confirmation, then opens that tribe's chat with the message attached and closes this
 * activity. getIntent builds the launch intent with a fid string and the message as extras.
 */
package com.ralnetia.guiren.ui.share;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.ralnetia.guiren.R;
import com.ralnetia.guiren.bean.MessageInfo;
import com.ralnetia.guiren.bean.Tribe;
import com.ralnetia.guiren.ui.chat.ChatListBaseActivity;
import com.ralnetia.guiren.ui.chat.ChatTribeActivity;
import com.ralnetia.guiren.ui.tribe.TribeActivity;

public class ShareTribeActivity extends TribeActivity {

	private MessageInfo messageInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The message may be absent from the intent, and the dialog handler checks for null before
		// using it.
		messageInfo = (MessageInfo) getIntent().getSerializableExtra("message");
		mListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				final Tribe tribe = (Tribe) mAdapter.getItem(position);
				showInviteDialog(tribe);
			}
		});
	}

	public static Intent getIntent(Context context, String fid, MessageInfo messageInfo) {
		Intent intent = new Intent(context, ShareTribeActivity.class);
		intent.putExtra("fid", fid);
		intent.putExtra("message", messageInfo);
		return intent;
	}

	private void showInviteDialog(final Tribe tribe) {
		showDialog(getString(R.string.confirm_retweet), null, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				// Without a message, confirming does nothing and the activity stays open.
				if (messageInfo != null) {

					Intent intent = ChatTribeActivity.getIntent(mContext, tribe, 200, false);
					// The tribe chat intent is wrapped by getResultIntent together with the
					// message. finish then removes this picker, so pressing back does not return
					// to it.
					startActivity(ChatListBaseActivity.getResultIntent(intent, messageInfo));
					finish();
				}
			}
		});
	}
}
