/*
 * Runs on the UI thread. It dismisses the non-cancelable download progress dialog if it is
 * showing, so it does not stay on screen after a failure, then shows and logs the message.
 */
package com.xz.tk118;

import android.util.Log;
import android.widget.Toast;

public class ProgressToastRunnable implements Runnable {
    public final ProgressToastCallback callback;
    public final String message;

    public ProgressToastRunnable(ProgressToastCallback callback, String message) {
        this.callback = callback;
        this.message = message;
    }

    @Override
    public void run() {
        if (callback.bridge.getActivity().downloadProgressDialog.isShowing()) {//取消进度条
            callback.bridge.getActivity().downloadProgressDialog.dismiss();
        }
        Toast.makeText(callback.bridge.getActivity().getApplicationContext(), message, Toast.LENGTH_SHORT).show();
        Log.d("xiazai", "下载失败了" + message);
    }
}
