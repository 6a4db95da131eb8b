package com.ralnetia.guiren.bean;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * A tribe (group) or a meeting. type 1 public, 2 private; role of the viewer: 0 member,
 * 1 creator, 2 host, 3 guest; start and end in seconds; status 0 not begun, 1 going on, 2 ended.
 * uid, realname and headsmall are the creator's.
 */
public class Tribe implements Serializable {
	public String id;
	public String name;
	public String content;
	public String logosmall;
	public String logolarge;
	public String tag;
	public String industry;
	public String industryid;
	public int type;
	public int allowanonymous;
	public int role;
	public String uid;
	public String realname;
	public String headsmall;
	public int count;
	public long start;
	public long end;
	public int status;
	public int isonline;
	public String province;
	public String city;
	public String citycode;
	public String address;
	public String longitude;
	public String latitude;
	public int num;
	public int ispay;
	public String amount;
	public String organizer;
	public int orgatype;
	public int focusNum;
	public int interestedNum;
	public int isInterested;
	/** client only: true for a tribe, false for a meeting in mixed search results */
	public boolean isTribeOrMeeting;

	public boolean isPrivacy() {
		return type == 2;
	}

	public String getCityProvince() {
		if (TextUtils.isEmpty(province) || TextUtils.equals(province, city))
			return city;
		if (TextUtils.isEmpty(city))
			return province;
		return province + " " + city;
	}

	/**
	 * The organizer's name; a meeting without one is organized by its creator.
	 */
	public String getOrganizer() {
		return TextUtils.isEmpty(organizer) ? realname : organizer;
	}

	public String getOrganizerHeader() {
		return headsmall;
	}
}
