/*
 * Stand-in for AMap's search SDK class com.amap.api.services.geocoder.GeocodeSearch. The served
 * search SDK answers only through AMap's remote server, which can't be reached here, so this
 * stand-in answers from its input, on the main thread after the call returns, with the older
 * SDK's success code 0:
 * - a reverse lookup gives the point itself as the address ("latitude,longitude"), with no
 *   province, city or city code;
 * - a name lookup finds a place only when the name is a point "latitude,longitude"; any other
 *   name gives an empty list.
 */
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GeocodeSearch {

	public static final String AMAP = "autonavi";
	public static final String GPS = "gps";

	public interface OnGeocodeSearchListener {
		void onRegeocodeSearched(RegeocodeResult result, int rCode);

		void onGeocodeSearched(GeocodeResult result, int rCode);
	}

	private OnGeocodeSearchListener listener;
	private Handler handler = new Handler(Looper.getMainLooper());

	public GeocodeSearch(Context context) {
	}

	public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
		this.listener = listener;
	}

	public void getFromLocationAsyn(final RegeocodeQuery query) {
		LatLonPoint p = query.getPoint();
		String text = String.format(Locale.US, "%.6f,%.6f", p.getLatitude(), p.getLongitude());
		final RegeocodeResult result = new RegeocodeResult(query, new RegeocodeAddress(text, "", "", ""));
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onRegeocodeSearched(result, 0);
				}
			}
		});
	}

	public void getFromLocationNameAsyn(final GeocodeQuery query) {
		List<GeocodeAddress> list = new ArrayList<GeocodeAddress>();
		LatLonPoint point = parsePoint(query.getLocationName());
		if (point != null) {
			list.add(new GeocodeAddress(query.getLocationName(), query.getCity(), point));
		}
		final GeocodeResult result = new GeocodeResult(query, list);
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGeocodeSearched(result, 0);
				}
			}
		});
	}

	private static LatLonPoint parsePoint(String text) {
		if (text == null) {
			return null;
		}
		String[] parts = text.split(",");
		if (parts.length != 2) {
			return null;
		}
		try {
			return new LatLonPoint(Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()));
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
