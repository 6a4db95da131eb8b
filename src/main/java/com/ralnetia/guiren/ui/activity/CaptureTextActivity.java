/*
 * Shows the text passed in the "result" extra and copies it with MyTextUtils.copyText when tapped.
 * The static getIntent builds the launching intent under that same key.
 */
package com.ralnetia.guiren.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ralnetia.guiren.R;
import com.ralnetia.guiren.utils.MyTextUtils;

public class CaptureTextActivity extends BaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTitleBar();
		mTitleBar.setLogo(R.drawable.titlebar_back);
		mTitleBar.setTitleText(R.string.tip);
		setAbContentView(R.layout.activity_capture_text);

		final TextView tvResult = (TextView) findViewById(R.id.tv_scan_result);
		// If the extra is missing, getStringExtra returns null and the view shows empty text.
		tvResult.setText(getIntent().getStringExtra("result"));
		tvResult.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The text is read at click time, so it copies whatever the view currently shows.
				MyTextUtils.copyText(mContext, tvResult.getText().toString());
			}
		});
	}
	
	/**
	 * This overload differs from Activity.getIntent() by its parameters, and its key must match
	 * the one read in onCreate.
	 */
	public static Intent getIntent(Context context,String result){
		Intent intent = new Intent(context, CaptureTextActivity.class);
		intent.putExtra("result", result);
		return intent;
	}
}
