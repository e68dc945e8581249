/*
 * Runs on the UI thread after a file download finishes: it closes the activity's download progress
 * dialog if that dialog is still open, logs the success and shows a short toast.
 */
package app.update;

import android.util.Log;
import android.widget.Toast;

import com.xz.tk118.ProgressToastCallback;

public class DownloadCompleteRunnable implements Runnable {
    public final ProgressToastCallback callback;

    public DownloadCompleteRunnable(ProgressToastCallback progressToastCallback) {
        this.callback = progressToastCallback;
    }

    @Override
    public void run() {
        // Only a dialog that is still on screen is dismissed.
        if (this.callback.bridge.getActivity().downloadProgressDialog.isShowing()) {
            this.callback.bridge.getActivity().downloadProgressDialog.dismiss();
        }
        Log.d("xiazai", "下载成功了");
        Toast.makeText(this.callback.bridge.getActivity().getApplicationContext(), "下载成功", Toast.LENGTH_SHORT).show();
    }
}
