/*
 * Stand-in for AMap's search SDK class com.amap.api.services.geocoder.RegeocodeResult: the query
 * and the address found.
 */
package com.amap.api.services.geocoder;

public class RegeocodeResult {

	private RegeocodeQuery query;
	private RegeocodeAddress address;

	public RegeocodeResult(RegeocodeQuery query, RegeocodeAddress address) {
		this.query = query;
		this.address = address;
	}

	public RegeocodeQuery getRegeocodeQuery() {
		return query;
	}

	public RegeocodeAddress getRegeocodeAddress() {
		return address;
	}
}
