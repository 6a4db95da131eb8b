package com.ralnetia.guiren.net.volley;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;

import java.nio.charset.Charset;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A StringRequest that decodes the page in its own charset: the one the Content-Type header
 * names, else the one a meta tag in the page names, else UTF-8.
 */
public class EncodingStringRequest extends StringRequest {

	private static final Pattern META_CHARSET = Pattern.compile(
			"<meta[^>]+charset\\s*=\\s*[\"']?([\\w-]+)", Pattern.CASE_INSENSITIVE);

	public EncodingStringRequest(int method, String url, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		super(method, url, listener, errorListener);
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		String charset = HttpHeaderParser.parseCharset(response.headers, null);
		if (charset == null) {
			// the head of the page in a single-byte charset is enough to read a meta tag
			String head = new String(response.data, 0, Math.min(response.data.length, 4096),
					Charset.forName("ISO-8859-1"));
			Matcher matcher = META_CHARSET.matcher(head);
			charset = matcher.find() ? matcher.group(1) : "UTF-8";
		}
		String parsed;
		try {
			parsed = new String(response.data, charset);
		} catch (Exception e) {
			parsed = new String(response.data, Charset.forName("UTF-8"));
		}
		return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
	}
}
