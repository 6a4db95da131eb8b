/*
 * Maps a Volley error object to a user-facing string from the app's resources. Timeouts are
 * checked first, then server and auth failures, then network and no-connection failures; anything
 * else, including null or non-Volley objects, falls back to the generic message. For server-side
 * errors that carry a response, status 401, 404 and 422 try to read an error field from a JSON
 * body, and other codes get the server-down text.
 */
package com.ralnetia.guiren.net.volley;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.ralnetia.guiren.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

public class VolleyErrorHelper {
    /**
     * Returns appropriate message which is to be displayed to the user
     * against the specified error object.
     */
    public static String getMessage(Object error, Context context) {
        if (error instanceof TimeoutError) {
            return context.getResources().getString(R.string.generic_server_down);
        } else if (isServerProblem(error)) {
            return handleServerError(error, context);
        } else if (isNetworkProblem(error)) {
            return context.getResources().getString(R.string.no_internet);
        }
        return context.getResources().getString(R.string.generic_error);
    }

    /**
     * Determines whether the error is related to network
     */
    private static boolean isNetworkProblem(Object error) {
        return (error instanceof NetworkError) || (error instanceof NoConnectionError);
    }

    /**
     * Determines whether the error is related to server
     */
    private static boolean isServerProblem(Object error) {
        return (error instanceof ServerError) || (error instanceof AuthFailureError);
    }

    /**
     * Handles the server error, tries to determine whether to show a stock message or to
     * show a message retrieved from the server.
     */
    private static String handleServerError(Object err, Context context) {
        VolleyError error = (VolleyError) err;

        String result = null;
        NetworkResponse response = error.networkResponse;
        Map<String, String> model;
        if (response != null) {
            switch (response.statusCode) {
                case 404:
                case 422:
                case 401:
                    try {
                        // The body is decoded with the platform default charset and parsed as a
                        // flat string map; e.g. {"error":"Invalid token"} yields Invalid token,
                        // while a body without that key, or one Gson parses to null, falls back to
                        // the exception's own message.
                        model = new Gson().fromJson(
                                new String(response.data),
                                new TypeToken<Map<String, String>>() {
                                }.getType());
                        if (model != null
                                && model.containsKey("error")) {
                            result = model.get("error");
                        } else {
                            result = error.getMessage();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        result = error.getMessage();
                    }
                    break;
                default:
                    result = context.getResources().getString(R.string.generic_server_down);
                    break;
            }
        } else {
            // Without a response object there is no status code to inspect, so the generic error
            // text is returned.
            result = context.getResources().getString(R.string.generic_error);
        }
        return result;
    }
}
