/*
 * Withdraws money to a bank card. On start it loads the withdrawal info through
 * DamiInfo.getWithdrawInfo: the available balance and the card to pay into. Depending on the state
 * code, it then shows the form, asks the user to bind a card, or leaves with a toast when the
 * balance is too low. Confirming runs withdraw twice. The first call, with verifyPassword true,
 * checks the input and opens the password screen. When that screen returns the password through
 * onActivityResult, the second call, with false, sends the request. Choosing another card also
 * returns through onActivityResult and replaces the card in the shared dataHolder. A successful
 * withdrawal sets RESULT_OK and closes the screen.
 */
package com.ralnetia.guiren.ui.pay;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnetia.guiren.DamiInfo;
import com.ralnetia.guiren.R;
import com.ralnetia.guiren.bean.BaseNetBean;
import com.ralnetia.guiren.bean.pay.CardListResultBean.CardBean;
import com.ralnetia.guiren.bean.pay.WithdrawInfoBean;
import com.ralnetia.guiren.bean.pay.WithdrawInfoBean.DataHolder;
import com.ralnetia.guiren.net.volley.SimpleResponseListener;
import com.ralnetia.guiren.ui.activity.BaseActivity;
import com.ralnetia.guiren.ui.pay.card.AddCardActivity;
import com.ralnetia.guiren.ui.pay.card.CardListActivity;
import com.ralnetia.guiren.ui.pay.password.PasswordActivity;
import com.ralnetia.guiren.ui.pay.password.VerifyPasswordFragment;
import com.ralnetia.guiren.utils.ImageLoaderUtils;
import com.ralnetia.guiren.utils.Logger;

public class WithdrawActivity extends BaseActivity implements OnClickListener {
	public TextView tvBankName;
	public TextView tvCardId;
	public ImageView ivbankLogo;
	
	private TextView tvAmount;
	private EditText etAmount;
	private AlertDialog notBindDialog;
	/**
	 * Holds the last info from a code-0 response and is null until one arrives. withdraw refuses
	 * to run while it, or its card id, is missing.
	 */
	private WithdrawInfoBean.DataHolder dataHolder;

	/**
	 * The three request codes tell onActivityResult which of the screens started for a result has
	 * returned.
	 */
	public static final int REQUEST_ADD_CARD = 1;
	//替换提现银行卡
	public static final int REQUEST_CHANGE_CARD = 2;
	public static final int REQUEST_VERIFY_PASSWORD = 3;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTitleBar();
		mTitleBar.setLogo(R.drawable.titlebar_back);
		mTitleBar.setTitleText(R.string.withdraw_to_card);

		setAbContentView(R.layout.activity_withdraw);

		initView();
		addLoadingView();
		getData();
	}

	private void initView() {
		tvBankName = (TextView) findViewById(R.id.tv_bank_name);
		ivbankLogo = (ImageView) findViewById(R.id.iv_bank_logo);
		tvCardId = (TextView) findViewById(R.id.tv_card_id);
		tvAmount = (TextView) findViewById(R.id.tv_available_amount);
		etAmount = (EditText) findViewById(R.id.et_amount);
		
		findViewById(R.id.tv_other_banks).setOnClickListener(this);
		findViewById(R.id.btn_confirm).setOnClickListener(this);
	}

	private void getData() {
		DamiInfo.getWithdrawInfo(new SimpleResponseListener(mContext) {
			@Override
			public void onReqStart() {
				super.onReqStart();
				showLoadingView();
			}

			@Override
			public void onSuccess(Object response) {
				WithdrawInfoBean data = (WithdrawInfoBean) response;
				// Code 2 opens the bind-card dialog and code 3 shows a toast and closes the
				// screen. Any other code, or a missing state, shows the error view with a retry.
				if(data.state != null ){
					if(data.state.code == 0){
						showContent();
						dataHolder = data.data;
						bindView(dataHolder);
					} else if (data.state.code == 2) {  //未绑定银行卡
						// Neither showContent nor showErrorView runs on this path, so the dialog
						// is the only thing offered to the user.
						showNotBindDialog();
					} else if(data.state.code == 3){
						showToast(R.string.money_is_not_enough_for_withdraw);
						finish();
					} else {
						showErrorView();
						otherCondition(data.state, WithdrawActivity.this);
					}
				}else{
					showErrorView();
					otherCondition(data.state, WithdrawActivity.this);
				}
			}

			@Override
			public void onFailure(Object response) {
				showErrorView();
			}
		});
	}

	private void bindView(DataHolder dataHolder) {
		// Each part is optional: a missing accountInfo leaves the balance text as it was, and a
		// missing cardInfo leaves the card views as they were.
		if (dataHolder == null)
			return;

		if(dataHolder.accountInfo != null){
			tvAmount.setText(getString(R.string.available_money_format, dataHolder.accountInfo.available));
		}
		
		CardBean bean = dataHolder.cardInfo;
		if (bean != null) {
			tvBankName.setText(bean.bankname);
			// Only the last four digits of the card number, as PayUtil returns them, are put into
			// the display format.
			tvCardId.setText(getString(R.string.bank_card_id_format, PayUtil.getLast4BankCardId(bean.card)));

			ImageLoaderUtils.displayImage(bean.logo, ivbankLogo, R.drawable.default_pic, true);
		}
	}

	private void showErrorView() {
		showErrorView(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getData();
				showLoadingView();
			}
		});
	}

	//未绑定银行卡
	private void showNotBindDialog() {
		Logger.d(this, "showNotBindDialog");
		notBindDialog = new AlertDialog.Builder(this).setTitle(R.string.bind_card).setMessage(getString(R.string.not_bind_card_toast))
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						//消除自动取消的行为
					}
				}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish();
					}
				}).create();
		// Neither the back key nor a touch outside closes the dialog, so the user must either add
		// a card or press cancel, which finishes the activity.
		notBindDialog.setCancelable(false);
		notBindDialog.setCanceledOnTouchOutside(false);
		notBindDialog.show();

		// The button exists only after show(). Giving it a plain view listener replaces the
		// dialog's own click handling, so the dialog stays open while AddCardActivity runs, and
		// onActivityResult dismisses it later.
		notBindDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(AddCardActivity.class, REQUEST_ADD_CARD);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than RESULT_OK is ignored. For example, leaving the password screen
		// without confirming leaves the form unchanged and sends nothing.
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_ADD_CARD) {
				// Once a card has been added, the dialog is closed and the info is loaded again.
				// If the server now returns code 0, the form shows the new card.
				if(notBindDialog != null && notBindDialog.isShowing()){
					notBindDialog.dismiss();
				}
				getData();
			} else if(requestCode == REQUEST_CHANGE_CARD){
				if (dataHolder != null) {
					// The chosen card arrives in the "bean" extra. If the info was never loaded,
					// dataHolder is null and the choice is dropped.
					dataHolder.cardInfo = (CardBean) data.getSerializableExtra("bean");
					bindView(dataHolder);
				}
			} else if(requestCode == REQUEST_VERIFY_PASSWORD){
				// withdraw(false, ...) reads the amount field again and repeats both checks before
				// it sends the request with this password.
				String password = data.getStringExtra("password");
				withdraw(false, password);
			}
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_confirm:
			withdraw(true, null);
			break;
		case R.id.tv_other_banks:
			startActivityForResult(CardListActivity.getIntent(mContext, 1), REQUEST_CHANGE_CARD);
			break;

		default:
			break;
		}
	}
	
	/**
	 * Both paths run the same checks first: a non-zero amount and a known card id. Only after
	 * these pass does verifyPassword decide whether to open the password screen or send the
	 * request.
	 */
	private void withdraw(boolean verifyPassword, String password) {
		String money = etAmount.getText().toString();
		// PayUtil.isMoneyZero is applied to the raw field text, and any amount it treats as zero
		// is rejected with a toast.
		if(PayUtil.isMoneyZero(money)){
			showToast(R.string.please_write_correct_amount);
			return;
		}
		if(dataHolder == null || dataHolder.cardInfo == null || TextUtils.isEmpty(dataHolder.cardInfo.id)){
			showToast(R.string.card_info_is_empty);
			return;
		}
		if(verifyPassword){
			verifyPassword();
		}else{
			DamiInfo.withdraw(password, money, dataHolder.cardInfo.id, new SimpleResponseListener(mContext, R.string.request_internet_now) {
				@Override
				public void onSuccess(Object response) {
					BaseNetBean data = (BaseNetBean) response;
					// On code 0 the screen reports RESULT_OK to its caller and closes. Any other
					// state goes to otherCondition, and the form stays open.
					if(data.state != null && data.state.code == 0){
						showToast(R.string.withdraw_success);
						setResult(RESULT_OK);
						finish();
					}else{
						otherCondition(data.state, WithdrawActivity.this);
					}
				}
			});
		}
	}

	//验证密码
	private void verifyPassword() {
		Bundle bundle = VerifyPasswordFragment.getBundle(true);
		Intent intent = PasswordActivity.getIntent(mContext, bundle, 4);
		// The password screen's result comes back to onActivityResult under
		// REQUEST_VERIFY_PASSWORD.
		startActivityForResult(intent, REQUEST_VERIFY_PASSWORD);
	}
}
