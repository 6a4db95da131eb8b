/*
 * Edits an existing tribe in the shared tribe form. onCreate reads the tribe passed under
 * KEY_TRIBE, and bindView uses its fields to fill the form. On confirm, the changes are sent with
 * the tribe's id through DamiInfo.editTribe. Callers should build the intent with getIntent so the
 * extra is present, because bindView reads mTribe without a null check. A response whose state
 * code is 0 returns RESULT_OK and closes the screen; any other goes to otherCondition.
 */
package com.ralnetia.guiren.ui.tribe;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ralnetia.guiren.DamiInfo;
import com.ralnetia.guiren.R;
import com.ralnetia.guiren.bean.BaseNetBean;
import com.ralnetia.guiren.bean.Tribe;
import com.ralnetia.guiren.net.volley.SimpleResponseListener;
import com.ralnetia.guiren.utils.ImageLoaderUtils;

public class EditTribeActivity extends BaseCreatTribeActivity {
	public static final String KEY_TRIBE = "tribe";
	
	private Tribe mTribe;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must come before bindView on the next line, which dereferences mTribe.
		mTribe = (Tribe) getIntent().getSerializableExtra(KEY_TRIBE);
		bindView();
	}

	public static Intent getIntent(Context content, Tribe tribe){
		Intent intent = new Intent(content, EditTribeActivity.class);
		intent.putExtra(KEY_TRIBE, tribe);
		return intent;
	}
	
	@Override
	protected void bindView() {
		mTitleBar.setTitleText(R.string.edit_tribe);
		ImageLoaderUtils.displayImage(mTribe.logolarge, btnUploadPic, R.drawable.default_tribe);
		tvTitle.setText(mTribe.name);
		// Type 1 maps to privacy 1, and any other type maps to privacy 2; for example, type 0
		// gives 2.
		if (mTribe.type == 1) {
			mPrivacy = 1;
		} else {
			mPrivacy = 2;
		}
		setPrivacyText();
		mAllowAnony = mTribe.allowanonymous;
		setAnonyText();
		bindTags(mTribe.tag);
		tvTribeInfo.setText(mTribe.content);
		setIndustryContent(mTribe.industry, mTribe.industryid);
		//编辑部落不能邀请好友
		findViewById(R.id.layout_invite_friends).setVisibility(View.GONE);
	}

	@Override
	protected void btnConfirm(String title, String content, String pic,
			int privacy, int allowAnony, String tag, String inviteUserIds, String industryId) {
		SimpleResponseListener listener = new SimpleResponseListener(mContext,
				R.string.now_edit) {
			@Override
			public void onSuccess(Object o) {
				BaseNetBean response = (BaseNetBean) o;
				if (response.state != null && response.state.code == 0) {
					showToast(getString(R.string.edit_success));
					setResult(RESULT_OK);
					finish();
				}  else {
					otherCondition(response.state, EditTribeActivity.this);
				}
			}
		};
		DamiInfo.editTribe(mTribe.id, title, content, pic, String.valueOf(privacy), String.valueOf(allowAnony), tag, inviteUserIds, industryId, listener);
	}

	
}
