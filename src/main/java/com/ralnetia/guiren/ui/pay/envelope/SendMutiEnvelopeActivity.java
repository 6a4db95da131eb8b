/*
 * Collects an amount, an envelope count and a message for a multi-person envelope, then starts
 * payment. One TextWatcher on the amount and count fields calls setMoneyText, which writes the
 * total to pay into tvAmount. Tapping the type label flips isEnvelopeFixed and redraws the labels
 * and total through switchEnvelopeType. The next button reads the total back from tvAmount, checks
 * it against the count and launches PayNormalActivity with request code 1. A successful result is
 * handed to this activity's caller, and the activity closes.
 */
package com.ralnetia.guiren.ui.pay.envelope;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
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
import com.ralnetia.guiren.utils.MyTextUtils;
import com.ralnetia.guiren.utils.ViewUtils;

public class SendMutiEnvelopeActivity extends BaseActivity implements OnClickListener {

	private EditText etAmount;
	private EditText etLeaveMessage;
	private TextView tvNumOfPeople;
	private EditText etEnvelopeNum;
	private Button btnNext;
	private TextView tvAmount;
    private TextView tvEnvelopeTypeInfo;
	/**
	 * The screen starts in random mode, so getEnvelopeType gives 3 until the user switches to
	 * fixed, which gives 2.
	 */
	private boolean isEnvelopeFixed = false;
    private TextView tvEnvelopeTypeTitle;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTitleBar();
		
		setAbContentView(R.layout.activity_send_muti_envelope);
		
		mTitleBar.setLogo(R.drawable.titlebar_back);
		mTitleBar.setTitleText(R.string.send_envelope);
		mTitleBar.setBackgroundColor(getResources().getColor(R.color.paper_red));
		mTitleBar.leftLayout.setBackgroundResource(R.drawable.selector_btn_shape_paper_red);
		
		btnNext = ViewUtils.findViewById(this, R.id.btn_next_step);
		btnNext.setOnClickListener(this);
		
		tvAmount = ViewUtils.findViewById(this, R.id.tv_amount);
		
		etLeaveMessage = ViewUtils.findViewById(this, R.id.et_leave_message);
		
		tvNumOfPeople = ViewUtils.findViewById(this, R.id.tv_number_of_people_in_tribe);
		
		etEnvelopeNum = ViewUtils.findViewById(this, R.id.et_envelope_num);
		tvEnvelopeTypeInfo = ViewUtils.findViewById(this, R.id.tv_envelope_type);
		tvEnvelopeTypeInfo.setOnClickListener(this);
		
		tvEnvelopeTypeTitle = ViewUtils.findViewById(this, R.id.tv_envelope_type_title);
		
		etAmount = ViewUtils.findViewById(this, R.id.et_amount);
		etAmount.setOnClickListener(this);
		TextWatcher textWatcher = new MyTextUtils.SoftTextWatcher(){
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				setMoneyText();
			};
		};
		etAmount.addTextChangedListener(textWatcher);
		PayUtil.limitInput(etAmount);
		
		etEnvelopeNum.addTextChangedListener(textWatcher);
		
		// Runs before any input, so the type labels and an initial total show from the start.
		switchEnvelopeType();
		// the people of the chat room, when it knows them
		int num = getIntent().getIntExtra("num", 0);
		// The people line is filled only when a positive count was passed; 0 leaves the layout's
		// own text.
		if (num > 0) {
			setPeopleNum(num);
		}
	}

	/** num: the people in the room the envelopes go to, 0 when not known */
	public static Intent getIntent(Context context, int num) {
		return new Intent(context, SendMutiEnvelopeActivity.class).putExtra("num", num);
	}


    @SuppressWarnings("deprecation")
	private void setMoneyText(){
        String moneyString;
        if(isEnvelopeFixed){
            float money = Float.valueOf(PayUtil.checkMoneyFormat(etAmount.getText().toString(), null));
            int num = getPaperCount();
            moneyString = PayUtil.checkMoneyFormat(String.valueOf(num*money),onCheckedCallback);
        }else{
            moneyString = PayUtil.checkMoneyFormat(etAmount.getText().toString(),onCheckedCallback);
        }

        moneyString = getString(R.string.charge_amount_format, moneyString);

        tvAmount.setText(moneyString);
    }

    /**
     * Empty or non-numeric text counts as 0, which makes the fixed total 0.
     */
    private int getPaperCount() {
		int count = 0;
		try{
			count = Integer.valueOf(etEnvelopeNum.getText().toString());
		}catch(Throwable e){}
		return count;
	}

	@SuppressWarnings("deprecation")
	private void setPeopleNum(int num){
		tvNumOfPeople.setText(getString(R.string.number_of_people_in_tribe,num));
	}
	
	@SuppressWarnings("deprecation")
	private void bindEnvelopeType(){
		
		String info = getString(isEnvelopeFixed?R.string.envelope_type_fixed_info
				:R.string.envelope_type_random_info);
        Spannable spannable = new SpannableString(info);
        // Text after the full-width comma turns blue. With no comma, indexOf gives -1, so
        // num_start is 0. A comma at index 0 gives 1. Both fail the check, and the text stays
        // plain.
        int num_start = info.indexOf('，') + 1;
        if(num_start > 1){
        	spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue)), 
        			num_start, info.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        tvEnvelopeTypeInfo.setText(spannable);
        tvEnvelopeTypeTitle.setText(isEnvelopeFixed?R.string.single_envelope_value:R.string.total_envelope_value);
        
        if(isEnvelopeFixed){
            tvEnvelopeTypeTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }else{
            // Only random mode shows the icon beside the value title.
            tvEnvelopeTypeTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0,R.drawable.icon_pay_detail_random, 0);
        }
	}

    @Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_next_step:
			int paperNum = getEnvelopeNum();
			// A count of 0, which includes empty or invalid text, makes the button do nothing.
			if(paperNum > 0){
				// The money comes from the computed total label, not the input, so in fixed mode
				// the payment covers all envelopes.
				String money = PayUtil.getPureMoneyStr(tvAmount.getText().toString());
				//检查红包分配是否合理
				if(PayUtil.checkPaperAndToast(money, paperNum)){
					String message;

					message = getString(R.string.envelope_reply_hint);

					if(etLeaveMessage.getText().length() != 0){
						message = etLeaveMessage.getText().toString();
					}

					//开始支付流程
                    PaymentBean bean = new PaymentBean()
                    .setMoney(money)
                    .setTitle(getString(R.string.pay_zhifubao_info_paper))
					.setDetail(message)
                    .setPaperType(getEnvelopeType())
                    .setPaperNum(paperNum);
					// Request code 1 is the only code onActivityResult acts on.
					startActivityForResult(PayNormalActivity.getIntent(mContext, PayNormalActivity.class, bean),1);
				}
			}

			break;
		case R.id.tv_envelope_type:
			//切换红包类型
			isEnvelopeFixed = !isEnvelopeFixed;
			switchEnvelopeType();
			break;
		}
	}

	/**
	 * 切换红包类型并显示相关文字
	 */
	private void switchEnvelopeType() {
		bindEnvelopeType();
		setMoneyText();
	}
	
	private int getEnvelopeType(){
		return isEnvelopeFixed?2:3;
	}

	private int getEnvelopeNum() {
		int count = 0;
		try {
			count = Integer.parseInt(etEnvelopeNum.getText().toString());
		} catch (Exception e) {
		}
		return count;
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK with code 1 closes the screen; a cancelled payment leaves the form filled
		// for another try.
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
	 * As a field initializer it exists before onCreate runs, so the setMoneyText call made during
	 * onCreate already has a callback.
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
