/*
 * Collects one amount and a message for a single envelope and starts payment. A TextWatcher
 * formats each edit of the amount into tvAmount and recolors the input through onCheckedCallback.
 * The next button checks the amount for one envelope and opens PayNormalActivity with request code
 * 1. A successful result is passed back to the caller before the activity closes.
 */
package com.ralnetia.guiren.ui.pay.envelope;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ralnetia.guiren.R;
import com.ralnetia.guiren.ui.activity.BaseActivity;
import com.ralnetia.guiren.ui.pay.PayNormalActivity;
import com.ralnetia.guiren.ui.pay.PayUtil;
import com.ralnetia.guiren.ui.pay.PaymentBean;
import com.ralnetia.guiren.utils.Logger;
import com.ralnetia.guiren.utils.MyTextUtils;
import com.ralnetia.guiren.utils.ViewUtils;

public class SendSingleEnvelopeActivity extends BaseActivity implements
		OnClickListener {

	private EditText etAmount;
	private EditText etLeaveMessage;
	private Button btnNext;
	private TextView tvAmount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTitleBar();
		
		setAbContentView(R.layout.activity_send_single_envelope);
		
		mTitleBar.setLogo(R.drawable.titlebar_back);
		mTitleBar.setTitleText(R.string.send_envelope);
		mTitleBar.setBackgroundColor(getResources().getColor(R.color.paper_red));
		mTitleBar.leftLayout.setBackgroundResource(R.drawable.selector_btn_shape_paper_red);
		
		btnNext = ViewUtils.findViewById(this, R.id.btn_next_step);
		btnNext.setOnClickListener(this);
		
		tvAmount = ViewUtils.findViewById(this, R.id.tv_amount);
		
		etAmount = ViewUtils.findViewById(this, R.id.et_amount);
		etAmount.setOnClickListener(this);
		etLeaveMessage = ViewUtils.findViewById(this, R.id.et_leave_message);
		PayUtil.limitInput(etAmount);
		
		// Each edit reformats the whole input, so tvAmount always mirrors the current text, and
		// the input turns red while the format is judged wrong.
		etAmount.addTextChangedListener(new MyTextUtils.SoftTextWatcher(){
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String amountString = PayUtil.checkMoneyFormat(s.toString(),onCheckedCallback);
				tvAmount.setText(getString(R.string.charge_amount_format, amountString));
			};
		});
	}


	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_next_step:
			// The money is read from the input itself, because one envelope's amount is also the
			// total.
			String money = PayUtil.getPureMoneyStr(etAmount.getText().toString());
			Logger.d(this, "money = " + money);

			
			
			// A count of 1 is checked since only one envelope is sent; unlike the multi screen, no
			// paper type or count goes on the bean.
			if(PayUtil.checkPaperAndToast(money, 1)){
				String message;
				
				message = getString(R.string.envelope_reply_hint);
				
				// An empty message falls back to the envelope_reply_hint string.
				if(etLeaveMessage.getText().length() != 0){
					message = etLeaveMessage.getText().toString();
				}
				
				//开始支付流程
				PaymentBean bean = new PaymentBean()
				.setMoney(money)
				.setTitle(getString(R.string.pay_zhifubao_info_paper))
				.setDetail(message);
				startActivityForResult(PayNormalActivity.getIntent(mContext, PayNormalActivity.class, bean),1);
			}
			break;
		}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful payment for request code 1 is forwarded; a cancel leaves the form as
		// it was.
		if(resultCode == RESULT_OK){
			switch(requestCode){
			case 1:
				setResult(RESULT_OK, data);
				finish();
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Built as a field initializer, so it is ready before the first text change calls
	 * checkMoneyFormat.
	 */
	private PayUtil.OnCheckedCallback onCheckedCallback = new PayUtil.OnCheckedCallback() {
		@Override
		public void onWrong() {
			etAmount.setTextColor(getResources().getColor(R.color.red));
		}
		@Override
		public void onCorrect() {
			etAmount.setTextColor(getResources().getColor(R.color.text_primary_light));
		}
	};
}
