/*
 * Wallet home screen. On creation it requests the account from the server, switches between
 * loading, error and content views, and shows the available balance. The loaded accountBean is the
 * shared state: its setPayPassword flag gates the balance, recharge and withdraw actions. When the
 * flag is 0, a non-cancelable dialog pushes the user to set a pay password or leave the screen.
 * Results from the password, recharge and withdraw screens come back through onActivityResult,
 * which either marks the password as set locally or reloads the account.
 */
package com.ralnetia.guiren.ui.pay;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ralnetia.guiren.DamiInfo;
import com.ralnetia.guiren.R;
import com.ralnetia.guiren.bean.pay.WalletResultBean;
import com.ralnetia.guiren.net.volley.SimpleResponseListener;
import com.ralnetia.guiren.ui.activity.BaseActivity;
import com.ralnetia.guiren.ui.pay.card.CardListActivity;
import com.ralnetia.guiren.ui.pay.password.PasswordActivity;

public class PersonalWalletActivity extends BaseActivity implements
        View.OnClickListener {

    /**
     * Request codes for startActivityForResult; onActivityResult dispatches on these values.
     */
    public static final int REQUEST_SET_PASSWORD = 1;
    public static final int REQUEST_WITHDRAW = 2;
    public static final int REQUEST_RECHARGE = 3;
    private TextView tvBalance;
    private AlertDialog notSetPasswordDialog;

    /**
     * Null until the first successful load, so every password check returns false before then.
     */
    private WalletResultBean.WalletAccountBean accountBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitleBar();
        setAbContentView(R.layout.activity_personal_wallet);
        tvBalance = (TextView) findViewById(R.id.tv_balance);
        findViewById(R.id.layout_balance).setOnClickListener(this);
        findViewById(R.id.tv_withdraw).setOnClickListener(this);
        findViewById(R.id.tv_recharge).setOnClickListener(this);
        addLoadingView();
        getPersonalWalletDetail();
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        mTitleBar.setLogo(R.drawable.titlebar_back);
        mTitleBar.setTitleText(R.string.my_wallet);
        View view = mTitleBar.addRightButtonView(R.drawable.titlebar_more_dot);
        view.setId(R.id.ab_more);
        view.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.ab_more:
            showMoreDialog();
            break;
        case R.id.layout_balance:
            // While the account is unloaded or has no pay password, these actions do nothing and
            // give no feedback; the dialog from bindView is what prompts the user.
            if (checkIsSetPassword()) {
                startActivity(TransactionListActivity.class);
            }
            break;
        case R.id.tv_recharge:
            if (checkIsSetPassword())
                startActivityForResult(RechargeActivity.class, REQUEST_RECHARGE);
            break;
        case R.id.tv_withdraw:
            if (checkIsSetPassword())
                startActivityForResult(WithdrawActivity.class, REQUEST_WITHDRAW);
            break;
        }
    }

    private void showMoreDialog() {
        showMutiDialog(null, new String[] { getString(R.string.my_passcard),
                getString(R.string.modify_pay_password) },
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the index into the items array above: 0 opens the card list and
                        // 1 opens the password screen.
                        if (which == 0) {
                            startActivity(CardListActivity.getIntent(mContext));
                        } else if (which == 1) {
                            // 3: 修改支付密码
                            startActivity(PasswordActivity.getIntent(mContext,
                                    null, 3));
                        }

                    }
                });
    }

    private void getPersonalWalletDetail() {
        DamiInfo.getWalletAccount(new SimpleResponseListener(mContext) {
            @Override
            public void onReqStart() {
                super.onReqStart();
                showLoadingView();
            }

            @Override
            public void onSuccess(Object o) {
                WalletResultBean data = (WalletResultBean) o;
                // A missing state or a nonzero code counts as a server-side failure: the error
                // view is shown and otherCondition handles the state.
                if (data.state == null || data.state.code != 0) {
                    showErrorView();
                    otherCondition(data.state, PersonalWalletActivity.this);
                    return;
                }
                // Only a successful response that carries data switches to the content view and
                // replaces accountBean.
                if (data.data != null) {
                    showContent();
                    accountBean = data.data;
                    bindView();
                } else {
                    showErrorView();
                }
            }

            @Override
            public void onFailure(Object o) {
                showErrorView();
            }
        });
    }

    private void showErrorView() {
        // The retry listener repeats the whole request, so onReqStart shows the loading view
        // again.
        showErrorView(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getPersonalWalletDetail();
            }
        });
    }

    private void bindView() {
        // Also runs after each reload, so the dialog can reappear if the server still reports no
        // password.
        tvBalance.setText(accountBean.available);
        if (!checkIsSetPassword()) {
            showNotSetPasswordDialog();
        }
    }

    private void showNotSetPasswordDialog() {
        // The positive listener given here is empty and is replaced after show. The negative
        // button closes the whole activity, because the wallet actions stay blocked without a pay
        // password.
        notSetPasswordDialog = new AlertDialog.Builder(this).setTitle(R.string.set_pay_password)
                .setMessage(getString(R.string.not_set_password_toast))
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }

                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                }).create();
        // Neither the back key nor a touch outside can dismiss the dialog, so cancel and a
        // successful password setup are the only ways out.
        notSetPasswordDialog.setCancelable(false);
        notSetPasswordDialog.setCanceledOnTouchOutside(false);
        // show() must come first, because AlertDialog creates its buttons only when shown and
        // getButton returns null before that.
        notSetPasswordDialog.show();
        // 替换确定按钮的点击处理，使对话框在跳转设置密码时保持显示
        notSetPasswordDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // 1: 首次设置支付密码
                Intent intent = PasswordActivity.getIntent(mContext, null, 1);
                // The dialog stays open underneath; REQUEST_SET_PASSWORD lets onActivityResult
                // close it once the password is set.
                startActivityForResult(intent, REQUEST_SET_PASSWORD);
            }
        });
    }

    private void dismissNotSetPasswordDialog() {
        if (notSetPasswordDialog != null && notSetPasswordDialog.isShowing()) {
            notSetPasswordDialog.dismiss();
        }
    }

    private boolean checkIsSetPassword() {
        // Any nonzero setPayPassword value counts as set.
        return accountBean != null && accountBean.setPayPassword != 0;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        // Canceled results are ignored, so the password dialog stays up if the user backs out of
        // the setup screen.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            case REQUEST_SET_PASSWORD:
                if (accountBean != null) {
                    // Updates the flag locally instead of reloading, so the balance is not fetched
                    // again.
                    accountBean.setPayPassword = 1;
                }
                dismissNotSetPasswordDialog();
                break;
            case REQUEST_RECHARGE:// 充值成功
            case REQUEST_WITHDRAW:// 提现成功
                // Recharge and withdraw both change the balance, so the account is fetched again
                // and bindView refreshes the display.
                getPersonalWalletDetail();
                break;
            }
        }
    }
}
