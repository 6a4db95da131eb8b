/*
 * Shows a dimmed, content-less screen while it asks the server to open the paper whose id came in
 * the Intent under "id", then routes by the reply. For a paper already taken, type 1 shows
 * EnvelopeDetailFragment in place, types 2 and 3 switch to MutiEnvelopeDetailActivity, and other
 * types show a toast and close. For a paper not yet taken, the viewer's own type 1 paper shows the
 * detail fragment, and every other case shows OpenEnvelopeFragment. Failures, error codes and
 * incomplete data all close the activity.
 */
package com.ralnetia.guiren.ui.pay.envelope;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.ralnetia.guiren.DamiCommon;
import com.ralnetia.guiren.DamiInfo;
import com.ralnetia.guiren.R;
import com.ralnetia.guiren.bean.AppState;
import com.ralnetia.guiren.bean.BaseUser;
import com.ralnetia.guiren.bean.pay.GrabPaperResultBean;
import com.ralnetia.guiren.bean.pay.GrabPaperResultBean.PaperInfoBean;
import com.ralnetia.guiren.net.volley.SimpleResponseListener;
import com.ralnetia.guiren.ui.activity.BaseActivity;

/**
 * 
 * @Description 打开某个id的红包（拆之前看到的界面）
 */
public class OpenEnvelopeActivity extends BaseActivity{
    private String paperId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	// A semi-transparent black window background lets the screen beneath show through behind the
	// fragments.
	getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#77000000")));
	paperId = getIntent().getStringExtra("id");
	initTitleBar(true);
	mTitleBar.setVisibility(View.GONE);
	// An empty placeholder view; the fragments later replace whatever sits in
	// android.R.id.content.
	setAbContentView(new View(mContext));
	addLoadingView();
	grapPaper();
    }
    public static Intent getIntent(Context cotext, String paperId) {
	Intent intent = new Intent(cotext, OpenEnvelopeActivity.class);
	intent.putExtra("id", paperId);
	return intent;
    }
    
    private void grapPaper() {
	DamiInfo.openPaper(paperId, 1,
		new SimpleResponseListener(mContext) {

		    @Override
		    public void onReqStart() {
			super.onReqStart();
			showLoadingView();
		    }

		    @Override
		    public void onSuccess(Object response) {
			// Once the activity is finishing, no fragment transaction or activity start is made.
			if (OpenEnvelopeActivity.this == null || isFinishing()) {
			    return;
			}
			GrabPaperResultBean result = (GrabPaperResultBean) response;
			AppState state = result.state;
			if (state != null && state.code == 0) {
			    if (result.data != null
				    && result.data.paperinfo != null
				    && result.data.userinfo != null) {
				PaperInfoBean paperInfo = result.data.paperinfo;
				BaseUser user = result.data.userinfo;
				String uid = DamiCommon.getUid(mContext);
				// The ownership flag is stored on the paper bean so that EnvelopeDetailFragment
				// can decide whether to show the state text.
				paperInfo.localIsMyPaper = TextUtils.equals(
					uid, user.uid);
				// isget == 1 marks a paper the viewer already has, so it goes straight to a detail
				// view rather than the open screen.
				if (paperInfo.isget == 1) {
				    if (paperInfo.papertype == 1) {
					// commitAllowingStateLoss lets the replace go ahead even if the reply arrives
					// after the activity saved its state.
					getSupportFragmentManager()
						.beginTransaction()
						.replace(android.R.id.content,
							EnvelopeDetailFragment.newInstance(result.data))
						.commitAllowingStateLoss();
				    } else if (paperInfo.papertype == 2 || paperInfo.papertype == 3){
					startActivity(MutiEnvelopeDetailActivity.getIntent(mContext, result.data));
					finish();
				    } else {
					showToast(getString(R.string.not_support_envelope_type));
					finish();
				    }
				} else {
				    // Only the owner's single-recipient paper skips the open screen here; the
				    // owner's other types still get OpenEnvelopeFragment.
				    if (paperInfo.localIsMyPaper
					    && paperInfo.papertype == 1) {
					getSupportFragmentManager()
						.beginTransaction()
						.replace(android.R.id.content,
							EnvelopeDetailFragment.newInstance(result.data))
						.commitAllowingStateLoss();
				    } else {
					getSupportFragmentManager()
						.beginTransaction()
						.replace(android.R.id.content,
							OpenEnvelopeFragment.newInstance(result.data))
						.commitAllowingStateLoss();
				    }

				}
			    } else {
				// A success code without paperinfo or userinfo cannot be routed, so the activity
				// closes.
				showToast(R.string.data_error);
				finish();
			    }

			} else {
			    otherCondition(state, OpenEnvelopeActivity.this);
			    finish();
			}
		    }

		    @Override
		    public void onFailure(Object response) {
			// On a network failure the activity closes rather than staying on an empty dimmed
			// screen.
			finish();
		    }
		});
    }
    private void showErrorView() {
	// The retry runs grapPaper again with the same paperId.
	showErrorView(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		grapPaper();
	    }
	});
    }
}
