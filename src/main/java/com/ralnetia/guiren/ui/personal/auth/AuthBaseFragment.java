/*
 * Base fragment for the authentication screens, showing the user's header with their auth state.
 * onCreate copies the logged-in user and the host's auth bean, so the fragment must be hosted by
 * AuthActivity with the bean already set. bindTopView fills the bound views, so it has to run
 * after the views are bound and after onCreate.
 */
package com.ralnetia.guiren.ui.personal.auth;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;

import com.ralnetia.guiren.DamiCommon;
import com.ralnetia.guiren.R;
import com.ralnetia.guiren.bean.User;
import com.ralnetia.guiren.bean.net.AuthResult;
import com.ralnetia.guiren.support.view.HeadImageView;
import com.ralnetia.guiren.utils.ImageLoaderUtils;

public class AuthBaseFragment extends Fragment {
    @Bind(R.id.iv_header)
    HeadImageView ivHeader;
    @Bind(R.id.tv_user_name)
    TextView tvUserName;
    @Bind(R.id.tv_user_info)
    TextView tvUserInfo;
    @Bind(R.id.tv_auth_state)
    TextView tvAuthState;
    @Bind(R.id.layout_auth_header)
    RelativeLayout layoutAuthHeader;
    protected User mUser;
    protected AuthResult.AuthBean authBean;

    public AuthActivity getAuthActivity() {
        return (AuthActivity) getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUser = DamiCommon.getLoginResult(getActivity());
        // Casting to AuthActivity means any other host fails here.
        authBean = getAuthActivity().getAuthBean();
    }

    protected void bindTopView() {
        ImageLoaderUtils.displayImage(mUser.headsmall,
                ivHeader, R.drawable.default_header, true);
        tvUserName.setText(mUser.realname);
        tvUserInfo.setText(User.getUserInfo(mUser));
        // Only status 0 marks the avatar.
        ivHeader.setMVP(authBean.authStatus == 0);
        int drawableLeft=R.drawable.icon_auth_attention;
        String state;
        // Status 0 shows success with the success icon, 1 ongoing and 2 failed; 3 and any other
        // value show not started. Every status except 0 keeps the attention icon. For example,
        // status 2 shows the failed text, the attention icon and no avatar mark.
        switch (authBean.authStatus) {
            case 0:
                state = getString(R.string.auth_success);
                drawableLeft=R.drawable.icon_auth_success;
                break;
            case 1:
                state = getString(R.string.auth_ongoing);
                break;
            case 2:
                state = getString(R.string.auth_failed);
                break;
            case 3:
                state = getString(R.string.auth_not_start);
                break;
            default:
                state = getString(R.string.auth_not_start);
                break;
        }
        tvAuthState.setText(state);
        // The zeros leave the top, right and bottom drawables empty.
        tvAuthState.setCompoundDrawablesWithIntrinsicBounds(drawableLeft,0,0,0);
    }
}
