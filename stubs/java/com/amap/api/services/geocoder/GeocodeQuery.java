/*
 * Stand-in for AMap's search SDK class com.amap.api.services.geocoder.GeocodeQuery: a place name
 * and the city to look it up in.
 */
package com.amap.api.services.geocoder;

public class GeocodeQuery {

	private String locationName;
	private String city;

	public GeocodeQuery(String locationName, String city) {
		this.locationName = locationName;
		this.city = city;
	}

	public String getLocationName() {
		return locationName;
	}

	public String getCity() {
		return city;
	}
}
