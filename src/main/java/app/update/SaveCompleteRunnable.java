/*
 * Logs the end of a download and shows a short success toast through the application context, so
 * the toast does not depend on an activity window.
 */
package app.update;

import android.util.Log;
import android.widget.Toast;

import com.xz.tk118.ToastErrorCallback;

public class SaveCompleteRunnable implements Runnable {
    public final ToastErrorCallback callback;

    public SaveCompleteRunnable(ToastErrorCallback callback) {
        this.callback = callback;
    }

    /**
     * Runs on whichever thread it is posted to; a toast must be shown from a thread with a looper,
     * usually the main one.
     */
    @Override
    public void run() {
        Log.d("xiazai", "下载成功了");
        Toast.makeText(callback.bridge.getActivity().getApplicationContext(), "下载成功", Toast.LENGTH_SHORT).show();
    }
}
