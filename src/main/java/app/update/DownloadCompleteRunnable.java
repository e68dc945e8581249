package app.update;

import android.util.Log;
import android.widget.Toast;

import com.xz.tk118.NoWhiteActivity.ImageDownloadBridge.ProgressToastCallback;

public class DownloadCompleteRunnable implements Runnable {
    public final ProgressToastCallback callback;

    public DownloadCompleteRunnable(ProgressToastCallback progressToastCallback) {
        this.callback = progressToastCallback;
    }

    @Override
    public void run() {
        if (this.callback.bridge.activity.downloadProgressDialog.isShowing()) {
            this.callback.bridge.activity.downloadProgressDialog.dismiss();
        }
        Log.d("xiazai", "下载成功了");
        Toast.makeText(this.callback.bridge.activity.getApplicationContext(), "下载成功", 0).show();
    }
}
