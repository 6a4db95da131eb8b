/*
 * Recharge entry screen. Each change to the typed amount is checked by PayUtil.checkMoneyFormat,
 * which toggles the next button and the text color, and PayUtil.limitInput caps the input at two
 * decimals. The next button normalizes the amount, rejects zero, and starts PayRechargeActivity
 * with a PaymentBean. A successful result is passed back as RESULT_OK, which the wallet screen
 * uses to reload its balance.
 */
package com.ralnetia.guiren.ui.pay;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ralnetia.guiren.R;
import com.ralnetia.guiren.ui.activity.BaseActivity;
import com.ralnetia.guiren.utils.Logger;
import com.ralnetia.guiren.utils.ViewUtils;

public class RechargeActivity extends BaseActivity implements View.OnClickListener {

    private EditText etAmount;
    private Button btnNext;
    
    /**
     * Invalid text disables the next button and turns red; valid text enables the button again
     * with the normal color.
     */
    private PayUtil.OnCheckedCallback onCheckedCallback = new PayUtil.OnCheckedCallback() {

        @Override
        public void onWrong() {
            btnNext.setEnabled(false);
            etAmount.setTextColor(getResources().getColor(R.color.red));
        }

        @Override
        public void onCorrect() {
            btnNext.setEnabled(true);
            etAmount.setTextColor(getResources().getColor(R.color.text_primary_light));
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitleBar();
        setAbContentView(R.layout.activity_recharge);
        mTitleBar.setLogo(R.drawable.titlebar_back);
        mTitleBar.setTitleText(R.string.recharge);
        btnNext = (Button) ViewUtils.findViewById(this, R.id.btn_next_step);
        btnNext.setOnClickListener(this);

        etAmount = (EditText) ViewUtils.findViewById(this, R.id.et_amount);
        etAmount.setOnClickListener(this);
        etAmount.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every change with the current text, so the button state follows the
                // latest input.
                PayUtil.checkMoneyFormat(s.toString(), onCheckedCallback);
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            
            @Override
            public void afterTextChanged(Editable s) {}
        });
        PayUtil.limitInput(etAmount);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_next_step:
            String originMoney = etAmount.getText().toString();
            // Normalizes to two decimals, so "8.5" becomes "8.50"; unparseable text becomes "0.00"
            // and is rejected just below.
            String money = PayUtil.checkMoneyFormat(originMoney, null);
            Logger.d(this, "money = " + money);
            // Also rejects amounts that round to zero, such as "0.001".
            if (PayUtil.isMoneyZero(money)) {
                showToast(R.string.please_write_correct_amount);
                return;
            }
            PaymentBean bean = new PaymentBean()
            .setMoney(money).setTitle(getString(R.string.pay_zhifubao_info_recharge));
            // Request code 1 is the value matched in onActivityResult.
            startActivityForResult(PayRechargeActivity.getIntent(mContext, bean), 1);
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {// 充值成功
                showToast(R.string.recharge_success);
                // Passes success back to the caller before closing.
                setResult(RESULT_OK);
                finish();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

}
