/*
 * Carries the fields of a meeting being created between screens as a Parcelable. Values are set
 * through chainable setters, written by writeToParcel and read back by the Parcel constructor in
 * the same field order. The header image is resolved from three sources with a fixed priority.
 * isCityChanged and onCityChanged keep the city and location fields consistent.
 */
package com.ralnetia.guiren.ui.meeting.create;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class ValueHolder implements Parcelable {

	public String headerPath;
	public String title;
	public String industryName;
	public String industryId;
	public long start;
	public long end;
	public String tag;
	public String content;
	public int isPrivacy;
	public int allowAnony;
	public int isCharge;
	public String money;
	public String originHeader;
	public int isOnline;
	public String city;
	public String address;
	public int peopleNum;
	public String cityCode;
	public String longitude;
	public String latitude;
	public int organizerType;
	public String organizer;
	public String guestUids;
	public String guestIntros;
	public String systemLogo;
	public String systemLogoUrl;
	
	
	
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes the 26 fields in a fixed order that the Parcel constructor reads back exactly.
	 * Adding, removing or reordering a field here without the same change there shifts every later
	 * value, for example a long being read where a String was written.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(headerPath);
		dest.writeString(title);
		dest.writeString(industryName);
		dest.writeString(industryId);
		dest.writeLong(start);
		dest.writeLong(end);
		dest.writeString(tag);
		dest.writeString(content);
		dest.writeInt(isPrivacy);
		dest.writeInt(allowAnony);
		dest.writeInt(isCharge);
		dest.writeString(money);
		dest.writeString(originHeader);
		dest.writeInt(isOnline);
		dest.writeString(city);
		dest.writeString(address);
		dest.writeInt(peopleNum);
		dest.writeString(cityCode);
		dest.writeString(longitude);
		dest.writeString(latitude);
		dest.writeInt(organizerType);
		dest.writeString(organizer);
		dest.writeString(guestUids);
		dest.writeString(guestIntros);
		dest.writeString(systemLogo);
		dest.writeString(systemLogoUrl);
	}
	
	/**
	 * Android looks up this static field by the name CREATOR when unparcelling, so it must keep
	 * that name.
	 */
	public static Creator<ValueHolder> CREATOR = new Creator<ValueHolder>() {

		@Override
		public ValueHolder[] newArray(int size) {
			return new ValueHolder[size];
		}

		@Override
		public ValueHolder createFromParcel(Parcel source) {
			return new ValueHolder(source);
		}
	};
	
	/**
	 * Mirrors the order of writeToParcel one to one; a String that was null when written comes
	 * back null.
	 */
	public ValueHolder(Parcel source) {
		headerPath = source.readString();
		title = source.readString();
		industryName = source.readString();
		industryId = source.readString();
		start = source.readLong();
		end = source.readLong();
		tag = source.readString();
		content = source.readString();
		isPrivacy = source.readInt();
		allowAnony = source.readInt();
		isCharge = source.readInt();
		money = source.readString();
		originHeader = source.readString();
		isOnline = source.readInt();
		city = source.readString();
		address = source.readString();
		peopleNum = source.readInt();
		cityCode = source.readString();
		longitude = source.readString();
		latitude = source.readString();
		organizerType = source.readInt();
		organizer = source.readString();
		guestUids = source.readString();
		guestIntros = source.readString();
		systemLogo = source.readString();
		systemLogoUrl = source.readString();
	}
	
	/**
	 * Leaves every String null and every number 0 until the setters are called.
	 */
	public ValueHolder() {
	}
	
	/**
	 * Setters return this so calls can be chained. setSystemLogo and setSystemLogoUrl are the
	 * exceptions: they return void and must be separate statements.
	 */
	public ValueHolder setHeaderPath(String path) {
		headerPath = path;
		return this;
	}
	
	public ValueHolder setMeetingTitle(String title) {
		this.title = title;
		return this;
	}
	
	public ValueHolder setIndustryName(String industryName) {
		this.industryName = industryName;
		return this;
	}

	public ValueHolder setIndustryId(String industryId) {
		this.industryId = industryId;
		return this;
	}
	
	public ValueHolder setStart(long start) {
		this.start = start;
		return this;
	}
	
	public ValueHolder setEnd(long end) {
		this.end = end;
		return this;
	}
	
	public ValueHolder setTag(String tag) {
		this.tag = tag;
		return this;
	}
	
	public ValueHolder setContent(String content) {
		this.content = content;
		return this;
	}
	
	public ValueHolder setIsPrivacy(int isPrivacy) {
		this.isPrivacy = isPrivacy;
		return this;
	}
	
	public ValueHolder setAllowAnony(int allowAnony) {
		this.allowAnony = allowAnony;
		return this;
	}
	
	public ValueHolder setIsCharge(int isCharge) {
		this.isCharge = isCharge;
		return this;
	}
	
	public ValueHolder setMoney(String money) {
		this.money = money;
		return this;
	}
	
	public ValueHolder setOriginHeader(String header) {
		this.originHeader = header;
		return this;
	}
	
	public ValueHolder setIsOnline(int isOnline) {
		this.isOnline = isOnline;
		return this;
	}
	
	public ValueHolder setCity(String city) {
		this.city = city;
		return this;
	}
	
	public ValueHolder setCityCode(String cityCode) {
		this.cityCode = cityCode;
		return this;
	}
	
	public ValueHolder setAddress(String address) {
		this.address = address;
		return this;
	}
	
	public ValueHolder setPeopleNum(int peopleNum) {
		this.peopleNum = peopleNum;
		return this;
	}
	
	public ValueHolder setLongitude(String longitude) {
		this.longitude = longitude;
		return this;
	}
	
	public ValueHolder setLatitude(String latitude) {
		this.latitude = latitude;
		return this;
	}
	
	public ValueHolder setOrganizerType(int organizerType) {
		this.organizerType = organizerType;
		return this;
	}
	
	public ValueHolder setOrganizer(String organizer) {
		this.organizer = organizer;
		return this;
	}
	
	public ValueHolder setGuestIntros(String guestIntros) {
		this.guestIntros = guestIntros;
		return this;
	}
	
	public ValueHolder setGuestUids(String guestUids) {
		this.guestUids = guestUids;
		return this;
	}
	
	public void setSystemLogo(String systemLogo) {
		this.systemLogo = systemLogo;
	}
	
	public void setSystemLogoUrl(String systemLogoUrl) {
		this.systemLogoUrl = systemLogoUrl;
	}
	
	/**
	 * Clears the picked header and the system logo but keeps originHeader, so displayHeaderPath
	 * then falls back to originHeader when it is non-empty.
	 */
	public void clearHeaders() {
		headerPath = systemLogo = systemLogoUrl = null;
	}
	
	public boolean canPreview() {
		return displayHeaderPath() != null;
	}

	/**
	 * Returns the first non-empty value of headerPath, systemLogoUrl and originHeader, or null.
	 * For example, with headerPath empty and both others set, systemLogoUrl wins. canPreview is
	 * true exactly when this result is non-null.
	 */
	public String displayHeaderPath() {
		return !TextUtils.isEmpty(headerPath) ? headerPath : (!TextUtils.isEmpty(systemLogoUrl) ? systemLogoUrl : (
				!TextUtils.isEmpty(originHeader) ? originHeader : null));
	}

	/**
	 * Reports a change only when both the city name and the city code differ. With the same name
	 * and a new code, or the reverse, it returns false. TextUtils.equals treats two nulls as
	 * equal.
	 */
	public boolean isCityChanged(String newCity, String newCityCode) {
		return !TextUtils.equals(newCity, city) && !TextUtils.equals(newCityCode, cityCode);
	}

	/**
	 * Drops the coordinates and address, which belonged to the previous city; city and cityCode
	 * themselves are not updated here.
	 */
	public void onCityChanged() {
		latitude = address = longitude = null;
	}
}
