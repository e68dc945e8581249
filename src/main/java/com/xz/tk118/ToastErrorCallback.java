/*
 * Passes an image save error from the Android 10+ bridge path to the UI thread, where
 * ToastErrorRunnable shows it.
 */
package com.xz.tk118;

import app.main.core.SaveErrorListener;

public class ToastErrorCallback implements SaveErrorListener {
    public final NoWhiteActivity.ImageDownloadBridge bridge;

    public ToastErrorCallback(NoWhiteActivity.ImageDownloadBridge bridge) {
        this.bridge = bridge;
    }

    @Override
    public void onError(String message) {
        bridge.getActivity().runOnUiThread(new ToastErrorRunnable(this, message));
    }
}
