/*
 * Passes a message from the statistics request to the activity's UI thread, where ToastRunnable
 * shows it as a short toast.
 */
package com.xz.tk118;

import app.main.core.MessageListener;

public class ToastCallback implements MessageListener {
    public final NoWhiteActivity activity;

    public ToastCallback(NoWhiteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onMessage(String message) {
        activity.runOnUiThread(new ToastRunnable(this, message));
    }
}
