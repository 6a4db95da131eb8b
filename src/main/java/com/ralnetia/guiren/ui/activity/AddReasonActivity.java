/*
 * Collects a typed reason and sends it, with an apply type and an id, through
 * DamiInfo.applyWithReason. onCreate reads the type from the intent and takes the id from the
 * extra that type uses. If that id is empty, the screen finishes at once. Otherwise onCreate
 * builds the title bar and a send button that calls send. send rejects a blank reason; on server
 * code 0 it returns RESULT_OK and closes, and any other state goes to otherCondition.
 */
package com.ralnetia.guiren.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.ralnetia.guiren.DamiInfo;
import com.ralnetia.guiren.R;
import com.ralnetia.guiren.bean.BaseNetBean;
import com.ralnetia.guiren.bean.MessageInfo;
import com.ralnetia.guiren.net.volley.SimpleResponseListener;

/**
 * Types a reason and sends a request with it. "apply_type": 0 be the host of meeting
 * "meeting_id", 1 be its guest, 10 talk to the author of message "messageinfo", 20 join tribe
 * "tribe_id".
 */
public class AddReasonActivity extends BaseActivity {

	/**
	 * Values of the apply_type extra; any value other than 1, 10 or 20 is handled like 0, taking
	 * its id from meeting_id and using the host title.
	 */
	public static final int TYPE_APPLY_HOST = 0;
	public static final int TYPE_APPLY_GUEST = 1;
	public static final int TYPE_COMMUNICATE = 10;
	public static final int TYPE_APPLY_TRIBE = 20;

	private int applyType;
	/**
	 * The id sent with the request: a meeting id, a message's id or a tribe id, depending on
	 * applyType.
	 */
	private String id;
	private EditText etReason;

	/**
	 * Builds the intent for a tribe join request; an empty tribe id makes onCreate close the
	 * screen.
	 */
	public static Intent getTribeIntent(Context context, String tribeId) {
		Intent intent = new Intent(context, AddReasonActivity.class);
		intent.putExtra("apply_type", TYPE_APPLY_TRIBE);
		intent.putExtra("tribe_id", tribeId);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing apply_type falls back to 0, so a caller that only passes meeting_id gets a
		// host request.
		applyType = getIntent().getIntExtra("apply_type", TYPE_APPLY_HOST);
		switch (applyType) {
		case TYPE_COMMUNICATE:
			// A missing messageinfo leaves id null, which the empty check below turns into finish.
			MessageInfo messageInfo = (MessageInfo) getIntent().getSerializableExtra("messageinfo");
			id = messageInfo == null ? null : messageInfo.id;
			break;
		case TYPE_APPLY_TRIBE:
			id = getIntent().getStringExtra("tribe_id");
			break;
		default:
			id = getIntent().getStringExtra("meeting_id");
			break;
		}
		// Returns before any view is built, so the screen closes without ever showing the form.
		if (TextUtils.isEmpty(id)) {
			finish();
			return;
		}
		initTitleBar();
		mTitleBar.setLogo(R.drawable.titlebar_back);
		mTitleBar.setTitleText(getTitleRes());
		setAbContentView(R.layout.activity_general_edit);
		etReason = (EditText) findViewById(R.id.et_content);
		View btnSend = mTitleBar.addRightTextView(R.string.send);
		btnSend.setId(R.id.ab_complete);
		btnSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send();
			}
		});
	}

	private int getTitleRes() {
		switch (applyType) {
		case TYPE_APPLY_GUEST:
			return R.string.apply_to_jiabin;
		case TYPE_COMMUNICATE:
			return R.string.communication;
		case TYPE_APPLY_TRIBE:
			return R.string.apply_add_tribe;
		default:
			return R.string.apply_to_host;
		}
	}

	private void send() {
		// Trimming makes a reason of only spaces count as empty: "   " gives length 0 and the
		// toast.
		String reason = etReason.getText().toString().trim();
		if (reason.length() == 0) {
			showToast(R.string.input_can_not_be_empty);
			return;
		}
		DamiInfo.applyWithReason(applyType, id, reason, new SimpleResponseListener(mContext,
				R.string.request_internet_now) {
			@Override
			public void onSuccess(Object o) {
				BaseNetBean data = (BaseNetBean) o;
				// A null state counts as failure and goes to otherCondition along with every
				// nonzero code.
				if (data.state != null && data.state.code == 0) {
					showToast(R.string.send_request_success);
					setResult(RESULT_OK);
					finish();
				} else {
					otherCondition(data.state, AddReasonActivity.this);
				}
			}
		});
	}
}
