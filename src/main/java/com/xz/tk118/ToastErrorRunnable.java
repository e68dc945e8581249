/*
 * Runs on the UI thread. It shows a failed-save message as a short toast using the application
 * context and logs it, but does not touch the progress dialog.
 */
package com.xz.tk118;

import android.util.Log;
import android.widget.Toast;

public class ToastErrorRunnable implements Runnable {
    public final ToastErrorCallback callback;
    public final String message;

    public ToastErrorRunnable(ToastErrorCallback callback, String message) {
        this.callback = callback;
        this.message = message;
    }

    @Override
    public void run() {
        Toast.makeText(callback.bridge.getActivity().getApplicationContext(), message, Toast.LENGTH_SHORT).show();
        Log.d("xiazai", "下载失败了" + message);
    }
}
