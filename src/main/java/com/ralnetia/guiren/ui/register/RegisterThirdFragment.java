/*
 * Runs the final registration step on the parent form with phone, verification code, password and
 * agreement. After validation it sends the bean's collected fields, adding the third-party id and
 * type when a holder exists. On success it returns the phone and password to the caller and closes
 * the activity.
 */
package com.ralnetia.guiren.ui.register;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralnetia.guiren.DamiInfo;
import com.ralnetia.guiren.R;
import com.ralnetia.guiren.bean.BaseNetBean;
import com.ralnetia.guiren.bean.BaseUser;
import com.ralnetia.guiren.net.volley.SimpleResponseListener;
import com.ralnetia.guiren.support.FragmentHelper;

public class RegisterThirdFragment extends AbstarctRegisterFragment implements OnBackPressedListener {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Step 3 is shown in the activity title.
        getRegisterStepActivity().onStepChanged(3, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        btnConfirm.setText(R.string.confirm_register);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_confirm:
                confirm();
            break;
        default:
            super.onClick(v);
            break;
        }
    }
    
    /**
     * Back returns to step two, and returning true keeps the activity open.
     */
    @Override
    public boolean onBackPressed() {
        FragmentHelper.replaceFragment(R.id.content, getFragmentManager(), RegisterSecondFragment.class);
        return true;
    }
    
    /**
     * The checks run in the order agreement, phone, code, password, and the first failure stops
     * the rest and sends nothing.
     */
    private void confirm() {
            if (!confirmAgreeGuiren()
                    || !confirmPhone() || !confirmVerifyCode() || !confirmPassword())
                return;

        register(getUserBean().headsmall,getUserBean().company,getUserBean().post,getUserBean().industry,
                getUserBean().realname,etPhone.getText().toString(), etPassword.getText().toString(), etVeryfication.getText().toString());
    }
    
    /**
     * Reads the single bean that RegisterStepActivity keeps for the whole flow.
     */
    protected BaseUser getUserBean() {
        return getRegisterStepActivity().getUserBean();
    }
    
    private void register(String head, String company, String post, String industryId, String realname,
                          final String phone, final String password,String code) {

        // On state code 0 the phone and password are put in the result intent under "phone" and
        // "password" with RESULT_OK. Any other reply goes to otherCondition.
        SimpleResponseListener listener = new SimpleResponseListener(
                getActivity(), R.string.request_internet_now) {
            @Override
            public void onSuccess(Object response) {
                BaseNetBean data = (BaseNetBean) response;
                if (data.state != null
                        && data.state.code == 0) {
                    showToast(R.string.register_success);
                    Intent intent = new Intent();
                    intent.putExtra("phone", phone);
                    intent.putExtra("password", password);
                    getRegisterStepActivity().setResult(Activity.RESULT_OK,
                            intent);
                    getRegisterStepActivity().finish();
                } else {
                    otherCondition(data.state, getRegisterStepActivity());
                }
            }
        };
        // A holder exists only for third-party launches and supplies the id and type. Otherwise
        // both are sent as null.
        ThirdPartyElementHolder holder = getRegisterStepActivity()
                .getThirdPartElementHolder();
        if (holder != null)// 三方登录过来的注册
            DamiInfo.register(holder.thirdPartyId, holder.type, head, company,
                    post, industryId, realname, phone, password, code, listener);
        else
            DamiInfo.register(null, null, head, company, post, industryId,
                    realname, phone, password, code, listener);
    }
    
    /**
     * This fragment must be hosted by RegisterStepActivity, or the cast throws ClassCastException.
     */
    protected RegisterStepActivity getRegisterStepActivity() {
        return (RegisterStepActivity) getActivity();
    }

}
