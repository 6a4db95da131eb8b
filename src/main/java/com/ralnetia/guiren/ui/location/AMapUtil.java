package com.ralnetia.guiren.ui.location;

import com.amap.api.maps2d.model.LatLng;
import com.amap.api.services.core.LatLonPoint;

/**
 * Converts between the map's LatLng and the geocoder's LatLonPoint.
 */
public class AMapUtil {

	public static LatLng convertToLatLng(LatLonPoint point) {
		return new LatLng(point.getLatitude(), point.getLongitude());
	}

	public static LatLonPoint convertToLatLonPoint(LatLng latLng) {
		return new LatLonPoint(latLng.latitude, latLng.longitude);
	}
}
