/*
 * Issues GET requests on the shared Volley queue and tags each with a caller-chosen string, so a
 * later cancelAll with that tag drops every pending request that carries it.
 */
package com.ralnetia.guiren.utils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.ralnetia.guiren.net.VolleyHelper;
import com.ralnetia.guiren.net.volley.EncodingStringRequest;

public class HttpUtils {

	public static void getMethod(String url, Response.Listener<String> listener, String tag){
		getMethod(url, listener, null, tag);
	}
	
	public static void getMethod(String url, Response.Listener<String> listener,
			Response.ErrorListener errorListener, String tag) {
		Request<String> request = new EncodingStringRequest(Request.Method.GET, url, listener, errorListener);
		request.setTag(tag);
		VolleyHelper.getRequestQueue().add(request);
	}

	public static void cancelAll(String tag) {
		VolleyHelper.getRequestQueue().cancelAll(tag);
	}

}
