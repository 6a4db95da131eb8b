/*
 * Stand-in for AMap's search SDK class com.amap.api.services.geocoder.RegeocodeAddress: the
 * address found at a point.
 */
package com.amap.api.services.geocoder;

/**
 * Unlike AMap's class, no district, township, roads or nearby places are kept.
 */
public class RegeocodeAddress {

	private String formatAddress;
	private String province;
	private String city;
	private String cityCode;

	public RegeocodeAddress(String formatAddress, String province, String city, String cityCode) {
		this.formatAddress = formatAddress;
		this.province = province;
		this.city = city;
		this.cityCode = cityCode;
	}

	public String getFormatAddress() {
		return formatAddress;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getCityCode() {
		return cityCode;
	}
}
