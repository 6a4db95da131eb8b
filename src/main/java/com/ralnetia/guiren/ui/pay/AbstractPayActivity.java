/*
 * Lets the user pick one of three payment rows and confirm, leaving confirm to subclasses. A row
 * click sets paymentMode and moves the selected icon. pay then asks DamiInfo.getOrderNum for an
 * order number and hands it to ZhifubaoHelper or WeixinHelper. A Zhifubao success arrives through
 * a callback, while a Weixin result arrives as a broadcast with ACTION_WEIXIN_PAY_RESULT and uses
 * the order number saved in weixinOrderNum. Both paths end in checkTransactionValidity. There, a
 * server code of 0 finishes the activity with RESULT_OK and the PaymentBean, now carrying the
 * order number.
 */
package com.ralnetia.guiren.ui.pay;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ralnetia.guiren.DamiInfo;
import com.ralnetia.guiren.R;
import com.ralnetia.guiren.bean.BaseNetBean;
import com.ralnetia.guiren.bean.pay.OrderNumResultBean;
import com.ralnetia.guiren.net.volley.SimpleResponseListener;
import com.ralnetia.guiren.ui.activity.BaseActivity;
import com.ralnetia.guiren.ui.pay.weixin.WeixinHelper;
import com.ralnetia.guiren.ui.pay.zhifubao.ZhifubaoHelper;
import com.ralnetia.guiren.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractPayActivity extends BaseActivity implements View.OnClickListener {

    public final static String ACTION_WEIXIN_PAY_RESULT = "com.ralnetia.guiren.ACTION_WEIXIN_PAY_RESULT";

    protected PaymentBean paymentBean;
    /**
     * Holds the three payment rows, so a selection can reset every icon first.
     */
    private List<View> layoutItemList = new ArrayList<View>(3);

    /**
     * Null until a row is tapped; pay does nothing while it is null.
     */
    ModeOfPayment paymentMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Callers pass the PaymentBean under "bean", as getIntent does.
        paymentBean = getIntent().getParcelableExtra("bean");

        initTitleBar();
        setAbContentView(R.layout.activity_pay);
        mTitleBar.setLogo(R.drawable.titlebar_back);
        mTitleBar.setTitleText(R.string.chose_pay_ways);

        findViewById(R.id.btn_confirm).setOnClickListener(this);

        View layoutView = findViewById(R.id.layout_pay_by_balance);
        layoutView.setOnClickListener(this);
        layoutItemList.add(layoutView);

        layoutView = findViewById(R.id.layout_pay_by_wechat);
        layoutView.setOnClickListener(this);
        layoutItemList.add(layoutView);

        layoutView = findViewById(R.id.layout_pay_by_zhifubao);
        layoutView.setOnClickListener(this);
        layoutItemList.add(layoutView);

    }

    @Override
    protected void registerReceiver(IntentFilter filter) {
        super.registerReceiver(filter);
        // Adds the Weixin result action to the filter handed in by the base activity.
        filter.addAction(ACTION_WEIXIN_PAY_RESULT);
    }

    @Override
    protected void onReceive(Intent intent) {
        if (TextUtils.equals(intent.getAction(), ACTION_WEIXIN_PAY_RESULT)) {
            Logger.d(this, "receive result");
            // A missing "result" extra reads as 0. Only a positive value counts as success; any
            // other result is ignored.
            int result = intent.getIntExtra("result", 0);
            if (result > 0) {
                weixinPaySuccess();
            }

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_confirm:
                confirm();
                break;
            case R.id.layout_pay_by_balance:
                switchPaymentMode(ModeOfPayment.Balance, v);
                break;
            case R.id.layout_pay_by_wechat:
                switchPaymentMode(ModeOfPayment.Wechat, v);
                break;
            case R.id.layout_pay_by_zhifubao:
                switchPaymentMode(ModeOfPayment.Zhifubao, v);
                break;
        }
    }

    /**
     * Clears every row, including the tapped one, then marks the tapped one, so exactly one icon
     * shows as selected.
     */
    private void switchPaymentMode(ModeOfPayment mode, View checkLayout){
        paymentMode = mode;
        for (View layout : layoutItemList){
            unCheck((ViewGroup) layout);
        }
        check((ViewGroup) checkLayout);
    }

    /**
     * Expects the selection ImageView as the third child (index 2). Any other child order gives a
     * ClassCastException, or a NullPointerException when there are fewer children.
     */
    private void check(ViewGroup layout){
        ((ImageView)layout.getChildAt(2)).setImageResource(R.drawable.icon_select_enable);
    }

    private void unCheck(ViewGroup layout){
        ((ImageView)layout.getChildAt(2)).setImageResource(R.drawable.icon_select_normal);
    }

    protected abstract void confirm();

    public static Intent getIntent(Context context, PaymentBean paymentBean) {
        return getIntent(context, null, paymentBean);
    }

    /**
     * Targets AbstractPayActivity when clazz is null; the PaymentBean travels under "bean".
     */
    public static Intent getIntent(Context context, Class clazz, PaymentBean paymentBean) {
        Intent intent = new Intent(context, clazz == null ? AbstractPayActivity.class : clazz);
        intent.putExtra("bean", paymentBean);
        return intent;
    }


    protected void pay() {
        if (paymentMode != null) {
            // Sends the amount and the mode's value as a string: Wechat sends "2" and Zhifubao
            // "1". For Balance an order number is fetched, but neither branch below runs.
            DamiInfo.getOrderNum(paymentBean.money, String.valueOf(paymentMode.value), new SimpleResponseListener(mContext, "正在获取订单号") {
                @Override
                public void onSuccess(Object o) {
                    OrderNumResultBean data = (OrderNumResultBean) o;
                    if (data.state != null && data.state.code == 0) {
                        // An empty order number shows a toast; the Weixin branch also takes
                        // prepay_id from the same reply.
                        if (data.data != null && !TextUtils.isEmpty(data.data.orderNumber)) {
                            if (paymentMode == ModeOfPayment.Zhifubao) {
                                payWithZhifubao(data.data.orderNumber);
                            } else if (paymentMode == ModeOfPayment.Wechat) {
                                payWithWeixin(data.data.orderNumber, data.data.prepay_id);
                            }
                        }else {
                            showToast("获取订单号失败");
                        }
                    } else {
                        otherCondition(data.state, AbstractPayActivity.this);
                    }
                }
            });
        }
    }

    protected void payWithZhifubao(final String orderNum) {
        // Only a success goes on to the server check; a failure does nothing here.
        ZhifubaoHelper helper = new ZhifubaoHelper(this, new OnPayCallback() {
            @Override
            public void onSuccess() {
                checkTransactionValidity(orderNum);
            }

            @Override
            public void onFailed() {

            }
        });
        helper.pay(paymentBean.title, paymentBean.detail, paymentBean.money, orderNum);
    }

    private String weixinOrderNum;

    protected void payWithWeixin(final String orderNum, String payId) {
        // Saved because the Weixin result comes later through onReceive, which reads only the
        // result flag.
        weixinOrderNum = orderNum;
        WeixinHelper weixinHelper = new WeixinHelper(this);
        weixinHelper.pay(payId);
    }

    private void checkTransactionValidity(final String orderNum) {
        // Asks the server to confirm the order. A null state is ignored, and a nonzero code goes
        // to otherCondition.
        DamiInfo.finishCheckRecharge(orderNum, new SimpleResponseListener(mContext, R.string.request_internet_now) {
            @Override
            public void onSuccess(Object o) {
                BaseNetBean data = (BaseNetBean) o;
                if (data.state != null) {
                    if (data.state.code == 0) {
                        finishTransaction(orderNum);
                    } else {
                        otherCondition(data.state, AbstractPayActivity.this);
                    }
                }
            }
        });
    }

    private void weixinPaySuccess() {
        Logger.d(this, "weixinPaySuccess order = " + weixinOrderNum);
        checkTransactionValidity(weixinOrderNum);
    }

    private void finishTransaction(String orderNum) {
        // The result intent mirrors the input: the same PaymentBean under "bean", now with the
        // order number set.
        paymentBean.setOrderNum(orderNum);
        Intent intent = new Intent();
        intent.putExtra("bean", paymentBean);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // PayNormalActivity overrides this method without calling super, so there request code
            // 1 means password verification and does not reach this pay call.
            if (requestCode == 1) {
                pay();
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * value is the code sent to the server: Balance 0, Zhifubao 1, Wechat 2. pay reads the field
     * directly instead of calling value().
     */
    enum ModeOfPayment {
        Balance(0), Wechat(2), Zhifubao(1);

        private ModeOfPayment(int val) {
            value = val;
        }

        public int value() {
            return value;
        }

        private int value;

    }

}
