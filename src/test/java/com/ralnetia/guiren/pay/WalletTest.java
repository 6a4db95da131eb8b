/*
 * Drives the wallet screens end to end under Robolectric. Each test seeds users, wallets, cards or
 * dynamics in server.store through the PayTestBase helpers, signs in and starts a screen. It then
 * clicks views or types on the pay pad, and follows each started activity with follow. Results go
 * back with returnResult. The asserts check both what the screens show (toasts, texts, list rows)
 * and what the store holds afterwards (balances, orders, withdrawals, pay password digests). Tests
 * that send an SMS code end its countdown with stopCountdown; the payment flags are reset after
 * every test by PayTestBase.
 */
package com.ralnetia.guiren.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnetia.guiren.DamiApp;
import com.ralnetia.guiren.R;
import com.ralnetia.guiren.bean.pay.CardListResultBean;
import com.ralnetia.guiren.support.view.RewardMoneyLayout;
import com.ralnetia.guiren.ui.activity.MainActivity;
import com.ralnetia.guiren.ui.location.LocationDataHolder;
import com.ralnetia.guiren.ui.pay.PayNormalActivity;
import com.ralnetia.guiren.ui.pay.PayRechargeActivity;
import com.ralnetia.guiren.ui.pay.PaymentBean;
import com.ralnetia.guiren.ui.pay.PersonalWalletActivity;
import com.ralnetia.guiren.ui.pay.RechargeActivity;
import com.ralnetia.guiren.ui.pay.RewardDynamicActivity;
import com.ralnetia.guiren.ui.pay.TransactionDetailActivity;
import com.ralnetia.guiren.ui.pay.WithdrawActivity;
import com.ralnetia.guiren.ui.pay.card.AddCardActivity;
import com.ralnetia.guiren.ui.pay.card.CardListActivity;
import com.ralnetia.guiren.view.pulltorefresh.PullToRefreshBase;
import com.ralnetia.guiren.view.pulltorefresh.PullToRefreshListView;
import com.ralnetia.guiren.ui.pay.TransactionListActivity;
import com.ralnetia.guiren.ui.pay.password.PasswordActivity;
import com.ralnetia.guiren.utils.MyUtils;
import com.ralnetia.guiren.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Locale;

import server.PayApi;

import server.Store;

/** The wallet's screens, reached from the main screen, against the backend stand-in. */
public class WalletTest extends PayTestBase {

	@Test
	public void walletFromTheMainScreenAsksForAPayPasswordFirst() throws Exception {
		// A null pay password leaves me.payPassword unset, and the wallet screen is expected to
		// open with a dialog over it.
		final Store.User me = payer("甲", "12.00", null);
		signIn(me);
		MainActivity main = start(MainActivity.class, new Intent());
		main.mTitleBar.leftLayout.performClick();
		// Picks item index 10 of the menu dialog that the left title-bar button opens; the next
		// line expects that item to start PersonalWalletActivity.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(10);
		final PersonalWalletActivity wallet = follow(main, PersonalWalletActivity.class);
		// 12.00 is the wallet's seeded available value, read back from the store by the screen.
		await(() -> "12.00".equals(text(wallet, R.id.tv_balance)));

		// recharge stays shut until a pay password is set
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		wallet.findViewById(R.id.tv_recharge).performClick();
		// getNextStartedActivity removes the intent it returns, so a null here means the recharge
		// click started no screen at all.
		assertNull(shadowOf(wallet).getNextStartedActivity());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		final PasswordActivity set = follow(wallet, PasswordActivity.class);

		// the phone is the login's; a code is sent to it, six digits and the code set it
		assertEquals(me.phone, text(set, R.id.tv_phone_num));
		// The phone field is disabled, so the code can only go to the login's phone.
		assertFalse(set.findViewById(R.id.tv_phone_num).isEnabled());
		set.findViewById(R.id.btn_send_veryfication).performClick();
		// The sent code is read back from the store and typed in, as a user would copy it from the
		// SMS.
		await(() -> server.store.smsCodes.containsKey(me.phone));
		((EditText) set.findViewById(R.id.et_verify_code)).setText(server.store.smsCodes.get(me.phone).code);
		typeDigits(set, R.id.view_num_input, "123456");
		set.findViewById(R.id.btn_confirm).performClick();
		await(() -> set.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(set).getResultCode());
		// The store keeps the MyUtils.getMessageDigest digest of the six digits, not the digits
		// themselves.
		assertEquals(MyUtils.getMessageDigest("123456"), me.payPassword);
		// Ends the SmscodeManger countdown that the send click started, so it cannot tick into
		// later tests.
		stopCountdown(set);

		// Handing the password screen's OK result back to the wallet is what closes the dialog and
		// opens the balance row.
		returnResult(wallet, set.getIntent(), set);
		assertFalse(dialog.isShowing());
		wallet.findViewById(R.id.layout_balance).performClick();
		assertEquals(TransactionListActivity.class.getName(),
				shadowOf(wallet).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aRechargeAddsNothingUnlessItIsPaid() throws Exception {
		final Store.User me = payer("甲", "0.00", "123456");
		signIn(me);
		RechargeActivity recharge = start(RechargeActivity.class, new Intent());
		((EditText) recharge.findViewById(R.id.et_amount)).setText("0");
		recharge.findViewById(R.id.btn_next_step).performClick();
		assertEquals(recharge.getString(R.string.please_write_correct_amount), ShadowToast.getTextOfLatestToast());
		((EditText) recharge.findViewById(R.id.et_amount)).setText("8");
		recharge.findViewById(R.id.btn_next_step).performClick();
		final PayRechargeActivity pay = follow(recharge, PayRechargeActivity.class);
		// A recharge cannot be paid from the balance, so that option is hidden on this pay screen.
		assertEquals(View.GONE, pay.findViewById(R.id.layout_pay_by_balance).getVisibility());

		// Alipay answers "cancelled": an order is made, nothing is paid
		pay.findViewById(R.id.layout_pay_by_zhifubao).performClick();
		// PayTask.paid is false here, because nothingPaid resets it after each test, so the Alipay
		// step reports a failure.
		pay.findViewById(R.id.btn_confirm).performClick();
		await(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, server.store.rechargeOrders.size());
		// The typed "8" is stored as "8.00", and payType "1" is what the order records when Alipay
		// is picked.
		assertEquals("8.00", server.store.rechargeOrders.get(0).money);
		assertEquals("1", server.store.rechargeOrders.get(0).payType);
		assertFalse(pay.isFinishing());
		assertEquals("0.00", balance(me));

		// WeChat answers "cancelled" to its entry screen, which the pay screen ignores
		pay.findViewById(R.id.layout_pay_by_wechat).performClick();
		pay.findViewById(R.id.btn_confirm).performClick();
		// Each confirm makes a new order, so the WeChat attempt is the second one.
		await(() -> server.store.rechargeOrders.size() == 2);
		WXPayEntryActivity entry = follow(pay, WXPayEntryActivity.class);
		assertTrue(entry.isFinishing());
		// Runs the work posted to the main looper while the entry screen finished, then checks
		// that the pay screen still ignores the cancel.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(pay.isFinishing());

		// paid in WeChat and confirmed by the provider: the wallet gets the money
		WXAPIFactory.paid = true;
		PayApi.providerPaid = true;
		pay.findViewById(R.id.btn_confirm).performClick();
		// The third confirm makes a third order, whose number the result bean must carry.
		await(() -> server.store.rechargeOrders.size() == 3);
		follow(pay, WXPayEntryActivity.class);
		await(() -> pay.isFinishing());
		PaymentBean bean = shadowOf(pay).getResultIntent().getParcelableExtra("bean");
		assertEquals(server.store.rechargeOrders.get(2).orderNumber, bean.orderNum);
		// 0.00 plus 8 gives 8.00, credited by the server once the provider has confirmed the
		// order.
		assertEquals("8.00", balance(me));

		returnResult(recharge, pay.getIntent(), pay);
		// The recharge screen shows its success toast and ends with RESULT_OK once the pay
		// screen's result comes back.
		assertEquals(recharge.getString(R.string.recharge_success), ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(recharge).getResultCode());
	}

	@Test
	public void aRechargeWithDecimalsOrdersThatAmountOnAPhoneSetToGerman() throws Exception {
		Store.User me = payer("甲", "0.00", "123456");
		signIn(me);
		// German writes decimals with a comma; the amount typed is still 12.5 yuan
		Locale old = Locale.getDefault();
		// The expected values keep a dot, "12.50", both in the bean passed to the pay screen and
		// in the stored order, although the German default formats decimals with a comma.
		Locale.setDefault(Locale.GERMANY);
		try {
			RechargeActivity recharge = start(RechargeActivity.class, new Intent());
			((EditText) recharge.findViewById(R.id.et_amount)).setText("12.5");
			recharge.findViewById(R.id.btn_next_step).performClick();
			PayRechargeActivity pay = follow(recharge, PayRechargeActivity.class);
			assertEquals("12.50", ((PaymentBean) pay.getIntent().getParcelableExtra("bean")).money);
			pay.findViewById(R.id.layout_pay_by_zhifubao).performClick();
			pay.findViewById(R.id.btn_confirm).performClick();
			await(() -> server.store.rechargeOrders.size() == 1);
			assertEquals("12.50", server.store.rechargeOrders.get(0).money);
		} finally {
			// Restored in finally so that a failing assert cannot leave the JVM default German for
			// later tests.
			Locale.setDefault(old);
		}
	}

	@Test
	public void withdrawToTheBoundCardAfterThePayPasswordThenSeeIt() throws Exception {
		final Store.User me = payer("甲", "30.00", "123456");
		// The card is written straight into the store as the user's bound card; its last four
		// digits, 7890, are what the screen shows.
		Store.BankCard card = new Store.BankCard();
		card.id = server.store.nextId();
		card.uid = me.uid;
		card.card = "6222021234567890";
		card.bankname = "中国工商银行";
		server.store.bankCards.add(card);
		signIn(me);
		final WithdrawActivity withdraw = start(WithdrawActivity.class, new Intent());
		await(() -> "尾号7890".equals(text(withdraw, R.id.tv_card_id)));
		assertEquals("可用余额：30.00元", text(withdraw, R.id.tv_available_amount));
		((EditText) withdraw.findViewById(R.id.et_amount)).setText("10");
		// Confirming a valid amount opens the pay password screen before anything is sent.
		withdraw.findViewById(R.id.btn_confirm).performClick();

		// a wrong password is refused by the server and nothing is returned
		final PasswordActivity verify = follow(withdraw, PasswordActivity.class);
		typeDigits(verify, R.id.view_num_input, "654321");
		// The server checks the digest and refuses the wrong digits; the toast is its answer, and
		// the screen stays open.
		await(() -> "支付密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(verify.isFinishing());
		// The second try runs on a fresh PasswordActivity started from the same intent.
		final PasswordActivity verify2 = start(PasswordActivity.class, verify.getIntent());
		typeDigits(verify2, R.id.view_num_input, "123456");
		await(() -> verify2.isFinishing());
		// The result carries the digest under "password", and the withdraw screen sends it on.
		assertEquals(MyUtils.getMessageDigest("123456"), shadowOf(verify2).getResultIntent().getStringExtra("password"));

		returnResult(withdraw, verify2.getIntent(), verify2);
		await(() -> withdraw.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(withdraw).getResultCode());
		// 30.00 minus the 10 withdrawn gives 20.00, and the withdrawal records the seeded card's
		// id.
		assertEquals("20.00", balance(me));
		assertEquals(card.id, server.store.withdrawals.get(0).cardId);

		// the move is in the list, and its detail
		final TransactionListActivity list = start(TransactionListActivity.class, new Intent());
		final ListView rows = ((PullToRefreshListView) list.findViewById(R.id.listView)).getRefreshableView();
		final int first = rows.getHeaderViewsCount();
		// The list view may count header and footer views, so the wait is for more items than
		// those, which means at least one transaction row.
		await(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > first + rows.getFooterViewsCount());
		View row = rows.getAdapter().getView(first, null, rows);
		assertEquals("-10.00", ((TextView) row.findViewById(R.id.tv_trans_amount)).getText().toString());
		// Each row shows the signed amount and the available balance after the move.
		assertEquals("可用余额：20.00元", ((TextView) row.findViewById(R.id.tv_trans_balance)).getText().toString());
		rows.performItemClick(row, first, 0);
		final TransactionDetailActivity detail = follow(list, TransactionDetailActivity.class);
		await(() -> "-10.00".equals(text(detail, R.id.tv_pay_amount)));
		assertEquals("提现到中国工商银行(尾号7890)", text(detail, R.id.tv_info));
		// The detail's serial number must match the flownum of the transaction stored by the
		// withdrawal.
		assertEquals(server.store.transactions.get(0).flownum, text(detail, R.id.tv_serial_number));
	}

	@SuppressWarnings("unchecked")
	@Test
	public void bindACardThenPickItOrUnbindIt() throws Exception {
		final Store.User me = payer("甲", "0.00", "123456");
		signIn(me);
		// The extra argument 1 opens the list in pick mode, where a tap returns the card; the list
		// opened later without it is the plain one.
		final CardListActivity cards = start(CardListActivity.class, CardListActivity.getIntent(DamiApp.getInstance(), 1));
		final View empty = cards.findViewById(R.id.btn_add);
		// With no cards, the add button is shown in place of the list.
		await(() -> empty.isShown());

		// every field, the city from the city picker and the code sent to the bank's phone
		empty.performClick();
		final AddCardActivity add = follow(cards, AddCardActivity.class);
		((EditText) add.findViewById(R.id.et_card_num)).setText("6222021234567890");
		((EditText) add.findViewById(R.id.et_card_holder)).setText("甲");
		((EditText) add.findViewById(R.id.et_identity_card_number)).setText("110101199001011234");
		((EditText) add.findViewById(R.id.tv_bank_reserved_phone_num)).setText(me.phone);
		add.findViewById(R.id.btn_next_step).performClick();
		// The city and the verification code are still missing, so the form is refused with a
		// toast.
		assertEquals(add.getString(R.string.please_input_complete_info), ShadowToast.getTextOfLatestToast());
		add.findViewById(R.id.layout_bank_card_attribution).performClick();
		Intent pick = shadowOf(add).getNextStartedActivity();
		LocationDataHolder city = new LocationDataHolder();
		city.city = "北京";
		// The picker's answer is delivered directly, a LocationDataHolder under "key_location", so
		// the picker screen itself never runs.
		shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("key_location", city));
		add.findViewById(R.id.btn_send_veryfication).performClick();
		await(() -> server.store.smsCodes.containsKey(me.phone));
		((EditText) add.findViewById(R.id.et_verify_code)).setText(server.store.smsCodes.get(me.phone).code);
		add.findViewById(R.id.btn_next_step).performClick();
		await(() -> add.isFinishing());
		// Ends the SMS countdown the send click started.
		stopCountdown(add);
		Store.BankCard bound = server.store.bankCards.get(0);
		assertEquals("北京", bound.attribution);
		assertEquals("甲", bound.realname);

		// the list reloads; in pick mode a tap returns the card
		returnResult(cards, add.getIntent(), add);
		final ListView rows = ((PullToRefreshListView) cards.findViewById(R.id.listView)).getRefreshableView();
		final int first = rows.getHeaderViewsCount();
		// Waits for at least one card row beyond the header and footer views.
		await(() -> rows.getAdapter().getCount() > first + rows.getFooterViewsCount());
		assertFalse(empty.isShown());
		View row = rows.getAdapter().getView(first, null, rows);
		assertEquals("尾号7890", ((TextView) row.findViewById(R.id.tv_card_id)).getText().toString());
		rows.performItemClick(row, first, 0);
		CardListResultBean.CardBean picked = (CardListResultBean.CardBean) shadowOf(cards).getResultIntent()
				.getSerializableExtra("bean");
		assertEquals(bound.id, picked.id);

		// a long press unbinds one, once confirmed; an empty next page keeps the rest on screen
		for (int i = 0; i < 20; i++) {
			Store.BankCard c = new Store.BankCard();
			c.id = server.store.nextId();
			c.uid = me.uid;
			c.card = "62258800000000" + (10 + i);
			// Adds 20 more cards, numbered ...10 to ...29, so this user holds 21 in all.
			server.store.bankCards.add(c);
		}
		final CardListActivity mine = start(CardListActivity.class, CardListActivity.getIntent(DamiApp.getInstance()));
		final PullToRefreshListView pull = (PullToRefreshListView) mine.findViewById(R.id.listView);
		final ListView list = pull.getRefreshableView();
		// Reuses the header count of the first list, so both lists are taken to have the same
		// number of header views.
		final int extra = first + list.getFooterViewsCount();
		// The wait expects exactly 20 rows while the store holds 21 cards, so the first load shows
		// 20 of them.
		await(() -> list.getAdapter().getCount() == extra + 20);
		// Calls the long-click listener directly on the first data row, then picks option 0 and
		// confirms it.
		list.getOnItemLongClickListener().onItemLongClick(list, null, first, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(() -> list.getAdapter().getCount() == extra + 19);
		// The unbind removes one card on the server, 21 down to 20, as well as one row from the
		// list.
		assertEquals(20, server.store.bankCards.size());
		Field f = PullToRefreshBase.class.getDeclaredField("mRefreshListener");
		f.setAccessible(true);
		((PullToRefreshBase.OnRefreshListener<ListView>) f.get(pull)).onPullUpToRefresh(pull);
		await(() -> !pull.hasMoreData());
		// After the empty page, the 19 rows already shown must stay and the list must not switch
		// to the empty state.
		assertEquals(extra + 19, list.getAdapter().getCount());
		assertTrue(pull.isShown());
		assertFalse(mine.findViewById(R.id.btn_add).isShown());
	}

	@Test
	public void rewardADynamicFromTheBalance() throws Exception {
		Store.User me = payer("甲", "5.00", "123456");
		Store.User author = payer("乙", "0.00", null);
		// The author gets a wallet too, so the reward can be credited to it and read back with
		// balance.
		Store.Dynamic dy = dynamicOf(author);
		signIn(me);
		final RewardDynamicActivity reward = start(RewardDynamicActivity.class,
				RewardDynamicActivity.getIntent(DamiApp.getInstance(), dy.id));
		((EditText) reward.findViewById(R.id.et_amount)).setText("0.99");
		reward.findViewById(R.id.btn_next_step).performClick();
		// 0.99 is refused with the limit_pay_dynamic toast before any pay screen starts.
		assertEquals(reward.getString(R.string.limit_pay_dynamic), ShadowToast.getTextOfLatestToast());
		((EditText) reward.findViewById(R.id.et_leave_message)).setText("好文");
		RewardMoneyLayout amounts = (RewardMoneyLayout) reward.findViewById(R.id.layout_chose_money);
		amounts.getChildAt(2).performClick();
		// The third preset amount fills the field with "10".
		assertEquals("10", ((EditText) reward.findViewById(R.id.et_amount)).getText().toString());
		reward.findViewById(R.id.btn_next_step).performClick();

		// the balance is too low for 10.00
		final PayNormalActivity pay = follow(reward, PayNormalActivity.class);
		await(() -> "可用余额：5.00元".equals(text(pay, R.id.tv_balance)));
		pay.findViewById(R.id.layout_pay_by_balance).performClick();
		pay.findViewById(R.id.btn_confirm).performClick();
		assertEquals(pay.getString(R.string.money_is_not_enough), ShadowToast.getTextOfLatestToast());
		// 10.00 is more than the 5.00 available, so the pay screen shows a toast and starts no
		// password screen.
		assertNull(shadowOf(pay).getNextStartedActivity());

		((EditText) reward.findViewById(R.id.et_amount)).setText("2");
		reward.findViewById(R.id.btn_next_step).performClick();
		final PayNormalActivity pay2 = follow(reward, PayNormalActivity.class);
		await(() -> "可用余额：5.00元".equals(text(pay2, R.id.tv_balance)));
		pay2.findViewById(R.id.layout_pay_by_balance).performClick();
		pay2.findViewById(R.id.btn_confirm).performClick();
		final PasswordActivity verify = follow(pay2, PasswordActivity.class);
		typeDigits(verify, R.id.view_num_input, "123456");
		await(() -> verify.isFinishing());
		returnResult(pay2, verify.getIntent(), verify);
		PaymentBean bean = shadowOf(pay2).getResultIntent().getParcelableExtra("bean");
		assertEquals(MyUtils.getMessageDigest("123456"), bean.payPassword);
		// The pay screen only collects the choice and the password digest; the balance stays 5.00
		// until the reward is sent.
		assertEquals("5.00", balance(me));

		// the reward screen pays it
		returnResult(reward, pay2.getIntent(), pay2);
		await(() -> reward.isFinishing());
		assertEquals("打赏成功", ShadowToast.getTextOfLatestToast());
		// 5.00 minus 2 leaves 3.00 for the payer, the author gets 2.00, and the left message is
		// stored with the reward.
		assertEquals("3.00", balance(me));
		assertEquals("2.00", balance(author));
		assertEquals("好文", server.store.rewards.get(0).message);
	}

	@Test
	public void aKeyPressTheScreenCancelsEntersNoDigitOfThePayPassword() throws Exception {
		signIn(payer("甲", "0.00", "123456"));
		// Opened directly in verify mode with no payment bean.
		final PasswordActivity verify = start(PasswordActivity.class,
				PasswordActivity.getIntent(DamiApp.getInstance(), null, PasswordActivity.STATE_VERIFY_PASSWORD));
		// a press on "5" that the screen takes over (a scroll, a swipe) and cancels
		View pad = verify.findViewById(R.id.view_num_input);
		// x is the pad's middle and y is 2/4.5 of its height, the spot the comment above calls the
		// "5" key.
		float x = pad.getWidth() / 2f, y = pad.getHeight() * 2 / 4.5f;
		pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		// The cancel comes at the same point, 10 ms after the down event.
		pad.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_CANCEL, x, y, 0));
		typeDigits(verify, R.id.view_num_input, "123456");
		await(() -> verify.isFinishing());
		// Had the cancelled press entered a 5, the digits sent would not give the digest of
		// "123456".
		assertEquals(MyUtils.getMessageDigest("123456"), shadowOf(verify).getResultIntent().getStringExtra("password"));
	}

	@Test
	public void changeThePayPasswordOrSetItAgainWhenForgotten() throws Exception {
		final Store.User me = payer("甲", "0.00", "123456");
		signIn(me);
		final PasswordActivity alter = start(PasswordActivity.class,
				PasswordActivity.getIntent(DamiApp.getInstance(), null, PasswordActivity.STATE_ALTER_PASSWORD));
		typeDigits(alter, R.id.view_num_input, "000000");
		await(() -> "支付密码错误".equals(ShadowToast.getTextOfLatestToast()));
		typeDigits(alter, R.id.view_num_input, "123456");
		// A correct old password switches the prompt to asking for the new one.
		await(() -> alter.getString(R.string.please_input_new_password).equals(text(alter, R.id.tv_password_info)));
		typeDigits(alter, R.id.view_num_input, "222222");
		alter.findViewById(R.id.btn_confirm).performClick();
		await(() -> alter.isFinishing());
		// The store now holds the digest of the new digits, 222222.
		assertEquals(MyUtils.getMessageDigest("222222"), me.payPassword);

		// "forgot" sets it again with an SMS code
		PasswordActivity alter2 = start(PasswordActivity.class, alter.getIntent());
		// The forgot link is found by its text in the view tree and clicked.
		findByText(alter2.getWindow().getDecorView(), alter2.getString(R.string.login_forget_pwd_ask)).performClick();
		final PasswordActivity forgot = follow(alter2, PasswordActivity.class);
		// The follow-up screen is the same activity, in the mode titled forget_pay_password.
		assertTrue(findByText(forgot.getWindow().getDecorView(), forgot.getString(R.string.forget_pay_password)) != null);
		forgot.findViewById(R.id.btn_send_veryfication).performClick();
		await(() -> server.store.smsCodes.containsKey(me.phone));
		((EditText) forgot.findViewById(R.id.et_verify_code)).setText(server.store.smsCodes.get(me.phone).code);
		typeDigits(forgot, R.id.view_num_input, "333333");
		forgot.findViewById(R.id.btn_confirm).performClick();
		await(() -> forgot.isFinishing());
		stopCountdown(forgot);
		// The code and six new digits replace the password even though the old one was never
		// typed.
		assertEquals(MyUtils.getMessageDigest("333333"), me.payPassword);
	}
}
