/*
 * Callbacks for one request's lifecycle, plus a check that lets deliveries be dropped once the
 * activity is finishing.
 */
package com.ralnetia.guiren.net.volley;

public interface IResponseListener {
    void onReqStart();

    void onSuccess(Object response);

    void onFailure(Object object);

    void onFinish();

    void onTimeOut();

    boolean isActivityFinishing();
}
