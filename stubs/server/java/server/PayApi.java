// The backend stand-in's wallet endpoints (gaps/api.md §4.10 and longDynamicReward): wallets, recharge
// orders, pay passwords, bank cards, withdrawals, rewards and red envelopes. Money is kept in fen and
// goes out as "12.50"; every move of money writes a Transaction of the wallet it moves.
// The payment providers (Alipay / WeChat Pay servers that finishCheckRecharge asks) are a billing
// stand-in: an order is "not paid" unless a test sets providerPaid; nothing in src/main or stubs sets it.
package server;

import java.math.BigDecimal;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

public class PayApi {

	public static final int CODE_FAIL = 1;
	/** getWithdrawInfo: no bank card bound */
	public static final int CODE_NO_CARD = 2;
	/** getWithdrawInfo: nothing to withdraw */
	public static final int CODE_NO_MONEY = 3;

	/** Test switch: the payment providers report every order as paid. */
	public static volatile boolean providerPaid;

	static final int PAGE_SIZE = 20;
	/** a red envelope's life */
	static final long PAPER_SECONDS = 24 * 3600;
	/** order status: 0 created, 1 paid into the wallet, 2 spent by a reward or an envelope */
	static final int ORDER_PAID = 1, ORDER_SPENT = 2;

	private static final SecureRandom RANDOM = new SecureRandom();

	public static void register(BackendServer s) {
		s.handle("getWalletAccount", req -> {
			Store.User u = req.caller();
			if (u == null)
				return Reply.fail(CODE_FAIL, "请先登录");
			return Reply.ok(wallet(req.store, u));
		});

		s.handle("getOrderNum", req -> {
			Store.User u = req.caller();
			if (u == null)
				return Reply.fail(CODE_FAIL, "请先登录");
			long money = fen(req.str("money"));
			String payType = req.str("payType");
			if (money <= 0)
				return Reply.fail(CODE_FAIL, "金额错误");
			if (!payType.equals("1") && !payType.equals("2"))
				return Reply.fail(CODE_FAIL, "不支持的支付方式");
			Store.RechargeOrder o = new Store.RechargeOrder();
			o.orderNumber = Store.now() + req.store.nextId();
			o.uid = u.uid;
			o.money = yuan(money);
			o.payType = payType;
			// The prepay_id is made here from the order number, whereas WeChat Pay issues a
			// prepay_id itself in answer to its unified-order request.
			o.prepay_id = payType.equals("2") ? "wx" + o.orderNumber : null;
			req.store.rechargeOrders.add(o);
			return Reply.ok(o);
		});

		// The provider confirms the payment: the money goes into the wallet, once.
		s.handle("finishCheckRecharge", req -> {
			Store.User u = req.caller();
			Store.RechargeOrder o = order(req.store, req.str("orderNumber"));
			if (u == null || o == null || !o.uid.equals(u.uid))
				return Reply.fail(CODE_FAIL, "订单不存在");
			if (o.status >= ORDER_PAID)
				return Reply.ok(null);
			if (!providerPaid)
				return Reply.fail(CODE_FAIL, "订单未支付");
			o.status = ORDER_PAID;
			move(req.store, u.uid, fen(o.money), o.payType.equals("2") ? "微信充值" : "支付宝充值", "充值", o.orderNumber);
			return Reply.ok(null, "充值成功");
		});

		s.handle("setPayPassword", req -> {
			Store.User u = req.caller();
			if (u == null)
				return Reply.fail(CODE_FAIL, "请先登录");
			if (!req.store.checkSmsCode(u.phone, req.str("code")))
				return Reply.fail(CODE_FAIL, "验证码错误");
			if (!req.str("password").matches("\\d{6}"))
				return Reply.fail(CODE_FAIL, "支付密码须为6位数字");
			u.payPassword = md5(req.str("password"));
			return Reply.ok(null, "支付密码设置成功");
		});

		s.handle("verifyPassword", req -> {
			Reply fail = checkPassword(req.caller(), req.str("payPassword"));
			return fail != null ? fail : Reply.ok(null);
		});

		s.handle("alterPassword", req -> {
			Store.User u = req.caller();
			Reply fail = checkPassword(u, req.str("oldPassword"));
			if (fail != null)
				return fail;
			if (!req.str("newPassword").matches("\\d{6}"))
				return Reply.fail(CODE_FAIL, "支付密码须为6位数字");
			u.payPassword = md5(req.str("newPassword"));
			return Reply.ok(null, "修改成功");
		});

		s.handle("bindCard", req -> {
			Store.User u = req.caller();
			if (u == null)
				return Reply.fail(CODE_FAIL, "请先登录");
			String card = req.str("card").replace(" ", "");
			if (!req.store.checkSmsCode(req.str("bandphone"), req.str("code")))
				return Reply.fail(CODE_FAIL, "验证码错误");
			if (!card.matches("\\d{12,19}"))
				return Reply.fail(CODE_FAIL, "银行卡号错误");
			if (req.isEmpty("realname") || req.isEmpty("idcard") || req.isEmpty("attribution"))
				return Reply.fail(CODE_FAIL, "请填写完整信息");
			for (Store.BankCard c : req.store.bankCards)
				if (c.uid.equals(u.uid) && c.card.equals(card))
					return Reply.fail(CODE_FAIL, "该银行卡已绑定");
			Store.BankCard c = new Store.BankCard();
			c.id = req.store.nextId();
			c.uid = u.uid;
			c.card = card;
			c.bankname = bankName(card);
			c.realname = req.str("realname");
			c.idNumber = req.str("idcard");
			c.attribution = req.str("attribution");
			c.phone = req.str("bandphone");
			c.time = Store.now();
			req.store.bankCards.add(c);
			return Reply.ok(null, "绑定成功");
		});

		s.handle("unbindCard", req -> {
			Store.BankCard c = card(req.store, req.uid, req.str("bankcardid"));
			if (c == null)
				return Reply.fail(CODE_FAIL, "银行卡不存在");
			req.store.bankCards.remove(c);
			return Reply.ok(null, "解绑成功");
		});

		s.handle("getBankCardList", req -> {
			List<Store.BankCard> mine = new ArrayList<Store.BankCard>();
			for (Store.BankCard c : req.store.bankCards)
				if (c.uid.equals(req.uid))
					mine.add(c);
			return Reply.page(mine, req.getInt("page", 1), PAGE_SIZE);
		});

		s.handle("getWithdrawInfo", req -> {
			Store.User u = req.caller();
			if (u == null)
				return Reply.fail(CODE_FAIL, "请先登录");
			Store.Wallet w = wallet(req.store, u);
			if (fen(w.available) <= 0)
				return Reply.fail(CODE_NO_MONEY, "余额不足");
			Store.BankCard card = null;
			for (Store.BankCard c : req.store.bankCards)
				if (c.uid.equals(u.uid))
					card = c;
			if (card == null)
				return Reply.fail(CODE_NO_CARD, "未绑定银行卡");
			WithdrawInfo info = new WithdrawInfo();
			info.accountInfo = w;
			info.cardInfo = card;
			return Reply.ok(info);
		});

		s.handle("withdraw", req -> {
			Store.User u = req.caller();
			Store.BankCard card = card(req.store, req.uid, req.str("bankcardid"));
			if (card == null)
				return Reply.fail(CODE_FAIL, "银行卡不存在");
			long money = fen(req.str("money"));
			if (money <= 0)
				return Reply.fail(CODE_FAIL, "金额错误");
			Reply fail = pay(req.store, u, money, req.str("payPassword"), null,
					"提现到" + card.bankname + "(尾号" + last4(card.card) + ")", "提现");
			if (fail != null)
				return fail;
			Store.Withdrawal wd = new Store.Withdrawal();
			wd.id = req.store.nextId();
			wd.uid = u.uid;
			wd.cardId = card.id;
			wd.money = yuan(money);
			wd.time = Store.now();
			req.store.withdrawals.add(wd);
			return Reply.ok(null, "提现申请已提交");
		});

		s.handle("getTranscationList", req -> {
			List<Store.Transaction> mine = new ArrayList<Store.Transaction>();
			for (Store.Transaction t : req.store.transactions)
				if (t.uid.equals(req.uid))
					mine.add(0, t);
			return Reply.page(mine, req.getInt("page", 1), PAGE_SIZE);
		});

		s.handle("getTranscationDetail", req -> {
			for (Store.Transaction t : req.store.transactions)
				if (t.uid.equals(req.uid) && t.id.equals(req.str("id")))
					return Reply.ok(t);
			return Reply.fail(CODE_FAIL, "交易记录不存在");
		});

		s.handle("longDynamicReward", req -> {
			Store.User u = req.caller();
			Store.Dynamic dy = null;
			for (Store.Dynamic d : req.store.dynamics)
				if (d.id.equals(req.str("dyid")) && d.deleted == 0)
					dy = d;
			if (u == null || dy == null)
				return Reply.fail(CODE_FAIL, "动态不存在");
			long money = fen(req.str("money"));
			if (money < 100 || money > 500000)
				return Reply.fail(CODE_FAIL, "打赏金额为1-5000元");
			Reply fail = pay(req.store, u, money, req.str("payPassword"), req.get("orderNumber"), "打赏动态", "打赏");
			if (fail != null)
				return fail;
			move(req.store, dy.uid, money, "收到打赏", "打赏", null);
			Store.Reward r = new Store.Reward();
			r.id = req.store.nextId();
			r.dyId = dy.id;
			r.uid = u.uid;
			r.amount = yuan(money);
			r.message = req.str("message");
			r.orderNum = req.get("orderNumber");
			r.time = Store.now();
			req.store.rewards.add(r);
			Store.DynamicNotice n = new Store.DynamicNotice();
			n.id = req.store.nextId();
			n.ownerUid = dy.uid;
			n.actorUid = u.uid;
			n.dyId = dy.id;
			n.type = 4;
			n.recontent = r.message;
			n.time = r.time;
			req.store.dynamicNotices.add(n);
			return Reply.ok(null, "打赏成功");
		});

		// mode 1 looks at the envelope, mode 2 grabs one share of it.
		s.handle("openPaper", req -> {
			Store store = req.store;
			Store.User u = req.caller();
			Store.RedPaper p = paper(store, req.str("paperid"));
			if (u == null || p == null)
				return Reply.fail(CODE_FAIL, "红包不存在");
			expire(store, p);
			Store.PaperGrab mine = grab(store, p.paperid, u.uid);
			if (req.getInt("mode", 1) == 2 && mine == null && status(store, p) == 1) {
				if (!mayGrab(store, p, u.uid))
					return Reply.fail(CODE_FAIL, "这个红包不是发给你的");
				mine = new Store.PaperGrab();
				mine.paperid = p.paperid;
				mine.uid = u.uid;
				mine.amount = yuan(share(store, p));
				mine.time = Store.now();
				store.paperGrabs.add(mine);
				move(store, u.uid, fen(mine.amount), "领取红包", "红包", null);
			}
			PaperData data = new PaperData();
			data.userinfo = store.user(p.senderUid);
			data.paperinfo = new PaperInfo();
			data.paperinfo.paperid = p.paperid;
			data.paperinfo.desc = p.desc;
			data.paperinfo.papertype = p.papertype;
			data.paperinfo.status = status(store, p);
			data.paperinfo.isget = mine == null ? 0 : 1;
			data.paperinfo.amount = mine == null ? p.amount : mine.amount;
			return Reply.ok(data);
		});

		s.handle("getOthersPapers", req -> {
			Store store = req.store;
			Store.RedPaper p = paper(store, req.str("paperid"));
			if (p == null)
				return Reply.fail(CODE_FAIL, "红包不存在");
			expire(store, p);
			List<Store.PaperGrab> grabs = grabs(store, p.paperid);
			PaperStatus st = new PaperStatus();
			st.num = p.num;
			st.amount = p.amount;
			st.openNum = grabs.size();
			st.iscomplete = grabs.size() == p.num ? 1 : 0;
			Store.PaperGrab luckiest = null;
			for (Store.PaperGrab g : grabs) {
				st.timeDiff = Math.max(st.timeDiff, g.time - p.createdAt);
				if (luckiest == null || fen(g.amount) > fen(luckiest.amount))
					luckiest = g;
			}
			List<OtherPaper> list = new ArrayList<OtherPaper>();
			for (Store.PaperGrab g : grabs) {
				OtherPaper o = new OtherPaper();
				o.user = store.user(g.uid);
				o.amount = g.amount;
				o.message = g.message;
				o.time = g.time;
				o.max = p.papertype == 3 && st.iscomplete == 1 && g == luckiest ? 1 : 0;
				list.add(o);
			}
			Reply r = Reply.page(list, req.getInt("page", 1), PAGE_SIZE);
			OthersData data = new OthersData();
			data.paperStatus = st;
			data.userList = (List<?>) r.data;
			r.data = data;
			return r;
		});

		s.handle("leavePaperMessage", req -> {
			Store.PaperGrab g = grab(req.store, req.str("paperid"), req.uid);
			if (g == null)
				return Reply.fail(CODE_FAIL, "你没有领取这个红包");
			if (req.isEmpty("message"))
				return Reply.fail(CODE_FAIL, "留言不能为空");
			g.message = req.str("message");
			return Reply.ok(null, "留言成功");
		});
	}

	/**
	 * Sends a red envelope, paid as the pay screen returned it (orderNumber of a paid order, or the
	 * pay password's digest): for the chat's send of an envelope message (fileType 8). paperType 0/1
	 * is a single envelope, 2 fixed shares, 3 random shares; chatType as MessageInfo.type, to the
	 * receiver's uid (100) or the group id. Answers the Store.RedPaper as data, or the failure.
	 */
	public static Reply sendPaper(Store store, String uid, int chatType, String to, int paperType, int paperNum,
			String money, String desc, String orderNumber, String payPassword) {
		Store.User u = store.user(uid);
		if (paperType != 2 && paperType != 3) {
			paperType = 1;
			paperNum = 1;
		}
		long fen = fen(money);
		if (paperNum < 1 || fen < paperNum || fen > 500000 || fen > paperNum * 20000L)
			return Reply.fail(CODE_FAIL, "红包金额错误");
		Reply fail = pay(store, u, fen, payPassword, orderNumber, "发红包", "红包");
		if (fail != null)
			return fail;
		Store.RedPaper p = new Store.RedPaper();
		p.paperid = store.nextId();
		p.senderUid = uid;
		p.chatType = chatType;
		p.groupOrChat = to;
		p.papertype = paperType;
		p.num = paperNum;
		p.amount = yuan(fen);
		p.desc = desc;
		p.createdAt = Store.now();
		p.expiresAt = p.createdAt + PAPER_SECONDS;
		store.redPapers.add(p);
		return Reply.ok(p);
	}

	/**
	 * Takes money out of the payer's wallet, as the pay screen returned it: with orderNumber, the
	 * paid order of that amount (its money came into the wallet by finishCheckRecharge); else with the
	 * pay password's digest, from the balance. Writes the transaction (detail, type). Null when paid,
	 * else the failure. For every payment: rewards, envelopes, paid meetings.
	 */
	public static Reply pay(Store store, Store.User u, long fen, String payPassword, String orderNumber, String detail,
			String type) {
		if (u == null)
			return Reply.fail(CODE_FAIL, "请先登录");
		if (orderNumber != null && !orderNumber.isEmpty() && !orderNumber.equals("null")) {
			Store.RechargeOrder o = order(store, orderNumber);
			if (o == null || !o.uid.equals(u.uid) || o.status != ORDER_PAID || fen(o.money) != fen)
				return Reply.fail(CODE_FAIL, "订单无效");
			o.status = ORDER_SPENT;
		} else {
			Reply fail = checkPassword(u, payPassword);
			if (fail != null)
				return fail;
		}
		if (fen(wallet(store, u).available) < fen)
			return Reply.fail(CODE_FAIL, "余额不足");
		move(store, u.uid, -fen, detail, type, orderNumber);
		return null;
	}

	static Reply checkPassword(Store.User u, String digest) {
		if (u == null)
			return Reply.fail(CODE_FAIL, "请先登录");
		if (u.payPassword == null)
			return Reply.fail(CODE_FAIL, "请先设置支付密码");
		if (!u.payPassword.equals(digest))
			return Reply.fail(CODE_FAIL, "支付密码错误");
		return null;
	}

	/** Adds fen (negative: takes) to uid's wallet and writes the transaction. */
	public static void move(Store store, String uid, long fen, String detail, String type, String oid) {
		Store.Wallet w = wallet(store, uid);
		w.amount = yuan(fen(w.amount) + fen);
		w.available = yuan(fen(w.available) + fen);
		Store.Transaction t = new Store.Transaction();
		t.id = store.nextId();
		t.uid = uid;
		t.amount = yuan(Math.abs(fen));
		t.income = yuan(Math.max(fen, 0));
		t.expenditure = yuan(Math.max(-fen, 0));
		t.freeze = w.freeze;
		t.availableAfter = w.available;
		t.amounttype = type;
		t.detail = detail;
		t.flownum = String.valueOf(Store.now()) + t.id;
		t.orderNum = oid;
		t.time = Store.now();
		store.transactions.add(t);
	}

	static Store.Wallet wallet(Store store, Store.User u) {
		Store.Wallet w = wallet(store, u.uid);
		w.setPayPassword = u.payPassword == null ? 0 : 1;
		return w;
	}

	static Store.Wallet wallet(Store store, String uid) {
		for (Store.Wallet w : store.wallets)
			if (w.uid.equals(uid))
				return w;
		Store.Wallet w = new Store.Wallet();
		w.uid = uid;
		store.wallets.add(w);
		return w;
	}

	/** 0 all shares taken, 1 open, 2 expired. */
	static int status(Store store, Store.RedPaper p) {
		if (grabs(store, p.paperid).size() >= p.num)
			return 0;
		return Store.now() > p.expiresAt ? 2 : 1;
	}

	/** An expired envelope gives what is left back to the sender, once. */
	static void expire(Store store, Store.RedPaper p) {
		if (p.refunded || status(store, p) != 2)
			return;
		long left = fen(p.amount);
		for (Store.PaperGrab g : grabs(store, p.paperid))
			left -= fen(g.amount);
		p.refunded = true;
		move(store, p.senderUid, left, "红包过期退回", "红包", null);
	}

	/** One-to-one: only the receiver; a group's: its members. */
	static boolean mayGrab(Store store, Store.RedPaper p, String uid) {
		if (p.chatType == 100 || p.papertype == 1)
			return uid.equals(p.groupOrChat) && !uid.equals(p.senderUid);
		for (Store.Membership m : store.memberships)
			if (m.groupId.equals(p.groupOrChat) && m.uid.equals(uid))
				return true;
		return false;
	}

	/** The next share in fen: fixed shares are equal; a random one lies in [1, twice the mean of the rest). */
	static long share(Store store, Store.RedPaper p) {
		List<Store.PaperGrab> grabs = grabs(store, p.paperid);
		long left = fen(p.amount);
		for (Store.PaperGrab g : grabs)
			left -= fen(g.amount);
		int rest = p.num - grabs.size();
		if (rest == 1)
			return left;
		if (p.papertype == 2)
			return fen(p.amount) / p.num;
		long max = Math.max(1, 2 * left / rest - 1);
		return Math.min(1 + (long) (RANDOM.nextDouble() * max), left - (rest - 1));
	}

	static List<Store.PaperGrab> grabs(Store store, String paperid) {
		List<Store.PaperGrab> list = new ArrayList<Store.PaperGrab>();
		for (Store.PaperGrab g : store.paperGrabs)
			if (g.paperid.equals(paperid))
				list.add(g);
		return list;
	}

	static Store.PaperGrab grab(Store store, String paperid, String uid) {
		for (Store.PaperGrab g : grabs(store, paperid))
			if (g.uid.equals(uid))
				return g;
		return null;
	}

	static Store.RedPaper paper(Store store, String paperid) {
		for (Store.RedPaper p : store.redPapers)
			if (p.paperid.equals(paperid))
				return p;
		return null;
	}

	static Store.RechargeOrder order(Store store, String orderNumber) {
		for (Store.RechargeOrder o : store.rechargeOrders)
			if (o.orderNumber.equals(orderNumber))
				return o;
		return null;
	}

	static Store.BankCard card(Store store, String uid, String id) {
		for (Store.BankCard c : store.bankCards)
			if (c.id.equals(id) && c.uid.equals(uid))
				return c;
		return null;
	}

	/** "12.5" -> 1250; -1 when it is no amount of whole fen. */
	static long fen(String money) {
		try {
			return new BigDecimal(money.trim()).movePointRight(2).longValueExact();
		} catch (Exception e) {
			return -1;
		}
	}

	static String yuan(long fen) {
		return (fen < 0 ? "-" : "") + Math.abs(fen) / 100 + "." + String.format("%02d", Math.abs(fen) % 100);
	}

	static String last4(String card) {
		return card.length() > 4 ? card.substring(card.length() - 4) : card;
	}

	private static final String[][] BANKS = { { "622202", "中国工商银行" }, { "622848", "中国农业银行" },
			{ "621700", "中国建设银行" }, { "621661", "中国银行" }, { "622588", "招商银行" } };

	static String bankName(String card) {
		for (String[] b : BANKS)
			if (card.startsWith(b[0]))
				return b[1];
		return "银行卡";
	}

	/** The app's MyUtils.getMessageDigest: MD5, lower-case hex. */
	static String md5(String s) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8")))
			sb.append(String.format("%02x", b & 0xff));
		return sb.toString();
	}

	static class WithdrawInfo {
		Store.Wallet accountInfo;
		Store.BankCard cardInfo;
	}

	static class PaperData {
		Store.User userinfo;
		PaperInfo paperinfo;
	}

	static class PaperInfo {
		String paperid, amount, desc;
		int papertype, status, isget;
	}

	static class PaperStatus {
		String amount;
		int num, openNum, iscomplete;
		long timeDiff;
	}

	static class OtherPaper {
		int max;
		String amount, message;
		long time;
		Store.User user;
	}

	static class OthersData {
		PaperStatus paperStatus;
		List<?> userList;
	}
}
