/*
 * Binds a phone number to an account by reusing the parent registration form with only the phone
 * and verification-code inputs left visible. The optional third-party holder arrives as fragment
 * arguments built by getBundle, and getThirdPartyHolder reads the same key from an activity
 * intent. On confirm, the holder picks one of three bind requests: none for an already logged-in
 * user, one for a third-party id, and one for the holder's own user. Each request finishes the
 * hosting activity with a result code once the server reports success.
 */
package com.ralnetia.guiren.ui.register;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralnetia.guiren.DamiCommon;
import com.ralnetia.guiren.DamiInfo;
import com.ralnetia.guiren.R;
import com.ralnetia.guiren.bean.User;
import com.ralnetia.guiren.bean.net.UserResult;
import com.ralnetia.guiren.net.volley.SimpleResponseListener;
import com.ralnetia.guiren.utils.Logger;

import java.io.Serializable;

public class BindPhoneFragment extends AbstarctRegisterFragment {
    /**
     * Shared key: getBundle stores the holder under it as fragment arguments, and
     * RegisterStepActivity.getIntent stores it as an intent extra.
     */
    public static final String KEY_THIRD_PARTY_DATA = "third_party";

    /**
     * Left null when no holder was passed, which makes confirm bind to the currently logged-in
     * account.
     */
    private ThirdPartyElementHolder thirdPartyElementHolder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The parent builds the shared form first, and the hiding and relabelling below act on
        // that view and its fields, so this call must come first.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        tvAgreeGuiren.setVisibility(View.GONE);
        view.findViewById(R.id.tv_register_info).setVisibility(View.GONE);
        view.findViewById(R.id.layout_input_password).setVisibility(View.GONE);
        btnConfirm.setText(R.string.confirm_bind_phone);
        
        // A missing extra leaves the holder null, and confirm then takes its logged-in branch.
        Serializable obj = getArguments().getSerializable(KEY_THIRD_PARTY_DATA);
        if(obj != null) thirdPartyElementHolder = (ThirdPartyElementHolder) obj;
        // Lets RegisterStepActivity switch its title to the bind-phone text. A host that does not
        // implement the callback is simply not told.
        if(getActivity() instanceof OnFragmentCallback){
            ((OnFragmentCallback) getActivity()).onFragmentVisible(BindPhoneFragment.this);
        }
        Logger.d(BindPhoneFragment.this, "third party holder = " + (thirdPartyElementHolder == null));
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
    
    /**
     * Wraps the holder, which may be null, as fragment arguments under KEY_THIRD_PARTY_DATA, as
     * RegisterFirstFragment does when it opens this fragment.
     */
    public static Bundle getBundle(ThirdPartyElementHolder holder) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(KEY_THIRD_PARTY_DATA, holder);
        return bundle;
    }

    /**
     * Returns null for a null intent or an absent extra. RegisterStepActivity stores the result
     * unchanged as its third-party holder.
     */
    public static ThirdPartyElementHolder getThirdPartyHolder(Intent intent) {
        if (intent == null)
            return null;
        Serializable obj = intent.getSerializableExtra(KEY_THIRD_PARTY_DATA);
        return obj == null ? null : (ThirdPartyElementHolder) obj;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        // Only the confirm button is handled here, and every other click goes to the parent's
        // handler.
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
     * Nothing is sent unless both the phone and code checks pass. A null holder binds the
     * logged-in account; a holder with a non-empty thirdPartyId binds that id and type; any other
     * holder first saves holder.user as the login result and sends that user's uid.
     */
    private void confirm() {
        if (confirmPhone() && confirmVerifyCode()) {
            ThirdPartyElementHolder holder = thirdPartyElementHolder;
            if (holder == null) {
                // already login action
                DamiInfo.bindPhone(null,null, etPhone.getText().toString(),
                        etVeryfication.getText().toString(), null,
                        new SimpleResponseListener(getActivity(),
                                R.string.request_internet_now) {
                            @Override
                            public void onSuccess(Object response) {
                                UserResult data = (UserResult) response;
                                // Success means a non-null state with code 0. Any other reply,
                                // including a null state, is handed to otherCondition and the
                                // activity stays open.
                                if (data.state != null
                                        && data.state.code == 0) {
                                    showToast(R.string.modify_success);
                                    // The stored login user gets the new phone number and is saved
                                    // back, so later reads of the login result include it.
                                    User user = DamiCommon
                                            .getLoginResult(getActivity());
                                    user.phone = etPhone.getText().toString();
                                    DamiCommon.saveLoginResult(getActivity(),
                                            user);
                                    getActivity().setResult(Activity.RESULT_OK);
                                    getActivity().finish();
                                } else {
                                    otherCondition(data.state, getActivity());
                                }
                            }
                        });
            } else if (!TextUtils.isEmpty(holder.thirdPartyId)) {
                // from third-party register
                DamiInfo.bindPhone(holder.thirdPartyId,holder.type, etPhone.getText()
                        .toString(), etVeryfication.getText().toString(),
                        null, new SimpleResponseListener(getActivity(),
                                R.string.request_internet_now) {
                            @Override
                            public void onSuccess(Object response) {
                                UserResult data = (UserResult) response;
                                if (data.state != null
                                        && data.state.code == 0) {
                                    showToast(R.string.bind_phone_success);
                                    getActivity().setResult(Activity.RESULT_OK);
                                    getActivity().finish();
                                } else {
                                    otherCondition(data.state, getActivity());
                                }
                            }
                        });
            } else {
                // The holder's user is saved as the login result before the request is sent, and
                // the success path below overwrites it with the user the server returns.
                DamiCommon.saveLoginResult(getActivity(), holder.user);
                DamiInfo.bindPhone(holder.user != null ? holder.user.uid : null,null,
                        null, etPhone.getText().toString(),
                        etVeryfication.getText().toString(),
                        null, new SimpleResponseListener(getActivity(),
                                R.string.request_internet_now) {
                            @Override
                            public void onSuccess(Object response) {
                                UserResult data = (UserResult) response;
                                if (data.state != null
                                        && data.state.code == 0) {
                                    showToast(R.string.bind_phone_success);
                                    User user = data.data;
                                    DamiCommon.saveLoginResult(getActivity(), user);
                                    // A returned user whose nextpage is "completeinfo" ends the
                                    // activity with result code 12 instead of RESULT_OK. A null
                                    // user or any other nextpage sends the login-success broadcast
                                    // and returns RESULT_OK.
                                    if (user != null && !TextUtils.isEmpty(user.nextpage)
                                            && user.nextpage.equals("completeinfo")) {
                                        getActivity().setResult(12);
                                        getActivity().finish();
                                    } else {
                                        getActivity()
                                                .sendBroadcast(
                                                        new Intent(
                                                                "com.guiren.intent.action.LOGIN_SUCCESS_ACTION"));
                                        getActivity().setResult(
                                                Activity.RESULT_OK);
                                        getActivity().finish();
                                    }
                                } else {
                                    otherCondition(data.state, getActivity());
                                }
                            }
                        });
            }
        }
    }
}
