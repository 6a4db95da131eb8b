/*
 * A payment screen with the balance row hidden, so only Wechat or Zhifubao can be chosen, and
 * confirm goes straight to the inherited pay flow.
 */
package com.ralnetia.guiren.ui.pay;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ralnetia.guiren.R;

public class PayRechargeActivity extends AbstractPayActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.layout_pay_by_balance).setVisibility(View.GONE);
    }

    public static Intent getIntent(Context context, PaymentBean paymentBean){
        return getIntent(context,PayRechargeActivity.class,paymentBean);
    }

    @Override
    protected void confirm() {
        pay();
    }
}
