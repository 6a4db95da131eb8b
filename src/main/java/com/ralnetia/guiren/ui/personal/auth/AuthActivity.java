/*
 * Loads the user's authentication info and shows it in AuthNormalFragment, which reads the loaded
 * bean through getAuthBean. The bean is kept across recreation through the saved state, so a
 * restored activity reuses it instead of fetching again. A loading view is shown while a request
 * runs, and an error view whose click retries shows on failure. detachAndRefresh removes the
 * current fragment and fetches again, and activity results are passed on to a fragment that
 * implements OnActivityCallback.
 */
package com.ralnetia.guiren.ui.personal.auth;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.ralnetia.guiren.DamiInfo;
import com.ralnetia.guiren.R;
import com.ralnetia.guiren.bean.net.AuthResult;
import com.ralnetia.guiren.net.volley.SimpleResponseListener;
import com.ralnetia.guiren.ui.activity.BaseActivity;
import com.ralnetia.guiren.ui.fragment.OnActivityCallback;

import java.io.Serializable;

public class AuthActivity extends BaseActivity {
    /**
     * Null until a successful response or a restore; fragments read it in their onCreate.
     */
    private AuthResult.AuthBean authBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The bean is back before super.onCreate recreates the fragment, which copies it.
        if (savedInstanceState != null)
            authBean = (AuthResult.AuthBean) savedInstanceState.getSerializable("bean");
        super.onCreate(savedInstanceState);
        initTitleBar();
        addLoadingView();
        // A fresh start, or a saved state without a bean, triggers a fetch; otherwise the restored
        // bean is used, and the fragment is restored by super.onCreate.
        if (savedInstanceState==null){
            getAuthInfo();
        }else{
            Serializable obj = savedInstanceState.getSerializable("bean");
            if (obj==null){
                getAuthInfo();
            }else{
                authBean=(AuthResult.AuthBean)obj;
            }
        }
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        mTitleBar.setLogo(R.drawable.titlebar_back);
        mTitleBar.setTitleText(R.string.auth);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("bean", authBean);
    }

    public AuthResult.AuthBean getAuthBean() {
        return authBean;
    }

    public void getAuthInfo() {
        DamiInfo.getAuthInfo(new SimpleResponseListener(mContext) {
            @Override
            public void onReqStart() {
                super.onReqStart();
                showLoadingView();
            }

            @Override
            public void onSuccess(Object o) {
                AuthResult data = (AuthResult) o;
                if (data.state != null && data.state.code == 0 && data.data != null) {
                    showContent();
                    // The bean is set before the fragment is created, because the fragment reads
                    // it in onCreate.
                    authBean = data.data;
                    // The response can arrive after the state has been saved; commit() would throw
                    // in that case, and commitAllowingStateLoss does not.
                    getSupportFragmentManager().beginTransaction().replace(R.id.content, new AuthNormalFragment(), null).commitAllowingStateLoss();
                } else {
                    showErrorView();
                }
            }

            @Override
            public void onFailure(Object o) {
                super.onFailure(o);
                showErrorView();
            }
        });
    }

    /**
     * Does nothing when no fragment is shown, so it cannot start a second fetch while there is no
     * content.
     */
    public void detachAndRefresh(){
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content);
        if (fragment!=null){
            getSupportFragmentManager().beginTransaction().remove(fragment).commit();
            getAuthInfo();
        }
    }

    private void showErrorView(){
        showErrorView(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoadingView();
                getAuthInfo();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result goes to the fragment first and then to super.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content);
        if (fragment != null && fragment instanceof OnActivityCallback) {
            ((OnActivityCallback) fragment).onManualActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
