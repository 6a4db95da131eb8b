/*
 * Shows the details of one transaction. onCreate reads the record id from the launching intent and
 * finds the six text views, then requests the record through DamiInfo.getTranscationDetail. A
 * response with state code 0 is kept in detailBean and written to the views by bindView. Any other
 * state, or a failed request, shows an error view whose retry repeats the request. Callers build
 * the launching intent with getIntent, so the "id" extra key matches the one onCreate reads.
 */
package com.ralnetia.guiren.ui.pay;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLayoutChangeListener;
import android.widget.TextView;

import com.ralnetia.guiren.DamiInfo;
import com.ralnetia.guiren.R;
import com.ralnetia.guiren.bean.pay.TransactionDetailResultBean;
import com.ralnetia.guiren.bean.pay.TranscationListResultBean;
import com.ralnetia.guiren.net.volley.SimpleResponseListener;
import com.ralnetia.guiren.ui.activity.BaseActivity;
import com.ralnetia.guiren.utils.TimeUtils;
import com.ralnetia.guiren.utils.ViewUtils;

public class TransactionDetailActivity extends BaseActivity{
	private TextView tvPayAmount;
	private TextView tvTime;
	private TextView tvPayMode;
	private TextView tvBalance;
	private TextView tvSerialNumber;
	private TextView tvInfo;

	private TranscationListResultBean.TransactionListBean detailBean;
	private String id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The id is null if the activity was started without the "id" extra, and it is passed to
		// the request as it is.
		id = getIntent().getStringExtra("id");

		initTitleBar();
		mTitleBar.setTitleText(R.string.transaction_detail);
		mTitleBar.setLogo(R.drawable.titlebar_back);

		setAbContentView(R.layout.activity_transaction_detail);
		tvPayAmount = (TextView) ViewUtils.findViewById(this, R.id.tv_pay_amount);
		tvTime = (TextView) ViewUtils.findViewById(this, R.id.tv_time);
		tvPayMode = (TextView) ViewUtils.findViewById(this, R.id.tv_pay_mode);
		tvBalance = (TextView) ViewUtils.findViewById(this, R.id.tv_balance);
		tvSerialNumber = (TextView) ViewUtils.findViewById(this, R.id.tv_serial_number);
		tvInfo = (TextView) ViewUtils.findViewById(this, R.id.tv_info);

		// The loading view is added before the request starts, so onReqStart has a view to show.
		addLoadingView();
		getTransactionDetail();
	}
	
	/**
	 * @param id 交易记录的id
	 */
	public static Intent getIntent(Context context, String id){
		Intent intent = new Intent(context, TransactionDetailActivity.class);
		intent.putExtra("id", id);
		return intent;
	}

	private void getTransactionDetail() {
		DamiInfo.getTranscationDetail(id, new SimpleResponseListener(mContext) {
			@Override
			public void onReqStart() {
				super.onReqStart();
				showLoadingView();
			}

			@Override
			public void onSuccess(Object response) {
				TransactionDetailResultBean data = (TransactionDetailResultBean) response;
				// A missing state counts as a failure, so the views are bound only when the server
				// reports code 0. otherCondition receives the state as it came back, which may be
				// null here.
				if(data.state != null && data.state.code == 0){
					showContent();
					detailBean = data.data;
					bindView(detailBean);
				}else{
					showErrorView();
					otherCondition(data.state, TransactionDetailActivity.this);
				}
			}

			@Override
			public void onFailure(Object response) {
				showErrorView();
			}
		});
	}

	private void bindView(TranscationListResultBean.TransactionListBean detailBean) {
		// Expenditure takes priority over income: a record with expenditure "5.00" shows "-5.00"
		// whatever its income is. If both are zero, the amount text is not set.
		if(!PayUtil.isMoneyZero(detailBean.expenditure)){
			tvPayAmount.setText("-" + detailBean.expenditure);
		}else if(!PayUtil.isMoneyZero(detailBean.income)){
			tvPayAmount.setText("+" + detailBean.income);
		}
		tvInfo.setText(detailBean.detail);
		tvBalance.setText(detailBean.available);
		tvPayMode.setText(detailBean.amounttype);
		tvSerialNumber.setText(detailBean.flownum);
		// Here time goes straight to a seconds-based formatter, while the list screen multiplies
		// it by 1000 for a millisecond helper.
		tvTime.setText(TimeUtils.formatSecToYMDHM_slash(detailBean.time));
		
		//布局完成后根据行数设置对齐：多行居左，单行居右
		tvInfo.addOnLayoutChangeListener(new OnLayoutChangeListener() {
			
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom,
					int oldLeft, int oldTop, int oldRight, int oldBottom) {
				// The line count is only known after layout, which is why this check sits in a
				// layout listener. The listener stays registered, so the alignment rule is applied
				// again on every later layout.
				if(tvInfo.getLineCount() > 1){
					tvInfo.setGravity(Gravity.LEFT);
				}else{
					tvInfo.setGravity(Gravity.RIGHT);
				}
			}
		});
	}
	
	/**
	 * Wraps the base error view with a retry action that sends the request again and shows the
	 * loading view.
	 */
	private void showErrorView() {
		showErrorView(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getTransactionDetail();
				showLoadingView();
			}
		});
	}
	

}
