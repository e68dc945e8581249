package app.update;

import android.view.View;

import app.update.core.UpdateManager;
import app.update.dialog.UpdateDialog;

import com.xz.tk118.NoWhiteActivity;

public class DownloadProgressListener implements UpdateManager.ProgressListener {
    public final NoWhiteActivity activity;

    public DownloadProgressListener(NoWhiteActivity noWhiteActivity) {
        this.activity = noWhiteActivity;
    }

    public void onProgress(final long total, final long current) {
        long remainder = current % total;
        activity.updateDialog.messageView.setVisibility(View.GONE);
        UpdateDialog dialog = activity.updateDialog;
        int max = Math.toIntExact(total);
        dialog.progressBar.setMax(max);
        UpdateDialog progressUI = activity.updateDialog;
        int currentProgress = Math.toIntExact(current);
        progressUI.progressBar.setVisibility(View.VISIBLE);
        progressUI.progressBar.setProgress(currentProgress);
    }
}
