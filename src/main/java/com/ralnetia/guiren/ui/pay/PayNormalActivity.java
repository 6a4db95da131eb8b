/*
 * Payment screen that also allows paying from the wallet balance. It loads the wallet account on
 * creation, shows the available amount and offers a retry view on failure. Confirming with Balance
 * checks the amount, then goes through PasswordActivity: first to set a pay password if none
 * exists, then to verify it. The entered password is put into the PaymentBean and returned with
 * RESULT_OK, so no server call is made here. Any other mode goes through the inherited pay flow.
 */
package com.ralnetia.guiren.ui.pay;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ralnetia.guiren.DamiInfo;
import com.ralnetia.guiren.R;
import com.ralnetia.guiren.bean.pay.WalletResultBean;
import com.ralnetia.guiren.net.volley.SimpleResponseListener;
import com.ralnetia.guiren.ui.pay.password.PasswordActivity;
import com.ralnetia.guiren.ui.pay.password.VerifyPasswordFragment;
import com.ralnetia.guiren.utils.ViewUtils;

public class PayNormalActivity extends AbstractPayActivity {

    /**
     * Request codes that let onActivityResult tell a verified password from a newly set one.
     */
    public final static int REQUEST_VERIFY_PASSWORD = 1;
    public final static int REQUEST_SET_PASSWORD = 2;

    private TextView tvBalance;
    private WalletResultBean.WalletAccountBean accountBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tvBalance = (TextView) ViewUtils.findViewById(this,R.id.tv_balance);

        // Shows the loading view before the wallet request; onReqStart shows it again on each
        // retry.
        addLoadingView();
        getPersonalWalletDetail();
    }

    private void getPersonalWalletDetail() {
        DamiInfo.getWalletAccount(new SimpleResponseListener(mContext) {
            @Override
            public void onReqStart() {
                super.onReqStart();
                PayNormalActivity.this.showLoadingView();
            }

            @Override
            public void onSuccess(Object o) {
                WalletResultBean data = (WalletResultBean) o;
                // Content appears only with code 0 and non-null data. A bad state also goes to
                // otherCondition, and a failed request shows the retry view.
                if (data.state != null && data.state.code == 0) {
                    if (data.data != null) {
                        PayNormalActivity.this.showContent();
                        PayNormalActivity.this.accountBean = data.data;
                        PayNormalActivity.this.bindView();
                    } else {
                        showErrorView();
                    }

                } else {
                    showErrorView();
                    otherCondition(data.state, PayNormalActivity.this);
                }
            }

            @Override
            public void onFailure(Object o) {
                showErrorView();
            }
        });
    }

    private void showErrorView() {
        // Retrying simply repeats the wallet request.
        showErrorView(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPersonalWalletDetail();
            }
        });
    }

    private void bindView(){
        tvBalance.setText(getString(R.string.available_money_format, accountBean.available));
    }

    @Override
    protected void confirm() {
        if (paymentMode == ModeOfPayment.Balance){
            // A balance below the price only shows a toast; an equal balance is enough to go on.
            if (PayUtil.parseMoney(accountBean.available) < PayUtil.parseMoney(paymentBean.money)){
                showToast(R.string.money_is_not_enough);
            }else {
                // A setPayPassword of 0 means no pay password exists yet, so the user is sent to
                // set one first.
                if (accountBean!=null && accountBean.setPayPassword!=0) {
                    verifyPassword();
                }else{
                    showNotSetPasswordDialog();
                }
            }
        }else {
            pay();
        }
    }

    private void showNotSetPasswordDialog(){
            showDialog(getString(R.string.set_pay_password), getString(R.string.not_set_password_toast), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = PasswordActivity.getIntent(mContext, null, 1);
                    startActivityForResult(intent, REQUEST_SET_PASSWORD);
                }
            });
    }

    private void verifyPassword(){
        Bundle bundle = VerifyPasswordFragment.getBundle(true);
        Intent intent = PasswordActivity.getIntent(mContext, bundle, 4);
        startActivityForResult(intent, REQUEST_VERIFY_PASSWORD);
    }

    private String password = null;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_VERIFY_PASSWORD){
                // The verified password comes back under "password" and goes straight to
                // payWithBalance.
                password = data.getStringExtra("password");
                payWithBalance(password);
            }else if(requestCode == REQUEST_SET_PASSWORD){
                if (accountBean!=null) {
                    // Marks the password as set locally, so later confirms go straight to
                    // verification, then starts verification at once.
                    accountBean.setPayPassword = 1;
                }
                verifyPassword();

            }
        }
    }

    /**
     * Makes no server call; the calling activity gets the PaymentBean, now holding the password,
     * under "bean".
     */
    protected void payWithBalance(String password){
        paymentBean.setPassword(password);
        Intent intent = new Intent();
        intent.putExtra("bean", paymentBean);
        setResult(RESULT_OK, intent);
        finish();
    }
}
