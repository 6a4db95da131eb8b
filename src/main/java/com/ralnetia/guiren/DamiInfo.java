/*
 * Wraps each server endpoint in a static method that fills a fresh Params builder and passes it to
 * post, the single path to the network. post adds the signed-in user's uid and pairs the endpoint
 * name with the class the answer is parsed into. It then builds a GsonRequest against getHost()
 * plus "/api/<name>", attaches any local files, signals the start on a NetMessageDispatcher
 * wrapping the caller's listener, and queues the request on the shared Volley queue. No state is
 * kept between calls; the host and the login data are read from preferences on every request.
 * DamiApp.onCreate must have run first, because both the host lookup and the uid lookup go through
 * DamiApp's static fields.
 */
package com.ralnetia.guiren;

import android.text.TextUtils;

import com.ralnetia.guiren.bean.BaseNetBean;
import com.ralnetia.guiren.bean.MessageInfo;
import com.ralnetia.guiren.bean.DynamicBean;
import com.ralnetia.guiren.bean.net.AuthResult;
import com.ralnetia.guiren.bean.net.ChatRoomResult;
import com.ralnetia.guiren.bean.net.BaseUserListResult;
import com.ralnetia.guiren.bean.net.DyCommentListResult;
import com.ralnetia.guiren.bean.net.DyRewardListResult;
import com.ralnetia.guiren.bean.net.DySpreadListResult;
import com.ralnetia.guiren.bean.net.DyZanListResult;
import com.ralnetia.guiren.bean.net.DynamicNotifyListResult;
import com.ralnetia.guiren.bean.net.EduHistoryListResult;
import com.ralnetia.guiren.bean.net.FavoriteListResult;
import com.ralnetia.guiren.bean.net.FavoriteResult;
import com.ralnetia.guiren.bean.net.IndustryListResult;
import com.ralnetia.guiren.bean.net.MeetingSystemLogoResult;
import com.ralnetia.guiren.bean.net.MessageDetailResult;
import com.ralnetia.guiren.bean.net.MessageListResult;
import com.ralnetia.guiren.bean.net.MessageZanListResult;
import com.ralnetia.guiren.bean.net.NickNameResult;
import com.ralnetia.guiren.bean.net.NotifySystemListResult;
import com.ralnetia.guiren.bean.net.QueryResult;
import com.ralnetia.guiren.bean.net.SearchTagResult;
import com.ralnetia.guiren.bean.net.SendMessageResult;
import com.ralnetia.guiren.bean.net.SyncDynamicDataResult;
import com.ralnetia.guiren.bean.net.SyncUserDataResult;
import com.ralnetia.guiren.bean.net.TagListResult;
import com.ralnetia.guiren.bean.net.TagResult;
import com.ralnetia.guiren.bean.net.TicketListResult;
import com.ralnetia.guiren.bean.net.TicketUserInfoResult;
import com.ralnetia.guiren.bean.net.TribeListResult;
import com.ralnetia.guiren.bean.net.TribeMemberListResult;
import com.ralnetia.guiren.bean.net.TribeResult;
import com.ralnetia.guiren.bean.net.UserListResult;
import com.ralnetia.guiren.bean.net.UserResult;
import com.ralnetia.guiren.bean.net.VerificationResult;
import com.ralnetia.guiren.bean.net.WorkHistoryListResult;
import com.ralnetia.guiren.bean.pay.CardListResultBean;
import com.ralnetia.guiren.bean.pay.GrabPaperResultBean;
import com.ralnetia.guiren.bean.pay.OrderNumResultBean;
import com.ralnetia.guiren.bean.pay.OtherPapersResultBean;
import com.ralnetia.guiren.bean.pay.TransactionDetailResultBean;
import com.ralnetia.guiren.bean.pay.TranscationListResultBean;
import com.ralnetia.guiren.bean.pay.WalletResultBean;
import com.ralnetia.guiren.bean.pay.WithdrawInfoBean;
import com.ralnetia.guiren.net.MorePicture;
import com.ralnetia.guiren.net.NetMessageDispatcher;
import com.ralnetia.guiren.net.VolleyHelper;
import com.ralnetia.guiren.net.volley.GsonObj;
import com.ralnetia.guiren.net.volley.GsonRequest;
import com.ralnetia.guiren.net.volley.IResponseListener;
import com.ralnetia.guiren.patch.PatchHelper;
import com.ralnetia.guiren.support.chat.ChatMsgTribeHelper;
import com.ralnetia.guiren.ui.chat.ChatMsgReplyActivity;
import com.ralnetia.guiren.ui.dynamic.DynamicHelper;
import com.ralnetia.guiren.ui.meeting.create.ValueHolder;
import com.ralnetia.guiren.ui.personal.RecentVisitActivity;
import com.ralnetia.guiren.ui.personal.auth.AuthNormalFragment;
import com.ralnetia.guiren.ui.personal.profile.UserCommentListActivity;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The server's API. Each method POSTs its params to <host>/api/<method name>, with the uid of
 * the signed-in user, and hands the parsed answer to the listener.
 */
public class DamiInfo {

	/**
	 * Preference key for a server base that replaces DEFAULT_HOST; getHost reads it through
	 * DamiApp's preference store.
	 */
	public static final String KEY_SERVER_HOST = "server_host";
	/**
	 * Used whenever nothing is stored under KEY_SERVER_HOST; it has no trailing slash because
	 * every path appended to it begins with one.
	 */
	public static final String DEFAULT_HOST = "http://127.0.0.1:8080";


	/**
	 * Reads the preference on every call instead of caching it, so a host saved at run time
	 * applies to the next request and to getPastMeetingUrlInApp. Before DamiApp.onCreate has set
	 * the store, getPou returns null and this call throws a NullPointerException.
	 */
	public static String getHost() {
		return DamiApp.getPou().getString(KEY_SERVER_HOST, DEFAULT_HOST);
	}

	/** An endpoint: its path and the type of its answer. */
	private static class Api implements GsonObj {
		/**
		 * Goes into the URL verbatim after "/api/", so renaming it changes the endpoint the
		 * request reaches.
		 */
		private String mName;
		/**
		 * Handed out by getTypeToken as the type of the answer; callers pass Class objects, which
		 * implement Type.
		 */
		private Type mType;

		Api(String name, Type type) {
			mName = name;
			mType = type;
		}

		@Override
		public Type getTypeToken() {
			return mType;
		}

		@Override
		public String getInterface() {
			return "/api/" + mName;
		}
	}

	/** Form params of a request; null values are left out. */
	private static class Params {
		/**
		 * Text fields keyed by name; the LinkedHashMap keeps insertion order, and putting a name
		 * again replaces its value while keeping its first position.
		 */
		private LinkedHashMap<String, String> mTexts = new LinkedHashMap<String, String>();
		/**
		 * File parts as {name, path} pairs kept in a list, so several parts may share one name, as
		 * the pictures of sendDynamic do.
		 */
		private List<String[]> mFiles = new ArrayList<String[]>();

		/**
		 * Primitive numbers are boxed and land here, so they are always sent (page 0 goes as "0");
		 * only null references are skipped, and an empty string still goes out as an empty value.
		 */
		Params add(String name, Object value) {
			if (value != null) {
				mTexts.put(name, String.valueOf(value));
			}
			return this;
		}

		/**
		 * Overload for primitive booleans, sent as 1 or 0 rather than true or false; a boxed
		 * Boolean would pick the Object overload and be sent as "true" or "false".
		 */
		Params add(String name, boolean value) {
			mTexts.put(name, value ? "1" : "0");
			return this;
		}

		/** A local file goes as a file part; anything else (a url) as text. */
		Params file(String name, String path) {
			// TextUtils.isEmpty is true for both null and "", so neither adds anything.
			if (!TextUtils.isEmpty(path)) {
				if (new File(path).isFile()) {
					mFiles.add(new String[] { name, path });
				} else {
					// As a text field, this value replaces any earlier one with the same name,
					// unlike file parts, which accumulate.
					mTexts.put(name, path);
				}
			}
			return this;
		}
	}

	/**
	 * Each request starts from a new builder, so no field carries over from a previous call.
	 */
	private static Params params() {
		return new Params();
	}

	/**
	 * The order of steps matters: the listener is wrapped first so one dispatcher serves both the
	 * start signal and the request's callbacks. The uid is added after all caller fields, and the
	 * request is queued last, after the start signal.
	 */
	private static void post(String name, Type type, Params params, IResponseListener listener) {
		NetMessageDispatcher dispatcher = NetMessageDispatcher.newInstance(listener);
		// Read from the saved login data on each request. With nobody signed in, getUid returns
		// "", which is not null and so is still sent as an empty uid. Being added last, it would
		// replace a "uid" field set by a caller.
		params.add("uid", DamiCommon.getUid(DamiApp.getInstance()));
		Api api = new Api(name, type);
		// The text map is handed over only once every text field, uid included, has been added;
		// files are attached separately below.
		GsonRequest request = new GsonRequest(getHost() + api.getInterface(), api, params.mTexts,
				dispatcher);
		// Each local file collected by Params.file is attached with addFile in the order it was
		// added, before the request is queued.
		for (String[] file : params.mFiles) {
			request.addFile(file[0], file[1]);
		}
		// Signals the start through the dispatcher before the request enters the queue.
		dispatcher.sendStartMessage();
		// Volley runs the request off the calling thread and this method returns at once; results
		// reach the listener through the dispatcher, never as a return value.
		VolleyHelper.getRequestQueue().add(request);
	}

	/* ---------------- account ---------------- */

	public static void login(String phone, String password, IResponseListener listener) {
		// Phone and password are sent exactly as passed in; nothing here transforms them.
		post("login", UserResult.class, params().add("phone", phone).add("password", password),
				listener);
	}

	/** An account of a third-party platform: the linked user, else not known (code 2). */
	public static void thirdPartyLogin(String thirdPartyId, String type, String name, String head,
			IResponseListener listener) {
		// The type argument is sent under the field name thirdType; a null name or head is left
		// out of the form.
		post("thirdPartyLogin", UserResult.class, params().add("thirdPartyId", thirdPartyId)
				.add("thirdType", type).add("name", name).add("head", head), listener);
	}

	public static void getSmsCode(String phone, String countryCode, IResponseListener listener) {
		// A null countryCode is omitted, leaving only the phone besides the uid.
		post("getSmsCode", VerificationResult.class,
				params().add("phone", phone).add("countryCode", countryCode), listener);
	}

	public static void register(String thirdPartyId, String thirdType, String head, String company,
			String post, String industryid, String realname, String phone, String password,
			String code, IResponseListener listener) {
		// head goes through file, so a local picture path is uploaded as a part and a url travels
		// as text; every null argument, third-party ones included, is simply not sent.
		post("register", BaseNetBean.class, params().add("thirdPartyId", thirdPartyId)
				.add("thirdType", thirdType).file("head", head).add("company", company)
				.add("post", post).add("industryid", industryid).add("realname", realname)
				.add("phone", phone).add("password", password).add("code", code), listener);
	}

	public static void bindPhone(String thirdPartyId, String thirdType, String phone, String code,
			String password, IResponseListener listener) {
		// Uses the same endpoint as the overload below, which differs only in also sending tuid.
		post("bindPhone", UserResult.class, params().add("thirdPartyId", thirdPartyId)
				.add("thirdType", thirdType).add("phone", phone).add("code", code)
				.add("password", password), listener);
	}

	public static void bindPhone(String tuid, String thirdPartyId, String thirdType, String phone,
			String code, String password, IResponseListener listener) {
		// Puts tuid ahead of the third-party fields; otherwise the form matches the overload
		// above.
		post("bindPhone", UserResult.class, params().add("tuid", tuid)
				.add("thirdPartyId", thirdPartyId).add("thirdType", thirdType)
				.add("phone", phone).add("code", code).add("password", password), listener);
	}

	public static void resetPassword(String phone, String password, String code,
			IResponseListener listener) {
		post("resetPassword", BaseNetBean.class,
				params().add("phone", phone).add("password", password).add("code", code), listener);
	}

	public static void resetPasswordWithThreePassword(String oldPassword, String newPassword,
			String newPasswordAgain, IResponseListener listener) {
		// All three values are sent exactly as typed; nothing here compares the two new ones.
		post("resetPasswordWithThreePassword", BaseNetBean.class, params()
				.add("oldPassword", oldPassword).add("newPassword", newPassword)
				.add("newPasswordAgain", newPasswordAgain), listener);
	}

	public static void getAuthInfo(IResponseListener listener) {
		// Sends only the uid that post adds.
		post("getAuthInfo", AuthResult.class, params(), listener);
	}

	public static void addAuthPic(String pic, int type, IResponseListener listener) {
		// pic may be a local file, uploaded as a part, or a url, sent as text; type always goes
		// because an int is never null. The answer bean is nested in AuthNormalFragment.
		post("addAuthPic", AuthNormalFragment.AuthUploadResultBean.class, params().file("pic", pic).add("type", type),
				listener);
	}

	public static void deleteAuthPic(IResponseListener listener) {
		// No picture id is sent, so the request carries nothing but the caller's uid.
		post("deleteAuthPic", BaseNetBean.class, params(), listener);
	}

	/* ---------------- user, profile ---------------- */

	public static void getUserInfo(String tuid, IResponseListener listener) {
		// tuid names the user asked about and travels next to the caller's uid, which post adds on
		// its own.
		post("getUserInfo", UserResult.class, params().add("tuid", tuid), listener);
	}

	public static void editProfile(String head, String realname, int gender, String company,
			String post, String industry, String phone, String workcity, String homecity,
			IResponseListener listener) {
		// gender is an int and therefore always sent, while each null string is left out, so a
		// caller can pass null for fields it leaves unchanged. head goes through file, uploading a
		// local picture or sending a url as text.
		post("editProfile", UserResult.class, params().file("head", head).add("realname", realname)
				.add("gender", gender).add("company", company).add("post", post)
				.add("industry", industry).add("phone", phone).add("workcity", workcity)
				.add("homecity", homecity), listener);
	}

	public static void getRecentVisiteList(int page, IResponseListener listener) {
		// The answer is parsed into a bean nested in RecentVisitActivity, and page always goes.
		post("getRecentVisiteList", RecentVisitActivity.RecentVisiteListBean.class, params().add("page", page), listener);
	}

	public static void getWorkHistoryList(String tuid, int page, IResponseListener listener) {
		// page always goes; a null tuid is omitted from the form.
		post("getWorkHistoryList", WorkHistoryListResult.class,
				params().add("tuid", tuid).add("page", page), listener);
	}

	public static void addWorkHistory(String company, String post, String timestart,
			String timeend, String introduce, IResponseListener listener) {
		// The timestamps and text go as strings exactly as given; each null one is left out.
		post("addWorkHistory", BaseNetBean.class, params().add("company", company)
				.add("post", post).add("timestart", timestart).add("timeend", timeend)
				.add("introduce", introduce), listener);
	}

	public static void editWorkHistory(String id, String company, String post, String timestart,
			String timeend, String introduce, IResponseListener listener) {
		// Sends the entry id first, then the same fields as addWorkHistory.
		post("editWorkHistory", BaseNetBean.class, params().add("id", id).add("company", company)
				.add("post", post).add("timestart", timestart).add("timeend", timeend)
				.add("introduce", introduce), listener);
	}

	public static void delWorkHistory(String id, IResponseListener listener) {
		post("delWorkHistory", BaseNetBean.class, params().add("id", id), listener);
	}

	public static void getEduHistoryList(String tuid, int page, IResponseListener listener) {
		// Mirrors getWorkHistoryList for education entries, with tuid and page.
		post("getEduHistoryList", EduHistoryListResult.class,
				params().add("tuid", tuid).add("page", page), listener);
	}

	public static void addEduHistory(String school, String major, String education,
			String timestart, String timeend, String introduce, IResponseListener listener) {
		// Like addWorkHistory, with school, major and education in place of company and post.
		post("addEduHistory", BaseNetBean.class, params().add("school", school)
				.add("major", major).add("education", education).add("timestart", timestart)
				.add("timeend", timeend).add("introduce", introduce), listener);
	}

	public static void editEduHistory(String id, String school, String major, String education,
			String timestart, String timeend, String introduce, IResponseListener listener) {
		// Sends the entry id first, then the same fields as addEduHistory.
		post("editEduHistory", BaseNetBean.class, params().add("id", id).add("school", school)
				.add("major", major).add("education", education).add("timestart", timestart)
				.add("timeend", timeend).add("introduce", introduce), listener);
	}

	public static void delEduHistory(String id, IResponseListener listener) {
		post("delEduHistory", BaseNetBean.class, params().add("id", id), listener);
	}

	/** contacts: "phone1,name1,phone2,name2,..." */
	public static void batchInviteContactUser(String contacts, IResponseListener listener) {
		post("batchInviteContactUser", BaseNetBean.class, params().add("contacts", contacts),
				listener);
	}

	/* ---------------- profile comments ---------------- */

	public static void getUserCommentList(String tuid, int page, IResponseListener listener) {
		// The answer bean is nested in UserCommentListActivity; tuid selects the user and page
		// always goes.
		post("getUserCommentList", UserCommentListActivity.UserCommentListBean.class,
				params().add("tuid", tuid).add("page", page), listener);
	}

	public static void addProfileComment(String toid, int type, String tuid, String content,
			int isanonymous, String uname, String toname, String source, int reisanonymous,
			IResponseListener listener) {
		// Shares its answer bean with commentDynamic. The three int flags always go, and each null
		// string is omitted.
		post("addProfileComment", DynamicHelper.CommentDynamicResult.class, params().add("toid", toid)
				.add("type", type).add("tuid", tuid).add("content", content)
				.add("isanonymous", isanonymous).add("uname", uname).add("toname", toname)
				.add("source", source).add("reisanonymous", reisanonymous), listener);
	}

	public static void delComment(String id, IResponseListener listener) {
		post("delComment", BaseNetBean.class, params().add("id", id), listener);
	}

	/* ---------------- tags ---------------- */

	public static void getUserTagList(String tuid, int page, IResponseListener listener) {
		// page always goes; a null tuid is left out.
		post("getUserTagList", TagListResult.class, params().add("tuid", tuid).add("page", page),
				listener);
	}

	public static void addUserTag(String tuid, String tag, IResponseListener listener) {
		// Answers with a TagResult, unlike the other tag writes here, which get a plain
		// BaseNetBean.
		post("addUserTag", TagResult.class, params().add("tuid", tuid).add("tag", tag), listener);
	}

	public static void delUserTag(String tagid, IResponseListener listener) {
		post("delUserTag", BaseNetBean.class, params().add("tagid", tagid), listener);
	}

	public static void zanUserTag(String tuid, String tagid, IResponseListener listener) {
		// Sends both tuid and tagid, whereas zanCancelUserTag below sends the tagid alone.
		post("zanUserTag", BaseNetBean.class, params().add("tuid", tuid).add("tagid", tagid),
				listener);
	}

	public static void zanCancelUserTag(String tagid, IResponseListener listener) {
		post("zanCancelUserTag", BaseNetBean.class, params().add("tagid", tagid), listener);
	}

	public static void getZanTagUserList(String tagid, int page, IResponseListener listener) {
		// Lists users for one tag, paged; page always goes.
		post("getZanTagUserList", BaseUserListResult.class,
				params().add("tagid", tagid).add("page", page), listener);
	}

	/* ---------------- follow ---------------- */

	public static void follow(String tuid, IResponseListener listener) {
		post("follow", BaseNetBean.class, params().add("tuid", tuid), listener);
	}

	public static void getFansList(String tuid, int page, String search, IResponseListener listener) {
		// A null search is left out of the form; page always goes.
		post("getFansList", UserListResult.class,
				params().add("tuid", tuid).add("page", page).add("search", search), listener);
	}

	public static void getFollowerList(String tuid, int page, String search,
			IResponseListener listener) {
		// Same fields and answer type as getFansList, against a different endpoint.
		post("getFollowerList", UserListResult.class,
				params().add("tuid", tuid).add("page", page).add("search", search), listener);
	}

	public static void getSameFollow(String tuid, int page, IResponseListener listener) {
		post("getSameFollow", BaseUserListResult.class,
				params().add("tuid", tuid).add("page", page), listener);
	}

	public static void getSyncUserData(String auditime, int page, int pageSize, String followUids,
			String ids1, String ids2, IResponseListener listener) {
		// page and pageSize always go; each of the string arguments is sent as given and left out
		// when null.
		post("getSyncUserData", SyncUserDataResult.class, params().add("auditime", auditime)
				.add("page", page).add("pageSize", pageSize).add("followUids", followUids)
				.add("ids1", ids1).add("ids2", ids2), listener);
	}

	/* ---------------- dynamics ---------------- */

	public static void getDynamicList(String tuid, int type, String maxId, String minId, int page,
			IResponseListener listener) {
		// maxId and minId are each left out when null, so a first load can pass null for both;
		// type and page always go.
		post("getDynamicList", DynamicBean.class, params().add("tuid", tuid).add("type", type)
				.add("maxId", maxId).add("minId", minId).add("page", page), listener);
	}

	public static void getSyncDynaData(int type, int pageSize, String preId, String nextId,
			String refreshIds, String refreshUpdatetimes, IResponseListener listener) {
		// preId, nextId and the two refresh strings go only when non-null, while type and pageSize
		// are always sent.
		post("getSyncDynaData", SyncDynamicDataResult.class, params().add("type", type)
				.add("pageSize", pageSize).add("preId", preId).add("nextId", nextId)
				.add("refreshIds", refreshIds).add("refreshUpdatetimes", refreshUpdatetimes),
				listener);
	}

	public static void getDynamicDetails(String dyid, int type, IResponseListener listener) {
		// The answer is parsed into DySingleBean nested in DynamicBean, whereas getDynamicList
		// parses into DynamicBean itself.
		post("getDynamicDetails", DynamicBean.DySingleBean.class,
				params().add("dyid", dyid).add("type", type), listener);
	}

	public static void sendDynamic(String content, List<MorePicture> pics, int isanonymous,
			String tag, IResponseListener listener) {
		// A null content or tag is omitted, while isanonymous always goes.
		Params params = params().add("content", content).add("isanonymous", isanonymous)
				.add("tag", tag);
		// A null list sends no pictures, and so does an empty one.
		if (pics != null) {
			for (MorePicture pic : pics) {
				// Each local picture becomes its own file part named pics. A path that is not a
				// local file is put as the text field pics instead.
				params.file("pics", pic.filePath);
			}
		}
		post("sendDynamic", BaseNetBean.class, params, listener);
	}

	public static void spreadDynamic(int type, int isanonymous, String sid, String title,
			String image, String url, String name, String content, IResponseListener listener) {
		// image goes through add rather than file, so it is sent as text even when it names a
		// local file; the three ints always go.
		post("spreadDynamic", BaseNetBean.class, params().add("type", type)
				.add("isanonymous", isanonymous).add("sid", sid).add("title", title)
				.add("image", image).add("url", url).add("name", name).add("content", content),
				listener);
	}

	public static void getDynamicCommentList(String dyid, String sinceId, String maxId, int page,
			IResponseListener listener) {
		// sinceId and maxId are each left out when null; page always goes.
		post("getDynamicCommentList", DyCommentListResult.class, params().add("dyid", dyid)
				.add("sinceId", sinceId).add("maxId", maxId).add("page", page), listener);
	}

	public static void getDynamicSpreadList(String dyid, String sinceId, String maxId, int page,
			IResponseListener listener) {
		// Same field set as getDynamicCommentList, parsed into DySpreadListResult.
		post("getDynamicSpreadList", DySpreadListResult.class, params().add("dyid", dyid)
				.add("sinceId", sinceId).add("maxId", maxId).add("page", page), listener);
	}

	public static void getDynamicZanList(String dyid, String sinceId, String maxId, int page,
			IResponseListener listener) {
		// Same field set as getDynamicCommentList, parsed into DyZanListResult.
		post("getDynamicZanList", DyZanListResult.class, params().add("dyid", dyid)
				.add("sinceId", sinceId).add("maxId", maxId).add("page", page), listener);
	}

	public static void getDynamicRewardList(String dyid, int page, IResponseListener listener) {
		// Paged by page only, with no id bounds, unlike the comment, spread and zan lists above.
		post("getDynamicRewardList", DyRewardListResult.class,
				params().add("dyid", dyid).add("page", page), listener);
	}

	/** Either orderNumber (a paid recharge order) or payPassword (pay from the balance). */
	public static void longDynamicReward(String money, String message, String dyid,
			String orderNumber, String payPassword, IResponseListener listener) {
		// add drops a null orderNumber or payPassword, so passing null for the unused route sends
		// only the other one.
		post("longDynamicReward", BaseNetBean.class, params().add("money", money)
				.add("message", message).add("dyid", dyid).add("orderNumber", orderNumber)
				.add("payPassword", payPassword), listener);
	}

	public static void getNewDynamic(IResponseListener listener) {
		// Same answer type as getHistoryDynamicMsg, but sent without a page.
		post("getNewDynamic", DynamicNotifyListResult.class, params(), listener);
	}

	public static void getHistoryDynamicMsg(int page, IResponseListener listener) {
		post("getHistoryDynamicMsg", DynamicNotifyListResult.class, params().add("page", page),
				listener);
	}

	/** addUids, delUids: comma lists. */
	public static void addDyBlackList(String addUids, String delUids, boolean isNotBeSeen,
			IResponseListener listener) {
		// isNotBeSeen goes as 1 or 0 through the boolean overload; either uid list may be null and
		// is then omitted.
		post("addDyBlackList", BaseNetBean.class, params().add("addUids", addUids)
				.add("delUids", delUids).add("isNotBeSeen", isNotBeSeen), listener);
	}

	public static void addDyBlackList(String tuid, boolean isNotBeSeen, IResponseListener listener) {
		// Puts the single tuid in addUids and passes a null delUids, which add leaves out.
		addDyBlackList(tuid, null, isNotBeSeen, listener);
	}

	public static void getDyNotSeeList(IResponseListener listener) {
		// Carries only the caller's uid, as does getDyNotBeSeenList below.
		post("getDyNotSeeList", UserListResult.class, params(), listener);
	}

	public static void getDyNotBeSeenList(IResponseListener listener) {
		post("getDyNotBeSeenList", UserListResult.class, params(), listener);
	}

	/* dynamics: the writes of DynamicHelper (comment, agree, delete) */

	/** toid "0" comments the dynamic, else answers that user (toname, reisanonymous: his). */
	public static void commentDynamic(String dyid, String content, int isanonymous, String toid,
			String toname, int reisanonymous, IResponseListener listener) {
		post("commentDynamic", DynamicHelper.CommentDynamicResult.class, params().add("dyid", dyid)
				.add("content", content).add("isanonymous", isanonymous).add("toid", toid)
				.add("toname", toname).add("reisanonymous", reisanonymous), listener);
	}

	public static void delDynamicComment(String id, IResponseListener listener) {
		post("delDynamicComment", BaseNetBean.class, params().add("id", id), listener);
	}

	public static void zanDynamic(String dyid, int isanonymous, IResponseListener listener) {
		// isanonymous always goes; cancelZanDynamic below sends only the dyid.
		post("zanDynamic", BaseNetBean.class,
				params().add("dyid", dyid).add("isanonymous", isanonymous), listener);
	}

	public static void cancelZanDynamic(String dyid, IResponseListener listener) {
		post("cancelZanDynamic", BaseNetBean.class, params().add("dyid", dyid), listener);
	}

	public static void deleteDynamic(String dyid, IResponseListener listener) {
		post("deleteDynamic", BaseNetBean.class, params().add("dyid", dyid), listener);
	}

	/* ---------------- chat ---------------- */

	/**
	 * Sends a message (a comment when parentid is a message id); the answer carries the server's
	 * copy. A local picture or voice goes as a file. atuids: the mentioned uids, "," between.
	 */
	public static void sendMessage(MessageInfo msg, String atuids, IResponseListener listener) {
		// imgUrlS is swapped for null when fileType is 2, so add drops it. imgUrlL and voiceUrl
		// pass through file: a local path is uploaded as a part and a url is sent as text. Every
		// other null field is omitted.
		Params p = params().add("type", msg.type).add("to", msg.to)
				.add("tag", msg.tag).add("parentid", msg.parentid).add("fileType", msg.fileType)
				.add("content", msg.content).add("title", msg.title).add("url", msg.url)
				.add("imgUrlS", msg.fileType == 2 ? null : msg.imgUrlS).file("imgUrlL", msg.imgUrlL)
				.add("imgWidth", msg.imgWidth).add("imgHeight", msg.imgHeight)
				.file("voiceUrl", msg.voiceUrl).add("voiceTime", msg.voiceTime)
				.add("samplerate", msg.samplerate).add("isanonymity", msg.isanonymity)
				.add("commenterid", msg.commenterid).add("paperId", msg.paperId)
				.add("atuids", atuids);
		// Without a payment, none of these fields is sent. paperDesc comes from the message and
		// the rest from its payment, and a null orderNum or payPassword is dropped.
		if (msg.payment != null) {
			// an envelope: the server makes it, paid as the pay screen returned it
			p.add("paperType", msg.payment.paperType).add("paperNum", msg.payment.paperNum)
					.add("money", msg.payment.money).add("paperDesc", msg.paperDesc)
					.add("orderNumber", msg.payment.orderNum).add("payPassword", msg.payment.payPassword);
		}
		// The answer is parsed into SendMessageResult, the only message call with that type.
		post("sendMessage", SendMessageResult.class, p, listener);
	}

	/**
	 * A page (20) of a chat's messages, the newest first: the latest ones, or those older than
	 * maxId. type: 100 one-to-one (id: the other uid), 200 tribe, 300 meeting.
	 */
	public static void getMessageList(int type, String id, String maxId, IResponseListener listener) {
		// A null maxId is omitted by add, and that is how the latest page is requested; type
		// always goes.
		post("getMessageList", MessageListResult.class,
				params().add("type", type).add("id", id).add("maxId", maxId), listener);
	}

	/** The caller's place in a tribe or meeting chat (role, fake profile, meeting mode...). */
	public static void initChatRoom(int type, String id, IResponseListener listener) {
		// type always goes; the answer is parsed into ChatRoomResult.
		post("initChatRoom", ChatRoomResult.class, params().add("type", type).add("id", id), listener);
	}

	/** The caller's messages that got new replies. */
	public static void getReplyMessageList(int page, IResponseListener listener) {
		// The answer bean is nested in ChatMsgReplyActivity; page always goes.
		post("getReplyMessageList", ChatMsgReplyActivity.ChatReplyListResult.class, params().add("page", page), listener);
	}

	/* ---------------- messages ---------------- */

	public static void getMessageDetail(String messageid, int page, String sinceId, String maxId,
			IResponseListener listener) {
		// page always goes; sinceId and maxId are each sent only when non-null.
		post("getMessageDetail", MessageDetailResult.class, params().add("messageid", messageid)
				.add("page", page).add("sinceId", sinceId).add("maxId", maxId), listener);
	}

	public static void getMessageCommentList(String messageid, String sinceId, String maxId,
			int page, IResponseListener listener) {
		// Parsed into MessageListResult, the same type as getMessageList.
		post("getMessageCommentList", MessageListResult.class, params()
				.add("messageid", messageid).add("sinceId", sinceId).add("maxId", maxId)
				.add("page", page), listener);
	}

	public static void getMessageZanList(String messageid, String sinceId, String maxId, int page,
			IResponseListener listener) {
		post("getMessageZanList", MessageZanListResult.class, params()
				.add("messageid", messageid).add("sinceId", sinceId).add("maxId", maxId)
				.add("page", page), listener);
	}

	public static void delMsgComment(String messageid, IResponseListener listener) {
		post("delMsgComment", BaseNetBean.class, params().add("messageid", messageid), listener);
	}

	public static void agreeMessage(String tribeid, String messageid, int isanonymity,
			IResponseListener listener) {
		// The answer bean ZanResultBean is nested in ChatMsgTribeHelper. The flag field is named
		// isanonymity here, not isanonymous as in the dynamic calls.
		post("agreeMessage", ChatMsgTribeHelper.ZanResultBean.class, params().add("tribeid", tribeid)
				.add("messageid", messageid).add("isanonymity", isanonymity), listener);
	}

	/** type: 1 message, 3 user, 5 meeting. */
	public static void favoriteWithId(int type, String id, IResponseListener listener) {
		// type always goes; unFavorite takes a favoriteid rather than this type and id pair.
		post("favoriteWithId", FavoriteResult.class, params().add("type", type).add("id", id),
				listener);
	}

	public static void unFavorite(String favoriteid, IResponseListener listener) {
		post("unFavorite", BaseNetBean.class, params().add("favoriteid", favoriteid), listener);
	}

	public static void getFavoriteList(String sinceId, String maxId, IResponseListener listener) {
		// Both bounds are optional and omitted when null; there is no page field.
		post("getFavoriteList", FavoriteListResult.class,
				params().add("sinceId", sinceId).add("maxId", maxId), listener);
	}

	public static void reportMessage(String tribeid, String messageid, String reason,
			IResponseListener listener) {
		// Tribe messages are reported with their tribeid here; meeting messages go through
		// reportMeetingMessage with a meetingid.
		post("reportMessage", BaseNetBean.class, params().add("tribeid", tribeid)
				.add("messageid", messageid).add("reason", reason), listener);
	}

	public static void reportMeetingMessage(String meetingid, String messageid, String reason,
			IResponseListener listener) {
		// Same form as reportMessage, with meetingid in place of tribeid.
		post("reportMeetingMessage", BaseNetBean.class, params().add("meetingid", meetingid)
				.add("messageid", messageid).add("reason", reason), listener);
	}

	/** type: 200 tribe, 300 meeting. */
	public static void getFakeProfile(int type, String id, String fakename,
			IResponseListener listener) {
		// type always goes; a null fakename is left out.
		post("getFakeProfile", NickNameResult.class,
				params().add("type", type).add("id", id).add("fakename", fakename), listener);
	}

	public static void getMeetingSummaryList(int page, int sortType, String meetingid,
			IResponseListener listener) {
		// page and sortType always go; meetingid only when non-null.
		post("getMeetingSummaryList", MessageListResult.class, params().add("page", page)
				.add("sortType", sortType).add("meetingid", meetingid), listener);
	}

	public static void getSystemNotifyList(int page, IResponseListener listener) {
		post("getSystemNotifyList", NotifySystemListResult.class, params().add("page", page),
				listener);
	}

	/** type: 1 tribe, 2 meeting, 3 dynamic, 5 dynamic comment, 6 profile comment, 7 user. */
	public static void report(String id, String reason, int type, IResponseListener listener) {
		// Unlike reportMessage, the target is named only by id and the int type, with no tribe or
		// meeting id.
		post("report", BaseNetBean.class,
				params().add("id", id).add("reason", reason).add("type", type), listener);
	}

	/* ---------------- tribes, meetings ---------------- */

	public static void addTribe(String name, String content, String logo, String privacy,
			String allowanonymous, String tag, String inviteUids, String industryid,
			IResponseListener listener) {
		// logo goes through file, so a local picture is uploaded and a url is sent as text.
		// privacy and allowanonymous are strings sent unchanged, not 1 or 0 as from the boolean
		// overload.
		post("addTribe", BaseNetBean.class, params().add("name", name).add("content", content)
				.file("logo", logo).add("privacy", privacy).add("allowanonymous", allowanonymous)
				.add("tag", tag).add("inviteUids", inviteUids).add("industryid", industryid),
				listener);
	}

	public static void editTribe(String tribeid, String name, String content, String logo,
			String privacy, String allowanonymous, String tag, String inviteUids,
			String industryid, IResponseListener listener) {
		// Sends tribeid first, then the same fields as addTribe; each null one is not sent.
		post("editTribe", BaseNetBean.class, params().add("tribeid", tribeid).add("name", name)
				.add("content", content).file("logo", logo).add("privacy", privacy)
				.add("allowanonymous", allowanonymous).add("tag", tag)
				.add("inviteUids", inviteUids).add("industryid", industryid), listener);
	}

	/**
	 * Shared by addMeeting and editMeeting so both send the same field set. Only headerPath goes
	 * through file, and start and end are divided by 1000, so 90000 in the holder is sent as 90. v
	 * must not be null.
	 */
	private static Params meetingParams(ValueHolder v) {
		// start, end: ms in the holder, seconds on the wire
		return params().file("headerPath", v.headerPath).add("originHeader", v.originHeader)
				.add("systemLogo", v.systemLogo).add("systemLogoUrl", v.systemLogoUrl)
				.add("title", v.title).add("industryId", v.industryId)
				.add("industryName", v.industryName).add("start", v.start / 1000).add("end", v.end / 1000)
				.add("tag", v.tag).add("content", v.content).add("isPrivacy", v.isPrivacy)
				.add("allowAnony", v.allowAnony).add("isCharge", v.isCharge).add("money", v.money)
				.add("isOnline", v.isOnline).add("city", v.city).add("cityCode", v.cityCode)
				.add("address", v.address).add("longitude", v.longitude)
				.add("latitude", v.latitude).add("peopleNum", v.peopleNum)
				.add("organizerType", v.organizerType).add("organizer", v.organizer)
				.add("guestUids", v.guestUids).add("guestIntros", v.guestIntros);
	}

	public static void addMeeting(ValueHolder v, IResponseListener listener) {
		// Sends the shared meeting fields alone, with no meetingid.
		post("addMeeting", BaseNetBean.class, meetingParams(v), listener);
	}

	public static void editMeeting(ValueHolder v, String meetingid, String reason,
			IResponseListener listener) {
		// meetingid and reason are added after the shared fields, so they come last in the form.
		post("editMeeting", BaseNetBean.class,
				meetingParams(v).add("meetingid", meetingid).add("reason", reason), listener);
	}

	/** state: 0 recommended, 1 future, 2 ended. */
	public static void getMeetingHomeData(int state, int page, IResponseListener listener) {
		// state and page always go; parsed into TribeListResult, the same answer type as
		// getTribeList.
		post("getMeetingHomeData", TribeListResult.class,
				params().add("state", state).add("page", page), listener);
	}

	public static void getMeetingHomeList(int timeType, String industryid, int isOnline,
			String citycode, int page, IResponseListener listener) {
		// timeType, isOnline and page always go as ints; a null industryid or citycode is left
		// out.
		post("getMeetingHomeList", TribeListResult.class, params().add("timeType", timeType)
				.add("industryid", industryid).add("isOnline", isOnline).add("citycode", citycode)
				.add("page", page), listener);
	}

	public static void interestedMeeting(String meetingid, IResponseListener listener) {
		post("interestedMeeting", BaseNetBean.class, params().add("meetingid", meetingid),
				listener);
	}

	/** listType: 0 all, 1 the members that may be given the floor. */
	public static void getMeetingUserList(String meetingid, int listType, int page, String search,
			IResponseListener listener) {
		// listType and page always go; search only when non-null.
		post("getMeetingUserList", TribeMemberListResult.class, params()
				.add("meetingid", meetingid).add("listType", listType).add("page", page)
				.add("search", search), listener);
	}

	public static void meetingUserOperate(String tuid, String meetingid, int role, String intro,
			IResponseListener listener) {
		// role always goes; a null intro is omitted.
		post("meetingUserOperate", BaseNetBean.class, params().add("tuid", tuid)
				.add("meetingid", meetingid).add("role", role).add("intro", intro), listener);
	}

	public static void removeMeetingUser(String tuid, String meetingid, IResponseListener listener) {
		// Names both the user and the meeting, while exitMeeting below relies on the caller's uid
		// alone.
		post("removeMeetingUser", BaseNetBean.class,
				params().add("tuid", tuid).add("meetingid", meetingid), listener);
	}

	public static void exitMeeting(String meetingid, IResponseListener listener) {
		post("exitMeeting", BaseNetBean.class, params().add("meetingid", meetingid), listener);
	}

	/** mode: 1 free, 2 host. */
	public static void changeMeetingMode(String meetingid, int mode, IResponseListener listener) {
		post("changeMeetingMode", BaseNetBean.class,
				params().add("meetingid", meetingid).add("mode", mode), listener);
	}

	/** tuid: the single speaker, "" for none. */
	public static void setSpeak(String meetingid, String tuid, IResponseListener listener) {
		// An empty tuid is not null, so add still sends it as an empty value; null would leave the
		// field out instead.
		post("setSpeak", BaseNetBean.class,
				params().add("meetingid", meetingid).add("tuid", tuid), listener);
	}

	public static void inviteMeetingGuest(String meetingid, String uids, String intros,
			IResponseListener listener) {
		// uids and intros go as two separate strings exactly as passed.
		post("inviteMeetingGuest", BaseNetBean.class, params().add("meetingid", meetingid)
				.add("uids", uids).add("intros", intros), listener);
	}

	public static void getMeetingSystemLogo(IResponseListener listener) {
		// Carries only the caller's uid; parsed into MeetingSystemLogoResult.
		post("getMeetingSystemLogo", MeetingSystemLogoResult.class, params(), listener);
	}

	/** One meeting as the caller sees it: role -1 when he is not a member, count its members. */
	public static void getMeetingDetail(String meetingid, IResponseListener listener) {
		post("getMeetingDetail", TribeResult.class, params().add("meetingid", meetingid), listener);
	}

	/** The meetings tuid takes part in. */
	public static void getMyMeetingList(String tuid, int page, IResponseListener listener) {
		post("getMyMeetingList", TribeListResult.class,
				params().add("tuid", tuid).add("page", page), listener);
	}

	/** Registers the caller for a free meeting; he gets a ticket. */
	public static void joinMeeting(String meetingid, IResponseListener listener) {
		post("joinMeeting", BaseNetBean.class, params().add("meetingid", meetingid), listener);
	}

	/**
	 * Pays for a meeting and joins it: from the wallet with payPassword, else with the paid order
	 * orderNumber.
	 */
	public static void payMeeting(String meetingid, String money, String orderNumber,
			String payPassword, IResponseListener listener) {
		// As with longDynamicReward, a null orderNumber or payPassword is dropped, so only the
		// route in use is sent.
		post("payMeeting", BaseNetBean.class, params().add("meetingid", meetingid)
				.add("money", money).add("orderNumber", orderNumber)
				.add("payPassword", payPassword), listener);
	}

	/** The creator cancels his meeting. */
	public static void dismissMeeting(String meetingid, IResponseListener listener) {
		post("dismissMeeting", BaseNetBean.class, params().add("meetingid", meetingid), listener);
	}

	/** The server's page of an ended meeting. */
	public static String getPastMeetingUrlInApp(String meetingid) {
		return getHost() + "/meeting/past?meetingid=" + meetingid;
	}

	/* ---------------- tickets ---------------- */

	/** kind: 0 valid, 1 invalid. */
	public static void getTickList(int kind, int page, IResponseListener listener) {
		// kind and page always go as ints.
		post("getTickList", TicketListResult.class, params().add("kind", kind).add("page", page),
				listener);
	}

	public static void getTicketInfo(String ticket, IResponseListener listener) {
		// Sends the ticket alone, whereas checkTicket below names the meeting as well.
		post("getTicketInfo", TicketUserInfoResult.class, params().add("ticket", ticket), listener);
	}

	public static void checkTicket(String ticket, String meetingid, IResponseListener listener) {
		post("checkTicket", BaseNetBean.class,
				params().add("ticket", ticket).add("meetingid", meetingid), listener);
	}

	public static void getCheckedUsers(String meetingid, int page, IResponseListener listener) {
		// page always goes; parsed into BaseUserListResult, as are the other plain user lists.
		post("getCheckedUsers", BaseUserListResult.class,
				params().add("meetingid", meetingid).add("page", page), listener);
	}

	/* ---------------- wallet ---------------- */

	public static void getWalletAccount(IResponseListener listener) {
		// Carries only the caller's uid.
		post("getWalletAccount", WalletResultBean.class, params(), listener);
	}

	/** payType: "1" Alipay, "2" WeChat. */
	public static void getOrderNum(String money, String payType, IResponseListener listener) {
		post("getOrderNum", OrderNumResultBean.class,
				params().add("money", money).add("payType", payType), listener);
	}

	public static void finishCheckRecharge(String orderNumber, IResponseListener listener) {
		// orderNumber is the same field name used by longDynamicReward and payMeeting.
		post("finishCheckRecharge", BaseNetBean.class, params().add("orderNumber", orderNumber),
				listener);
	}

	public static void getWithdrawInfo(IResponseListener listener) {
		post("getWithdrawInfo", WithdrawInfoBean.class, params(), listener);
	}

	public static void withdraw(String payPassword, String money, String bankcardid,
			IResponseListener listener) {
		// payPassword goes exactly as passed in; nothing here transforms it.
		post("withdraw", BaseNetBean.class, params().add("payPassword", payPassword)
				.add("money", money).add("bankcardid", bankcardid), listener);
	}

	public static void bindCard(String card, String realname, String idcard, String attribution,
			String bandphone, String code, IResponseListener listener) {
		// Every field is a string, sent as given and omitted when null.
		post("bindCard", BaseNetBean.class, params().add("card", card).add("realname", realname)
				.add("idcard", idcard).add("attribution", attribution).add("bandphone", bandphone)
				.add("code", code), listener);
	}

	public static void unbindCard(String bankcardid, IResponseListener listener) {
		post("unbindCard", BaseNetBean.class, params().add("bankcardid", bankcardid), listener);
	}

	public static void getBankCardList(int page, IResponseListener listener) {
		// page always goes; parsed into CardListResultBean.
		post("getBankCardList", CardListResultBean.class, params().add("page", page), listener);
	}

	public static void getTranscationList(int page, IResponseListener listener) {
		post("getTranscationList", TranscationListResultBean.class, params().add("page", page),
				listener);
	}

	public static void getTranscationDetail(String id, IResponseListener listener) {
		// id is the transaction's id, sent as given.
		post("getTranscationDetail", TransactionDetailResultBean.class, params().add("id", id),
				listener);
	}

	/** password: the 6 digits as typed. */
	public static void setPayPassword(String code, String password, IResponseListener listener) {
		post("setPayPassword", BaseNetBean.class,
				params().add("code", code).add("password", password), listener);
	}

	/** payPassword: the digest of the pay password. */
	public static void verifyPassword(String payPassword, IResponseListener listener) {
		post("verifyPassword", BaseNetBean.class, params().add("payPassword", payPassword),
				listener);
	}

	/** oldPassword: the digest of the old pay password, newPassword: the new 6 digits. */
	public static void alterPassword(String oldPassword, String newPassword,
			IResponseListener listener) {
		post("alterPassword", BaseNetBean.class,
				params().add("oldPassword", oldPassword).add("newPassword", newPassword), listener);
	}

	/** mode: 1 look, 2 grab. */
	public static void openPaper(String paperid, int mode, IResponseListener listener) {
		// mode always goes as an int; parsed into GrabPaperResultBean.
		post("openPaper", GrabPaperResultBean.class,
				params().add("paperid", paperid).add("mode", mode), listener);
	}

	public static void getOthersPapers(int page, String paperid, IResponseListener listener) {
		// page always goes; a null paperid is omitted.
		post("getOthersPapers", OtherPapersResultBean.class,
				params().add("page", page).add("paperid", paperid), listener);
	}

	public static void leavePaperMessage(String message, String paperid,
			IResponseListener listener) {
		post("leavePaperMessage", BaseNetBean.class,
				params().add("message", message).add("paperid", paperid), listener);
	}

	/* ---------------- industries, search ---------------- */

	public static void getIndustyList(IResponseListener listener) {
		// The string here is the path segment itself, so changing its spelling changes the url
		// requested.
		post("getIndustyList", IndustryListResult.class, params(), listener);
	}

	public static void getSearchTagList(IResponseListener listener) {
		post("getSearchTagList", SearchTagResult.class, params(), listener);
	}

	public static void searchAll(int type, String keyword, String industry, String company,
			String tag, int page, IResponseListener listener, Class<?> resultClass) {
		// The only call where the caller chooses the answer type: resultClass is handed to post as
		// the Type the answer is parsed into. type and page always go.
		post("searchAll", resultClass, params().add("type", type).add("keyword", keyword)
				.add("industry", industry).add("company", company).add("tag", tag)
				.add("page", page), listener);
	}

	/** target: 1 user, 2 meeting, 3 tribe. */
	public static void searchAllV3(int target, String keyword, String industryid, String industry,
			String company, String tag, String citycode, int isOnline, int timeType, int sort,
			int page, IResponseListener listener) {
		// target, isOnline, timeType, sort and page always go whatever the target, and each string
		// filter goes only when non-null.
		post("searchAllV3", QueryResult.class, params().add("target", target)
				.add("keyword", keyword).add("industryid", industryid).add("industry", industry)
				.add("company", company).add("tag", tag).add("citycode", citycode)
				.add("isOnline", isOnline).add("timeType", timeType).add("sort", sort)
				.add("page", page), listener);
	}

	/* ---------------- tribes (the tribe and share screens) ---------------- */

	/** The tribes tuid is a member of. */
	public static void getTribeList(String tuid, int page, IResponseListener listener) {
		post("getTribeList", TribeListResult.class, params().add("tuid", tuid).add("page", page),
				listener);
	}

	/** role in the answer: the caller's, -1 when not a member. */
	public static void getTribeDetail(String tribeid, IResponseListener listener) {
		post("getTribeDetail", TribeResult.class, params().add("tribeid", tribeid), listener);
	}

	public static void getTribeUserList(String tribeid, int page, String search,
			IResponseListener listener) {
		// A null search is omitted; page always goes.
		post("getTribeUserList", TribeMemberListResult.class, params().add("tribeid", tribeid)
				.add("page", page).add("search", search), listener);
	}

	/** Joins a public tribe. */
	public static void joinTribe(String tribeid, IResponseListener listener) {
		post("joinTribe", BaseNetBean.class, params().add("tribeid", tribeid), listener);
	}

	public static void exitTribe(String tribeid, IResponseListener listener) {
		// Sends only the tribeid besides the caller's uid, like joinTribe above.
		post("exitTribe", BaseNetBean.class, params().add("tribeid", tribeid), listener);
	}

	/**
	 * A request with a reason, sent to whoever decides: type 0 be a meeting's host, 1 be its
	 * guest (id: meeting), 10 talk to a message's author (id: message), 20 join a private tribe
	 * (id: tribe).
	 */
	public static void applyWithReason(int type, String id, String reason,
			IResponseListener listener) {
		// type always goes; id and reason only when non-null.
		post("applyWithReason", BaseNetBean.class, params().add("type", type).add("id", id)
				.add("reason", reason), listener);
	}

	/** Invites users (uids comma-separated) to a meeting as role 0 member or 2 host. */
	public static void inviteMeetingUser(String meetingid, String uids, int role,
			IResponseListener listener) {
		// role always goes as an int; uids is passed on as one string.
		post("inviteMeetingUser", BaseNetBean.class, params().add("meetingid", meetingid)
				.add("uids", uids).add("role", role), listener);
	}

	/** The url of a hot-fix patch for this version code; empty when there is none. */
	public static void getPatch(int versionCode, IResponseListener listener) {
		// versionCode always goes; the answer bean is nested in PatchHelper.
		post("getPatch", PatchHelper.PatchResult.class, params().add("versionCode", versionCode), listener);
	}
}
