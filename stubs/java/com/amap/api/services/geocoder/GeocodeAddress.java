/*
 * Stand-in for AMap's search SDK class com.amap.api.services.geocoder.GeocodeAddress: one match
 * of a place-name lookup.
 */
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class GeocodeAddress {

	private String formatAddress;
	private String city;
	private LatLonPoint latLonPoint;

	public GeocodeAddress(String formatAddress, String city, LatLonPoint latLonPoint) {
		this.formatAddress = formatAddress;
		this.city = city;
		this.latLonPoint = latLonPoint;
	}

	public String getFormatAddress() {
		return formatAddress;
	}

	public String getCity() {
		return city;
	}

	public LatLonPoint getLatLonPoint() {
		return latLonPoint;
	}
}
