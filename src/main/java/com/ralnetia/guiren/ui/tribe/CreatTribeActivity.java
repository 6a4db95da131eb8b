/*
 * Creates a new tribe. It fills the shared tribe form with starting values, then on confirm sends
 * the form fields to the server through DamiInfo.addTribe. A response whose state code is 0 shows
 * a toast, returns RESULT_OK and closes the screen. Any other response is passed to
 * otherCondition.
 */
package com.ralnetia.guiren.ui.tribe;

import android.os.Bundle;
import android.text.TextUtils;

import com.ralnetia.guiren.DamiCommon;
import com.ralnetia.guiren.DamiInfo;
import com.ralnetia.guiren.R;
import com.ralnetia.guiren.bean.BaseNetBean;
import com.ralnetia.guiren.bean.Industry;
import com.ralnetia.guiren.bean.User;
import com.ralnetia.guiren.db.DBHelper;
import com.ralnetia.guiren.db.IndustryTable;
import com.ralnetia.guiren.net.volley.SimpleResponseListener;

import java.util.List;

public class CreatTribeActivity extends BaseCreatTribeActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTitleBar.setTitleText(R.string.create_tribe);
		bindView();
	}

	@Override
	protected void bindView() {
		 // Both flags start at 1 for a new tribe and are set before setPrivacyText and
		 // setAnonyText, which draw their labels from them.
		 mAllowAnony = 1;
		 mPrivacy = 1;
         setPrivacyText();
         setAnonyText();
         setDefaultIndustry();
	}

	private void setDefaultIndustry() {
		User mLogin = DamiCommon.getLoginResult(mContext);
        // 优先使用登录用户的行业，否则取本地行业表中的第一项
        if (mLogin != null && !TextUtils.isEmpty(mLogin.industryid)) {
          setIndustryContent(mLogin.industry, mLogin.industryid);
        } else {
          IndustryTable it = new IndustryTable(DBHelper.getDatabase(mContext));
          // The result is checked for null and for being empty, so with no local industries the
          // industry field is left unset.
          List<Industry> beans = it.queryList(1);
          if (beans != null && beans.size() != 0){
            Industry bean = beans.get(0);
            setIndustryContent(bean.name, bean.id);
        }
      }
	}

	@Override
	protected void btnConfirm(String title, String content, String pic,
			int privacy, int allowAnony, String tag, String inviteUserIds,
			String industryId) {
		SimpleResponseListener listener = new SimpleResponseListener(mContext,
				R.string.now_creat) {
			@Override
			public void onSuccess(Object o) {
				BaseNetBean response = (BaseNetBean) o;
				// A missing state counts as a failure and reaches otherCondition as null.
				if (response.state != null && response.state.code == 0) {
					showToast(getString(R.string.create_success_and_wait));
					setResult(RESULT_OK);
					finish();
				} else {
					otherCondition(response.state, CreatTribeActivity.this);
				}
			}
		};
		// The privacy and anonymity flags arrive as ints and are sent as strings, for example
		// privacy 1 is sent as "1".
		DamiInfo.addTribe(title, content, pic, String.valueOf(privacy), String.valueOf(allowAnony), tag, inviteUserIds, industryId, listener);
	}

}
