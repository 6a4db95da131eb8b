/*
 * Runs the bind-card form: it collects the card number, holder, ID number, attribution city,
 * reserved phone and SMS code, and submits them through DamiInfo.bindCard. The attribution city
 * can only be filled by picking a city in CitySelectActivity, which returns under request code 1.
 * A SmscodeManger countdown drives the send-code button while a code is pending. On a response
 * with state code 0 the screen sets RESULT_OK and finishes, which tells the card list to reload.
 */
package com.ralnetia.guiren.ui.pay.card;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ralnetia.guiren.DamiInfo;
import com.ralnetia.guiren.R;
import com.ralnetia.guiren.bean.BaseNetBean;
import com.ralnetia.guiren.net.volley.SimpleResponseListener;
import com.ralnetia.guiren.support.SmscodeManger;
import com.ralnetia.guiren.ui.activity.BaseActivity;
import com.ralnetia.guiren.ui.location.CitySelectActivity;
import com.ralnetia.guiren.ui.location.LocationDataHolder;
import com.ralnetia.guiren.utils.ViewUtils;

public class AddCardActivity extends BaseActivity implements View.OnClickListener {

	private EditText etCardNum;

	private EditText etCardHolder;

	private EditText etIdentityCardNumber;

	/**
	 * A TextView, not an EditText, so only the city picker result in onActivityResult can set it.
	 */
	private TextView etBankCardAttribution;

	private EditText etBankReservedPhoneNum;

	private EditText etVerifyCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTitleBar();
		mTitleBar.setTitleText(R.string.bind_card);
		mTitleBar.setLogo(R.drawable.titlebar_back);
		setAbContentView(R.layout.fragment_add_card);
		etCardNum = ViewUtils.findViewById(this, R.id.et_card_num);
		etCardHolder = ViewUtils.findViewById(this, R.id.et_card_holder);
		etIdentityCardNumber = ViewUtils.findViewById(this, R.id.et_identity_card_number);
		etBankCardAttribution = ViewUtils.findViewById(this, R.id.tv_bank_card_attribution);
		etBankReservedPhoneNum = ViewUtils.findViewById(this, R.id.tv_bank_reserved_phone_num);
		etVerifyCode = ViewUtils.findViewById(this, R.id.et_verify_code);
		btnSendVerifyCode = ViewUtils.findViewById(this, R.id.btn_send_veryfication);
		btnSendVerifyCode.setOnClickListener(this);
		findViewById(R.id.layout_bank_card_attribution).setOnClickListener(this);
		findViewById(R.id.btn_next_step).setOnClickListener(this);

		// The button is disabled when the countdown starts and first shows 60, then each tick
		// shows the remaining seconds. It is re-enabled with its normal label when the countdown
		// stops.
		smscodeManger = new SmscodeManger(new SmscodeManger.OnCountStatusChangedListener() {

			@Override
			public void onCountDownStop() {
				btnSendVerifyCode.setEnabled(true);
				btnSendVerifyCode.setText(R.string.send_verify_code);

			}

			@Override
			public void onCountDownStart() {
				btnSendVerifyCode.setEnabled(false);
				setCountDownText(60);
			}

			private void setCountDownText(int num) {
				btnSendVerifyCode.setText(String.valueOf(num));
			}

			@Override
			public void onCountDown(int remainSeconds) {
				setCountDownText(remainSeconds);
			}
		}, this);
	}

	private SmscodeManger smscodeManger;
	Button btnSendVerifyCode;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btn_next_step:
			confirm();
			break;
		case R.id.btn_send_veryfication:
			String phone = etBankReservedPhoneNum.getText().toString();
			// A code is requested only when checkIsPhone accepts the typed number; otherwise the
			// tap does nothing here.
			if (smscodeManger.checkIsPhone(phone)) {
				smscodeManger.getSmsCode(phone, "86");
			}
			break;
		case R.id.layout_bank_card_attribution:
			Intent intent = new Intent(mContext, CitySelectActivity.class);
			// Request code 1 is the value onActivityResult checks before reading the chosen
			// location.
			startActivityForResult(intent, 1);

			break;

		default:
			break;
		}

	}

	public void confirm() {
		// Only checks that each of the six fields is non-empty; a field holding just spaces still
		// passes and no format is checked here.
		if (etCardNum.length() == 0 || etBankCardAttribution.length() == 0 || etBankReservedPhoneNum.length() == 0 || etCardHolder.length() == 0
				|| etVerifyCode.length() == 0 || etIdentityCardNumber.length() == 0) {
			showToast(R.string.please_input_complete_info);
			return;
		}
		DamiInfo.bindCard(etCardNum.getText().toString(), etCardHolder.getText().toString(), etIdentityCardNumber.getText().toString(), etBankCardAttribution
				.getText().toString(), etBankReservedPhoneNum.getText().toString(), etVerifyCode.getText().toString(),
				new SimpleResponseListener(mContext, R.string.request_internet_now) {
					@Override
					public void onSuccess(Object response) {
						BaseNetBean bean = (BaseNetBean) response;
						// A response with a null state counts as a failure and is passed to
						// otherCondition along with any non-zero code.
						if (bean.state != null && bean.state.code == 0) {
							showToast(R.string.bind_success);
							// CardListActivity reloads its list only when it gets RESULT_OK for
							// request code 1, so this line is what makes a new card appear there.
							setResult(RESULT_OK);
							finish();
						} else {
							otherCondition(bean.state, AddCardActivity.this);
						}
					}
				});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			if (requestCode == 1) {
				// The picked place comes back as a LocationDataHolder under "key_location", and
				// only its city name is shown.
				LocationDataHolder location = data.getParcelableExtra("key_location");
				etBankCardAttribution.setText(location.city);
			}
		}
	}

	@Override
	protected void onDestroy() {
		// the countdown thread stops with the screen
		if (smscodeManger != null)
			smscodeManger.endCount();
		super.onDestroy();
	}
}
