/*
 * Carries a place between activities as a Parcelable under KEY_LOCATION_HOLDER. The place is six
 * strings: city, province, city code, address, longitude and latitude. The chained setters return
 * this, so several fields can be filled in one expression, and CREATOR rebuilds an instance from a
 * parcel.
 */
package com.ralnetia.guiren.ui.location;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 地址数据类 包括省市，以及经纬度，detail
 * 
 */
public class LocationDataHolder implements Parcelable {

	public static final String KEY_LOCATION_HOLDER = "key_location";

	/**
	 * Any of these may be null, and writeString and readString carry null through the parcel.
	 */
	public String city, province, cityCode, address, longitude, latitude;

	public static Creator<LocationDataHolder> CREATOR = new Creator<LocationDataHolder>() {

		@Override
		public LocationDataHolder[] newArray(int size) {
			return new LocationDataHolder[size];
		}

		@Override
		public LocationDataHolder createFromParcel(Parcel source) {
			return new LocationDataHolder(source);
		}
	};

	public LocationDataHolder() {
	}

	/**
	 * Reads the strings in exactly the order writeToParcel writes them. Adding or reordering a
	 * field means changing both, or values land in the wrong fields.
	 */
	public LocationDataHolder(Parcel source) {
		city = source.readString();
		province = source.readString();
		cityCode = source.readString();
		address = source.readString();
		longitude = source.readString();
		latitude = source.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(city);
		dest.writeString(province);
		dest.writeString(cityCode);
		dest.writeString(address);
		dest.writeString(longitude);
		dest.writeString(latitude);
	}

	public LocationDataHolder setCity(String city) {
		this.city = city;
		return this;
	}

	public LocationDataHolder setProvince(String province) {
		this.province = province;
		return this;
	}

	public LocationDataHolder setCityCode(String cityCode) {
		this.cityCode = cityCode;
		return this;
	}

	public LocationDataHolder setAddress(String address) {
		this.address = address;
		return this;
	}

	public LocationDataHolder setLongitude(String longitude) {
		this.longitude = longitude;
		return this;
	}

	public LocationDataHolder setLatitude(String latitude) {
		this.latitude = latitude;
		return this;
	}

	@Override
	public String toString() {
		// Leaves out province and address.
		return "city = " + city + " cityCode = " + cityCode + " lat = "
				+ latitude + " long = " + longitude;
	}
}
