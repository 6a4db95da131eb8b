/*
 * Lets the user pick one of four proof types and opens AuthUploadDetailActivity for that type.
 * When the detail screen succeeds, this screen finishes with the detail screen's result passed on
 * unchanged.
 */
package com.ralnetia.guiren.ui.personal.auth;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ralnetia.guiren.R;
import com.ralnetia.guiren.ui.activity.BaseActivity;

/**
 * Picks the kind of proof (work card, job, email, business card); AuthUploadDetailActivity then
 * takes the picture, and its result ("type", "pic") goes back to the caller as it is.
 */
public class AuthUploadGridActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * The request code of the only activity this screen starts for a result.
	 */
	private static final int REQUEST_UPLOAD_DETAIL = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTitleBar();
		setAbContentView(R.layout.activity_auth_upload_pic_grid);
		findViewById(R.id.btn_auth_type_work_card).setOnClickListener(this);
		findViewById(R.id.btn_auth_type_job).setOnClickListener(this);
		findViewById(R.id.btn_auth_type_email).setOnClickListener(this);
		findViewById(R.id.btn_auth_type_business_card).setOnClickListener(this);
	}

	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		mTitleBar.setLogo(R.drawable.titlebar_back);
		mTitleBar.setTitleText(R.string.auth_upload_pic);
	}

	@Override
	public void onClick(View v) {
		int type;
		switch (v.getId()) {
		case R.id.btn_auth_type_job:
			type = AuthUploadDetailActivity.TYPE_JOB;
			break;
		case R.id.btn_auth_type_email:
			type = AuthUploadDetailActivity.TYPE_EMAIL;
			break;
		case R.id.btn_auth_type_business_card:
			type = AuthUploadDetailActivity.TYPE_BUSINESS_CARD;
			break;
		// The work-card button and any unexpected id both land here, so an unknown id still opens
		// the work-card upload.
		default:
			type = AuthUploadDetailActivity.TYPE_WORK_CARD;
			break;
		}
		startActivityForResult(AuthUploadDetailActivity.getIntent(this, type), REQUEST_UPLOAD_DETAIL);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled detail screen leaves this grid open so another type can be picked. Only
		// RESULT_OK closes it, and the detail screen's intent is forwarded as this activity's
		// result.
		if (requestCode == REQUEST_UPLOAD_DETAIL && resultCode == RESULT_OK) {
			setResult(RESULT_OK, data);
			finish();
		}
	}
}
