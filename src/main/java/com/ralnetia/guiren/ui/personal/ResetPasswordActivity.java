/*
 * Lets the user change their password by typing the old password and the new one twice, then
 * tapping the save button in the title bar. The click listener first checks the input locally and
 * only then sends all three values in one request. A success code shows a toast and closes the
 * screen; any other server state goes to otherCondition.
 */
package com.ralnetia.guiren.ui.personal;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.ralnetia.guiren.DamiInfo;
import com.ralnetia.guiren.R;
import com.ralnetia.guiren.bean.BaseNetBean;
import com.ralnetia.guiren.net.volley.SimpleResponseListener;
import com.ralnetia.guiren.ui.activity.BaseActivity;
import com.ralnetia.guiren.utils.MyTextUtils;
import com.ralnetia.guiren.utils.ViewUtils;

/**
 * 修改密码
 */
public class ResetPasswordActivity extends BaseActivity {
    private EditText  etOldPassword, etNewPassword, etNewPasswordAgain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitleBar();
        mTitleBar.setLogo(R.drawable.titlebar_back);
        mTitleBar.setTitleText(R.string.modify_password);
        // saveClickListener is a field initializer, so it has already been set by the time
        // onCreate runs here.
        View btnSave = mTitleBar.addRightTextView(R.string.save);
        btnSave.setOnClickListener(saveClickListener);

        setAbContentView(R.layout.activity_reset_password);
        // The fields are looked up after setAbContentView, because the views exist only once that
        // layout is set.
        etOldPassword = ViewUtils.findViewById(this, R.id.et_input_old_password);
        etNewPassword = ViewUtils.findViewById(this, R.id.et_input_new_password);
        etNewPasswordAgain = ViewUtils.findViewById(this, R.id.et_input_new_password_again);
    }

    private View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The checks run in order: empty fields, then a mismatch, then the pattern. For
            // example, "abc123" followed by "abc124" shows password_not_same and sends nothing.
            if (etOldPassword.length() == 0 || etNewPasswordAgain.length() == 0 || etNewPassword.length() == 0) {
                showToast(R.string.input_can_not_be_empty);
            } else {
                if (etNewPassword.getText().toString().equals(etNewPasswordAgain.getText().toString())) {
                    // Only the new password is checked against the pattern, because at this point
                    // the repeated entry is known to match it.
                    if (MyTextUtils.PASSWORD_PATTERN.matcher(etNewPassword.getText().toString()).matches()){
                        DamiInfo.resetPasswordWithThreePassword(etOldPassword.getText().toString(), etNewPassword.getText().toString(), etNewPasswordAgain.getText().toString(), new SimpleResponseListener(mContext, R.string.request_internet_now) {
                            @Override
                            public void onSuccess(Object o) {
                                BaseNetBean data = (BaseNetBean) o;
                                if (data.state != null && data.state.code == 0) {
                                    showToast(R.string.reset_password_success);
                                    finish();
                                } else {
                                    otherCondition(data.state, ResetPasswordActivity.this);
                                }
                            }
                        });
                    } else {
                        showToast(R.string.password_pattern);
                    }
                }else {
                    showToast(R.string.password_not_same);
                }
            }
        }
    };
}
