/*
 * Sends a reward for a dynamic whose id arrives in the "dyid" extra. The user picks a preset from
 * RewardMoneyLayout or types an amount. Each change is checked by PayUtil.checkMoneyFormat, which
 * toggles the next button, and limitInput keeps two decimals. The next button enforces a range of
 * 1.00 to 5000.00 and opens PayNormalActivity with a PaymentBean. When that screen returns OK with
 * a bean, reward sends its money, message, order number and pay password to the server with the
 * dynamic id, and a success response closes the screen with RESULT_OK.
 */
package com.ralnetia.guiren.ui.pay;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralnetia.guiren.DamiInfo;
import com.ralnetia.guiren.R;
import com.ralnetia.guiren.bean.BaseNetBean;
import com.ralnetia.guiren.net.volley.SimpleResponseListener;
import com.ralnetia.guiren.support.view.RewardMoneyLayout;
import com.ralnetia.guiren.ui.activity.BaseActivity;
import com.ralnetia.guiren.utils.MyTextUtils;
import com.ralnetia.guiren.utils.ViewUtils;

/**
 * 打赏动态页面
 * 
 */
public class RewardDynamicActivity extends BaseActivity implements View.OnClickListener {

    private EditText etAmount, etMessage;
    /**
     * Read once from the intent in onCreate and sent with the reward request.
     */
    private String dyId;
    private View btnNext;
    
    private PayUtil.OnCheckedCallback onCheckedCallback = new PayUtil.OnCheckedCallback() {
        
        
        @Override
        public void onWrong() {
            etAmount.setTextColor(getResources().getColor(R.color.red));
            btnNext.setEnabled(false);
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
        dyId = getIntent().getStringExtra("dyid");
        initTitleBar();
        mTitleBar.setTitleText(R.string.reward);
        mTitleBar.setLogo(R.drawable.titlebar_back);
        setAbContentView(R.layout.activity_reward_dynamic);
        etAmount = (EditText) ViewUtils.findViewById(this, R.id.et_amount);
        etMessage = (EditText) ViewUtils.findViewById(this, R.id.et_leave_message);
        btnNext = findViewById(R.id.btn_next_step);
        btnNext.setOnClickListener(this);
        
        RewardMoneyLayout layout = (RewardMoneyLayout) ViewUtils.findViewById(this, R.id.layout_chose_money);
        layout.setChildOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Preset labels carry the 元 unit, which is stripped so the text parses. setText
                // then fires the watcher, which enables the next button.
                String money = ((TextView)v).getText().toString();
                etAmount.setText(money.replaceAll("元", ""));
            }
        });
        
        etAmount.addTextChangedListener(new MyTextUtils.SoftTextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                PayUtil.checkMoneyFormat(s.toString(), onCheckedCallback);
            }
        });
        PayUtil.limitInput(etAmount);
        // The field starts empty, so the next button starts disabled and only a valid change
        // enables it.
        btnNext.setEnabled(false);
    }

    public static Intent getIntent(Context context, String dyId) {
        Intent intent = new Intent(context, RewardDynamicActivity.class);
        // The key must match the one read in onCreate.
        intent.putExtra("dyid", dyId);
        return intent;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_next_step:
            String originMoney = etAmount.getText().toString();
            String money = PayUtil.checkMoneyFormat(originMoney, null);
            // parseMoney returns hundredths, so the range 100 to 500000 means 1.00 to 5000.00.
            // "0.5" gives 50 and is rejected, and so is empty text, which parses to 0.
            if (PayUtil.parseMoney(money) < 100 || PayUtil.parseMoney(money) > 500000) {
                showToast(getString(R.string.limit_pay_dynamic));
                return;
            }
            // The leave message goes into detail; the order number and password are not set here.
            PaymentBean bean = new PaymentBean()
            .setMoney(money).setTitle(getString(R.string.pay_zhifubao_info_dynamic))
            .setDetail(etMessage.getText().toString());
            startActivityForResult(PayNormalActivity.getIntent(mContext, PayNormalActivity.class, bean), 1);
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {// 支付完成
                // The payment screen returns the bean under "bean"; if that extra is missing, no
                // reward is sent.
                Parcelable object = data.getParcelableExtra("bean");
                if (object != null) {
                    reward((PaymentBean) object);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void reward(PaymentBean bean) {
        DamiInfo.longDynamicReward(bean.money, bean.detail, dyId, bean.orderNum, bean.payPassword,
                new SimpleResponseListener(mContext, R.string.request_internet_now) {

                    @Override
                    public void onSuccess(Object o) {
                        BaseNetBean data = (BaseNetBean) o;
                        // On a failure state the screen stays open and otherCondition handles it;
                        // only success shows the server's message and finishes.
                        if (data.state == null || data.state.code != 0) {
                            otherCondition(data.state, RewardDynamicActivity.this);
                            return;
                        }
                        showToast(data.state.msg);
                        setResult(RESULT_OK);
                        finish();
                    }
                });
    }
}
