/*
 * Checks the test server's money rules through the app's DamiInfo requests. ask() returns each
 * reply bean, while balance() and server.store show what moved. Each test builds its users with
 * payer(), signs in as one, and asserts the reply code. It also asserts that balances and stored
 * records change only on success. Covered are setting, verifying and changing the pay password,
 * rewards paid by balance or by a recharge order, group and single envelopes with their share-out
 * and expiry, and withdrawal to a bound card.
 */
package com.ralnetia.guiren.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralnetia.guiren.DamiInfo;
import com.ralnetia.guiren.bean.BaseNetBean;
import com.ralnetia.guiren.bean.pay.CardListResultBean;
import com.ralnetia.guiren.bean.pay.GrabPaperResultBean;
import com.ralnetia.guiren.bean.pay.OrderNumResultBean;
import com.ralnetia.guiren.bean.pay.OtherPapersResultBean;
import com.ralnetia.guiren.bean.pay.TranscationListResultBean;
import com.ralnetia.guiren.bean.pay.WalletResultBean;
import com.ralnetia.guiren.bean.pay.WithdrawInfoBean;
import com.ralnetia.guiren.utils.MyUtils;

import org.junit.Test;

import java.math.BigDecimal;

import server.PayApi;
import server.Reply;
import server.Store;

/**
 * The backend's money rules, through the app's requests: money moves only when the balance and the
 * pay password (or a paid order) allow it, envelopes share out among those who open them, and
 * every move shows in the transaction list.
 */
public class PayRulesTest extends PayTestBase {

	private static String md5(String s) {
		// The app's digest of a pay password, the form that the password-checking calls take.
		return MyUtils.getMessageDigest(s);
	}

	@Test
	public void payPasswordAndBalanceGateAReward() throws Exception {
		final Store.User me = payer("甲", "10.00", null);
		Store.User author = payer("乙", "0.00", null);
		final Store.Dynamic dy = dynamicOf(author);
		signIn(me);

		// no pay password yet: nothing moves
		BaseNetBean r = ask(l -> DamiInfo.longDynamicReward("5.00", "", dy.id, null, md5("123456"), l));
		assertEquals(1, r.state.code);
		// setting one needs the SMS code sent to my phone
		assertEquals(1, ask(l -> DamiInfo.setPayPassword("000000", "123456", l)).state.code);
		ask(l -> DamiInfo.getSmsCode(me.phone, "86", l));
		final String code = server.store.smsCodes.get(me.phone).code;
		// setPayPassword takes the plain digits, while verifyPassword and payments take the
		// digest.
		assertEquals(0, ask(l -> DamiInfo.setPayPassword(code, "123456", l)).state.code);
		assertEquals(1, ((WalletResultBean) ask(DamiInfo::getWalletAccount)).data.setPayPassword);
		assertEquals(1, ask(l -> DamiInfo.verifyPassword(md5("654321"), l)).state.code);
		assertEquals(0, ask(l -> DamiInfo.verifyPassword(md5("123456"), l)).state.code);

		// a wrong password, or more than the balance, moves nothing
		assertEquals("支付密码错误", ask(l -> DamiInfo.longDynamicReward("5.00", "", dy.id, null, md5("111111"), l)).state.msg);
		assertEquals("余额不足", ask(l -> DamiInfo.longDynamicReward("20.00", "", dy.id, null, md5("123456"), l)).state.msg);
		assertEquals("10.00", balance(me));
		// Neither refusal left a transaction record.
		assertEquals(0, server.store.transactions.size());

		r = ask(l -> DamiInfo.longDynamicReward("5.00", "好文", dy.id, null, md5("123456"), l));
		assertEquals(0, r.state.code);
		// 10.00 less the 5.00 reward leaves 5.00, and the author goes from 0.00 to 5.00.
		assertEquals("5.00", balance(me));
		assertEquals("5.00", balance(author));
		assertEquals("好文", server.store.rewards.get(0).message);
		assertEquals(4, server.store.dynamicNotices.get(0).type);
		TranscationListResultBean list = ask(l -> DamiInfo.getTranscationList(1, l));
		assertEquals(1, list.data.size());
		assertEquals("5.00", list.data.get(0).expenditure);
		// The single record shows the 5.00 spent and the 5.00 left.
		assertEquals("5.00", list.data.get(0).available);

		// changing it needs the old one
		assertEquals(1, ask(l -> DamiInfo.alterPassword(md5("000000"), "222222", l)).state.code);
		assertEquals(0, ask(l -> DamiInfo.alterPassword(md5("123456"), "222222", l)).state.code);
		assertEquals(0, ask(l -> DamiInfo.verifyPassword(md5("222222"), l)).state.code);
		assertEquals(1, ask(l -> DamiInfo.verifyPassword(md5("123456"), l)).state.code);
	}

	@Test
	public void aRechargeCountsOnlyWhenTheProviderReportsItPaidAndOnlyOnce() throws Exception {
		Store.User me = payer("甲", "0.00", null);
		Store.User author = payer("乙", "0.00", null);
		final Store.Dynamic dy = dynamicOf(author);
		signIn(me);
		// An order for 8, whose reply must carry a prepay id.
		OrderNumResultBean order = ask(l -> DamiInfo.getOrderNum("8", "2", l));
		final String num = order.data.orderNumber;
		assertTrue(order.data.prepay_id != null);

		// PayApi.providerPaid has not been set yet, so the check finds the order unpaid.
		assertEquals("订单未支付", ask(l -> DamiInfo.finishCheckRecharge(num, l)).state.msg);
		assertEquals("0.00", balance(me));
		// an unpaid order pays for nothing
		assertEquals(1, ask(l -> DamiInfo.longDynamicReward("8.00", "", dy.id, num, null, l)).state.code);

		// A static flag on PayApi, set here so the provider reports the order as paid.
		PayApi.providerPaid = true;
		assertEquals(0, ask(l -> DamiInfo.finishCheckRecharge(num, l)).state.code);
		// Checking twice still gives 8.00, not 16.00, so the order is credited once.
		assertEquals(0, ask(l -> DamiInfo.finishCheckRecharge(num, l)).state.code);
		assertEquals("8.00", balance(me));

		// the paid order pays a reward of its amount, once
		assertEquals(1, ask(l -> DamiInfo.longDynamicReward("5.00", "", dy.id, num, null, l)).state.code);
		assertEquals(0, ask(l -> DamiInfo.longDynamicReward("8.00", "", dy.id, num, null, l)).state.code);
		assertEquals(1, ask(l -> DamiInfo.longDynamicReward("8.00", "", dy.id, num, null, l)).state.code);
		// 8.00 credited, then 8.00 paid out, leaves 0.00.
		assertEquals("0.00", balance(me));
		assertEquals("8.00", balance(author));
		TranscationListResultBean list = ask(l -> DamiInfo.getTranscationList(1, l));
		// Index 0 is the later reward and index 1 the recharge with its order number, so the list
		// puts the newest move first.
		assertEquals("8.00", list.data.get(0).expenditure);
		assertEquals("8.00", list.data.get(1).income);
		assertEquals(num, list.data.get(1).oid);
	}

	@Test
	public void envelopesShareOutAmongThoseWhoOpenThem() throws Exception {
		Store.User sender = payer("甲", "10.00", "123456");
		Store.User b = payer("乙", "0.00", null), c = payer("丙", "0.00", null), d = payer("丁", "0.00", null);
		Store.User outsider = payer("戊", "0.00", null);
		for (Store.User u : new Store.User[] { sender, b, c, d }) {
			Store.Membership m = new Store.Membership();
			m.groupId = "g1";
			m.uid = u.uid;
			server.store.memberships.add(m);
		}
		// A wrong digest is refused by message before anything is sent.
		assertEquals("支付密码错误", PayApi.sendPaper(server.store, sender.uid, 200, "g1", 3, 3, "1.00", "恭喜", null,
				md5("000000")).state.msg);
		// With 200 shares, 1.00 would come to 0.005 each, below one fen, and the send is refused
		// with code 1.
		assertEquals(1, PayApi.sendPaper(server.store, sender.uid, 200, "g1", 3, 200, "1.00", "", null, md5("123456")).state.code);
		Reply sent = PayApi.sendPaper(server.store, sender.uid, 200, "g1", 3, 3, "1.00", "恭喜", null, md5("123456"));
		final String paperId = ((Store.RedPaper) sent.data).paperid;
		// 10.00 less the 1.00 envelope leaves 9.00.
		assertEquals("9.00", balance(sender));

		signIn(outsider);
		// The outsider has no membership in g1 and gets code 1.
		assertEquals(1, ask(l -> DamiInfo.openPaper(paperId, 2, l)).state.code);
		BigDecimal sum = BigDecimal.ZERO;
		for (Store.User u : new Store.User[] { b, c, d }) {
			signIn(u);
			GrabPaperResultBean got = ask(l -> DamiInfo.openPaper(paperId, 2, l));
			assertEquals(1, got.data.paperinfo.isget);
			assertEquals("甲", got.data.userinfo.realname);
			// Each member started at 0.00, so their balance equals the share reported.
			assertEquals(balance(u), got.data.paperinfo.amount);
			assertTrue(new BigDecimal(got.data.paperinfo.amount).signum() > 0);
			sum = sum.add(new BigDecimal(got.data.paperinfo.amount));
		}
		// opening it again gives nothing more
		GrabPaperResultBean again = ask(l -> DamiInfo.openPaper(paperId, 2, l));
		// d's repeat open reports the same share, and d's balance is unchanged.
		assertEquals(balance(d), again.data.paperinfo.amount);
		// The three shares add up to exactly the 1.00 sent.
		assertEquals(new BigDecimal("1.00"), sum);
		// all three shares are gone: the sender finds it empty
		signIn(sender);
		GrabPaperResultBean late = ask(l -> DamiInfo.openPaper(paperId, 2, l));
		// With all shares gone, the sender gets status 0 and no share.
		assertEquals(0, late.data.paperinfo.status);
		assertEquals(0, late.data.paperinfo.isget);

		signIn(c);
		assertEquals(0, ask(l -> DamiInfo.leavePaperMessage("谢谢", paperId, l)).state.code);
		OtherPapersResultBean others = ask(l -> DamiInfo.getOthersPapers(1, paperId, l));
		assertEquals(3, others.data.paperStatus.openNum);
		assertEquals(1, others.data.paperStatus.iscomplete);
		int luckiest = 0;
		for (OtherPapersResultBean.OtherPaperBean o : others.data.userList) {
			luckiest += o.max;
			// Only c's entry carries the note that c left.
			assertEquals(o.user.uid.equals(c.uid) ? "谢谢" : null, o.message);
		}
		// The max values of the three entries add up to 1.
		assertEquals(1, luckiest);

		// a single envelope is the receiver's; what nobody took goes back once it expires
		Store.RedPaper single = (Store.RedPaper) PayApi.sendPaper(server.store, sender.uid, 100, b.uid, 0, 0, "2.00", "",
				null, md5("123456")).data;
		// 9.00 less 2.00 leaves 7.00.
		assertEquals("7.00", balance(sender));
		// c is still signed in and the single envelope is b's, so c is refused.
		assertEquals(1, ask(l -> DamiInfo.openPaper(single.paperid, 2, l)).state.code);
		// Setting the expiry before the creation time makes the paper count as expired at once.
		single.expiresAt = single.createdAt - 1;
		assertEquals(2, ((GrabPaperResultBean) ask(l -> DamiInfo.openPaper(single.paperid, 1, l))).data.paperinfo.status);
		ask(l -> DamiInfo.openPaper(single.paperid, 1, l));
		// The 2.00 nobody took is back: 7.00 + 2.00 = 9.00.
		assertEquals("9.00", balance(sender));
	}

	@Test
	public void withdrawNeedsABalanceACardAndThePayPassword() throws Exception {
		final Store.User me = payer("甲", "0.00", "123456");
		signIn(me);
		// A 0.00 balance gives CODE_NO_MONEY before any card is checked.
		assertEquals(PayApi.CODE_NO_MONEY, ask(DamiInfo::getWithdrawInfo).state.code);
		// The test takes index 0 to be me's wallet, me being the only payer here, and sets both
		// fields to 30.00.
		server.store.wallets.get(0).available = server.store.wallets.get(0).amount = "30.00";
		// With the balance there, the missing card is reported next.
		assertEquals(PayApi.CODE_NO_CARD, ask(DamiInfo::getWithdrawInfo).state.code);

		// The made-up code "1" is refused; binding needs the SMS code fetched with getSmsCode.
		assertEquals(1, ask(l -> DamiInfo.bindCard("6222021234567890", "甲", "110101199001011234", "北京", me.phone, "1", l))
				.state.code);
		ask(l -> DamiInfo.getSmsCode(me.phone, "86", l));
		final String code = server.store.smsCodes.get(me.phone).code;
		assertEquals(0, ask(l -> DamiInfo.bindCard("6222021234567890", "甲", "110101199001011234", "北京", me.phone, code, l))
				.state.code);
		CardListResultBean cards = ask(l -> DamiInfo.getBankCardList(1, l));
		final String cardId = cards.data.get(0).id;
		assertEquals("中国工商银行", cards.data.get(0).bankname);
		WithdrawInfoBean info = ask(DamiInfo::getWithdrawInfo);
		assertEquals(cardId, info.data.cardInfo.id);
		assertEquals("30.00", info.data.accountInfo.available);

		// A wrong digest, 30.01 against 30.00 available, and an unknown card id are each refused,
		// and the balance stays 30.00.
		assertEquals(1, ask(l -> DamiInfo.withdraw(md5("000000"), "10", cardId, l)).state.code);
		assertEquals(1, ask(l -> DamiInfo.withdraw(md5("123456"), "30.01", cardId, l)).state.code);
		assertEquals(1, ask(l -> DamiInfo.withdraw(md5("123456"), "10", "0", l)).state.code);
		assertEquals("30.00", balance(me));
		assertEquals(0, ask(l -> DamiInfo.withdraw(md5("123456"), "10", cardId, l)).state.code);
		// 30.00 less 10 leaves 20.00, and the stored withdrawal keeps the amount with two
		// decimals.
		assertEquals("20.00", balance(me));
		assertEquals("10.00", server.store.withdrawals.get(0).money);
		TranscationListResultBean list = ask(l -> DamiInfo.getTranscationList(1, l));
		// The withdrawal's transaction detail names the bank and the card's last four digits.
		assertEquals("提现到中国工商银行(尾号7890)", list.data.get(0).detail);

		assertEquals(0, ask(l -> DamiInfo.unbindCard(cardId, l)).state.code);
		// After unbinding, the card list is empty.
		assertEquals(0, ((CardListResultBean) ask(l -> DamiInfo.getBankCardList(1, l))).data.size());
	}
}
