/*
 * Stand-in for AMap's search SDK class com.amap.api.services.geocoder.GeocodeResult: the query
 * and its matches.
 */
package com.amap.api.services.geocoder;

import java.util.List;

public class GeocodeResult {

	private GeocodeQuery query;
	private List<GeocodeAddress> addressList;

	public GeocodeResult(GeocodeQuery query, List<GeocodeAddress> addressList) {
		this.query = query;
		this.addressList = addressList;
	}

	public GeocodeQuery getGeocodeQuery() {
		return query;
	}

	public List<GeocodeAddress> getGeocodeAddressList() {
		return addressList;
	}
}
