/*
 * Shows the activity's download progress dialog if it is hidden, then moves the dialog to the
 * given percent. It touches a dialog, so it belongs on the main thread.
 */
package app.update;

import com.xz.tk118.ProgressToastCallback;

public class ProgressUpdateRunnable implements Runnable {
    public final ProgressToastCallback callback;
    public final int percent;

    public ProgressUpdateRunnable(ProgressToastCallback callback, int percent) {
        this.callback = callback;
        this.percent = percent;
    }

    @Override
    public void run() {
        // The first update opens the dialog; later updates only move its bar.
        if (!callback.bridge.getActivity().downloadProgressDialog.isShowing()) {
            callback.bridge.getActivity().downloadProgressDialog.show();
        }
        callback.bridge.getActivity().downloadProgressDialog.setProgress(percent);
    }
}
