// The backend stand-in's account endpoints: SMS codes (printed on the console as the SMS stand-in),
// register, login, third-party login, phone binding and passwords (gaps/api.md §4.1).
package server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

public class AccountApi {

	public static final int CODE_FAIL = 1;
	/** thirdPartyLogin: no account is linked to that third-party id yet. */
	public static final int CODE_NOT_KNOWN = 2;

	private static final SecureRandom RANDOM = new SecureRandom();
	private static final long SMS_VALID_SECONDS = 10 * 60;

	public static void register(BackendServer s) {
		s.handle("getSmsCode", req -> {
			String phone = req.str("phone");
			if (phone.isEmpty())
				return Reply.fail(CODE_FAIL, "手机号不能为空");
			Store.SmsCode c = new Store.SmsCode();
			c.phone = phone;
			c.code = String.format("%06d", RANDOM.nextInt(1000000));
			c.expiresAt = Store.now() + SMS_VALID_SECONDS;
			req.store.smsCodes.put(phone, c);
			c.countryCode = req.isEmpty("countryCode") ? "86" : req.str("countryCode");
			System.out.println("SMS to +" + c.countryCode + " " + phone + ": 验证码 " + c.code);
			return Reply.ok(null, "验证码已发送");
		});

		s.handle("register", req -> {
			Store store = req.store;
			String phone = req.str("phone");
			if (!store.checkSmsCode(phone, req.str("code")))
				return Reply.fail(CODE_FAIL, "验证码错误");
			if (store.userByPhone(phone) != null)
				return Reply.fail(CODE_FAIL, "该手机号已注册");
			if (req.isEmpty("password"))
				return Reply.fail(CODE_FAIL, "密码不能为空");
			Store.User u = new Store.User();
			u.uid = store.nextId();
			u.phone = phone;
			u.password = req.str("password");
			u.realname = req.str("realname");
			u.company = req.str("company");
			u.post = req.str("post");
			u.industryid = req.str("industryid");
			Store.Industry ind = store.industry(u.industryid);
			u.industry = ind == null ? "" : ind.name;
			u.headsmall = u.headlarge = req.str("head");
			u.updatetime = Store.now();
			store.users.add(u);
			if (!req.isEmpty("thirdPartyId"))
				store.linkThirdParty(req.str("thirdType"), req.str("thirdPartyId"), u.uid);
			return Reply.ok(null, "注册成功");
		});

		s.handle("login", req -> {
			Store.User u = req.store.userByPhone(req.str("phone"));
			if (u == null || u.password == null || !u.password.equals(req.str("password")))
				return Reply.fail(CODE_FAIL, "手机号或密码错误");
			return Reply.ok(signedIn(u));
		});

		// thirdPartyLogin: thirdPartyId, thirdType, name, head -> the linked User (nextpage "setpassword"
		// while it has a phone but no password), else CODE_NOT_KNOWN
		s.handle("thirdPartyLogin", req -> {
			Store.User u = req.store.userByThirdParty(req.str("thirdType"), req.str("thirdPartyId"));
			if (u == null)
				return Reply.fail(CODE_NOT_KNOWN, "该账号尚未注册");
			signedIn(u);
			// an account with a phone but no login password sets one first
			if (notEmpty(u.phone) && u.password == null)
				u.nextpage = "setpassword";
			return Reply.ok(u);
		});

		// Both forms: with thirdPartyId the account with that phone gets the third-party link;
		// otherwise the user tuid (else the caller) gets the phone, and the password when one is sent.
		s.handle("bindPhone", req -> {
			Store store = req.store;
			String phone = req.str("phone");
			if (!store.checkSmsCode(phone, req.str("code")))
				return Reply.fail(CODE_FAIL, "验证码错误");
			Store.User owner = store.userByPhone(phone);
			if (!req.isEmpty("thirdPartyId")) {
				if (owner == null)
					return Reply.fail(CODE_FAIL, "该手机号未注册");
				store.linkThirdParty(req.str("thirdType"), req.str("thirdPartyId"), owner.uid);
				return Reply.ok(signedIn(owner), "绑定成功");
			}
			Store.User u = req.isEmpty("tuid") ? req.caller() : store.user(req.str("tuid"));
			if (u == null)
				return Reply.fail(CODE_FAIL, "请先登录");
			if (owner != null && owner != u)
				return Reply.fail(CODE_FAIL, "该手机号已被绑定");
			u.phone = phone;
			if (!req.isEmpty("password"))
				u.password = req.str("password");
			u.updatetime = Store.now();
			return Reply.ok(signedIn(u), "绑定成功");
		});

		s.handle("resetPassword", req -> {
			Store store = req.store;
			String phone = req.str("phone");
			if (!store.checkSmsCode(phone, req.str("code")))
				return Reply.fail(CODE_FAIL, "验证码错误");
			Store.User u = store.userByPhone(phone);
			if (u == null)
				return Reply.fail(CODE_FAIL, "该手机号未注册");
			if (req.isEmpty("password"))
				return Reply.fail(CODE_FAIL, "密码不能为空");
			u.password = req.str("password");
			return Reply.ok(null, "设置成功");
		});

		s.handle("resetPasswordWithThreePassword", req -> {
			Store.User u = req.caller();
			if (u == null)
				return Reply.fail(CODE_FAIL, "请先登录");
			if (u.password == null || !u.password.equals(req.str("oldPassword")))
				return Reply.fail(CODE_FAIL, "原密码错误");
			if (req.isEmpty("newPassword") || !req.str("newPassword").equals(req.str("newPasswordAgain")))
				return Reply.fail(CODE_FAIL, "两次输入的新密码不一致");
			u.password = req.str("newPassword");
			return Reply.ok(null, "修改成功");
		});
	}

	/** GET /protocal.html: the user agreement that the register form links to. */
	static void serveProtocal(HttpExchange ex) throws IOException {
		String html = "<html><head><meta charset=\"utf-8\"></head><body><h2>用户协议</h2>"
				+ "<p>1. 注册时请填写真实的姓名、公司、职位和行业，并使用本人的手机号。</p>"
				+ "<p>2. 请妥善保管账号和密码，因密码泄露造成的损失由用户自行承担。</p>"
				+ "<p>3. 用户发布的内容须遵守法律法规，不得发布违法、虚假或侵权信息。</p>"
				+ "<p>4. 我们仅在提供服务所必需的范围内使用用户的个人信息。</p></body></html>";
		byte[] out = html.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
		ex.sendResponseHeaders(200, out.length);
		OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
	}

	/** The user as a sign-in answer: nextpage "completeinfo" while the profile is unfinished. */
	static Store.User signedIn(Store.User u) {
		boolean complete = notEmpty(u.realname) && notEmpty(u.company) && notEmpty(u.post) && notEmpty(u.industryid);
		u.nextpage = complete ? null : "completeinfo";
		return u;
	}

	private static boolean notEmpty(String s) {
		return s != null && !s.isEmpty();
	}
}
