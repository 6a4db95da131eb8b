/*
 * Volley request that downloads a URL's body as raw bytes, sending the given params and skipping
 * Volley's cache; the bytes go unchanged to the listener.
 */
package com.ralnetia.guiren.net.volley;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.util.HashMap;
import java.util.Map;

/**
 * Fetches the raw bytes of a url (a file download).
 */
public class InputStreamVolleyRequest extends Request<byte[]> {

	private final Response.Listener<byte[]> mListener;
	private final HashMap<String, String> mParams;

	public InputStreamVolleyRequest(int method, String url, Response.Listener<byte[]> listener,
			Response.ErrorListener errorListener, HashMap<String, String> params) {
		super(method, url, errorListener);
		// Off so downloaded files are not kept in Volley's response cache.
		setShouldCache(false);
		mListener = listener;
		mParams = params;
	}

	@Override
	protected Map<String, String> getParams() {
		return mParams;
	}

	@Override
	protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
		// The body bytes are passed on as received, with no charset decoding.
		return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
	}

	@Override
	protected void deliverResponse(byte[] response) {
		// Volley's default delivery runs this on the main thread.
		mListener.onResponse(response);
	}
}
