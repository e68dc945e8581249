/*
 * Turns download events into user feedback. Progress goes to UpdateManager.listener, success opens
 * the package installer on manager.downloadPath, and failures or cancels become toasts. It reads
 * the static UpdateManager.context, so UpdateManager.getInstance must have run first.
 */
package app.update.core;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;

import app.update.DownloadProgressListener;
import net.zendezo.DownloadListener2;

/**
 * Events of the APK download: progress to the update dialog, the finished file to the installer.
 */
public class UpdateListenerAdapter extends DownloadListener2 {
    public final UpdateManager manager;

    public UpdateListenerAdapter(UpdateManager manager) {
        this.manager = manager;
    }

    @Override
    public void onStart() {
        Log.d("update", "下载开始 " + manager.apkUrl);
    }

    /**
     * Passes the total before the current length and drops the done flag. UpdateManager.listener
     * must be a DownloadProgressListener or this cast throws.
     */
    @Override
    public void onProgress(long currentLength, long totalLength, boolean done) {
        ((DownloadProgressListener) UpdateManager.listener).onProgress(totalLength, currentLength);
    }

    @Override
    public void onSuccess(String filePath) {
        // The installer is pointed at manager.downloadPath, so that field must name the file that
        // was written.
        File apk = new File(manager.downloadPath);
        Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? FileProvider.getUriForFile(UpdateManager.context, UpdateManager.context.getPackageName() + ".fileprovider", apk)
                : Uri.fromFile(apk);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // NEW_TASK is needed because the start comes from the application context rather than an
        // activity. The read grant lets the installer open the content Uri.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        UpdateManager.context.startActivity(intent);
    }

    @Override
    public void onError(String message) {
        Toast.makeText(UpdateManager.context, "下载失败：" + message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCancel() {
        Toast.makeText(UpdateManager.context, "下载已取消", Toast.LENGTH_SHORT).show();
    }
}
