/*
 * Holds a Context that the download callbacks use, and turns a network IOException into a short
 * user message, keeping the latest message in errorMessage.
 */
package app.update;

import android.content.Context;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public class NetworkErrorHelper {
    public String errorMessage = "";
    public Context context;

    public interface InitCallback {
    }

    public NetworkErrorHelper(Context context) {
        this.context = context;
    }

    /**
     * The message starts as exception.toString() and is replaced by fixed texts for a timeout, a
     * connection failure or an unknown host; these three exception types are unrelated, so at most
     * one replacement applies. A null helper raises a NullPointerException.
     */
    public static String getErrorMessage(NetworkErrorHelper networkErrorHelper, IOException exception) {
        if (networkErrorHelper == null) {
            throw null;
        }
        exception.printStackTrace();
        networkErrorHelper.errorMessage = exception.toString();
        if (exception instanceof SocketTimeoutException) {
            networkErrorHelper.errorMessage = "网络请求超时";
        }
        if (exception instanceof ConnectException) {
            networkErrorHelper.errorMessage = "网络连接异常";
        }
        if (exception instanceof UnknownHostException) {
            networkErrorHelper.errorMessage = "主机地址未知";
        }
        return networkErrorHelper.errorMessage;
    }

}
