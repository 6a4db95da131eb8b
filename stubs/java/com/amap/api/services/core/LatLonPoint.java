/*
 * Stand-in for AMap's search SDK class com.amap.api.services.core.LatLonPoint (a latitude and
 * longitude). The served search SDK answers only through AMap's remote server, so the geocoding
 * classes here are plain stand-ins.
 */
package com.amap.api.services.core;

public class LatLonPoint {

	private double latitude;
	private double longitude;

	public LatLonPoint(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
