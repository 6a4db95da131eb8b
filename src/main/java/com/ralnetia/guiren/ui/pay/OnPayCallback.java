/*
 * Reports the outcome of a payment attempt back to its starter.
 */
package com.ralnetia.guiren.ui.pay;

public interface OnPayCallback {
    public void onSuccess();

    public void onFailed();
}
