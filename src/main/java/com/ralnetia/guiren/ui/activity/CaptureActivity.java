package com.ralnetia.guiren.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.ralnetia.guiren.R;
import com.ralnetia.guiren.support.GuirenLinkParser;
import com.ralnetia.guiren.ui.meeting.ticket.CheckTicketActivity;

/**
 * Stand-in for the QR-code scanner, which needs a camera: the text a code would hold is typed
 * (or given as the "result" extra) and handled as a scan result. Started for a result (ticket
 * checking), it returns the ticket id ("ticketid"; a ticket link's id, else the text itself).
 * Otherwise an app link opens its screen, and any other text is shown by CaptureTextActivity.
 */
public class CaptureActivity extends BaseActivity {

	private EditText etResult;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTitleBar();
		mTitleBar.setLogo(R.drawable.titlebar_back);
		mTitleBar.setTitleText(R.string.scan_and_scan);
		setAbContentView(R.layout.activity_capture);
		etResult = (EditText) findViewById(R.id.et_content);
		findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = etResult.getText().toString().trim();
				if (text.length() == 0) {
					showToast(R.string.input_can_not_be_empty);
				} else {
					handleResult(text);
				}
			}
		});
		String given = getIntent().getStringExtra("result");
		if (!TextUtils.isEmpty(given)) {
			handleResult(given);
		}
	}

	private void handleResult(String text) {
		GuirenLinkParser.Holder holder = GuirenLinkParser.parseLink(text);
		if (getCallingActivity() != null) {
			String ticketId = holder.type == GuirenLinkParser.TYPE_CHECK_TICKET ? holder.id : text;
			setResult(RESULT_OK, CheckTicketActivity.getResultIntent(ticketId));
		} else if (!text.startsWith("http") || !GuirenLinkParser.parseAndDoAction(text, mContext)) {
			startActivity(CaptureTextActivity.getIntent(mContext, text));
		}
		finish();
	}
}
