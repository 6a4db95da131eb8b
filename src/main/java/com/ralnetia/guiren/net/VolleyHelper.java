/*
 * Creates the app's one Volley RequestQueue from the application context on the first call and
 * returns that same queue after that. The method is synchronized, so concurrent first calls build
 * only one queue.
 */
package com.ralnetia.guiren.net;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.ralnetia.guiren.DamiApp;

/**
 * Holds the app's single Volley request queue.
 */
public class VolleyHelper {

	private static RequestQueue mRequestQueue;

	public static synchronized RequestQueue getRequestQueue() {
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(DamiApp.getInstance().getApplicationContext());
		}
		return mRequestQueue;
	}
}
