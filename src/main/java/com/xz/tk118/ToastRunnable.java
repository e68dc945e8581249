/*
 * Runs on the UI thread and shows the message as a short toast with the activity as its context.
 */
package com.xz.tk118;

import android.widget.Toast;

public class ToastRunnable implements Runnable {
    public final ToastCallback callback;
    public final String message;

    public ToastRunnable(ToastCallback callback, String message) {
        this.callback = callback;
        this.message = message;
    }

    @Override
    public void run() {
        Toast.makeText(callback.activity, message, Toast.LENGTH_SHORT).show();
    }
}
