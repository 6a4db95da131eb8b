/*
 * Turns an in-app link into a destination. parseLink reads the id and type query parameters into a
 * Holder, mapping numeric type codes to TYPE_ constants, and parseAndDoAction starts the matching
 * screen. A link missing either parameter, or carrying an unknown code, stays TYPE_LINK and opens
 * in WebActivity.
 */
package com.ralnetia.guiren.support;

import android.content.Context;
import android.net.UrlQuerySanitizer;
import android.text.TextUtils;

import com.ralnetia.guiren.ui.activity.WebActivity;
import com.ralnetia.guiren.ui.chat.detail.ChatMsgDetailActivity;
import com.ralnetia.guiren.ui.dynamic.detail.DyDetailActivity;
import com.ralnetia.guiren.ui.meeting.detail.MeetingDetailActivity;
import com.ralnetia.guiren.ui.personal.profile.ProfileActivity;
import com.ralnetia.guiren.ui.tribe.TribeDetailActivity;
import com.ralnetia.guiren.utils.Logger;

public class GuirenLinkParser {

	public static final int TYPE_PERSON = 0;
	public static final int TYPE_MEETING = 1;
	public static final int TYPE_TRIBE = 2;
	public static final int TYPE_LINK = 3;
	public static final int TYPE_MSG_DETAIL = 4;
	public static final int TYPE_DYNAMIC_DETAIL = 5;
	public static final int TYPE_MEILI_RANK = 6;
	public static final int TYPE_CHECK_TICKET = 7;// 1000 

	/**
	 * Result of parseLink: link is the input unchanged, and id is the raw id parameter, which can
	 * be null or empty when type is TYPE_LINK.
	 */
	public static class Holder {
		public String link;
		public int type;
		public String id;
	}

	public static Holder parseLink(String link) {
		Holder holder = new Holder();
		String id;
		String type;
		UrlQuerySanitizer sanitizer = new UrlQuerySanitizer(link);
		// Allows parameters that were not registered on the sanitizer to be read by getValue for
		// id and type.
		sanitizer.setAllowUnregisteredParamaters(true);

		id = sanitizer.getValue("id");
		type = sanitizer.getValue("type");
		holder.id = id;
		holder.link = link;
		holder.type = TYPE_LINK;
		Logger.d(GuirenLinkParser.class, "link = %s, type = %s, id = %s", link,
				type, id);
		// Both parameters are required; a link with ?type=300 and no id stays TYPE_LINK.
		if (TextUtils.isEmpty(id) || TextUtils.isEmpty(type)) {
			return holder;
		}

		// Codes are compared as strings. For example, ?type=300&id=42 yields TYPE_MEETING with id
		// 42, while an unlisted code such as 700 keeps TYPE_LINK.
		if (type.equals("200")) {
			holder.type = TYPE_TRIBE;
		} else if (type.equals("100")) {
			holder.type = TYPE_PERSON;
		} else if (type.equals("300")) {
			holder.type = TYPE_MEETING;
		} else if (type.equals("400")) {
			holder.type = TYPE_MSG_DETAIL;
		} else if (type.equals("500")) {
			holder.type = TYPE_DYNAMIC_DETAIL;
		} else if (type.equals("600")) {
			holder.type = TYPE_MEILI_RANK;
		} else if (type.equals("1000")){
			holder.type = TYPE_CHECK_TICKET;
		}

		return holder;
	}

	/**
	 * Returns true once an activity has been started. TYPE_MEILI_RANK and TYPE_CHECK_TICKET have
	 * no case here, so those links start nothing and return false.
	 */
	public static boolean parseAndDoAction(String link, Context mContext) {

		Holder holder = parseLink(link);
		boolean result = true;
		switch (holder.type) {
		case TYPE_PERSON:
			mContext.startActivity(ProfileActivity.getIntent(mContext, holder.id));
			break;
		case TYPE_MEETING:
			mContext.startActivity(MeetingDetailActivity.getIntent(mContext, holder.id));
			break;
		case TYPE_TRIBE:
			mContext.startActivity(TribeDetailActivity.getIntent(mContext, holder.id));
			break;
		case TYPE_LINK:
			// The web page receives the original link, not the id.
			mContext.startActivity(WebActivity.getIntent(mContext, link, ""));
			break;
		case TYPE_DYNAMIC_DETAIL:
			mContext.startActivity(DyDetailActivity.getIntent(mContext, holder.id));
			break;
		case TYPE_MSG_DETAIL:
			mContext.startActivity(ChatMsgDetailActivity.getIntent(mContext, holder.id));
			break;
		default:
			result = false;
			break;

		}
		return result;
	}

}
