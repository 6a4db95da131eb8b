/*
 * POSTs to the server and hands the result to a NetMessageDispatcher. With no files, Volley's own
 * form encoding of getParams is used. Once addFile has been called, getBody builds a multipart
 * body by hand, so files must be added before the request is queued. The answer is decoded as
 * UTF-8 and parsed by Gson into the type the GsonObj gives. Success goes to one dispatcher method,
 * and a failure goes to one of two others depending on whether it was a timeout.
 */
package com.ralnetia.guiren.net.volley;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.ralnetia.guiren.net.NetMessageDispatcher;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * POSTs form params (multipart when there are files) to the url of a GsonObj, parses the JSON
 * answer with Gson into the GsonObj's type and reports through a NetMessageDispatcher.
 */
public class GsonRequest extends Request<Object> {

	private static final Gson GSON = new Gson();
	private static final String BOUNDARY = "----GuirenFormBoundary7MA4YWxk";
	/**
	 * This is the timeout of the single attempt the retry policy allows.
	 */
	private static final int TIMEOUT_MS = 20000;

	private final GsonObj mGsonObj;
	private final Map<String, String> mParams;
	/**
	 * Each entry is {part name, local path}. The list is read only by getBody.
	 */
	private final List<String[]> mFiles = new ArrayList<String[]>();
	private final NetMessageDispatcher mDispatcher;

	public GsonRequest(String url, GsonObj gsonObj, Map<String, String> params,
			NetMessageDispatcher dispatcher) {
		super(Method.POST, url, null);
		mGsonObj = gsonObj;
		mParams = params;
		mDispatcher = dispatcher;
		setShouldCache(false);
		// a POST is not repeated on its own
		setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, 0, 1f));
	}

	/**
	 * Sends the local file at path as a file part named name.
	 */
	public void addFile(String name, String path) {
		mFiles.add(new String[] { name, path });
	}

	@Override
	protected Map<String, String> getParams() {
		return mParams;
	}

	@Override
	public String getBodyContentType() {
		// getBodyContentType and getBody both check whether mFiles is empty, so the declared type
		// always matches the body that is sent.
		if (mFiles.isEmpty()) {
			return super.getBodyContentType();
		}
		return "multipart/form-data; boundary=" + BOUNDARY;
	}

	@Override
	public byte[] getBody() throws AuthFailureError {
		if (mFiles.isEmpty()) {
			return super.getBody();
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			// Text parts come first, then the files. Each part opens with a line of "--" plus
			// BOUNDARY. For example, param uid=5 gives "--BOUNDARY", a name="uid" disposition, a
			// blank line, then "5".
			for (Map.Entry<String, String> entry : mParams.entrySet()) {
				write(out, "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\""
						+ entry.getKey() + "\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n");
				write(out, entry.getValue());
				write(out, "\r\n");
			}
			for (String[] file : mFiles) {
				File f = new File(file[1]);
				write(out, "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\""
						+ file[0] + "\"; filename=\"" + f.getName()
						+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
				InputStream in = new FileInputStream(f);
				try {
					byte[] buffer = new byte[8192];
					int n;
					while ((n = in.read(buffer)) != -1) {
						out.write(buffer, 0, n);
					}
				} finally {
					in.close();
				}
				write(out, "\r\n");
			}
			// The closing delimiter is the boundary with "--" appended, which ends the multipart
			// body.
			write(out, "--" + BOUNDARY + "--\r\n");
		} catch (IOException e) {
			// getBody may only throw AuthFailureError, so a file that cannot be read is wrapped in
			// one. The request then fails through deliverError.
			throw new AuthFailureError("can not read upload file", e);
		}
		return out.toByteArray();
	}

	private static void write(ByteArrayOutputStream out, String text) throws IOException {
		out.write(text.getBytes("UTF-8"));
	}

	@Override
	protected Response<Object> parseNetworkResponse(NetworkResponse response) {
		try {
			// The body is decoded as UTF-8 whatever charset the response header names.
			String json = new String(response.data, "UTF-8");
			Object bean = GSON.fromJson(json, mGsonObj.getTypeToken());
			return Response.success(bean, HttpHeaderParser.parseCacheHeaders(response));
		} catch (Exception e) {
			// Bad JSON or any Gson exception becomes a ParseError. That reaches deliverError and
			// then sendFailureMessage.
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(Object response) {
		mDispatcher.sendSuccessMessage(response);
	}

	@Override
	public void deliverError(VolleyError error) {
		// A timeout is reported through its own dispatcher message. Every other VolleyError goes
		// to sendFailureMessage.
		if (error instanceof TimeoutError) {
			mDispatcher.sendTimeOutMessage();
		} else {
			mDispatcher.sendFailureMessage(error);
		}
	}
}
