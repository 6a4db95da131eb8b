/*
 * Hosts the registration fragments in R.id.content and keeps the launch type, the third-party
 * holder and one lazily created BaseUser that RegisterThirdFragment reads for its register call.
 * Back presses and activity results go to the current fragment before the default handling runs.
 * On recreation it puts back the fragment saved in onSaveInstanceState, and otherwise starts at
 * RegisterFirstFragment. The two getIntent factories build launches for a plain type or for a
 * third-party holder.
 */
package com.ralnetia.guiren.ui.register;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.ralnetia.guiren.R;
import com.ralnetia.guiren.bean.BaseUser;
import com.ralnetia.guiren.support.FragmentHelper;
import com.ralnetia.guiren.ui.activity.BaseActivity;
import com.ralnetia.guiren.ui.fragment.OnActivityCallback;
import com.ralnetia.guiren.utils.Logger;

public class RegisterStepActivity extends BaseActivity implements View.OnClickListener,OnFragmentCallback{
    public static final int TYPE_NORMAL_REGISTER = 0;//normal register action
    public static final int TYPE_THIRD_PARTY_REGISTER = 1;//register coming from a third-party login
    View rightBtnView;
    private int type;
    private ThirdPartyElementHolder thirdPartHolder; 
    /**
     * Created on the first getUserBean call and kept for the life of this activity.
     */
    private BaseUser tempUserForRegister;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The default 3 matches neither TYPE constant, and since only TYPE_THIRD_PARTY_REGISTER is
        // checked, such a launch behaves like a normal registration.
        type = getIntent().getIntExtra("type",3);
        Logger.d(this,"type = "+type);
        initTitleBar();
        mTitleBar.setLogo(R.drawable.titlebar_back);
        mTitleBar.getLeftLayout()
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });

        // The holder is read only for third-party launches, so for any other type it stays null
        // even if the intent carries one.
        if(type == RegisterStepActivity.TYPE_THIRD_PARTY_REGISTER){
            thirdPartHolder = BindPhoneFragment.getThirdPartyHolder(getIntent());
        }
        boolean state = false;
        // After recreation, the fragment saved under Fragment's class name is placed back into
        // content. Only when nothing was restored does the flow start again at step one.
        if (savedInstanceState != null) {
            Fragment savedFragment = getSupportFragmentManager()
                    .getFragment(savedInstanceState,
                            Fragment.class.getName());
            if (savedFragment != null) {
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.content, savedFragment).commit();
                state = true;
            }
        }

        if (!state) {
            FragmentHelper.replaceFragment(
                    R.id.content, getSupportFragmentManager(),
                    RegisterFirstFragment.class);
        }
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The current content fragment is stored under the same key that onCreate reads back.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content);
        getSupportFragmentManager().putFragment(outState, Fragment.class.getName(), fragment);
    }
    
    public ThirdPartyElementHolder getThirdPartElementHolder(){
        return thirdPartHolder;
    }
    
    public int getType() {
        return type;
    }
    
    public static Intent getIntent(Context context, int type) {
        Intent intent = new Intent(context, RegisterStepActivity.class);
        intent.putExtra("type", type);
        return intent;
    }

    /**
     * The holder goes under BindPhoneFragment's key, which getThirdPartyHolder reads in onCreate
     * because the type is set to third-party.
     */
    public static Intent getIntent(Context context, ThirdPartyElementHolder holder) {
        Intent intent = new Intent(context, RegisterStepActivity.class);
        intent.putExtra("type", TYPE_THIRD_PARTY_REGISTER);
        intent.putExtra(BindPhoneFragment.KEY_THIRD_PARTY_DATA, holder);
        return intent;
    }

    /**
     * The title is formatted from register_step with the step number, for example 3 from
     * RegisterThirdFragment.
     */
    public void onStepChanged(int step, Fragment currentFragment) {
        mTitleBar.setTitleText(getString(R.string.register_step,step));
    }
    
    @Override
    public void onFragmentVisible(Fragment fragment) {
        if(fragment instanceof BindPhoneFragment){
            mTitleBar.setTitleText(R.string.bind_phone);
        }
    }
    
    /**
     * The current fragment handles back first, and a true return consumes it. Fragments without
     * the listener, or returning false, fall through to the default handling.
     */
    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content);
        if (fragment != null && fragment instanceof OnBackPressedListener) {
            OnBackPressedListener listener = (OnBackPressedListener) fragment;
            if (listener.onBackPressed()) {// handled by fragment
                return;
            }
        }
        
        super.onBackPressed();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content);
        if (fragment != null && fragment instanceof OnActivityCallback) {
            OnActivityCallback callback = (OnActivityCallback) fragment;
            callback.onManualActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public BaseUser getUserBean(){
        if(tempUserForRegister == null){
            tempUserForRegister = new BaseUser();
        }
        return tempUserForRegister;
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.ab_complete:
            FragmentHelper.replaceFragment(R.id.content, getSupportFragmentManager(), RegisterThirdFragment.class);
            break;
        }
    }
}
