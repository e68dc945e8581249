/*
 * Passes an image-download error from the JavaScript bridge to the UI thread, where
 * ProgressToastRunnable closes the progress dialog and shows the message.
 */
package com.xz.tk118;

import app.main.core.DownloadErrorListener;

public class ProgressToastCallback implements DownloadErrorListener {
    public final NoWhiteActivity.ImageDownloadBridge bridge;

    public ProgressToastCallback(NoWhiteActivity.ImageDownloadBridge bridge) {
        this.bridge = bridge;
    }

    @Override
    public void onError(String message) {
        bridge.getActivity().runOnUiThread(new ProgressToastRunnable(this, message));
    }
}
