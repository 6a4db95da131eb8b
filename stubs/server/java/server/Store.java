// The backend stand-in's in-memory data store: the smallest data model of gaps/api.md §6.
// BackendServer runs one request at a time under `synchronized (store)`, so handlers use the lists
// directly. Ids are increasing numeric strings, times Unix seconds, money decimal strings.
// Field names follow the app's beans where the app reads them; `transient` fields never go out.
package server;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class Store {

	public static class User {
		public String uid, phone, realname, headsmall, headlarge, company, post, industryid, industry;
		public String homecity, workcity, fakename, fakehead;
		public int gender, bigv, integral;
		public Privacy privacyconfig = new Privacy();
		/** "completeinfo" while the profile lacks name, company, post or industry. */
		public String nextpage;
		public long updatetime;
		public transient String password, payPassword;
	}

	public static class Privacy {
		public int phone;
	}

	public static class ThirdPartyLink {
		public String type, thirdPartyId, uid;
	}

	public static class SmsCode {
		public String phone, code, countryCode;
		public long expiresAt;
	}

	public static class Follow {
		public String followerUid, followeeUid;
		public long createdAt, deletedAt;
	}

	public static class ProfileVisit {
		public String visitorUid, ownerUid;
		public long time;
	}

	public static class WorkExperience {
		public String id, uid, company, post, introduce;
		public long timestart, timeend;
	}

	public static class EduExperience {
		public String id, uid, school, major, education, introduce;
		public long timestart, timeend;
	}

	public static class Verification {
		public String uid, picUrl, reason, tip;
		public int type, status = 3;
	}

	public static class UserTag {
		public String id, ownerUid, creatorUid, tag;
		public long time;
	}

	public static class TagAgree {
		public String tagId, uid;
	}

	public static class ProfileComment {
		public String id, ownerUid, authorUid, toUid, content;
		public long time;
	}

	public static class Industry {
		public String id, name, path;
		public int num, vieworder;
	}

	public static class MeetingSystemLogo {
		public String id, systemLogo, logolarge;
	}

	public static class Dynamic {
		/** content: the text, or for a spread the spreader's own words; title, image, url and
		 * description: a spread link */
		public String id, uid, content, tag, sourceType, sourceId;
		public String title, image, url, description;
		public int type, isanonymous, pinned, deleted;
		public List<String> pictures = new ArrayList<String>();
		public long createtime, updatetime;
	}

	public static class DynamicComment {
		public String id, dyId, uid, toUid, toName, content;
		public int isanonymous, reisanonymous;
		public long time;
	}

	public static class DynamicZan {
		public String dyId, uid;
		public long time;
	}

	public static class Reward {
		public String id, dyId, uid, amount, message, orderNum;
		public long time;
	}

	public static class DynamicNotice {
		public String id, ownerUid, actorUid, dyId, recontent;
		public int type, read;
		public long time;
	}

	public static class FeedBlock {
		public String uid, targetUid;
		/** "notSee" or "notBeSeen" */
		public String kind;
	}

	/** A tribe or a meeting. */
	public static class Group {
		public String id, kind, name, content, logosmall, logolarge, tag, industryid, creatorUid;
		public int privacy, allowanonymous, reviewStatus;
		public long start, end;
		public int isonline, num, ispay, orgatype, meetingMode;
		public String city, citycode, address, latitude, longitude, amount, organizer, speakerUid;
	}

	public static class Membership {
		public String groupId, uid, intro, alias;
		public int role;
	}

	public static class MeetingInterest {
		public String groupId, uid;
	}

	public static class Message {
		public String id, groupId, fromUid, parentId = "0", content, title, url;
		public String imgUrlS, imgUrlL, voiceUrl;
		public int fileType, isanonymity, voiceTime, imgWidth, imgHeight;
		public long time;
		/** chat: type 100 one-to-one (toUid), 200 tribe, 300 meeting (groupId); the uid a comment answers */
		public String toUid, commenterUid, paperId, atUids;
		public int type, samplerate, openType;
	}

	public static class MessageAgree {
		public String id, msgId, uid;
		public int isanonymity;
		public long time;
	}

	public static class Favorite {
		public String id, uid, targetId;
		public int type;
		public long createtime;
	}

	public static class Report {
		public String id, uid, targetType, targetId, reason;
		public long time;
	}

	public static class SystemNotice {
		/** uid: whom it is for; actorUid: who caused it; target: the tribe or meeting */
		public String id, uid, content, actorUid, targetId, targetName;
		public int type, handled;
		public long time;
	}

	public static class Ticket {
		public String code, meetingId, uid, title, qrUrl;
		public long showTime, checkedAt;
		public int status;
	}

	public static class Wallet {
		public String uid, amount = "0.00", freeze = "0.00", available = "0.00";
		/** 1 once the owner has a pay password (set on each answer). */
		public int setPayPassword;
	}

	public static class Transaction {
		public String id, uid, amount, income, expenditure, amounttype, detail, flownum, freeze;
		/** the balance after this move */
		@SerializedName("available")
		public String availableAfter;
		/** the recharge order it came from */
		@SerializedName("oid")
		public String orderNum;
		public long time;
	}

	public static class RechargeOrder {
		public String orderNumber, uid, money, payType, prepay_id;
		public int status;
	}

	public static class BankCard {
		public String id, uid, card, bankname, logo, attribution, realname;
		@SerializedName("bandphone")
		public String phone;
		public transient String idNumber;
		public long time;
	}

	public static class Withdrawal {
		public String id, uid, cardId, money;
		public long time;
	}

	/** chatType as MessageInfo.type (100 one-to-one: groupOrChat is the receiver's uid). */
	public static class RedPaper {
		public String paperid, senderUid, groupOrChat, amount, desc;
		public int papertype, num, chatType;
		public long createdAt, expiresAt;
		/** what is left once it expired went back to the sender */
		public boolean refunded;
	}

	public static class PaperGrab {
		public String paperid, uid, amount, message;
		public long time;
	}

	public final List<User> users = new ArrayList<User>();
	public final List<ThirdPartyLink> thirdPartyLinks = new ArrayList<ThirdPartyLink>();
	/** phone -> the last code sent to it */
	public final Map<String, SmsCode> smsCodes = new HashMap<String, SmsCode>();
	public final List<Follow> follows = new ArrayList<Follow>();
	public final List<ProfileVisit> profileVisits = new ArrayList<ProfileVisit>();
	public final List<WorkExperience> works = new ArrayList<WorkExperience>();
	public final List<EduExperience> edus = new ArrayList<EduExperience>();
	public final List<Verification> verifications = new ArrayList<Verification>();
	public final List<UserTag> userTags = new ArrayList<UserTag>();
	public final List<TagAgree> tagAgrees = new ArrayList<TagAgree>();
	public final List<ProfileComment> profileComments = new ArrayList<ProfileComment>();
	public final List<Industry> industries = new ArrayList<Industry>();
	public final List<MeetingSystemLogo> meetingSystemLogos = new ArrayList<MeetingSystemLogo>();
	public final List<Dynamic> dynamics = new ArrayList<Dynamic>();
	public final List<DynamicComment> dynamicComments = new ArrayList<DynamicComment>();
	public final List<DynamicZan> dynamicZans = new ArrayList<DynamicZan>();
	public final List<Reward> rewards = new ArrayList<Reward>();
	public final List<DynamicNotice> dynamicNotices = new ArrayList<DynamicNotice>();
	public final List<FeedBlock> feedBlocks = new ArrayList<FeedBlock>();
	public final List<Group> groups = new ArrayList<Group>();
	public final List<Membership> memberships = new ArrayList<Membership>();
	public final List<MeetingInterest> meetingInterests = new ArrayList<MeetingInterest>();
	public final List<Message> messages = new ArrayList<Message>();
	public final List<MessageAgree> messageAgrees = new ArrayList<MessageAgree>();
	public final List<Favorite> favorites = new ArrayList<Favorite>();
	public final List<Report> reports = new ArrayList<Report>();
	public final List<SystemNotice> systemNotices = new ArrayList<SystemNotice>();
	public final List<Ticket> tickets = new ArrayList<Ticket>();
	public final List<Wallet> wallets = new ArrayList<Wallet>();
	public final List<Transaction> transactions = new ArrayList<Transaction>();
	public final List<RechargeOrder> rechargeOrders = new ArrayList<RechargeOrder>();
	public final List<BankCard> bankCards = new ArrayList<BankCard>();
	public final List<Withdrawal> withdrawals = new ArrayList<Withdrawal>();
	public final List<RedPaper> redPapers = new ArrayList<RedPaper>();
	public final List<PaperGrab> paperGrabs = new ArrayList<PaperGrab>();
	/** app version code -> URL of its hot-fix patch (a served file) */
	public final Map<Integer, String> patches = new HashMap<Integer, String>();

	private final AtomicLong mIds = new AtomicLong(1000);

	public Store() {
		String[] names = { "互联网", "金融", "教育", "医疗健康", "房地产", "制造业", "文化传媒", "法律", "咨询", "零售" };
		for (int i = 0; i < names.length; i++) {
			Industry ind = new Industry();
			ind.id = String.valueOf(i + 1);
			ind.name = names[i];
			ind.path = ind.id;
			ind.vieworder = i + 1;
			industries.add(ind);
		}
	}

	/** A new numeric id (one sequence for every kind). */
	public String nextId() {
		return String.valueOf(mIds.incrementAndGet());
	}

	/** Unix seconds. */
	public static long now() {
		return System.currentTimeMillis() / 1000;
	}

	public User user(String uid) {
		if (uid == null || uid.isEmpty())
			return null;
		for (User u : users)
			if (uid.equals(u.uid))
				return u;
		return null;
	}

	public User userByPhone(String phone) {
		if (phone == null || phone.isEmpty())
			return null;
		for (User u : users)
			if (phone.equals(u.phone))
				return u;
		return null;
	}

	public Industry industry(String id) {
		for (Industry i : industries)
			if (i.id.equals(id))
				return i;
		return null;
	}

	public User userByThirdParty(String type, String thirdPartyId) {
		for (ThirdPartyLink l : thirdPartyLinks)
			if (l.thirdPartyId.equals(thirdPartyId) && String.valueOf(l.type).equals(String.valueOf(type)))
				return user(l.uid);
		return null;
	}

	/** Links (type, thirdPartyId) to uid, replacing an older link of that account. */
	public void linkThirdParty(String type, String thirdPartyId, String uid) {
		for (ThirdPartyLink l : thirdPartyLinks)
			if (l.thirdPartyId.equals(thirdPartyId) && String.valueOf(l.type).equals(String.valueOf(type))) {
				l.uid = uid;
				return;
			}
		ThirdPartyLink l = new ThirdPartyLink();
		l.type = type;
		l.thirdPartyId = thirdPartyId;
		l.uid = uid;
		thirdPartyLinks.add(l);
	}

	/** True when code is the unexpired code last sent to phone. */
	public boolean checkSmsCode(String phone, String code) {
		SmsCode c = phone == null ? null : smsCodes.get(phone);
		return c != null && c.code.equals(code) && c.expiresAt >= now();
	}
}
