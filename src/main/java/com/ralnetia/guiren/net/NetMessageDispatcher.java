/*
 * Carries request lifecycle events from any thread onto the main thread and turns them into calls
 * on an IResponseListener. Each send method posts a message whose what is a command code and whose
 * obj is the dispatcher itself. The shared static main-looper Handler reads the listener and the
 * stored response back from that object. The response field is written before posting and read
 * when handled, so a second success or failure sent before the first is handled overwrites the
 * payload the first delivers. Nothing is delivered once the listener reports its activity
 * finishing.
 */
package com.ralnetia.guiren.net;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ralnetia.guiren.R;
import com.ralnetia.guiren.net.volley.IResponseListener;
import com.ralnetia.guiren.utils.MyUtils;

public class NetMessageDispatcher {

    protected static final int COMMAND_START = 1;
    protected static final int COMMAND_FAILURE = 2;
    protected static final int COMMAND_SUCCESS = 3;
    protected static final int COMMAND_FINISH = 4;
    protected static final int COMMAND_TIMEOUT = 5;
    protected static final int COMMAND_NET_NOT_CONNECT = 6;
    protected static final int COMMAND_ERROR = 10;

    private IResponseListener listener;
    private Object response;

    public NetMessageDispatcher(IResponseListener listener) {
        if (listener == null)
            throw new NullPointerException("listener can not be null");
        this.listener = listener;
    }

    public static NetMessageDispatcher newInstance(IResponseListener listener) {
        return new NetMessageDispatcher(listener);
    }

    protected void sendMessage(int state) {
        // obtainMessage(what, obj) puts this dispatcher in msg.obj, which is how the single static
        // handler finds the right listener and response.
        HANDLER.obtainMessage(state, this).sendToTarget();
    }

    public void sendStartMessage() {
        sendMessage(COMMAND_START);
    }

    public void sendSuccessMessage(Object object) {
        response = object;
        sendMessage(COMMAND_SUCCESS);
    }

    public void sendFailureMessage(Object object) {
        response = object;
        sendMessage(COMMAND_FAILURE);
    }

    public void sendFinishMessage() {
        sendMessage(COMMAND_FINISH);
    }

    public void sendTimeOutMessage() {
        sendMessage(COMMAND_TIMEOUT);
    }

    public void sendErrorMessage() {
        sendMessage(COMMAND_ERROR);
    }

    public void sendNetNotConnectMessage() {
        sendMessage(COMMAND_NET_NOT_CONNECT);
    }

    private static Handler HANDLER = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            NetMessageDispatcher netMessageDispatcher = (NetMessageDispatcher) msg.obj;
            IResponseListener listener = netMessageDispatcher.listener;
            // Returning here means no callback at all, not even onFinish, reaches a finishing
            // activity.
            if (listener.isActivityFinishing()) {
                return;
            }
            switch (msg.what) {
                case COMMAND_START:
                    listener.onReqStart();
                    break;
                // Here onFinish comes before onFailure, the reverse of the null-success and
                // no-connection branches; the timeout branch likewise finishes first.
                case COMMAND_FAILURE:
                    listener.onFinish();
                    listener.onFailure(netMessageDispatcher.response);
                    break;
                case COMMAND_SUCCESS:
                    // A success with a null payload is downgraded to a toast plus onFailure(null),
                    // so onSuccess never receives null.
                    if (netMessageDispatcher.response == null) {
                        MyUtils.showToast(R.string.data_error);
                        listener.onFailure(null);
                        listener.onFinish();
                    } else {
                        listener.onSuccess(netMessageDispatcher.response);
                        listener.onFinish();
                    }


                    break;
                case COMMAND_FINISH:
                    listener.onFinish();
                    break;
                case COMMAND_TIMEOUT:
                    listener.onFinish();
                    listener.onTimeOut();
                    break;
                case COMMAND_NET_NOT_CONNECT:
                    MyUtils.showToast(R.string.network_wrong);
                    listener.onFailure(null);
                    listener.onFinish();
                    break;
                // Errors only toast and finish; no onFailure is delivered for this command.
                case COMMAND_ERROR:
                    MyUtils.showToast(R.string.data_error);
                    listener.onFinish();
                    break;
                default:
                    break;
            }
        }

    };

}
